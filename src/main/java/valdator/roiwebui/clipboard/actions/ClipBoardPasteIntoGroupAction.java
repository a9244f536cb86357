/*
 * Adds objects from the Group clipboard area as direct members of a target directory group.
 * execute loads the group from the form's folder id and builds a set of its current direct member
 * ids. It then sorts each clipboard object into those to add and those that
 * DirectoryGroupCycleChecker says would create a cycle. Accepted members are written in one update
 * through DirectoryGroupObjectSessionFacade with its own transaction. Rejected ones are then
 * listed in a message box; if there are none, the finishClipBoard forward reloads the tab.
 */
package valdator.roiwebui.clipboard.actions;

import valdator.roi.ejb.client.beans.DirectoryGroupObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryObjectClientBean;
import valdator.roi.ejb.common.DirectoryGroupCycleChecker;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.sessionfacade.beans.DirectoryGroupObjectSessionFacade;
import valdator.roiwebui.clipboard.actionforms.ClipBoardPasteActionForm;
import valdator.roiwebui.clipboard.actionforms.FinishClipBoardActionForm;
import valdator.roiwebui.clipboard.beans.ClipBoardItemBean;
import valdator.roiwebui.clipboard.common.ClipBoardContainer;
import valdator.roiwebui.clipboard.common.ClipBoardHelper;
import valdator.roiwebui.common.RoiWebUILogin;
import valdator.roiwebui.common.WebHelper;
import valdator.roiwebui.common.WebResourcesProperties;
import valdator.roiwebui.msgbox.beans.MsgBoxListBean;
import valdator.roiwebui.msgbox.common.MsgBoxHelper;
import valdator.webcomponents.common.WebContext;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Diese Klasse erledigt das Einfügen von der Zwischenablage in die Gruppe.
 */

public class ClipBoardPasteIntoGroupAction extends Action {
	public ActionForward execute(ActionMapping mapping,
            ActionForm form,
            HttpServletRequest request,
            HttpServletResponse response)
	    throws IOException, ServletException {
		try {
			RoiWebUILogin login = RoiWebUILogin.getInstance(request);
			ActionForward actionForward = login.checkSessionTimeOut(mapping);
			
			//	Sessioncontroller
			SessionController sessionController = login.getSessionController();
			ClipBoardHelper clipBoardHelper = new ClipBoardHelper(request);
			// These three helpers are used only to build the icon and display name for entries in
			// the cycle list.
			WebResourcesProperties wrp = WebResourcesProperties.getInstance();
			WebContext webContext = WebContext.getInstance(request);
			WebHelper webHelper = new WebHelper();
			
			//	Actionform für das Einfügen von der Zwischenabloge
			ClipBoardPasteActionForm actionForm = (ClipBoardPasteActionForm)form;
			
			//	Zielobject
			DirectoryGroupObjectClientBean groupObject = (DirectoryGroupObjectClientBean) sessionController.getGlobalObjectById(new Long(actionForm.getFolderId()));
			// A group has no area name of its own: its member list is the area "Group", whose
			// clipboards (the users cut in the User list) are pasted.
			ArrayList containerList = clipBoardHelper.getPasteClipBoard("Group");
			if(containerList.size()==0) {
				MsgBoxHelper msgBoxHelper = new MsgBoxHelper(request,mapping);
				actionForward = msgBoxHelper.showFunctionIFMsgBox("valdator.roiwebui.clipboard.Empty");
			} 
			
			if(actionForward==null) {
				//	Hashtabelle mit den Direkten Mitgliedern erzeugen
				DirectoryObjectClientBean[] members = groupObject.getDirectMembers();
				// Keys are ids turned into strings with ""+id, and the lookup below builds its key
				// the same way. A Long key on one side only would make every containsKey miss.
				Hashtable memberHash = new Hashtable();
				if(members!=null) {
					int len = members.length;
					for (int i = 0;i<len;i++) {
						memberHash.put(""+members[i].getId(),"");
					}
				}
				
				//	Alle ClipBoardContainer der Zwischenablage durchlaufen
				int len = containerList.size();
				ArrayList membersToAdd = new ArrayList();
				ArrayList membersWithCycle = new ArrayList();
				for(int i = 0;i<len;i++) {
					ClipBoardContainer clipBoardContainer  = (ClipBoardContainer) containerList.get(i);
					
					//	Die Inhalte des ClipBoardContainer durchlaufen und einfuegen
					ClipBoardItemBean clipBoardItemBean = null;
					while((clipBoardItemBean=clipBoardContainer.nextClipBoardItemWithoutRemove())!=null) {
						if(clipBoardItemBean!=null) {
							// Each item is checked in its own try. An item whose object is not a
							// DirectoryObjectClientBean, or whose cycle check throws, is printed
							// and skipped while the remaining items continue.
							try {
								DirectoryObjectClientBean memberObject = (DirectoryObjectClientBean) clipBoardItemBean.getGlobalObject();
								Long memberId = memberObject.getId();
								// Objects that are already direct members are skipped with no
								// message. memberHash is not updated in this loop, so it always
								// reflects the group as loaded.
								if(memberHash.containsKey(""+memberId)==false) {
									//	Cycle Checker einsetzen
									DirectoryGroupCycleChecker checker = new DirectoryGroupCycleChecker();
									if(checker.hasCycle(groupObject,memberObject)==false) {
										// Cycle-free candidates are only collected here; nothing
										// is written until every container has been read.
										membersToAdd.add(memberObject);
									} else {
										String icon = wrp.getSmallIcon(memberObject);
										String name = webHelper.getObjectDisplayName(webContext,memberObject);
										membersWithCycle.add(new MsgBoxListBean(icon,name,null));
									}
								}
							} catch (Exception e) {
								//	Fehler nur ausgeben
								e.printStackTrace(System.err);
							}
						}
					}
				}
				
				//	Gefundene Member einfuegen 
				len = membersToAdd.size();
				// If every candidate was already a member or had a cycle, no update is sent at
				// all.
				if(len>0) {
					String[] newMembers = new String[len];
					for (int i = 0;i<len;i++) {
						// The facade takes member ids as strings; for example, candidates with ids
						// 7 and 12 become {"7","12"}.
						newMembers[i]= ""+((DirectoryObjectClientBean)membersToAdd.get(i)).getId();
					}
					
					DirectoryGroupObjectSessionFacade dgsf = new DirectoryGroupObjectSessionFacade(sessionController);
					dgsf.setWithTransaction(true);
					dgsf.setGlobalObject(groupObject);
					//	Cycle check wurde vorher ausgeführt, hier muss er aus sein
					dgsf.getGlobalObjectClientBeanDefinition().setSystemOption("CheckForCycle","false");
					dgsf.setAddMembers(newMembers);
					// This update runs before any cycle box is shown, so cycle-free members are
					// saved even when some others are rejected.
					dgsf.update();
				}
				
				//	Wenn müssen wir noch eine MsgBox ausgeben, machen wir das
				if(membersWithCycle.size()>0) {
					// The box lists only rejected members and receives the form's portal tab
					// number through setReloadTabNumber.
					MsgBoxHelper msgBoxHelper = new MsgBoxHelper(request,mapping);
					msgBoxHelper.setReloadTabNumber(""+actionForm.getPortalTabNumber());
					actionForward = msgBoxHelper.showFunctionIFMsgBox("valdator.roiwebui.editmask.groupobject.GroupInGroupCycle",membersWithCycle);
				} else {
					//	Actionform vorbereiten und fertig
					FinishClipBoardActionForm finishActionForm = new FinishClipBoardActionForm();
					finishActionForm.setPortalTabNumber(actionForm.getPortalTabNumber());
					finishActionForm.setReloadTab(true);
					request.setAttribute("FinishClipBoardActionForm",finishActionForm);
					actionForward = mapping.findForward("finishClipBoard");
				}
			}
			
			return actionForward;
		} catch (Exception e) {
			e.printStackTrace(System.err);
            MsgBoxHelper msgBoxHelper = new MsgBoxHelper(request,mapping);
            return msgBoxHelper.showFunctionIFMsgBox("valdator.roiwebui.UnknownError",e);
		}
	}
}
