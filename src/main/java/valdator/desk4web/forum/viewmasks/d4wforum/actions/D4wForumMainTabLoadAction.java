/*
 * Fills the main tab of the forum view mask for the first object in the form's comma-separated id
 * list. It copies the post's subject, escaped description, last-modify date and modifier name into
 * the form. It then collects every answer below the post, at any depth, into one flat list of
 * answer beans. The post's text goes either straight into the form or into the HTTP session, with
 * the form holding only the session key.
 */
package valdator.desk4web.forum.viewmasks.d4wforum.actions;

import valdator.commons.string.StringUtils;
import valdator.desk4web.forum.beans.D4wForumAnswerBean;
import valdator.desk4web.forum.ejb.client.beans.D4wForumClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.common.RoiWebUIHelper;
import valdator.roiwebui.common.WebHelper;
import valdator.roiwebui.editmasks.beans.TabInfoBean;
import valdator.roiwebui.viewmasks.actionforms.GenericViewMaskActionForm;
import valdator.roiwebui.viewmasks.common.ViewMaskContext;
import valdator.roiwebui.viewmasks.common.ViewMaskLoadActionInterface;
import valdator.webcomponents.common.WebContext;

import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class D4wForumMainTabLoadAction implements ViewMaskLoadActionInterface {

	public D4wForumMainTabLoadAction() {

	}

	/**
	 * Always returns null, and it does nothing when the form has no object ids.
	 */
	public ActionForward loadTabValues(final ViewMaskContext viewMaskContext,
			final GenericViewMaskActionForm actionForm,
			final HttpServletRequest request,
			final SessionController sessionController, final ActionMapping mapping)
			throws Exception {

		ActionForward actionForward = null;
		if (actionForm.getObjectIds() != null) {
			final StringTokenizer st = new StringTokenizer(actionForm.getObjectIds(), ",");
			// Only the first id is used. Example: "42,17" loads object 42.
			final String objectId = st.nextElement().toString();

			final D4wForumClientBean forumObject = (D4wForumClientBean) sessionController.getGlobalObjectById(new Long(objectId));
			actionForm.setAttribute("subject", forumObject.getSubject());
			final String description=getDescription(forumObject);
			actionForm.setAttribute("description", description);
			actionForm.setAttribute("lastModifyDate", forumObject.getLastModifyDate());
			WebContext webContext = WebContext.getInstance(request);
			RoiWebUIHelper webUIHelper=new RoiWebUIHelper();
			actionForm.setAttribute("lastModifier",webUIHelper.getFullNameFromLastModifier(webContext, forumObject));
			String text=getText(forumObject);
			
			String storeContentInto=null;
			// Only the first tab's parameter bean decides where the text is stored.
			if (((TabInfoBean)actionForm.getTabs().get(0)).getParameterBean() != null) {
				storeContentInto = ((TabInfoBean)actionForm.getTabs().get(0)).getParameterBean().getParameter("StoreContetInto").toString();
			}
			if (storeContentInto != null && storeContentInto.equals("ActionForm")) {
				actionForm.setAttribute("text", text);
			}
			else{
				final String contentName = "content_" + sessionController.getSessionId() + "_" +forumObject.getId();
				actionForm.setAttribute("text", contentName);
				WebHelper.getSession(request).setAttribute(contentName, text);
			}
			ArrayList answers=new ArrayList();
			recurseAnswers(actionForm,forumObject, answers,webContext);
			actionForm.setAttribute("answers", answers);
		}
		return actionForward;
	}

	/**
	 * Walks the answers depth-first, adding each answer before its own answers. Example: B
	 * answered by C, and D, gives the list B, C, D. The list holds no depth information.
	 */
	private void recurseAnswers(GenericViewMaskActionForm actionForm,D4wForumClientBean forumObject, ArrayList answers,WebContext webContext) throws Exception {
		D4wForumClientBean[] answerObjs=forumObject.getAnswers();
		if(answerObjs!=null){
			int len=answerObjs.length;
			for(int i=0;i<len;i++){
				D4wForumClientBean oneAnswer=answerObjs[i];
				D4wForumAnswerBean answBean=new D4wForumAnswerBean();
				answBean.setSubject(oneAnswer.getSubject());
				answBean.setDescription(getDescription(oneAnswer));
				answBean.setLastModifyDate(oneAnswer.getLastModifyDate());
				RoiWebUIHelper webUIHelper=new RoiWebUIHelper();
				answBean.setLastModifier(webUIHelper.getFullNameFromLastModifier(webContext, oneAnswer));
				answBean.setText(getText(oneAnswer));
				answers.add(answBean);
				recurseAnswers(actionForm,oneAnswer,answers,webContext);
			}
		}
	}

	/**
	 * Unlike getDescription, there is no null check on the content string here.
	 */
	private String getText(D4wForumClientBean forumObject)throws Exception{
		StringUtils stringUtils = new StringUtils();
		String text = forumObject.getContentString();

		// The angle brackets are escaped before newlines become <br>. In the other order, the
		// added tags would be escaped too. Example: "a<b\nc" becomes "a&lt;b<br>c".
		text = stringUtils.strReplace(text, "<", "&lt;");
		text = stringUtils.strReplace(text, ">", "&gt;");
		text = stringUtils.strReplace(text, "\n", "<br>");
		return text;
	}
	
	/**
	 * Uses the same escaping order as getText, but a missing description becomes an empty string.
	 */
	private String getDescription(D4wForumClientBean forumObject)throws Exception{
		String description = forumObject.getDescription();
		StringUtils stringUtils = new StringUtils();
		if(description!=null){
			description=stringUtils.strReplace(description, "<", "&lt;");
			description=stringUtils.strReplace(description, ">", "&gt;");
			description=stringUtils.strReplace(description, "\n", "<br>");
		}
		else {
			description="";
		}
		return description;
	}

}
