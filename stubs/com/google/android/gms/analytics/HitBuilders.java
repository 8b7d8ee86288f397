/*
 * Stand-in for Google Analytics' hit builders, an outside service that is not rebuilt here: an
 * event is the map of the fields set on it.
 */
package com.google.android.gms.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

public class HitBuilders {

    public static class EventBuilder {

        private final Map<String, String> mFields = new LinkedHashMap<String, String>();

        public EventBuilder setCategory(String category) {
            // Plain key names here; the real builder uses keys such as "&ec".
            mFields.put("category", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            mFields.put("action", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            mFields.put("label", label);
            return this;
        }

        public EventBuilder setCustomDimension(int index, String dimension) {
            mFields.put("dimension" + index, dimension);
            return this;
        }

        public Map<String, String> build() {
            return new LinkedHashMap<String, String>(mFields);
        }
    }
}
