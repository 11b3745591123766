// Stand-in for Google Analytics v3 (com.google.analytics.tracking.android.MapBuilder): builds the
// parameter map of one hit, keys in the "&name" form the app's callers use ("&cm", "&cs", "&cd").
package com.google.analytics.tracking.android;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class MapBuilder {
    private final Map<String, String> mMap = new HashMap<String, String>();

    public static MapBuilder createAppView() {
        return new MapBuilder().set("&t", "appview");
    }

    public static MapBuilder createEvent(String category, String action, String label, Long value) {
        return new MapBuilder().set("&t", "event").set("&ec", category).set("&ea", action)
                .set("&el", label).set("&ev", value == null ? null : value.toString());
    }

    /** A null value leaves the parameter out. */
    public MapBuilder set(String key, String value) {
        if (value == null) {
            mMap.remove(key);
        } else {
            mMap.put(key, value);
        }
        return this;
    }

    public MapBuilder setAll(Map<String, String> params) {
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                set(e.getKey(), e.getValue());
            }
        }
        return this;
    }

    /** Takes the utm_ campaign parameters of a URL's query. */
    public MapBuilder setCampaignParamsFromUrl(String url) {
        Uri uri = Uri.parse(url);
        set("&cs", uri.getQueryParameter("utm_source"));
        set("&cm", uri.getQueryParameter("utm_medium"));
        set("&cn", uri.getQueryParameter("utm_campaign"));
        set("&ck", uri.getQueryParameter("utm_term"));
        set("&cc", uri.getQueryParameter("utm_content"));
        return this;
    }

    public Map<String, String> build() {
        return new HashMap<String, String>(mMap);
    }
}
