package net.evrinex.dnschanger.c;

/**
 * Reports the outcome of an operation with no result value.
 */
public interface ResultCallback {
    public void onSuccess();
    public void onFailure();
}
