/*
 * A stateless marker. The package-visible byte constructor lets SingletonHolder create it while
 * the no-argument one stays private.
 */
package com.teldelor.devro.tamir01;

public final class SingletonToken {

    private SingletonToken() {
    }

    SingletonToken(final byte unused) {
        this();
    }
}
