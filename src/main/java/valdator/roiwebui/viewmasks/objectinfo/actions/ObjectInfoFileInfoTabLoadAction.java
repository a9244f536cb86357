/*
 * Loads the file-information tab for the first selected object. A file-system info bean supplies
 * size, file and folder counts, the deepest path, other-object count and timing, and a path helper
 * supplies the object's full path. All of these are stored on the form under fi-prefixed attribute
 * names. For folders this scan runs only when the form's generateFileInfo attribute is "true"; any
 * other object type is scanned at once. The byte size is also scaled into a value and unit pair,
 * with the unit turned into a message key suffix. A separate helper converts a byte count to whole
 * kilobytes, rounding up.
 */
package valdator.roiwebui.viewmasks.objectinfo.actions;

import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.RoiFileSystem;
import valdator.roi.ejb.common.RoiFileSystemInfoBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.common.PathHelper;
import valdator.roiwebui.common.PathInfoBean;
import valdator.roiwebui.viewmasks.actionforms.GenericViewMaskActionForm;
import valdator.roiwebui.viewmasks.common.ViewMaskContext;
import valdator.roiwebui.viewmasks.common.ViewMaskLoadActionInterface;

import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ObjectInfoFileInfoTabLoadAction implements ViewMaskLoadActionInterface
{
	@Override
	public ActionForward loadTabValues(ViewMaskContext viewMaskContext, GenericViewMaskActionForm actionForm, HttpServletRequest request, SessionController sessionController, ActionMapping mapping) throws Exception
	{
		ActionForward actionForward = null;
		
		if(actionForm.getObjectIds() != null)
		{
			StringTokenizer st = new StringTokenizer(actionForm.getObjectIds(), ",");			
		 
			String objectId = st.nextElement().toString();
			GlobalObjectClientBean globalObject =  sessionController.getGlobalObjectById(new Long(objectId));
			
			// Folders take this branch only when generation was requested; otherwise the flag is
			// set to "false" so the view can offer generation. Objects that are not folders always
			// take this branch.
			if((actionForm.getAttribute("generateFileInfo") != null && actionForm.getAttribute("generateFileInfo").equals("true")) || !(globalObject instanceof FolderObjectClientBean))
			{
				RoiFileSystem rfs = new RoiFileSystem(sessionController);
				
				RoiFileSystemInfoBean rfsib  =  rfs.getFileSystemInfo(globalObject, 0);
				
				//get file path
				PathHelper pathHelper = new PathHelper();
				PathInfoBean pathInfoBean = pathHelper.getPath(globalObject, request);
				
				// Setting the flag to "true" marks that the fi attributes below are filled.
				actionForm.setAttribute("generateFileInfo", "true");
				long fileSize = rfsib.getFileSize();
				actionForm.setAttribute("fiFileSize", new java.lang.Long(fileSize));
				actionForm.setAttribute("fiFileCount", new java.lang.Long(rfsib.getFileCount()));
				actionForm.setAttribute("fiFolderCount", new java.lang.Long(rfsib.getFolderCount()));
				
				// When the path helper returns no path, an empty string is stored so the attribute
				// is always present.
				if(pathInfoBean != null)
				{
					actionForm.setAttribute("fiFullpath", pathInfoBean.getPath());
				}
				else
				{
					actionForm.setAttribute("fiFullpath", "");
				}
				
				actionForm.setAttribute("fiMaxDepth", new java.lang.Long(rfsib.getMaxDepth()));
				actionForm.setAttribute("fiMaxDepthPath", rfsib.getMaxDepthPath());
				actionForm.setAttribute("fiOtherObjectCount", new java.lang.Long(rfsib.getOtherObjectCount()));
				actionForm.setAttribute("fiInfoTime", new java.lang.Long(rfsib.getInfoTime()));

				String unit = "Byte";
				float fileSizeRounded = 0;
				
				// Each step divides by 1024 while the value is at least 1024, stopping at TByte.
				// Example: 5,242,880 bytes becomes 5120 KByte and then 5.0 MByte. A size of zero
				// or less stays 0 with unit Byte.
				if(fileSize > 0)
				{
					fileSizeRounded = fileSize;
					
					if(fileSizeRounded >= 1024)
					{
						fileSizeRounded = fileSizeRounded / 1024;
						unit = "KByte";
					}
					if(fileSizeRounded >= 1024)
					{
						fileSizeRounded = fileSizeRounded / 1024;
						unit = "MByte";
					}
					if(fileSizeRounded >= 1024)
					{
						fileSizeRounded = fileSizeRounded / 1024;
						unit = "GByte";
					}
					if(fileSizeRounded >= 1024)
					{
						fileSizeRounded = fileSizeRounded / 1024;
						unit = "TByte";
					}
				}
				
				actionForm.setAttribute("fiFileSizeRounded", new java.lang.Float(fileSizeRounded));
				// The unit is appended to a key prefix, for example ending in FileSizeUnitMByte,
				// so the stored value is a key name rather than the unit text itself.
				actionForm.setAttribute("fiFileSizeRoundedUnit", "valdator.roiwebui.viewmask.objectinfo.FileSizeUnit" + unit);
			}
			else
			{
				actionForm.setAttribute("generateFileInfo", "false");
			}
		}
		
		return null;
	}
	
	/**
	 * Converts bytes to kilobytes and rounds any remainder up: 1024 gives 1, 1025 gives 2, and a
	 * size of zero or less gives 0.
	 */
	public long roundUpFilesize(long fileSize)
	{
		if(fileSize <= 0)
		{
			return 0;
		}
		
		long fileSizeRounded;
		
		if(fileSize % 1024 == 0)
		{
			fileSizeRounded = fileSize / 1024;
		}
		else
		{
			fileSizeRounded = (fileSize / 1024) + 1;
		}
		
		return fileSizeRounded;
	}
}
