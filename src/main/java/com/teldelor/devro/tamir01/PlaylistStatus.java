/*
 * The statuses form three phases (loading, expanding and saving), each with its own outcomes, with
 * UNKNOWN outside them. Renaming a constant breaks stored names, because valueOf throws on a name
 * that no constant has.
 */
package com.teldelor.devro.tamir01;

/**
 * Status of a playlist manager. It is stored and broadcast by name and read back with valueOf.
 */
enum PlaylistStatus {
    UNKNOWN,
    LOADING, FRESH, STALE, NOT_FOUND, ERROR_LOADING, CANCELLED_LOADING,
    EXPANDING, EXPANDED, ERROR_EXPANDING, CANCELLED_EXPANDING,
    SAVING, SAVED, ERROR_SAVING
}
