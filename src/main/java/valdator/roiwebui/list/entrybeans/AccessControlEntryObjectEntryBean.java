package valdator.roiwebui.list.entrybeans;

/**
 * One entry of an access control list. Entries of this type are never folders. orderId and guId
 * start at -1 and fullname starts as "", so an unset fullname reads as empty, not null.
 */
public class AccessControlEntryObjectEntryBean extends DefaultEntryBean
{
    /**
     * true wenn dieses Recht widerrufen wurde
     */
    private boolean revoked = false;
    /**
     * name des perm Bundles
     */
    private String permissionBundle = null;
    /**
     * read recht?
     */
    private boolean pbRead = false;
    /**
     * write recht?
     */
    private boolean pbWrite = false;
    /**
     * proctected recht?
     */
    private boolean pbProtected = false;
    /**
     * checkout Recht?
     */
    private boolean pbCheckOut = false;
    /**
     * all pbs
     */
    private boolean pbAll = false;
    /**
     * Order identifier
     */
    private int orderId = -1;

    /**
     * the id of the Guser object / role
     */
    private int guId = -1;

    /**
     * the name of the folder / mailfolder of the guser
     */
    private String guFolderId = null;

    /**
     * the start name of the folder / mailfolder of the guser
     */
    private String guStartFolderId = null;

    /**
     * chain id of the user
     */
    private String guChainId = null;

    /**
     * status if object was loaded
     */
    private boolean loaded = false;

    /**
     * the real name of the guser,
     */
    private String fullname = "";

    /**
     * Constructor 
     */
    public AccessControlEntryObjectEntryBean(final Object accessObject)
    {
        super(accessObject);
        // Every entry of this type reports itself as a non-folder, whatever object is passed in.
        setIsFolder(false);
    }

    /**
     * return if the permission was revoked
     */
    public boolean isRevoked()
    {
        return this.revoked;
    }

    /**
     * set the if the permission was revoked
     * @param revoked
     */
    public void setRevoked(final boolean revoked)
    {
        this.revoked = revoked;
    }

    /**
     * get the permssionBundle
     * @return
     */
    public String getPermissionBundle()
    {
        // Null until setPermissionBundle is called.
        return this.permissionBundle;
    }

    /**
     * set the permssionBundle
     * @param permissionBundle
     */
    public void setPermissionBundle(final String permissionBundle)
    {
        this.permissionBundle = permissionBundle;
    }

    /**
     * return if the permission read was set
     * @return
     */
    public boolean isPbRead()
    {
        // The pb flags are independent of each other. Setting one never changes another.
        return this.pbRead;
    }

    /**
     * set the permission read
     * @param pbRead
     */
    public void setPbRead(final boolean pbRead)
    {
        this.pbRead = pbRead;
    }

    /**
     * return if the permission write was set
     * @return
     */
    public boolean isPbWrite()
    {
        return this.pbWrite;
    }

    /**
     * set the permission write
     * @param pbWrite
     */
    public void setPbWrite(final boolean pbWrite)
    {
        this.pbWrite = pbWrite;
    }

    /**
     * return if the permission protect was set
     * @return
     */
    public boolean isPbProtected()
    {
        return this.pbProtected;
    }

    /**
     * set the permission protect
     * @param pbProtected
     */
    public void setPbProtected(final boolean pbProtected)
    {
        this.pbProtected = pbProtected;
    }

    /**
     * return if the permission all was set
     * @return
     */
    public boolean isPbAll()
    {
        // pbAll is stored on its own. Setting it does not set pbRead, pbWrite, pbProtected or
        // pbCheckOut, and clearing them does not clear it.
        return this.pbAll;
    }

    /**
     * set the permission all
     * @param pbAll
     */
    public void setPbAll(final boolean pbAll)
    {
        this.pbAll = pbAll;
    }

    /**
     * returns the order id
     * @return
     */
    public int getOrderId()
    {
        // Returns -1 until set. The setter also accepts -1, so -1 alone does not show whether a
        // value was set.
        return this.orderId;
    }

    /**
     * sets the order id
     * @param orderId
     */
    public void setOrderId(final int orderId)
    {
        this.orderId = orderId;
    }

    /**
     * returns true if object was fully loaded
     * @return
     */
    public boolean isLoaded()
    {
        // Stays false until a caller sets it. Nothing in this class marks the entry as loaded.
        return this.loaded;
    }

    /**
     * sets the status if the object was loaded
     * @param loaded
     */

    public void setLoaded(final boolean loaded)
    {
        this.loaded = loaded;
    }

    /**
     * returnt die guId des Übergebenen users
     * @return
     */
    public int getGuId()
    {
        // Returns -1 until setGuId is called.
        return this.guId;
    }

    /**
     * setzt die GuId
     * @param guId
     */
    public void setGuId(final int guId)
    {
        this.guId = guId;
    }

    /**
     * Returns the fullname of the object
     * @return
     */
    public String getFullname()
    {
        // Starts as "", but setFullname stores null as given, so callers cannot count on a
        // non-null result.
        return this.fullname;
    }

    /**
     * sets the fullname of the object
     * @param fullname
     */
    public void setFullname(final String fullname)
    {
        this.fullname = fullname;
    }

    /**
     * returns the folder id
     * @return
     */
    public String getGuFolderId()
    {
        return this.guFolderId;
    }

    /**
     * sets the folder id
     * @param guFolderId
     */
    public void setGuFolderId(final String guFolderId)
    {
        this.guFolderId = guFolderId;
    }

    /**
     * returns the start folder id
     * @return
     */
    public String getGuStartFolderId()
    {
        return this.guStartFolderId;
    }

    /**
     * sets the start folder id
     * @param guStartFolderId
     */
    public void setGuStartFolderId(final String guStartFolderId)
    {
        this.guStartFolderId = guStartFolderId;
    }

    /**
     * returns the chain id
     * @return
     */
    public String getGuChainId()
    {
        return this.guChainId;
    }

    /**
     * sets the chain id
     * @param guChainId
     */
    public void setGuChainId(final String guChainId)
    {
        this.guChainId = guChainId;
    }

    /**
     * Checkout flag, false by default and independent of pbAll.
     */
    public boolean isPbCheckOut()
    {
        return this.pbCheckOut;
    }

    public void setPbCheckOut(boolean pbCheckOut)
    {
        this.pbCheckOut = pbCheckOut;
    }
}
