/*
 * Stand-in for com.snatik:storage's OrderType (no registry serves the library): the sort orders
 * the app uses, as file comparators.
 */
package com.snatik.storage.helpers;

import java.io.File;
import java.util.Comparator;

public enum OrderType {

    NAME((a, b) -> a.getName().compareToIgnoreCase(b.getName()));

    private final Comparator<File> comparator;

    OrderType(Comparator<File> comparator) {
        this.comparator = comparator;
    }

    public Comparator<File> getComparator() {
        return comparator;
    }
}
