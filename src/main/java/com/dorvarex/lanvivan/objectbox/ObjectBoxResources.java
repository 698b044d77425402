/*
 * Holds integer Android resource ids for drawables and strings, grouped in nested holder classes
 * that cannot be instantiated.
 */
package com.dorvarex.lanvivan.objectbox;

@SuppressWarnings("all")
public final class ObjectBoxResources {
    private ObjectBoxResources() {
    }

    /**
     * These are compile-time constants, so their values are copied into the code that uses them.
     */
    public static final class Drawables {
        public static final int objectbox_stop = 2131231333;
        public static final int objectbox_notification = 2131231332;

        private Drawables() {
        }
    }

    public static final class Strings {
        public static final int app_name = 2131689544;
        public static final int objectbox_objectBrowserNotificationTitle = 2131689913;
        public static final int objectbox_objectBrowserNotificationText = 2131689912;

        private Strings() {
        }
    }
}
