/*
 * Ranks chooser activities by a recency-weighted sum of their history records, then sorts the list
 * in place by the items' natural order.
 */
package com.teldelor.devro.tamir01;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Weighs each activity by its history, newer choices counting more, and sorts heaviest first. */
final class DefaultSorter implements TrackListListener {
    private static final float DECAY = 0.95F;

    DefaultSorter(ActivityChooserModel model, byte unused) {
    }

    @Override
    public void sort(List activities, List historicalRecords) {
        Map<String, WeightedResolveInfo> byPackage = new HashMap<String, WeightedResolveInfo>();
        for (Object item : activities) {
            WeightedResolveInfo info = (WeightedResolveInfo) item;
            // Weights are reset to zero so that a second sort does not add to the previous totals.
            info.weight = 0;
            byPackage.put(info.resolveInfo.activityInfo.packageName, info);
        }
        float factor = 1;
        // The walk starts at the last record with factor 1, and each matching record lowers it by
        // 0.95. With two matching weight-1 records, the last adds 1 and the earlier one 0.95.
        for (int i = historicalRecords.size() - 1; i >= 0; i--) {
            HistoryRecord record = (HistoryRecord) historicalRecords.get(i);
            WeightedResolveInfo info = byPackage.get(record.activity.getPackageName());
            if (info != null) {
                info.weight += record.weight * factor;
                // Records for packages not in the list leave the factor unchanged.
                factor *= DECAY;
            }
        }
        Collections.sort(activities);
    }
}
