/*
 * Five task states: one waiting, one active and three final outcomes.
 */
package com.teldelor.devro.tamir01;

/**
 * State of a playlist file task or of an expansion: a new task is PENDING, then RUNNING, and
 * ends FINISHED, FAILED or CANCELLED.
 */
enum TaskState {
    PENDING, RUNNING, FINISHED, FAILED, CANCELLED
}
