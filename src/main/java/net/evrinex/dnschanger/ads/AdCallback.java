/*
 * Display callback where only onSuccess must be overridden; the rest do nothing.
 */
package net.evrinex.dnschanger.ads;

public abstract class AdCallback {
    public abstract void onSuccess();
    public void onFailure() { };
    public void onDismissed() { };
}
