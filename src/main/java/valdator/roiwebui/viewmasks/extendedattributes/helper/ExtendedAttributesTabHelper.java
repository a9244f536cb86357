/*
 * Turns the extended attributes stored on an object into display rows for the view-mask tab.
 * getExtendedAttributesGroupList reads the object's attribute table. It asks the load action's
 * static helpers for a localized label for each attribute name and a formatted string for each
 * value. handleGlobalObject turns values that refer to objects into path links. All rows end up in
 * one ungrouped bean, and the remaining interface methods return fixed answers without touching
 * any state.
 */
package valdator.roiwebui.viewmasks.extendedattributes.helper;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.AttributeValueGlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.common.WebResourcesProperties;
import valdator.roiwebui.ejb.designedattributestab.ExtendedAttributesTabInterface;
import valdator.roiwebui.viewmasks.extendedattributes.actions.ExtendedAttributesTabLoadAction;
import valdator.roiwebui.viewmasks.extendedattributes.beans.AttributeItemBean;
import valdator.roiwebui.viewmasks.extendedattributes.beans.GroupedAttributesBean;
import valdator.webcomponents.common.WebContext;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;

/**
 * Helper to get all set extended attributes for provided object in list format.
 */
public class ExtendedAttributesTabHelper implements ExtendedAttributesTabInterface {

    /**
     * Answers false whatever the state; the list default switch below does the same, and the list
     * size below is always -1.
     */
    @Override
    public boolean isEaInstalled() throws Exception {
        return false;
    }


    @Override
    public boolean isEaInListDefaultOn(SessionController sessionController) throws Exception {
        return false;
    }


    @Override
    public int getExtendedAttributesInListSize(SessionController sessionController) throws Exception {
        return -1;
    }


    @Override
    public ArrayList getExtendedAttributesForList(boolean isSearchList, GlobalObjectClientBean globalObject,
                    SessionController sessionController, WebContext webContext) throws Exception {
        return null;
    }


    @Override
    public ArrayList getExtendedAttributesGroupList(GlobalObjectClientBean globalObject, String keyPrefix,
                    SessionController sessionController, HttpServletRequest request) throws Exception {

        ArrayList attrGroups = new ArrayList();
        WebContext webContext = WebContext.getInstance(request);
        WebResourcesProperties wrp = WebResourcesProperties.getInstance();

        // Maps each attribute name to an array of its values; a null table yields an empty group
        // list rather than an error.
        Hashtable extAttrHash = globalObject.getAllExtendedAttributesAll();
        if (extAttrHash != null) {
            ArrayList attrBeans = new ArrayList();
            Enumeration extAttrEnum = extAttrHash.keys();
            // Hashtable enumeration order is unspecified, so the rows come out in no sorted order.
            while (extAttrEnum.hasMoreElements()) {
                String name = (String) extAttrEnum.nextElement();
                // Computed once per name and shared by every value row of that name; with prefix
                // "ea", name "Color" and no resource text for either key, the label becomes
                // "Color:".
                String displayName =
                                ExtendedAttributesTabLoadAction.getVariableName(webContext, keyPrefix, name);

                AttributeValue[] avArray = (AttributeValue[]) extAttrHash.get(name);
                for (AttributeValue av : avArray) {
                    Object value = av.getObject();
                    // Type is passed as null, so Date values always get the date-time pattern,
                    // never the date-only one, and translation by prefix still applies.
                    String valueStr =
                                    ExtendedAttributesTabLoadAction.getVariableValue(webContext, keyPrefix, name, null,
                                                    value);

                    AttributeItemBean attrBean = new AttributeItemBean();
                    attrBean.setText(displayName);
                    attrBean.setValue(valueStr);

                    // For object references, the shown value is replaced by the object's path and
                    // the row gets id, session and icon attributes; if the object lookup fails,
                    // the formatted value stays.
                    if (av instanceof AttributeValueGlobalObjectClientBean) {
                        ExtendedAttributesTabLoadAction.handleGlobalObject(sessionController, request, wrp, attrBean,
                                        value);
                    }
                    
                    attrBeans.add(attrBean);
                }
            }

            // Only a non-empty row list produces a group, so an object whose value arrays are all
            // empty gives an empty result list.
            if (attrBeans != null && attrBeans.size() > 0) {
                GroupedAttributesBean groupedAttr = new GroupedAttributesBean();
                groupedAttr.setIsGroup(false);
                // The display name is passed on as a resource key, not as translated text.
                groupedAttr.setDisplayName("valdator.roiwebui.viewmask.extendedattributestab.Attributes"); //$NON-NLS-1$
                groupedAttr.setAttributes(attrBeans);
                attrGroups.add(groupedAttr);
            }
        }

        return attrGroups;
    }
}
