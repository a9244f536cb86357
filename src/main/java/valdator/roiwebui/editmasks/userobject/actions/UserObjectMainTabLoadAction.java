/*
 * Fills the form attributes of the user edit mask's main tab before it is shown. When the form
 * carries an object id, the user is fetched through the session controller and edit access is
 * checked. Only then are names, description, quota figures in megabytes, aliases, email addresses,
 * two application profile values, roles and flags copied into the form. With or without a loaded
 * user, the language choices from the meta database and the credential manager list are added,
 * with the user's own language and credential manager marked. A non-null returned forward means
 * loading stopped; null lets the mask continue.
 */
package valdator.roiwebui.editmasks.userobject.actions;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.roi.ejb.client.beans.AppUserProfileObjectClientBean;
import valdator.roi.ejb.client.beans.ContentQuotaObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryGroupObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.EmailUserProfileObjectClientBean;
import valdator.roi.ejb.client.beans.InfoUserProfileObjectClientBean;
import valdator.roi.ejb.common.BaseCredentialManager;
import valdator.roi.ejb.common.CredentialConfig;
import valdator.roi.ejb.common.QuotaHelper;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.UserManager;
import valdator.roiwebui.common.ListInfoBean;
import valdator.roiwebui.editmasks.actionforms.GenericEditMaskActionForm;
import valdator.roiwebui.editmasks.common.EditMaskContext;
import valdator.roiwebui.editmasks.common.EditMaskHelper;
import valdator.roiwebui.editmasks.common.EditMaskLoadActionInterface;
import valdator.roiwebui.editmasks.userobject.beans.LanguageBean;

import java.text.NumberFormat;
import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Holds no fields; all data passes through the form, the request and the session controller.
 */
public class UserObjectMainTabLoadAction implements EditMaskLoadActionInterface {

   public UserObjectMainTabLoadAction() {
      super();
   }

   /**
    * Returns the access-check forward when the session may not edit the user, otherwise null once
    * all attributes are set; the object id is read as one number, so a non-numeric value makes new
    * Long throw.
    */
   public ActionForward preLoadTabValues(EditMaskContext editMaskContext, GenericEditMaskActionForm actionForm,
         HttpServletRequest request, SessionController sessionController, ActionMapping mapping) throws Exception {
      ActionForward actionForward = null;
      // Preselected credential manager for a new user; replaced by the loaded user's own value
      // when an object id is present.
      String credentialManager = "roi";
      EditMaskHelper editMaskHelper = new EditMaskHelper();
      editMaskHelper.handlePathInfos(sessionController, request, actionForm);
      // Stays null for a new user, so no language gets marked as default below.
      String defaultLang = null;
      if (actionForm.getObjectIds() != null) {
         String objectId = actionForm.getObjectIds();
         DirectoryUserObjectClientBean user = (DirectoryUserObjectClientBean) sessionController.getGlobalObjectById(new Long(
               objectId));
         credentialManager = user.getCredentialManager();
         // Access is checked after the user is fetched but before anything is written to the form,
         // so a refused request leaves the form without user data.
         actionForward = editMaskHelper.checkObjectEditAccess(request, mapping, sessionController, objectId,
               "valdator.roiwebui.editmask.userobject.NoAccess");
         if (actionForward != null) {
            return actionForward;
         }
         InfoUserProfileObjectClientBean infoUser = user.getInfoUserProfile();
         EmailUserProfileObjectClientBean[] emailUser = user.getEmailUserProfiles();

         defaultLang = infoUser.getLanguage();
         actionForm.setAttribute("name", user.getName());
         actionForm.setAttribute("givenName", infoUser.getGivenName());
         actionForm.setAttribute("familyName", infoUser.getFamilyName());
         actionForm.setAttribute("description", user.getDescription());
         ContentQuotaObjectClientBean quota = user.getPrimrayUserProfile().getContentQuotaObject();
         // -1 marks a user without a quota object; quotaAllocatedStorage then stays the empty
         // string.
         long quotaI = -1;
         String quotaS = "";
         if (quota != null) {
            quotaI = quota.getAllocatedStorage();
         }
         if (quotaI != -1) {
            // Bytes to whole megabytes, truncating: 524288000 bytes gives 500, and 1048575 bytes
            // gives 0.
            quotaI = quotaI / 1024 / 1024;
            quotaS = "" + quotaI;
         }
         long consumedQuota = user.getQuotaConsumedStorage();
         // Consumed storage is converted the same way; a -1 is kept and later shown as "-1 MB".
         if (consumedQuota != -1) {
            consumedQuota = consumedQuota / 1024 / 1024;
         }
         String quotaPercent = "0%";
         // The whole allocated space comes from QuotaHelper, not from the quota object above, and
         // is shown as "-" when it is null or -1.
         Long allocatedQuota = QuotaHelper.getAllocatedSpace(sessionController, user);
         String allocatedQuotaS = "-";

         if ((allocatedQuota != null) && (allocatedQuota != -1)) {
            allocatedQuotaS = "" + allocatedQuota / 1024 / 1024 + " MB";
         }
         if ((allocatedQuota != null) && (allocatedQuota != -1) && (consumedQuota != -1)) {
            // consumedQuota is in MB here, allocatedQuota in bytes
            double percent = (100.00 / allocatedQuota * consumedQuota * 1024 * 1024 / 100);
            // The value is a fraction because the percent formatter multiplies by 100: with
            // 1073741824 bytes allocated and 256 MB consumed, percent is 0.25 and formats as 25.0%
            // in an English locale.
            NumberFormat defaultFormat = NumberFormat.getPercentInstance();
            defaultFormat.setMinimumFractionDigits(1);
            quotaPercent = defaultFormat.format(percent);
         }
         // Stays "0%" when the allocated space or the consumed storage is missing.
         actionForm.setAttribute("quotaPercent", "" + quotaPercent);
         actionForm.setAttribute("quotaAllocatedStorage", "" + quotaS);
         actionForm.setAttribute("quotaAllocatedStorageWhole", "" + allocatedQuotaS);
         actionForm.setAttribute("quotaConsumedStorage", "" + consumedQuota + " MB");
         actionForm.setAttribute("quotaIsInstalled", QuotaHelper.quotaIsInstalled());

         actionForm.setAttribute("adminEnabled", new Boolean(user.getAdminenabled()));

         UserManager um = new UserManager(sessionController);
         // Aliases and email addresses are joined with "; ", the separator the save action splits
         // on; a null array gives an empty string.
         String[] aliasesArr = um.getAliases(user.getName());
         String aliases = "";
         if (aliasesArr != null) {
            int len = aliasesArr.length;
            String sem = "";
            for (int i = 0; i < len; i++) {
               aliases += sem + aliasesArr[i];
               sem = "; ";
            }
         }
         actionForm.setAttribute("aliases", aliases);

         String emailAddress = "";
         if (emailUser != null) {
            int len = emailUser.length;
            String sem = "";
            for (int i = 0; i < len; i++) {
               emailAddress += sem + emailUser[i].getEmailAddress();
               sem = "; ";
            }
         }
         actionForm.setAttribute("emailAddress", emailAddress);

         // Both values live in application user profiles under the application "roi"; a missing
         // profile puts null into the form.
         AppUserProfileObjectClientBean aupocb = user.getApplicationUserProfile("roi", "valdator.roi.SendingEmailAddress");
         String sendingEmailAddress = null;
         if (aupocb != null) {
            sendingEmailAddress = aupocb.getAppValue();
         }
         actionForm.setAttribute("sendingEmailAddress", sendingEmailAddress);

         aupocb = user.getApplicationUserProfile("roi", "valdator.roi.MandatorIdentifier");
         String mandatorIdent = null;
         if (aupocb != null) {
            mandatorIdent = aupocb.getAppValue();
         }
         actionForm.setAttribute("mandatorIdentifier", mandatorIdent);

         // Role names stay null when the user has no default or associated role.
         String defaultRoleName = null;
         if (user.getDefaultRole() != null) {
            defaultRoleName = ((DirectoryUserObjectClientBean) user.getDefaultRole()).getDisplayName();
         }
         actionForm.setAttribute("defaultRole", defaultRoleName);

         String associatedRoleName = null;
         if (user.getAssociatedRoles() != null) {
            associatedRoleName = ((DirectoryGroupObjectClientBean) user.getAssociatedRoles()).getDisplayName();
         }
         actionForm.setAttribute("associatedRole", associatedRoleName);

         actionForm.setAttribute("isRole", new Boolean(user.getIsRole()));
      }

      // Built even for a new user; each entry pairs a language key with the first value stored
      // under that key.
      ArrayList languagesList = new ArrayList<LanguageBean>();
      // Any failure while reading the meta database is swallowed, leaving the list with the
      // entries added so far, possibly none.
      try {
         MetaDb metaDb = sessionController.getMetaDbInstance();
         String[] languagesArr = metaDb
               .listSimplePropertyEntry("MAIN_MODULE_MANAGEMENT/roiwebui/control/Languages");
         if (languagesArr != null) {
            int langLen = languagesArr.length;
            for (int i = 0; i < langLen; i++) {
               String langShort = languagesArr[i];
               String langFull = metaDb
                     .getSimplePropertyValue("MAIN_MODULE_MANAGEMENT/roiwebui/control/Languages/" + langShort)[0];
               LanguageBean langBean = new LanguageBean(langShort, langFull);
               // Matching ignores case, so a stored language "DE" marks the key "de" as default.
               if ((defaultLang != null) && (langShort.equalsIgnoreCase(defaultLang))) {
                  langBean.setDefaultLang(true);
               }
               languagesList.add(langBean);
            }
         }
      } catch (Throwable e) {
      }
      actionForm.setAttribute("languagesList", languagesList);

      // The credential manager list goes into the form only when configurations exist; each entry
      // uses the config name as both text and value.
      ArrayList allConfigs = BaseCredentialManager.getAllConfigs();
      ArrayList allC = new ArrayList<ListInfoBean>();
      if (allConfigs != null) {
         ListInfoBean lib;
         int len = allConfigs.size();
         for (int i = 0; i < len; i++) {
            lib = new ListInfoBean();
            CredentialConfig credConfig = (CredentialConfig) allConfigs.get(i);
            lib.setText(credConfig.getName());
            lib.setValue(credConfig.getName());
            if (credentialManager.equalsIgnoreCase(credConfig.getName())) {
               lib.setSelected("true");
            }
            allC.add(lib);
         }
         actionForm.setAttribute("allCredentialManagers", allC);
      }
      // Null lets the edit mask go on and render the tab.
      return null;
   }

   /**
    * Nothing is done after loading.
    */
   public ActionForward postLoadTabValues(EditMaskContext editMaskContext, GenericEditMaskActionForm actionForm,
         HttpServletRequest request, SessionController sessionController, ActionMapping mapping) throws Exception {
      return null;
   }

}
