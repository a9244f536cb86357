/*
 * Moves due reminders to their next date or removes them. run() uses one shared static instance,
 * which connects as the system user and starts a transaction. It then searches for reminders whose
 * REMINDERDATE is neither the epoch nor later than now. For each hit it loads the participant
 * entry and its appointment, and handleNextReminderAction either writes a new REMINDERDATE or
 * deletes the reminder. The transaction is committed once after all reminders, or aborted if the
 * run fails as a whole.
 */
package valdator.desk4web.appcalendar.ejb.mbeans;

import valdator.desk4web.appcalendar.ejb.client.beans.D4wAppCalendarAppClientBean;
import valdator.desk4web.appcalendar.ejb.client.beans.D4wAppCalendarClientBean;
import valdator.desk4web.appcalendar.ejb.client.beans.D4wAppCalendarReminderClientBean;
import valdator.desk4web.appcalendar.ejb.client.beans.D4wAppCalendarUserAppClientBean;
import valdator.desk4web.appcalendar.ejb.common.D4wAppCalendarUtils;
import valdator.desk4web.appcalendar.sessionfacade.beans.D4wAppCalendarReminderSessionFacade;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.ServiceAuthInterface;
import valdator.roi.ejb.common.ServiceUtils;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.search.SearchClass;

import java.util.Date;

public class D4wAppCalendarReminderService implements D4wAppCalendarReminderServiceMBean {

	/**
	 * Lazily connected session, reused across runs and null after a failed connect.
	 */
	private SessionController sessionController = null;
	/**
	 * The first object started or run; later runs always delegate to it.
	 */
	private static D4wAppCalendarReminderService instance = null;

	public void start() {
		System.err.println("---------- Starting D4wAppCalendar Reminder Service -----------");
		getInstance();
	}

	public void stop() {
		System.err.println("---------- Stopping D4wAppCalendar Reminder Service -----------");
	}

	/**
	 * Connects on the first call and refreshes afterwards; a connect exception is swallowed and
	 * leaves the field null so the next run retries.
	 */
	private void connect() throws Exception {
		if (sessionController == null) {
			System.err.println("Not connected, so reconnect...");
			try {
				RoiProperties rp = new RoiProperties();
				CredentialObject credential = new CredentialObject();
				credential.setUserName(rp.getRoiSystemUser());
				credential.setAuthInterface(new ServiceAuthInterface());
				credential.setModulInfo("D4wAppCalendarReminderService");
				sessionController = SessionController.connect(credential);
			} catch (Exception e) {
				sessionController = null;
			}
		} else {
			sessionController.reconnectIfNeeded();
			System.err.println("already connected");
		}
	}

	public void run() {
		getInstance();
		D4wAppCalendarReminderService.instance.runInternal();
	}

	private void runInternal() {
		if (ServiceUtils.autoupdateFinished()) {
			RoiTransactionHandler rth = null;
			try {
				connect();
				rth = new RoiTransactionHandler();
				rth.begin();
				SearchClass sc;
				SuperObjectClientBean[] soArr = null;
				sc = new SearchClass(sessionController);
				sc.setBindOn();
				sc.setClassname(new String[] {
						GlobalObjectClientBean.CLASS_NAME,
						D4wAppCalendarReminderClientBean.CLASS_NAME });
				sc.setJoin(GlobalObjectClientBean.CLASS_NAME, null,
						D4wAppCalendarReminderClientBean.CLASS_NAME, null);

				// get the older reminders
				sc.setAttributeNOT_EQUAL(
						D4wAppCalendarReminderClientBean.CLASS_NAME,
						"REMINDERDATE",
						new Date(0), false);

				// The clauses combine as REMINDERDATE not equal to the epoch AND before now, so
				// epoch dates are never picked up.
				sc.setSearchClauseAND();

				sc.setAttributeLESS_THAN(
						D4wAppCalendarReminderClientBean.CLASS_NAME,
						"REMINDERDATE",
						new Date(), false);

				sc.setSearchClauseAND();

				sc.openSearch(GlobalObjectClientBean.CLASS_NAME,
						"D4wAppReminderTimerTask.run");
				soArr = sc.getItems();
				if (soArr != null) {
					GlobalObjectClientBean globalObject;
					D4wAppCalendarReminderClientBean reminder;
					D4wAppCalendarUserAppClientBean userApp;
					D4wAppCalendarAppClientBean app;
					int len = soArr.length;

					for (int i = 0; i < len; i++) {
						// Each reminder has its own try, so a failure is printed and the loop
						// moves on to the next reminder.
						try {
							globalObject = (GlobalObjectClientBean) soArr[i];
							reminder = (D4wAppCalendarReminderClientBean) globalObject;

							System.err.println("Found reminder: " + reminder.getReminderDate());
							userApp = (D4wAppCalendarUserAppClientBean) reminder
									.getAppCalendarUserApp();
							// The session's login user is recorded as last modifier on the
							// participant entry before the reminder is handled.
							userApp.setLastModifier(sessionController
									.getLoginUser());
							userApp.setAppCalendarApp(userApp
									.getAppCalendarApp());

							System.err.println("Remind the user: " + userApp.getId());
							app = (D4wAppCalendarAppClientBean) userApp
									.getAppCalendarApp();

							// Either writes a new REMINDERDATE through the session facade or
							// deletes the reminder.
							handleNextReminderAction(sessionController, app, reminder,
									userApp);

							System.err.println("App Description: " + app.getDescription());
						} catch (Exception e) {
							e.printStackTrace(System.err);
						}
					}
				}
				rth.end();
				rth = null;
			} catch (Exception e) {
				e.printStackTrace(System.err);
			} finally {
				if (rth != null) {
					try {
						rth.abort();
					} catch (Exception ee) {
					}
				}
			}
		}
	}

	/**
	 * Internal types 1 and 2 follow the task branch and all others the appointment branch.
	 * updateApp is set only where a nextDate was computed, and the delete branches leave it false.
	 */
	private void handleNextReminderAction(SessionController sessionController,
			D4wAppCalendarAppClientBean app,
			D4wAppCalendarReminderClientBean reminder,
			D4wAppCalendarUserAppClientBean userApp) throws Exception {

		Date nextDate = null;
		long reminderMS = 0;
		int reminderTime = 0;

		boolean updateApp = false;
		Date remindStartTime = null;

		// is not a task
		if (app.getAppInternalType() != 1
				&& app.getAppInternalType() != 2) {
			if (app.getAppRepeatType() != 0) {
				System.err.println("Is a repeat appointment");

				reminderTime = userApp.getAppUserReminder();
				// The offset is in seconds; multiplying by 1000L does the math in long, so 900 s
				// gives 900000 ms without int overflow.
				reminderMS = reminderTime * 1000L;

				D4wAppCalendarUtils calUtils = new D4wAppCalendarUtils(
						sessionController,
						(D4wAppCalendarClientBean) app.getAppCalendar());

				// The search starts at now plus the offset, for example 15 minutes ahead for 900
				// s. If the returned date is not before that point, subtracting the offset later
				// gives a remind date no earlier than now.
				nextDate = calUtils.getNextDateFromAppointment(app, new Date(
						(new Date()).getTime() + reminderMS), userApp
						.getOwner());

				System.err.println("  next Date: " + nextDate);

				updateApp = true;
			} else {
				System.err.println("No Task or Repeat App, delete it");
				reminder.delete();
			}
		} else {
			// is a task
			System.err.println("Is a task");
			reminderTime = userApp.getAppUserReminder();
			reminderMS = reminderTime * 1000L;
			// Example: a start of 10:00 with a 3600 s offset gives 09:00 as the start reminder
			// time.
			remindStartTime = new Date(app.getAppStartDate().getTime()
					- reminderMS);

			// A reminder dated at or before that time was the start reminder, so the next one
			// targets the end date.
			if (reminder.getReminderDate().compareTo(remindStartTime) <= 0) {
				// reminder before the start, next one relative to the end date
				nextDate = app.getAppEndDate();
				updateApp = true;
			} else if (app.getAppRepeatType() != 0) {
				System.err.println("Is a repeat task");
				D4wAppCalendarUtils calUtils = new D4wAppCalendarUtils(
						sessionController,
						(D4wAppCalendarClientBean) app.getAppCalendar());

				nextDate = calUtils.getNextDateFromAppointment(app, new Date(
						(new Date()).getTime() + reminderMS), userApp
						.getOwner());

				System.err.println("  next Date: " + nextDate);

				updateApp = true;
			} else {
				System.err.println("No Task-Repeat App, delete it");
				reminder.delete();
			}
		}

		if (updateApp) {
			if (nextDate != null) {
				// Example: a nextDate of 14:00 with an 1800 s offset gives 13:30.
				Date remindDate = new Date(nextDate.getTime() - reminderMS);
				System.err.println("  new remind at: " + remindDate);

				D4wAppCalendarReminderSessionFacade sf = new D4wAppCalendarReminderSessionFacade(
						sessionController);
				sf.setGlobalObject(reminder);
				sf.setWithTransaction(true);
				sf.setAttribute(
						"REMINDERDATE",
						remindDate);
				sf.update();
			} else {
				System.err
						.println("Attention: nextDate is null on an appointment, that is repeating. AppointmentId: "
								+ app.getId());
				// Without a next date the reminder is deleted; otherwise its past REMINDERDATE
				// would match the search on every run.
				if (reminder != null) {
					reminder.delete();
				}
			}
		}
	}

	/**
	 * The first caller becomes the shared instance, and later objects get that one back.
	 */
	private D4wAppCalendarReminderService getInstance() {
		if (D4wAppCalendarReminderService.instance == null) {
			D4wAppCalendarReminderService.instance = this;
		}
		return D4wAppCalendarReminderService.instance;
	}

}
