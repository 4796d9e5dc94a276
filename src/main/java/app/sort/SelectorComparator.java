/*
 * Orders objects by a list of selector functions, comparing the Comparable values each selector
 * yields through w_2.k.
 */
package app.sort;

import java.util.Comparator;

import n1.w_2;

import z1.c_2;

public final class SelectorComparator implements Comparator {
    public final c_2[] selectors;

    public SelectorComparator(c_2[] selectors) {
        this.selectors = selectors;
    }

    // The first selector whose values differ decides the order.
    @Override // java.util.Comparator
    public final int compare(Object obj, Object obj2) {
        for (c_2 selector : this.selectors) {
            int compareValues = w_2.k((Comparable) selector.invoke(obj), (Comparable) selector.invoke(obj2));
            if (compareValues != 0) {
                return compareValues;
            }
        }
        // With no selectors, or when every selector ties, the two objects compare equal.
        return 0;
    }
}
