/*
 * Contract for one connection: asynchronous start, stop and cancel, a status query, and mouse
 * input.
 */
package com.draratro.rdis.controller;

/* package private */ interface PetitCommunicator {
    public abstract void start();
    public abstract void stop();
    public abstract void cancel();
    public abstract RdisCommunicatorStatus getStatus();
    public abstract void sendMouseData(int action, Rdis.PointF[] pos, int mouseType);
}
