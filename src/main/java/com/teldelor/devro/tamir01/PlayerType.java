/*
 * Single-valued player kind. Adding a constant before STREAM would change the ordinal the service
 * intents carry.
 */
package com.teldelor.devro.tamir01;

/**
 * Kind of player. STREAM is first: the service intents carry its ordinal, 0.
 */
enum PlayerType {
    STREAM
}
