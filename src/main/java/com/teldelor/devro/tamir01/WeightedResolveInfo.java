/*
 * Pairs a ResolveInfo with a mutable float weight for an ActivityChooserModel. Ordering, equality
 * and hashing all depend on the weight alone, so two entries with the same weight are equal
 * whatever they resolve to.
 */
package com.teldelor.devro.tamir01;

import android.content.pm.ResolveInfo;

import java.math.BigDecimal;

public final class WeightedResolveInfo
    implements Comparable
{

    public WeightedResolveInfo(ActivityChooserModel model, ResolveInfo resolveInfo)
    {
        owner = model;
        this.resolveInfo = resolveInfo;
    }

    public final int compareTo(Object obj)
    {
        // This subtracts the raw float bits, with the other entry's bits first, which gives
        // descending order. For example, 2.0f (0x40000000) against 1.0f (0x3F800000) puts 2.0f
        // first.
        return Float.floatToIntBits(((WeightedResolveInfo)obj).weight) - Float.floatToIntBits(weight);
    }

    public final boolean equals(Object obj)
    {
        if(this == obj)
            return true;
        if(obj == null)
            return false;
        if(getClass() != obj.getClass())
            return false;
        return Float.floatToIntBits(weight) == Float.floatToIntBits(((WeightedResolveInfo) (obj)).weight);
    }

    public final int hashCode()
    {
        // This hashes only the weight's bits, which matches equals.
        return 31 + Float.floatToIntBits(weight);
    }

    public final String toString()
    {
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        builder.append((new StringBuilder("resolveInfo:")).append(resolveInfo.toString()).toString());
        // BigDecimal shows the float's exact binary value, so 0.1f prints as
        // 0.100000001490116119384765625.
        builder.append((new StringBuilder("; weight:")).append(new BigDecimal(weight)).toString());
        builder.append("]");
        return builder.toString();
    }

    public final ResolveInfo resolveInfo;
    public float weight;
    final ActivityChooserModel owner;
}
