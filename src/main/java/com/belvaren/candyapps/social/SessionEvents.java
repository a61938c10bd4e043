/*
 * Lets code announce Facebook login and logout outcomes to listeners kept in static lists. The add
 * methods append to a list, and each on* method calls the listeners in the order they were added,
 * on the caller's thread.
 */
package com.belvaren.candyapps.social;

import java.util.LinkedList;

/**
 * Static registries of Facebook session listeners. Each on* method tells every registered
 * listener; listeners are never removed.
 */
public class SessionEvents {

    private static final LinkedList<AuthListener> sAuthListeners = new LinkedList<AuthListener>();
    private static final LinkedList<LogoutListener> sLogoutListeners = new LinkedList<LogoutListener>();

    public static void addAuthListener(AuthListener listener) {
        // Adding the same listener twice makes it be called twice for each event.
        sAuthListeners.add(listener);
    }

    public static void addLogoutListener(LogoutListener listener) {
        sLogoutListeners.add(listener);
    }

    public static void onLoginSuccess() {
        // A listener must not add another listener from inside its callback: changing the list
        // during this loop throws ConcurrentModificationException.
        for (AuthListener listener : sAuthListeners) {
            listener.onAuthSucceed();
        }
    }

    public static void onLoginError(String error) {
        for (AuthListener listener : sAuthListeners) {
            listener.onAuthFail(error);
        }
    }

    public static void onLogoutBegin() {
        for (LogoutListener listener : sLogoutListeners) {
            listener.onLogoutBegin();
        }
    }

    public static void onLogoutFinish() {
        for (LogoutListener listener : sLogoutListeners) {
            listener.onLogoutFinish();
        }
    }

    public static interface AuthListener {
        void onAuthSucceed();

        /**
         * Receives the error text that was passed to onLoginError.
         */
        void onAuthFail(String error);
    }

    public static interface LogoutListener {
        void onLogoutBegin();

        void onLogoutFinish();
    }
}
