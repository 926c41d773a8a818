// Stand-in for the OneSignal push SDK (com.onesignal.OneSignal, its 2.x handler form): no servers are
// reached and no push arrives. A caller hands an opened notification to the registered handler with
// openNotification, the way the SDK would on a tap. Only the members that the app calls.
package com.onesignal;

import android.content.Context;

import org.json.JSONObject;

public final class OneSignal {

    private static NotificationOpenedHandler openedHandler;

    private OneSignal() {
    }

    public interface NotificationOpenedHandler {
        void notificationOpened(String message, JSONObject additionalData, boolean isActive);
    }

    public static Builder startInit(Context context) {
        // The context is ignored here.
        return new Builder();
    }

    /**
     * Opens a notification as a tap on it would: hands it to the handler registered by init().
     * Does nothing when no handler is registered.
     */
    public static void openNotification(String message, JSONObject additionalData, boolean isActive) {
        if (openedHandler != null) {
            openedHandler.notificationOpened(message, additionalData, isActive);
        }
    }

    public static final class Builder {

        private NotificationOpenedHandler handler;

        Builder() {
        }

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            this.handler = handler;
            return this;
        }

        /** Whether the SDK asks for the location at its start; nothing here depends on it. */
        public Builder setAutoPromptLocation(boolean enabled) {
            return this;
        }

        public void init() {
            // Only keeps the handler; the SDK's init also registers the device for push.
            openedHandler = handler;
        }
    }
}
