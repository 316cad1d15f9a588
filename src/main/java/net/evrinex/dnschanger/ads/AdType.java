/*
 * Provider kinds that AdChain.setType matches to put one provider first.
 */
package net.evrinex.dnschanger.ads;

import java.io.Serializable;

public enum AdType implements Serializable {
    NONE, ADMOB, FACEBOOK
}
