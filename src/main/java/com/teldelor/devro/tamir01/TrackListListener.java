/*
 * Declares one callback, sort, which receives two raw List arguments.
 */
package com.teldelor.devro.tamir01;

import java.util.List;

public interface TrackListListener
{

    public abstract void sort(List activities, List historicalRecords);
}
