/*
 * Value type for one chooser-history entry. Equality and hashing cover all three fields, which is
 * how HistoryReader recognizes records the model already holds.
 */
package com.teldelor.devro.tamir01;

import android.content.ComponentName;

/** One choice in the chooser history: which activity, when, and with what weight. */
final class HistoryRecord {
    final ComponentName activity;
    final long time;
    final float weight;

    HistoryRecord(ComponentName activity, long time, float weight) {
        this.activity = activity;
        this.time = time;
        this.weight = weight;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof HistoryRecord)) {
            return false;
        }
        HistoryRecord other = (HistoryRecord) obj;
        // Weights compare by their int bit patterns, as Float.equals does, so NaN equals NaN while
        // 0.0f and -0.0f differ. activity must be non-null here and in hashCode.
        return activity.equals(other.activity) && time == other.time
                && Float.floatToIntBits(weight) == Float.floatToIntBits(other.weight);
    }

    @Override
    public int hashCode() {
        // Mixes the three fields with the usual multiply-by-31 scheme; the long time is folded to
        // an int by XOR-ing its high and low halves.
        return (activity.hashCode() * 31 + (int) (time ^ (time >>> 32))) * 31
                + Float.floatToIntBits(weight);
    }
}
