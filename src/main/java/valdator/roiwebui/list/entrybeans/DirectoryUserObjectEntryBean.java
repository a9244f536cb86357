package valdator.roiwebui.list.entrybeans;

/**
 * This is the FileListEntryBean for the list
 * DirectoryObjectList
 */
public class DirectoryUserObjectEntryBean extends DefaultEntryBean
{
    /**
     * the folder name of the guser
     */
    private String userFolderId = null;

    /**
     * the start folder name of the guser
     */
    private String userStartFolderId = null;

    /**
     * the chain name of the guser
     */
    private String userChainId = null;
    
    /**
     * Every field of this bean is null until its setter runs. No setter derives or clears another
     * field, so callers must keep related values such as defaultRole and defaultRoleId in step
     * themselves.
     */
    private String givenname = null;

    private String familyname = null;
    
    private String aliases = null;

    private String credential = null;

    /**
     * Kept as a string rather than a boolean, like isRole.
     */
    private String adminEnabled = null;

    /**
     * The receiving and sending addresses are separate strings. Setting one leaves the other
     * unchanged.
     */
    private String emailAddresses = null;
    
    private String sendingEmailAddresses = null;
    
    private String language = null;
    
    private String mandatorIdentifier = null;
    
    private String defaultRole = null;

    /**
     * Set independently of defaultRole and the defaultRole folder, start folder and chain values.
     */
    private String defaultRoleId = null;

    /**
     * the folder name of the default role
     */
    private String defaultRoleFolderId = null;

    /**
     * the start folder name of the default role
     */
    private String defaultRoleStartFolderId = null;

    /**
     * the chain name of the default role
     */
    private String defaultRoleChainId = null;

    private String associatedRole = null;

    /**
     * Set independently of associatedRole.
     */
    private String associatedRoleId = null;

    private String isRole = null;

    /**
     * Kept as text. This class does not parse or check it.
     */
    private String quota = null;

	public DirectoryUserObjectEntryBean(Object userObject)
    {
        super(userObject);
        // Users always report themselves as non-folders.
        setIsFolder(false);
    }

	public String getGivenname()
	{
		return givenname;
	}
    
	public String getQuota()
	{
		return quota;
	}

	public void setQuota(String quota)
	{
		this.quota = quota;
	}

	public void setGivenname(String givenname)
	{
		this.givenname = givenname;
	}

	public String getFamilyname()
	{
		return familyname;
	}

	public void setFamilyname(String familyname)
	{
		this.familyname = familyname;
	}

	/**
     * get the folder name
     */
    public String getUserFolderId()
    {
        return this.userFolderId;
    }
    
    /**
     * set the folder name
     */
    public void setUserFolderId(String userFolderId)
    {
        this.userFolderId = userFolderId;
    }

    /**
     * get the start folder name
     */
    public String getUserStartFolderId()
    {
        return this.userStartFolderId;
    }
    
    /**
     * set the start folder name
     */
    public void setUserStartFolderId(String userStartFolderId)
    {
        this.userStartFolderId = userStartFolderId;
    }

    /**
     * get the chain name
     */
    public String getUserChainId()
    {
        return this.userChainId;
    }
    
    /**
     * set the chain name
     */
    public void setUserChainId(String userChainId)
    {
        this.userChainId = userChainId;
    }

    public String getAliases()
    {
        return aliases;
    }

    public void setAliases(String aliases)
    {
        this.aliases = aliases;
    }

    public String getCredential()
    {
        return credential;
    }

    public void setCredential(String credential)
    {
        this.credential = credential;
    }

    public String getAdminEnabled()
    {
        return adminEnabled;
    }

    public void setAdminEnabled(String adminEnabled)
    {
        this.adminEnabled = adminEnabled;
    }

	public String getEmailAddresses()
	{
		return emailAddresses;
	}

	public void setEmailAddresses(String emailAddresses)
	{
		this.emailAddresses = emailAddresses;
	}

	public String getSendingEmailAddresses()
	{
		return sendingEmailAddresses;
	}

	public void setSendingEmailAddresses(String sendingEmailAddresses)
	{
		this.sendingEmailAddresses = sendingEmailAddresses;
	}

	public String getLanguage()
	{
		return language;
	}

	public void setLanguage(String language)
	{
		this.language = language;
	}

	public String getMandatorIdentifier()
	{
		return mandatorIdentifier;
	}

	/**
	 * The value passed as quotaGroup is what getMandatorIdentifier returns.
	 */
	public void setMandatorIdentifier(String quotaGroup)
	{
		this.mandatorIdentifier = quotaGroup;
	}

	public String getDefaultRole()
	{
		return defaultRole;
	}

	public void setDefaultRole(String defaultRole)
	{
		this.defaultRole = defaultRole;
	}

	public String getAssociatedRole()
	{
		return associatedRole;
	}

	public void setAssociatedRole(String associatedRole)
	{
		this.associatedRole = associatedRole;
	}

	/**
     * get the isRole, as a string
     */
    public String getIsRole()
    {
        return this.isRole;
    }
    
    /**
     * set the isRole, as a string
     */
    public void setIsRole(String isRole)
    {
        this.isRole = isRole;
    }

	public String getDefaultRoleId()
	{
		return defaultRoleId;
	}

	public void setDefaultRoleId(String defaultRoleId)
	{
		this.defaultRoleId = defaultRoleId;
	}

    /**
     * get the default role folder name
     */
    public String getDefaultRoleFolderId()
    {
        return this.defaultRoleFolderId;
    }
    
    /**
     * set the default role folder name
     */
    public void setDefaultRoleFolderId(String defaultRoleFolderId)
    {
        this.defaultRoleFolderId = defaultRoleFolderId;
    }

    /**
     * get the default role start folder name
     */
    public String getDefaultRoleStartFolderId()
    {
        return this.defaultRoleStartFolderId;
    }
    
    /**
     * set the default role start folder name
     */
    public void setDefaultRoleStartFolderId(String defaultRoleStartFolderId)
    {
        this.defaultRoleStartFolderId = defaultRoleStartFolderId;
    }

    /**
     * get the default role chain name
     */
    public String getDefaultRoleChainId()
    {
        return this.defaultRoleChainId;
    }
    
    /**
     * set the default role chain name
     */
    public void setDefaultRoleChainId(String defaultRoleChainId)
    {
        this.defaultRoleChainId = defaultRoleChainId;
    }

    /**
     * get the associated role id
     */
    public String getAssociatedRoleId()
    {
        return this.associatedRoleId;
    }
    
    /**
     * set the associated role id
     */
    public void setAssociatedRoleId(String associatedRoleId)
    {
        this.associatedRoleId = associatedRoleId;
    }
}
