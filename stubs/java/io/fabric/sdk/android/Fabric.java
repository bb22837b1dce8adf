/*
 * Stand-in for Fabric, the crash-report service's client, which can't be had here: it only
 * remembers which kits were started.
 */
package io.fabric.sdk.android;

import android.content.Context;

import java.util.LinkedHashSet;
import java.util.Set;

public class Fabric {

    private static final Set<Class<?>> kits = new LinkedHashSet<>();

    public static synchronized void with(Context context, Kit... started) {
        for (Kit kit : started) {
            kits.add(kit.getClass());
        }
    }
}
