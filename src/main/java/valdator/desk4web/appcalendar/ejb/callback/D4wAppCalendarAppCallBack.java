/*
 * Lifecycle callback for calendar appointments, run around create and update of the appointment
 * object. Before create it makes the appointment a folder by default and resolves its owner from
 * the creator system option. After create it places a feedback object and an invitation inside the
 * appointment and applies the participant add and remove options. Before update, a change of start
 * or end date resets every participant's feedback, and the invitation is rebuilt. After update it
 * applies participant, feedback and reminder options. The definition's system options serve as
 * one-shot instructions, and the "ReminderSetForUser" option is shared state that keeps a user's
 * reminder from being set twice in one pass. Each hook skips its own work while the session is
 * synchronizing, then always calls the superclass hook.
 */
package valdator.desk4web.appcalendar.ejb.callback;

import valdator.desk4web.appcalendar.ejb.client.beans.D4wAppCalendarAppClientBean;
import valdator.desk4web.appcalendar.ejb.client.beans.D4wAppCalendarFeedbackClientBean;
import valdator.desk4web.appcalendar.ejb.client.beans.D4wAppCalendarInvitationClientBean;
import valdator.desk4web.appcalendar.ejb.client.beans.D4wAppCalendarUserAppClientBean;
import valdator.desk4web.appcalendar.sessionfacade.beans.D4wAppCalendarFeedbackSessionFacade;
import valdator.desk4web.appcalendar.sessionfacade.beans.D4wAppCalendarInvitationSessionFacade;
import valdator.desk4web.appcalendar.sessionfacade.beans.D4wAppCalendarUserAppSessionFacade;
import valdator.roi.ejb.beans.GlobalObjectEntity;
import valdator.roi.ejb.callback.CustomFolderDocumentObjectCallBack;
import valdator.roi.ejb.client.beans.AccessControlListObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.FolderDocumentObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.ExceptionUtils;
import valdator.roi.ejb.common.SessionController;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Vector;

/**
 * callback util fuer d4wappointmentapp
 */
public class D4wAppCalendarAppCallBack extends CustomFolderDocumentObjectCallBack {

    /**
     * Fills in defaults before the appointment is stored. If no owner is given and the creator
     * option is missing or names an unknown user, handleException is called with code 201 before
     * the superclass hook is reached.
     */
    @Override
    public void executeBeforeCreate(SessionController sessionController,
            SuperObjectClientBeanDefinition def) throws Exception {

        // Only an unset folder flag is replaced; an explicit true or false from the caller is
        // kept.
        if (def.getAttribute(GlobalObjectClientBean.ISFOLDER_ATTRIBUTE) == null) {
            ((FolderDocumentObjectClientBeanDefinition) def).setIsFolder(true);
        }
        boolean ownerError = false;
        if (def.getAttribute(GlobalObjectClientBean.OWNER_ATTRIBUTE) == null) {
            // Here the creator option is treated only as a user name, since it goes to
            // getUserByName; addUserToAppointment also accepts an id in the same option.
            String creator = (String) def.getSystemOption("CreatorFrom_D4wAppCalendarApp");
            if (creator != null) {
                DirectoryUserObjectClientBean owner = sessionController.getUserByName(creator);
                if (owner != null) {
                    def.setAttribute(GlobalObjectClientBean.OWNER_ATTRIBUTE,
                            AttributeValue.newAttributeValueObject(owner));
                } else {
                    ownerError = true; // Creator-Owner wurde nicht gefunden
                }
            } else {
                ownerError = true;
            }
            // Both failure paths, a missing option and an unknown user, end in the same
            // UserNotFound handling.
            if (ownerError) {
                ExceptionUtils
                        .handleException(
                                "User '" + creator + "' was not found as owner for D4wAppCalendarApp.",
                                "valdator.roi.remote.exception.UserNotFound", 201);
            }
        }

        // The superclass hook runs after the defaults are set, so it sees the completed folder
        // flag and owner.
        super.executeBeforeCreate(sessionController, def);
    }

    /**
     * Runs after the appointment exists, so it can serve as the destination folder of the objects
     * created here. While synchronizing, no feedback, invitation or participants are created, but
     * the superclass hook still runs.
     */
    @Override
    public void executeAfterCreate(SessionController sessionController,
            SuperObjectClientBeanDefinition def, SuperObjectClientBean clientBean) throws Exception {

        // Nur wenn nicht synchronisiert wird, duerfen die Invitations erzeugt werden.
        if (!sessionController.isInSychronization()) {
            D4wAppCalendarAppClientBean d4wAppCalendarAppClientBean = (D4wAppCalendarAppClientBean) clientBean;
            D4wAppCalendarFeedbackSessionFacade feedbackFacade = new D4wAppCalendarFeedbackSessionFacade(
                    sessionController);
            feedbackFacade.setWithTransaction(true);

            feedbackFacade.setNameWithId(true);
            feedbackFacade.setAttribute(
                    GlobalObjectClientBean.NAME_ATTRIBUTE,
                    D4wAppCalendarFeedbackClientBean.CLASS_NAME + "_" + "$$ID$$");// Name_$$ID$$
            // The feedback object gets the ACL named "private", while the invitation built in
            // createInvitation takes the appointment's own ACL.
            feedbackFacade.setAccessControlList(sessionController.getAclByName("private"));
            feedbackFacade.setAttribute("APPCALENDARAPP",
                    d4wAppCalendarAppClientBean);
            // Both last modifier and owner come from the appointment's owner, not from the session
            // user.
            feedbackFacade.setAttribute(GlobalObjectClientBean.LASTMODIFIER_ATTRIBUTE,
                    d4wAppCalendarAppClientBean.getOwner());
            feedbackFacade.setAttribute(GlobalObjectClientBean.OWNER_ATTRIBUTE,
                    d4wAppCalendarAppClientBean.getOwner());
            // The appointment, made a folder in executeBeforeCreate, becomes the parent of the
            // feedback object.
            feedbackFacade.setDestinationFolder(d4wAppCalendarAppClientBean);

            D4wAppCalendarFeedbackClientBean feedback = (D4wAppCalendarFeedbackClientBean) feedbackFacade
                    .create();

            // createInvitation chooses between creating a new invitation and updating the one the
            // appointment already holds.
            D4wAppCalendarInvitationClientBean invitation = createInvitation(sessionController,
                    d4wAppCalendarAppClientBean, def);

            // Participants are handled last; the add and remove options are read and cleared from
            // the definition here.
            addOrRemoveUserToAppointment(sessionController, def, d4wAppCalendarAppClientBean);
        }
        super.executeAfterCreate(sessionController, def, clientBean);
    }

    /***************************************************************************************
     * erzeugt die Einladungs-Mail
     */
    private D4wAppCalendarInvitationClientBean createInvitation(SessionController sessionController,
            D4wAppCalendarAppClientBean d4wAppCalendarAppClientBean, SuperObjectClientBeanDefinition def)
            throws Exception {
        // The invitation the appointment already holds, if any, decides below between update and
        // create; the same facade and the same attribute settings serve both paths.
        GlobalObjectClientBean orgInvitation = d4wAppCalendarAppClientBean
                .getD4wAppCalendarInvitation();
        D4wAppCalendarInvitationSessionFacade invitationFacade = new D4wAppCalendarInvitationSessionFacade(
                sessionController);
        invitationFacade.setWithTransaction(true);
        // Binding the existing invitation to the facade makes the later update() act on that
        // object instead of a new one.
        if (orgInvitation != null) {
            // Dann muss dieses Objekt aktualisiert werden
            invitationFacade.setGlobalObject(orgInvitation); // orgObject setzt zur Aktualisierung
        }

        invitationFacade.setNameWithId(true);
        invitationFacade.setAttribute(
                GlobalObjectClientBean.NAME_ATTRIBUTE,
                D4wAppCalendarInvitationClientBean.CLASS_NAME + "_" + "$$ID$$");// Name_$$ID$$
        // The invitation shares the appointment's ACL, so it gets the same access as the
        // appointment.
        invitationFacade.setAccessControlList(d4wAppCalendarAppClientBean.getAcl());
        invitationFacade.setAttribute(GlobalObjectClientBean.LASTMODIFIER_ATTRIBUTE,
                d4wAppCalendarAppClientBean.getOwner());
        invitationFacade.setAttribute("APPCALENDARAPP",
                d4wAppCalendarAppClientBean);
        // Without this option no description attribute is passed to the facade on either path.
        if (def.getSystemOption("D4wAppCalendarInvitationDescription") != null) {
            invitationFacade.setAttribute(GlobalObjectClientBean.DESCRIPTION_ATTRIBUTE,
                    (String) def.getSystemOption("D4wAppCalendarInvitationDescription"));
        }

        invitationFacade.setDestinationFolder(d4wAppCalendarAppClientBean);

        D4wAppCalendarInvitationClientBean invitation = null;
        // Example: on an update where the appointment already has an invitation, update() is
        // called and the name, ACL, last modifier and description are written again.
        if (orgInvitation != null) {
            invitation = (D4wAppCalendarInvitationClientBean) invitationFacade.update();
        } else {
            invitation = (D4wAppCalendarInvitationClientBean) invitationFacade.create();
        }
        return invitation;
    }

    /***************************************************************************************
     * normiert auf Millisekunden und Sekunden auf 0
     */
    private GregorianCalendar getGregCal(Date d) {
        // Expects a non-null date. Example: 10:15:42.789 becomes 10:15:00.000, so two dates that
        // differ only in seconds or milliseconds give equal millisecond values in
        // executeBeforeUpdate. Minutes and larger fields are kept.
        GregorianCalendar gDate = new GregorianCalendar();
        gDate.setTime(d);
        // damit beim zurueckwandeln in Date kein anderer Wert entsteht!!
        gDate.set(Calendar.MILLISECOND, 0);
        gDate.set(Calendar.SECOND, 0);
        return gDate;
    }

    /**
     * Runs before the change is stored, so clientBean still holds the old dates while def holds
     * the new ones. Feedback is reset only when the dates change; the invitation is rebuilt on
     * every update that passes the guard.
     */
    @Override
    public void executeBeforeUpdate(SessionController sessionController,
            SuperObjectClientBeanDefinition def, SuperObjectClientBean clientBean) throws Exception {
        if (!sessionController.isInSychronization()) {
            D4wAppCalendarAppClientBean d4wAppCalendarAppClientBean = (D4wAppCalendarAppClientBean) clientBean;
            GlobalObjectClientBeanDefinition gDef = (GlobalObjectClientBeanDefinition) def;
            // Work is skipped only for a definition whose sole attribute is the class id and which
            // has no invitation description option. Example: zero attributes, two attributes, or
            // one attribute other than CLASS_ID all pass the guard.
            if (gDef.getAttributes().size() != 1
                    || !gDef.getAttributes().containsKey(GlobalObjectEntity.CLASS_ID)
                    || def.getSystemOption("D4wAppCalendarInvitationDescription") != null) {
                // Nur wenn nicht nur die ID gesetzt ist, oder wenn D4wAppCalendarInvitationDescription
                // gesetzt ist, sodass nur die Einladungsmail erzeugt werden soll.
                // Wenn sich hier Werte aendern, muss u.U. wieder jeder zustimmen!!!
                GregorianCalendar newStartDate = null;
                GregorianCalendar newEndDate = null;
                AttributeValue avStartDate = def.getAttribute("APPSTARTDATE");
                if (avStartDate != null)
                    newStartDate = getGregCal(avStartDate.getDate());
                AttributeValue avEndDate = def.getAttribute("APPENDDATE");
                if (avEndDate != null)
                    newEndDate = getGregCal(avEndDate.getDate());
                // Both dates must be present in def; a definition that changes only the start date
                // or only the end date leaves feedback untouched.
                if (newStartDate != null && newEndDate != null) {

                    // The stored dates are truncated the same way, so the comparison is at minute
                    // precision. Example: stored 09:00:30 and new 09:00:00 compare equal, so no
                    // reset happens.
                    GregorianCalendar startDate = getGregCal(d4wAppCalendarAppClientBean.getAppStartDate());
                    GregorianCalendar endDate = getGregCal(d4wAppCalendarAppClientBean.getAppEndDate());
                    if (startDate.getTime().getTime() != newStartDate.getTime().getTime()
                            || endDate.getTime().getTime() != newEndDate.getTime().getTime()) {
                        System.err.println("Start or EndDate has changed");
                        D4wAppCalendarFeedbackClientBean feedBack = d4wAppCalendarAppClientBean
                                .getD4wAppCalendarFeedback();
                        // The feedback object is updated with only its last modifier set to the
                        // appointment's owner.
                        if (feedBack != null) {
                            SuperObjectClientBeanDefinition defFeedback = feedBack
                                    .getNewDefinition(sessionController);
                            defFeedback
                                    .setAttribute(
                                            GlobalObjectClientBean.LASTMODIFIER_ATTRIBUTE,
                                            AttributeValue.newAttributeValueObject(d4wAppCalendarAppClientBean
                                                    .getOwner()));
                            feedBack.update(defFeedback);
                        }

                        // Every participant's feedback is cleared, because changed dates need new
                        // answers from all of them.
                        resetAllFeedback(sessionController, def, d4wAppCalendarAppClientBean);
                    }
                }

                // Rebuilt even when the dates did not change, for example when only the invitation
                // description option is set.
                @SuppressWarnings("unused")
                D4wAppCalendarInvitationClientBean invitation = createInvitation(sessionController,
                        d4wAppCalendarAppClientBean, def);
            }

        }
        // The superclass hook runs whether or not the guard let the appointment logic run.
        super.executeBeforeUpdate(sessionController, def, clientBean);
    }

    /***************************************************************************************
     * aktualisiert Benutzer, Rueckmeldungen und Erinnerungen
     */
    @Override
    public void executeAfterUpdate(SessionController sessionController,
            SuperObjectClientBeanDefinition def, SuperObjectClientBean clientBean) throws Exception {
        // The guard matches executeBeforeUpdate, except that the feedback or reminder option lets
        // a definition with only the class id through, and the invitation description option does
        // not. Participants are added first, so a newly added user already has a participation
        // object when the feedback and reminder steps look it up.
        if (!sessionController.isInSychronization()) {
            GlobalObjectClientBeanDefinition gDef = (GlobalObjectClientBeanDefinition) def;
            if (gDef.getAttributes().size() != 1
                    || !gDef.getAttributes().containsKey(GlobalObjectEntity.CLASS_ID)
                    || def.getSystemOption("changeD4wAppCalendarUserAppFeedback") != null
                    || def.getSystemOption("changeD4wAppCalendarUserAppReminder") != null) {
                // Nur wenn nicht nur die ID gesetzt ist.
                System.err.println("executeAfterUpdate");
                D4wAppCalendarAppClientBean d4wAppCalendarAppClientBean = (D4wAppCalendarAppClientBean) clientBean;
                addOrRemoveUserToAppointment(sessionController, def, d4wAppCalendarAppClientBean);
                updateFeedback(sessionController, def, d4wAppCalendarAppClientBean);
                updateReminderState(sessionController, def, d4wAppCalendarAppClientBean);
                // Runs after updateReminderState, so the user whose reminder was set just before
                // is still recorded in ReminderSetForUser when the loop starts.
                updateAllReminderState(sessionController, def, d4wAppCalendarAppClientBean);
            }
        }
        super.executeAfterUpdate(sessionController, def, clientBean);

    }

    /***************************************************************************************
     * setzt die Rueckmeldung eines Benutzers (Name, Text, Status)
     */
    private void updateFeedback(SessionController sessionController,
            SuperObjectClientBeanDefinition def, D4wAppCalendarAppClientBean d4wAppCalendarAppClientBean)
            throws Exception {
        // The option must be a String array of exactly three entries: user name, feedback text,
        // and state as a decimal integer string. Example: {"user1", "text", "2"} sets that user's
        // participation description to "text" and APPUSERFEEDBACKSTATE to 2, with user1 as last
        // modifier.
        if (def.getSystemOption("changeD4wAppCalendarUserAppFeedback") != null) {
            Object option = def.getSystemOption("changeD4wAppCalendarUserAppFeedback");
            String[] values = (String[]) option;
            if (values != null) {
                int len = values.length;
                // Arrays of any other length are ignored without any update.
                if (len == 3) {
                    String userName = values[0];
                    String feedback = values[1];
                    String feedbackState = values[2];
                    DirectoryUserObjectClientBean user = sessionController
                            .getUserByName(userName);
                    D4wAppCalendarUserAppClientBean userAppBean = d4wAppCalendarAppClientBean
                            .getD4wAppCalendarUserApp(user);
                    // A user without a participation on this appointment gets no participation
                    // update, but the feedback object below is still updated.
                    if (userAppBean != null) {
                        SuperObjectClientBeanDefinition defUserApp = userAppBean
                                .getNewDefinition(sessionController);
                        defUserApp.setAttribute(GlobalObjectClientBean.DESCRIPTION_ATTRIBUTE,
                                AttributeValue.newAttributeValueObject(feedback));
                        defUserApp.setAttribute("APPUSERFEEDBACKSTATE",
                                AttributeValue.newAttributeValueObject(new Integer(feedbackState)));
                        defUserApp.setAttribute(GlobalObjectClientBean.LASTMODIFIER_ATTRIBUTE,
                                AttributeValue.newAttributeValueObject(user));
                        userAppBean.update(defUserApp);
                    }
                    D4wAppCalendarFeedbackClientBean feedbackBean = d4wAppCalendarAppClientBean
                            .getD4wAppCalendarFeedback();
                    // The shared feedback object records the answering user as last modifier.
                    if (feedbackBean != null) {
                        SuperObjectClientBeanDefinition defFeedback = feedbackBean
                                .getNewDefinition(sessionController);
                        defFeedback.setAttribute(GlobalObjectClientBean.LASTMODIFIER_ATTRIBUTE,
                                AttributeValue.newAttributeValueObject(user));
                        feedbackBean.update(defFeedback);
                    }

                }
            }
        }
    }

    /***************************************************************************************
     * setzt die Rueckmeldungen aller Benutzer zurueck
     */
    private void resetAllFeedback(SessionController sessionController,
            @SuppressWarnings("unused") SuperObjectClientBeanDefinition def,
            D4wAppCalendarAppClientBean d4wAppCalendarAppClientBean) throws Exception {
        // Clears each participation: empty description, feedback state 0, and its own owner as
        // last modifier. A null array leaves everything unchanged; def is not read.
        D4wAppCalendarUserAppClientBean[] allApps = d4wAppCalendarAppClientBean.getAllD4wAppCalendarUserApp();
        if (allApps != null) {
            int len = allApps.length;
            for (int i = 0; i < len; i++) {
                SuperObjectClientBeanDefinition defUserApp = allApps[i].getNewDefinition(sessionController);
                defUserApp.setAttribute(GlobalObjectClientBean.DESCRIPTION_ATTRIBUTE,
                        AttributeValue.newAttributeValueObject(""));
                defUserApp.setAttribute("APPUSERFEEDBACKSTATE",
                        AttributeValue.newAttributeValueObject(new Integer(0)));
                defUserApp.setAttribute(GlobalObjectClientBean.LASTMODIFIER_ATTRIBUTE,
                        AttributeValue.newAttributeValueObject(allApps[i].getOwner()));
                allApps[i].update(defUserApp);
            }
        }
    }

    /***************************************************************************************
     * setzt die Erinnerung bzw. den naechsten Erinnerungszeitpunkt eines Benutzers
     */
    private void updateReminderState(SessionController sessionController,
            SuperObjectClientBeanDefinition def, D4wAppCalendarAppClientBean d4wAppCalendarAppClientBean)
            throws Exception {
        // Uses the reminder option first; only when it is absent does it read the next-recall-time
        // option and treat the value as a next reminder time. Both options expect a String array
        // of two entries: user name and value.
        System.err.println("updateReminderState");
        if (def.getSystemOption("changeD4wAppCalendarUserAppReminder") != null
                || def.getSystemOption("changeD4wAppCalendarUserAppNextRecallTime") != null) {
            boolean isNextTimeReminder = false;
            Object option = def.getSystemOption("changeD4wAppCalendarUserAppReminder");
            String[] values = (String[]) option;
            // A missing reminder option means the next-recall-time option, which satisfied the
            // guard above, supplies the values.
            if (values == null) {
                // Naechster Erinnerungszeitpunkt als Option gesetzt
                isNextTimeReminder = true;
                option = def.getSystemOption("changeD4wAppCalendarUserAppNextRecallTime");
                values = (String[]) option;
            }
            if (values != null) {
                int len = values.length;
                // Arrays of any other length are ignored.
                if (len == 2) {
                    String userName = values[0];
                    String reminderState = values[1];
                    DirectoryUserObjectClientBean user = sessionController
                            .getUserByName(userName);
                    String uId = (String) def.getSystemOption("ReminderSetForUser");
                    // Example: if addUserToAppointment already recorded "42" for the creator, a
                    // reminder option for the user with id 42 is skipped. Otherwise the id is
                    // recorded first and the reminder applied.
                    if (uId == null || !uId.equals("" + user.getId())) {
                        // Sonst wird das mehrmals aufgerufen.
                        def.setSystemOption("ReminderSetForUser", "" + user.getId());
                        D4wAppCalendarUserAppClientBean userApp = d4wAppCalendarAppClientBean
                                .getD4wAppCalendarUserApp(user);
                        if (userApp != null) {
                            SuperObjectClientBeanDefinition defUserApp = userApp
                                    .getNewDefinition(sessionController);
                            // A next reminder time goes to the participation's definition as
                            // system options, while a plain reminder is parsed into an Integer and
                            // stored as the APPUSERREMINDER attribute.
                            if (isNextTimeReminder) {
                                defUserApp.setSystemOption("isNextTimeReminder", "true");
                                defUserApp.setSystemOption("nextTimeReminder", "" + reminderState);
                            } else {
                                defUserApp.setAttribute(
                                        "APPUSERREMINDER",
                                        AttributeValue.newAttributeValueObject(new Integer(reminderState)));
                            }
                            userApp.update(defUserApp);
                        }
                    }
                }
            }
        }
    }

    // Setzt die Erinnerungen aller Benutzer neu, wenn das Startdatum gesetzt ist.
    private void updateAllReminderState(SessionController sessionController,
            SuperObjectClientBeanDefinition def, D4wAppCalendarAppClientBean d4wAppCalendarAppClientBean)
            throws Exception {
        // Runs only when def carries APPSTARTDATE with a non-null value. For each participation it
        // re-applies the current reminder value unchanged through setAppUserReminder.
        System.err.println("updateAllReminderState");
        AttributeValue av = def.getAttribute("APPSTARTDATE");

        if (av != null && av.getAttributeValue() != null) {
            D4wAppCalendarUserAppClientBean[] userApp = d4wAppCalendarAppClientBean
                    .getAllD4wAppCalendarUserApp();
            if (userApp != null) {
                int len = userApp.length;
                System.err.println("Found userApp: " + len);
                for (int i = 0; i < len; i++) {
                    System.err.println("Found userApp for user: " + userApp[i].getOwner().getName());
                    String uId = (String) def.getSystemOption("ReminderSetForUser");
                    // ReminderSetForUser is overwritten on each pass, so each owner is checked
                    // only against the previous one. Example: option "42" and owners 42, 7, 42
                    // give skip, apply (option "7"), apply (option "42").
                    if (uId == null || !uId.equals("" + userApp[i].getOwner().getId())) {
                        // Sonst wird das mehrmals aufgerufen.
                        def.setSystemOption("ReminderSetForUser", "" + userApp[i].getOwner().getId());
                        userApp[i].setAppUserReminder(userApp[i].getAppUserReminder());
                    }
                }
            }
        }
    }

    /***************************************************************************************
     * aktualisiert die Benutzer
     */
    private void addOrRemoveUserToAppointment(SessionController sessionController,
            SuperObjectClientBeanDefinition def, D4wAppCalendarAppClientBean d4wAppCalendarAppClientBean)
            throws Exception {
        // Add runs before remove, and each option is cleared from def when it is read. Example: a
        // user listed in both options is first added and then removed again, unless that user owns
        // the appointment.
        addUserToAppointment(sessionController, def, d4wAppCalendarAppClientBean,
                getDirectoryUserFromSystemOption(sessionController, def,
                        "AddUserTo_D4wAppCalendarApp", false));
        // Wenn der Eintragende hinzugefuegt wurde, aber keine oder andere
        // Aenderungen gemacht wurden,
        // dann darf dieser nicht geloescht werden ! Vorsichtig sein mit der ReminderSetForUser !!!
        removeUserFromAppointment(sessionController, def, d4wAppCalendarAppClientBean,
                getDirectoryUserFromSystemOption(sessionController, def,
                        "RemoveUserFrom_D4wAppCalendarApp", false));
    }

    /***************************************************************************************
     * entfernt die User (ausser dem Besitzer)
     */
    private void removeUserFromAppointment(SessionController sessionController,
            @SuppressWarnings("unused") SuperObjectClientBeanDefinition def,
            D4wAppCalendarAppClientBean d4wAppCalendarAppClientBean,
            DirectoryUserObjectClientBean[] users) throws Exception {
        // The appointment owner is never removed; ids are compared as long values. Users with no
        // participation on this appointment are skipped, and def is not read.
        if (users != null) {
            int len = users.length;
            for (int i = 0; i < len; i++) {
                DirectoryUserObjectClientBean user = users[i];
                if (user.getId().longValue() != d4wAppCalendarAppClientBean.getOwner().getId()
                        .longValue()) {

                    D4wAppCalendarUserAppClientBean d4wAppCalendarUserApp = d4wAppCalendarAppClientBean
                            .getD4wAppCalendarUserApp(user);
                    if (d4wAppCalendarUserApp != null)
                        d4wAppCalendarUserApp.delete();
                }
            }
        }
    }

    /***************************************************************************************
     * Ein User wird hinzugefuegt
     */
    private void addUserToAppointment(SessionController sessionController,
            SuperObjectClientBeanDefinition def, D4wAppCalendarAppClientBean d4wAppCalendarAppClientBean,
            DirectoryUserObjectClientBean[] users) throws Exception {
        // The "Private" ACL is looked up once and used for every new participation. Only users
        // without a participation on this appointment get one, named with the class name, the user
        // name and the ID placeholder, and owned by that user.
        AccessControlListObjectClientBean acl = sessionController.getAclByName("Private");
        if (users != null) {
            int len = users.length;
            for (int i = 0; i < len; i++) {
                DirectoryUserObjectClientBean user = users[i];
                if (d4wAppCalendarAppClientBean.getD4wAppCalendarUserApp(user) == null) {
                    D4wAppCalendarUserAppSessionFacade facade = new D4wAppCalendarUserAppSessionFacade(
                            sessionController);
                    facade.setWithTransaction(true);
                    facade.setNameWithId(true);
                    facade.setAttribute(
                            GlobalObjectClientBean.NAME_ATTRIBUTE,
                            D4wAppCalendarUserAppClientBean.CLASS_NAME + "_" + user.getName() + "_"
                                    + "$$ID$$");// Name_User_$$ID$$
                    facade.setAccessControlList(acl);
                    facade.setAttribute("APPOWNER", user);
                    facade.setAttribute(GlobalObjectClientBean.OWNER_ATTRIBUTE, user);
                    facade.setAttribute(GlobalObjectClientBean.LASTMODIFIER_ATTRIBUTE, user);
                    facade.setAttribute("APPCALENDARAPP",
                            d4wAppCalendarAppClientBean);

                    // Only the creator's participation takes its reminder from the
                    // reminder-from-creator option.
                    if (def.getSystemOption("CreatorFrom_D4wAppCalendarApp") != null) { // Folgender Block dient nur dafuer den Eintragenden zu setzen, wenn dieser auch gesetzt wurde!
                        String creator = (String) def.getSystemOption("CreatorFrom_D4wAppCalendarApp");
                        // User kann ne Id oder ne Name sein!!!
                        if (creator.equalsIgnoreCase("" + user.getId())
                                || creator.equalsIgnoreCase(user.getName())) {// User ist der Creator
                            if (def.getSystemOption("ReminderStateFromCreator_D4wAppCalendarApp") != null) {
                                String uId = (String) def.getSystemOption("ReminderSetForUser");
                                // Here an equal recorded id still allows the reminder, unlike
                                // updateReminderState, where an equal id blocks it. Recording the
                                // id below keeps the later reminder steps from overwriting the
                                // creator's value.
                                if (uId == null || uId.equals("" + user.getId())) {
                                    // Wenn nicht gesetzt oder gleich, dann darf das gesetzt werden!
                                    Integer reminder = new Integer((String) def
                                            .getSystemOption("ReminderStateFromCreator_D4wAppCalendarApp"));
                                    facade.setAttribute("APPUSERREMINDER",
                                            reminder);
                                    def.setSystemOption("ReminderSetForUser", "" + user.getId());
                                }
                            }
                        }
                    }

                    // The appointment is the destination folder, so each participation is stored
                    // inside it.
                    facade.setDestinationFolder(d4wAppCalendarAppClientBean);
                    D4wAppCalendarUserAppClientBean bean = (D4wAppCalendarUserAppClientBean) facade.create();
                }
            }
        }
    }

    /****************************************************************************************
     * sucht eine Auflistung von Benutzern aus der Appointment-Definition (Add or Remove)
     */
    private DirectoryUserObjectClientBean[] getDirectoryUserFromSystemOption(
            SessionController sessionController, SuperObjectClientBeanDefinition def, String optionName,
            @SuppressWarnings("unused") boolean noDefinitionGetLoginUser) throws Exception {
        // Markieren welche Nutzerbeans hinzugefuegt werden sollen, oder
        // welche entfernt werden sollen.
        Vector allUser = new Vector();
        DirectoryUserObjectClientBean[] users = null;
        Object option = null;
        // Accepts three forms: String names resolved with getUserByName, Long ids resolved with
        // getGlobalObjectById, or DirectoryUserObjectClientBean objects returned as given. Unknown
        // names and failed id lookups are dropped. The result is null when the option is absent,
        // has another type, or nothing resolved. Example: {"a", "b"} with only "a" known gives a
        // one-element array.
        if (def.getSystemOption(optionName) != null) {
            System.err.println("getDirectoryUserFromSystemOption : " + optionName);
            option = def.getSystemOption(optionName);
            if (option instanceof String[]) {
                String[] objArr = (String[]) option;
                int len = objArr.length;
                for (int i = 0; i < len; i++) {
                    DirectoryUserObjectClientBean du = sessionController.getUserByName(objArr[i]);
                    if (du != null)
                        allUser.addElement(du);
                }
            } else if (option instanceof Long[]) {
                Long[] objArr = (Long[]) option;
                int len = objArr.length;
                for (int i = 0; i < len; i++) {
                    DirectoryUserObjectClientBean du = null;
                    try {
                        du = (DirectoryUserObjectClientBean) sessionController
                                .getGlobalObjectById(objArr[i]);
                    } catch (Exception e) {
                        // nicht gefundene Benutzer werden uebersprungen
                    }
                    if (du != null)
                        allUser.addElement(du);
                }
            } else if (option instanceof DirectoryUserObjectClientBean[]) {
                // Resolved beans leave allUser empty, so the check below keeps this array as the
                // result.
                users = (DirectoryUserObjectClientBean[]) option;
            }
        }
        // An empty list leaves users as it was, null or the given bean array.
        int len = allUser.size();
        if (len > 0) {
            users = new DirectoryUserObjectClientBean[len];
            for (int i = 0; i < len; i++) {
                users[i] = (DirectoryUserObjectClientBean) allUser.elementAt(i);
                System.err.println("getDirectoryUserFromSystemOption user gefunden: " + i + " "
                        + users[i].getName());
            }

        }
        // Option wird geloescht, sodass sie nur einmal ausgewertet wird.
        def.setSystemOption(optionName, null);
        return users;
    }

}
