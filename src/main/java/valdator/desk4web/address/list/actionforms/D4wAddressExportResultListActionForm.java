/*
 * List form for export results. Besides the inherited item list, it holds a comma-separated string
 * of address ids, a Hashtable of ids and a result count, and both ids and items can be added
 * incrementally.
 */
package valdator.desk4web.address.list.actionforms;

import valdator.roiwebui.list.actionforms.BaseListActionForm;

import java.util.ArrayList;
import java.util.Hashtable;

public class D4wAddressExportResultListActionForm extends BaseListActionForm {

    private String addressIds = null;
    private Hashtable addressIdHash = new Hashtable();
    private long resultCount = 0;

    public D4wAddressExportResultListActionForm() {
    }

    public String getAddressIds() {
        return this.addressIds;
    }

    public void setAddressIds(String s) {
        this.addressIds = s;
    }

    /**
     * Appends s with exactly one comma before it: null then 5 gives 5, 5 then 7 gives 5,7, and 5,
     * followed by 7 also gives 5,7.
     */
    public void addAddressIds(String s) {
        if (this.addressIds == null) {
            this.addressIds = "";
        } else if (!this.addressIds.endsWith(",")) {
            this.addressIds += ",";
        }

        this.addressIds = this.addressIds + s;
    }

    public Hashtable getAddressIdHash() {
        return this.addressIdHash;
    }

    public void setAddressIdHash(Hashtable ht) {
        this.addressIdHash = ht;
    }

    public long getResultCount() {
        return resultCount;
    }

    public void setResultCount(long l) {
        resultCount = l;
    }

    /**
     * When no list is set yet, the given list itself is handed to setItemList; otherwise its
     * elements are appended one by one in their order.
     */
    public void addItemList(ArrayList itemList) {

        if (getItemList() == null) {
            setItemList(itemList);
        } else {
            int len = itemList.size();
            for (int i = 0; i < len; i++) {
                getItemList().add(itemList.get(i));
            }
        }
    }

}
