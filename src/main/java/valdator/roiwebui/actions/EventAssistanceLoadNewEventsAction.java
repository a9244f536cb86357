/*
 * Counts the event assistance entries that pass the user's list filter and changed after the
 * access time stored in the user profile. The count is stored on the form, and the action forwards
 * to "result". Entries are fetched in batches of up to 100. Entries the filter rejects are marked
 * read. A further batch is fetched only when the current one marked something read and contained
 * no entry passing the filter. Any exception yields null.
 */
package valdator.roiwebui.actions;

import valdator.roi.ejb.client.beans.AppUserProfileObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.EventAssistanceBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.actionforms.EventAssistanceLoadNewEventsActionForm;
import valdator.roiwebui.common.RoiWebUILogin;
import valdator.roiwebui.common.WebHelper;
import valdator.roiwebui.list.entrycontroller.EventAssistanceListEntryController;
import valdator.roiwebui.pagecontrol.xmlcontroller.AreaNameControllerConfigurator;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.entrybeans.ListEntryBean;

import java.io.IOException;
import java.util.ArrayList;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class EventAssistanceLoadNewEventsAction extends Action
{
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
			ActionForward af = null;
	
			// Login Daten
			RoiWebUILogin login = RoiWebUILogin.getInstance(request);

			// Session unterbrochen ?
			ActionForward actionForward = login.checkSessionTimeOut(mapping);

			WebHelper.getSession(request);

			if (actionForward==null)
			{
				// SessionController
				SessionController sessionController=login.getSessionController();
				
				// The stored value is parsed as epoch milliseconds; with no profile entry it stays
				// 0, so every loaded entry counts as changed.
				AppUserProfileObjectClientBean aupocb=sessionController.getLoginUser().getApplicationUserProfile("webui", "valdator.roiwebui.EventAssistanceLastAccessTime");
				long lastAccessTime=0;
				if (aupocb!=null)
				{
					lastAccessTime=(new Long(aupocb.getAppValue())).longValue();
				}
				
				// Liste holen
				ArrayList resultList = null;				
				// Endesteuerung der Schleife
				boolean finished=false;
				int newObjects=0;

				// The loop ends when finished is set, when the controller returns null or an empty
				// batch, or at 438.
				while (!finished && (resultList=sessionController.getEventAssistanceList(100))!=null)
				{							
					if (resultList==null || resultList.size()==0)
					{
						finished=true;
						break;
					}
	
					boolean madeRead=false;
					
					if (resultList != null)
					{
						int len = resultList.size();
							
						// A new configurator and entry controller are built for each batch.
						AreaNameControllerConfigurator configurator = new AreaNameControllerConfigurator(request);
	
						EventAssistanceListEntryController entryController = new EventAssistanceListEntryController();
						entryController.setConfigurator(configurator);
	
						for (int i = 0; i < len; i++)
						{
							EventAssistanceBean eventBean=(EventAssistanceBean)resultList.get(i);
							GlobalObjectClientBean globalObject = null;
								
							try
							{
								// If an entry's object cannot be loaded, globalObject stays null
								// and the entry is neither counted nor marked read.
								globalObject = sessionController.getGlobalObjectById(eventBean.getId()); 
								eventBean.setGlobalObject(globalObject);
							}
							catch (Exception ex)
							{
								// Objekt nicht ladbar, Eintrag wird übergangen
								;
							}
							
							ListEntryBean listEntry = null;
							if (globalObject!=null)
							{
								long lastModifyTime=globalObject.getUpdateDate().getTime();
								// fillEntryBean returns null for entries the configured filter
								// excludes.
								listEntry = entryController.fillEntryBean(WebContext.getInstance(request), eventBean);
								if (listEntry==null)
								{
									// Im eingestellten Filter nicht enthalten, also als gelesen markieren
									sessionController.setEventAssistanceEntryRead(eventBean.getId());
									madeRead=true;
								}
								else
								{
									// Any entry that passes the filter ends the outer loop after
									// this batch, but the for loop still counts the rest of the
									// batch until it meets an older entry.
									finished=true;
									// Wenn Item nicht Teil des seit dem letzten Ansehen der Liste veränderten Items dann ...
									if (lastModifyTime<=lastAccessTime)
									{
										finished=true;
										// ... Ende gekommen
										break;
									}
									else
									{
										// Ansonsten wird aufgelistet
										newObjects++;
									}
								}
							}
						} // for
	
					} // if (resultList != null)
					if (!madeRead)
					{
						// Nichts als gelesen markiert, die Liste ändert sich nicht mehr
						finished=true;
						break;
					}
				} // while
	
				// Actionform
				EventAssistanceLoadNewEventsActionForm actionForm=(EventAssistanceLoadNewEventsActionForm)form;
				// Only the batch that held a filter-passing entry can add to the count, so the
				// count is at most that batch's size.
				actionForm.setNewObjects(newObjects);
	
				// forward
				af = mapping.findForward("result");
			}
			// On a timeout, af keeps its initial null, so null is returned rather than the timeout
			// forward.
			return af;			
		}
		catch (Exception e)
		{
			// Any failure, including a non-numeric stored time, yields null without output.
			return null;
		}
	}

}
