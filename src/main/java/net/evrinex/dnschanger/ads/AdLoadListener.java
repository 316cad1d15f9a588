/*
 * Reports once whether an ad load succeeded or failed.
 */
package net.evrinex.dnschanger.ads;

public interface AdLoadListener {
    void onLoaded();
    void onFailed();
}
