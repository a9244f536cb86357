package valdator.roiwebui.tools.translation.common;

import valdator.roiwebui.tools.translation.beans.TextKeyBean;

import java.util.ArrayList;

/**
 * Keeps keys and values in two parallel lists where index i of one always pairs with index i of
 * the other. Every access locks syncObject, so a reader never sees one list changed without the
 * other.
 */
public class TextKeyList {
    /** All keys */
    private ArrayList keys = null;

    /** All values */
    private ArrayList values = null;

    /**
     * Private lock object, so outside code cannot synchronize on it and block this list.
     */
    private Object syncObject = new Object();

    /**
     * Default constructor.
     */
    public TextKeyList() {
        keys = new ArrayList();
        values = new ArrayList();
    }

    /**
     * Adds a TextKeyBean to the list.
     * 
     * @param textKeyBean
     *            TextKeyBean which will be added.
     */
    public void add(TextKeyBean textKeyBean) {
        synchronized (syncObject) {
            // Duplicate keys are allowed; lookups and removal by key only ever reach the first
            // match.
            keys.add(textKeyBean.getKey());
            values.add(textKeyBean.getValue());
        }
    }

    /**
     * Adds key and value to the list.
     * 
     * @param key
     *            Key which will be added.
     * @param value
     *            Value which will be added.
     */
    public void add(String key, String value) {
        synchronized (syncObject) {
            keys.add(key);
            values.add(value);
        }
    }

    /**
     * Returns TextKeyBean at position pos.
     * 
     * @param pos
     *            position as integer.
     * @return TextKeyBean.
     */
    public TextKeyBean get(int pos) {
        TextKeyBean bean;

        synchronized (syncObject) {
            // Builds a new bean on each call, so changing the returned bean does not change the
            // list. A pos outside 0..size()-1 throws IndexOutOfBoundsException.
            bean = new TextKeyBean((String) keys.get(pos), (String) values.get(pos));
        }

        return bean;
    }

    /**
     * Returns key at position pos.
     * 
     * @param pos
     *            position as integer.
     * @return key as String.
     */
    public String getKey(int pos) {
        String key;

        synchronized (syncObject) {
            key = (String) keys.get(pos);
        }

        return key;
    }

    /**
     * Returns value at position pos.
     * 
     * @param pos
     *            position as integer.
     * @return value at position pos as String.
     */
    public String getValue(int pos) {
        String value;

        synchronized (syncObject) {
            value = (String) values.get(pos);
        }

        return value;
    }

    /**
     * Returns the value for the key.
     * 
     * @param key
     *            key as String
     * @return value for the key as String.
     */
    public String getValue(String key) {
        synchronized (syncObject) {
            // Returns null both when the key is absent and when the stored value is null; use
            // contains() to tell them apart.
            int pos = keys.indexOf(key);

            if (pos != -1) {
                return (String) values.get(pos);
            }

            return null;
        }
    }

    /**
     * Removes a pair of key/value at the position pos.
     * 
     * @param pos
     *            position as integer.
     */
    public void remove(int pos) {
        synchronized (syncObject) {
            // An out-of-range pos throws from the first remove, before either list has changed, so
            // the pairing stays intact.
            keys.remove(pos);
            values.remove(pos);
        }
    }

    /**
     * Removes a pair of key/value of the key.
     * 
     * @param key
     *            key as String.
     */
    public void remove(String key) {
        synchronized (syncObject) {
            // Only the first entry with this key is removed; any later duplicates stay.
            int pos = keys.indexOf(key);

            if (pos != -1) {
                keys.remove(pos);
                values.remove(pos);
            }
        }
    }

    /**
     * Returns the list size as int
     * 
     * @return list size as int
     */
    public int size() {
        int size;

        synchronized (syncObject) {
            size = keys.size();
        }

        return size;
    }

    /**
     * Returns true if the list contains the key, false otherwise.
     * 
     * @param key
     *            key as String
     * @return true if the list contains the key, false otherwise.
     */
    public boolean contains(String key) {
        boolean contains;

        synchronized (syncObject) {
            contains = keys.contains(key);
        }

        return contains;
    }

}
