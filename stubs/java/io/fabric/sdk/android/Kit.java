/*
 * Stand-in for Fabric's kit type (the crash-report service, which can't be had here).
 */
package io.fabric.sdk.android;

public abstract class Kit {
}
