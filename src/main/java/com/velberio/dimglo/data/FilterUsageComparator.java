package com.velberio.dimglo.data;

import java.util.Comparator;

/**
 * Orders by usageCount, highest first. Equal counts return 0, so a stable sort keeps their order.
 */
public final class FilterUsageComparator implements Comparator {

    @Override
    public final int compare(Object o, Object o1) {
        FilterItem f1 = (FilterItem) o;
        FilterItem f2 = (FilterItem) o1;
        if(f1.usageCount > f2.usageCount){
            return -1;
        }else if(f1.usageCount < f2.usageCount){
            return 1;
        }else{
            return 0;
        }
    }
}
