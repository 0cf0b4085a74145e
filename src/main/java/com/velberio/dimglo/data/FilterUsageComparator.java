/*
 * Sorts filters by usageCount in descending order, so a count of 7 comes before 3; equal counts
 * give 0, and a stable sort keeps their existing order.
 */
package com.velberio.dimglo.data;

import java.util.Comparator;

public final class FilterUsageComparator implements Comparator<FilterItem> {

    @Override
    public final int compare(FilterItem f1, FilterItem f2) {
        if(f1.usageCount > f2.usageCount){
            return -1;
        }else if(f1.usageCount < f2.usageCount){
            return 1;
        }else{
            return 0;
        }
    }
}
