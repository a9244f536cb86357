/*
 * Writes the user edit mask's main tab back through a transactional user session facade. With an
 * object id the existing user is updated after an edit-access check; without one a new user is
 * created in the form's folder, and only then is the user name taken from the form. Form strings
 * become facade values: megabytes to bytes, semicolon lists to arrays, an empty password to null,
 * role names kept only when they exist. After create or update, the returned user bean drives the
 * alias update through UserManager and the sending-address profile, and a close-tab bean is put on
 * the request.
 */
package valdator.roiwebui.editmasks.userobject.actions;

import valdator.roi.ejb.client.beans.AppUserProfileObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.UserManager;
import valdator.roi.ejb.common.UserManagerBean;
import valdator.roi.sessionfacade.beans.AppUserProfileObjectSessionFacade;
import valdator.roi.sessionfacade.beans.DirectoryUserObjectSessionFacade;
import valdator.roiwebui.editmasks.actionforms.GenericEditMaskActionForm;
import valdator.roiwebui.editmasks.beans.CloseTabInfoBean;
import valdator.roiwebui.editmasks.common.EditMaskContext;
import valdator.roiwebui.editmasks.common.EditMaskHelper;
import valdator.roiwebui.editmasks.common.EditMaskSaveActionInterface;

import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class UserObjectMainTabSaveAction implements EditMaskSaveActionInterface {

   public UserObjectMainTabSaveAction() {
      super();
   }

   /**
    * Returns the access-check forward on refusal, otherwise null; checkbox attributes count by
    * presence, and each text attribute read with toString must be present or the save ends in a
    * NullPointerException.
    */
   public ActionForward preSaveTabValues(EditMaskContext editMaskContext, GenericEditMaskActionForm actionForm,
         HttpServletRequest request, SessionController sessionController, ActionMapping mapping) throws Exception {
      ActionForward actionForward = null;
      // The folder is only handed to the facade when creating, but it is looked up in both cases,
      // so the folder id must parse as a number either way.
      FolderObjectClientBean folder = (FolderObjectClientBean) sessionController.getGlobalObjectById(new Long(
            actionForm.getFolderId()));
      DirectoryUserObjectSessionFacade userSessionFacade = new DirectoryUserObjectSessionFacade(sessionController);
      userSessionFacade.setWithTransaction(true);
      boolean create = true;
      if (actionForm.getObjectIds() != null) {
         // Object ids may be a comma-separated list; only the first id is edited.
         StringTokenizer st = new StringTokenizer(actionForm.getObjectIds(), ",");
         String objectId = st.nextElement().toString();
         EditMaskHelper editMaskHelper = new EditMaskHelper();
         actionForward = editMaskHelper.checkObjectEditAccess(request, mapping, sessionController, objectId,
               "valdator.roiwebui.editmask.userobject.NoAccess");
         if (actionForward != null) {
            return actionForward;
         }
         userSessionFacade.setGlobalObject(new Long(objectId));
         create = false;
      } else {
         userSessionFacade.setDestinationFolder(folder);
         create = true;
      }
      if (create) {
         // The user name reaches the facade only on create.
         userSessionFacade.setUserName(actionForm.getAttribute("name").toString());
      }
      userSessionFacade.setDescription(actionForm.getAttribute("description").toString());
      userSessionFacade.setFamilyName(actionForm.getAttribute("familyName").toString());
      userSessionFacade.setGivenName(actionForm.getAttribute("givenName").toString());
      userSessionFacade.setLanguage(actionForm.getAttribute("language").toString());
      userSessionFacade.setMandatorIdentifier((String) actionForm.getAttribute("mandatorIdentifier"));

      String quota = (String) actionForm.getAttribute("quotaAllocatedStorage");
      long quotaI = -1;
      // Blank or missing input means -1; otherwise the value is megabytes, so "500" becomes
      // 524288000 bytes, and a non-numeric entry makes Long.parseLong throw.
      if ((quota != null) && (quota.trim().length() != 0)) {
         quotaI = Long.parseLong(quota);
         quotaI = quotaI * 1024 * 1024;
      } else {
         quotaI = -1;
      }
      userSessionFacade.setQuotaAllocatedStorage(quotaI);
      // Only presence matters, since an unchecked checkbox is absent from the form.
      if (actionForm.getAttribute("adminEnabled") != null) {
         userSessionFacade.setAdminEnabled(true);
      } else {
         userSessionFacade.setAdminEnabled(false);
      }
      userSessionFacade.setCredentialManager(actionForm.getAttribute("credentialManager").toString());
      // Aliases are split on ';' and every whitespace character is removed from each part, so "a;
      // b c" gives "a" and "bc"; two adjacent semicolons yield no empty token.
      StringTokenizer st = new StringTokenizer(actionForm.getAttribute("aliases").toString(), ";");
      int aliasesLen = st.countTokens();
      String[] aliases = new String[aliasesLen];
      for (int i = 0; i < aliasesLen; i++) {
         aliases[i] = st.nextToken().replaceAll("[\\s]*", "");
      }
      // Aliases are only collected here and applied after the user exists.
      UserManagerBean umb = new UserManagerBean();
      umb.setAliases(aliases);
      umb.setUserName(actionForm.getAttribute("name").toString());
      String passWord = actionForm.getAttribute("passWord1").toString();
      // An empty password is passed to the facade as null.
      if (passWord.equals("")) {
         passWord = null;
      }
      userSessionFacade.setPassWord(passWord);
      st = new StringTokenizer(actionForm.getAttribute("emailAddress").toString(), ";");
      int emlLen = st.countTokens();
      String[] emailAddresses = new String[emlLen];
      for (int i = 0; i < emlLen; i++) {
         emailAddresses[i] = st.nextToken().replaceAll("[\\s]*", "");
      }
      userSessionFacade.setEmailAddresses(emailAddresses);

      String defaultRoleName = actionForm.getAttribute("defaultRole").toString();
      // The default role is kept only if a user by that name exists, the associated role below
      // only if such a group exists; otherwise null is passed.
      if (sessionController.getUserByName(defaultRoleName) != null) {
         userSessionFacade.setDefaultRoleName(defaultRoleName);
      } else {
         userSessionFacade.setDefaultRoleName(null);
      }

      String associatedRoleName = actionForm.getAttribute("associatedRole").toString();
      if (sessionController.getGroupByName(associatedRoleName) != null) {
         userSessionFacade.setAssociatedRoleName(associatedRoleName);
      } else {
         userSessionFacade.setAssociatedRoleName(null);
      }

      // The flag is passed as the string "true" or "false".
      if (actionForm.getAttribute("isRole") != null) {
         userSessionFacade.setIsRole("true");
      } else {
         userSessionFacade.setIsRole("false");
      }

      DirectoryUserObjectClientBean user = null;
      // Create or update must run first, because the alias update and the profile save both take
      // the returned user bean.
      if (create) {
         user = (DirectoryUserObjectClientBean) userSessionFacade.create();
      } else {
         user = (DirectoryUserObjectClientBean) userSessionFacade.update();
      }
      UserManager um = new UserManager(sessionController);
      um.update(umb, user);

      // The saved user is stored in the mask context under "modifiedObject".
      editMaskContext.setAttribute("modifiedObject", user);
      saveSendingEmailAddress(sessionController, user, actionForm);
      // Asks for this tab to be closed with refresh set, through the request attribute
      // "CloseTabInfoBean".
      CloseTabInfoBean closeTabInfo = new CloseTabInfoBean();
      closeTabInfo.setActualTabNumber(actionForm.getMyTabNumber());
      closeTabInfo.setPortalTabNumber(actionForm.getPortalTabNumber());
      closeTabInfo.setRefresh(true);
      request.setAttribute("CloseTabInfoBean", closeTabInfo);
      return null;
   }

   /**
    * Stores the form's mandator identifier as the user's "roi" application profile, updating the
    * existing profile or creating one, in the same steps as saveSendingEmailAddress.
    */
   @SuppressWarnings("unused")
   private void saveMandatorIdentifier(SessionController sessionController, DirectoryUserObjectClientBean user,
         GenericEditMaskActionForm actionForm) throws Exception {
      AppUserProfileObjectSessionFacade auposf = new AppUserProfileObjectSessionFacade(sessionController);
      auposf.setWithTransaction(true);
      AppUserProfileObjectClientBean aupocb = user.getApplicationUserProfile("roi", "valdator.roi.MandatorIdentifier");
      boolean create = true;
      if (aupocb != null) {
         auposf.setGlobalObject(aupocb);
         create = false;
      } else {
         create = true;
      }
      auposf.setValue((String) actionForm.getAttribute("mandatorIdentifier"));
      auposf.setKeyword("valdator.roi.MandatorIdentifier");
      auposf.setApplication("roi");
      auposf.setDirectoryUserObject(user);
      if (create) {
         auposf.create();
      } else {
         auposf.update();
      }
   }

   /**
    * Updates the user's "roi" profile for the sending email address when one exists, else creates
    * it for that user; a null form value is passed on as null.
    */
   private void saveSendingEmailAddress(SessionController sessionController, DirectoryUserObjectClientBean user,
         GenericEditMaskActionForm actionForm) throws Exception {
      AppUserProfileObjectSessionFacade auposf = new AppUserProfileObjectSessionFacade(sessionController);
      auposf.setWithTransaction(true);
      AppUserProfileObjectClientBean aupocb = user.getApplicationUserProfile("roi", "valdator.roi.SendingEmailAddress");
      boolean create = true;
      if (aupocb != null) {
         auposf.setGlobalObject(aupocb);
         create = false;
      } else {
         create = true;
      }
      auposf.setValue((String) actionForm.getAttribute("sendingEmailAddress"));
      auposf.setKeyword("valdator.roi.SendingEmailAddress");
      auposf.setApplication("roi");
      auposf.setDirectoryUserObject(user);
      if (create) {
         auposf.create();
      } else {
         auposf.update();
      }
   }

   /**
    * Nothing is done after saving.
    */
   public ActionForward postSaveTabValues(EditMaskContext editMaskContext, GenericEditMaskActionForm actionForm,
         HttpServletRequest request, SessionController sessionController, ActionMapping mapping) throws Exception {
      return null;
   }

}
