/*
 * Implements the designed attributes tab interface without supplying any tabs: getEATabBeans
 * ignores its arguments and always returns null, so callers must cope with a null list.
 */
package valdator.roiwebui.editmasks.designedattributestab;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.ejb.designedattributestab.DesignedAttributesTabInterface;

import java.util.ArrayList;

public class DesignedAttributesTabHelper implements DesignedAttributesTabInterface {

   
    public ArrayList getEATabBeans(SessionController sessionController, GlobalObjectClientBean globalObject, String editMaskName, String customEAMask) throws Exception {


            return null;
            
    }

}
