/*
 * Fills the ACL display fields of a DefaultEntryBean from its global object: the ACL name, the
 * scope ACL names, folder, start folder and chain ids when the ACL is custom, and a CSS suffix
 * from AclWatchHelper. It runs only while the entry's ACL is still null. Any failure sets the ACL
 * name and the three id fields to empty strings.
 */
package valdator.roiwebui.list.common;

import valdator.roi.ejb.client.beans.AccessControlListObjectClientBean;
import valdator.roi.ejb.client.beans.CustomAclObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roiwebui.common.AclWatchHelper;
import valdator.roiwebui.common.PathHelper;
import valdator.roiwebui.common.PathInfoBean;
import valdator.roiwebui.list.entrybeans.DefaultEntryBean;
import valdator.roiwebui.pagecontrol.xmlcontroller.AreaNameControllerConfigurator;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.entrybeans.ListEntryBean;

import java.util.ArrayList;

public class FillAclHelper {
	private AreaNameControllerConfigurator configurator = null;
	private WebContext webContext = null;
	private ListEntryBean listEntryBean = null;

	public FillAclHelper(WebContext webContext, ListEntryBean listEntryBean, AreaNameControllerConfigurator configurator) {
		this.webContext = webContext;
		this.listEntryBean = listEntryBean;
		this.configurator = configurator;
	}

	public void fillAcl() {
		// The cast sits outside the try, so an entry bean of another type throws
		// ClassCastException to the caller.
		DefaultEntryBean entryBean = (DefaultEntryBean)listEntryBean;
		// Any existing value, including the empty string left by an earlier failure, skips the
		// fill, so a failed fill is not retried.
		if (entryBean.getAcl() == null)
		{
			// wird das ACL-Feld gefüllt?
			try
			{
				GlobalObjectClientBean globalObject = (GlobalObjectClientBean) entryBean.getObject();
				AccessControlListObjectClientBean acl = globalObject.getAcl();
				// An object without an ACL throws here, which leads to the empty-string branch
				// below.
				entryBean.setAcl(acl.getName());

				// collect the names of the scoped ACLs
				AccessControlListObjectClientBean[] scopeACLs = globalObject.getScopeAcls();

				// With no scope ACLs the entry's scope list is left as it was.
				if (scopeACLs != null)
				{
					ArrayList scopeACLList = new ArrayList();
					int len = scopeACLs.length;
					for (int i = 0; i < len; i++)
					{
						scopeACLList.add(scopeACLs[i].getName());
					}
					entryBean.setScopeACLs(scopeACLList);
				}

				if ((Object) acl instanceof CustomAclObjectClientBean)
				{
					// get the folder information for the ACL
					PathHelper pathHelper = new PathHelper();
					PathInfoBean pathInfoBean = pathHelper.getPath(acl, configurator, webContext);
					// The folder id is the custom ACL's own id as a string; the start folder and
					// chain come from the path PathHelper resolves for that ACL.
					entryBean.setAclFolderId("" + acl.getId());
					entryBean.setAclStartFolderId(pathInfoBean.getStartFolderId());
					entryBean.setAclChainId(pathInfoBean.getChainId());
				}
				else
				{
					// if there is no custom acl, we have to set these fields empty
					entryBean.setAclFolderId("");
					entryBean.setAclStartFolderId("");
					entryBean.setAclChainId("");
				}

				AclWatchHelper aclWatchHelper = new AclWatchHelper(globalObject.getSessionController());
				// The CSS suffix is set only when every step above succeeds; the catch leaves it
				// and the scope list untouched.
				entryBean.setAclFieldCssSuffix(aclWatchHelper.getCssSuffix(globalObject));
			}
			catch (Exception e)
			{
				// if we get an exception here, there is no AccessControlListObjectClientBean object
				entryBean.setAcl("");
				entryBean.setAclFolderId("");
				entryBean.setAclStartFolderId("");
				entryBean.setAclChainId("");
			}
		}
	}

}
