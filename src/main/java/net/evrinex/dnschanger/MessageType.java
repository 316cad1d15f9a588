/*
 * Chooses a snackbar's background in showSnackbar: default, red or orange.
 */
package net.evrinex.dnschanger;

public enum MessageType {
    NORMAL,
    ERROR,
    WARNING
}
