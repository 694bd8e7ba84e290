// Stand-in for the AdColony SDK, an ad service not served here: the configured zones, the video listeners, and whether the app is paused.
package com.jirbo.adcolony;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class AdColony {
    static final Set<String> zones = new HashSet<String>();
    static final List<AdColonyV4VCListener> v4vcListeners = new ArrayList<AdColonyV4VCListener>();
    static String customId = null;
    static boolean paused = false;

    /** Configured from a running activity. */
    public static void configure(Activity activity, String clientOptions, String appId, String... zoneIds) {
        paused = false;
        zones.addAll(Arrays.asList(zoneIds));
    }

    public static void setCustomID(String id) {
        customId = id;
    }

    public static void addV4VCListener(AdColonyV4VCListener listener) {
        v4vcListeners.add(listener);
    }

    /** No video shows while the app is paused. */
    public static void pause() {
        paused = true;
    }

    public static void resume(Activity activity) {
        paused = false;
    }
}
