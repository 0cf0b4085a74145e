package com.velberio.dimglo.data;

import com.crashlytics.android.a.n;

public final class FilterAnalytics {

    public static void logFilterEvent(String event, String name, String favourite, int brightness, int color) {
        // Only the exact string "true" counts as favourite; favourite must not be null.
        String favouriteStr = favourite.equals("true") ? "Filter is favourite" : "Filter is not favourite";
        com.crashlytics.android.a.b.c().a(new n(event)
                .a("Filter Name", name)
                .a("Brightness", String.valueOf(brightness))
                .a("Color", String.valueOf(color))
                .a("isFavourite", favouriteStr));
    }
}
