/*
 * Reports whether an operation ended in success or failure.
 */
package net.evrinex.dnschanger.root;

public interface ResultCallback {
    public void onSuccess();
    public void onFailure();
}
