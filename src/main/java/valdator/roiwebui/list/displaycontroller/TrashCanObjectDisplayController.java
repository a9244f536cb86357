/*
 * Fills trash-can list entries for deleted objects. fillEntryBean runs the inherited fill, stores
 * the web context, then fills path, last modifier, expiration date, update date, size and date.
 * Values come from the wrapped GlobalObjectClientBean or from the entry's delete relation. Each
 * step runs only while its field is unset (null, or -1 for size) and replaces any exception with a
 * fallback. The web context must be stored before fillPath, which uses it to resolve the folder
 * path and the session's PathHolder.
 */
package valdator.roiwebui.list.displaycontroller;

import valdator.roi.common.beans.FolderDeleteRelationObjectUnDoBean;
import valdator.roi.common.utils.FolderDeleteRelationObjectUtils;
import valdator.roi.ejb.client.beans.FileObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roiwebui.common.PathHelper;
import valdator.roiwebui.common.PathInfoBean;
import valdator.roiwebui.list.entrybeans.TrashCanObjectEntryBean;
import valdator.webcomponents.common.PathHolder;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.entrybeans.ListEntryBean;

import java.util.Date;
import java.util.Vector;

public class TrashCanObjectDisplayController extends DefaultDisplayController
{

    public TrashCanObjectDisplayController()
    {
	super();
    }

    public void fillEntryBean(WebContext webContext, ListEntryBean entryBean) throws Exception
    {
	super.fillEntryBean(webContext, entryBean);
	this.webContext = webContext;
	fillPath();
        fillLastModifier();
        fillExpirationDate();
        fillUpdateDate();
        fillSize();
        fillDate();
    }

    /**
     * Bestimmt den Pfad, in dem sich das FolderDeleteRelationObject befindet.
     */
    public synchronized void fillPath()
    {
	// Resolves the folder from which the deleted object can be restored and records its display
	// path, chain ids and folder ids.
	TrashCanObjectEntryBean entryBean = (TrashCanObjectEntryBean) listEntryBean;
	if (entryBean.getPath() == null)
	{
	    try
	    {
                GlobalObjectClientBean globalObject = (GlobalObjectClientBean) entryBean.getObject();
		FolderDeleteRelationObjectUtils fdroUtil = new FolderDeleteRelationObjectUtils();

		// The undo bean, derived from the object and its delete relation, supplies both the start
		// folder and the object at which the restore chain starts.
		FolderDeleteRelationObjectUnDoBean unDoBean = fdroUtil.getFolderDeleteRelationObjectUnDoBean(globalObject, entryBean.getDeleteRelation());
		GlobalObjectClientBean startUnDoObject = unDoBean.getStartUndoObject();
		FolderObjectClientBean startFolder = unDoBean.getStartFolder();
		PathHelper pathHelper = new PathHelper();
		PathInfoBean pathInfoBean = pathHelper.getPath(startFolder, configurator, webContext);
                String path = pathInfoBean.getPath();
                if (path != null)
		{
                    // Long paths keep only their last 90 characters: a 120-character path becomes
                    // ".../" plus characters 30 to 119, 94 characters in all.
                    if (path.length() > 90) path = ".../" + path.substring(path.length() - 90, path.length());
		    entryBean.setPath(path);
		    entryBean.setDeletedPath(unDoBean.getMyObjectFolderPath());
		    entryBean.setPathChainId(pathInfoBean.getChainId());
                    entryBean.setFolderId("" + startFolder.getId());
                    PathHolder pathHolder = PathHolder.getInstance(webContext.getHttpSession());
		    // The chain ids are cloned before the start object's id is appended, so the vector
		    // PathHolder returned is not changed. The extended list is then registered to get a
		    // new chain id.
		    Vector chainIds = (Vector) pathHolder.getChainIdsFromChainId(pathInfoBean.getChainId()).clone();
		    chainIds.addElement("" + startUnDoObject.getId());
		    String newChainId = pathHolder.getPathChainId(chainIds);
		    entryBean.setChainId(newChainId);
                    entryBean.setStartFolderId(pathInfoBean.getStartFolderId());
		}
		else
		{
		    // A null path still stores an empty string, so the entry counts as filled.
		    entryBean.setPath("");
		}
	    }
	    catch (Exception e)
	    {
		// Any failure also stores an empty path, even when setters earlier in the branch had
		// already run.
		entryBean.setPath("");
	    }
	}
    }

    public synchronized void fillLastModifier()
    {
        TrashCanObjectEntryBean entryBean = (TrashCanObjectEntryBean)listEntryBean;
        if (entryBean.getLastModifier() == null)
        {
            try
            {
                // The last modifier shown is the creator of the delete relation, not of the object
                // itself.
                entryBean.setLastModifier(entryBean.getDeleteRelation().getCreator().getDisplayName());
            }
            catch (Exception e)
            {
                entryBean.setLastModifier("");
            }
        }
    }

    public synchronized void fillExpirationDate()
    {
        TrashCanObjectEntryBean entryBean = (TrashCanObjectEntryBean)listEntryBean;
        if (entryBean.getExpirationDate() == null)
        {
            try
            {
                GlobalObjectClientBean globalObject = (GlobalObjectClientBean)entryBean.getObject();
                Date expDate = globalObject.getExpirationDate();
                // Only positive times are stored. A time of zero or less, or a null date that
                // throws, leaves the field null, so it is looked up again on the next call.
                if (expDate.getTime() > 0)
                {
                    entryBean.setExpirationDate(expDate);
                }
            }
            catch (Exception e)
            {
                entryBean.setExpirationDate(null);
            }
        }
    }

    public synchronized void fillUpdateDate()
    {
        TrashCanObjectEntryBean entryBean = (TrashCanObjectEntryBean)listEntryBean;
        if (entryBean.getUpdateDate() == null)
        {
            try
            {
                entryBean.setUpdateDate(entryBean.getDeleteRelation().getCreateDate());
            }
            catch (Exception e)
            {
                entryBean.setUpdateDate(null);
            }
        }
    }

    public synchronized void fillSize()
    {
        TrashCanObjectEntryBean entryBean = (TrashCanObjectEntryBean)listEntryBean;
        if (entryBean.getSize() == -1)
        {
            try
            {
                GlobalObjectClientBean globalObject = (GlobalObjectClientBean)entryBean.getObject();
                if (globalObject instanceof FileObjectClientBean)
                {
                    // Divides the content size by 1024 with integer division, so 1500 gives 1 and
                    // 1023 gives 0. Non-file objects get 0.
                    entryBean.setSize(((FileObjectClientBean)globalObject).getContentSize() / 1024);
                }
                else
                {
                    entryBean.setSize(0);
                }
            }
            catch (Exception e)
            {
                entryBean.setSize(0);
            }
        }
    }

    public synchronized void fillDate()
    {
        TrashCanObjectEntryBean entryBean = (TrashCanObjectEntryBean)listEntryBean;
        if (entryBean.getDate() == null)
        {
            try
            {
                GlobalObjectClientBean globalObject = (GlobalObjectClientBean)entryBean.getObject();
                entryBean.setDate(globalObject.getLastModifyDate());
            }
            catch (Exception e)
            {
                entryBean.setDate(null);
            }
        }
    }

}
