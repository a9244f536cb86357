package valdator.roiwebui.list.entrybeans;

import valdator.roi.ejb.client.beans.MailObjectClientBean;
import valdator.webcomponents.filelist.entrybeans.FileListEntryBean;

import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * This is the basic FileListEntryBean for the list DefaultEntryBean contains an
 * icon, name and description
 */
public class DefaultEntryBean extends FileListEntryBean
{
    /**
     * the access control list of the object
     */
    private String acl;

    /**
     * the Folder name of the object access control list
     */
    private String aclFolderId;

    /**
     * the Start folder name of the object access control list
     */
    private String aclStartFolderId;

    /**
     * the chain name of the object access control list
     */
    private String aclChainId;

    /**
     * actual access control list for client list needs to be scope, too, to
     * determine if the values are editable or not
     */
    private ArrayList scopeACLs;

    /**
     * whether highlighting is supported
     */
    private boolean supportsHighlighting;
    
    private boolean displayMetaDataInList;

    /**
     * checks if user may change the ACL of the object
     */
    private boolean userIsOwner;
    
    private boolean hasPreview;

    /**
     * Null until the first addSubPanelsRight or setSubPanelsRight call.
     */
    private List<SubPanelsBean> subPanelsRight;

    private ArrayList extendedAttributesList;
    
    /**
     * hashtable holding various attributes
     */
    private Hashtable attributes = new Hashtable();

    private String className;

    ////////////////////////////////////////////////////////////////
    // setter / getter
    
    public String getClassName()
    {
        return className;
    }

    public void setClassName(String className)
    {
        this.className = className;
    }

    public boolean getUserIsOwner()
    {
        return userIsOwner;
    }

    public void setUserIsOwner(boolean userIsOwner)
    {
        this.userIsOwner = userIsOwner;
    }

    /**
     * Name
     */
    private String name = null;

    /**
     * Description
     */
    private String description = null;

    /**
     * Date
     */
    private Date date = null;

    /**
     * update Date
     */
    private Date updateDate = null;

    /**
     * Is it a Link
     */
    private boolean isLink = false;

    /**
     * Is it related
     */
    private boolean isRelated = false;

    /**
     * Does it have attachments
     */
    private boolean hasAttachments = false;

    /**
     * DOes it have its own attachments
     */
    private boolean hasOwnAttachments = false;

    /**
     * has the document notes
     */
    private boolean hasNotes = false;

    /**
     * has new notes
     */
    private boolean hasNewNotes = false;

	/**
	 * flag to check if the user has read already the object
	 */
    
	private boolean hasUserRead = true;
    
    /**
     * WS session Id
     */
    private String wsSessionId = null;
    
    /**
     * CSS suffix
     */
    private String aclFieldCssSuffix = null;

    /**
     * Parent object
     */
    private Object parentObject = null;

    /**
     * used for facilitating sorting no matter if nullable values are present.
     */
    protected boolean isNameFilled = false;

    private boolean isDocument = false;

    private boolean isMailObject = false;

    /**
     * Subclasses that override getIsFile and setIsFile keep their own field and leave this one
     * untouched.
     */
    private boolean isFile;
    
    /*
     * attributes methods
     */
    @Override
    public void setAttribute(String attrName, Object value)
    {
        // Hashtable.put replaces an existing value, so the key always ends up holding the new
        // value. A null name or value makes Hashtable throw NullPointerException before the sub
        // entry bean is updated.
        if (attributes.containsKey(attrName))
            attributes.remove(attrName);
        attributes.put(attrName, value);
        
        //wenn subClient vorhanden, den Inhalt auch rein kopieren
        if (this.getSubEntryBean() != null)
            this.getSubEntryBean().setAttribute(attrName, value);
    }
    
    /**
     * Returns null for an unknown name. A Hashtable cannot hold null values, so null always means
     * absent. A null name throws NullPointerException.
     */
    public Object getAttribute(String attrName)
    {
        if (attributes.containsKey(attrName))
            return (attributes.get(attrName));
        else
            return null;
    }
    
    /**
     * Only MailObjectClientBean instances are flagged as mail objects here. Any other object,
     * including null, leaves the flag false until setIsMailObject is called.
     */
    public DefaultEntryBean(Object object)
    {
        super(object);
        if (object instanceof MailObjectClientBean)
            setIsMailObject(true);
    }

    /**
     * Returns the name
     */
    public String getName()
    {
        return this.name;
    }
    
    public boolean getDisplayMetaDataInList()
    {
        return this.displayMetaDataInList;
    }
    
    public void setDisplayMetaDataInList(boolean displayMetaDataInList)
    {
        this.displayMetaDataInList = displayMetaDataInList;
    }
    
    /**
     * Sets the name
     */
    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * Returns the description
     */
    public String getDescription()
    {
        return this.description;
    }

    /**
     * Sets the description
     */
    public void setDescription(String description)
    {
        this.description = description;
    }

    /**
     * Returns the date
     */
    public Date getDate()
    {
        return this.date;
    }

    /**
     * Sets the date
     */
    public void setDate(Date date)
    {
        this.date = date;
    }

    /**
     * Returns true if it is a Link, false otherwise
     */
    public boolean getIsLink()
    {
        return this.isLink;
    }

    /**
     * Sets if it is a Link
     */
    public void setIsLink(boolean isLink)
    {
        this.isLink = isLink;
    }

    /**
     * Returns true if is Related, false otherwise
     */
    public boolean getIsRelated()
    {
        return this.isRelated;
    }

    /**
     * Sets if is Related
     */
    public void setIsRelated(boolean isRelated)
    {
        this.isRelated = isRelated;
    }

    /**
     * Returns true if it has Attachments, false otherwise
     */
    public boolean getHasAttachments()
    {
        return this.hasAttachments;
    }

    /**
     * Sets if it has Attachments
     */
    public void setHasAttachments(boolean hasAttachments)
    {
        this.hasAttachments = hasAttachments;
    }

    /**
     * Returns true if history has its own attachments, false otherwise
     */
    public boolean getHasOwnAttachments()
    {
        return this.hasOwnAttachments;
    }

    /**
     * Sets if history has its own attachments
     */
    public void setHasOwnAttachments(boolean hasOwnAttachments)
    {
        this.hasOwnAttachments = hasOwnAttachments;
    }

	/**
	 * returns hasUserRead
	 */
	public boolean getHasUserRead()
	{
		// Starts as true, so an object counts as read until setHasUserRead(false) is called.
		return this.hasUserRead;
	}
	
	/**
	 * Sets if the current user has read the objects
	 */
	public void setHasUserRead(boolean hasUserRead)
	{
		this.hasUserRead = hasUserRead;
	}
	
	/**
     * Returns wsSessionId
     */
    public String getWsSessionId()
    {
        return this.wsSessionId;
    }

    /**
     * Sets wsSessionId
     */
    public void setWsSessionId(String wsSessionId)
    {
        this.wsSessionId = wsSessionId;
    }
    
    /**
     * Returns ACL CSS suffix
     */
    public String getAclFieldCssSuffix()
    {
        return this.aclFieldCssSuffix;
    }

    /**
     * Sets ACL CSS suffix
     */
    public void setAclFieldCssSuffix(String aclFieldCssSuffix)
    {
        this.aclFieldCssSuffix = aclFieldCssSuffix;
    }
    
    /**
     * Returns the list of ACLs
     */
    public String getAcl()
    {
        return this.acl;
    }

    /**
     * Sets the list of ACLs
     */
    public void setAcl(String acl)
    {
        this.acl = acl;
    }

    /**
     * Returns the folder name
     */
    public String getAclFolderId()
    {
        return this.aclFolderId;
    }

    /**
     * Sets the folder name
     */
    public void setAclFolderId(String aclFolderId)
    {
        this.aclFolderId = aclFolderId;
    }

    /**
     * Returns the start folder name
     */
    public String getAclStartFolderId()
    {
        return this.aclStartFolderId;
    }

    /**
     * Sets the start folder name
     */
    public void setAclStartFolderId(String aclStartFolderId)
    {
        this.aclStartFolderId = aclStartFolderId;
    }

    /**
     * Returns the chain name
     */
    public String getAclChainId()
    {
        return this.aclChainId;
    }

    /**
     * Sets the chain name
     */
    public void setAclChainId(String aclChainId)
    {
        this.aclChainId = aclChainId;
    }

    /**
     * Getter Parent Object
     */
    public Object getParentObject()
    {
        return this.parentObject;
    }

    /**
     * Setter Parent Object
     */
    public void setParentObject(Object parentObject)
    {
        this.parentObject = parentObject;
    }

    /**
     * Getter for the flag if the name is filled
     */
    public boolean getIsNameFilled()
    {
        return isNameFilled;
    }

    /**
     * Setter to set flag if the name is filled
     */
    public void setIsNameFilled(boolean isNameFilled)
    {
        this.isNameFilled = isNameFilled;
    }

    public boolean getIsDocument()
    {
        return this.isDocument;
    }

    public void setIsDocument(boolean isDocument)
    {
        this.isDocument = isDocument;
    }

    public boolean getIsMailObject()
    {
        return this.isMailObject;
    }

    public void setIsMailObject(boolean isMailObject)
    {
        this.isMailObject = isMailObject;
    }

    public boolean getIsFile()
    {
        return isFile;
    }

    public void setIsFile(boolean isFile)
    {
        this.isFile = isFile;
    }

    public Date getUpdateDate()
    {
        return this.updateDate;
    }

    public void setUpdateDate(Date updateDate)
    {
        this.updateDate = updateDate;
    }

    public boolean getHasNotes()
    {
        return this.hasNotes;
    }

    public void setHasNotes(boolean notes)
    {
        this.hasNotes = notes;
    }

    public boolean getHasNewNotes()
    {
        return this.hasNewNotes;
    }

    public void setHasNewNotes(boolean newnotes)
    {
        this.hasNewNotes = newnotes;
    }

	public ArrayList getScopeACLs()
	{
		// Returns the stored list itself, or null if none was set.
		return scopeACLs;
	}

	public void setScopeACLs(ArrayList scopeACLs)
	{
		this.scopeACLs = scopeACLs;
	}

	public boolean isSupportsHighlighting()
	{
		return supportsHighlighting;
	}

	public void setSupportsHighlighting(boolean supportsHighlighting)
	{
		this.supportsHighlighting = supportsHighlighting;
	}

    public boolean isHasPreview()
    {
        return hasPreview;
    }

    public void setHasPreview(boolean hasPreview)
    {
        this.hasPreview = hasPreview;
    }

    /**
     * May return null if no panel was ever added or set. It returns the stored list itself, so
     * changes the caller makes to it show up here.
     */
    public List<SubPanelsBean> getSubPanelsRight()
    {
       return subPanelsRight;
    }

    /**
     * Takes a raw list. Each element is cast to SubPanelsBean only when addSubPanelsRight scans
     * it, so a wrong element type fails there with ClassCastException.
     */
    public void setSubPanelsRight(ArrayList subPanels)
    {
        this.subPanelsRight = subPanels;
    }

    public void addSubPanelsRight( SubPanelsBean subPanel)
    {
        // -1 is the marker for appending at the end.
        addSubPanelsRight(-1,subPanel);
    }

    // adds the panel only if no panel with the same tile name exists yet
    public void addSubPanelsRight(int pos, SubPanelsBean subPanel)
    {
        // Tile names are compared by calling equals on the stored panel's name. A stored panel
        // with a null tile name throws NullPointerException here. A new panel with a null name
        // never matches a non-null one, so it is added.
        boolean contains = false;

            if (this.subPanelsRight!=null) {
                Iterator iterator = subPanelsRight.iterator();
                while (iterator.hasNext()) {
                    SubPanelsBean panel = (SubPanelsBean) iterator.next();
                    if(panel.getTileName().equals(subPanel.getTileName())) {
                        contains=true;
                        break;
                    }
                }
            }else {
                // The first add creates the list, so the scan above only runs on a list that
                // already exists.
                subPanelsRight = new ArrayList<>();
            }

        // If the tile name is a duplicate, the call does nothing: the new panel is dropped and the
        // existing one keeps its position, whatever pos is.
        if(contains==false) {
            // Any pos other than -1 must be in 0..size, or ArrayList.add throws
            // IndexOutOfBoundsException. Example: with 2 panels, pos 0 puts the new panel first,
            // pos 2 appends it, and pos 3 throws.
            if(pos==-1)subPanelsRight.add(subPanel);
            else subPanelsRight.add(pos,subPanel);
        }
    }

    public ArrayList getExtendedAttributesList()
    {
        return extendedAttributesList;
    }

    public void setExtendedAttributesList(ArrayList extendedAttributesList)
    {
        this.extendedAttributesList = extendedAttributesList;
    }
}
