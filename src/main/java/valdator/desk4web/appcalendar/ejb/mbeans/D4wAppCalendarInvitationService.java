/*
 * Resends or removes pending appointment invitations on each run. run() always works through one
 * shared static instance, which opens or refreshes a system-user session and starts a transaction.
 * It then loads every invitation and, for each one, either sends an update event or deletes it. An
 * appointment that is still in the future and still has an unanswered participant gets the update
 * event; any other invitation is deleted. Nothing happens until ServiceUtils.autoupdateFinished()
 * returns true.
 */
package valdator.desk4web.appcalendar.ejb.mbeans;

import valdator.desk4web.appcalendar.ejb.client.beans.D4wAppCalendarAppClientBean;
import valdator.desk4web.appcalendar.ejb.client.beans.D4wAppCalendarInvitationClientBean;
import valdator.desk4web.appcalendar.ejb.client.beans.D4wAppCalendarUserAppClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.ServiceAuthInterface;
import valdator.roi.ejb.common.ServiceUtils;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.messaging.common.MessageUtils;
import valdator.roi.search.SearchClass;

public class D4wAppCalendarInvitationService implements D4wAppCalendarInvitationServiceMBean {

	/**
	 * Created lazily by connect() and reused on later runs; it stays null when connecting throws.
	 */
	private SessionController sessionController = null;
	/**
	 * Set to the first object whose start() or run() is called, so every run uses that object's
	 * session.
	 */
	private static D4wAppCalendarInvitationService instance = null;

	public void start() {
		System.err.println("---------- Starting D4wAppCalendar Invitation Service -----------");
		getInstance();
	}

	public void stop() {
		System.err.println("---------- Stopping D4wAppCalendar Invitation Service -----------");
	}

	/**
	 * Builds a system-user credential on the first call and only refreshes the session afterwards;
	 * an exception while connecting is swallowed and leaves the field null, so the next call tries
	 * again.
	 */
	private void connect() throws Exception {
		if (sessionController == null) {
			System.err.println("Not connected, so reconnect...");
			try {
				RoiProperties rp = new RoiProperties();
				CredentialObject credential = new CredentialObject();
				credential.setUserName(rp.getRoiSystemUser());
				credential.setAuthInterface(new ServiceAuthInterface());
				credential.setModulInfo("D4wAppCalendarInvitationService");
				sessionController = SessionController.connect(credential);
			} catch (Exception e) {
				sessionController = null;
			}
		} else {
			sessionController.reconnectIfNeeded();
			System.err.println("already connected");
		}
	}

	/**
	 * Delegates to the shared instance so the session lives in one object, whichever object the
	 * container invokes.
	 */
	public void run() {
		getInstance();
		D4wAppCalendarInvitationService.instance.runInternal();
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
				// The two classes are joined, so each hit is both a global object and an
				// invitation, which lets the casts below succeed.
				sc.setBindOn();
				sc.setClassname(new String[] {
						GlobalObjectClientBean.CLASS_NAME,
						D4wAppCalendarInvitationClientBean.CLASS_NAME });
				sc.setJoin(GlobalObjectClientBean.CLASS_NAME, null,
						D4wAppCalendarInvitationClientBean.CLASS_NAME, null);

				sc.openSearch(GlobalObjectClientBean.CLASS_NAME,
						"D4wAppInvitationTimerTask.run");
				soArr = sc.getItems();

				if (soArr != null) {
					GlobalObjectClientBean globalObject;
					D4wAppCalendarInvitationClientBean invitation;
					D4wAppCalendarAppClientBean appointment;
					D4wAppCalendarUserAppClientBean[] userApp;
					int ii, len = soArr.length, len1;
					boolean performInvitation;
					SuperObjectClientBeanDefinition defInvitation;

					for (int i = 0; i < len; i++) {
						// Errors are caught per invitation, so one bad invitation is printed and
						// skipped while the others still share the transaction.
						try {
							globalObject = (GlobalObjectClientBean) soArr[i];
							invitation = (D4wAppCalendarInvitationClientBean) globalObject;
							appointment = (D4wAppCalendarAppClientBean) invitation
									.getAppCalendarApp();

							boolean repeatApp = appointment
									.getAppRepeatType() != 0;

							long now = System.currentTimeMillis();

							// A single appointment stays pending until its start date, and a
							// repeating one until its repeat end date; for example, a repeating
							// series that ended yesterday falls to the delete branch.
							if ((!repeatApp && now < appointment
									.getAppStartDate().getTime())
									|| (repeatApp && now < appointment
											.getAppRepeatEndDate().getTime())) {
								performInvitation = false;
								userApp = appointment
										.getAllD4wAppCalendarUserApp();

								// With no participant list, performInvitation stays false and the
								// invitation is deleted.
								if (userApp != null) {
									len1 = userApp.length;

									// invite again while any participant has not answered yet
									for (ii = 0; ii < len1; ii++) {
										if (userApp[ii]
												.getAppUserFeedbackState() == 0) {
											performInvitation = true;
											break;
										}
									}
								}

								if (performInvitation) {
									// send invitation again
									defInvitation = invitation.getNewDefinition(sessionController);
									
									// no index entries of invitation needed
									defInvitation.setSystemOption("doNotIndex", " ");
									
									// last modifier is the appointment-owner
									defInvitation
											.setAttribute(
													GlobalObjectClientBean.LASTMODIFIER_ATTRIBUTE,
													AttributeValue
															.newAttributeValueObject(appointment
																	.getOwner()));

									(new MessageUtils()).sendUpdateEvent(invitation,
											defInvitation);
								} else {
									// The appointment is still upcoming but every participant has
									// answered, so the invitation is removed.
									invitation.delete();
								}
							} else {
								// delete invitation
								invitation.delete();
							}
						} catch (Exception e) {
							e.printStackTrace(System.err);
						}
					}
				}
				// The commit happens only after the whole loop; clearing rth stops the finally
				// block from aborting a committed transaction.
				rth.end();
				rth = null;
			} catch (Exception e) {
				e.printStackTrace(System.err);
			} finally {
				// rth is still set only when an exception escaped before end(), and a failing
				// abort is ignored.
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
	 * The first caller becomes the shared instance, and later objects return it unchanged.
	 */
	private D4wAppCalendarInvitationService getInstance() {
		if (D4wAppCalendarInvitationService.instance == null) {
			D4wAppCalendarInvitationService.instance = this;
		}
		return D4wAppCalendarInvitationService.instance;
	}

}
