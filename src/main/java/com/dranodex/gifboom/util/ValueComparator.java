/*
 * Orders keys by their counts in source.counts, largest first, and returns 0 for equal counts.
 */
package com.dranodex.gifboom.util;

import java.util.Comparator;

class ValueComparator implements Comparator {
		 
	final DeviceIds source;
 
    ValueComparator(DeviceIds source) {
        this.source = source;
    }
 
    @Override
    public int compare(Object a, Object b) {
 
        // Example: counts 5 and 2 give -1, which puts the key with 5 first.
        if(source.counts.get(a) < source.counts.get(b)) {
            return 1;
        } else if(source.counts.get(a).equals(source.counts.get(b))) {
            return 0;
        } else {
            return -1;
        }
    }
}
