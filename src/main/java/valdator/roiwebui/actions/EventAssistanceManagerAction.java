/*
 * Decides whether the event assistance manager should alert the user, and whether the alert should
 * include a sound. The current Date is written to the session as "lastAccessTime" on every call.
 * The action then scans batches of up to 100 entries, newest changes first as far as the stop rule
 * assumes. It stops at the first entry not changed after the profile's stored access time, or at
 * the first entry that passes the filter, which sets the alert. Entries changed after the last
 * sound time may set the sound flag and move that time forward. Entries that cannot be loaded or
 * that the filter rejects are marked read.
 */
package valdator.roiwebui.actions;

import valdator.roi.ejb.client.beans.AppUserProfileObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.EventAssistanceBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.actionforms.EventAssistanceManagerActionForm;
import valdator.roiwebui.common.RoiWebUILogin;
import valdator.roiwebui.common.WebHelper;
import valdator.roiwebui.list.entrycontroller.EventAssistanceListEntryController;
import valdator.roiwebui.pagecontrol.xmlcontroller.AreaNameControllerConfigurator;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.entrybeans.ListEntryBean;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class EventAssistanceManagerAction extends Action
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

			HttpSession session=WebHelper.getSession(request);
			
			session.removeAttribute("lastAccessTime");
			// This runs before the timeout result is checked, so it happens for timed-out sessions
			// too.
			session.setAttribute("lastAccessTime", new Date());

			if (actionForward==null)
			{
				// SessionController
				SessionController sessionController=login.getSessionController();
				
				AppUserProfileObjectClientBean aupocb=sessionController.getLoginUser().getApplicationUserProfile("webui", "valdator.roiwebui.EventAssistanceLastAccessTime");
				long lastAccessTime=0;
				if (aupocb!=null)
				{
					// A missing profile gives 0, so every loaded entry counts as changed after the
					// last access.
					lastAccessTime=(new Long(aupocb.getAppValue())).longValue();
				}
				
				long lastSoundTime=0;
				// Held as a decimal string of milliseconds, written at 609; a missing value gives
				// 0.
				String lastSoundTimeS=(String)session.getAttribute("EventAssistanceLastSoundTime");
				if (lastSoundTimeS!=null)
				{
					lastSoundTime=Long.parseLong(lastSoundTimeS);
				}
				aupocb=sessionController.getLoginUser().getApplicationUserProfile("webui", "valdator.roiwebui.EventAssistanceNotifyWithSound");
				// Sound is enabled only when the profile value is exactly "true".
				String notifyWithSound="false";
				if (aupocb!=null)
				{
					notifyWithSound=aupocb.getAppValue();
				}
				
				// Liste holen
				ArrayList resultList = null;				
				// Endesteuerung der Schleife
				boolean notifyUser=false;
				boolean finished=false;
				boolean notifyUserWithSound=false;

				// With no madeRead check here, batches keep being fetched until an entry stops the
				// scan or a batch comes back empty or null.
				while (!finished && (resultList=sessionController.getEventAssistanceList(100))!=null)
				{							
					if (resultList.size()==0)
					{
						finished=true;
						break;
					}
	
					if (resultList != null)
					{
						int len = resultList.size();
							
						AreaNameControllerConfigurator configurator = new AreaNameControllerConfigurator(request);
	
						EventAssistanceListEntryController entryController = new EventAssistanceListEntryController();
						entryController.setConfigurator(configurator);
	
						for (int i = 0; i < len; i++)
						{
							EventAssistanceBean eventBean=(EventAssistanceBean)resultList.get(i);
							GlobalObjectClientBean globalObject = null;
								
							try
							{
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
								// Wenn Item nicht Teil des seit dem letzten Ansehen der Liste veränderten Items dann ...
								if (lastModifyTime<=lastAccessTime)
								{
									// The break also skips 619, so this older entry is not marked
									// read.
									finished=true;
									// ... Ende gekommen
									break;
								}
								else
								{
									// Ansonsten wird der Userhinweis aktiv, aber erst nach weiterer Prüfung ob überhaupt erfasst
									
									listEntry = entryController.fillEntryBean(WebContext.getInstance(request), eventBean);

									// This check comes before the filter result is used, so a
									// filtered-out entry can still set the sound flag. For
									// example, with lastSoundTime 1000 and an entry changed at
									// 1500, the flag is set if enabled and the attribute becomes
									// "1500", so on the next call that entry no longer triggers a
									// sound.
									if (lastModifyTime>lastSoundTime)
									{
										// Anstoss sofort erfassen
										if (notifyWithSound.equals("true"))
										{
											// und ggf. spezielle Handarbeit erledigen
											notifyUserWithSound=true;
										}
										
										// Aktuelle Modifikation eintragen
										if (lastSoundTime!=0)
										{
											session.removeAttribute("EventAssistanceLastSoundTime");
										}
										// The local lastSoundTime is not updated, so later entries
										// in this request still compare against the starting
										// value; the attribute ends up holding the last such
										// entry's time.
										session.setAttribute("EventAssistanceLastSoundTime", ""+lastModifyTime);
									}
									// The first entry that passes the filter turns on the alert,
									// and its break skips marking it read.
									if (listEntry!=null)
									{
										notifyUser=true;
										finished=true;
										break;
									}
								}
							}
							// This marks filter-rejected entries and unloadable ones, whose
							// listEntry stayed null, as read.
							if (listEntry==null)
							{
								// Dann darf aber kein Anstoss erfolgen, also direkt gesetzt
								sessionController.setEventAssistanceEntryRead(eventBean.getId());
							}
						} // for
	
					} // if (resultList != null)
				} // while
	
				// Actionform
				EventAssistanceManagerActionForm actionForm=(EventAssistanceManagerActionForm)form;
				// An empty or null first batch leaves both flags false.
				actionForm.setShouldAlert(notifyUser);
				actionForm.setShouldAlertWithSound(notifyUserWithSound);
	
				// forward
				af = mapping.findForward("showManager");
			}
			// On a timeout, af keeps its initial null.
			return af;			
		}
		catch (Exception e)
		{
			// Any failure, such as a non-numeric stored time, yields null without output.
			return null;
		}
	}

}
