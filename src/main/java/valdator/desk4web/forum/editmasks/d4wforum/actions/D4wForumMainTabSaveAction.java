/*
 * Saves the forum edit mask's main tab in two phases that share state through the EditMaskContext.
 * preSaveTabValues builds a D4wForumSessionFacade, configures it to create (objectIds null or
 * "-1") or to update, copies subject, description and text into it, and stores the facade and a
 * create flag in the context. postSaveTabValues takes both back, so preSave must run first on the
 * same context. After saving, if the form's toEventAssistance is "true" and the object is not
 * already covered, it adds an EventAssistance profile entry for the user and publishes a settings
 * message. isObjectAlredyMonitored is also called by the load action.
 */
package valdator.desk4web.forum.editmasks.d4wforum.actions;

import valdator.commons.string.StringConverterUtils;
import valdator.commons.string.StringUtils;
import valdator.desk4web.forum.ejb.client.beans.D4wForumClientBean;
import valdator.desk4web.forum.sessionfacade.beans.D4wForumSessionFacade;
import valdator.roi.ejb.client.beans.AppUserProfileObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.messaging.common.MessageBean;
import valdator.roi.ejb.messaging.common.MessageUtils;
import valdator.roi.sessionfacade.beans.AppUserProfileObjectSessionFacade;
import valdator.roiwebui.editmasks.actionforms.GenericEditMaskActionForm;
import valdator.roiwebui.editmasks.beans.CloseTabInfoBean;
import valdator.roiwebui.editmasks.common.EditMaskContext;
import valdator.roiwebui.editmasks.common.EditMaskSaveActionInterface;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class D4wForumMainTabSaveAction implements EditMaskSaveActionInterface {

  public ActionForward preSaveTabValues(EditMaskContext editMaskContext
      , GenericEditMaskActionForm actionForm
      , HttpServletRequest request
      , SessionController sessionController
      , ActionMapping mapping) throws Exception {

    ActionForward actionForward = null;

    boolean create = true;
    D4wForumSessionFacade forumSessionFacade = null;

    // folderId is the parent: a folder for a new topic, or the answered entry for an answer, as
    // set by the load action.
    GlobalObjectClientBean folder = sessionController.getGlobalObjectById(new Long(actionForm.getFolderId()));

    forumSessionFacade = new D4wForumSessionFacade(sessionController);
    forumSessionFacade.setWithTransaction(true);
    editMaskContext.setAttribute("sessionFacade", forumSessionFacade);

    if (actionForm.getObjectIds()==null || actionForm.getObjectIds().equals("-1")) {
      //Create
      if (folder instanceof FolderObjectClientBean) {
        // A folder parent becomes the destination folder. Any other parent is treated as a forum
        // entry and passed by id as the destination forum.
        forumSessionFacade.setDestinationFolder((FolderObjectClientBean) folder);
      } else {
        forumSessionFacade.setDestinationForum(folder.getId());
      }
      forumSessionFacade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE,D4wForumClientBean.CLASS_NAME + "_$$ID$$.txt");
    } else {
      //Update
      StringTokenizer st = new StringTokenizer(actionForm.getObjectIds(),",");
      String objectId=st.nextElement().toString();
      forumSessionFacade.setGlobalObject(new Long(objectId));
      create = false;
    }

    // The flag is boxed because the context holds objects, and postSaveTabValues unboxes it to
    // choose between create and update.
    editMaskContext.setAttribute("create", new Boolean(create));
    forumSessionFacade.setAttribute("SUBJECT", actionForm.getAttribute("subject"));
    forumSessionFacade.setAttribute(D4wForumClientBean.DESCRIPTION_ATTRIBUTE, actionForm.getAttribute("description"));
    new StringUtils();
    forumSessionFacade.setNameWithId(true);
    // The form text becomes the object's content through a stream.
    forumSessionFacade.setContentStream(StringConverterUtils.toStream((String) actionForm.getAttribute("text")));

    return actionForward;
  }

  public ActionForward postSaveTabValues(EditMaskContext editMaskContext
      , GenericEditMaskActionForm actionForm
      , HttpServletRequest request
      , SessionController sessionController
      , ActionMapping mapping) throws Exception {

    ActionForward actionForward = null;
    boolean create = true;
    D4wForumSessionFacade forumSessionFacade = null;
    forumSessionFacade = (D4wForumSessionFacade) editMaskContext.getAttribute("sessionFacade");
    // If preSave has not stored "create" in this context, the unboxing throws
    // NullPointerException.
    create = ((Boolean) editMaskContext.getAttribute("create")).booleanValue();
    GlobalObjectClientBean modifiedObject = null;

    if (create) {
      modifiedObject = forumSessionFacade.create();
    } else {
      modifiedObject = forumSessionFacade.update();
    }

    //---------------Monitoring-----------------------
    String toEventAssistance = (String) actionForm.getAttribute("toEventAssistance");
    if(toEventAssistance != null && toEventAssistance.equals("true")){
      // Monitoring is keyed on the id of the saved object's main object, not on the saved object
      // itself.
      Long objectId = modifiedObject.getMainObject().getId();
      // This check avoids a second profile entry when the id already appears among the object's
      // folder path objects.
      if(!isObjectAlredyMonitored(sessionController, objectId)){
          //Der Benutzer hat sich entschieden diesen Themenbereich zu ueberwachen
        AppUserProfileObjectSessionFacade auposf =
            new AppUserProfileObjectSessionFacade(sessionController);
        auposf.setWithTransaction(true);
        // The keyword is the object id under application "EventAssistance".
        // isObjectAlredyMonitored reads exactly these keywords back through getAppKeyWord.
        auposf.setKeyword(objectId.toString());
        auposf.setApplication("EventAssistance");
        auposf.setValue("");
        auposf.create();

        MessageUtils mu = new MessageUtils();
        MessageBean mb = new MessageBean();
        // The message carries the login user's id and is published on the topic named by its
        // eventType.
        mb.setObjectProperty("value", sessionController.getLoginUser().getId());
        mb.setObjectProperty("eventType", "eventAssistanceSettingsListener");
        mb.setObjectProperty("className", "");
        mu.publishToTopic(
            "eventAssistanceSettingsListener", mb, true);
      }
    }
    //-------------------------------------------------

    editMaskContext.setAttribute("modifiedObject", modifiedObject);

    // Enable close tab functionality inside ui
    CloseTabInfoBean closeTabInfo = new CloseTabInfoBean();
    // The bean in the request asks the UI to close this tab and refresh the portal tab.
    closeTabInfo.setActualTabNumber(actionForm.getMyTabNumber());
    closeTabInfo.setPortalTabNumber(actionForm.getPortalTabNumber());
    closeTabInfo.setRefresh(true);
    request.setAttribute("CloseTabInfoBean", closeTabInfo);

    return actionForward;
  }

  /**
   * Gathers the id of every object in every vector returned by getAllFolderPathObjects into the
   * key set of a Hashtable. It then parses each of the user's EventAssistance profile keywords as
   * a Long and returns true on the first keyword found among those ids. Example: paths {[1, 5, 9]}
   * and keywords "5" and "7" return true at "5". A non-numeric keyword throws
   * NumberFormatException.
   */
  public static boolean isObjectAlredyMonitored(SessionController sessionController,
      Long objectId) throws Exception{

      GlobalObjectClientBean go = sessionController.getGlobalObjectById(objectId);

      Hashtable folderObjects = go.getAllFolderPathObjects();
      Hashtable allFolderIds = new Hashtable();
      if(folderObjects != null
          && !folderObjects.isEmpty()){
        Iterator values = folderObjects.values().iterator();
        while(values.hasNext()){
          Vector folderList = (Vector) values.next();
          int len = folderList.size();
          for(int i=0; i < len; i++){
            Long folderId = ((GlobalObjectClientBean) folderList.get(i)).getId();
            if(!allFolderIds.contains(folderId)){
              allFolderIds.put(folderId, "");
            }
          }
        }
      }

      AppUserProfileObjectClientBean[] appUp = sessionController.getLoginUser()
      .getApplicationUserProfiles("EventAssistance");
      ArrayList monitoredObjectIds = new ArrayList();
      if(appUp != null){
        int len = appUp.length;
        for(int i=0; i<len; i++){
          monitoredObjectIds.add(new Long(appUp[i].getAppKeyWord()));
        }
      }

      int len = monitoredObjectIds.size();
      for(int i=0; i < len; i++){
        if(allFolderIds.containsKey(monitoredObjectIds.get(i))){
          return true;
        }
      }

      // This result also comes back when there are no profiles or the path table is null or empty.
      return false;
  }
}
