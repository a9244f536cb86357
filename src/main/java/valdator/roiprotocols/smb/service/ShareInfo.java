package valdator.roiprotocols.smb.service;

import valdator.roi.ejb.client.beans.AccessControlListObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.AclUserResolver;
import valdator.roi.ejb.common.SessionController;

/**
 * Settings of one share. The defaults are visible, cached, case-insensitive and without an ACL.
 */
public class ShareInfo
{
    private String name = null;
    private String comment = null;
    private boolean isVisible = true;
    private boolean useCache = true;
    private boolean caseSensitive = false;
    private String acl = null;

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getComment()
    {
        return comment;
    }

    public void setComment(String comment)
    {
        this.comment = comment;
    }

    public boolean getIsVisible()
    {
        return isVisible;
    }

    public void setIsVisible(boolean isVisible)
    {
        this.isVisible = isVisible;
    }

    public boolean isCaseSensitive()
    {
        return caseSensitive;
    }

    public void setCaseSensitive(boolean caseSensitive)
    {
        this.caseSensitive = caseSensitive;
    }

    public boolean isUseCache()
    {
        return useCache;
    }

    public void setUseCache(boolean useCache)
    {
        this.useCache = useCache;
    }

    public String getAcl()
    {
        return acl;
    }

    public void setAcl(String acl)
    {
        this.acl = acl;
    }

    /**
     * A share without an ACL name is open to everyone. A named ACL that cannot be found denies
     * access. Otherwise the session role's effective access to that ACL's id is checked with the
     * value 1.
     */
    public boolean isAccessible(SessionController sessionController) throws Exception
    {
        if (this.acl == null)
        {
            return true;
        }
        AccessControlListObjectClientBean aclByName = sessionController.getAclByName(acl);
        if (aclByName == null)
        {
            return false;
        }
        return new AclUserResolver(sessionController).checkEffectiveAccess(sessionController.getRole(), new long[]
                {
                    ((GlobalObjectClientBean) (Object) aclByName).getId()
                }, 1);
    }
}
