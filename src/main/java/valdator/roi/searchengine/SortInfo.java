package valdator.roi.searchengine;

import java.io.Serializable;

/**
 * A sort criterion of an advanced search: the field and the direction.
 */
public class SortInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public final String field;
    public final boolean ascending;

    public SortInfo(String field, boolean ascending) {
        this.field = field;
        this.ascending = ascending;
    }
}
