/*
 * Sorts Integer indices by their sortKeys values, largest first; with keys {5, 9}, index 1 comes
 * before index 0.
 */
package app.listeners;

import java.util.Comparator;

public final class IndexComparator implements Comparator {

    public final int[] sortKeys;

    public IndexComparator(int[] sortKeys) { this.sortKeys = sortKeys; }

    @Override
    public final int compare(Object arg0, Object arg1) {
        return sortKeys[(Integer) arg1] - sortKeys[(Integer) arg0];
    }
}
