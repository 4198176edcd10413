package com.google.android.gms.cast.framework;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Cast's session manager, with one stand-in device (no usable Cast library
 * is served, and a receiver is a device). A press of the cast button starts a session when none
 * is connected and ends it when one is; the listeners hear each step.
 */
public class SessionManager {

    private final List<SessionManagerListener<CastSession>> listeners = new ArrayList<>();
    private CastSession current;

    public CastSession getCurrentCastSession() {
        return current;
    }

    public void addSessionManagerListener(SessionManagerListener<CastSession> listener, Class<CastSession> type) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeSessionManagerListener(SessionManagerListener<CastSession> listener, Class<CastSession> type) {
        listeners.remove(listener);
    }

    void toggleSession() {
        if (current != null && current.connected) {
            CastSession session = current;
            for (SessionManagerListener<CastSession> l : new ArrayList<>(listeners)) l.onSessionEnding(session);
            session.connected = false;
            current = null;
            for (SessionManagerListener<CastSession> l : new ArrayList<>(listeners)) l.onSessionEnded(session, 0);
        } else {
            CastSession session = new CastSession();
            current = session;
            for (SessionManagerListener<CastSession> l : new ArrayList<>(listeners)) l.onSessionStarting(session);
            session.connected = true;
            for (SessionManagerListener<CastSession> l : new ArrayList<>(listeners)) l.onSessionStarted(session, "session-" + session.hashCode());
        }
    }
}
