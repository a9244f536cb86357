/*
 * Yields one empty row per pass: next returns true once and then false, and every field reads as
 * null, while the index-based accessors do nothing and return null.
 */
package valdator.reporting.datasources;

import java.util.Hashtable;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

public class JROneLineDataSource implements JRDataSource {

    private boolean hasMore = true;

    public JROneLineDataSource() {
        this.hasMore = true;
    }

    public Object getFieldValue(JRField jRField) throws JRException {
        return null;
    }

    public boolean next() throws JRException {
        if (hasMore) {
            hasMore = false;
            return true;
        } else {
            // Setting the flag back to true on the false call lets the next pass yield its single
            // row again without a reset.
            hasMore = true;
            return false;
        }
    }

    public void reset() {
        hasMore = true;
    }

    public void setAttribute(String name, Object val, int pos) {
    }

    public Object getAttribute(String name, int pos) {
        return null;
    }

    public Hashtable getHash(int pos) {
        return null;
    }

    public void dispose() {
        this.hasMore = true;
    }
}
