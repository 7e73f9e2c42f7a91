/*
 * Holds the one shared SecondSingletonToken, created when this class is first initialized.
 */
package com.teldelor.devro.tamir01;

final class SecondSingletonHolder {

    public static final SecondSingletonToken TOKEN = new SecondSingletonToken((byte) 0);
}
