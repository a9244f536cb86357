/*
 * Holder form whose copyValues pushes its address ids into a D4wAddressExportResultListActionForm
 * before the inherited copy runs; it also stores remove ids.
 */
package valdator.desk4web.address.list.actionforms;

import valdator.roiwebui.list.actionforms.BaseListActionForm;
import valdator.roiwebui.list.actionforms.BaseListHolderActionForm;

public class D4wAddressExportResultListHolderActionForm extends BaseListHolderActionForm {
    private String addressIds = "";
    private String removeIds = "";

    public D4wAddressExportResultListHolderActionForm() {
    }

    public void copyValues(BaseListActionForm blaf) {
        System.out.println (blaf.getClass().getName());

        // The cast fails with ClassCastException for any other list form type, after the class
        // name has been printed.
        D4wAddressExportResultListActionForm actionForm = (D4wAddressExportResultListActionForm) blaf;

        // addAddressIds appends rather than replaces, so ids accumulate in the target over
        // repeated copies. A null or empty string adds nothing.
        if (this.getAddressIds() != null && !this.getAddressIds().equals("")) {
            actionForm.addAddressIds(this.getAddressIds());
        }

        super.copyValues(blaf);

    }

    public String getAddressIds() {
        return addressIds;
    }

    public void setAddressIds(String s) {
        addressIds = s;
    }

    public String getRemoveIds() {
        return removeIds;
    }

    public void setRemoveIds(String s) {
        removeIds = s;
    }

}
