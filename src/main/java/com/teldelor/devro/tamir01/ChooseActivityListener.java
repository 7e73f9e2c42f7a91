/*
 * Lets a caller take over the handling of an activity choice.
 */
package com.teldelor.devro.tamir01;

/** Told when an activity is chosen; true means the choice is handled and not followed. */
interface ChooseActivityListener {
    boolean onChooseActivity();
}
