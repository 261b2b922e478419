/*
 * Keeps at most one running session of a subclass's type and persists its params in
 * SharedPreferences. init names the preferences file from getSessionType and restarts any stored
 * session. startSession then saves the params, creates the session through createSession and hands
 * it a callback. When the session reports finish, the store is cleared, the slot is emptied and
 * onSessionComplete is posted to the main thread. Public methods must run on the main thread, and
 * init must come before startSession.
 */
package app.session2;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.log.Logger;
import app.session.BaseSession;
import app.session3.SessionParams;
import app.session3.SessionStoreListener;
import app.util.ThreadChecks;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SessionManager<T extends SessionParams> {
    /**
     * Every listener notification and completion callback is posted here, so each one runs later
     * on the main thread and never inside the session's own call.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Touched only on the main thread: add and remove check for it, and the notifications iterate
     * the list inside main-looper posts.
     */
    private final List<SessionListener> listeners = new ArrayList<>();
    private final SessionStore sessionStore = new SessionStore();
    /**
     * The single live session; null means idle, and only then does startSessionInternal create a
     * new one.
     */
    private BaseSession session;
    private boolean initialized;

    protected abstract String getSessionType();

    protected abstract void onSessionComplete(Context context, BaseSession baseSession);

    protected abstract BaseSession createSession(T sessionParams, BaseSession.SessionListener listener);

    protected abstract T parseSessionParams(String sessionParamsJson) throws JSONException;

    private void checkMainThread() {
        ThreadChecks.throwIfNotMainThread(
                "CloudBackupManager must be called in main thread");
    }

    /**
     * Returns the new session, or null with no side effects if one is already running. Params are
     * saved before the session is created, so they stay stored until finishSession clears them.
     */
    private BaseSession startSessionInternal(Context context, T sessionParams) {
        if (session == null) {
            // save the params.
            sessionStore.saveSession(context, sessionParams);

            sessionParams.setListener(sessionStore);
            Logger.log("session start with params: " + sessionParams);

            session = createSession(sessionParams, new SessionCallback());
            session.updateContext(context);
            notifyFinish();
            return session;
        }
        return null;
    }

    private void finishSession(Context context, BaseSession baseSession, SessionParams sessionParams) {
        // Only the current session may finish; a stale or foreign session throws instead of
        // clearing another session's state.
        if (session != baseSession) {
            throw new IllegalStateException("session is not corrected");
        }

        // The store and the slot are cleared before the posted onSessionComplete runs, which lets
        // a subclass restart from that callback; otherwise startSession would return null.
        sessionParams.setListener(null);
        sessionStore.clearSession(context);
        session = null;
        notifyFinish();

        // notify on complete.
        dispatchComplete(context, baseSession);
    }

    private void dispatchComplete(Context context, BaseSession baseSession) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                onSessionComplete(context,baseSession);
            }
        });
    }

    private void notifyFinish() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (SessionListener listener : listeners) {
                    listener.onFinish();
                }
            }
        });
    }

    private void notifyPause() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (SessionListener listener : listeners) {
                    listener.onSessionPause();
                }
            }
        });
    }

    private void notifyStart() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (SessionListener listener : listeners) {
                    listener.onSessionStart();
                }
            }
        });
    }

    private class SessionCallback implements BaseSession.SessionListener {
        @Override
        public void onStateChanged() {
            notifyStart();
        }

        @Override
        public void onStart() {
            notifyPause();
        }

        @Override
        public void onFinish(Context context, BaseSession baseSession, SessionParams sessionParams) {
            finishSession(context, baseSession, sessionParams);
        }
    }

    public void addListener(SessionListener sessionListener) {
        checkMainThread();
        listeners.add(sessionListener);
    }

    public void removeListener(SessionListener sessionListener) {
        checkMainThread();
        listeners.remove(sessionListener);
    }

    public BaseSession getSession() {
        checkMainThread();
        return session;
    }

    /**
     * Throws IllegalStateException before init, and returns null if a session is already active.
     */
    public BaseSession startSession(Context context, T downloadSessionParams) {
        if (!initialized) {
            throw new IllegalStateException("not init yet");
        }
        checkMainThread();
        return startSessionInternal(context, downloadSessionParams);
    }

    /**
     * The store name must be set before resumeSession reads preferences; for DownloadManager it
     * becomes sp_session_name_DOWNLOAD. Resuming calls startSessionInternal directly, so it works
     * even though initialized is still false.
     */
    public void init(Context context) {
        checkMainThread();
        sessionStore.setSessionName(getSessionType());
        resumeSession(context);
        initialized = true;
    }

    private void resumeSession(Context context) {
        // A stored params string that fails to parse surfaces from init as IllegalStateException.
        T sessionParams = sessionStore.loadSession(context);
        if (sessionParams != null) {
            Logger.log("resume session params: " + sessionParams + " on init");
            startSessionInternal(context, sessionParams);
        }
    }

    /**
     * Callbacks arrive on the main thread through posts.
     */
    public interface SessionListener {
        void onSessionStart();

        void onSessionPause();

        void onFinish();
    }

    /**
     * Only onSessionPause and onFinish get empty bodies; subclasses still implement onSessionStart.
     */
    public static abstract class SimpleSessionListener implements SessionListener {
        @Override
        public void onSessionPause() {
        }

        @Override
        public void onFinish() {
        }
    }

    /**
     * Persists one params JSON string under key_session_params in a private preferences file named
     * per session type. setSessionName must run before any other method.
     */
    public class SessionStore implements SessionStoreListener {
        private String sessionName;

        private SharedPreferences getPrefs(Context context) {
            return context.getSharedPreferences(sessionName, Context.MODE_PRIVATE);
        }

        public void clearSession(Context context) {
            // Clears the whole file, not just the params key; commit writes synchronously.
            getPrefs(context).edit().clear().commit();
        }

        public T loadSession(Context context) {
            try {
                String jsonString = getPrefs(context)
                        .getString("key_session_params", "");
                // A missing or empty value yields null, meaning there is nothing to resume.
                if (!TextUtils.isEmpty(jsonString)) {
                    return parseSessionParams(jsonString);
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            return null;
        }

        public void setSessionName(String sessionType) {
            this.sessionName = "sp_session_name_" + sessionType;
        }

        public void saveSession(Context context, SessionParams sessionParams) {
            JSONObject jsonObject = sessionParams.toJson();
            // When toJson returns null nothing is written, so any earlier stored value stays.
            if (jsonObject != null) {
                getPrefs(context).edit()
                        .putString("key_session_params", jsonObject.toString())
                        .commit();
            }
        }
    }
}
