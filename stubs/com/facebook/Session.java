// Stand-in for the Facebook SDK 3 session (sign-in services are not rebuilt here). No account can
// be reached, so a login attempt ends CLOSED_LOGIN_FAILED and there is never a cached session.
package com.facebook;

import android.app.Activity;
import android.content.Context;

import java.util.List;

public class Session {
    private static Session activeSession;
    private SessionState state = SessionState.CREATED;

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    public static Session openActiveSession(Activity activity, boolean allowLoginUI, List<String> permissions, StatusCallback callback) {
        activeSession = new Session();
        activeSession.state = SessionState.CLOSED_LOGIN_FAILED;
        callback.call(activeSession, activeSession.state, new Exception("No Facebook sign-in service"));
        return activeSession;
    }

    public static Session openActiveSessionFromCache(Context context) {
        return null;
    }

    public boolean isOpened() {
        return state == SessionState.OPENED || state == SessionState.OPENED_TOKEN_UPDATED;
    }

    public SessionState getState() {
        return state;
    }

    public void closeAndClearTokenInformation() {
        state = SessionState.CLOSED;
    }
}
