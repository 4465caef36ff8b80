/*
 * Preference key strings and their allowed values. User settings are grouped under Settings, apart
 * from internal state under Key.
 */
package com.talsano.android.prophetname.util;

public class MyPreference {

    public static class Settings {
        public static class Value {

            /**
             * View modes start at 1, while background values start at 0 with BG_RANDOM.
             */
            public static final int VIEW_AS_GRID = 1;
            public static final int VIEW_AS_LIST = 2;

            public static final String LANGUAGE_ENGLISH = "en";
            public static final String LANGUAGE_B_MELAYU = "ms";

            public static final int BG_RANDOM = 0;
            public static final int BG_LANDSCAPE = 1;
            public static final int BG_SPACE = 2;
        }

        public static class Key {
            public static final String VIEW_AS = "view_as";
            public static final String LANGUAGE = "language";
            public static final String NAME_SNAP = "name_snap";
            public static final String INACTIVE_REMINDER = "inactive_reminder";
            public static final String BACKGROUND = "background";
        }
    }

    public static class Key {
        public static final String ALREADY_SETUP_LANG = "setup_lang";
        /**
         * Holds the JSON integer array that Bookmark reads and writes, for example "[3,7,12]",
         * with "[]" assumed when the key is absent.
         */
        public static final String BOOKMARKS = "bookmarks";
    }
}
