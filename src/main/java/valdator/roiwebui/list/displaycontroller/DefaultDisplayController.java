/*
 * Fills one DefaultEntryBean list row from the object it wraps; the type-specific controllers run
 * this fill and then their own fill methods. It first resolves globalObject and mainObject, either
 * from an EventAssistanceBean (its global object and that object's main object) or from a
 * GlobalObjectClientBean (both the same). It then sets the icon, flags, extension, highlighting,
 * notes, ACL, extended attributes and dynamic columns in order. The helper fill methods read
 * listEntryBean, so setEntryBean or the full fill must run first.
 */
package valdator.roiwebui.list.displaycontroller;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.MailObjectClientBean;
import valdator.roi.ejb.client.beans.NoteRelationObjectClientBean;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.ContentInterface;
import valdator.roi.ejb.common.EventAssistanceBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.preview.PreviewHelperGateway;
import valdator.roiwebui.common.ParameterAccessIdentifierHelper;
import valdator.roiwebui.common.WebResourcesProperties;
import valdator.roiwebui.ejb.designedattributestab.DesignedAttributesTabGateway;
import valdator.roiwebui.ejb.designedattributestab.ExtendedAttributesTabInterface;
import valdator.roiwebui.list.common.FillAclHelper;
import valdator.roiwebui.list.entrybeans.DefaultEntryBean;
import valdator.roiwebui.list.entrybeans.SubPanelsBean;
import valdator.roiwebui.pagecontrol.xmlcontroller.AreaNameControllerConfigurator;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.common.ListHeaderTitleBean;
import valdator.webcomponents.filelist.displaycontroller.ListDisplayController;
import valdator.webcomponents.filelist.entrybeans.ListEntryBean;

import java.util.ArrayList;
import java.util.List;

public class DefaultDisplayController extends ListDisplayController {
	protected DefaultEntryBean listEntryBean = null;
	/**
	 * Object whose extended attributes feed the list metadata; if it is still null at that step,
	 * it is set to globalObject and then kept.
	 */
	protected GlobalObjectClientBean globalObjectForMetaData = null;
	protected GlobalObjectClientBean globalObject = null;
	protected GlobalObjectClientBean mainObject = null;
	protected AreaNameControllerConfigurator configurator = null;
	/**
	 * Static, so setting it through any instance changes it for all of them.
	 */
	protected static String versionAttribute = null;
	/**
	 * When false, the fill leaves the attachment flags as they are.
	 */
	protected boolean shouldLoadAttachments = true;

	@Override
	public void fillEntryBean(WebContext webContext, ListEntryBean entryBean) throws Exception {
		setEntryBean(entryBean);
		// Kept on the controller because fillAcl and fillExtendedAttributes read this.webContext
		// rather than a parameter.
		this.webContext = webContext;

		// These are resolved only while both are null, so once set they are kept for later calls
		// on this controller, even for other entry beans. An object of neither type leaves
		// globalObject null, and the next statement then throws a NullPointerException.
		if (globalObject == null && mainObject == null) {
			Object entryBeanObject = listEntryBean.getObject();
			if (entryBeanObject instanceof EventAssistanceBean) {
				globalObject = ((EventAssistanceBean) entryBeanObject).getGlobalObject();
				mainObject = globalObject.getMainObject();
			} else if (entryBeanObject instanceof GlobalObjectClientBean) {
				globalObject = ((GlobalObjectClientBean) entryBeanObject);
				mainObject = globalObject;
			}
		}

		SessionController sessionController = globalObject.getSessionController();

		fillSymbol();

		// some controls
		listEntryBean.setIsLink(mainObject.isLinked());
		// The user is the owner when the login user's id equals the main object's owner id.
		listEntryBean.setUserIsOwner(sessionController.getLoginUser().getId().equals(mainObject.getOwner().getId()));
		listEntryBean.setIsDocument(sessionController.isDownloadDocument(globalObject));

		// Read state and preview are only set for content objects.
		if (globalObject instanceof ContentInterface) {
			listEntryBean.setHasUserRead(((ContentInterface) globalObject).hasUserRead());
			PreviewHelperGateway phg = new PreviewHelperGateway();
			listEntryBean.setHasPreview(phg.hasPreview(globalObject));
		}

		if (shouldLoadAttachments) {
			listEntryBean.setHasAttachments(mainObject.hasAttachments());
			listEntryBean.setHasOwnAttachments(globalObject.hasOwnAttachments());
		}
		listEntryBean.setIsFile(sessionController.isFile(globalObject));

		// set Extension attribute from the object name
		String objectName = globalObject.getName();
		// The extension is the text after the last dot: "report.v2.pdf" gives "pdf", "notes."
		// gives an empty string, and a null name or a name without a dot gives "unknown".
		if (objectName != null && objectName.contains(".")) {
			String extension = objectName.substring(objectName.lastIndexOf(".") + 1);
			listEntryBean.setAttribute("Extension", extension);
		} else {
			listEntryBean.setAttribute("Extension", "unknown");
		}

		listEntryBean.setClassName(globalObject.getClassName().toLowerCase() + "");

		if (globalObject instanceof MailObjectClientBean) {
			listEntryBean.setIsMailObject(true);
		}
		// Highlighting is only ever switched on here, never off. The object must support it or be
		// content, and the session must hold the SearchHighlightingEnabled identifier.
		if (globalObject.supportsHighlighting() || globalObject instanceof ContentInterface) {
			ParameterAccessIdentifierHelper paiHelper = ParameterAccessIdentifierHelper
					.getInstance(webContext.getHttpSession());
			boolean isHighlightingEnabled = paiHelper.getHasIdentifier("SearchHighlightingEnabled");
			if (isHighlightingEnabled) {
				listEntryBean.setSupportsHighlighting(true);
			}
		}

		fillIsRelated();

		listEntryBean.setHasNotes(globalObject
				.hasRightWardRelationsByClassIdWithAccess(new String[] { NoteRelationObjectClientBean.CLASS_NAME }));
		listEntryBean.setWsSessionId(sessionController.getWebServiceSessionId());

		// ACL
		fillAcl();

		fillExtendedAttributes();

		List<ListHeaderTitleBean> listHeader = entryBean.getListHeader();
		if (listHeader != null) {
			for (ListHeaderTitleBean lhtb : listHeader) {
				if (lhtb.isDynamicColumn()) {
					fillDynamicColumn(lhtb.getAttributeName());
				}
			}
		}
	}

	/**
	 * Drops the first character of the column name to get the attribute name, e.g. "_Status" reads
	 * "Status", and stores the value under the full column name. A null value or any error,
	 * including an empty name, leaves the column unset.
	 */
	public void fillDynamicColumn(String attributeName) {
		try {
			AttributeValue av = globalObject.getExtendedAttribute(attributeName.substring(1));
			if (av != null) {
				listEntryBean.setAttribute(attributeName, av.getString());
			}
		} catch (Exception e) {
		}
	}

	protected void fillExtendedAttributes() throws Exception {
		// ExtendedAttributes for List
		if (listEntryBean.getDisplayMetaDataInList() && supportsMetaDataInList()) {
			ExtendedAttributesTabInterface eaInterface = DesignedAttributesTabGateway.getExtendedAttributesTabInstance();
			if (globalObjectForMetaData == null) {
				globalObjectForMetaData = globalObject;
			}
			ArrayList eaList = eaInterface.getExtendedAttributesForList(true, globalObjectForMetaData,
					globalObjectForMetaData.getSessionController(), this.webContext);
			listEntryBean.setExtendedAttributesList(eaList);
			// show only when attributes exists
			if (eaList != null && eaList.size() > 0) {
				String tileName = "/eadesigner_module/list/TileMetaDataBox.jsp";
				SubPanelsBean subPanel = new SubPanelsBean();
				subPanel.setTileName(tileName);
				listEntryBean.addSubPanelsRight(subPanel);
			}
		}
	}

	@Override
	public void setEntryBean(final ListEntryBean entryBean) {
		this.listEntryBean = (DefaultEntryBean) entryBean;
	}

	protected void fillSymbol() throws Exception {
		WebResourcesProperties wrp = WebResourcesProperties.getInstance();
		listEntryBean.setSymbol(wrp.getSmallIcon(globalObject));
	}

	protected void fillIsRelated() throws Exception {
		listEntryBean.setIsRelated(mainObject.isRelated());
	}

	public synchronized void fillName() {
		try {
			// The filled flag prevents a second fetch. On failure the name becomes empty but the
			// flag stays false, so the next call retries.
			if (listEntryBean.getIsNameFilled() == false) {
				GlobalObjectClientBean globalObject = (GlobalObjectClientBean) listEntryBean.getObject();
				listEntryBean.setName(globalObject.getDisplayName());
				listEntryBean.setIsNameFilled(true);
			}
		} catch (Exception e) {
			listEntryBean.setName("");
		}
	}

	public synchronized void fillDescription() {
		// A null description means it is not yet filled. Text over 50 characters keeps its first
		// 50 plus "...", e.g. 60 become 53, and only then are newlines turned into <br>. A null
		// object description is stored as null and fetched again on the next call, while a failure
		// stores an empty string.
		if (listEntryBean.getDescription() == null) {
			try {
				GlobalObjectClientBean globalObject = (GlobalObjectClientBean) listEntryBean.getObject();
				String description = globalObject.getDescription();
				if (description != null) {
					if (description.length() > 50) {
						description = description.substring(0, 50) + "...";
						description = description.replaceAll("\n", "<br>");
					}
				}
				listEntryBean.setDescription(description);
			} catch (Exception e) {
				listEntryBean.setDescription("");
			}
		}
	}

	public void fillAcl() throws Exception {
		// do not calculate ACL information for normal users
		String isAdmin = (String) webContext.getHttpSession().getAttribute("isAdmin");
		// Only a session value of "true", in any letter case, counts as admin.
		if (isAdmin != null && isAdmin.equalsIgnoreCase("true")) {
			fillAcl(listEntryBean);
		}
	}

	/**
	 * Repeats the admin check so that direct calls with another entry bean are gated too; the
	 * helper gets this controller's web context and configurator.
	 */
	public void fillAcl(final ListEntryBean entryBean) throws Exception {
		// do not calculate ACL information for normal users
		String isAdmin = (String) webContext.getHttpSession().getAttribute("isAdmin");
		if (isAdmin != null && isAdmin.equalsIgnoreCase("true")) {
			FillAclHelper fillAclHelper = new FillAclHelper(this.webContext, entryBean, this.configurator);
			fillAclHelper.fillAcl();
		}
	}

	public AreaNameControllerConfigurator getConfigurator() {
		return configurator;
	}

	public void setConfigurator(AreaNameControllerConfigurator configurator) {
		this.configurator = configurator;
	}

	public String getVersionAttribute() {
		return versionAttribute;
	}

	public void setVersionAttribute(final String versionAttribute) {
		DefaultDisplayController.versionAttribute = versionAttribute;
	}

	/**
	 * fillExtendedAttributes checks this hook; returning false skips the metadata lookup.
	 */
	protected boolean supportsMetaDataInList() {
		return true;
	}
}
