/*
 * Adds directory objects to a group. The ids come as a comma-separated list in the form attribute
 * userGroupList, and the group is the object named by the form's folder id. It skips ids that are
 * already direct members, that cannot be loaded, or that DirectoryGroupCycleChecker reports would
 * form a cycle. The remaining ids go to a DirectoryGroupObjectSessionFacade in one update. Whether
 * or not anything was added, it sets a CloseTabInfoBean on the request and forwards to closeTab. A
 * non-null forward from the session time-out check is returned as is, and any exception is printed
 * and yields null.
 */
package valdator.roiwebui.editmasks.groupobject.actions;

import valdator.roi.ejb.client.beans.DirectoryGroupObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.DirectoryGroupCycleChecker;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.sessionfacade.beans.DirectoryGroupObjectSessionFacade;
import valdator.roiwebui.common.RoiWebUILogin;
import valdator.roiwebui.editmasks.actionforms.GenericEditMaskActionForm;
import valdator.roiwebui.editmasks.beans.CloseTabInfoBean;

import java.io.IOException;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class AddToGroupAction extends Action
{
   public ActionForward execute(
      ActionMapping        mapping, 
      ActionForm           form,
      HttpServletRequest   request,
      HttpServletResponse  response)
   throws IOException, ServletException
   {
      try
      {
         RoiWebUILogin login = RoiWebUILogin.getInstance(request);
         // When this forward is non-null it is returned untouched and no group change is made.
         ActionForward actionForward = login.checkSessionTimeOut(mapping);
         if (actionForward == null)
         {
            GenericEditMaskActionForm actionForm = (GenericEditMaskActionForm) form;
            SessionController sessionController = login.getSessionController();
            System.err.println("Objects to store: " + actionForm.getAttribute("userGroupList"));
            String folderId = actionForm.getFolderId();

            GlobalObjectClientBean globalObject = sessionController.getGlobalObjectById(new Long(folderId));
            // If the object is not a group, nothing is added, but the tab is still closed below.
            if(globalObject instanceof DirectoryGroupObjectClientBean)
            {
               DirectoryGroupObjectClientBean group = (DirectoryGroupObjectClientBean)globalObject;
               DirectoryObjectClientBean[] members = group.getDirectMembers();
               
               // Remove all members from objects to store.
               // They are already in the group.
               Hashtable memberHash = new Hashtable();
               // A group with no direct members may return null; the hash then stays empty and
               // every listed id is a candidate.
               if(members != null)
               {
               	int len = members.length;
               	// Keys are the ids as decimal strings so they match the raw tokens parsed below;
               	// the values are unused.
               	for(int i = 0 ; i < len ; i++)
               	   memberHash.put(""+members[i].getId(),"");
               }
               
               // A null userGroupList makes the tokenizer throw, which the outer catch turns into
               // a null forward.
               StringTokenizer st = new StringTokenizer((String)actionForm.getAttribute("userGroupList"), ",");
               
               Vector membersToAdd = new Vector();
               while(st.hasMoreElements())
               {
                  String memberId = st.nextElement().toString();
      			   // For example, the token "42||3" is cut to "42" before the member lookup.
      			   int delim = memberId.indexOf("||"); // does the object contain an jump index?
      		      if(delim != -1) // yes -> cut it
      		      	memberId = memberId.substring(0,delim);
               	
               	// Only existing members are filtered; an id repeated in the list is never put into
               	// memberHash, so each repetition passes this check.
               	if(!memberHash.containsKey(memberId))
                  {
               		try
               		{
               			// A non-numeric id, a failed load or an object that is not a
               			// DirectoryObjectClientBean all end in the inner catch, and that id is
               			// skipped.
               			DirectoryObjectClientBean member = (DirectoryObjectClientBean)sessionController.getGlobalObjectById(new Long(memberId));
            
		                  DirectoryGroupCycleChecker  checker = new DirectoryGroupCycleChecker();
		                  // The cycle test is done here, member by member; that is the check later
		                  // switched off in the facade.
		                  if(!checker.hasCycle(group, member)) {
		                     membersToAdd.addElement(member);
		                  }
               		}
               		catch(Exception e)
               		{
               			// skip members that cannot be loaded
               		}
                  }
               }

               int len = membersToAdd.size();
               // With no new members no facade is built and no update is made.
               if(len > 0)
               {
                  String[] newMembers = new String[len];
            		for(int i = 0 ; i < len ; i++)
                  {
            		   // The ids are turned back into strings because setAddMembers takes a String
            		   // array.
            		   newMembers[i] = ""+((DirectoryObjectClientBean)membersToAdd.elementAt(i)).getId();
                  }
            		
            		DirectoryGroupObjectSessionFacade  dgsf = new DirectoryGroupObjectSessionFacade(sessionController);
                  
            		// start a transaction
            		dgsf.setWithTransaction(true);
            		
            		// define global object
            		dgsf.setGlobalObject(group);
            		
            		// Remove check for cycle to avoid duplicate work
                  dgsf.getGlobalObjectClientBeanDefinition().setSystemOption("CheckForCycle", "false");

                  // add the new members
                  dgsf.setAddMembers(newMembers);
            		
            		// finally, fire!
            		dgsf.update();
               }
            }
            
            CloseTabInfoBean closeTabInfo = new CloseTabInfoBean();
            closeTabInfo.setActualTabNumber(actionForm.getMyTabNumber());
            closeTabInfo.setPortalTabNumber(actionForm.getPortalTabNumber());
            closeTabInfo.setRefresh(true);
            request.setAttribute("CloseTabInfoBean",closeTabInfo);
            actionForward = mapping.findForward("closeTab");
         }
         return actionForward;

      } catch (Exception e)
      {
         // Any failure, including the facade update, is only printed; Struts gets a null forward.
         e.printStackTrace(System.err);
         return null;
      }
   }
}
