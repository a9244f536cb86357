/*
 * Orders UpdateBean objects by their update date, earliest first.
 */
package valdator.autoupdate.common;

import java.util.Comparator;

/**
 * Sortiert UpdateBeans nach ihrem Updatedatum
 */
public class UpdateComparator implements Comparator {
    public UpdateComparator() {
        super();
    }

    @Override
    public int compare(Object o1, Object o2) {
        // Stays 0 when a cast or the date comparison throws, so such pairs compare as equal.
        int iRet = 0;
        try {
            UpdateBean ub1 = (UpdateBean) o1;
            UpdateBean ub2 = (UpdateBean) o2;
            iRet = ub1.getUpdateDate().compareTo(ub2.getUpdateDate());
        } catch (Exception e) {
            e.printStackTrace(System.err);
        }
        return iRet;
    }
}
