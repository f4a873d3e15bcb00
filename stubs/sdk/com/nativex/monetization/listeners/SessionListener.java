package com.nativex.monetization.listeners;

/**
 * Stand-in for the NativeX session callback (not the real SDK). Called on the main thread.
 */
public interface SessionListener {

    void createSessionCompleted(boolean success, boolean offerWallEnabled, String sessionId);
}
