/*
 * Chooses a preview implementation for each request: getPreviewInterface reads the PreviewEnabled
 * flag through an admin session. It instantiates the class named in previewInterfaceClass when the
 * flag is true and falls back to PreviewHelper otherwise.
 */
package valdator.roi.preview;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.MetaDbSuperCache;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.SessionControllerAdmin;

public class PreviewHelperGateway 
{
	/**
	 * Public, static and mutable, so one assignment changes the class used by every gateway; null
	 * makes isPreviewInstalled return false.
	 */
	public static String previewInterfaceClass ="valdator.roi.preview.PreviewHelper";
	
	public PreviewHelperGateway() 
	{
	}
	
	/**
	 * return true if preview module is installed at connected repository
	 */
	public boolean isPreviewInstalled() 
	{
		if ( previewInterfaceClass == null )
		{
			return false;
		}
		boolean isInstalled = false;
		try
		{
			isInstalled = getPreviewInterface().isPreviewInstalled();
		}
		catch(Exception e)
		{
		}
		return isInstalled;
	}
	
	public PreviewInterface getPreviewInterface() throws Exception
	{
		SessionController sc = SessionControllerAdmin.getSessionControllerAdmin("PreviewHelperGateway");
		boolean previewEnabled = false;
		try{
			// An unreadable flag leaves previews disabled, and the property's default is "false".
			previewEnabled = Boolean.valueOf(MetaDbSuperCache.getSimplePropertyValue(sc, "MAIN_MODULE_MANAGEMENT/preview/control/PreviewEnabled", "false"));
		}catch(Exception e){}

		PreviewInterface pi=null;
		if ( previewEnabled )
		{
			// The class must have a public no-argument constructor; when the class name is null,
			// pi stays null, which hasPreview treats as no preview.
			if ( previewInterfaceClass != null )
				pi = (PreviewInterface)Class.forName(previewInterfaceClass).newInstance();
		}
		else 
		{
			pi = new PreviewHelper();
		}
		return pi;
	}

	public boolean hasPreview(GlobalObjectClientBean fileObject) throws Exception
	{
		boolean available=false;
		PreviewInterface pi = getPreviewInterface();
		if (pi!=null)
			available = pi.hasPreview(fileObject);
		
		return available;
	}
}
