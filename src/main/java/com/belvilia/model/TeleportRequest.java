package com.belvilia.model;

import java.util.UUID;

/**
 * Representa una peticion de teletransporte entre dos jugadores.
 * Guarda quien la envia, quien la recibe, su tipo y cuando se creo.
 */
public class TeleportRequest {

    /**
     * TPA: el que envia va al que recibe. TPAHERE: el que recibe va al que envia.
     */
    public enum RequestType { TPA, TPAHERE }

    private final UUID sender;
    private final UUID target;
    private final RequestType type;
    private final long createdAt;

    /**
     * Crea una nueva peticion con la hora actual.
     *
     * @param sender  UUID del que envia
     * @param target  UUID del que recibe
     * @param type    Tipo de peticion
     */
    public TeleportRequest(UUID sender, UUID target, RequestType type) {
        this.sender = sender;
        this.target = target;
        this.type = type;
        this.createdAt = System.currentTimeMillis();
    }

    /**
     * @return UUID del que envia
     */
    public UUID getSender() { return sender; }

    /**
     * @return UUID del que recibe
     */
    public UUID getTarget() { return target; }

    /**
     * @return Tipo de peticion
     */
    public RequestType getType() { return type; }

    /**
     * @return Timestamp de creacion en milisegundos
     */
    public long getCreatedAt() { return createdAt; }

    /**
     * Verifica si la peticion ha superado su tiempo de vida.
     *
     * @param timeoutMillis Tiempo maximo de vida en milisegundos
     * @return true si es mas antigua que el tiempo maximo
     */
    public boolean isExpired(long timeoutMillis) {
        return System.currentTimeMillis() - createdAt > timeoutMillis;
    }
}
