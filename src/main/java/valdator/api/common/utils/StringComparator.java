package valdator.api.common.utils;

import java.util.Comparator;

/**
 * Compares strings for sorting: ignoring case first, by case only when they are otherwise equal.
 */
public class StringComparator implements Comparator<String> {

    @Override
    public int compare(String o1, String o2) {
        int result = o1.compareToIgnoreCase(o2);
        return result != 0 ? result : o1.compareTo(o2);
    }
}
