/*
 * Exercises a calendar web service from a command-line entry point, using two channels: a direct
 * SessionController session for looking up and creating objects, and a DynaWebservicesCall login
 * whose session id goes with every "D4wAppCalendarServices" call. main creates the calendar if
 * absent, creates one appointment, then edits participants, feedback and reminders through several
 * update calls. It reads the feedback back, adds a batch of fixed appointments and queries a date
 * range and its week grid. Each service method builds a request bean that names the calendar by
 * destinationFolder + "/" + nameCalendar and casts the generic reply to its response type. Results
 * go to standard error and are not asserted.
 */
package valdator.desk4web.appcalendar.ejb.test;

import valdator.agceptit.dynawebservices.client.beans.LoginRequestBean;
import valdator.agceptit.dynawebservices.client.beans.LoginResponseBean;
import valdator.agceptit.dynawebservices.client.beans.LogoutRequestBean;
import valdator.agceptit.dynawebservices.client.common.DynaWebservicesCall;
import valdator.desk4web.appcalendar.ejb.client.beans.D4wAppCalendarAppClientBean;
import valdator.desk4web.appcalendar.ejb.client.beans.D4wAppCalendarClientBean;
import valdator.desk4web.appcalendar.ejb.common.D4wAppCalendarSelectUtil;
import valdator.desk4web.appcalendar.sessionfacade.beans.D4wAppCalendarSessionFacade;
import valdator.desk4web.appcalendar.webservices.beans.AppCalendarAppointmentBase;
import valdator.desk4web.appcalendar.webservices.beans.AppCalendarAppointmentBean;
import valdator.desk4web.appcalendar.webservices.beans.AppCalendarAppointmentEmptyBean;
import valdator.desk4web.appcalendar.webservices.beans.AppCalendarDisplayDayBean;
import valdator.desk4web.appcalendar.webservices.beans.AppCalendarDisplayWeekBean;
import valdator.desk4web.appcalendar.webservices.beans.AppCalendarWeekColsBean;
import valdator.desk4web.appcalendar.webservices.beans.CreateD4wAppCalendarAppRequestBean;
import valdator.desk4web.appcalendar.webservices.beans.CreateD4wAppCalendarAppResponseBean;
import valdator.desk4web.appcalendar.webservices.beans.D4wAppCalendarDisplayListForDayRequestBean;
import valdator.desk4web.appcalendar.webservices.beans.D4wAppCalendarDisplayListForDayResponseBean;
import valdator.desk4web.appcalendar.webservices.beans.DeleteD4wAppCalendarAppRequestBean;
import valdator.desk4web.appcalendar.webservices.beans.DeleteD4wAppCalendarAppResponseBean;
import valdator.desk4web.appcalendar.webservices.beans.GetAppointmentsFromDateRequestBean;
import valdator.desk4web.appcalendar.webservices.beans.GetAppointmentsFromDateResponseBean;
import valdator.desk4web.appcalendar.webservices.beans.GetUserAppFeedbackRequestBean;
import valdator.desk4web.appcalendar.webservices.beans.GetUserAppFeedbackResponseBean;
import valdator.desk4web.appcalendar.webservices.beans.GetWeekAppointmentsArrayRequestBean;
import valdator.desk4web.appcalendar.webservices.beans.GetWeekAppointmentsArrayResponseBean;
import valdator.desk4web.appcalendar.webservices.beans.UpdateD4wAppCalendarAppRequestBean;
import valdator.desk4web.appcalendar.webservices.beans.UpdateD4wAppCalendarAppResponseBean;
import valdator.desk4web.appcalendar.webservices.beans.UserAppFeedbackBean;
import valdator.ngos.dynawebservices.client.beans.common.ObjectLookupBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.SessionController;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Vector;

/**
 * Holds no state beyond the session controller, so one instance can be reused for every call main
 * makes; the web-service session id and call object are passed into each method instead of stored.
 */
public class TestWebServicesD4wAppCalendar {
	
	/**
	 * Set once by the constructor and used for direct object lookups by path; the web-service
	 * methods never touch it.
	 */
	private SessionController sessionController = null;

	/**
	 * The controller must already be connected, because createD4wAppCalendar and
	 * testGetAppointmentsFromDate use it for lookups right away.
	 */
	public TestWebServicesD4wAppCalendar(SessionController sessionController) {
		super();
		this.sessionController = sessionController;
	}
	
	private SessionController getSessionController() {
		return sessionController;
	}

	/**
	 * Makes the calendar only when the path lookup returns null, so repeated runs reuse an
	 * existing calendar and the display arguments are then ignored.
	 */
	public void createD4wAppCalendar(String nameCalendar, String destinationFolder, int defaultDisplayStartTime, int defaultDisplayEndTime, int defaultDisplayTimeStep, int AppCalendarType) throws Exception {
		D4wAppCalendarClientBean calendar = getD4wAppCalendar(nameCalendar, destinationFolder);
		if (calendar == null) {
			// The cast means destinationFolder must resolve to a folder object; any other object
			// type raises ClassCastException before anything is created.
			FolderObjectClientBean destinationFolderObject = (FolderObjectClientBean) this.sessionController.findGlobalObjectByPath(destinationFolder);
			D4wAppCalendarSessionFacade facade = new D4wAppCalendarSessionFacade(this.sessionController);
	        // The facade is configured fully before create(), so transaction mode, target folder
	        // and all attributes are in place when the object is written in one step.
	        facade.setWithTransaction(true);
	        facade.setDestinationFolder(destinationFolderObject);
			facade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, nameCalendar);
			// The int display settings are boxed to Integer because setAttribute takes objects;
			// main passes 21600, 72000 and 1800 here, that is 6, 20 and 0.5 hours counted in
			// seconds.
			facade.setAttribute("DEFAULTDISPLAYSTARTTIME", new Integer(defaultDisplayStartTime));
			facade.setAttribute("DEFAULTDISPLAYENDTIME", new Integer(defaultDisplayEndTime));
			facade.setAttribute("DEFAULTDISPLAYTIMESTEP", new Integer(defaultDisplayTimeStep));
			facade.setAttribute("APPCALENDARTYPE", new Integer(AppCalendarType));
	        facade.create();
		}
	}

	/**
	 * Asks the service for one day's display rows and prints each row's time and the cells in it;
	 * on a non-zero error code it prints only the code and key.
	 */
	public void testGetCalendarDisplayListForDay(String nameCalendar, String destinationFolder, String wsSessionId, DynaWebservicesCall wsCall) throws Throwable{
		D4wAppCalendarDisplayListForDayRequestBean requestBean = new D4wAppCalendarDisplayListForDayRequestBean();
		ObjectLookupBean calendar = new ObjectLookupBean();
		calendar.setFullPath(destinationFolder + "/" + nameCalendar);
		requestBean.setCalendar(calendar);
		// GregorianCalendar months are zero-based, so the month argument 1 selects the second
		// month of the year; hour, minute and second are zero, giving the start of that day.
		Date day = new GregorianCalendar(2004,1,3,0,0,0).getTime();
		requestBean.transientSetDay(day);
		
		D4wAppCalendarDisplayListForDayResponseBean responseBean = (D4wAppCalendarDisplayListForDayResponseBean) wsCall.callStaticService(
				wsSessionId, 
				"D4wAppCalendarServices", 
				"getCalendarDisplayListForDay", 
				D4wAppCalendarDisplayListForDayResponseBean.class, 
				requestBean);
		if (responseBean.getErrorCode() == 0) {
			// Each display-day bean stands for one row of the day view, and its appointment array
			// holds the cells laid out across that row.
			AppCalendarDisplayDayBean[] al = responseBean.getAppCalendarDisplayDayBeans();
			if (al != null) {
				int lenY = al.length;
				for (int y = 0; y < lenY; y++) {
					AppCalendarDisplayDayBean acddb = al[y];
					AppCalendarAppointmentBase[] alApp = acddb.getAppointments();
					System.err.println("-------------------------------------------" + acddb.transientGetActualTime());
					if (alApp != null) {
						int lenB = alApp.length;
						for (int x = 0; x < lenB; x++) {
							// Cells arrive typed as the common base class, so the runtime class
							// name is printed first and then used to choose which fields to show.
							Object oo = (Object) alApp[x];
							System.err.println("x:" + x + ", " + oo.getClass().getName());
							// Real appointments carry start and end dates as well as layout data,
							// while empty cells only carry column span, type and width; a cell of
							// any other subclass gets just its class name printed.
							if (oo instanceof AppCalendarAppointmentBean) {
								AppCalendarAppointmentBean acab = (AppCalendarAppointmentBean) oo;
								System.err.println("StartDate   : " + acab.transientGetAppStartDate());
								System.err.println("EndDate     : " + acab.transientGetAppEndDate());
								System.err.println("ColSpan     : " + acab.getColSpan());
								System.err.println("ColType     : " + acab.getColType());
								System.err.println("ColumnWidth : " + acab.getColumnWidth());
							} else if (oo instanceof AppCalendarAppointmentEmptyBean) {
								AppCalendarAppointmentEmptyBean empty = (AppCalendarAppointmentEmptyBean) oo;
								System.err.println("ColSpan     : " + empty.getColSpan());
								System.err.println("ColType     : " + empty.getColType());
								System.err.println("ColumnWidth : " + empty.getColumnWidth());
							}
						}
					}
				}
			}
			System.err.println("------------------");
		} else {
			System.err.println("Error : " + responseBean.getErrorCode());
			System.err.println("Key   : " + responseBean.getErrorKey());
		}
		
	}
	
	/**
	 * Resolves the same full path the web-service requests use, so the EJB lookup and the service
	 * address one object; the cast fails if something other than a calendar sits at that path.
	 */
	private D4wAppCalendarClientBean getD4wAppCalendar(String nameCalendar, String destinationFolder) throws Exception{
		D4wAppCalendarClientBean calendar =  (D4wAppCalendarClientBean) getSessionController().findGlobalObjectByPath(destinationFolder + "/" + nameCalendar);
		return calendar;
	}

	/**
	 * Expects every element of the vector to be a D4wAppCalendarSelectUtil, and prints the stored
	 * appointment fields next to the row count and time step that the util object carries.
	 */
	private void printAppointments(Vector v) throws Exception{
		System.err.println("Gefundene Termine : " + v.size());
		if (v.size() > 0){
			int len = v.size();
			for (int i = 0; i < len; i++) {
				D4wAppCalendarSelectUtil util = (D4wAppCalendarSelectUtil) v.elementAt(i);
				D4wAppCalendarAppClientBean bean = util.getD4wAppCalendarAppClientBean();
				System.err.println("------(" + i + ")----------");
				System.err.println("StartDate      bean :" + bean.getAppStartDate());
				System.err.println("EndDate        bean :" + bean.getAppEndDate());
				System.err.println("RepeateType    bean :" + bean.getAppRepeatType());
				System.err.println("RepeateEndDate bean :" + bean.getAppRepeatEndDate());
				System.err.println("StartDate      util :" + util.getStartDate());
				System.err.println("EndDate        util :" + util.getEndDate());
				System.err.println("RowCount       util :" + util.getRowCount());
				System.err.println("Timestep       util :" + util.getTimestep());
				System.err.println("----------------");
			}
		}
	}
	/**
	 * Parses strings such as "2005.01.31 13:15:00" into Dates, using the local time zone because
	 * no zone is set on the format.
	 */
	public Date getDate(String myDate) throws Exception{
		// A new format is made on each call, which keeps the method free of shared mutable state.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
		return sdf.parse(myDate);
	}
	/**
	 * Sends every field as given and returns the new appointment's id, or null when the service
	 * reports a non-zero error code; the error code itself is not passed back.
	 */
	public Long createD4wAppCalendarApp(String nameCalendar, 
			String destinationFolder, 
			String wsSessionId, 
			DynaWebservicesCall wsCall,
			Date appStartDate,
			Date appEndDate,
			int appTyp,
			int appRepeatType,
			Date appRepeatEndDate,
			String invitationDescription, 
			String[] addToUser,
			String creator,
			String reminderStateFromCreator,
			String shortDescription,
			String longDescription) throws Throwable{
		Long appId = null;
		
		CreateD4wAppCalendarAppRequestBean requestBean = new CreateD4wAppCalendarAppRequestBean();
		ObjectLookupBean calendar = new ObjectLookupBean();
		calendar.setFullPath(destinationFolder + "/" + nameCalendar);
		requestBean.setCalendar(calendar);
		
		// Dates go through the transientSet methods, while plain values use ordinary setters; a
		// null repeat end date is passed on unchanged.
		requestBean.transientSetAppStartDate(appStartDate);
		requestBean.transientSetAppEndDate(appEndDate);
		requestBean.setAppTyp(appTyp);
		requestBean.setAppRepeatType(appRepeatType);
		requestBean.transientSetAppRepeatEndDate(appRepeatEndDate);
		requestBean.setInvitationDescription(invitationDescription);
		requestBean.setAddToUser(addToUser);
		requestBean.setCreator(creator);
		requestBean.setReminderStateFromCreator(reminderStateFromCreator);
		requestBean.setShortDescription(shortDescription);
		requestBean.setLongDescription(longDescription);
		
		CreateD4wAppCalendarAppResponseBean responseBean = (CreateD4wAppCalendarAppResponseBean) wsCall.callStaticService(
				wsSessionId, 
				"D4wAppCalendarServices", 
				"createD4wAppCalendarApp", 
				CreateD4wAppCalendarAppResponseBean.class, 
				requestBean);
		// Only error code 0 yields an id, so callers that feed the result into update or delete
		// calls get a null id after a failed create.
		if (responseBean.getErrorCode() == 0) {
			appId = responseBean.getCalendarAppId();
		}
		
		
		return appId;
	}
	
	/**
	 * Builds a request naming both the calendar, by path, and the appointment, by object id, and
	 * returns the service's feedback array without checking the error code.
	 */
	public UserAppFeedbackBean[] getUserAppFeedback(String nameCalendar, 
			String destinationFolder,
			Long appId,
			String wsSessionId, 
			DynaWebservicesCall wsCall,
			String[] users,
			String state
			) throws Throwable{
		
		GetUserAppFeedbackRequestBean requestBean = new GetUserAppFeedbackRequestBean();
		ObjectLookupBean calendar = new ObjectLookupBean();
		calendar.setFullPath(destinationFolder + "/" + nameCalendar);
		requestBean.setCalendar(calendar);
		// Appointments are addressed by numeric object id rather than by path; the same lookup
		// pattern recurs in update and delete.
		ObjectLookupBean calendarApp = new ObjectLookupBean();
		calendarApp.setObjectId(appId);
		requestBean.setCalendarApp(calendarApp);
		// main first passes null users and state, then a single-user array, and prints whatever
		// array comes back each time.
		requestBean.setUsers(users);
		requestBean.setFeedbackState(state);
		
		GetUserAppFeedbackResponseBean responseBean = (GetUserAppFeedbackResponseBean) wsCall.callStaticService(
				wsSessionId, 
				"D4wAppCalendarServices", 
				"getUserAppFeedback", 
				GetUserAppFeedbackResponseBean.class, 
				requestBean);
		
		return responseBean.getUserAppFeedbackBeans();
	}

	/**
	 * Copies every argument into the update request as given, so the caller decides which fields
	 * to fill; main sends one filled list per call with null or -1 in the other slots.
	 */
	public void updateD4wAppCalendarApp(String nameCalendar, 
			String destinationFolder, 
			Long appId, 
			String wsSessionId, 
			DynaWebservicesCall wsCall,
			Date appStartDate,
			Date appEndDate,
			int appTyp,
			int appRepeatType,
			Date appRepeatEndDate,
			String invitationDescription, 
			String[] addToUser,
			String[] deleteUserFromApp,
			String[] reminder,
			String[] feedback,
			String shortDescription,
			String longDescription) throws Throwable{
		
		UpdateD4wAppCalendarAppRequestBean requestBean = new UpdateD4wAppCalendarAppRequestBean();
		ObjectLookupBean calendar = new ObjectLookupBean();
		calendar.setFullPath(destinationFolder + "/" + nameCalendar);
		requestBean.setCalendar(calendar);
		ObjectLookupBean calendarApp = new ObjectLookupBean();
		calendarApp.setObjectId(appId);
		requestBean.setCalendarApp(calendarApp);
		
		requestBean.transientSetAppStartDate(appStartDate);
		requestBean.transientSetAppEndDate(appEndDate);
		requestBean.setAppTyp(appTyp);
		requestBean.setAppRepeatType(appRepeatType);
		requestBean.transientSetAppRepeatEndDate(appRepeatEndDate);
		requestBean.setInvitationDescription(invitationDescription);
		requestBean.setAddToUser(addToUser);
		// main passes three-entry arrays to setFeedback (user name, text, a state code) and a
		// two-entry array to setReminder (user name, code).
		requestBean.setDeleteUserFromApp(deleteUserFromApp);
		requestBean.setReminder(reminder);
		requestBean.setFeedback(feedback);
		requestBean.setShortDescription(shortDescription);
		requestBean.setLongDescription(longDescription);
		
		// The response is cast but not examined, so a failed update gives no signal to the caller.
		UpdateD4wAppCalendarAppResponseBean responseBean = (UpdateD4wAppCalendarAppResponseBean) wsCall.callStaticService(
				wsSessionId, 
				"D4wAppCalendarServices", 
				"updateD4wAppCalendarApp", 
				UpdateD4wAppCalendarAppResponseBean.class, 
				requestBean);
		
	}

	/**
	 * Locates the appointment by calendar path plus object id, as update does, and sends the
	 * delete without checking the response.
	 */
	public void deleteD4wAppCalendarApp(String nameCalendar, 
			String destinationFolder, 
			Long appId, 
			String wsSessionId, 
			DynaWebservicesCall wsCall) throws Throwable{
		DeleteD4wAppCalendarAppRequestBean requestBean = new DeleteD4wAppCalendarAppRequestBean();
		ObjectLookupBean calendar = new ObjectLookupBean();
		calendar.setFullPath(destinationFolder + "/" + nameCalendar);
		requestBean.setCalendar(calendar);
		ObjectLookupBean calendarApp = new ObjectLookupBean();
		calendarApp.setObjectId(appId);
		requestBean.setCalendarApp(calendarApp);
		
		DeleteD4wAppCalendarAppResponseBean responseBean = (DeleteD4wAppCalendarAppResponseBean) wsCall.callStaticService(
				wsSessionId, 
				"D4wAppCalendarServices", 
				"deleteD4wAppCalendarApp", 
				DeleteD4wAppCalendarAppResponseBean.class, 
				requestBean);

		
	}
	
	/**
	 * Creates eight fixed appointments on one day through the private helper, then one hundred
	 * half-hour appointments through the full create method.
	 */
	public void createAppointments(String nameCalendar, 
			String destinationFolder, 
			String wsSessionId, 
			DynaWebservicesCall wsCall) throws Throwable{

		Date startDate;
		startDate = new GregorianCalendar(2004,1,3,7,0,0).getTime();
		// Helper arguments are offset in days, length in hours and count, so 1, 2, 1 makes one
		// appointment of two hours starting at startDate.
		createD4wAppCalendarApp(nameCalendar, destinationFolder, wsSessionId, wsCall, startDate, 1, 2, 1);
		startDate = new GregorianCalendar(2004,1,3,7,0,0).getTime();
		createD4wAppCalendarApp(nameCalendar, destinationFolder, wsSessionId, wsCall, startDate, 1, 1, 1);
		startDate = new GregorianCalendar(2004,1,3,11,0,0).getTime();
		createD4wAppCalendarApp(nameCalendar, destinationFolder, wsSessionId, wsCall, startDate, 1, 3, 1);
		startDate = new GregorianCalendar(2004,1,3,11,0,0).getTime();
		createD4wAppCalendarApp(nameCalendar, destinationFolder, wsSessionId, wsCall, startDate, 1, 1, 1);
		startDate = new GregorianCalendar(2004,1,3,12,0,0).getTime();
		createD4wAppCalendarApp(nameCalendar, destinationFolder, wsSessionId, wsCall, startDate, 1, 2, 1);
		startDate = new GregorianCalendar(2004,1,3,12,0,0).getTime();
		createD4wAppCalendarApp(nameCalendar, destinationFolder, wsSessionId, wsCall, startDate, 1, 3, 1);
		startDate = new GregorianCalendar(2004,1,3,12,0,0).getTime();
		createD4wAppCalendarApp(nameCalendar, destinationFolder, wsSessionId, wsCall, startDate, 1, 2, 1);
		startDate = new GregorianCalendar(2004,1,3,12,0,0).getTime();
		createD4wAppCalendarApp(nameCalendar, destinationFolder, wsSessionId, wsCall, startDate, 1, 1, 1);
		// The deprecated Date constructor takes years counted from 1900 and a zero-based month, so
		// 105 and 0 give the first month of year 2005, at 09:15.
		Date start = new Date(105,0,1,9,15);
		int appRepeatType = 0;
		getDate("1970.01.01 00:00:00");
		int k = 0;
		// k is refreshed only on even i, so it takes the values 0, 0, 1, 1, 2, 2 and so on, and
		// pairs of iterations share one step size.
		for (int i = 0; i < 100; i++) {
			if (i % 2 == 0) {
				k = i / 2;
			}
			// The start moves forward by k whole days each time and the shifts add up: i = 0 and 1
			// add nothing, i = 2 and 3 add one day each, i = 4 and 5 add two days each.
			start = new Date(start.getTime() + ((k * 24L * 60 * 60 * 1000)));
			Date appStartDate = start;
			// Each appointment lasts 30 minutes, 1,800,000 milliseconds after its start.
			Date appEndDate = new Date(start.getTime() + (30 * 60 * 1000));
			System.err.println("Start : " + appStartDate);
			System.err.println("End   : " + appEndDate);
			System.err.println("------- " + i + " -------------------");
			createD4wAppCalendarApp(nameCalendar, destinationFolder, wsSessionId, wsCall, appStartDate, appEndDate, 0, 0 , null, "invitationDescription", new String[]{"d4wdemo_gl","d4wdemo_vb","d4wdemo_en","d4wdemo_pr","d4wdemo_ma"} , "d4wdemo_gl", "1", "shortDescription", "longDescription");
			
		}
			
	}

	/**
	 * Builds a fixed test set around one week, with several overlapping appointments of one to
	 * three hours on one day plus a few on each neighbouring day, which gives the day and week
	 * views overlaps to lay out.
	 */
	public void createTestAppointments(String nameCalendar, 
			String destinationFolder, 
			String wsSessionId, 
			DynaWebservicesCall wsCall) throws Throwable{

		Date startDate;
		startDate = new GregorianCalendar(2004,1,3,7,0,0).getTime();
		createD4wAppCalendarApp(nameCalendar, destinationFolder, wsSessionId, wsCall, startDate, 1, 2, 1);
		startDate = new GregorianCalendar(2004,1,3,7,0,0).getTime();
		createD4wAppCalendarApp(nameCalendar, destinationFolder, wsSessionId, wsCall, startDate, 1, 1, 1);
		startDate = new GregorianCalendar(2004,1,3,11,0,0).getTime();
		createD4wAppCalendarApp(nameCalendar, destinationFolder, wsSessionId, wsCall, startDate, 1, 3, 1);
		startDate = new GregorianCalendar(2004,1,3,11,0,0).getTime();
		createD4wAppCalendarApp(nameCalendar, destinationFolder, wsSessionId, wsCall, startDate, 1, 1, 1);
		startDate = new GregorianCalendar(2004,1,3,12,0,0).getTime();
		createD4wAppCalendarApp(nameCalendar, destinationFolder, wsSessionId, wsCall, startDate, 1, 2, 1);
		startDate = new GregorianCalendar(2004,1,3,12,0,0).getTime();
		createD4wAppCalendarApp(nameCalendar, destinationFolder, wsSessionId, wsCall, startDate, 1, 3, 1);
		startDate = new GregorianCalendar(2004,1,3,12,0,0).getTime();
		createD4wAppCalendarApp(nameCalendar, destinationFolder, wsSessionId, wsCall, startDate, 1, 2, 1);
		startDate = new GregorianCalendar(2004,1,3,12,0,0).getTime();
		createD4wAppCalendarApp(nameCalendar, destinationFolder, wsSessionId, wsCall, startDate, 1, 1, 1);
		
		// Day 2 is one day before the day used above; the same start given twice with different
		// lengths creates two overlapping appointments.
		startDate = new GregorianCalendar(2004,1,2,7,0,0).getTime();
		createD4wAppCalendarApp(nameCalendar, destinationFolder, wsSessionId, wsCall, startDate, 1, 2, 1);
		startDate = new GregorianCalendar(2004,1,2,7,0,0).getTime();
		createD4wAppCalendarApp(nameCalendar, destinationFolder, wsSessionId, wsCall, startDate, 1, 1, 1);

		startDate = new GregorianCalendar(2004,1,4,11,0,0).getTime();
		createD4wAppCalendarApp(nameCalendar, destinationFolder, wsSessionId, wsCall, startDate, 1, 3, 1);
		startDate = new GregorianCalendar(2004,1,4,11,0,0).getTime();
		createD4wAppCalendarApp(nameCalendar, destinationFolder, wsSessionId, wsCall, startDate, 1, 1, 1);

		startDate = new GregorianCalendar(2004,1,5,12,0,0).getTime();
		createD4wAppCalendarApp(nameCalendar, destinationFolder, wsSessionId, wsCall, startDate, 1, 2, 1);
		startDate = new GregorianCalendar(2004,1,5,12,0,0).getTime();
		createD4wAppCalendarApp(nameCalendar, destinationFolder, wsSessionId, wsCall, startDate, 1, 3, 1);

		startDate = new GregorianCalendar(2004,1,6,12,0,0).getTime();
		createD4wAppCalendarApp(nameCalendar, destinationFolder, wsSessionId, wsCall, startDate, 1, 2, 1);
		startDate = new GregorianCalendar(2004,1,6,12,0,0).getTime();
		createD4wAppCalendarApp(nameCalendar, destinationFolder, wsSessionId, wsCall, startDate, 1, 1, 1);

		startDate = new GregorianCalendar(2004,1,7,11,0,0).getTime();
		createD4wAppCalendarApp(nameCalendar, destinationFolder, wsSessionId, wsCall, startDate, 1, 1, 1);
		startDate = new GregorianCalendar(2004,1,7,12,0,0).getTime();
		createD4wAppCalendarApp(nameCalendar, destinationFolder, wsSessionId, wsCall, startDate, 1, 2, 1);
		startDate = new GregorianCalendar(2004,1,7,12,0,0).getTime();
		createD4wAppCalendarApp(nameCalendar, destinationFolder, wsSessionId, wsCall, startDate, 1, 3, 1);

		startDate = new GregorianCalendar(2004,1,8,12,0,0).getTime();
		createD4wAppCalendarApp(nameCalendar, destinationFolder, wsSessionId, wsCall, startDate, 1, 2, 1);
		startDate = new GregorianCalendar(2004,1,8,12,0,0).getTime();
		createD4wAppCalendarApp(nameCalendar, destinationFolder, wsSessionId, wsCall, startDate, 1, 1, 1);
		
	}
	
	/**
	 * Fetches the appointments in a date range, prints them, and then sends that same array back
	 * to the service to be laid out as a week grid using the calendar's own display start, end and
	 * time step.
	 */
	public void testGetAppointmentsFromDate(String nameCalendar, String destinationFolder, String wsSessionId, DynaWebservicesCall wsCall) throws Throwable{
		// Month index 4 is the fifth month because months are zero-based; the range runs from
		// midnight of one day to midnight six days later.
		Date startDate = new GregorianCalendar(2005,4,23,0,0,0).getTime();
		Date endDate = new GregorianCalendar(2005,4,29,0,0,0).getTime();
		
		GetAppointmentsFromDateRequestBean requestBean = new GetAppointmentsFromDateRequestBean();
		ObjectLookupBean calendar = new ObjectLookupBean();
		calendar.setFullPath(destinationFolder + "/" + nameCalendar);
		requestBean.setCalendar(calendar);
		requestBean.transientSetStartDate(startDate);
		requestBean.transientSetEndDate(endDate);
		
		GetAppointmentsFromDateResponseBean responseBean = (GetAppointmentsFromDateResponseBean) wsCall.callStaticService(
				wsSessionId, 
				"D4wAppCalendarServices", 
				"getAppointmentsFromDate", 
				GetAppointmentsFromDateResponseBean.class, 
				requestBean);
		// The week-grid request is sent only after a successful range query, because it needs that
		// query's appointment array.
		if (responseBean.getErrorCode() == 0) {
			AppCalendarAppointmentBean[] appointments = responseBean.getAppointments();
			if (appointments != null) {
				int len = appointments.length;
				for (int i = 0; i < len; i++) {
					AppCalendarAppointmentBean bean = appointments[i];
					System.err.println("" + i + " : " + bean.transientGetStartDate() + " - " + bean.transientGetEndDate() + " (" + bean.getIdentifier() + ")");
				}
			}
			
			// The calendar lookup bean from the first request is reused, so both requests address
			// the same calendar path.
			GetWeekAppointmentsArrayRequestBean requestBeanW = new GetWeekAppointmentsArrayRequestBean();
			requestBeanW.setCalendar(calendar);
			requestBeanW.transientSetStartDate(startDate);
			requestBeanW.transientSetEndDate(endDate);
			// The display settings come from the EJB object over the direct session, not from the
			// web service, so both connections must be open at this point.
			D4wAppCalendarClientBean cal = (D4wAppCalendarClientBean) this.sessionController.findGlobalObjectByPath(destinationFolder + "/" + nameCalendar);
			requestBeanW.setTimeStep(cal.getDefaultDisplayTimeStep());
			requestBeanW.setStartTime(cal.getDefaultDisplayStartTime());
			requestBeanW.setEndTime(cal.getDefaultDisplayEndTime());
			requestBeanW.setAppointments(appointments);
			
			GetWeekAppointmentsArrayResponseBean responseBeanW = (GetWeekAppointmentsArrayResponseBean) wsCall.callStaticService(
					wsSessionId, 
					"D4wAppCalendarServices", 
					"getWeekAppointmentsArray", 
					GetWeekAppointmentsArrayResponseBean.class, 
					requestBeanW);
			// A failed week-grid call prints nothing, unlike the day-view test, which prints the
			// error code and key.
			if (responseBeanW.getErrorCode() == 0) {
				// The loop expects non-null week and column arrays whenever the error code is 0;
				// each week bean is one time row and each column bean one cell.
				AppCalendarDisplayWeekBean[] weekBean = responseBeanW.getWeekDisplayBeans();
				for (int y = 0; y < weekBean.length; y++) {
					String sx = "";
					Date actTime = weekBean[y].transientGetActualTime();
					System.err.println("actTime: " + actTime);
					AppCalendarWeekColsBean[] columnsWeek = weekBean[y].getColumns();
					for (int x = 0; x < columnsWeek.length; x++) {
						// true is padded with two spaces and false with one, so both print as six
						// characters and the columns line up, for example "true  false true  ".
						sx += columnsWeek[x].getFilled() + (columnsWeek[x].getFilled() ? "  " : " ");
					}
					System.err.println(sx);
				}
			}

			
			
		}
		
	}
	
	
	/**
	 * Creates anzApp appointments, each appLengthInHour long, moving the start forward by
	 * offsetDay days after each one; every appointment gets the same fixed descriptions and
	 * participant list.
	 */
	private void createD4wAppCalendarApp(String nameCalendar, 
			String destinationFolder,
			String wsSessionId, 
			DynaWebservicesCall wsCall,
			Date startDate,
			int offsetDay,
			int appLengthInHour,
			int anzApp) throws Throwable{
		Date endDate;
		for (int i = 0; i < anzApp; i++) {
			// The length is split into whole days and leftover hours, for example 26 hours gives
			// one day and two hours.
			int anzDate = appLengthInHour / 24;
			int anzHouer = appLengthInHour % 24;
			// The end is rebuilt field by field from the start's year, month, day, hour and
			// minute, with seconds forced to 0; a lenient GregorianCalendar rolls an hour of 25
			// over into the next day.
			endDate = new GregorianCalendar(startDate.getYear() + 1900,startDate.getMonth(),startDate.getDate() + anzDate,startDate.getHours() + anzHouer,startDate.getMinutes(),0).getTime();
			createD4wAppCalendarApp(nameCalendar, destinationFolder, wsSessionId, wsCall, startDate, endDate, 0, 0 , null, "invitationDescription", new String[]{"d4wdemo_gl","d4wdemo_vb","d4wdemo_en","d4wdemo_pr","d4wdemo_ma"} , "d4wdemo_gl", "1", "shortDescription", "longDescription");
			// The next start keeps the same time of day and is offsetDay days later, with month
			// and year rollover handled by the calendar.
			startDate = new GregorianCalendar(startDate.getYear() + 1900,startDate.getMonth(),startDate.getDate() + offsetDay,startDate.getHours(),startDate.getMinutes(),0).getTime();
		}
		
	}

	/**
	 * Runs the full scenario once and always tries to release both connections in the finally
	 * block, whether the steps succeeded or threw.
	 */
	public static void main(String[] args) {
		System.err.println("Start");
		SessionController sessionController = null;
		String url = "https://roihost:443/dynawebservices/call";
		DynaWebservicesCall wsCall = new DynaWebservicesCall(url);
		String wsSessionId = null;
		try {
			// RoiProperties is constructed before the connect and the instance is not kept.
			new RoiProperties();
			CredentialObject credential = new CredentialObject();
			credential.setUserName("d4wdemo_gl");
			credential.setPassWord("PASSWORD_PLACEHOLDER");
			credential.setModulInfo("TestAppointments");
			
			// Opens the direct session first; the web-service login below reads the user name and
			// password back from this session's credential, so both channels use one account.
			sessionController = SessionController.connect(credential);
			TestWebServicesD4wAppCalendar testWebServicesD4wAppCalendar = new TestWebServicesD4wAppCalendar(sessionController);

			String nameCalendar = "MyTestCalendarD4wDemo";
			String destinationFolder = "/agorum/roi/Files/d4wdemo/Entwicklung";

			LoginRequestBean loginRequestBean = new LoginRequestBean();
			loginRequestBean.setUserName(sessionController.getCredential().getUserName());
			loginRequestBean.setPassWord(sessionController.getCredential().getPassWord());
			LoginResponseBean loginResponseBean = wsCall.login(null, loginRequestBean);
			// Every later step runs only when the login reports a connection, since all service
			// calls need the returned session id.
			if (loginResponseBean.getConnected()) {
				wsSessionId = loginResponseBean.getWsSessionId();
				int defaultDisplayStartTime = 6 * 60 * 60;
				int defaultDisplayEndTime = 20 * 60 * 60;
				int defaultDisplayTimeStep = 30 * 60;
				int appCalendarType = 0;
				testWebServicesD4wAppCalendar.createD4wAppCalendar(nameCalendar, destinationFolder, defaultDisplayStartTime, defaultDisplayEndTime, defaultDisplayTimeStep, appCalendarType);
				
				// Creates one appointment with type 7500, repeat type 0 and an epoch repeat end
				// date, and keeps the returned id for the update, feedback and query calls that
				// follow.
				Long appId = testWebServicesD4wAppCalendar.createD4wAppCalendarApp(nameCalendar, 
						destinationFolder, 
						wsSessionId, 
						wsCall, 
						testWebServicesD4wAppCalendar.getDate("2005.01.31 13:15:00"), 
						testWebServicesD4wAppCalendar.getDate("2005.01.31 14:15:00"), 
						7500,
						0,
						testWebServicesD4wAppCalendar.getDate("1970.01.01 00:00:00") , 
						"Hier steht der Einladungstext", 
						new String[]{"d4wdemo_gl","d4wdemo_vb","d4wdemo_ma"}, 
						"d4wdemo_gl", 
						"1", 
						null, 
						null);
				
				// The first update fills only the add-user and delete-user lists, so it swaps part
				// of the participant list; the other arguments are null or -1.
				testWebServicesD4wAppCalendar.updateD4wAppCalendarApp(nameCalendar, 
						destinationFolder, 
						appId, 
						wsSessionId, 
						wsCall, 
						null, 
						null, 
						-1, 
						-1, 
						null, 
						null, 
						new String[]{"d4wdemo_en","d4wdemo_pr"}, 
						new String[]{"d4wdemo_vb","d4wdemo_ma","d4wdemo_gl"}, 
						null, 
						null, 
						null, 
						null);

				// The next two updates each send one feedback triple of user name, text and a
				// state code, recording an answer for one participant.
				testWebServicesD4wAppCalendar.updateD4wAppCalendarApp(nameCalendar, 
						destinationFolder, 
						appId, 
						wsSessionId, 
						wsCall, 
						null, 
						null, 
						-1, 
						-1, 
						null, 
						null, 
						null, 
						null, 
						null, 
						new String[]{"d4wdemo_pr","Ich nehme Teil","1"}, 
						null, 
						null);
				testWebServicesD4wAppCalendar.updateD4wAppCalendarApp(nameCalendar, 
						destinationFolder, 
						appId, 
						wsSessionId, 
						wsCall, 
						null, 
						null, 
						-1, 
						-1, 
						null, 
						null, 
						null, 
						null, 
						null, 
						new String[]{"d4wdemo_en","Kann nicht teilnehmen, da ich einen Besprechung habe","2"}, 
						null, 
						null);
				
				// Null users and null state are passed for the first query and one user name for
				// the second, and both results are printed in the same format.
				UserAppFeedbackBean[] allFeedbacks = testWebServicesD4wAppCalendar.getUserAppFeedback(nameCalendar, destinationFolder, appId, wsSessionId, wsCall, null, null);
				if (allFeedbacks != null) {
					int len = allFeedbacks.length;
					for (int i = 0; i < len; i++) {
						System.err.println("------- Feedbacks -------");
						System.err.println("User     : " + allFeedbacks[i].getUserName());
						System.err.println("Feedback : " + allFeedbacks[i].getFeedback());
						System.err.println("State    : " + allFeedbacks[i].getFeedbackState());
					}
				}
				allFeedbacks = testWebServicesD4wAppCalendar.getUserAppFeedback(nameCalendar, destinationFolder, appId, wsSessionId, wsCall, new String[]{"d4wdemo_pr"}, null);
				System.err.println("\n\n------- Feedbacks ---- d4wdemo_pr ---\n\n");
				if (allFeedbacks != null) {
					int len = allFeedbacks.length;
					for (int i = 0; i < len; i++) {
						System.err.println("------- Feedbacks -------");
						System.err.println("User     : " + allFeedbacks[i].getUserName());
						System.err.println("Feedback : " + allFeedbacks[i].getFeedback());
						System.err.println("State    : " + allFeedbacks[i].getFeedbackState());
					}
				}
				// This update sends a single reminder pair of user name and code, with every other
				// field null or -1.
				testWebServicesD4wAppCalendar.updateD4wAppCalendarApp(nameCalendar, 
						destinationFolder, 
						appId, 
						wsSessionId, 
						wsCall, 
						null, 
						null, 
						-1, 
						-1, 
						null, 
						null, 
						null, 
						null, 
						new String[]{"d4wdemo_pr","2"}, 
						null, 
						null, 
						null);

				
				// Termine anlegen
				testWebServicesD4wAppCalendar.createTestAppointments(nameCalendar, destinationFolder, wsSessionId, wsCall);

				
				// Test testGetAppointmentsFromDate
				System.err.println("\n\n\nTest testGetAppointmentsFromDate:");
				// Runs after the test appointments have been created, and reads the calendar over
				// both the web-service channel and the direct session.
				testWebServicesD4wAppCalendar.testGetAppointmentsFromDate(nameCalendar, destinationFolder, wsSessionId, wsCall);
			}
		} catch (Throwable e) {
			// Any failure is only printed, so the program still reaches the cleanup and the final
			// message.
			e.printStackTrace(System.err);
		} finally {
			// Disconnect errors are swallowed so the web-service logout below still runs.
			if (sessionController != null) {
				try {
					sessionController.disconnect();
				} catch (Exception e) {
				}
			}
			// Logout is attempted even when the login never set a session id, and any error it
			// throws is ignored.
			try {
				LogoutRequestBean logoutRequestBean = new LogoutRequestBean();
				wsCall.logout(wsSessionId, logoutRequestBean);
			} catch (Throwable e) {
			}
		}			
		System.err.println("Ende Programm");
	}

}
