/*
 * Struts message resources that resolve texts and list icons through a WebResourcesUtils built
 * over this instance's bundle table and list. getMessage tries that lookup first and falls back to
 * the Struts property files. getInstance keeps one shared instance in a static field, which
 * WebHelper uses for display names.
 */
package valdator.roiwebui.common;

import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.webcomponents.common.WebResourcesUtils;

import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

import org.apache.struts.util.MessageResourcesFactory;
import org.apache.struts.util.PropertyMessageResources;

public class WebResourcesProperties extends PropertyMessageResources {

	/**
	 * Shared instance, created on the first getInstance call.
	 */
	public static WebResourcesProperties wrp = null;
	private Hashtable propertyBundlesIdent = new Hashtable();
	private Vector propertyBundles = new Vector();
	private WebResourcesUtils webResUtil = null;

	public WebResourcesProperties(MessageResourcesFactory factory, String config, boolean returnNull) {
		super(factory, config, returnNull);
		// The bundle table and list are handed to the utility before init(), so they must exist at
		// construction time.
		this.webResUtil = new WebResourcesUtils(propertyBundlesIdent, propertyBundles);
		this.webResUtil.init();
	}

	public static WebResourcesProperties getInstance() throws Exception {
		if (wrp == null) {
			// Built with no factory and no config, with returnNull set to true.
			wrp = new WebResourcesProperties(null, null, true);
		}
		return wrp;
	}

	public String getSmallIcon(GlobalObjectClientBean go) throws Exception {
		return getSmallIcon(go, null);
	}
	
	public String getSmallIcon(GlobalObjectClientBean go, String prefix) throws Exception {
		String icon = null;
		// Keys are built from the upper-cased class name: class document with prefix SMALL, locked
		// by the login user, gives valdator.roiwebui.listicons.DOCUMENT_LOCKED_OWN_SMALL.
		String praefix = go.getClassName().toUpperCase();
		String secPref = "";
		if (prefix != null) {
			secPref = "_" + prefix;		
		}
		try {
			if (go.isLocked() == true) {
				Long loginUserId = go.getSessionController().getLoginUserId();
				DirectoryUserObjectClientBean lockUser = go.getLastModifier();
				// Without a last modifier the id is -1, so the lock is shown with the general
				// _LOCKED key.
				Long lockUserId = (lockUser != null ? lockUser.getId():new Long(-1L));
				if (lockUserId.equals(loginUserId) == true) {
					icon = this.webResUtil.getString(null, "valdator.roiwebui.listicons." + praefix + "_LOCKED_OWN" + secPref);
					// An own-lock icon is optional; without one the general locked icon is used.
					if (icon == null)
					icon = this.webResUtil.getString(null, "valdator.roiwebui.listicons." + praefix + "_LOCKED" + secPref);
				} else {
					icon = this.webResUtil.getString(null, "valdator.roiwebui.listicons." + praefix + "_LOCKED" + secPref);
				}
			} else {
				icon = this.webResUtil.getString(null, "valdator.roiwebui.listicons." + praefix + secPref);
			}
		} catch (Exception ex) {
		}
		// A missing key, or any exception swallowed above, ends with the DefaultIcon entry.
		if (icon == null) {
			icon = this.webResUtil.getString(null, "valdator.roiwebui.listicons." + "DefaultIcon"); 
		}
		return icon;
	}

	public String getText(Locale locale, String key) {
		return this.webResUtil.getText(locale, key);
	}

	public String getText(Locale locale, String key, Object placeHolder) throws Exception {
		return this.webResUtil.getText(locale, key, placeHolder);
	}

	@Override
	public String getMessage(Locale locale, String elementKey) {
		String msg = getText(locale, elementKey);
		// A lookup that returns null or just echoes the key counts as not found, and the Struts
		// property files are tried next.
		if (msg == null || msg.equals(elementKey) == true) {
			msg = super.getMessage(locale, elementKey);
		}
		// Keys still unresolved come back as the key itself, except keys starting with org, which
		// stay null.
		if (msg == null && elementKey != null && elementKey.startsWith("org") == false) {
			msg = elementKey;
		}
		return msg;
	}
}
