/*
 * Tab loader that copies the extended attribute values of the first object named in the form's ids
 * into the form's attribute table, keyed by attribute name. It returns null, so the calling
 * view-mask load goes on with the next tab.
 */
package valdator.roiwebui.viewmasks.actions;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.viewmasks.actionforms.GenericViewMaskActionForm;
import valdator.roiwebui.viewmasks.common.ViewMaskContext;
import valdator.roiwebui.viewmasks.common.ViewMaskLoadActionInterface;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GenericAttributesTabLoadAction implements ViewMaskLoadActionInterface {

	public GenericAttributesTabLoadAction() {
  }

  public ActionForward loadTabValues(ViewMaskContext viewMaskContext, GenericViewMaskActionForm actionForm, HttpServletRequest request, SessionController sessionController, ActionMapping mapping) throws Exception {
    ActionForward actionForward = null;
    // With no ids, the form's attributes stay untouched.
    if(actionForm.getObjectIds() != null){
      StringTokenizer st = new StringTokenizer(actionForm.getObjectIds(), ",");
      // Only the first id counts, so "5,7" loads object 5. A string with no tokens throws here.
      String objectId = st.nextElement().toString();
      GlobalObjectClientBean globalObject = sessionController.getGlobalObjectById(new Long(objectId));
      Hashtable allAttributes = globalObject.getAllExtendedAttributes();
      // A null table means the object has no extended attributes.
      if(allAttributes != null){
        String attrName = null;
        AttributeValue av = null;
        Enumeration attrEnum = allAttributes.keys();
        while(attrEnum.hasMoreElements()){
          attrName = (String)attrEnum.nextElement();
          if(attrName != null){
            av = (AttributeValue)allAttributes.get(attrName);
            // Null entries are skipped. setAttribute would also ignore a null value and keep any
            // earlier entry.
            if(av != null)
              actionForm.setAttribute(attrName, av.getAttributeValue());
          }
        }
      }
    }
    // A null forward tells the caller to keep processing.
    return null;
  }
}
