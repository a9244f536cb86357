/*
 * Builds the list of download entries shown by the download manager page. Selected ids come from
 * the comma-separated objectIds or, when that is null, from the single folderId. With target
 * "zip", every selected object is packed into one newly created file object inside a Transaction,
 * and that file becomes the only entry. Otherwise each selected document becomes an entry and each
 * selected folder is walked recursively through addFiles. The list is stored on the form and the
 * action forwards to "showDownloadManager"; on a timeout the timeout forward is returned and the
 * form is left untouched.
 */
package valdator.roiwebui.actions;

import valdator.roi.common.utils.ZipUtils;
import valdator.roi.ejb.client.beans.FileObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.MailObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.Transaction;
import valdator.roi.sessionfacade.beans.FileObjectSessionFacade;
import valdator.roiwebui.actionforms.DownloadManagerActionForm;
import valdator.roiwebui.common.DownloadManagerEntryBean;
import valdator.roiwebui.common.RoiWebUILogin;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class DownloadManagerLoadAction extends Action
{

	/* (non-Javadoc)
	 * @see org.apache.struts.action.Action#execute(org.apache.struts.action.ActionMapping, org.apache.struts.action.ActionForm, javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	@SuppressWarnings("deprecation")
	@Override
    public ActionForward execute(
	    ActionMapping mapping, 
	    ActionForm form, 
	    HttpServletRequest request, 
	    HttpServletResponse response)
	    throws IOException, ServletException
	{
		try 
		{
		 	// Login Daten
	        RoiWebUILogin login = RoiWebUILogin.getInstance(request);
	
	        // Session unterbrochen ?
			ActionForward actionForward = login.checkSessionTimeOut(mapping);
	        
	        // The form is cast before the timeout check, so a wrong form type fails even for a
	        // timed-out session and ends in the catch that returns null.
	        DownloadManagerActionForm actionForm = (DownloadManagerActionForm) form;
	        // Raw list shared with addFiles; both append DownloadManagerEntryBean instances to it.
	        ArrayList files = new ArrayList();
	
	        if (actionForward == null)
	        {
	            // SessionController
	            SessionController sessionController = login.getSessionController();
	            
	            String[] objectIds = null;
	            int len = 0;
	            
	            // objectIds takes precedence over folderId; for example "12,15" gives len 2, and
	            // an empty string gives len 0 and no entries.
	            if (actionForm.getObjectIds()!=null)
	            {
		            StringTokenizer st = new StringTokenizer(actionForm.getObjectIds(), ",");
		
		            len = st.countTokens();
		            objectIds = new String[len];
		            for (int i = 0; i < len; i++)
		            {
		                objectIds[i] = st.nextToken();
		            }
	            }
	            else
	            {
	            	// Aus der Elementliste kam nur ein single select
		            len=1;
		            objectIds = new String[len];
		            // With no id list, the folder id itself is treated as the one selected object.
		            objectIds[0] = actionForm.getFolderId();
	            }	            	            
	
		    	// ggf. Ziel = ZIP Datei im Webverzeichnis
	            String target = actionForm.getTarget(); // "zip" oder null
		            
	            // The literal comes first, so a null target falls through to the normal branch.
	            if ("zip".equals(target))
	            {
	            	// Die aktuell zu übergebende(n) Datei(en) und/oder Ordner
	            	String name;
	            	// One object names the archive after itself, so "Report" gives "Report.zip";
	            	// several objects take the name of the object with the form's folderId.
	            	if (len==1)
	            	{
	            		name=sessionController.getGlobalObjectById(new Long(objectIds[0])).getName() + ".zip";
	            	}
	            	else
	            	{
	            		name=sessionController.getGlobalObjectById(new Long(actionForm.getFolderId())).getName() + ".zip";
	            	}
	            		
		            // One element per id, in the order the ids were given.
		            java.util.List<GlobalObjectClientBean> objects = new ArrayList<GlobalObjectClientBean>(len);
		            for (String objectId : objectIds)
		            {
		              	objects.add(sessionController.getGlobalObjectById(new Long(objectId)));
		            }
		            // Zielzip Datei besorgen und schreiben
		            try (Transaction t = new Transaction())
		            {
		            	// The facade creates the file object through the caller's session, and the
		            	// attributes must be set before create is called.
		            	FileObjectSessionFacade fosf=new FileObjectSessionFacade(sessionController);
		            	fosf.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, name);
		            	// Ablaufdatum setzen, damit die Datei weggeräumt wird
		            	fosf.setAttribute(GlobalObjectClientBean.EXPIRATIONDATE_ATTRIBUTE, new Date());
		            	FileObjectClientBean file=(FileObjectClientBean)fosf.create();
			            // The archive is written straight into the new file's content stream,
			            // before its size is read at 206.
			            ZipUtils.compress(objects, file.getContentOutputStream(), true, null);
		            	DownloadManagerEntryBean entryBean = new DownloadManagerEntryBean();
		                entryBean.setName(name);
		                // The URL holds the object id and the URL-encoded name; the hex timestamp
		                // in noCache makes each URL unique. URLEncoder.encode turns spaces into
		                // "+", so "a b.zip" becomes "a+b.zip".
		                entryBean.setUrl("/roiwebui/files/" + file.getId() + "/" + URLEncoder.encode(name) + "?noCache=" + Long.toHexString(System.currentTimeMillis()) + "&forceDownload=true");
		                // Integer division gives the size in whole KiB, rounded down, so 1500
		                // bytes shows as "1".
		                entryBean.setSize(Long.toString(file.getContentSize()/1024));
		               	files.add(entryBean);
		                // Commit runs only after the archive and entry are built; if compress
		                // throws, the transaction is closed by try-with-resources without a commit
		                // and the action returns null.
		                t.commit();
		            }		            	            	
	            }	            
	            else
	            {
	            	// Normalbetrieb
		            for (int i = 0; i < len; i++)
		            {
		                GlobalObjectClientBean go = sessionController.getGlobalObjectById(new Long(objectIds[i]));
		
		                // Mail objects are also folders, but they are kept out of the recursion
		                // and go through the isDocument check instead.
		                if ((go instanceof FolderObjectClientBean) && !(go instanceof MailObjectClientBean))
		                {
		                    // Every document below the folder is added, at any depth.
		                    addFiles(sessionController, ((FolderObjectClientBean) go).getItems(), files);
		                }
		                else if (sessionController.isDocument(go))
		                {
		                    DownloadManagerEntryBean entryBean = new DownloadManagerEntryBean();
		
		                    entryBean.setName(go.getName());
		                    entryBean.setUrl("/roiwebui/files/" + go.getId() + "/" + URLEncoder.encode(go.getName()) + "?noCache=" + Long.toHexString(System.currentTimeMillis()) + "&forceDownload=true");
		
		                    if (go instanceof FileObjectClientBean)
		                    {
		                        entryBean.setSize(Long.toString(((FileObjectClientBean) go).getContentSize() / 1024));
		                    }
		                    else
		                    {
		                        // Documents that are not file objects have no content size, so "-"
		                        // is shown instead.
		                        entryBean.setSize("-");
		                    }
		
		                    files.add(entryBean);
		                }
		            }	            		            
	            }	            	            

	            // The list is set even when it is empty, so the page always gets the current
	            // selection's result.
	            actionForm.setFiles(files);
	
	            // go on with showDownloadManager
	            actionForward = mapping.findForward("showDownloadManager");
	        }
	        // On a timeout this is the forward from checkSessionTimeOut, since the branch above
	        // was skipped.
	        return actionForward;
		 } 
		 catch (Exception e)
		 {
		     e.printStackTrace(System.err);
		     return null;
		 }
	}

	/**
	 * Recursive walk that adds one entry per document below a folder. It uses the session
	 * controller passed by the caller. Exceptions are
	 * printed and swallowed, leaving the entries added so far in the list.
	 */
	private void addFiles(SessionController sessionController, GlobalObjectClientBean[] go, ArrayList files) throws Exception
	{
		try
		{
	        // A null item array throws here and is caught at 296.
	        int len = go.length;
	
	        for (int i = 0; i < len; i++)
	        {
	            // Same rule as in execute: folders recurse, mail objects are tested as documents.
	            if ((go[i] instanceof FolderObjectClientBean) && !(go[i] instanceof MailObjectClientBean))
	            {
	                addFiles(sessionController, ((FolderObjectClientBean) go[i]).getItems(), files);
	            }
	            else if (sessionController.isDocument(go[i]))
	            {
	                DownloadManagerEntryBean entryBean = new DownloadManagerEntryBean();
	
	                entryBean.setName(go[i].getName());
	                entryBean.setUrl("/roiwebui/files/" + go[i].getId() + "/" + URLEncoder.encode(go[i].getName()) + "?noCache=" + Long.toHexString(System.currentTimeMillis()) + "&forceDownload=true");
	
	                if (go[i] instanceof FileObjectClientBean)
	                {
	                    entryBean.setSize(Long.toString(((FileObjectClientBean) go[i]).getContentSize() / 1024));
	                }
	                else
	                {
	                    entryBean.setSize("-");
	                }
	
	                files.add(entryBean);
	            }
	        }		
		}
		catch(Exception e)
		{
			// Each recursion level has its own catch, so a failure inside a subfolder ends only
			// that subfolder's loop and the parent goes on with its next item.
			e.printStackTrace(System.err);
		}
	}
}
