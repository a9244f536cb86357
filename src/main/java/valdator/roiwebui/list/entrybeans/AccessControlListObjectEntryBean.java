package valdator.roiwebui.list.entrybeans;

/**
 * ACL entries always report themselves as folders. adminsAffected is kept as a string that starts
 * as "false", not as a boolean.
 */
public class AccessControlListObjectEntryBean extends DefaultEntryBean
{
    /**
     * true wenn admins nicht mehr vollzugriff auf dieses ACL haben, sonst false
     */
    private String adminsAffected = "false";

    public AccessControlListObjectEntryBean(Object accessObject)
    {
        super(accessObject);
        setIsFolder(true);
    }

    /**
     * get if acl are affected
     * @return
     */
    public String getAdminsAffected()
    {
        return adminsAffected;
    }

    public void setAdminsAffected(String adminsAffected)
    {
        this.adminsAffected = adminsAffected;
    }
}
