/*
 * Builds the option list for a user chooser. Each item in each folder named in the pipe-separated
 * CollectorPaths parameter is looked up as a user. A user is kept only if its name fully matches
 * the optional FilterRegExp, ignoring case, and is stored as a ListInfoBean in the form attribute
 * userList. The entry whose name equals the form attribute named by the variableName parameter is
 * marked selected. The post-load step does nothing.
 */
package valdator.desk4web.editmasks.admin.chooseuser.actions;

import valdator.commons.string.StringUtils;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.common.ListInfoBean;
import valdator.roiwebui.common.RoiWebUIHelper;
import valdator.roiwebui.editmasks.actionforms.GenericEditMaskActionForm;
import valdator.roiwebui.editmasks.common.EditMaskContext;
import valdator.roiwebui.editmasks.common.EditMaskLoadActionInterface;
import valdator.webcomponents.common.WebContext;

import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class D4wAdminChooseUserFromListTabLoadAction implements EditMaskLoadActionInterface{

	public ActionForward preLoadTabValues(EditMaskContext editMaskContext,GenericEditMaskActionForm actionForm,HttpServletRequest request, SessionController sessionController,ActionMapping mapping) throws Exception{
		ActionForward actionForward=null; // if we want to browse to a new page - we could do this by set actionForward to a none null value
		RoiWebUIHelper webuiHelper=new RoiWebUIHelper();
		WebContext webContext=WebContext.getInstance(request);				
		String filterRegExp=(String)actionForm.getParameter("FilterRegExp");
		String collectorPaths=(String)actionForm.getParameter("CollectorPaths");
		StringUtils stringUtils=new StringUtils();
		// CollectorPaths must be non-null, or the tokenizer constructor throws. The value "/A|/B"
		// yields the paths /A and /B, and empty segments between repeated bars are skipped.
		StringTokenizer tokenizer=new StringTokenizer(collectorPaths,"|");
		String path;
		FolderObjectClientBean folder;
		DirectoryUserObjectClientBean user;
		ArrayList userList=new ArrayList();
		ListInfoBean listInfo;
		String variableName=(String)actionForm.getParameter("variableName");
		String variableValue=(String)actionForm.getAttribute(variableName);
		while (tokenizer.hasMoreElements()){
			path=(String)tokenizer.nextElement();
			folder=null;
			// A path that cannot be found, or that names something other than a folder (the cast
			// fails inside the try), leaves folder null and is skipped without notice.
			try{
				folder=(FolderObjectClientBean)sessionController.findGlobalObjectByPath(path);
			}catch(Exception ex){}
			if (folder!=null){
				GlobalObjectClientBean[] subItems=folder.getItems();
				if (subItems!=null){
					int len=subItems.length;
					for (int i=0;i<len;i++){
						user=null;
						// Items that are not directory users fail this lookup or return null and
						// are left out. A user found under two collector paths is added twice.
						try{
							user=sessionController.getUserByName(subItems[i].getName());
						}catch(Exception ex){}
						if (user!=null){
							
							boolean do_it=true;
							
							if (filterRegExp!=null){
								// matches() needs the whole name to fit. With the filter adm.* the
								// name Admin1 is kept, while the filter adm keeps only the name
								// adm in any case.
								Pattern pattern=Pattern.compile(filterRegExp,Pattern.CASE_INSENSITIVE);
								if (pattern.matcher(user.getName()).matches()){
									do_it=true;
								}else{
									do_it=false;
								}
							}
							
							if (do_it==true){
								listInfo=new ListInfoBean();
								// The display text reads, for example, "jdoe (John Doe)", while
								// the value is the bare name.
								listInfo.setText(user.getName() + " (" + webuiHelper.getFullName(webContext,user) + ")");
								listInfo.setValue(user.getName());
								// Preselects the entry equal to the value already held in the
								// target variable.
								if (variableValue!=null && variableValue.equals(user.getName())){
									listInfo.setSelected("true");
								}
								userList.add(listInfo);
							}
						}
					}
				}	
			}
		}		
		actionForm.setAttribute("userList",userList);		
		return actionForward;
	}

	/**
	 * Does nothing after loading; returning null keeps the current page.
	 */
	public ActionForward postLoadTabValues(EditMaskContext editMaskContext,GenericEditMaskActionForm actionForm,HttpServletRequest request, SessionController sessionController,ActionMapping mapping) throws Exception{
		ActionForward actionForward=null; // if we want to browse to a new page - we could do this by set actionForward to a none null value
		return actionForward;
	}
}
