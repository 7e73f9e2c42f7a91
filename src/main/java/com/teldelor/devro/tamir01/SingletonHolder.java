/*
 * Holds the one shared SingletonToken, created when this class is first initialized.
 */
package com.teldelor.devro.tamir01;

final class SingletonHolder {

    public static final SingletonToken TOKEN = new SingletonToken((byte) 0);
}
