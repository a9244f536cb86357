/*
 * Builds the display values of a directory user row. It reads the user client object held in the
 * entry bean and writes strings back into that entry bean. fillEntryBean runs the inherited
 * filling first and then calls each filler in a fixed order. Every filler casts the inherited
 * listEntryBean to the user entry type and its object to the user client bean. Most fillers run
 * only while their target field is still null and store an empty or default string on any
 * exception, so a failed lookup blanks that column without stopping the row and is not retried on
 * later calls. The fillers are synchronized on the controller, so calls on one instance run one at
 * a time.
 */
package valdator.roiwebui.list.displaycontroller;

import valdator.roi.ejb.client.beans.AppUserProfileObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryGroupObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.EmailUserProfileObjectClientBean;
import valdator.roi.ejb.client.beans.InfoUserProfileObjectClientBean;
import valdator.roi.ejb.common.QuotaHelper;
import valdator.roi.ejb.common.UserManager;
import valdator.roiwebui.common.PathHelper;
import valdator.roiwebui.common.PathInfoBean;
import valdator.roiwebui.common.RoiWebUIHelper;
import valdator.roiwebui.list.entrybeans.DirectoryUserObjectEntryBean;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.entrybeans.ListEntryBean;

import java.text.NumberFormat;

public class DirectoryUserObjectDisplayController extends DefaultDisplayController 
{
    /**
     * The fillers below work on the inherited listEntryBean field, not on the entryBean parameter;
     * fillName and fillDescription are inherited.
     */
    public void fillEntryBean(WebContext webContext,ListEntryBean entryBean) throws Exception 
    {
        super.fillEntryBean(webContext,entryBean);
        fillName();
        fillDescription();
        fillGivenname();
        fillFamilyname();
        fillAliases();
        fillCredential();
        fillAdminEnabled();
        fillEmailAddresses();
        fillSendingEmailAddresses();
        fillLanguage();
        fillMandatorIdentifier();
        fillDefaultRole();
        fillAssociatedRole();
        fillIsRole();
        fillQuota();
    }

    public synchronized void fillGivenname() 
    {
        DirectoryUserObjectEntryBean entryBean = (DirectoryUserObjectEntryBean) listEntryBean;

        // Null means not yet filled; a failure stores an empty string, so the profile is read at
        // most once per entry bean.
        if (entryBean.getGivenname() == null) 
        {
            try 
            {
                DirectoryUserObjectClientBean userObject = (DirectoryUserObjectClientBean) entryBean.getObject();
                RoiWebUIHelper helper = new RoiWebUIHelper();

                // A missing info profile throws here and is caught, which leaves the given name
                // empty.
                entryBean.setGivenname(userObject.getInfoUserProfile().getGivenName());
            } 
            catch (Exception e) 
            {
                entryBean.setGivenname("");
            }
        }
    }

    /**
     * Builds the text from QuotaHelper's two byte counts: a percentage followed by consumed and
     * allocated size in whole megabytes, where a count that is null or -1 is shown as a dash.
     */
    public synchronized void fillQuota() 
    {
        DirectoryUserObjectEntryBean entryBean = (DirectoryUserObjectEntryBean) listEntryBean;

        if (entryBean.getQuota() == null) 
        {
            try 
            {
                DirectoryUserObjectClientBean userObject = (DirectoryUserObjectClientBean)entryBean.getObject();
                Long allocatedQuota = QuotaHelper.getAllocatedSpace(userObject.getSessionController(),userObject);
                Long consumedQuota = QuotaHelper.getConsumedSpace(userObject.getSessionController(),userObject);
                String consumedQuotaS = "-";
                String allocatedQuotaS = "-";
                String quotaPercent = "-";

                if(consumedQuota!=null&&consumedQuota.longValue() != -1)
                {
                    // Integer division truncates: 1,500,000 bytes becomes 1464 after the first
                    // division and 1 MB after the second.
                    consumedQuotaS = consumedQuota.longValue()/1024/1024+" MB";
                }
                if(allocatedQuota!=null&&allocatedQuota.longValue() != -1)
                {
                    allocatedQuotaS = allocatedQuota.longValue()/1024/1024+" MB";
                }
                // Stays 0 unless both counts are known, so an unknown side still prints a zero
                // percentage, e.g. 000.00% (-/200 MB).
                double percent = 0;
                if(allocatedQuota!=null&&allocatedQuota.longValue() != -1&&consumedQuota!=null&&consumedQuota.longValue() != -1)
                {
                    // Yields the ratio consumed/allocated, which the percent formatter then
                    // multiplies by 100; for 50 MB used of 200 MB, 100/209715200*52428800 is 25,
                    // and dividing by 100 gives 0.25.
                    percent = (100d/allocatedQuota.longValue()*consumedQuota.longValue()/100d);
                }
                // Uses the default locale's percent format fixed to three integer and two fraction
                // digits, so 0.25 prints as 025.00% and the column reads 025.00% (50 MB/200 MB);
                // the symbol and separators depend on that locale.
                NumberFormat defaultFormat = NumberFormat.getPercentInstance();
                defaultFormat.setMinimumFractionDigits(2);
                defaultFormat.setMaximumFractionDigits(2);
                defaultFormat.setMinimumIntegerDigits(3);
                defaultFormat.setMaximumIntegerDigits(3);
                quotaPercent = defaultFormat.format(percent)+" (";

                entryBean.setQuota(quotaPercent + consumedQuotaS+"/"+allocatedQuotaS+")");
            } 
            catch (Exception e) 
            {
                // Any failure, including one inside the QuotaHelper calls, shows a single dash.
                entryBean.setQuota("-");
            }
        }
    }

    /**
     * Besides the family name, this also fills the user's folder id, start folder id and chain id
     * from the first parent and the PathHelper result, so all four depend on the family name still
     * being null.
     */
    public synchronized void fillFamilyname() 
    {
        DirectoryUserObjectEntryBean entryBean = (DirectoryUserObjectEntryBean) listEntryBean;

        if (entryBean.getFamilyname() == null) 
        {
            try 
            {
                DirectoryUserObjectClientBean userObject = (DirectoryUserObjectClientBean) entryBean.getObject();
                RoiWebUIHelper helper = new RoiWebUIHelper();

                entryBean.setFamilyname(userObject.getInfoUserProfile().getFamilyName());
                PathHelper pathHelper = new PathHelper();
                // Only the first parent is used; an empty parent array throws and sends all four
                // fields to the empty-string branch.
                PathInfoBean pathInfoBean = pathHelper.getPath(userObject.getParents()[0],
                        this.configurator, this.webContext);
                entryBean.setUserFolderId(userObject.getParents()[0].getId() + "");
                entryBean.setUserStartFolderId(pathInfoBean.getStartFolderId());
                entryBean.setUserChainId(pathInfoBean.getChainId());

            } catch (Exception e) {
                // All four are reset together, so a value set before the exception, such as the
                // family name, is overwritten with an empty string.
                entryBean.setFamilyname("");
                entryBean.setUserFolderId("");
                entryBean.setUserStartFolderId("");
                entryBean.setUserChainId("");
            }
        }
    }

    /**
     * Joins the aliases that UserManager returns for the user's name, e.g. a and b become a; b,
     * while a null array gives an empty string.
     */
    public synchronized void fillAliases() 
    {
        String[] aliases;
        DirectoryUserObjectEntryBean entryBean = (DirectoryUserObjectEntryBean) listEntryBean;

        if (entryBean.getAliases() == null) 
        {
            try 
            {
                DirectoryUserObjectClientBean userObject = (DirectoryUserObjectClientBean) entryBean.getObject();
                UserManager um = new UserManager(userObject.getSessionController());
                aliases = um.getAliases(userObject.getName());
                String aliasesStr = "";
                if (aliases != null) 
                {
                    int len = aliases.length;
                    String sem = "";

                    for (int i = 0; i < len; i++) 
                    {
                        aliasesStr += sem + aliases[i];
                        // The separator is empty for the first item and set after it, so the text
                        // never starts or ends with a separator.
                        sem = "; ";
                    }
                }

                entryBean.setAliases(aliasesStr);
            } 
            catch (Exception e) 
            {
                entryBean.setAliases("");
            }
        }
    }

    public synchronized void fillCredential() 
    {
        DirectoryUserObjectEntryBean entryBean = (DirectoryUserObjectEntryBean) listEntryBean;

        if (entryBean.getCredential() == null) 
        {
            try {
                DirectoryUserObjectClientBean userObject = (DirectoryUserObjectClientBean) entryBean.getObject();
                entryBean.setCredential(userObject.getCredentialManager());
            } 
            catch (Exception e) 
            {
                // When reading the credential manager fails, the column falls back to roi rather
                // than to an empty string.
                entryBean.setCredential("roi");
            }
        }
    }

    /**
     * There is no null guard here, so the resource key is rebuilt on every call.
     */
    public synchronized void fillAdminEnabled() 
    {
        DirectoryUserObjectEntryBean entryBean = (DirectoryUserObjectEntryBean) listEntryBean;

        try 
        {
            DirectoryUserObjectClientBean userObject = (DirectoryUserObjectClientBean) entryBean.getObject();
            // This builds a resource key from the flag, such as "valdator.roiwebui.userlist.true".
            entryBean.setAdminEnabled("valdator.roiwebui.userlist." + userObject.getAdminenabled());
        } 
        catch (Exception e) 
        {
            // On failure the key for false is used, so the column still maps to a resource key.
            entryBean.setAdminEnabled("valdator.roiwebui.userlist.false");
        }
    }

    /**
     * Joins the address of each email profile with a semicolon and space, in array order; a null
     * array gives an empty string, and a null element throws and blanks the column.
     */
    public synchronized void fillEmailAddresses() 
    {
        DirectoryUserObjectEntryBean entryBean = (DirectoryUserObjectEntryBean) listEntryBean;

        if (entryBean.getEmailAddresses() == null) 
        {
            try 
            {
                DirectoryUserObjectClientBean userObject = (DirectoryUserObjectClientBean) entryBean.getObject();
                EmailUserProfileObjectClientBean[] emailUser = userObject.getEmailUserProfiles();

                String emailAddressesStr = "";
                if (emailUser != null) 
                {
                    int len = emailUser.length;
                    String sem = "";

                    for (int i = 0; i < len; i++) 
                    {
                        emailAddressesStr += sem + emailUser[i].getEmailAddress();
                        sem = "; ";
                    }
                }

                entryBean.setEmailAddresses(emailAddressesStr);
            } 
            catch (Exception e) 
            {
                entryBean.setEmailAddresses("");
            }
        }
    }

    public synchronized void fillSendingEmailAddresses() 
    {
        DirectoryUserObjectEntryBean entryBean = (DirectoryUserObjectEntryBean) listEntryBean;

        if (entryBean.getSendingEmailAddresses() == null) 
        {
            try {
                DirectoryUserObjectClientBean userObject = (DirectoryUserObjectClientBean) entryBean.getObject();
                // Reads the profile stored under the roi application and the sending-address key;
                // when no such profile exists the column is empty.
                AppUserProfileObjectClientBean aupocb = userObject
                        .getApplicationUserProfile("roi", "valdator.roi.SendingEmailAddress");

                String sendingEmailAddress = "";
                if (aupocb != null) 
                {
                    sendingEmailAddress = aupocb.getAppValue();
                }

                entryBean.setSendingEmailAddresses(sendingEmailAddress);
            } catch (Exception e) 
            {
                entryBean.setSendingEmailAddresses("");
            }
        }
    }

    public synchronized void fillLanguage() 
    {
        DirectoryUserObjectEntryBean entryBean = (DirectoryUserObjectEntryBean) listEntryBean;

        if (entryBean.getLanguage() == null) 
        {
            try {
                DirectoryUserObjectClientBean userObject = (DirectoryUserObjectClientBean) entryBean.getObject();
                // A null info profile throws on getLanguage, which leaves the language empty.
                InfoUserProfileObjectClientBean infoUser = userObject.getInfoUserProfile();

                entryBean.setLanguage(infoUser.getLanguage());
            } 
            catch (Exception e) 
            {
                entryBean.setLanguage("");
            }
        }
    }

    public synchronized void fillMandatorIdentifier() 
    {
        DirectoryUserObjectEntryBean entryBean = (DirectoryUserObjectEntryBean) listEntryBean;

        if (entryBean.getMandatorIdentifier() == null) 
        {
            try {
                DirectoryUserObjectClientBean userObject = (DirectoryUserObjectClientBean) entryBean.getObject();
                // Same lookup as for the sending address, but with the mandator key; a missing
                // profile gives an empty string.
                AppUserProfileObjectClientBean aupocb = userObject
                        .getApplicationUserProfile("roi", "valdator.roi.MandatorIdentifier");

                String mandatorIdent = "";
                if (aupocb != null) 
                {
                    mandatorIdent = aupocb.getAppValue();
                }

                entryBean.setMandatorIdentifier(mandatorIdent);
            } 
            catch (Exception e) 
            {
                entryBean.setMandatorIdentifier("");
            }
        }
    }

    /**
     * Fills five fields together: the default role's display name and id, its first parent's
     * folder id, and the start folder and chain ids from PathHelper. With no default role, all
     * five are empty strings.
     */
    public synchronized void fillDefaultRole() 
    {
        DirectoryUserObjectEntryBean entryBean = (DirectoryUserObjectEntryBean) listEntryBean;

        if (entryBean.getDefaultRole() == null) 
        {
            try {
                DirectoryUserObjectClientBean userObject = (DirectoryUserObjectClientBean) entryBean.getObject();

                String defaultRoleName = "";
                String defaultRoleId = "";
                String defaultRoleFolderId = "";
                String defaultRoleStartFolderId = "";
                String defaultRoleChainId = "";

                // The default role is cast to the user client type, so a role object of another
                // type throws and blanks all five fields.
                DirectoryUserObjectClientBean defaultRole = (DirectoryUserObjectClientBean) userObject.getDefaultRole();
                if (defaultRole != null)
                {
                    PathHelper pathHelper = new PathHelper();
                    PathInfoBean pathInfoBean = pathHelper.getPath(defaultRole.getParents()[0],
                            this.configurator, this.webContext);

                    defaultRoleName = defaultRole.getDisplayName();
                    defaultRoleId = defaultRole.getId() + "";
                    defaultRoleFolderId = defaultRole.getParents()[0].getId() + "";
                    defaultRoleStartFolderId = pathInfoBean.getStartFolderId();
                    defaultRoleChainId = pathInfoBean.getChainId();
                }

                entryBean.setDefaultRole(defaultRoleName);
                entryBean.setDefaultRoleId(defaultRoleId);
                entryBean.setDefaultRoleFolderId(defaultRoleFolderId);
                entryBean.setDefaultRoleStartFolderId(defaultRoleStartFolderId);
                entryBean.setDefaultRoleChainId(defaultRoleChainId);
            }
            catch (Exception e) 
            {
                entryBean.setDefaultRole("");
                entryBean.setDefaultRoleId("");
                entryBean.setDefaultRoleFolderId("");
                entryBean.setDefaultRoleStartFolderId("");
                entryBean.setDefaultRoleChainId("");
            }
        }
    }

    public synchronized void fillAssociatedRole() 
    {
        DirectoryUserObjectEntryBean entryBean = (DirectoryUserObjectEntryBean) listEntryBean;

        if (entryBean.getAssociatedRole() == null) 
        {
            try 
            {
                DirectoryUserObjectClientBean userObject = (DirectoryUserObjectClientBean) entryBean.getObject();

                String associatedRoleName = "";
                String associatedRoleId = "";

                // The result of getAssociatedRoles is cast to a single group bean, and only its
                // display name and id are shown.
                DirectoryGroupObjectClientBean associatedRole = (DirectoryGroupObjectClientBean) userObject.getAssociatedRoles();
                if (associatedRole != null) 
                {
                    associatedRoleName = associatedRole.getDisplayName();
                    associatedRoleId = associatedRole.getId() + "";
                }

                entryBean.setAssociatedRole(associatedRoleName);
                entryBean.setAssociatedRoleId(associatedRoleId);
            } 
            catch (Exception e) {
                entryBean.setAssociatedRole("");
                entryBean.setAssociatedRoleId("");
            }
        }
    }

    /**
     * Like fillAdminEnabled, this has no guard and rebuilds the resource key on each call.
     */
    public synchronized void fillIsRole() 
    {
        DirectoryUserObjectEntryBean entryBean = (DirectoryUserObjectEntryBean) listEntryBean;

        try {
            DirectoryUserObjectClientBean userObject = (DirectoryUserObjectClientBean) entryBean.getObject();
            entryBean.setIsRole("valdator.roiwebui.userlist." + userObject.getIsRole());
        } catch (Exception e) {
            entryBean.setIsRole("valdator.roiwebui.userlist.false");
        }
    }
}
