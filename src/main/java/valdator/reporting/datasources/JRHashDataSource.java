/*
 * Serves a list of maps as JasperReports rows: next walks dataList by listPos, loads the current
 * map into hashTable and, when a filter is set, skips maps that fail its regex tests.
 * getFieldValue then reads from that current map, so next must run first, because hashTable holds
 * nothing until a row is loaded. reset and dispose only rewind listPos. The index-based accessors
 * read and change the maps inside dataList directly, so their changes show up in later passes.
 */
package valdator.reporting.datasources;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

public class JRHashDataSource implements JRDataSource, Serializable {

    private Map hashTable = null;
    private boolean hasMore = true;
    private List dataList = null;
    private int listPos = 0;
    /**
     * Maps a row key to a regex; a row is kept only when the regex for every key passes against
     * that row's value.
     */
    private Map filter = null;

    public JRHashDataSource(List dataList) {
        this.dataList = dataList;
        this.hasMore = true;
    }

    public JRHashDataSource(ArrayList dataList, Map filter) {
        this.dataList = dataList;
        this.hasMore = true;
        this.filter = filter;
    }

    public Object getFieldValue(JRField jRField) throws JRException {
        String field = jRField.getName();
        // A field named with the EditAble_ prefix reads the same key without it, e.g.
        // EditAble_Name reads Name; substring(9) drops exactly those nine characters.
        if (field.startsWith("EditAble_")) {
            field = field.substring(9);
        }
        return this.hashTable.get(field);
    }

    public boolean next() throws JRException {
        while (this.listPos < this.dataList.size()) {
            this.hashTable = (Map) this.dataList.get(this.listPos);
            // The position advances before filtering, so a rejected row is not tried again on the
            // next call.
            this.listPos++;
            if (this.filter == null) {
                return true;
            } else {
                Iterator iter = this.filter.keySet().iterator();
                // An empty filter map leaves matches false, so no row is returned at all.
                boolean matches = false;
                while (iter.hasNext()) {
                    String key = (String) iter.next();
                    String regex = (String) this.filter.get(key);
                    log(key + "=" + regex);
                    String cmpValue = (String) this.hashTable.get(key);
                    log("comp: " + cmpValue);
                    boolean reverse = false;
                    // a leading "!" negates the filter expression
                    if (regex.startsWith("!")) {
                        reverse = true;
                        regex = regex.substring(1);
                    }
                    int options = 0;
                    options = options | Pattern.CASE_INSENSITIVE;
                    Pattern pattern = Pattern.compile(regex, options);
                    Matcher myMatcher = pattern.matcher(cmpValue);
                    matches = false;
                    // find matches anywhere in the value, ignoring case: for status mapped to
                    // !closed, a row with status Closed is found, negated to false and skipped,
                    // while a row with status open is returned.
                    if (myMatcher.find()) {
                        matches = true;
                    }
                    if (reverse) {
                        matches = !matches;
                    }
                    if (matches == false) {
                        log("no match");
                        // The first failing key rejects the row, and the remaining keys are not
                        // checked.
                        break;
                    }
                }
                if (matches) {
                    return true;
                }
            }
        }
        return false;
    }

    private void log(String msg) {
    }

    public void reset() {
        this.listPos = 0;
    }

    public void setAttribute(String name, Object val, int pos) {
        // This changes the live map in dataList, so getFieldValue sees the new value when that row
        // is read again.
        Map tmpHash = (Map) this.dataList.get(pos);
        if (tmpHash.containsKey(name)) {
            tmpHash.remove(name);
        }
        tmpHash.put(name, val);
    }

    public Object getAttribute(String name, int pos) {
        Map tmpHash = (Map) this.dataList.get(pos);
        return tmpHash.get(name);
    }

    public Map getHash(int pos) {
        Map tmpHash = (Map) this.dataList.get(pos);
        return tmpHash;
    }

    public void dispose() {
        this.listPos = 0;
    }

    public ArrayList getDataList() {
        return (ArrayList) dataList;
    }
}
