/*
 * Applies one web UI update step: two XML files from the 4_1_28 folder under the deploy path go to
 * InstallUtil, then an existing menu object is linked into each parent folder of the Paste menu
 * entry that does not yet hold it.
 */
package valdator.roiwebui.autoupdate;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationRoiWebUIVersion_4_1_28 implements UpdateApplicationModuleInterface
{
	public void runUpdate(SessionController sessionController, String deployPath) throws Exception 
	{
		InstallUtil iu = new InstallUtil();
		// Both documents are parsed before the two path lookups below, so those lookups run
		// against whatever state the parsed files leave behind.
		iu.parseDocument(sessionController, "/DummyFolder", "", deployPath+"/roi.ear/autoupdate/xml/roiwebuimodule_application_version_4_1_28/"+"CreateParameterAccessIdentifier6.xml");
		iu.parseDocument(sessionController, "/DummyFolder", "", deployPath+"/roi.ear/autoupdate/xml/roiwebuimodule_application_version_4_1_28/"+"UpdatePullDownMenuPasteWithLinks.xml");
		
		GlobalObjectClientBean pasteWithLinksObject = sessionController.findGlobalObjectByPath("/valdator/roi/webui/Portal/PullDownMenu/DefaultMandator/PullDown 0100 Files/0200 Edit/0300 MenueGroup Clipboard/0450 PasteWithLinks");
		GlobalObjectClientBean pasteObject = sessionController.findGlobalObjectByPath("/valdator/roi/webui/Portal/PullDownMenu/DefaultMandator/PullDown 0100 Files/0200 Edit/0300 MenueGroup Clipboard/0400 Paste");
		
		// The parents of the Paste entry are the folders that receive the new item; if getParents
		// returns null, the loop is skipped and nothing is added.
		FolderObjectClientBean[] allParents = pasteObject.getParents();
		
		if (allParents != null) 
		{
			int len = allParents.length;
			for (int i = 0; i < len; i++) 
			{
				// Parents that already hold an item named "0450 PasteWithLinks" are skipped, so
				// running this step again adds no second copy; each folder that does get the item
				// is logged to standard error.
				if (allParents[i].getItem("0450 PasteWithLinks") == null) 
				{
					allParents[i].addItem(pasteWithLinksObject);
					System.err.println("added PasteWithLinks to "+allParents[i].getAnyFolderPath());
				}
			}
		}
	}

}
