/*
 * Shared object that sends remote-control commands from the watch to connected nodes and passes
 * client connection events on to listeners. Each command method builds a JSON envelope with a
 * one-element "remote" array of action, value and uuid. If any node is connected it queues a
 * RemoteCommandTask on a pool of ten threads. A true result means the command was queued, not that
 * it was delivered. Adding the first listener runs registerClient and removing the last runs
 * unregisterClient; both clear uuid, so setUuid must come after the first listener is added.
 */
package com.draratro.wearableapp;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.draratro.remote.model.Signal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WearRemoteManager implements com.google.android.gms.common.api.r, com.google.android.gms.common.api.t {
    /**
     * Created on the first getInstance call and never reset in this class.
     */
    private static WearRemoteManager instance;
    /**
     * Built once in the constructor from the first context given; RemoteCommandTask reads this
     * field directly to send.
     */
    final com.google.android.gms.common.api.p client;
    /**
     * Ten threads can run queued commands at the same time, so two quick commands are not
     * guaranteed to start in the order they were sent.
     */
    private ThreadPoolExecutor executor;
    /**
     * Holds ConnectionCallbacks. Its size drives registration: going from 0 to 1 listener
     * registers, and going from 1 to 0 unregisters.
     */
    private List listeners = new ArrayList();
    /**
     * Target id put into every command; null is sent as an empty string.
     */
    private String uuid;

    private WearRemoteManager(Context applicationContext) {
        this.client = (new com.google.android.gms.common.api.q(applicationContext))
                .a(com.google.android.gms.wearable.x.k).b();
        this.executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(10);
    }
    /**
     * Only the context from the first call is used; later arguments are ignored once the instance
     * exists.
     */
    public static WearRemoteManager getInstance(Context applicationContext) {
        if (instance == null) {
            instance = new WearRemoteManager(applicationContext);
        }

        return instance;
    }
    /**
     * For example, action "power" with a null value and uuid "abc" gives a remote array holding
     * one object with action power, an empty value and uuid abc. If a JSONException occurs it
     * returns null.
     */
    private String buildCommand(String action, String value) {
        JSONObject json = new JSONObject();
        JSONArray jsonCommands = new JSONArray();
        JSONObject jsoncmd = new JSONObject();

        try {
            jsoncmd.put("action", action);
            jsoncmd.put("value", value == null ? "" : value);
            jsoncmd.put("uuid", this.uuid == null ? "" : this.uuid);
            jsonCommands.put(jsoncmd);
            json.put("remote", jsonCommands);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return json.toString();
    }

    /**
     * The node check runs on the caller's thread, so with no nodes the caller gets false at once
     * and nothing is queued.
     */
    private boolean sendCommand(String command) {
        if (this.getConnectedNodeIds().isEmpty()) {
            return false;
        }

        executor.execute(new RemoteCommandTask(this, command));
        return true;
    }

    private void registerClient() {
        this.uuid = null;
        this.getClient().a((com.google.android.gms.common.api.r) this);
        this.getClient().a((com.google.android.gms.common.api.t) this);
    }
    private void unregisterClient() {
        this.uuid = null;
        this.getClient().b((com.google.android.gms.common.api.r) this);
        this.getClient().b((com.google.android.gms.common.api.t) this);
    }

    public final com.google.android.gms.common.api.p getClient() {
        return this.client;
    }

    /**
     * Passes the suspend cause to each listener in the order the listeners were added.
     */
    @Override
    public void a(int cause) {
        Iterator<ConnectionCallbacks> iter = this.listeners.iterator();

        while (iter.hasNext()) {
            ConnectionCallbacks listener = iter.next();
            listener.onConnectionSuspended(cause);
        }
    }
    /**
     * Passes the connection hint to each listener in the order they were added.
     */
    @Override
    public void a(Bundle connectionHint) {
        for (Iterator<ConnectionCallbacks> iterator = this.listeners.iterator(); iterator.hasNext();) {
            ConnectionCallbacks listener = iterator.next();
            listener.onConnected(connectionHint);
        }
    }

    /**
     * Passes the failure result to each listener in the order they were added.
     */
    @Override
    public void a(ConnectionResult result) {
        for (Iterator<ConnectionCallbacks> iterator = this.listeners.iterator(); iterator.hasNext();) {
            ConnectionCallbacks listener = iterator.next();
            listener.onConnectionFailed(result);
        }
    }

    /**
     * registerClient runs before the add and only when the list was empty. A listener that is
     * already present is not added again, so it never receives an event twice.
     */
    public void addListener(ConnectionCallbacks listener) {
        if (this.listeners.size() == 0) {
            registerClient();
        }
        if (!this.listeners.contains(listener)) {
            this.listeners.add(listener);
        }
    }

    public void setUuid (String uuid) {
        this.uuid = uuid;
    }

    /**
     * The channel and volume methods send the Signal's toString() as the value, while channelSet
     * sends the channel string itself.
     */
    public boolean channelUp(Signal signal) {
        String cmd = buildCommand("channelUp", signal.toString());
        return sendCommand(cmd);
    }

    public String getUuid () {
        return this.uuid;
    }
    /**
     * If the list is already empty, removing an absent listener runs unregisterClient again.
     */
    public void removeListener(ConnectionCallbacks listener) {
        this.listeners.remove(listener);
        if (this.listeners.size() == 0) {
            unregisterClient();
        }
    }
    public boolean channelDown(Signal signal) {
        String cmd = buildCommand("channelDown", signal.toString());
        return sendCommand(cmd);
    }

    public boolean channelSet(String channel) {
        String cmd = buildCommand("channelSet", channel);
        return sendCommand(cmd);
    }
    /**
     * Collects node.a() of each item from the client query into a HashSet, so an id that repeats
     * appears once. The query runs on whatever thread calls this method.
     */
    public Collection getConnectedNodeIds() {
        Collection nodeIds = new HashSet();
        Iterator<com.google.android.gms.wearable.s> iterator = ((com.google.android.gms.wearable.u)
                com.google.android.gms.wearable.x.d.a(this.client).b()).a().iterator();

        while (iterator.hasNext()) {
            com.google.android.gms.wearable.s node = iterator.next();
            nodeIds.add(node.a());
        }
        return nodeIds;
    }

    public boolean volumeUp(Signal signal) {
        String cmd = buildCommand("volumeUp", signal.toString());
        return sendCommand(cmd);
    }

    /**
     * power and the three requests below send no value, so their value field is an empty string.
     */
    public boolean power() {
        String cmd = buildCommand("power", null);
        return sendCommand(cmd);
    }

    public boolean volumeDown(Signal signal) {
        String cmd = buildCommand("volumeDown", signal.toString());
        return sendCommand(cmd);
    }

    public boolean startEpgOnTvSideView() {
        String cmd = buildCommand("startEpgOnTvSideView", null);
        return sendCommand(cmd);
    }

    public boolean checkTvStatus() {
        String cmd = buildCommand("checkTvStatus", null);
        return sendCommand(cmd);
    }

    /**
     * A true result only means the request was queued to the pool.
     */
    public boolean getRegisteredBraviaDevs() {
        String cmd = buildCommand("getRegisteredBraviaDevs", null);
        return sendCommand(cmd);
    }
}
