/*
 * A stateless marker. The package-visible byte constructor lets SecondSingletonHolder create it
 * while the no-argument one stays private.
 */
package com.teldelor.devro.tamir01;

public final class SecondSingletonToken {

    private SecondSingletonToken() {
    }

    SecondSingletonToken(final byte unused) {
        this();
    }
}
