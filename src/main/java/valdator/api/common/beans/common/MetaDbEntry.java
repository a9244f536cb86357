package valdator.api.common.beans.common;

import java.util.Map;

/**
 * Ein aus MetaDb gelesener Eintrag (z.B. ein Bereich) mit seinen Daten; sortiert nach seinem
 * SortOrder-Wert.
 */
public class MetaDbEntry implements Comparable<MetaDbEntry> {
    private final Map<String, Object> data;
    private int sortValue;

    public MetaDbEntry(Map<String, Object> data) {
        this.data = data;
    }

    public Map<String, Object> getData() {
        return this.data;
    }

    public void setSortValue(int sortValue) {
        this.sortValue = sortValue;
    }

    @Override
    public int compareTo(MetaDbEntry o) {
        return this.sortValue < o.sortValue ? -1 : (this.sortValue == o.sortValue ? 0 : 1);
    }
}
