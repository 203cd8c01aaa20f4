package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for Google Analytics' HitBuilders. */
public class HitBuilders {

    public static class ScreenViewBuilder {

        /**
         * Returns an empty map, unlike the library.
         */
        public Map<String, String> build() {
            return new HashMap<>();
        }
    }
}
