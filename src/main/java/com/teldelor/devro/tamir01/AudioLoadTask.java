/*
 * Lets a screen cancel its running track-info load without knowing the task's concrete type.
 */
package com.teldelor.devro.tamir01;

/**
 * The running track-info task as the screens hold it, so that a cancel listener or onDestroy can
 * stop it. AsyncTask's own cancel(boolean) implements it.
 **/
interface AudioLoadTask {

    boolean cancel(boolean mayInterruptIfRunning);
}
