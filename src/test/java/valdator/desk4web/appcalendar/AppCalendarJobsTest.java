package valdator.desk4web.appcalendar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.jms.Message;
import javax.jms.MessageListener;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import valdator.desk4web.appcalendar.ejb.client.beans.D4wAppCalendarAppClientBean;
import valdator.desk4web.appcalendar.ejb.client.beans.D4wAppCalendarClientBean;
import valdator.desk4web.appcalendar.ejb.client.beans.D4wAppCalendarInvitationClientBean;
import valdator.desk4web.appcalendar.ejb.client.beans.D4wAppCalendarReminderClientBean;
import valdator.desk4web.appcalendar.ejb.client.beans.D4wAppCalendarUserAppClientBean;
import valdator.desk4web.appcalendar.ejb.mbeans.D4wAppCalendarInvitationService;
import valdator.desk4web.appcalendar.ejb.mbeans.D4wAppCalendarReminderService;
import valdator.desk4web.appcalendar.sessionfacade.beans.D4wAppCalendarAppSessionFacade;
import valdator.desk4web.appcalendar.sessionfacade.beans.D4wAppCalendarReminderSessionFacade;
import valdator.desk4web.appcalendar.sessionfacade.beans.D4wAppCalendarSessionFacade;
import valdator.desk4web.appcalendar.webservices.beans.AppCalendarAppointmentBean;
import valdator.desk4web.appcalendar.webservices.beans.AppCalendarDisplayWeekBean;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.SessionControllerAdmin;
import valdator.roi.ejb.messaging.common.MessageConnectionHolder;
import valdator.roi.ejb.messaging.common.MessageUtils;
import valdator.agceptit.dynawebservices.client.beans.LoginRequestBean;
import valdator.agceptit.dynawebservices.client.common.DynaWebservicesCall;
import valdator.desk4web.GroupwareServer;
import valdator.desk4web.appcalendar.webservices.beans.CreateD4wAppCalendarAppRequestBean;
import valdator.desk4web.appcalendar.webservices.beans.CreateD4wAppCalendarAppResponseBean;
import valdator.desk4web.appcalendar.webservices.beans.GetAppointmentsFromDateRequestBean;
import valdator.desk4web.appcalendar.webservices.beans.GetAppointmentsFromDateResponseBean;
import valdator.desk4web.appcalendar.webservices.beans.GetWeekAppointmentsArrayRequestBean;
import valdator.desk4web.appcalendar.webservices.beans.GetWeekAppointmentsArrayResponseBean;
import valdator.ngos.dynawebservices.client.beans.common.ObjectLookupBean;
import valdator.roi.server.RoiServer;

/**
 * The calendar's jobs against the started server (own database roi_p7_calendar; a normal calendar shows all
 * appointments of its users), the appointments made and read through the calendar's web service
 * (D4wAppCalendarServices at the SOAP router /dynawebservices/call, logged in as roiadmin): a daily
 * appointment of two users (the owner with a reminder 15 minutes before, and the guest), shown in
 * the week grid, its reminder moved on by the reminder service, its invitation sent again by the
 * invitation service until both have answered.
 */
public class AppCalendarJobsTest {

	private static final int REMINDER = 900;
	private static RoiServer server;
	private static SessionController sc;
	private static DirectoryUserObjectClientBean owner;
	private static FolderObjectClientBean folder;
	private static DynaWebservicesCall service;
	private static String wsSessionId;

	@BeforeAll
	public static void start() throws Exception {
		server = GroupwareServer.start("roi_p7_calendar");
		// the services and the SOAP router work once the autoupdate has finished (as at the end of the server's start)
		System.setProperty("valdator.roi.autoupdate.Finished", "true");
		sc = SessionControllerAdmin.getSessionControllerAdmin("AppCalendarJobsTest");
		sc.put("doNotIndex", "");
		owner = sc.getUserByName("roiadmin");
		// the calendar's web service through the SOAP router, logged in as roiadmin
		service = new DynaWebservicesCall("http://localhost:" + server.getPort() + "/dynawebservices/call");
		LoginRequestBean login = new LoginRequestBean();
		login.setUserName("roiadmin");
		login.setPassWord("roi");
		wsSessionId = service.login(null, login).getWsSessionId();
		folder = sc.getRootFolder().createPath("AppCalendarJobsTest/" + System.currentTimeMillis());
	}

	/** a calendar showing 8:00 to 18:00 in steps of 30 minutes */
	private static D4wAppCalendarClientBean createCalendar(String name) throws Exception {
		D4wAppCalendarSessionFacade facade = new D4wAppCalendarSessionFacade(sc);
		facade.setWithTransaction(true);
		facade.setDestinationFolder(folder);
		facade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, name);
		facade.setAttribute("DEFAULTDISPLAYSTARTTIME", new Integer(8 * 3600));
		facade.setAttribute("DEFAULTDISPLAYENDTIME", new Integer(18 * 3600));
		facade.setAttribute("DEFAULTDISPLAYTIMESTEP", new Integer(1800));
		facade.setAttribute("APPCALENDARTYPE", new Integer(D4wAppCalendarClientBean.CALENDARTYP_NORMAL));
		return (D4wAppCalendarClientBean) facade.create();
	}

	@AfterAll
	public static void stop() throws Exception {
		if (server != null) {
			server.stop();
		}
	}

	private static ObjectLookupBean lookup(GlobalObjectClientBean object) {
		ObjectLookupBean lookup = new ObjectLookupBean();
		lookup.setObjectId(object.getId().longValue());
		return lookup;
	}

	/** an appointment of roiadmin and the guest, every day from 10:00 to 11:00, made through the web service */
	private static D4wAppCalendarAppClientBean createDailyAppointment(D4wAppCalendarClientBean calendar, Date start, String text) throws Exception {
		CreateD4wAppCalendarAppRequestBean request = new CreateD4wAppCalendarAppRequestBean();
		request.setCalendar(lookup(calendar));
		request.setAppTyp(0);
		request.transientSetAppStartDate(start);
		request.transientSetAppEndDate(new Date(start.getTime() + 3600000L));
		request.setAppRepeatType(1);
		request.transientSetAppRepeatEndDate(new Date(start.getTime() + 60L * 24 * 3600000L));
		request.setShortDescription(text);
		request.setAppPrivate("false");
		request.setAddToUser(new String[] {owner.getName(), "guest"});
		request.setReminderStateFromCreator("" + REMINDER);
		CreateD4wAppCalendarAppResponseBean response = (CreateD4wAppCalendarAppResponseBean) service.callStaticService(wsSessionId,
				"D4wAppCalendarServices", "createD4wAppCalendarApp", CreateD4wAppCalendarAppResponseBean.class, request);
		assertEquals(0, response.getErrorCode(), response.getErrorKey());
		return (D4wAppCalendarAppClientBean) sc.getGlobalObjectById(response.getCalendarAppId());
	}

	/** 10:00 of the day the given number of days from today */
	private static Date tenOClock(int days) {
		GregorianCalendar c = new GregorianCalendar();
		c.set(Calendar.HOUR_OF_DAY, 10);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		c.add(Calendar.DAY_OF_MONTH, days);
		return c.getTime();
	}

	/** the next 10:00 whose reminder (15 minutes before) lies ahead */
	private static Date nextOccurrence() {
		Date d = tenOClock(0);
		return d.getTime() - REMINDER * 1000L > System.currentTimeMillis() ? d : tenOClock(1);
	}

	private static D4wAppCalendarReminderClientBean getReminder(D4wAppCalendarUserAppClientBean userApp) throws Exception {
		SuperObjectClientBean[] found = sc.getSuperObjectByAttribute(sc, "APPCALENDARUSERAPP", userApp, false,
				sc.getClassObject(D4wAppCalendarReminderClientBean.CLASS_NAME));
		return found == null ? null : (D4wAppCalendarReminderClientBean) found[0];
	}

	@Test
	public void dailyAppointmentIsShownInTheWeekGridAndItsReminderMovesToTheNextOccurrence() throws Exception {
		D4wAppCalendarClientBean calendar = createCalendar("Week");
		D4wAppCalendarAppClientBean app = createDailyAppointment(calendar, tenOClock(-10), "Daily meeting");
		assertEquals(2, app.getAllD4wAppCalendarUserApp().length);

		// the week grid of this week (Monday to Sunday): the appointment every day in the 10:00 row
		GregorianCalendar c = new GregorianCalendar();
		c.setTime(tenOClock(0));
		c.setFirstDayOfWeek(Calendar.MONDAY);
		c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		c.set(Calendar.HOUR_OF_DAY, 0);
		Date monday = c.getTime();
		Date nextMonday = new Date(monday.getTime() + 7L * 24 * 3600000L);
		GetAppointmentsFromDateRequestBean appointmentsRequest = new GetAppointmentsFromDateRequestBean();
		appointmentsRequest.setCalendar(lookup(calendar));
		appointmentsRequest.transientSetStartDate(monday);
		appointmentsRequest.transientSetEndDate(nextMonday);
		GetAppointmentsFromDateResponseBean appointments = (GetAppointmentsFromDateResponseBean) service.callStaticService(wsSessionId,
				"D4wAppCalendarServices", "getAppointmentsFromDate", GetAppointmentsFromDateResponseBean.class, appointmentsRequest);
		assertEquals(0, appointments.getErrorCode());
		int shown = 0;
		for (AppCalendarAppointmentBean a : appointments.getAppointments()) {
			shown += "Daily meeting".equals(a.getShortDescription()) ? 1 : 0;
		}
		assertEquals(7, shown);
		GetWeekAppointmentsArrayRequestBean weekRequest = new GetWeekAppointmentsArrayRequestBean();
		weekRequest.setCalendar(lookup(calendar));
		weekRequest.setAppointments(appointments.getAppointments());
		weekRequest.transientSetStartDate(monday);
		weekRequest.transientSetEndDate(nextMonday);
		weekRequest.setStartTime(8 * 3600);
		weekRequest.setEndTime(18 * 3600);
		weekRequest.setTimeStep(1800);
		GetWeekAppointmentsArrayResponseBean weekResponse = (GetWeekAppointmentsArrayResponseBean) service.callStaticService(wsSessionId,
				"D4wAppCalendarServices", "getWeekAppointmentsArray", GetWeekAppointmentsArrayResponseBean.class, weekRequest);
		assertEquals(0, weekResponse.getErrorCode());
		AppCalendarDisplayWeekBean[] week = weekResponse.getWeekDisplayBeans();
		// rows: before 8:00, 8:00, 8:30, ... ; 10:00 is row 5, 10:30 row 6, 11:00 row 7
		for (int day = 0; day < 7; day++) {
			boolean atTen = false;
			for (AppCalendarAppointmentBean a : week[5].getColumns()[day].getAppointment()) {
				atTen |= "Daily meeting".equals(a.getShortDescription());
			}
			assertTrue(atTen, "day " + day);
			assertTrue(week[6].getColumns()[day].getFilled());
			assertNull(week[4].getColumns()[day].getAppointment());
		}

		// the owner's reminder: 15 minutes before the next occurrence
		D4wAppCalendarUserAppClientBean userApp = app.getD4wAppCalendarUserApp(owner);
		D4wAppCalendarReminderClientBean reminder = getReminder(userApp);
		assertEquals(nextOccurrence().getTime() - REMINDER * 1000L, reminder.getReminderDate().getTime());
		assertNull(getReminder(app.getD4wAppCalendarUserApp(sc.getUserByName("guest"))));

		// once due (here: set to yesterday's), the service moves it on to the next occurrence
		D4wAppCalendarReminderSessionFacade due = new D4wAppCalendarReminderSessionFacade(sc);
		due.setWithTransaction(true);
		due.setGlobalObject(reminder);
		due.setAttribute("REMINDERDATE", new Date(tenOClock(-1).getTime() - REMINDER * 1000L));
		due.update();
		new D4wAppCalendarReminderService().run();
		reminder = getReminder(userApp);
		assertEquals(nextOccurrence().getTime() - REMINDER * 1000L, reminder.getReminderDate().getTime());
		// a series that has ended before today is made without a reminder
		assertNull(getReminder(createDailyAppointment(calendar, tenOClock(-70), "Past meeting").getD4wAppCalendarUserApp(owner)));
	}

	@Test
	public void invitationIsSentAgainUntilAllHaveAnswered() throws Exception {
		D4wAppCalendarAppClientBean app = createDailyAppointment(createCalendar("Invitations"), tenOClock(1), "Planning");
		D4wAppCalendarInvitationClientBean invitation = app.getD4wAppCalendarInvitation();
		assertNotNull(invitation);

		final List<Object> updated = new CopyOnWriteArrayList<Object>();
		MessageConnectionHolder holder = new MessageUtils().registerSubScriber(new MessageListener() {
			public void onMessage(Message message) {
				try {
					updated.add(message.getObjectProperty("value"));
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		}, "updateObjectListener", false);
		try {
			// nobody has answered: the invitation is sent again (an update event of it)
			new D4wAppCalendarInvitationService().run();
			for (int i = 0; i < 50 && !updated.contains(invitation.getId()); i++) {
				Thread.sleep(100);
			}
			assertTrue(updated.contains(invitation.getId()));
			assertNotNull(app.getD4wAppCalendarInvitation());

			// both answer (as through the web service's update): the invitation is done
			for (String user : new String[] {owner.getName(), "guest"}) {
				D4wAppCalendarAppSessionFacade facade = new D4wAppCalendarAppSessionFacade(sc);
				facade.setWithTransaction(true);
				facade.setGlobalObject(app);
				facade.setSystemOption("changeD4wAppCalendarUserAppFeedback", new String[] {user, "ok", "1"});
				facade.update();
			}
			assertEquals(1, app.getD4wAppCalendarUserApp(sc.getUserByName("guest")).getAppUserFeedbackState());
			new D4wAppCalendarInvitationService().run();
			assertNull(app.getD4wAppCalendarInvitation());
		} finally {
			new MessageUtils().unregisterSubScriber(holder);
		}
	}

	@Test
	public void appointmentGivesItsXmlForTheTextIndex() throws Exception {
		D4wAppCalendarAppClientBean app = createDailyAppointment(createCalendar("Index"), tenOClock(2), "Indexed appointment");
		String xml = sc.getGlobalObjectById(app.getId()).getParseableForIndexXml();
		assertTrue(xml.contains("Indexed appointment"), xml);
	}
}
