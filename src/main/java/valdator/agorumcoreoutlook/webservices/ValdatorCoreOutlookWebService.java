/*
 * Provides web service operations for a mail client, backed by the caller's session controller.
 * Each public operation passes its request and a new response bean to the inherited invoke; the
 * matching ...Impl methods build the real responses. The mail storage calls load a plug-in class
 * named in the metadb and pass it the request attributes as a Hashtable. Context menus are
 * flattened from nested menu beans into item beans with texts for the session's locale. The sender
 * address comes from a recipient that matches a regex, or else from a folder attribute found by
 * walking up the parent folders. Version info returns a key based on version objects.
 */
package valdator.agorumcoreoutlook.webservices;

import valdator.agceptit.dynawebservices.client.common.DynaWebservicesException;
import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.agorumcoreoutlook.common.OutlookMailStorageInterface;
import valdator.agorumcoreoutlook.webservices.beans.ValdatorCoreOutlookVersionInfoRequestBean;
import valdator.agorumcoreoutlook.webservices.beans.ValdatorCoreOutlookVersionInfoResponseBean;
import valdator.agorumcoreoutlook.webservices.beans.ContextMenuItemBean;
import valdator.agorumcoreoutlook.webservices.beans.ContextMenuRequestBean;
import valdator.agorumcoreoutlook.webservices.beans.ContextMenuResponseBean;
import valdator.agorumcoreoutlook.webservices.beans.MailStorageRequestBean;
import valdator.agorumcoreoutlook.webservices.beans.MailStorageResponseBean;
import valdator.agorumcoreoutlook.webservices.beans.SenderAddressRequestBean;
import valdator.agorumcoreoutlook.webservices.beans.SenderAddressResponseBean;
import valdator.commons.string.StringUtils;
import valdator.ngos.dynawebservices.server.services.items.BaseItemService;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.VersionObjectClientBean;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.ServiceAuthInterface;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.messaging.common.MessageUtils;
import valdator.roi.metadb.common.MetaDbUtils;
import valdator.roiwebui.common.MenuBean;
import valdator.roiwebui.common.MenuEntryBean;
import valdator.roiwebui.common.MenuHelper;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.common.WebResourcesHelper;
import valdator.webcomponents.webservices.beans.WebServiceSessionBean;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

public class ValdatorCoreOutlookWebService extends BaseItemService {

	/**
	 * Casts the inherited invoke result back to the response type it was given.
	 */
	public MailStorageResponseBean updateMailStorage(MailStorageRequestBean requestBean) throws DynaWebservicesException {
		return (MailStorageResponseBean) super.invoke(requestBean, new MailStorageResponseBean());
	}

	public MailStorageResponseBean getMailStorageFolder(MailStorageRequestBean requestBean) throws DynaWebservicesException {
		return (MailStorageResponseBean) super.invoke(requestBean, new MailStorageResponseBean());
	}

	public ContextMenuResponseBean getSimpleContextMenu(ContextMenuRequestBean requestBean) throws DynaWebservicesException {
		return (ContextMenuResponseBean) super.invoke(requestBean, new ContextMenuResponseBean());
	}

	/**
	 * Uses mode 1 of callMailStorage, which asks the plug-in for a folder id. Failures are
	 * reported through the error code and log text of the returned bean, not as exceptions.
	 */
	public MailStorageResponseBean getMailStorageFolderImpl(MailStorageRequestBean requestBean, WebServiceSessionBean wsSessionBean, SessionController sessionController) throws DynaWebservicesException {
		MailStorageResponseBean resp = new MailStorageResponseBean();
		this.callMailStorage(sessionController, requestBean, resp, 1);
		return resp;
	}
	
	/**
	 * Shared by both mail storage operations. Reads the plug-in class name from the metadb,
	 * creates an instance with the no-argument constructor, copies the request attributes into a
	 * Hashtable, then calls the method chosen by mode (1 = get folder, 2 = update). Error codes: 1
	 * = no class configured, 2 = class not loadable, 3 = plug-in call threw. Each stage needs the
	 * one before it to succeed, so at most one code is set. Any other mode does nothing.
	 */
	private void callMailStorage(SessionController sessionController, MailStorageRequestBean requestBean, MailStorageResponseBean resp, int mode) {
		String clazz = null;
		try {
			MetaDb mdb = sessionController.getMetaDbInstance();
			// Takes the first value only. A null or empty result array throws here, is caught, and
			// sets error code 1.
			clazz = mdb.getSimplePropertyValue("MAIN_MODULE_MANAGEMENT/agorumcoreoutlook/control/MailStorage/Class")[0];
		}
		catch (Exception e) {
			resp.setErrorCode(1);
			resp.setLogError("no MailStorage-Class defined in metadb");
		}
		
		if (clazz != null) {
			OutlookMailStorageInterface msi = null;
			try {
				// A class that does not implement OutlookMailStorageInterface fails the cast,
				// which is caught and also gives error code 2.
				msi = (OutlookMailStorageInterface)Class.forName(clazz).newInstance();
			}
			catch (Exception e) {
				resp.setErrorCode(2);
				resp.setLogError("Mail-Storage-Class could not be loaded: "+clazz);
				System.out.println("Error loading class: "+clazz);
			}
			
			if (msi != null) {
				Hashtable params = new Hashtable();
				// Names and values are paired by index, so the values array must be at least as
				// long as the names array. A null names array gives empty params. A duplicate name
				// keeps the last value. Hashtable accepts no null names or values.
				if (requestBean.getAttributeNames() != null) {
					for (int i=0; i<requestBean.getAttributeNames().length; i++) {
						params.put(requestBean.getAttributeNames()[i], requestBean.getAttributeValues()[i]);
					}			
				}
				try {
					// Mode 1 stores the returned id, which may be null, as folderId. Mode 2 passes
					// the request's object id and leaves folderId unset.
					if (mode == 1) {
						Long folderId = msi.getMailStorageFolder(sessionController, params);
						resp.setFolderId(folderId);
					}
					else if (mode == 2) {
						msi.updateMailStorage(sessionController, requestBean.getObjectId(), params);
					}
				}
				catch (Exception e) {
					e.printStackTrace();
					resp.setErrorCode(3);
					resp.setLogError("Error calling getMailStorageFolder: "+e.getMessage());
				}
			}
		}		
	}

	/**
	 * Uses mode 2 of callMailStorage: the plug-in updates the storage for the request's object id.
	 * Errors come back in the response bean.
	 */
	public MailStorageResponseBean updateMailStorageImpl(MailStorageRequestBean requestBean, WebServiceSessionBean wsSessionBean, SessionController sessionController) throws DynaWebservicesException {
		MailStorageResponseBean resp = new MailStorageResponseBean();
		this.callMailStorage(sessionController, requestBean, resp, 2);
		return resp;
	}
	
	

	public ContextMenuResponseBean getSimpleContextMenuImpl(ContextMenuRequestBean requestBean, WebServiceSessionBean wsSessionBean, SessionController sessionController) throws DynaWebservicesException {
		ContextMenuResponseBean resp = new ContextMenuResponseBean();
		
		HttpServletRequest request = wsSessionBean.getRequest();
		MenuHelper menuHelper = new MenuHelper(request);
		WebContext webContext = WebContext.getInstance(request);
		webContext.setLocale(wsSessionBean.getLocale());
		
		GlobalObjectClientBean gObject = null, gFolder = null;
		// Both lookups share one try. If the object lookup throws, both stay null; if only the
		// folder lookup throws, gObject keeps its value. The menu is then built with null for
		// whatever failed.
		try {
			gObject = super.lookupObject(sessionController, requestBean.getSelObject());
			gFolder = super.lookupObject(sessionController, requestBean.getFolder());
		}
		catch (Exception e) {
			//nothing...
		}
		
		try {
			ArrayList menus = menuHelper.getContextMenu(gObject, gFolder, requestBean.getAreaName());
			ArrayList retMenus = new ArrayList();
			getMenus(wsSessionBean, menus, retMenus);
			ContextMenuItemBean[] menuItems = null;
			// An empty result leaves menuItems null, so the response carries null rather than a
			// zero-length array.
			if (retMenus != null && retMenus.size() > 0) {
				int len = retMenus.size();
				menuItems = new ContextMenuItemBean[len];
				for (int i=0; i<len; i++) {
					menuItems[i] = (ContextMenuItemBean) retMenus.get(i);
				}
			}
			resp.setContextMenu(menuItems);
		}
		catch (Exception e) {
			this.handleException(e, resp);
		}
		return resp;
	}
	
	/**
	 * Flattens the menu depth-first. A MenuBean adds its entries recursively at its position, a
	 * MenuEntryBean becomes one ContextMenuItemBean appended to retMenus, and any other element is
	 * ignored. Example: [entry A, menu(entry B, entry C), entry D] gives A, B, C, D, and the
	 * nesting is lost.
	 */
	private void getMenus(WebServiceSessionBean wsSessionBean, ArrayList menus, ArrayList retMenus) throws Exception{
		if (menus != null) {
			if (menus != null) {
				int len = menus.size();
				boolean prevWasSep = false;
				int menuCount = 0;
				for (int i=0; i<len; i++) {
					Object o = menus.get(i);
					if (o instanceof MenuBean) {
						MenuBean mb = (MenuBean) o;
						ArrayList entries = mb.getMenuEntries();
						this.getMenus(wsSessionBean, entries, retMenus);
					}
					else if (o instanceof MenuEntryBean) {
						MenuEntryBean meb = (MenuEntryBean) o;
						ContextMenuItemBean cmib = new ContextMenuItemBean();
						cmib.setIcon(meb.getIcon());
						cmib.setParameterIdentifier(meb.getParameterIdentifier());
						// The entry holds a resource key; the text for the session's locale is
						// looked up here.
						cmib.setText(getText(wsSessionBean, meb.getTextKey()));
						cmib.setMultipleIds(meb.isMultipleIds());
						retMenus.add(cmib);
					}
				}
			}
		}
	}
	
	
	private String getText(WebServiceSessionBean wsSessionBean, String textKey) {
		WebResourcesHelper wrh = null;
        try {
            wrh = WebResourcesHelper.getInstance();
        }
        catch (Exception e) {
            //nothing...
        }
        Locale locale = wsSessionBean.getLocale();
        return wrh.getText(locale, textKey);
	}

	public SenderAddressResponseBean getSenderAddress(SenderAddressRequestBean requestBean) throws DynaWebservicesException {
		return (SenderAddressResponseBean) super.invoke(requestBean, new SenderAddressResponseBean());
	}
	
	/**
	 * Picks the sender address to suggest. First choice is a recipient that fully matches the
	 * ValidSenderAddress pattern. Otherwise the SenderAddress template is filled from a folder
	 * attribute found on the folder or its parents, stopping at BasePath. The address stays null
	 * when neither applies or when any step throws.
	 */
	public SenderAddressResponseBean getSenderAddressImpl(SenderAddressRequestBean requestBean, WebServiceSessionBean wsSessionBean, SessionController sessionController) throws DynaWebservicesException {
		SenderAddressResponseBean respBean = new SenderAddressResponseBean();
		boolean isActive = false;
		String validSenderAddress = null, senderAddressAttribute = null, senderAddress = null, basePath = null;
		// All settings are read in one try. The first read that fails leaves it and every later
		// value at its default (null or false).
		try {
			String baseKey = "MAIN_MODULE_MANAGEMENT/agorumcoreoutlook/control/";
			MetaDb mdb = sessionController.getMetaDbInstance();
			validSenderAddress = mdb.getSimplePropertyValue(baseKey+"SenderAddressFromRecipients/ValidSenderAddress")[0];
			// Any value other than "true", in any case, gives false.
			isActive = new Boolean(mdb.getSimplePropertyValue(baseKey+"SenderAddressFromFolder/IsActive")[0]).booleanValue();
			senderAddressAttribute = mdb.getSimplePropertyValue(baseKey+"SenderAddressFromFolder/SenderAddressAttribute")[0];
			senderAddress = mdb.getSimplePropertyValue(baseKey+"SenderAddressFromFolder/SenderAddress")[0];
			basePath = mdb.getSimplePropertyValue(baseKey+"SenderAddressFromFolder/BasePath")[0];
		}
		catch (Throwable t) {
			System.err.println("Error loading configuration for SenderAddressFromFolder: "+t.getMessage());
		}
		
		// my address method
		respBean.setSenderAddress(null);
		try {
			
			//check recipients
			String[] addresses = requestBean.getAddresses();
			if (addresses != null && validSenderAddress != null && validSenderAddress.length() > 0) {
				// matches() needs the whole address to match, not just part of it: pattern "a.*"
				// matches "abc", but pattern "b" does not. The first matching recipient in array
				// order ends the method. An invalid pattern throws, is caught, and gives a null
				// address.
				Pattern p = Pattern.compile(validSenderAddress);
				for (int i=0; i<addresses.length; i++) {
					Matcher m = p.matcher(addresses[i]);
					if (m.matches()) {
						respBean.setSenderAddress(addresses[i]);
						return respBean;
					}
				}
			}
			
			// sender address from folder attribute
			FolderObjectClientBean folder = (FolderObjectClientBean) super.lookupObject(sessionController, requestBean.getFolder());
			if (folder != null) {
				if (isActive && senderAddressAttribute != null && senderAddress != null) {
					MetaDbUtils mdbu = new MetaDbUtils(sessionController);
					// Only the first object found for BasePath is used as the stop folder. An
					// empty result list throws from get(0) and ends in the catch.
					FolderObjectClientBean baseFolder = (FolderObjectClientBean) mdbu.getObjectsFromPathEntries(new String[]{basePath}, false, folder, null, null).get(0);
					String sa = this.findRecursive(baseFolder, folder, senderAddressAttribute, senderAddress);
					respBean.setSenderAddress(sa);
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace(System.err);
		}
		return respBean;
	}
	
	/**
	 * Searches depth-first through the folder and all its parents for the first non-null value of
	 * the named extended attribute. It returns senderAddress passed through strReplace with the
	 * placeholder ${SenderAddressAttribute} and that value. Reaching baseFolder, compared by id,
	 * ends that branch with null; the base folder's own attribute is never read. A folder with no
	 * parents also ends its branch with null.
	 */
	private String findRecursive(FolderObjectClientBean baseFolder, FolderObjectClientBean folder, String senderAddressAttribute, String senderAddress) throws Exception {
		if (folder.getId().longValue() == baseFolder.getId().longValue()) {
			return null;
		}
		else {
			String attr = null;
			try {
				// Any exception while reading the attribute leaves attr null, which is handled
				// like a missing value, so the parents are searched.
				attr = folder.getExtendedAttribute(senderAddressAttribute).getString();
			}
			catch (Exception e) {
				//nothing...
			}
			if (attr != null) {
				StringUtils su = new StringUtils();
				String sa = su.strReplace(senderAddress, "${SenderAddressAttribute}", attr);
				return sa;
			}
			else {
				FolderObjectClientBean[] parents = folder.getParents();
				if (parents != null) {
					int len = parents.length;
					for (int i=0; i<len; i++) {
						String sa = this.findRecursive(baseFolder, parents[i], senderAddressAttribute, senderAddress);
						if (sa != null) {
							return sa;
						}
					}
				}
			}
		}
		return null;
	}

	public ValdatorCoreOutlookVersionInfoResponseBean getVersionInfo(ValdatorCoreOutlookVersionInfoRequestBean requestBean) throws DynaWebservicesException {
		return (ValdatorCoreOutlookVersionInfoResponseBean) super.invoke(requestBean, new ValdatorCoreOutlookVersionInfoResponseBean());
	}

	/**
	 * First sends a connect event, ignoring any failure, then works out versionKey. It is "-1"
	 * when the first version path resolves; otherwise it is derived from the module info of the
	 * second version object.
	 */
	public ValdatorCoreOutlookVersionInfoResponseBean getVersionInfoImpl(ValdatorCoreOutlookVersionInfoRequestBean requestBean, WebServiceSessionBean wsSessionBean, SessionController sessionController) throws DynaWebservicesException {
		ValdatorCoreOutlookVersionInfoResponseBean respBean = new ValdatorCoreOutlookVersionInfoResponseBean();
		
		try {
			MessageUtils mu = new MessageUtils();
			// Sending the event is best effort: any exception is ignored, so it cannot stop the
			// version check.
			mu.sendCloudEvent(""+sessionController.getLoginUserId(), sessionController.getLoginUserId(), "EVENT_USER_OUTLOOK", "Outlook client connected", 1L, null);
		}
		catch (Exception e) {
			//nothing...
		}
		
		boolean isPro = false;
		String versionKey = "0";
		
		try {
			// If this lookup returns an object, versionKey becomes -1 and isPro skips the check
			// below. A null result or an exception, including a failed cast, leaves versionKey at
			// 0.
			VersionObjectClientBean eaVersion = (VersionObjectClientBean) sessionController.findGlobalObjectByPath("/Administration/Version/Modul EADesigner");
			if (eaVersion != null) {
				versionKey = "-1";
				isPro = true;
			}
		}
		catch(Exception e) {
			//nothing...
		}
		 
	    if (!isPro) {
	        try {
	            VersionObjectClientBean outlookVersion = (VersionObjectClientBean) sessionController.findGlobalObjectByPath("/Administration/Version/Modul agorumcoreoutlook");
	            if (outlookVersion != null) {
	            	String[] modulInfo = outlookVersion.getModulInfo();
	                // Error codes: 1 = version object missing, 2 = empty module info, 3 = any
	                // exception, including a null module info array. versionKey is still set after
	                // these cases and stays 0 for each of them.
	                if (modulInfo.length > 0) {
	                	long timeStamp = 0;
	                	// When the first module info entry equals NewInstalled (in any case),
	                	// versionKey stays 0. The module info is then replaced with
	                	// VersionInfo:<current millis>, so later calls measure the time since this
	                	// call.
	                	if (modulInfo[0].equalsIgnoreCase("NewInstalled")) {
	                		versionKey = "0";
	                		RoiProperties rp = new RoiProperties();
	                		CredentialObject credential = new CredentialObject();
	                    	credential.setUserName(rp.getRoiSystemUser());
	                    	credential.setAuthInterface(new ServiceAuthInterface());
	                    	credential.setModulInfo("ValdatorCoreOutlookWebService");
	                    	// The write uses a separate session connected as the system user with
	                    	// a ServiceAuthInterface. It is opened and disconnected here just for
	                    	// this update.
	                    	SessionController sessionControllerRoi = SessionController.connect(credential);
	                    	VersionObjectClientBean ov = (VersionObjectClientBean) sessionControllerRoi.getGlobalObjectById(outlookVersion.getId());
	                    	ov.setModulInfo(new String[]{"VersionInfo:"+System.currentTimeMillis()});
	                    	sessionControllerRoi.disconnect();
	                	}
	                	else {
	                		// Example: module info VersionInfo:1000 read at millis 5000 gives
	                		// versionKey 4000. Without the prefix, timeStamp stays 0 and the key
	                		// is the current millis. A non-numeric suffix throws
	                		// NumberFormatException, which gives error code 3 with versionKey
	                		// still 0.
	                		if (modulInfo[0].indexOf("VersionInfo:") != -1) {
		                		String s = modulInfo[0].substring("VersionInfo:".length());
		                		timeStamp = Long.parseLong(s);
			                }
			                long diff = System.currentTimeMillis() - timeStamp;
			                versionKey = ""+diff;	
	                	}
	                }
	                else {
	                    respBean.setErrorCode(2);
	                    respBean.setLogError("Outlook version object error");
	                }
	            }
	            else  {
	                respBean.setErrorCode(1);
	                respBean.setLogError("Outlook version object not found");
	            }
	        }
	        catch(Exception e) {
	        	e.printStackTrace(System.err);
	            respBean.setErrorCode(3);
	            respBean.setLogError("Outlook version object unknown error: "+e.getMessage());
	        }
	    }
	    respBean.setVersionKey(versionKey);
		
		return respBean;
	}


}
