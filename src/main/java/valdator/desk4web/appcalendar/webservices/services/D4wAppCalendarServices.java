/*
 * Serves calendar appointment web operations: day, week, month and date-range views, single
 * appointments, a user's tasks and per-user feedback, plus creating, updating and deleting
 * appointments. Each public operation passes its request and a new, empty response bean of the
 * matching type to the inherited invoke, and a same-named method ending in Impl does the work from
 * the request, a web-service session and the caller's session controller. Most Impl methods follow
 * one path: get a session controller from the web-service session, look up the calendar with it,
 * check the caller's effective access, then work through D4wAppCalendarUtils or
 * D4wAppCalendarAppSessionFacade. Failures are reported in the response bean, not thrown: -2 for a
 * missing calendar or no access, -3 for a missing appointment, -1 for any exception. The class
 * declares no fields, so each call is independent.
 */
package valdator.desk4web.appcalendar.webservices.services;

import valdator.agceptit.dynawebservices.client.beans.DeploymentDescriptorResponseBean;
import valdator.agceptit.dynawebservices.client.common.DynaWebservicesException;
import valdator.commons.string.StringUtils;
import valdator.desk4web.appcalendar.ejb.client.beans.D4wAppCalendarAppClientBean;
import valdator.desk4web.appcalendar.ejb.client.beans.D4wAppCalendarClientBean;
import valdator.desk4web.appcalendar.ejb.client.beans.D4wAppCalendarUserAppClientBean;
import valdator.desk4web.appcalendar.ejb.common.D4wAppCalendarSelectUtil;
import valdator.desk4web.appcalendar.ejb.common.D4wAppCalendarUtils;
import valdator.desk4web.appcalendar.sessionfacade.beans.D4wAppCalendarAppSessionFacade;
import valdator.desk4web.appcalendar.webservices.beans.AppCalendarAppointmentBean;
import valdator.desk4web.appcalendar.webservices.beans.AppCalendarDisplayDayBean;
import valdator.desk4web.appcalendar.webservices.beans.AppCalendarDisplayMonthBean;
import valdator.desk4web.appcalendar.webservices.beans.AppCalendarDisplayWeekBean;
import valdator.desk4web.appcalendar.webservices.beans.AppCalendarFilterBean;
import valdator.desk4web.appcalendar.webservices.beans.CreateD4wAppCalendarAppRequestBean;
import valdator.desk4web.appcalendar.webservices.beans.CreateD4wAppCalendarAppResponseBean;
import valdator.desk4web.appcalendar.webservices.beans.D4wAppCalendarDisplayListForDayRequestBean;
import valdator.desk4web.appcalendar.webservices.beans.D4wAppCalendarDisplayListForDayResponseBean;
import valdator.desk4web.appcalendar.webservices.beans.DeleteD4wAppCalendarAppRequestBean;
import valdator.desk4web.appcalendar.webservices.beans.DeleteD4wAppCalendarAppResponseBean;
import valdator.desk4web.appcalendar.webservices.beans.GetAppointmentRequestBean;
import valdator.desk4web.appcalendar.webservices.beans.GetAppointmentResponseBean;
import valdator.desk4web.appcalendar.webservices.beans.GetAppointmentsFromDateRequestBean;
import valdator.desk4web.appcalendar.webservices.beans.GetAppointmentsFromDateResponseBean;
import valdator.desk4web.appcalendar.webservices.beans.GetMonthAppointmentsArrayRequestBean;
import valdator.desk4web.appcalendar.webservices.beans.GetMonthAppointmentsArrayResponseBean;
import valdator.desk4web.appcalendar.webservices.beans.GetTasksForUserRequestBean;
import valdator.desk4web.appcalendar.webservices.beans.GetTasksForUserResponseBean;
import valdator.desk4web.appcalendar.webservices.beans.GetUserAppFeedbackRequestBean;
import valdator.desk4web.appcalendar.webservices.beans.GetUserAppFeedbackResponseBean;
import valdator.desk4web.appcalendar.webservices.beans.GetWeekAppointmentsArrayRequestBean;
import valdator.desk4web.appcalendar.webservices.beans.GetWeekAppointmentsArrayResponseBean;
import valdator.desk4web.appcalendar.webservices.beans.UpdateD4wAppCalendarAppRequestBean;
import valdator.desk4web.appcalendar.webservices.beans.UpdateD4wAppCalendarAppResponseBean;
import valdator.desk4web.appcalendar.webservices.beans.UserAppFeedbackBean;
import valdator.desk4web.appcalendar.webservices.common.D4wAppCalendarRoiConnectionHandler;
import valdator.ngos.dynawebservices.server.services.items.BaseItemService;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.webcomponents.webservices.beans.WebServiceSessionBean;

import java.util.Date;
import java.util.Vector;

/**
 * @Class: D4wAppCalendarServices
 * @Description: d4w app calendar services
 */
public class D4wAppCalendarServices extends BaseItemService
{

	public D4wAppCalendarDisplayListForDayResponseBean getCalendarDisplayListForDay(D4wAppCalendarDisplayListForDayRequestBean requestBean) throws DynaWebservicesException
	{
		return (D4wAppCalendarDisplayListForDayResponseBean) (Object) super.invoke(requestBean, new D4wAppCalendarDisplayListForDayResponseBean());
	}

	public CreateD4wAppCalendarAppResponseBean createD4wAppCalendarApp(CreateD4wAppCalendarAppRequestBean requestBean) throws DynaWebservicesException
	{
		return (CreateD4wAppCalendarAppResponseBean) super.invoke(requestBean, new CreateD4wAppCalendarAppResponseBean());
	}

	public UpdateD4wAppCalendarAppResponseBean updateD4wAppCalendarApp(UpdateD4wAppCalendarAppRequestBean requestBean) throws DynaWebservicesException
	{
		return (UpdateD4wAppCalendarAppResponseBean) super.invoke(requestBean, new UpdateD4wAppCalendarAppResponseBean());
	}

	public DeleteD4wAppCalendarAppResponseBean deleteD4wAppCalendarApp(DeleteD4wAppCalendarAppRequestBean requestBean) throws DynaWebservicesException
	{
		return (DeleteD4wAppCalendarAppResponseBean) super.invoke(requestBean, new DeleteD4wAppCalendarAppResponseBean());
	}

	public GetUserAppFeedbackResponseBean getUserAppFeedback(GetUserAppFeedbackRequestBean requestBean) throws DynaWebservicesException
	{
		return (GetUserAppFeedbackResponseBean) super.invoke(requestBean, new GetUserAppFeedbackResponseBean());
	}

	public GetAppointmentResponseBean getAppointment(GetAppointmentRequestBean requestBean) throws DynaWebservicesException
	{
		return (GetAppointmentResponseBean) super.invoke(requestBean, new GetAppointmentResponseBean());
	}

	/**
	 * Takes the same request and response types as getAppointment; the difference lies in
	 * getAppointmentWithUserImpl, which reads the appointment as a user chosen by id and requires
	 * admin rights.
	 */
	public GetAppointmentResponseBean getAppointmentWithUser(GetAppointmentRequestBean requestBean) throws DynaWebservicesException
	{
		return (GetAppointmentResponseBean) super.invoke(requestBean, new GetAppointmentResponseBean());
	}

	public GetAppointmentsFromDateResponseBean getAppointmentsFromDate(GetAppointmentsFromDateRequestBean requestBean) throws DynaWebservicesException
	{
		return (GetAppointmentsFromDateResponseBean) super.invoke(requestBean, new GetAppointmentsFromDateResponseBean());
	}

	public GetWeekAppointmentsArrayResponseBean getWeekAppointmentsArray(GetWeekAppointmentsArrayRequestBean requestBean) throws DynaWebservicesException
	{
		return (GetWeekAppointmentsArrayResponseBean) super.invoke(requestBean, new GetWeekAppointmentsArrayResponseBean());
	}
	
	/**
	 * Builds the week display for the calendar named in the request, within the request's date
	 * range, time step and start and end times. A missing calendar or failed access check gives
	 * code -2 with a key, and any exception gives -1 with no key. On success only the week display
	 * beans are set.
	 */
	public GetWeekAppointmentsArrayResponseBean getWeekAppointmentsArrayImpl(GetWeekAppointmentsArrayRequestBean requestBean, WebServiceSessionBean wsSessionBean, SessionController userSessionController) throws DynaWebservicesException
	{
		GetWeekAppointmentsArrayResponseBean responseBean = new GetWeekAppointmentsArrayResponseBean();
		try
		{
			userSessionController.isConnected();
			// Two controllers are in play: this one, taken from the web-service session, does the
			// object lookups and backs the utils, while userSessionController supplies the login
			// user for the access check and for the utils.
			SessionController sessionController = D4wAppCalendarRoiConnectionHandler.getSessionController(wsSessionBean);
			D4wAppCalendarClientBean calendar = (D4wAppCalendarClientBean) lookupObject(sessionController, requestBean.getCalendar());
			// A null calendar short-circuits before the access check, so a wrong calendar
			// reference and missing rights both end in the same -2 answer.
			if (calendar != null && calendar.checkEffectiveAccess(userSessionController.getLoginUser(), 1L))
			{
				D4wAppCalendarUtils utils = new D4wAppCalendarUtils(sessionController, calendar);
				utils.setLoginUser(userSessionController.getLoginUser());
				// The request's appointments may be null; the vector then stays empty and the null
				// array is still handed on as the last argument below.
				AppCalendarAppointmentBean [] appointments = requestBean.getAppointments();
				Vector v = new Vector();
				if (appointments != null)
				{
					int len = appointments.length;
					for (int i=0;i<len;i++)
					{
						// Only the start and end dates of each request appointment are copied into
						// the select entry. A null element in the array throws here and the whole
						// call ends with code -1.
						D4wAppCalendarSelectUtil acs = new D4wAppCalendarSelectUtil();
						acs.setStartDate(appointments[i].transientGetStartDate());
						acs.setEndDate(appointments[i].transientGetEndDate());
						v.addElement(acs);
					}
				}
				// The vector of date ranges and the original appointment array go in together, so
				// both describe the same appointments in the same order.
				AppCalendarDisplayWeekBean [] reslt = utils.getCalendarDisplayListForWeek(v,requestBean.transientGetStartDate(),requestBean.transientGetEndDate(),requestBean.getTimeStep(),requestBean.getStartTime(),requestBean.getEndTime(), appointments);
				responseBean.setWeekDisplayBeans(reslt);
			}
			else
			{
				responseBean.setErrorCode(-2);
				responseBean.setErrorKey("no access or object not found");
			}
		}
		catch(Exception e)
		{
			responseBean.setErrorCode(-1);
		}
		return responseBean;
	}
	
	public GetMonthAppointmentsArrayResponseBean getMonthAppointmentsArray(GetMonthAppointmentsArrayRequestBean requestBean) throws DynaWebservicesException
	{
		return (GetMonthAppointmentsArrayResponseBean) super.invoke(requestBean, new GetMonthAppointmentsArrayResponseBean());
	}
	
	/**
	 * Mirrors getWeekAppointmentsArrayImpl step for step, but asks the utils for month display
	 * beans and stores them with setMonthDisplayBeans. Error handling is the same: -2 for a
	 * missing calendar or no access, -1 for any exception.
	 */
	public GetMonthAppointmentsArrayResponseBean getMonthAppointmentsArrayImpl(GetMonthAppointmentsArrayRequestBean requestBean, WebServiceSessionBean wsSessionBean, SessionController userSessionController) throws DynaWebservicesException
	{
		GetMonthAppointmentsArrayResponseBean responseBean = new GetMonthAppointmentsArrayResponseBean();
		try
		{
			userSessionController.isConnected();
			SessionController sessionController = D4wAppCalendarRoiConnectionHandler.getSessionController(wsSessionBean);
			D4wAppCalendarClientBean calendar = (D4wAppCalendarClientBean) lookupObject(sessionController, requestBean.getCalendar());
			if (calendar != null && calendar.checkEffectiveAccess(userSessionController.getLoginUser(), 1L))
			{
				D4wAppCalendarUtils utils = new D4wAppCalendarUtils(sessionController, calendar);
				utils.setLoginUser(userSessionController.getLoginUser());
				AppCalendarAppointmentBean [] appointments = requestBean.getAppointments();
				Vector v = new Vector();
				if (appointments != null)
				{
					int len = appointments.length;
					for (int i=0;i<len;i++)
					{
						D4wAppCalendarSelectUtil acs = new D4wAppCalendarSelectUtil();
						acs.setStartDate(appointments[i].transientGetStartDate());
						acs.setEndDate(appointments[i].transientGetEndDate());
						v.addElement(acs);
					}
				}
				AppCalendarDisplayMonthBean [] reslt = utils.getCalendarDisplayListForMonth(v,requestBean.transientGetStartDate(),requestBean.transientGetEndDate(),requestBean.getTimeStep(),requestBean.getStartTime(),requestBean.getEndTime(), appointments);
				responseBean.setMonthDisplayBeans(reslt);
			}
			else
			{
				responseBean.setErrorCode(-2);
				responseBean.setErrorKey("no access or object not found");
			}
		}
		catch(Exception e)
		{
			responseBean.setErrorCode(-1);
		}
		return responseBean;
	}
	
	/**
	 * Returns the appointments of the calendar between the request's start and end dates as an
	 * array, read for the login user or for the users of an active filter. An empty result leaves
	 * the appointment array unset and sets no error code.
	 */
	public GetAppointmentsFromDateResponseBean getAppointmentsFromDateImpl(GetAppointmentsFromDateRequestBean requestBean, WebServiceSessionBean wsSessionBean, SessionController userSessionController) throws DynaWebservicesException
	{
		GetAppointmentsFromDateResponseBean responseBean = new GetAppointmentsFromDateResponseBean();
		try
		{
			userSessionController.isConnected();
			SessionController sessionController = D4wAppCalendarRoiConnectionHandler.getSessionController(wsSessionBean);
			D4wAppCalendarClientBean calendar = (D4wAppCalendarClientBean) lookupObject(sessionController, requestBean.getCalendar());
			if (calendar != null && calendar.checkEffectiveAccess(userSessionController.getLoginUser(), 1L))
			{
				AppCalendarFilterBean filterBean = null;
				DirectoryUserObjectClientBean [] users = null;
				// An active quick filter wins over the normal filter, and an inactive filter
				// counts as no filter. For example, if the quick filter is inactive and the normal
				// filter is active with user filtering on and two users, filterBean becomes the
				// normal filter and users stays null, so the user selection comes from the filter
				// alone.
				if (requestBean.getQuickFilterBean() != null && requestBean.getQuickFilterBean().getIsActive()) filterBean = requestBean.getQuickFilterBean();
				else if (requestBean.getFilterBean() != null && requestBean.getFilterBean().getIsActive()) filterBean = requestBean.getFilterBean();
				// without an active user filter only the login user's appointments are read
				if (filterBean == null || (filterBean != null && !filterBean.getFilterUsers()) || (filterBean != null && filterBean.getFilterUsers() && filterBean.getUsers().length == 0))
				{
					users = new DirectoryUserObjectClientBean[1];
					users[0] = userSessionController.getLoginUser();
				}
				D4wAppCalendarUtils utils = new D4wAppCalendarUtils(sessionController, calendar);
				utils.setLoginUser(userSessionController.getLoginUser());
				// The appointments run through four steps: read for the users and filter, sort
				// within the range, keep those that fall in the range, then convert to
				// AppCalendarAppointmentBean. Each step takes the vector from the step before, so
				// their order matters.
				Vector vApp = utils.getAppointments(requestBean.transientGetStartDate(),requestBean.transientGetEndDate(),users,filterBean);
				Vector vSort = utils.getSortedAppointments(vApp,requestBean.transientGetStartDate(),requestBean.transientGetEndDate());
				Vector v = utils.getAppointmentsFromDate(vSort,requestBean.transientGetStartDate(),requestBean.transientGetEndDate());
				Vector v1 = utils.getCalendarAppointmentBean(v);
				int len = v1.size();
				// The response array is only created when at least one appointment remains, so a
				// client must treat an unset array as an empty result.
				if (len > 0)
				{
					AppCalendarAppointmentBean [] appointments = new AppCalendarAppointmentBean[len];
					for (int i=0;i<len;i++)
					{
						appointments[i] = (AppCalendarAppointmentBean) v1.elementAt(i);
					}
					responseBean.setAppointments(appointments);
				}
			}
			else
			{
				responseBean.setErrorCode(-2);
				responseBean.setErrorKey("no access or object not found");
			}
		}
		catch(Exception e)
		{
			responseBean.setErrorCode(-1);
		}
		return responseBean;
	}


	/**
	 * Reads one appointment as the login user; every check and the mapping happen in
	 * fillAppointmentResponseBean, and any exception from it becomes code -1.
	 */
	public GetAppointmentResponseBean getAppointmentImpl(GetAppointmentRequestBean requestBean, WebServiceSessionBean wsSessionBean, SessionController userSessionController) throws DynaWebservicesException
	{
		GetAppointmentResponseBean responseBean = new GetAppointmentResponseBean();
		try
		{
			userSessionController.isConnected();
			SessionController sessionController = D4wAppCalendarRoiConnectionHandler.getSessionController(wsSessionBean);
			D4wAppCalendarClientBean calendar = (D4wAppCalendarClientBean) lookupObject(sessionController, requestBean.getCalendar());
			fillAppointmentResponseBean(requestBean, responseBean, sessionController, calendar, userSessionController.getLoginUser());
		}
		catch(Exception e)
		{
			responseBean.setErrorCode(-1);
		}
		return responseBean;
	}
	

	/**
	 * Reads one appointment as another user, picked by the request's user id, with that user's
	 * access in place of the caller's. It does not call isConnected first.
	 */
	public GetAppointmentResponseBean getAppointmentWithUserImpl(GetAppointmentRequestBean requestBean, WebServiceSessionBean wsSessionBean, SessionController userSessionController) throws DynaWebservicesException
	{
		GetAppointmentResponseBean responseBean = new GetAppointmentResponseBean();
		// When the caller is not admin-enabled or the user id is 0, the bean comes back with no
		// appointment and no error code set here, and the try block is never entered.
		if (userSessionController.isAdminEnabled())
		{
			long userId = requestBean.getUserId();
			if (userId != 0)
			{
				try
				{
					// The user is resolved through the caller's own session controller, while the
					// calendar and appointment are looked up through the web-service session's
					// controller.
					DirectoryUserObjectClientBean du = (DirectoryUserObjectClientBean) (Object) userSessionController.getGlobalObjectById(new Long(userId));
					SessionController sessionController = D4wAppCalendarRoiConnectionHandler.getSessionController(wsSessionBean);
					D4wAppCalendarClientBean calendar = (D4wAppCalendarClientBean) lookupObject(sessionController, requestBean.getCalendar());
					fillAppointmentResponseBean(requestBean, responseBean, sessionController, calendar, du);
				}
				catch(Exception e)
				{
					responseBean.setErrorCode(-1);
				}
			}
		}
		return responseBean;
	}
	
	/**
	 * Shared by both appointment reads: it checks the given user's access to the calendar, looks
	 * up the appointment and maps it into the response with that user as login user. It writes -2
	 * or -3 into the response itself and lets exceptions reach the caller, which turns them into
	 * -1.
	 */
	private void fillAppointmentResponseBean(GetAppointmentRequestBean requestBean, GetAppointmentResponseBean responseBean, SessionController sessionController, D4wAppCalendarClientBean calendar, DirectoryUserObjectClientBean user) throws Exception
	{
		if (calendar != null && calendar.checkEffectiveAccess(user, 1L))
		{
			D4wAppCalendarAppClientBean calendarApp = (D4wAppCalendarAppClientBean) lookupObject(sessionController, requestBean.getCalendarApp());
			if (calendarApp != null)
			{
				D4wAppCalendarUtils utils = new D4wAppCalendarUtils(sessionController, calendar);
				utils.setLoginUser(user);
				responseBean.setAppointment(utils.getAppCalendarAppointmentBeanFromD4wAppCalendarApp(calendarApp, user));
			}
			else
			{
				responseBean.setErrorCode(-3);
				responseBean.setErrorKey("appointment not found");
			}
		}
		else
		{
			responseBean.setErrorCode(-2);
			responseBean.setErrorKey("no access or object not found");
		}		
	}


	/**
	 * Changes an existing appointment inside a transaction and reports only an error code: on
	 * success no field is set, so a caller can only tell success by the absence of an error.
	 */
	public UpdateD4wAppCalendarAppResponseBean updateD4wAppCalendarAppImpl(UpdateD4wAppCalendarAppRequestBean requestBean, WebServiceSessionBean wsSessionBean, SessionController userSessionController) throws DynaWebservicesException
	{
		UpdateD4wAppCalendarAppResponseBean responseBean = new UpdateD4wAppCalendarAppResponseBean();
		try
		{
			userSessionController.isConnected();
			SessionController sessionController = D4wAppCalendarRoiConnectionHandler.getSessionController(wsSessionBean);
			D4wAppCalendarClientBean calendar = (D4wAppCalendarClientBean) lookupObject(sessionController, requestBean.getCalendar());
			if (calendar != null && calendar.checkEffectiveAccess(userSessionController.getLoginUser(), 1L))
			{
				D4wAppCalendarAppClientBean calendarApp = (D4wAppCalendarAppClientBean) lookupObject(sessionController, requestBean.getCalendarApp());
				if (calendarApp != null)
				{					
					// The facade targets the looked-up appointment through setGlobalObject, so
					// update works on that object rather than creating one in a folder as the
					// create path does.
					D4wAppCalendarAppSessionFacade facade = new D4wAppCalendarAppSessionFacade(sessionController);
					facade.setWithTransaction(true);		
					facade.setGlobalObject(calendarApp);		
		
					// negative values leave the stored attribute unchanged
					if (requestBean.getAppTyp() >= 0) facade.setAttribute("APPTYP", new Integer(requestBean.getAppTyp()));
					// Start, end and repeat end dates, the calendar and the short description are
					// set on every update whatever their value, unlike the int attributes guarded
					// by the negative check.
					facade.setAttribute("APPSTARTDATE", requestBean.transientGetAppStartDate());
					facade.setAttribute("APPENDDATE", requestBean.transientGetAppEndDate());
					if (requestBean.getAppRepeatType() >= 0) facade.setAttribute("APPREPEATTYPE", new Integer(requestBean.getAppRepeatType()));
					facade.setAttribute("APPREPEATENDDATE", requestBean.transientGetAppRepeatEndDate());		
					facade.setAttribute("APPCALENDAR", calendar);
					facade.setAttribute(GlobalObjectClientBean.DESCRIPTION_ATTRIBUTE, requestBean.getShortDescription());		
					// The long description is written as the content stream only when one is
					// supplied; a null keeps the stored content.
					if (requestBean.getLongDescription() != null)
					{
						StringUtils su = new StringUtils();
						facade.setContentStream(su.stringToStream(requestBean.getLongDescription()));		
					}
					// The private flag is only changed when the request supplies a value, so
					// leaving it out keeps the stored flag.
					if (requestBean.getAppPrivate() != null) facade.setAttribute("APPPRIVATE", new Boolean(requestBean.getAppPrivate()));
					if (requestBean.getAppInternalType() >= 0) facade.setAttribute("APPINTERNALTYPE", new Integer(requestBean.getAppInternalType()));
					if (requestBean.getAppStatus() >= 0) facade.setAttribute("APPSTATUS", new Integer(requestBean.getAppStatus()));
					// The invitation text, users to add or remove, reminder, next recall time and
					// feedback are passed as system options on the facade rather than as
					// attributes of the appointment.
					facade.setSystemOption("D4wAppCalendarInvitationDescription", requestBean.getInvitationDescription());		
					facade.setSystemOption("AddUserTo_D4wAppCalendarApp", requestBean.getAddToUser());		
					facade.setSystemOption("RemoveUserFrom_D4wAppCalendarApp", requestBean.getDeleteUserFromApp());		
					facade.setSystemOption("changeD4wAppCalendarUserAppReminder", requestBean.getReminder());		
					facade.setSystemOption("changeD4wAppCalendarUserAppNextRecallTime", requestBean.getNextRecallTime());		
					facade.setSystemOption("changeD4wAppCalendarUserAppFeedback", requestBean.getFeedback());		
					facade.setAttachments(requestBean.getAttachments(), null);
					
					// The updated object returned by the facade is not used; the response carries
					// no id or appointment.
					D4wAppCalendarAppClientBean app = (D4wAppCalendarAppClientBean) facade.update();
				}
				else
				{
					responseBean.setErrorCode(-3);
					responseBean.setErrorKey("appointment not found");
				}
			}
			else
			{
				responseBean.setErrorCode(-2);
				responseBean.setErrorKey("no access or object not found");
			}
		}
		catch(Exception e)
		{
			responseBean.setErrorCode(-1);
		}
		return responseBean;
	}


	/**
	 * Deletes the appointment named in the request after the caller passes the access check on the
	 * calendar. As with the other operations, a missing calendar or no access gives -2, a missing
	 * appointment -3 and any exception -1.
	 */
	public DeleteD4wAppCalendarAppResponseBean deleteD4wAppCalendarAppImpl(DeleteD4wAppCalendarAppRequestBean requestBean, WebServiceSessionBean wsSessionBean, SessionController userSessionController) throws DynaWebservicesException
	{
		DeleteD4wAppCalendarAppResponseBean responseBean = new DeleteD4wAppCalendarAppResponseBean();
		try
		{
			userSessionController.isConnected();
			SessionController sessionController = D4wAppCalendarRoiConnectionHandler.getSessionController(wsSessionBean);
			D4wAppCalendarClientBean calendar = (D4wAppCalendarClientBean) lookupObject(sessionController, requestBean.getCalendar());
			if (calendar != null && calendar.checkEffectiveAccess(userSessionController.getLoginUser(), 1L))
			{
				D4wAppCalendarAppClientBean calendarApp = (D4wAppCalendarAppClientBean) lookupObject(sessionController, requestBean.getCalendarApp());
				if (calendarApp != null)
				{
					calendarApp.delete();
				}
				else
				{
					responseBean.setErrorCode(-3);
					responseBean.setErrorKey("appointment not found");
				}
			}
			else
			{
				responseBean.setErrorCode(-2);
				responseBean.setErrorKey("no access or object not found");
			}
		}
		catch(Exception e)
		{
			responseBean.setErrorCode(-1);
		}
		return responseBean;
	}


	/**
	 * Collects feedback entries from the users linked to an appointment, always leaving out the
	 * appointment owner, and optionally only those with a given feedback state. Each entry carries
	 * the feedback text, the state as a string, the user name and the last modify date.
	 */
	public GetUserAppFeedbackResponseBean getUserAppFeedbackImpl(GetUserAppFeedbackRequestBean requestBean, WebServiceSessionBean wsSessionBean, SessionController userSessionController) throws DynaWebservicesException
	{
		GetUserAppFeedbackResponseBean responseBean = new GetUserAppFeedbackResponseBean();
		try
		{
			userSessionController.isConnected();
			SessionController sessionController = D4wAppCalendarRoiConnectionHandler.getSessionController(wsSessionBean);
			D4wAppCalendarClientBean calendar = (D4wAppCalendarClientBean) lookupObject(sessionController, requestBean.getCalendar());
			if (calendar != null && calendar.checkEffectiveAccess(userSessionController.getLoginUser(), 1L))
			{
				D4wAppCalendarAppClientBean calendarApp = (D4wAppCalendarAppClientBean) lookupObject(sessionController, requestBean.getCalendarApp());
				if (calendarApp != null)
				{
					// Owner names are compared ignoring case in both branches below, so the owner
					// is left out even when the request spells the name differently.
					String owner = calendarApp.getOwner().getName();
					Vector v = new Vector();
					String state = requestBean.getFeedbackState();
					// A null user list means all user entries of the appointment; a given list
					// limits the result to those names, each looked up with getUserByName.
					if (requestBean.getUsers() == null)
					{
						D4wAppCalendarUserAppClientBean [] allUserApp = calendarApp.getAllD4wAppCalendarUserApp();
						if (allUserApp != null)
						{
							int len = allUserApp.length;
							for (int i = 0;i<len;i++)
							{
								// The state filter compares strings: a requested state of "2"
								// matches an entry whose feedback state prints as 2, and a null
								// state matches every entry. Null entries in the array are
								// skipped.
								if (allUserApp[i] != null && !allUserApp[i].getAppOwner().getName().equalsIgnoreCase(owner) && (state == null || state.equals(""+allUserApp[i].getAppUserFeedbackState())))
								{
									v.addElement(allUserApp[i]);
								}
							}
						}
					}
					else
					{
						String [] users = requestBean.getUsers();
						if (users != null)
						{
							int len = users.length;
							for (int i=0;i<len;i++)
							{
								// Null names and the owner's name are skipped before any lookup,
								// and a user without an entry for this appointment gives a null
								// userApp and is left out.
								if (users[i] != null && !users[i].equalsIgnoreCase(owner))
								{
									DirectoryUserObjectClientBean user = sessionController.getUserByName(users[i]);
									D4wAppCalendarUserAppClientBean userApp = calendarApp.getD4wAppCalendarUserApp(user);
									if (userApp != null && (state == null || state.equals(""+userApp.getAppUserFeedbackState())))
									{
										v.addElement(userApp);
									}
								}
							}
						}
					}
					// The result keeps the order in which entries were collected; with none, the
					// feedback array is left unset and no error code is set.
					int len = v.size();
					if (len > 0)
					{
						UserAppFeedbackBean [] allFeedbacks = new UserAppFeedbackBean[len];
						for (int i=0;i<len;i++)
						{
							D4wAppCalendarUserAppClientBean userApp = (D4wAppCalendarUserAppClientBean)v.elementAt(i);
							UserAppFeedbackBean feedbackBean = new UserAppFeedbackBean();
							// The entry's description is returned as the feedback text, and the
							// user name is that of the entry's own owner, not of the appointment.
							feedbackBean.setFeedback(userApp.getDescription());
							feedbackBean.setFeedbackState(""+userApp.getAppUserFeedbackState());
							feedbackBean.setUserName(userApp.getAppOwner().getName());
							feedbackBean.transientSetLastmodifydate(userApp.getLastModifyDate());
							allFeedbacks[i] = feedbackBean;
						}
						responseBean.setUserAppFeedbackBeans(allFeedbacks);
					}
					
					
				}
				else
				{
					responseBean.setErrorCode(-3);
					responseBean.setErrorKey("appointment not found");
				}
			}
			else
			{
				responseBean.setErrorCode(-2);
				responseBean.setErrorKey("no access or object not found");
			}
		}
		catch(Exception e)
		{
			responseBean.setErrorCode(-1);
		}
		return responseBean;
	}


	/**
	 * Creates a new appointment inside the calendar, owned by the login user, within a
	 * transaction, and returns its id in the response. A missing calendar or no access gives -2
	 * and any exception -1, with no id set.
	 */
	public CreateD4wAppCalendarAppResponseBean createD4wAppCalendarAppImpl(CreateD4wAppCalendarAppRequestBean requestBean, WebServiceSessionBean wsSessionBean, SessionController userSessionController) throws DynaWebservicesException
	{
		CreateD4wAppCalendarAppResponseBean responseBean = new CreateD4wAppCalendarAppResponseBean();
		try
		{
			userSessionController.isConnected();
			SessionController sessionController = D4wAppCalendarRoiConnectionHandler.getSessionController(wsSessionBean);
			D4wAppCalendarClientBean calendar = (D4wAppCalendarClientBean) lookupObject(sessionController, requestBean.getCalendar());
			if (calendar != null && calendar.checkEffectiveAccess(userSessionController.getLoginUser(), 1L))
			{
					
				D4wAppCalendarAppSessionFacade facade = new D4wAppCalendarAppSessionFacade(sessionController);				
				facade.setWithTransaction(true);		
				// The calendar is both the destination folder of the new object and the value of
				// its APPCALENDAR attribute.
				facade.setDestinationFolder(calendar);
				facade.setNameWithId(true);
				// The name is built from the class name with an $$ID$$ placeholder, and
				// setNameWithId(true) is switched on just before it.
				facade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, D4wAppCalendarAppClientBean.CLASS_NAME+"_$$ID$$.txt");
				DirectoryUserObjectClientBean owner = userSessionController.getLoginUser();
				facade.setAttribute(GlobalObjectClientBean.OWNER_ATTRIBUTE, owner);
				// Unlike update, every int attribute and the private flag are set on create
				// without a check, so negative values from the request are stored as they are.
				facade.setAttribute("APPTYP", new Integer(requestBean.getAppTyp()));
				facade.setAttribute("APPSTARTDATE", requestBean.transientGetAppStartDate());			
				facade.setAttribute("APPENDDATE", requestBean.transientGetAppEndDate());			
				facade.setAttribute("APPREPEATTYPE", new Integer(requestBean.getAppRepeatType()));			
				facade.setAttribute("APPREPEATENDDATE", requestBean.transientGetAppRepeatEndDate());		
				facade.setAttribute("APPCALENDAR", calendar);
				facade.setAttribute(GlobalObjectClientBean.DESCRIPTION_ATTRIBUTE, requestBean.getShortDescription());		
				if (requestBean.getLongDescription() != null)
				{
					StringUtils su = new StringUtils();
					facade.setContentStream(su.stringToStream(requestBean.getLongDescription()));		
				}
				facade.setAttribute("APPPRIVATE", new Boolean(requestBean.getAppPrivate()));
				facade.setAttribute("APPINTERNALTYPE", new Integer(requestBean.getAppInternalType()));
				facade.setAttribute("APPSTATUS", new Integer(requestBean.getAppStatus()));
				facade.setSystemOption("D4wAppCalendarInvitationDescription", requestBean.getInvitationDescription());		
				facade.setSystemOption("AddUserTo_D4wAppCalendarApp", requestBean.getAddToUser());		
				facade.setSystemOption("ReminderStateFromCreator_D4wAppCalendarApp", requestBean.getReminderStateFromCreator());		
				// The creator option is filled with the login user's name, the same user set as
				// owner above.
				facade.setSystemOption("CreatorFrom_D4wAppCalendarApp", owner.getName());			
				facade.setAttachments(requestBean.getAttachments(), null);
				D4wAppCalendarAppClientBean app = (D4wAppCalendarAppClientBean) facade.create();
				// The id is read from the object the facade returns, so a create that throws
				// leaves the id unset and yields code -1.
				responseBean.setCalendarAppId(app.getId());
			}
			else
			{
				responseBean.setErrorCode(-2);
				responseBean.setErrorKey("no access or object not found");
			}
		}
		catch(Exception e)
		{
			responseBean.setErrorCode(-1);
		}
		return responseBean;
	}


	/**
	 * Builds the display beans for one calendar day, with the same filter and user selection as
	 * getAppointmentsFromDateImpl. The day from the request is turned into a range from midnight
	 * to the next midnight before the utils are called.
	 */
	public D4wAppCalendarDisplayListForDayResponseBean getCalendarDisplayListForDayImpl(D4wAppCalendarDisplayListForDayRequestBean requestBean, WebServiceSessionBean wsSessionBean, SessionController userSessionController) throws DynaWebservicesException
	{
		D4wAppCalendarDisplayListForDayResponseBean responseBean = new D4wAppCalendarDisplayListForDayResponseBean();
		try
		{
			userSessionController.isConnected();
			SessionController sessionController = D4wAppCalendarRoiConnectionHandler.getSessionController(wsSessionBean);
			D4wAppCalendarClientBean calendar = (D4wAppCalendarClientBean) lookupObject(sessionController, requestBean.getCalendar());
			if (calendar != null && calendar.checkEffectiveAccess(userSessionController.getLoginUser(), 1L))
			{
				AppCalendarFilterBean filterBean = null;
				DirectoryUserObjectClientBean [] users = null;
				if (requestBean.getQuickFilterBean() != null && requestBean.getQuickFilterBean().getIsActive()) filterBean = requestBean.getQuickFilterBean();
				else if (requestBean.getFilterBean() != null && requestBean.getFilterBean().getIsActive()) filterBean = requestBean.getFilterBean();
				// without an active user filter only the login user's appointments are read
				if (filterBean == null || (filterBean != null && !filterBean.getFilterUsers()) || (filterBean != null && filterBean.getFilterUsers() && filterBean.getUsers().length == 0))
				{
					users = new DirectoryUserObjectClientBean[1];
					users[0] = userSessionController.getLoginUser();
				}
				D4wAppCalendarUtils dacu = new D4wAppCalendarUtils(sessionController, calendar);
				dacu.setLoginUser(userSessionController.getLoginUser());
				Date day = requestBean.transientGetDay();
				// The deprecated Date constructors drop the time of day and use the default time
				// zone. The day number overflows into the next month: for 31 January, day 32 gives
				// 1 February, so the range always spans one calendar day. A null day throws and
				// ends as -1.
				Date startDate = new Date(day.getYear(),day.getMonth(),day.getDate());
				Date endDate = new Date(day.getYear(),day.getMonth(),day.getDate()+1);
				AppCalendarDisplayDayBean [] displayBeans = dacu.getCalendarDisplayListForDay(startDate,endDate,calendar,users,filterBean);
				responseBean.setAppCalendarDisplayDayBeans(displayBeans);
			}
			else
			{
				responseBean.setErrorCode(-2);
				responseBean.setErrorKey("no access or object not found");
			}
		}
		catch(Exception e)
		{
			// Only this operation also puts the exception text into the error key, so its -1
			// answers carry the cause while the other operations send only the code.
			responseBean.setErrorCode(-1);
			StringUtils su = new StringUtils();
			responseBean.setErrorKey(su.exceptionToString(e));
		}
		return responseBean;
	}


	public GetTasksForUserResponseBean getTasksForUser(GetTasksForUserRequestBean requestBean) throws DynaWebservicesException
	{
		return (GetTasksForUserResponseBean) super.invoke(requestBean, new GetTasksForUserResponseBean());
	}


	/**
	 * Returns the tasks of the calendar for the login user as an array of appointment beans, after
	 * the same calendar lookup and access check as the other operations. With no tasks the array
	 * stays unset and no error code is set.
	 */
	public GetTasksForUserResponseBean getTasksForUserImpl(GetTasksForUserRequestBean requestBean, WebServiceSessionBean wsSessionBean, SessionController userSessionController) throws DynaWebservicesException
	{
		GetTasksForUserResponseBean responseBean = new GetTasksForUserResponseBean();
		try
		{
			userSessionController.isConnected();
			SessionController sessionController = D4wAppCalendarRoiConnectionHandler.getSessionController(wsSessionBean);
			D4wAppCalendarClientBean calendar = (D4wAppCalendarClientBean) lookupObject(sessionController, requestBean.getCalendar());
			if (calendar != null && calendar.checkEffectiveAccess(userSessionController.getLoginUser(), 1L))
			{
				D4wAppCalendarUtils utils = new D4wAppCalendarUtils(sessionController, calendar);
				utils.setLoginUser(userSessionController.getLoginUser());
				// Tasks are read for the login user alone; unlike the date-range and day
				// operations, no filter bean is considered here.
				Vector vApp = utils.getTasks(new DirectoryUserObjectClientBean[]{userSessionController.getLoginUser()});
				Vector v1 = utils.getCalendarAppointmentBean(vApp);
				int len = v1.size();
				if (len > 0)
				{
					AppCalendarAppointmentBean [] appointments = new AppCalendarAppointmentBean[len];
					for (int i=0;i<len;i++)
					{
						appointments[i] = (AppCalendarAppointmentBean) v1.elementAt(i);
					}
					responseBean.setAppointments(appointments);
				}
			}
			else
			{
				responseBean.setErrorCode(-2);
				responseBean.setErrorKey("no access or object not found");
			}
		}
		catch(Exception e)
		{
			responseBean.setErrorCode(-1);
		}
		return responseBean;
	}
}
