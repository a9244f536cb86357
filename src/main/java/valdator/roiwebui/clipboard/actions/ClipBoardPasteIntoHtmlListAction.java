/*
 * Reads one named clipboard container and turns its objects into name and id pairs for an HTML
 * list. The list is stored on the form for the finishClipBoardHtmlList view. Nothing is written to
 * the repository; the list set on ClipBoardPasteIntoHtmlListActionForm is the only output. An
 * empty container yields the Empty message box. The form's pasteOnlyFiles flag limits the list to
 * objects for which isLegalMailAttachment returns true.
 */
package valdator.roiwebui.clipboard.actions;

import valdator.commons.string.StringUtils;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.clipboard.actionforms.ClipBoardPasteIntoHtmlListActionForm;
import valdator.roiwebui.clipboard.beans.ClipBoardHtmlListItemBean;
import valdator.roiwebui.clipboard.beans.ClipBoardItemBean;
import valdator.roiwebui.clipboard.common.ClipBoardContainer;
import valdator.roiwebui.common.RoiWebUILogin;
import valdator.roiwebui.common.WebHelper;
import valdator.roiwebui.common.WebResourcesProperties;
import valdator.roiwebui.msgbox.common.MsgBoxHelper;
import valdator.webcomponents.common.WebContext;

import java.io.IOException;
import java.util.ArrayList;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Diese Klasse erledigt das Einfügen von der Zwischenablage in eine HTML Liste.
 */

public class ClipBoardPasteIntoHtmlListAction extends Action {
	public ActionForward execute(ActionMapping mapping,
            ActionForm form,
            HttpServletRequest request,
            HttpServletResponse response)
	    throws IOException, ServletException {
		try {
			RoiWebUILogin login = RoiWebUILogin.getInstance(request);
			// A non-null forward from the session check is kept and makes the list building below
			// be skipped.
			ActionForward actionForward = login.checkSessionTimeOut(mapping);
			
			//	Sessioncontroller
			SessionController sessionController = login.getSessionController();
			
			//	Actionform für das Einfügen von der Zwischenabloge
			ClipBoardPasteIntoHtmlListActionForm actionForm = (ClipBoardPasteIntoHtmlListActionForm) form;
			
			//	ClipBoardContainer Container 
			String cbName = null;
			if (actionForm.getClipBoardName()!= null) {
				// The container key is the form's clipboard name with the prefix ClipBoard__.
				// Without a name, the fixed key on the else branch is used.
				cbName = "ClipBoard__" + actionForm.getClipBoardName();
			} else {
				cbName = "ClipBoard__HtmlListClipBoard_Paste";
			}
			
			ClipBoardContainer clipBoardContainer = ClipBoardContainer.getInstance(request,cbName);
			// An empty container sets the Empty box but does not return; because actionForward is
			// then non-null, the list building is skipped.
			if(clipBoardContainer.getClipBoardSize()==0) {
				//	Msgbox und fertig
				MsgBoxHelper msgBoxHelper = new MsgBoxHelper(request,mapping);
				actionForward = msgBoxHelper.showFunctionIFMsgBox("valdator.roiwebui.clipboard.Empty");
			} 
			
			//	Wenn wir nicht in einer Msgbox sind, führen wir das einfuegen aus
			if(actionForward==null) {
				WebResourcesProperties.getInstance();
				
				//	Alle ClipBoardItems durchgehen und einfuegen
				ClipBoardItemBean clipBoardItemBean = null;
				ArrayList clipBoardHtmlListItems = new ArrayList();
				while((clipBoardItemBean = clipBoardContainer.nextClipBoardItemWithoutRemove())!=null) {
					GlobalObjectClientBean globalObject = clipBoardItemBean.getGlobalObject();
					//  Wenn nur Dokumente eingefügt werden sollen, prüfen wir das hier
					if(actionForm.getPasteOnlyFiles()==true ) {
						//  Hier prüfen wir, ob das ein legalmail Dokument ist
						if(sessionController.isLegalMailAttachment(globalObject)==false) {
							// With pasteOnlyFiles set, objects that fail isLegalMailAttachment are
							// left out of the list without any message. With it unset, every
							// object is listed.
							continue;
						}
					} 
					ClipBoardHtmlListItemBean clipBoardHtmlListItemBean = new ClipBoardHtmlListItemBean();
					
					// Hier hohlen wir uns den Anzeigenamen
					WebContext webContext = WebContext.getInstance(request);
					WebHelper webHelper = new WebHelper();
					String objectName = webHelper.getObjectDisplayName(webContext,globalObject);
					StringUtils stringUtils = new StringUtils();
					// CR and LF are removed outright, not replaced by spaces, so a display name of
					// "Report\r\nQ1" becomes "ReportQ1".
					objectName = stringUtils.strReplace(objectName,"\n","");
					objectName = stringUtils.strReplace(objectName,"\r","");
					clipBoardHtmlListItemBean.setName(objectName);
					// The id goes into the list as a decimal string built by concatenation.
					String id = globalObject.getId() + "";
					clipBoardHtmlListItemBean.setId(id);
					
					//	Im Arry setzen
					clipBoardHtmlListItems.add(clipBoardHtmlListItemBean);
				}
				
				//	Arry ins Actionform setzen
				actionForm.setClipBoardItems(clipBoardHtmlListItems);
				// Items are added in the order the container returns them, skipped ones aside, and
				// the view receives them through the form.
				actionForward = mapping.findForward("finishClipBoardHtmlList");
			}
			
			return actionForward;
		} catch (Exception e) {
			e.printStackTrace(System.err);
            MsgBoxHelper msgBoxHelper = new MsgBoxHelper(request,mapping);
            return msgBoxHelper.showFunctionIFMsgBox("valdator.roiwebui.UnknownError",e);
		}
	}
}
