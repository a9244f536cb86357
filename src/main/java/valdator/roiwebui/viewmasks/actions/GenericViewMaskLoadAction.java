/*
 * Struts action that builds a view mask. It looks up the mask configuration by the form's mask
 * name and copies its tiles into the form. It resolves the first object id to a global or internal
 * object and derives access flags from the global one. Configured tabs are kept when their
 * parameter access identifier and conditions pass, and each kept tab's loader may run. A loader's
 * non-null forward ends processing; otherwise the configured forward page or "showViewMask" is
 * used.
 */
package valdator.roiwebui.viewmasks.actions;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.InternalObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.common.ConditionHelper;
import valdator.roiwebui.common.ParameterAccessIdentifierHelper;
import valdator.roiwebui.common.RoiWebUILogin;
import valdator.roiwebui.editmasks.beans.TabInfoBean;
import valdator.roiwebui.pagecontrol.beans.ViewMaskControlBean;
import valdator.roiwebui.pagecontrol.beans.ViewMaskTabControlBean;
import valdator.roiwebui.pagecontrol.xmlcontroller.ViewMaskControllerConfigurator;
import valdator.roiwebui.viewmasks.actionforms.GenericViewMaskActionForm;
import valdator.roiwebui.viewmasks.common.ViewMaskContext;

import java.io.IOException;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GenericViewMaskLoadAction extends Action {

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
		try{
			RoiWebUILogin login = RoiWebUILogin.getInstance(request);
			// A non-null forward means the session timed out, and it is returned as is.
			ActionForward actionForward = login.checkSessionTimeOut(mapping);
			GenericViewMaskActionForm actionForm = (GenericViewMaskActionForm)form;
      if(actionForward == null){
      	SessionController sessionController = login.getSessionController();
      	ViewMaskControllerConfigurator configurator = new ViewMaskControllerConfigurator(request);
      	ViewMaskControlBean viewMaskControl = configurator.getViewMaskControlBean(actionForm.getViewMaskName());
      	actionForm.setMainTile(viewMaskControl.getMainTile());
        actionForm.setButtonTile(viewMaskControl.getButtonTile());
        
        // Read before the loop, because the loop overwrites it with the active tab's name.
        String openTabName = actionForm.getOpenTabName();
        
        GlobalObjectClientBean globalObject = null;
      	InternalObjectClientBean internalObject = null;
	    	if(actionForm.getObjectIds() != null){
	    		StringTokenizer st = new StringTokenizer(actionForm.getObjectIds(), ",");
	    		String objectId = st.nextElement().toString();
	        // A failed global lookup is swallowed, so the id is retried as an internal object.
	        try{
	        	globalObject = sessionController.getGlobalObjectById(new Long(objectId));
	        }
	        catch(Exception ex){}
	        if(globalObject == null){
	          try{
	            internalObject = sessionController.getInternalObjectById(new Long(objectId));
	          }
	          catch(Exception ex){
              // An id that resolves to neither kind closes the tab.
              return mapping.findForward("closeTab");
	          }
	        }
	        // Checks run from widest to narrowest. 16 sets all three flags, 2 sets protected and
	        // write, and 16384 sets protected only. An internal object sets none.
	        if(globalObject != null && globalObject.checkEffectiveAccess(16L)){
	          actionForm.setHasFullAccess(true);
	          actionForm.setHasProtectedAccess(true);
	          actionForm.setHasWriteAccess(true);
	        }
	        else if(globalObject != null && globalObject.checkEffectiveAccess(2L)){
	          actionForm.setHasProtectedAccess(true);
	          actionForm.setHasWriteAccess(true);
        	}
	        else if(globalObject != null && globalObject.checkEffectiveAccess(16384L)){
	          actionForm.setHasProtectedAccess(true);
        	}
	      }
	    	
	    	
      	ArrayList tabs = viewMaskControl.getTabs();
      	int len = tabs.size();
        
        // One context is shared by all tabs, and its "tabControl" entry is overwritten for each
        // tab that has a loader.
        ViewMaskContext viewMaskContext = new ViewMaskContext();
        ParameterAccessIdentifierHelper accessIdentHelper = ParameterAccessIdentifierHelper.getInstance(request);
        TabInfoBean tab = null;
      	for(int i = 0; i < len; i++){
      		ViewMaskTabControlBean tabControl = (ViewMaskTabControlBean)tabs.get(i);
          // A tab with no identifier is always eligible.
          if(tabControl.getParameterAccessIdentifier() == null ||
          		accessIdentHelper.getHasIdentifier(tabControl.getParameterAccessIdentifier())){
            // For an internal object, globalObject is null here.
            boolean isValid = ConditionHelper.checkCondition(tabControl.getConditions(), globalObject, null, request);
            if(isValid){
              tab = new TabInfoBean();
              tab.setTabName(tabControl.getName());
              tab.setTabTextKey(tabControl.getTextKey());
              tab.setTabTile(tabControl.getTabTile());
              tab.setParameterBean(tabControl.getParameterBean());
              tab.setIsActiveTab(tabControl.isTabActive());
      	      // The same bean is added before its active state is adjusted, so the form sees the
      	      // later change.
      	      actionForm.addTab(tab);
      	      // A requested tab decides activity, overriding the configuration. For "Details",
      	      // "Tab_Details" (compared ignoring case) becomes active and every other tab
      	      // inactive.
      	      if(openTabName != null && tab.getTabName() != null){
      	      	if(tab.getTabName().equalsIgnoreCase("Tab_"+openTabName))
      	      		tab.setIsActiveTab(true);
      	      	else
      	      		tab.setIsActiveTab(false);
      	      }
      	      if(tab.getIsActiveTab()){
      	      	// Strips the four-character prefix, so "Tab_Details" gives "Details". If several
      	      	// tabs are active, the last one wins.
      	      	actionForm.setOpenTabName(tab.getTabName().substring(4));
      	      }
      	      
      	      if(tabControl.getTabLoadActionInterface() != null){
      	        viewMaskContext.setAttribute("tabControl", tabControl);
      	      	// The loader's result replaces the previous forward value.
      	      	actionForward = tabControl.getTabLoadActionInterface().loadTabValues(viewMaskContext, actionForm, request, sessionController, mapping);
      	      }    
      	      // A non-null forward stops the loop, so later tabs are neither added nor loaded.
      	      if(actionForward != null){
      	        return actionForward;
      	      }
            }
          }
      	}
      	// A configured page takes precedence over the "showViewMask" mapping and is returned as a
      	// non-redirect forward.
      	if(viewMaskControl.getForwardPage() != null){
          actionForward = new ActionForward(null, viewMaskControl.getForwardPage(), false, true);
      	  return actionForward;
        }
      	actionForward = mapping.findForward("showViewMask");
      }
      return actionForward;
		}
		catch(Exception ex){
			// Any exception is printed and null is returned.
			ex.printStackTrace(System.err);
			return null;
		}
	}
}
