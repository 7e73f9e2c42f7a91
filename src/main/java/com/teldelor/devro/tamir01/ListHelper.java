package com.teldelor.devro.tamir01;

/**
 * Declared as a field by Audio82704 and Audio82708, which never assign or read it.
 */
class ListHelper {
}
