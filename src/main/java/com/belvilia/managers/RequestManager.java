package com.belvilia.managers;

import com.belvilia.model.TeleportRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Gestiona las peticiones de teletransporte en memoria cache.
 * Usa ConcurrentHashMap para acceso thread-safe.
 */
public class RequestManager {

    /**
     * Defaults to 30,000 ms (30 seconds). It is volatile so a value set on one thread is seen by
     * readers on others. Only the has* checks read it; cleanupExpired takes its own limit.
     */
    private volatile long timeoutMillis = 30000L;

    // Peticiones enviadas (quien envio -> peticion)
    private final Map<UUID, TeleportRequest> outgoingRequests = new ConcurrentHashMap<>();
    // Peticiones recibidas (quien recibe -> peticion)
    private final Map<UUID, TeleportRequest> incomingRequests = new ConcurrentHashMap<>();

    /**
     * Crea una nueva peticion de teletransporte.
     *
     * @param sender  UUID del que envia
     * @param target  UUID del que recibe
     * @param type    Tipo de peticion
     * @return La peticion creada
     */
    public TeleportRequest createRequest(UUID sender, UUID target, TeleportRequest.RequestType type) {
        // Each sender maps to at most one outgoing request and each target to at most one incoming
        // request. A new request replaces the entries under its sender and target, and both maps
        // hold the same object.
        TeleportRequest request = new TeleportRequest(sender, target, type);
        outgoingRequests.put(sender, request);
        incomingRequests.put(target, request);
        return request;
    }

    /**
     * Obtiene la peticion enviada por un jugador.
     *
     * @param sender UUID del que envia
     * @return La peticion si existe, null en caso contrario
     */
    public TeleportRequest getOutgoingRequest(UUID sender) {
        return outgoingRequests.get(sender);
    }

    /**
     * Obtiene la peticion recibida por un jugador.
     *
     * @param target UUID del que recibe
     * @return La peticion si existe, null en caso contrario
     */
    public TeleportRequest getIncomingRequest(UUID target) {
        return incomingRequests.get(target);
    }

    /**
     * Elimina la peticion enviada por un jugador.
     *
     * @param sender UUID del que envia
     * @return La peticion eliminada, o null si no existia
     */
    public TeleportRequest removeOutgoingRequest(UUID sender) {
        // Removing one side also drops it from the other map, keyed by the request's target,
        // so the two views stay paired.
        TeleportRequest request = outgoingRequests.remove(sender);
        if (request != null) {
            incomingRequests.remove(request.getTarget(), request);
        }
        return request;
    }

    /**
     * Elimina la peticion recibida por un jugador.
     *
     * @param target UUID del que recibe
     * @return La peticion eliminada, o null si no existia
     */
    public TeleportRequest removeIncomingRequest(UUID target) {
        TeleportRequest request = incomingRequests.remove(target);
        if (request != null) {
            outgoingRequests.remove(request.getSender());
        }
        return request;
    }

    /**
     * Elimina una peticion especifica.
     *
     * @param request La peticion a eliminar
     */
    public void removeRequest(TeleportRequest request) {
        if (request != null) {
            outgoingRequests.remove(request.getSender(), request);
            incomingRequests.remove(request.getTarget(), request);
        }
    }

    /**
     * Limpia peticiones expiradas.
     *
     * @param timeoutMillis Tiempo maximo de vida en milisegundos
     */
    public void cleanupExpired(long timeoutMillis) {
        long now = System.currentTimeMillis();
        
        List<TeleportRequest> expired = new ArrayList<>();
        // Only outgoing values are scanned, since every request is stored in both maps. Expired
        // ones are collected first and removed after the loop, so the map is not changed while its
        // values are being iterated.
        for (TeleportRequest request : outgoingRequests.values()) {
            // Uses a strict greater-than, so a request exactly timeoutMillis old is kept. The
            // limit here is the parameter, not the field.
            if (now - request.getCreatedAt() > timeoutMillis) {
                expired.add(request);
            }
        }
        
        for (TeleportRequest request : expired) {
            removeRequest(request);
        }
    }

    /**
     * Actualiza el tiempo de expiracion configurado.
     *
     * @param timeoutMillis Nuevo tiempo maximo en milisegundos
     */
    public void setTimeoutMillis(long timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    /**
     * Verifica si un jugador ya ha enviado una peticion pendiente.
     *
     * @param sender UUID del que envia
     * @return true si ya tiene una peticion pendiente
     */
    public boolean hasOutgoingRequest(UUID sender) {
        TeleportRequest request = outgoingRequests.get(sender);
        // An expired request still stored counts as absent here. It stays in the map until
        // cleanupExpired or a remove call drops it.
        return request != null && !request.isExpired(timeoutMillis);
    }

    /**
     * Verifica si un jugador ya ha recibido una peticion pendiente de otro.
     *
     * @param target UUID del que recibe
     * @return true si ya tiene una peticion pendiente
     */
    public boolean hasIncomingRequest(UUID target) {
        TeleportRequest request = incomingRequests.get(target);
        return request != null && !request.isExpired(timeoutMillis);
    }

    /**
     * Elimina todos los datos en memoria.
     */
    public void clear() {
        outgoingRequests.clear();
        incomingRequests.clear();
    }
}
