/*
 * Brings the SMB module to 1.1.1 in two ordered steps: runUpdate first has InstallUtil import
 * CreateSmbSettings.xml, then parseSmbConfig reads the server's ValdatorSmb.xml into MetaDb.
 * Recognized scalar elements overwrite control entries of the same name. Each Share element is
 * gathered into a ShareBean by parseShare and handed to updateShare, which either updates that
 * share's entries or creates a new property bundle with its entries. createMetaDbEntry and
 * updateMetaDbEntry follow the same rule for storing one value versus several.
 */
package valdator.roiprotocols.autoupdate.smb;

import valdator.commons.xml.XMLUtils;
import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.MetaDbPropertyEntryObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.sessionfacade.beans.MetaDbPropertyBundleObjectSessionFacade;
import valdator.roi.sessionfacade.beans.MetaDbPropertyEntryObjectSessionFacade;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Imports the SMB settings, then copies values from the server's ValdatorSmb.xml into the MetaDb
 * entries under roiprotocols/smb/control.
 */
public class UpdateApplicationSMBVersion_1_1_1 implements UpdateApplicationModuleInterface {

	public void runUpdate(SessionController sessionController, String deployPath) throws Exception {

		// Import the SMB settings
		InstallUtil iu = new InstallUtil();
		// Unlike the 1.0.x updates, deployPath is passed as its own argument here, and the file
		// path begins at /roi.ear instead of being prefixed with deployPath.
		iu.parseDocument(sessionController,
										 "/PullDownDummyFolder",
										 deployPath,
										 "/roi.ear/autoupdate/xml/roiprotocols_smb/application_version_1_1_1/" +
										 "CreateSmbSettings.xml");

		// Parse the conf file and update some settings
		parseSmbConfig(sessionController);
	}

	/**
	 * Creates a new property entry called name inside parent, through its own facade and within a
	 * transaction. Its value is typed by the same rule as in updateMetaDbEntry.
	 */
	private void createMetaDbEntry(FolderObjectClientBean parent, String name, String[] value, SessionController sessionController) throws Exception {
		MetaDbPropertyEntryObjectSessionFacade entryFacade = new MetaDbPropertyEntryObjectSessionFacade(sessionController);
		entryFacade.setDestinationFolder(parent);
		entryFacade.setWithTransaction(true);
		entryFacade.setAttribute(MetaDbPropertyEntryObjectClientBean.NAME_ATTRIBUTE, name);
		// An array of exactly one element is stored as a plain string with ENTRYDATATYPE 1; for
		// example, {"true"} gives STRINGVALUE "true". Any other length, including {"a","b"} or an
		// empty array, is stored as a string array with type 64. A null array throws a
		// NullPointerException here.
		if(value.length == 1){
			entryFacade.setAttribute("STRINGVALUE", value[0]);
			entryFacade.setAttribute("ENTRYDATATYPE", new Long(1));
		}else{
			entryFacade.setAttribute("STRINGARRAYVALUE", value);
			entryFacade.setAttribute("ENTRYDATATYPE", new Long(64));
		}
		entryFacade.setWithTransaction(true);

		entryFacade.create();
	}

	/**
	 * Finds the existing entry by its full MetaDb path and overwrites its value in a transaction.
	 * Every caller in parseSmbConfig passes a one-element array, so those entries are always
	 * written as type 1 strings.
	 */
	private void updateMetaDbEntry(String path, String[] value, SessionController sessionController) throws Exception {
		GlobalObjectClientBean entry = sessionController.findGlobalObjectByPath(path);
		MetaDbPropertyEntryObjectSessionFacade entryFacade = new MetaDbPropertyEntryObjectSessionFacade(sessionController);
		entryFacade.setGlobalObject(entry);
		if(value.length == 1){
			entryFacade.setAttribute("STRINGVALUE", value[0]);
			entryFacade.setAttribute("ENTRYDATATYPE", new Long(1));
		}else{
			entryFacade.setAttribute("STRINGARRAYVALUE", value);
			entryFacade.setAttribute("ENTRYDATATYPE", new Long(64));
		}
		entryFacade.setWithTransaction(true);

		entryFacade.update();
	}

	/**
	 * basePath must end with a slash. With basePath .../SharePoints/ and share name docs, the
	 * bundle is looked up at .../SharePoints/docs and its entries at .../SharePoints/docs/Comment
	 * and so on. A share with no Name element has the name null, which string concatenation turns
	 * into the text "null".
	 */
	private void updateShare(String basePath, ShareBean shareBean, SessionController sessionController) throws Exception {
		// Check if the share exists
		FolderObjectClientBean entry = (FolderObjectClientBean)sessionController.findGlobalObjectByPath(basePath  + shareBean.getName());

		// Path for the Share
		basePath = basePath + shareBean.getName() + "/";

		// An existing share keeps its bundle, and Comment, StartFolder and UseCache are
		// overwritten by path. A value missing from the XML is written as a one-element array
		// holding null, except UseCache, which falls back to true.
		if(entry != null){
			// entry exists -> update the values

			// update the simple entries
			updateMetaDbEntry(basePath + "Comment", new String[]{shareBean.getComment()}, sessionController);
			updateMetaDbEntry(basePath + "StartFolder", new String[]{shareBean.getStartFolder()}, sessionController);
			updateMetaDbEntry(basePath + "UseCache", new String[]{shareBean.getUseCache()}, sessionController);

			// Handle the allowed users
			ArrayList allowedUsers = shareBean.getAllowedUsers();
			// With no User elements, any existing AllowedUsers entry is left as it is rather than
			// cleared.
			if(allowedUsers != null && allowedUsers.size() > 0){
				int len = allowedUsers.size();
				String[] allowedUsersArr = new String[len];
				for(int i = 0; i < len; i++){
					allowedUsersArr[i] = (String)allowedUsers.get(i);
				}

				// AllowedUsers is looked up on its own because a share bundle may lack it; when it
				// is absent, it is created under the share folder instead of updated. A single
				// user still becomes a one-element array and is stored as a type 1 string.
				GlobalObjectClientBean auEntry = sessionController.findGlobalObjectByPath(basePath + "AllowedUsers");
				if(auEntry != null){
					// allowedUsers exists -> update
					updateMetaDbEntry(basePath + "AllowedUsers", allowedUsersArr, sessionController);
				}else{
					//allowedUsers doesn't exist -> create it
					createMetaDbEntry(entry, "AllowedUsers", allowedUsersArr, sessionController);
				}
			}

		}else{
			// entry doesn't exist -> create the Share
			FolderObjectClientBean parent = (FolderObjectClientBean)sessionController.findGlobalObjectByPath("/valdator/ngos/MetaDb/MAIN_MODULE_MANAGEMENT/roiprotocols/smb/control/SharePoints");
			// A missing share gets a new property bundle, named after the share, under the fixed
			// SharePoints folder. The object returned by create becomes the parent of the new
			// entries.
			MetaDbPropertyBundleObjectSessionFacade bundleFacade = new MetaDbPropertyBundleObjectSessionFacade(sessionController);
			bundleFacade.setDestinationFolder(parent);
			bundleFacade.setWithTransaction(true);
			bundleFacade.setAttribute(MetaDbPropertyEntryObjectClientBean.NAME_ATTRIBUTE, shareBean.getName());
			entry = (FolderObjectClientBean)bundleFacade.create();

			// create the MetaDbPropertyEntries
			createMetaDbEntry(entry, "Comment", new String[]{shareBean.getComment()}, sessionController);
			createMetaDbEntry(entry, "StartFolder", new String[]{shareBean.getStartFolder()}, sessionController);
			createMetaDbEntry(entry, "UseCache", new String[]{shareBean.getUseCache()}, sessionController);

			// Handle the allowed users
			ArrayList allowedUsers = shareBean.getAllowedUsers();
			// Users are written only when at least one was parsed, so a new share without users
			// gets no AllowedUsers entry.
			if(allowedUsers != null && allowedUsers.size() > 0){
				int len = allowedUsers.size();
				String[] allowedUsersArr = new String[len];
				for(int i = 0; i < len; i++){
					allowedUsersArr[i] = (String)allowedUsers.get(i);
				}

				createMetaDbEntry(entry, "AllowedUsers", allowedUsersArr, sessionController);
			}
		}
	}

	/**
	 * Reads ValdatorSmb.xml from the deploy folder under the jboss.server.home.dir system
	 * property. If that property is unset, the path begins with "null" and the FileInputStream
	 * constructor throws a FileNotFoundException. The reader uses the platform default charset.
	 */
	private void parseSmbConfig(SessionController sessionController) throws Exception {
		String serverHome = System.getProperty("jboss.server.home.dir");
		String configFile =   serverHome + "/deploy/roi.ear/config/protocols/smb/ValdatorSmb.xml";
		String basePath = "/valdator/ngos/MetaDb/MAIN_MODULE_MANAGEMENT/roiprotocols/smb/control/";

		XMLUtils xu = new XMLUtils();
		FileInputStream fileInput = new FileInputStream(configFile);
		Document doc = xu.parseXML(new InputStreamReader(fileInput));
		NodeList nodeList = doc.getChildNodes();

		// Only a top-level ValdatorSmb element is read. Text nodes and unknown element names are
		// skipped.
		for(int i = 0, len = nodeList.getLength(); i < len; i++){
			Node xmeSub = nodeList.item(i);
			if(xmeSub.getNodeName().equals("ValdatorSmb")){
				NodeList asNodeList = xmeSub.getChildNodes();
				// Each recognized child updates the control entry of the same name, passing its
				// text as a one-element array. Children are handled in document order, so a
				// repeated element leaves its last value in MetaDb.
				for(int j = 0, asLen = asNodeList.getLength(); j < asLen; j++){
					Node asSub = asNodeList.item(j);
					if(asSub.getNodeName().equals("BindAddress")){
						updateMetaDbEntry(basePath + "BindAddress", new String[]{xu.getValueFromNode(asSub)}, sessionController);
					}else if(asSub.getNodeName().equals("PassThruAuth")){
						updateMetaDbEntry(basePath + "PassThruAuth", new String[]{xu.getValueFromNode(asSub)}, sessionController);
					}else if(asSub.getNodeName().equals("PassThruPort")){
						updateMetaDbEntry(basePath + "PassThruPort", new String[]{xu.getValueFromNode(asSub)}, sessionController);
					}else if(asSub.getNodeName().equals("AllowIPC")){
						updateMetaDbEntry(basePath + "AllowIPC", new String[]{xu.getValueFromNode(asSub)}, sessionController);
					}else if(asSub.getNodeName().equals("PassThruServer")){
						updateMetaDbEntry(basePath + "PassThruServer", new String[]{xu.getValueFromNode(asSub)}, sessionController);
					}else if(asSub.getNodeName().equals("TransactionWaitTime")){
						updateMetaDbEntry(basePath + "TransactionWaitTime", new String[]{xu.getValueFromNode(asSub)}, sessionController);
					}else if(asSub.getNodeName().equals("TransactionWaitTimeNoCommitAbleCommand")){
						updateMetaDbEntry(basePath + "TransactionWaitTimeNoCommitAbleCommand", new String[]{xu.getValueFromNode(asSub)}, sessionController);
					}else if(asSub.getNodeName().equals("ConnectionTimeOut")){
						updateMetaDbEntry(basePath + "ConnectionTimeOut", new String[]{xu.getValueFromNode(asSub)}, sessionController);
					}else if(asSub.getNodeName().equals("SessionClass")){
						updateMetaDbEntry(basePath + "SessionClass", new String[]{xu.getValueFromNode(asSub)}, sessionController);
					}else if(asSub.getNodeName().equals("SharePointManagerClass")){
						updateMetaDbEntry(basePath + "SharePointManagerClass", new String[]{xu.getValueFromNode(asSub)}, sessionController);
					}else if(asSub.getNodeName().equals("TreeClass")){
						updateMetaDbEntry(basePath + "TreeClass", new String[]{xu.getValueFromNode(asSub)}, sessionController);
					}else if(asSub.getNodeName().equals("OpLockAfterSendTimeOut")){
						updateMetaDbEntry(basePath + "OpLockAfterSendTimeOut", new String[]{xu.getValueFromNode(asSub)}, sessionController);
					}else if(asSub.getNodeName().equals("SharePoints")){
						NodeList spNodeList = asSub.getChildNodes();
						// Shares are written one at a time in document order, and an exception
						// from one stops the shares after it.
						for(int x = 0, spLen = spNodeList.getLength(); x < spLen; x++){
							Node spSub = spNodeList.item(x);
							if(spSub.getNodeName().equals("Share")){
								parseShare(spSub, sessionController);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Collects one Share element's children into a fresh ShareBean, then writes it through
	 * updateShare. A repeated Name, StartFolder, Comment or UseCache element overwrites the
	 * earlier value, and unknown children are ignored.
	 */
	private void parseShare(Node node, SessionController sessionController) throws Exception {
		// Create the bean which will contain the data of a share.
		String basePath = "/valdator/ngos/MetaDb/MAIN_MODULE_MANAGEMENT/roiprotocols/smb/control/SharePoints/";
		ShareBean shareBean = new ShareBean();
		XMLUtils xu = new XMLUtils();


		NodeList nodeList = node.getChildNodes();
		for(int i = 0, len = nodeList.getLength(); i < len; i++){
			Node xmeSub = nodeList.item(i);
			if(xmeSub.getNodeName().equals("Name")){
				shareBean.setName(xu.getValueFromNode(xmeSub));
			}else if(xmeSub.getNodeName().equals("StartFolder")){
				shareBean.setStartFolder(xu.getValueFromNode(xmeSub));
			}else if(xmeSub.getNodeName().equals("Comment")){
				shareBean.setComment(xu.getValueFromNode(xmeSub));
			}else if(xmeSub.getNodeName().equals("UseCache")){
				shareBean.setUseCache(xu.getValueFromNode(xmeSub));
			}else if(xmeSub.getNodeName().equals("AllowedUsers")){
				// parse the allowedUsers and add them to the bean
				NodeList auNodeList = xmeSub.getChildNodes();
				for(int j = 0, auLen = auNodeList.getLength(); j < auLen; j++){
					Node auSub = auNodeList.item(j);
					if(auSub.getNodeName().equals("User")){
						// Each User element is appended, so users keep their XML order. For
						// example, User a followed by User b gives the array {a, b}, which is
						// stored as a type 64 entry.
						shareBean.setAllowedUsers(xu.getValueFromNode(auSub));
					}
				}
			}
		}
		updateShare(basePath, shareBean, sessionController);
	}

	/**
	 * Bean for the SMB share configuration
	 */
	private class ShareBean{
		private String name = null;
		private String startFolder = null;
		private String comment = null;
		/**
		 * Defaults to true, so a share without a UseCache element still writes true.
		 */
		private String useCache = "true";
		/**
		 * Stays null until the first user is added; updateShare checks for both null and an empty
		 * list.
		 */
		private ArrayList allowedUsers = null;

		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public String getStartFolder() {
			return startFolder;
		}
		public void setStartFolder(String startFolder) {
			this.startFolder = startFolder;
		}
		public String getComment() {
			return comment;
		}
		public void setComment(String comment) {
			this.comment = comment;
		}
		public String getUseCache() {
			return useCache;
		}
		public void setUseCache(String useCache) {
			this.useCache = useCache;
		}
		public ArrayList getAllowedUsers() {
			return allowedUsers;
		}
		/**
		 * Appends one user rather than replacing the list, creating the list on the first call.
		 */
		public void setAllowedUsers(String allowedUsers) {
			if(this.allowedUsers == null){
				this.allowedUsers = new ArrayList();
			}
			this.allowedUsers.add(allowedUsers);
		}
	}
}
