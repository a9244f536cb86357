/*
 * Builds the list of extended attributes shown on an edit mask tab. Before the tab loads, it takes
 * the first id from the comma-separated object ids and fetches that object through the session
 * controller. Each extended attribute then becomes an AttributeItemBean holding a display text and
 * a value string. Both come from static helpers of the same-named view-mask class, which receive a
 * key prefix read from the edit-mask context. The list is stored on the form under
 * "extendedAttributes", and the post-load step does nothing.
 */
package valdator.roiwebui.editmasks.extendedattributes.actions;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.editmasks.actionforms.GenericEditMaskActionForm;
import valdator.roiwebui.editmasks.common.EditMaskContext;
import valdator.roiwebui.editmasks.common.EditMaskLoadActionInterface;
import valdator.roiwebui.viewmasks.extendedattributes.beans.AttributeItemBean;
import valdator.webcomponents.common.WebContext;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ExtendedAttributesTabLoadAction implements
        EditMaskLoadActionInterface {
    /**
     * Context key under which the prefix for the label and value helpers is looked up. The field
     * is public and not final, so any code can reassign it.
     */
    public static String EXT_ATTR_KEY_PREFIX = "extendedAttributeTextPrefix";

    /**
     * Pre Load Action by Extended Attributes Tab
     * 
     *
     */
    @Override
    public ActionForward preLoadTabValues(EditMaskContext editMaskContext,
            GenericEditMaskActionForm actionForm, HttpServletRequest request,
            SessionController sessionController, ActionMapping mapping)
            throws Exception {
        ActionForward actionForward = null;
        
        // With no object ids the form gets no "extendedAttributes" entry at all, and the method
        // still returns null.
        if (actionForm.getObjectIds() != null) {
            WebContext webContext = WebContext.getInstance(request);
            // labels for extended attributes
            StringTokenizer st = new StringTokenizer(actionForm.getObjectIds(),
                    ",");
            // Only the first id is used, so "12,34" reads object 12 alone. An empty id string
            // makes nextElement throw NoSuchElementException.
            String objectId = st.nextElement().toString();
            GlobalObjectClientBean globalObject = sessionController
                    .getGlobalObjectById(new Long(objectId));
            ArrayList attrVars = new ArrayList();
            // Keys are attribute names and values are AttributeValue wrappers. A null table leaves
            // the list empty, but it is still stored. Hashtable enumeration order is unspecified,
            // so the order of the items is not stable between calls.
            Hashtable extAttrHash = globalObject.getAllExtendedAttributes();
            if (extAttrHash != null) {
                Enumeration extAttrEnum = extAttrHash.keys();
                while (extAttrEnum.hasMoreElements()) {
                    String name = (String) extAttrEnum.nextElement();
                    Object value = ((AttributeValue) extAttrHash.get(name))
                            .getObject();

                    // Both helpers receive this same prefix and the attribute name. The value
                    // helper also gets null as its fourth argument and the unwrapped attribute
                    // object as its last.
                    String keyPrefix = (String) editMaskContext
                            .getAttribute(EXT_ATTR_KEY_PREFIX);
                    String displayName = valdator.roiwebui.viewmasks.extendedattributes.actions.ExtendedAttributesTabLoadAction
                            .getVariableName(webContext, keyPrefix, name);
                    String valueStr = valdator.roiwebui.viewmasks.extendedattributes.actions.ExtendedAttributesTabLoadAction
                            .getVariableValue(webContext, keyPrefix, name,
                                    null, value);
                    AttributeItemBean attr = new AttributeItemBean();
                    attr.setText(displayName);
                    attr.setValue(valueStr);
                    attrVars.add(attr);
                }
            }

            // Stored even when empty, so whenever object ids were given the page finds a list
            // under this key.
            actionForm.setAttribute("extendedAttributes",attrVars);
        }

        return actionForward;
    }

    /**
     * Post Load Action by Extended Attributes Tab
     * 
     *
     */
    @Override
    public ActionForward postLoadTabValues(EditMaskContext editMaskContext,
            GenericEditMaskActionForm actionForm, HttpServletRequest request,
            SessionController sessionController, ActionMapping mapping)
            throws Exception {
        // There is no work after loading. This returns the same null forward as the pre-load step.
        return null;
    }

}
