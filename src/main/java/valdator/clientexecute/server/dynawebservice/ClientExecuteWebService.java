/*
 * Serves a set of desktop-client web service calls. Each public entry point only passes its
 * request and a fresh response bean of the declared type to the inherited invoke. The *Impl
 * methods take the same request plus the web service session and the session controller, and hold
 * the work for each call. The command methods read the request parameters into a table, pick the
 * client machine, resolve a program and a command line through machine, user-group and
 * module-default properties in MetaDb, substitute ${...} variables and split each line into an
 * executable and its parameters. Failures become error keys whose redirect URL is read from the
 * caller's errorredirect properties. The other calls build a context menu filtered by selection
 * and lock state, a portal menu filtered by access identifiers, quick search items and
 * access-identifier checks, with initImpl storing the session controller and a locale whose
 * variant later serves as the mandator.
 */
package valdator.clientexecute.server.dynawebservice;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericRequestBean;
import valdator.agceptit.dynawebservices.client.beans.DynaGenericResponseBean;
import valdator.agceptit.dynawebservices.client.common.DynaWebservicesException;
import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.clientexecute.client.beans.ClientExecuteCommands;
import valdator.clientexecute.client.beans.ClientExecuteRequestBean;
import valdator.clientexecute.client.beans.ClientExecuteResponseBean;
import valdator.clientexecute.client.beans.ContextMenuEntry;
import valdator.clientexecute.client.beans.ContextMenuRequestBean;
import valdator.clientexecute.client.beans.ContextMenuResponseBean;
import valdator.clientexecute.client.beans.GetMetaDataAutoInputRequestBean;
import valdator.clientexecute.client.beans.GetMetaDataAutoInputResponseBean;
import valdator.clientexecute.client.beans.GetPortalMenuRequestBean;
import valdator.clientexecute.client.beans.GetPortalMenuResponseBean;
import valdator.clientexecute.client.beans.GetQuickSearch2RequestBean;
import valdator.clientexecute.client.beans.GetQuickSearchRequestBean;
import valdator.clientexecute.client.beans.GetQuickSearchResponseBean;
import valdator.clientexecute.client.beans.HasParameterAccessIdentifierRequestBean;
import valdator.clientexecute.client.beans.HasParameterAccessIdentifierResponseBean;
import valdator.clientexecute.client.beans.PortalMenuItemBean;
import valdator.clientexecute.client.beans.QuickSearchItemBean;
import valdator.commons.string.StringUtils;
import valdator.ngos.dynawebservices.client.beans.common.ObjectLookupBean;
import valdator.ngos.dynawebservices.server.services.DynaWebservicesNgOsHandlerImpl;
import valdator.roi.common.utils.CommonUtils;
import valdator.roi.ejb.client.beans.ClassObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.SortSpecification;
import valdator.roiwebui.common.MenuBean;
import valdator.roiwebui.common.MenuEntryBean;
import valdator.roiwebui.common.MenuHelper;
import valdator.roiwebui.common.ParameterAccessIdentifierHelper;
import valdator.roiwebui.common.QuickSearchHelper;
import valdator.roiwebui.ejb.client.beans.MenuEntryClientBean;
import valdator.roiwebui.ejb.client.beans.MenuEntryMainClientBean;
import valdator.roiwebui.pagecontrol.beans.ParameterBean;
import valdator.roiwebui.pagecontrol.beans.ParameterControlBean;
import valdator.roiwebui.pagecontrol.beans.QuickSearchControlBean;
import valdator.roiwebui.pagecontrol.xmlcontroller.ParameterControllerConfigurator;
import valdator.roiwebui.portal.common.PortalMenuHelper;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.common.WebResourcesHelper;
import valdator.webcomponents.common.WebSessionHelper;
import valdator.webcomponents.webservices.beans.WebServiceSessionBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

public class ClientExecuteWebService extends DynaWebservicesNgOsHandlerImpl {
  /**
   * Visibility levels are ordered so that a larger value is more restrictive, which
   * mergeVisibility relies on by taking the maximum. getContextMenuImpl also reuses the three
   * values, plus -1, as summaries over the selected objects: -1 means nothing examined, 0 and 1
   * the two kinds (file or folder, not locked or locked, not mine or mine), and 2 is set when an
   * object of one kind follows a value holding the other kind.
   */
  private static final int VISIBILITY_ENABLED = 0;
  private static final int VISIBILITY_DISABLED = 1;
  private static final int VISIBILITY_INVISIBLE = 2;
  
	/**
	 * Like every public entry point below, this only hands the request and an empty response of
	 * the declared type to the inherited invoke and casts what comes back.
	 */
	public ClientExecuteResponseBean getExecuteCommand(ClientExecuteRequestBean requestBean) throws DynaWebservicesException {
		return (ClientExecuteResponseBean) super.invoke(requestBean, new ClientExecuteResponseBean());
	} 

	public GetMetaDataAutoInputResponseBean getMetaDataAutoInput(GetMetaDataAutoInputRequestBean requestBean) throws DynaWebservicesException {
		return (GetMetaDataAutoInputResponseBean) super.invoke(requestBean, new GetMetaDataAutoInputResponseBean());
	} 

  public ClientExecuteResponseBean getOpenFolderCommand(ClientExecuteRequestBean requestBean) throws DynaWebservicesException {
    return (ClientExecuteResponseBean) super.invoke(requestBean, new ClientExecuteResponseBean());
  } 

  public ContextMenuResponseBean getContextMenu(ContextMenuRequestBean requestBean) throws DynaWebservicesException {
    return (ContextMenuResponseBean) super.invoke(requestBean, new ContextMenuResponseBean());
  } 

  public DynaGenericResponseBean init(DynaGenericRequestBean requestBean) throws DynaWebservicesException {
    return super.invoke(requestBean, new DynaGenericResponseBean());
  } 

  public ClientExecuteResponseBean callClient(ClientExecuteRequestBean requestBean) throws DynaWebservicesException {
    return (ClientExecuteResponseBean) super.invoke(requestBean, new ClientExecuteResponseBean());
  } 

  public ClientExecuteResponseBean getUniqueId(ClientExecuteRequestBean requestBean) throws DynaWebservicesException {
    return (ClientExecuteResponseBean) super.invoke(requestBean, new ClientExecuteResponseBean());
  } 

  public GetPortalMenuResponseBean getPortalMenu(GetPortalMenuRequestBean requestBean) throws DynaWebservicesException {
    return (GetPortalMenuResponseBean) super.invoke(requestBean, new GetPortalMenuResponseBean());
  } 

  public GetQuickSearchResponseBean getQuickSearch(GetQuickSearchRequestBean requestBean) throws DynaWebservicesException {
    return (GetQuickSearchResponseBean) super.invoke(requestBean, new GetQuickSearchResponseBean());
  } 
  
  public GetQuickSearchResponseBean getQuickSearch2(GetQuickSearch2RequestBean requestBean) throws DynaWebservicesException {
    return (GetQuickSearchResponseBean) super.invoke(requestBean, new GetQuickSearchResponseBean());
  } 

  public HasParameterAccessIdentifierResponseBean hasParameterAccessIdentifier(HasParameterAccessIdentifierRequestBean requestBean) throws DynaWebservicesException {
    return (HasParameterAccessIdentifierResponseBean) super.invoke(requestBean, new HasParameterAccessIdentifierResponseBean());
  } 
  
  /**
   * Reports auto input as present only when the folder MyMetaDataAutoInput under the login user's
   * home path exists and at least one of its attachments has non-null parents. Any failure,
   * including a path that does not resolve to a folder and so fails the cast, is printed and
   * leaves the answer false.
   */
  public GetMetaDataAutoInputResponseBean getMetaDataAutoInputImpl(GetMetaDataAutoInputRequestBean requestBean, WebServiceSessionBean wsSessionBean, SessionController sessionController) throws DynaWebservicesException {
    GetMetaDataAutoInputResponseBean resp = new GetMetaDataAutoInputResponseBean();
    // Set before the try so that every exception path still returns a definite false.
    resp.setHasAutoInput(false);
    try {
      String homePath = sessionController.getLoginUser().getHomePath();
      FolderObjectClientBean folder = (FolderObjectClientBean)sessionController.findGlobalObjectByPath(homePath + "/MyMetaDataAutoInput");
      if (folder != null) {
        GlobalObjectClientBean[] allAtta = folder.getAllAttachments();
        if (allAtta != null && allAtta.length > 0) {
          ArrayList attL = new ArrayList();
          for (int i = 0; i < allAtta.length; i++) if (allAtta[i].getParents() != null) attL.add(allAtta[i]);
          if (attL.size() > 0) resp.setHasAutoInput(true);
        }
      }
    } catch (Exception e) { e.printStackTrace(System.err); }
    return resp;
  } 
  
  /**
   * Builds the context menu for the selected objects in a folder. It first folds all selected
   * objects into three summaries (selection kind, locked by someone else, locked by me), then asks
   * MenuHelper for the menu of the last selected object, or of the folder when nothing was
   * selected, and lets getMenuRec flatten it into ContextMenuEntry items filtered by those
   * summaries. Any exception goes to handleException, and then no entries are set on the response.
   */
  @SuppressWarnings("unchecked")
  public ContextMenuResponseBean getContextMenuImpl(ContextMenuRequestBean requestBean, WebServiceSessionBean wsSessionBean, SessionController sessionController) throws DynaWebservicesException {
    ContextMenuResponseBean responseBean = new ContextMenuResponseBean();
    try {
      HttpServletRequest request = wsSessionBean.getRequest();
      MenuHelper menuHelper = new MenuHelper(request);
      WebContext webContext = WebContext.getInstance(request);
      
      // Prepare the context
      webContext.setLocale(wsSessionBean.getLocale());
      
      ObjectLookupBean[] objects = requestBean.getObjects();
      ObjectLookupBean folder = requestBean.getFolder();
      ArrayList objectList = new ArrayList();
      GlobalObjectClientBean gObject = null;
      // These request flags only decide the selection summary when no object list is given.
      boolean globalIsFolder = requestBean.getIsFolder();
      boolean globalIsFile = requestBean.getIsFile();
      long sessionId = sessionController.getSessionId();
      long userId = sessionController.getLoginUserId();
      // Each summary starts at -1, meaning no object examined; it stays so when objects is null,
      // except that selection is set from the folder and file flags below.
      int selection = -1;
      int locked = -1;
      int lockedByMe = -1;
      boolean multiple = false;
      if (objects != null) {
        int len = objects.length;
        if (len > 1) multiple = true;
        for (int i = 0; i < len; i++) {
          // After the loop gObject holds the last looked-up object, and that object is the one the
          // menu is built for.
          gObject = lookupObject(sessionController, objects[i]);
          // Folders count as the second kind: a folder after a file summary (0) gives 2, otherwise
          // 1; a file after a folder summary (1) gives 2, otherwise 0. Example: file then folder
          // yields 0 and then 2; folder then folder yields 1 and then 1.
          if (gObject.getIsFolder()) { if (selection == VISIBILITY_ENABLED) selection = VISIBILITY_INVISIBLE; else selection = VISIBILITY_DISABLED; }
          else { if (selection == VISIBILITY_DISABLED) selection = VISIBILITY_INVISIBLE; else selection = VISIBILITY_ENABLED; }
          int lockState = gObject.getLockState();
          // An object counts as locked by someone else when its session lock belongs to another
          // session or its hard lock's last modifier is not the login user; the same folding as
          // for selection follows, with 1 meaning locked.
          if ((lockState == GlobalObjectClientBean.LOCKSTATE_LOCKEDFORSESSION && gObject.getLockedForSession() != sessionId) || (lockState == GlobalObjectClientBean.LOCKSTATE_HARDLOCK && gObject.getLastModifier().getId().longValue() != userId)) { if (locked == VISIBILITY_ENABLED) locked = VISIBILITY_INVISIBLE; else locked = VISIBILITY_DISABLED; }
          else { if (locked == VISIBILITY_DISABLED) locked = VISIBILITY_INVISIBLE; else locked = VISIBILITY_ENABLED; }
          // The mirror test: a session lock held by this session, or a hard lock whose last
          // modifier is the login user, counts as locked by me (1). An unlocked object counts as 0
          // in both lock summaries.
          if ((lockState == GlobalObjectClientBean.LOCKSTATE_LOCKEDFORSESSION && gObject.getLockedForSession() == sessionId) || (lockState == GlobalObjectClientBean.LOCKSTATE_HARDLOCK && gObject.getLastModifier().getId().longValue() == userId)) { if (lockedByMe == VISIBILITY_ENABLED) lockedByMe = VISIBILITY_INVISIBLE; else lockedByMe = VISIBILITY_DISABLED; }
          else { if (lockedByMe == VISIBILITY_DISABLED) lockedByMe = VISIBILITY_INVISIBLE; else lockedByMe = VISIBILITY_ENABLED; }
          objectList.add(gObject);
        }
      } else {
        // Without an object list the flags decide, and the folder flag takes precedence over the
        // file flag; with neither, selection stays -1 so entries are filtered by ForNone.
        if (globalIsFolder)
          selection = VISIBILITY_DISABLED;
        else if (globalIsFile)
          selection = VISIBILITY_ENABLED;
      }
      
      // Look up the folder the context menu is requested for
      GlobalObjectClientBean gFolder = lookupObject(sessionController, folder);
      
      // areaName stays null when the folder cannot be resolved or none was given.
      String areaName = null;
      if (gFolder != null)
        areaName = gFolder.getAreaName();
      
      // With objects selected the menu is requested for the last one; otherwise the folder serves
      // as both target and context.
      ArrayList menus = null;
      if (gObject != null) {
        menus = menuHelper.getContextMenu(gObject, gFolder, areaName);
      } else {
        menus = menuHelper.getContextMenu(gFolder, gFolder, areaName);
      }
      ArrayList menuList = new ArrayList();
      // The recursion starts with an empty path, so top-level entries get menu structure "" and
      // entries in a submenu with text key K get "/K".
      getMenuRec(wsSessionBean, menus, menuList, "", selection, locked, lockedByMe, multiple, gObject, gFolder, globalIsFolder, globalIsFile);
      // The array keeps the order in which getMenuRec appended the entries.
      int len = menuList.size();
      ContextMenuEntry[] contMenus = new ContextMenuEntry[len];
      for (int i = 0; i < len; i++) contMenus[i] = (ContextMenuEntry)menuList.get(i); 
      responseBean.setMenuEntries(contMenus);
    } catch (Exception e) { handleException(e, responseBean); }
    return responseBean;
  } 
  
  /**
   * Walks one menu level in order, recursing into each MenuBean with its text key appended to
   * path, and appends a ContextMenuEntry to the shared menuList for every MenuEntryBean that is
   * not invisible. Separator state and counters are local to each level, while menuList is shared
   * by all levels. Elements of any other class are skipped apart from printing their class name.
   */
  @SuppressWarnings("unchecked")
  private void getMenuRec(WebServiceSessionBean wsSessionBean, ArrayList menus, ArrayList menuList, String path, int selection, int locked, int lockedByMe, boolean multiple, GlobalObjectClientBean gObject, GlobalObjectClientBean gFolder, boolean globalIsFolder, boolean globalIsFile) {
    if (menus != null) {
      int len = menus.size();
      // prevWasSep marks that the last counted entry of this level was a separator, and menuCount
      // counts the counted entries of this level; both drive the separator rules below.
      boolean prevWasSep = false;
      int menuCount = 0;
      Object o = null;
      for (int i = 0; i < len; i++) {
        o = menus.get(i);
        if (o instanceof MenuBean) {
          MenuBean mb = (MenuBean)o;
          ArrayList entries = mb.getMenuEntries();
          getMenuRec(wsSessionBean, entries, menuList, path + "/" + mb.getTextKey(), selection, locked, lockedByMe, multiple, gObject, gFolder, globalIsFolder, globalIsFile);
        } else if (o instanceof MenuEntryBean) {
          MenuEntryBean meb = (MenuEntryBean)o;
          System.err.println("Textkey: " + meb.getTextKey());
          System.err.println("Textkey: " + meb.getParameterIdentifier());
          ContextMenuEntry cme = new ContextMenuEntry();
          cme.setText(getText(wsSessionBean, meb.getTextKey()));
          // Every entry starts enabled, and each later rule can only keep that level or make it
          // more restrictive.
          int visibility = VISIBILITY_ENABLED;
          cme.setMenuStructure(path); // for hierarchy structure
          // Type 3 is treated as a separator. It is hidden when no entry of this level has been
          // counted yet, when it is the level's last element, or when the last counted entry was
          // already a separator.
          if (meb.getType() == 3) {
            // A seperator
            cme.setSeperator(true);
            if (menuCount == 0 || i == (len - 1)) visibility = VISIBILITY_INVISIBLE;
            if (prevWasSep) visibility = VISIBILITY_INVISIBLE;
            if (visibility != VISIBILITY_INVISIBLE) {
              prevWasSep = true;
              menuCount++;
            }
          } else {
            // Entries without parameters stay enabled and are added, but they neither count toward
            // menuCount nor clear prevWasSep.
            ParameterBean params = meb.getParameters();
            if (params != null) {
              // The file, folder, multiple and none flags default to invisible, so an entry must
              // opt in to each selection kind; the lock flags default to enabled, so lock state
              // only hides an entry that says so.
              int forFile = getVisibilityParam(params, "ForFile", VISIBILITY_INVISIBLE);
              int forFolder = getVisibilityParam(params, "ForFolder", VISIBILITY_INVISIBLE);
              int forMultiple = getVisibilityParam(params, "ForMultiple", VISIBILITY_INVISIBLE);
              int forNone = getVisibilityParam(params, "ForNone", VISIBILITY_INVISIBLE);
              int forLocked = getVisibilityParam(params, "ForLocked", VISIBILITY_ENABLED);
              int forNotLocked = getVisibilityParam(params, "ForNotLocked", VISIBILITY_ENABLED);
              int forLockedByMe = getVisibilityParam(params, "ForLockedByMe", VISIBILITY_ENABLED);
              int forNotLockedByMe = getVisibilityParam(params, "ForNotLockedByMe", VISIBILITY_ENABLED);
              // ForValdatorCoreDrive is true only for the text "true" in any case; with it set, an
              // inactive entry is disabled.
              boolean forValdatorCoreDrive = getBooleanParam(params, "ForValdatorCoreDrive", false);
              if (forValdatorCoreDrive && ! meb.getIsActive()) visibility = VISIBILITY_DISABLED;
              String ident = meb.getParameterIdentifier();
              // A "command:" prefix marks a client command, so "command:open" sends the command
              // "open"; any other identifier is sent unchanged as the identifier.
              if (ident.startsWith("command:")) {
                cme.setCommand(ident.substring("command:".length()));
              } else 
                cme.setIdentifiert(ident);
              // The "ForValdatorCoreDrive" flag makes the entry invisible if gObject and gFolder
              // are both == null, meaning that there is no context menu file/folder given
              if (forValdatorCoreDrive && gObject == null && gFolder == null) visibility = VISIBILITY_INVISIBLE;
              // Each following block runs only while the entry is still visible, because once
              // invisible no merge can lower it again. With several objects selected, ForMultiple
              // is merged first.
              if (visibility != VISIBILITY_INVISIBLE) {
                // Merge multiple flag
                if (multiple) visibility = mergeVisibility(visibility, forMultiple);
              }
              // Merges the flags for the selection summary. Example: ForFile=true and
              // ForFolder=disabled with a mixed selection (2) give max(0,0)=0 and then max(0,1)=1,
              // so the entry is shown but disabled.
              if (visibility != VISIBILITY_INVISIBLE) {
                if (selection == 0) visibility = mergeVisibility(visibility, forFile); // For file
                else if (selection == 1) visibility = mergeVisibility(visibility, forFolder); // For folder
                else if (selection == 2) {
                  // Both files and folders selected
                  visibility = mergeVisibility(visibility, forFile);
                  visibility = mergeVisibility(visibility, forFolder);
                } else if (selection == -1) visibility = mergeVisibility(visibility, forNone); // Nothing selected
              }
              // Same scheme for the lock summary: 0 uses ForNotLocked, 1 uses ForLocked, 2 merges
              // both, and -1 (no objects) merges nothing.
              if (visibility != VISIBILITY_INVISIBLE) {
                if (locked == 0) visibility = mergeVisibility(visibility, forNotLocked); // Nothing locked
                else if (locked == 1) visibility = mergeVisibility(visibility, forLocked); // Something locked
                else if (locked == 2) {
                  // Something is locked and something is not locked
                  visibility = mergeVisibility(visibility, forNotLocked);
                  visibility = mergeVisibility(visibility, forLocked);
                }
              }
              // Same scheme for locks held by the current user or session.
              if (visibility != VISIBILITY_INVISIBLE) {
                if (lockedByMe == 0) visibility = mergeVisibility(visibility, forNotLockedByMe); // Nothing locked by me
                else if (lockedByMe == 1) visibility = mergeVisibility(visibility, forLockedByMe); // Something locked by me
                else if (lockedByMe == 2) {
                  // Something is locked by me and something is not locked by me
                  visibility = mergeVisibility(visibility, forNotLockedByMe);
                  visibility = mergeVisibility(visibility, forLockedByMe);
                }
              }
              // Only a visible entry with parameters resets the separator state, which lets the
              // next separator show.
              if (visibility != VISIBILITY_INVISIBLE) {
                prevWasSep = false;
                menuCount++;
              }
            }
          }
          // Invisible entries are dropped; visible ones are sent with enabled true for 0 and false
          // for 1.
          if (visibility != VISIBILITY_INVISIBLE) {
            cme.setEnabled(visibility == VISIBILITY_ENABLED);
            menuList.add(cme);
          }
          // When this level ends while its last counted entry was a separator, the most recent
          // element of the shared menuList is removed; when nothing was added after that
          // separator, it is the separator itself that goes.
          if (prevWasSep && i == (len - 1)) {
            if (menuList.size() > 0) menuList.remove(menuList.size() - 1);
          }
        }
        System.err.println(o.getClass().getName());
      }
    }
  } 
  
  /**
   * Gives true only for the text "true" in any case; a missing key gives defaultValue, and a
   * non-String value fails the cast.
   */
  private boolean getBooleanParam(ParameterBean params, String key, boolean defaultValue) {
    boolean bRet = defaultValue;
    Object param = params.getParameter(key);
    if (param != null) bRet = Boolean.valueOf((String)param).booleanValue();
    return bRet;
  } 
  
  /**
   * Maps a visibility parameter case-insensitively: true, enabled or visible give 0, disabled
   * gives 1, false or invisible give 2. A missing key, a non-String value or any other text falls
   * back to defaultValue, so ForFolder="yes" with default 2 stays invisible.
   */
  private int getVisibilityParam(ParameterBean params, String key, int defaultValue) {
    int iRet = defaultValue;
    Object param = params.getParameter(key);
    if (param instanceof String) {
      String sParam = (String)param;
      if (sParam.equalsIgnoreCase("true") || sParam.equalsIgnoreCase("enabled") || sParam.equalsIgnoreCase("visible"))
        return VISIBILITY_ENABLED;
      else if (sParam.equalsIgnoreCase("disabled"))
        return VISIBILITY_DISABLED;
      else if (sParam.equalsIgnoreCase("false") || sParam.equalsIgnoreCase("invisible"))
        return VISIBILITY_INVISIBLE;
    }
    return iRet;
  } 
  
  /**
   * Example: merging disabled (1) with enabled (0) gives 1.
   */
  private int mergeVisibility(int oldValue, int newValue) {
    // We take the maximum values of the possible values, meaning that
    // if we got a "invisible" flag value we have to take it, if we got
    // a disabled flag value, we take this flag, too, otherwise we just
    // take the value which is "enabled"
    return java.lang.Math.max(oldValue, newValue);
  } 
  
  /**
   * Empty strings count as absent and only ids above zero are used, so a bean with an empty path
   * and id 0 goes on to the class-and-name lookup. That lookup returns the first match even if
   * there are several; no match, or a null bean, gives null.
   */
  protected GlobalObjectClientBean lookupObject(SessionController sessionController, ObjectLookupBean olBean) throws Exception {
    if (olBean == null) return null;
    // Look up by full path, then by id, then by class name and name
    if (olBean.getFullPath() != null && olBean.getFullPath().length() > 0) {
      return sessionController.findGlobalObjectByPath(olBean.getFullPath());
    } else if (olBean.getObjectId() > 0) {
      return sessionController.getGlobalObjectById(new Long(olBean.getObjectId()));
    } else if ((olBean.getClassName() != null) && (olBean.getName() != null) && (olBean.getClassName().length() > 0) && (olBean.getName().length() > 0)) {
      ClassObjectClientBean classObject = sessionController.getClassObject(olBean.getClassName());
      SuperObjectClientBean[] soArr = sessionController.getSuperObjectByAttribute(sessionController, GlobalObjectClientBean.NAME_ATTRIBUTE, olBean.getName(), true, classObject);
      if (soArr != null && soArr.length > 0) return (GlobalObjectClientBean)soArr[0]; 
    }
    return null;
  } 
  
	/**
	 * Produces the client command lines for running an action on a document. It resolves the
	 * document from docId, its extension, the operating system and the client machine, then the
	 * program for the extension and the command line for program and action, each through fallback
	 * tiers, then fills the substitution table and splits the lines. Every early failure sets an
	 * error key plus the caller's redirect URL for it, and success sets the NO_ERROR redirect URL.
	 */
	public ClientExecuteResponseBean getExecuteCommandImpl(ClientExecuteRequestBean requestBean, WebServiceSessionBean wsSessionBean, SessionController sessionController) throws DynaWebservicesException {
		ClientExecuteResponseBean responseBean = new ClientExecuteResponseBean();
		
		try {
			MetaDb metaDb = sessionController.getMetaDbInstance();
			// Names and values are paired by index and a repeated name keeps its last value. A
			// null value, which Hashtable rejects, or a values array shorter than names throws
			// into the outer catch.
			Hashtable params = new Hashtable();
			String[] names = requestBean.getParameterNames();
			String[] values = requestBean.getParameterValues();
			if (names != null) {
				int len = names.length;
				for (int i = 0; i < len; i++) {
					params.put(names[i], values[i]);
				}
			}
			
			// Look up the document
      GlobalObjectClientBean globalObject = null;
			try {
				// A missing or non-numeric docId fails the Long conversion, which is swallowed so
				// that it ends as the not-valid error below.
				globalObject = sessionController.getGlobalObjectById(new Long((String)params.get("docId")));
			} catch(Exception e) {}
			
			// callerId is needed on every error path; without it toString throws and
			// handleException takes over instead of the redirect.
			if (globalObject == null) {
			  responseBean.setErrorKey("CLIENTEXECUTE_DOCID_NOTVALID");
        buildRedirectUrl(params.get("callerId").toString(), responseBean, metaDb);
			  return responseBean;
			}

			// Check the extension
			String name = globalObject.getName();
			// The extension is the text after the last dot, case unchanged: "report.tar.gz" gives
			// "gz", and a name without a dot gives "".
			String extension = "";
			if (name.lastIndexOf(".") != -1) {
				extension = name.substring(name.lastIndexOf(".") + 1);
			}
			
			// Get the operating system
			String os = "WINDOWS";
			try {
        // A missing os parameter throws on toString and keeps WINDOWS. The value goes verbatim
        // into property paths and must equal WINDOWS, LINUX or MACOSX for the built-in explorer
        // commands.
        os = params.get("os").toString();
			} catch(Exception e) {}

			// Get the actual mac address
			String[] macAddresses = requestBean.getMacAddresses();			
			String actMac = null;
			String actProg = null;
			// The client may send several addresses; the first one whose machine-management bundle
			// lists a result is taken as the machine, and addresses whose lookup throws are
			// skipped.
			if (macAddresses != null) {
				int len = macAddresses.length;
				for (int i = 0; i < len; i++) {
					try {
						String[] macCheck = metaDb.listSimplePropertyBundle("MAIN_MACHINE_MANAGEMENT/" + macAddresses[i]);
						if (macCheck != null) {
							actMac = macAddresses[i];
							break;
						}
					} catch(Exception e) {}
				}
			}
			
			// Get the application from the actual machine
			if (actMac != null) {
        // Program lookup on the machine and in the user's groups; getActProg holds the order.
        actProg = getActProg(metaDb, globalObject, actMac, extension);
			} 
			
			// If a program could not be found, get it in the configured defaults
			if (actProg == null) {
				// Next come the module defaults, first by extension and then by FOLDER or
				// UNKNOWN_EXTENSION. Indexing [0] on a missing property throws, which is swallowed
				// and leaves actProg null for the next tier.
				try {
					actProg = metaDb.getSimplePropertyValue("MAIN_MODULE_MANAGEMENT/clientexecute/executedefaults/EXTENSIONS/" + extension)[0];
				} catch(Exception e) {}
					
				if (actProg == null) {
				  try {
						if (globalObject.getIsFolder()) { 
						  actProg = metaDb.getSimplePropertyValue("MAIN_MODULE_MANAGEMENT/clientexecute/executedefaults/EXTENSIONS/FOLDER")[0];
						} else {
							actProg = metaDb.getSimplePropertyValue("MAIN_MODULE_MANAGEMENT/clientexecute/executedefaults/EXTENSIONS/UNKNOWN_EXTENSION")[0];
						}
				  } catch(Throwable e) {}
				}
			}
			
			// If the program is a folder, we use the explorer as listed below
			if (actProg == null && globalObject.getIsFolder()) {
			  // explorer_internal also selects the built-in open commands further down when no
			  // property defines a command for it.
			  actProg = "explorer_internal";
			}
			
			// If the program is still null, the extension is unknown and we have to end now
			if (actProg == null) {
				responseBean.setErrorKey("CLIENTEXECUTE_EXTENSION_NOT_DEFINED");
				buildRedirectUrl(params.get("callerId").toString(), responseBean, metaDb);
				return responseBean;
			}
			
			// Here we got more or less a program we can work on. Now        
			// we have to get the command line for the action given.       
			String action = (String)params.get("action");
			if (action == null) {
				// If the action is not given, we have to return with an error
				responseBean.setErrorKey("CLIENTEXECUTE_ACTION_NOT_GIVEN");
				buildRedirectUrl(params.get("callerId").toString(), responseBean, metaDb);
        return responseBean;
			}
			
			// The command line is searched in four configured tiers: the machine, the user's
			// groups, the program's module defaults and the default program's module defaults.
			// Each tier tries the os-specific Command first and the generic Command when that
			// gives null or an empty array. A later tier is consulted only while commands is still
			// null, so an empty array left by a tier ends the search.
			String[] commands = null;
			if (actMac != null) {
				// Get it out of the machine -> platform specific
				try {
					commands = metaDb.getSimplePropertyValue("MAIN_MACHINE_MANAGEMENT/" + actMac + "/SOFTWARE/" + actProg + "/shell/" + action + "/" + os + "/Command");
				} catch(Exception e) {}

				// Get it out of the machine -> platform independent
				if (commands == null || commands.length == 0) {
					try {
						commands = metaDb.getSimplePropertyValue("MAIN_MACHINE_MANAGEMENT/" + actMac + "/SOFTWARE/" + actProg + "/shell/" + action + "/Command");
					} catch(Exception e) {}
				}			
			}
			
			// getValueFromGroup tries each group of the user in turn, with ${Group} filled in.
			if (commands == null) {
				// Get it out of the user groups
	      try {
					commands = getValueFromGroup(metaDb, "MAIN_GROUP_MANAGEMENT/${Group}/SOFTWARE/" + actProg + "/shell/" + action + "/" + os + "/Command");
	      } catch(Exception e) {}
				if (commands == null || commands.length == 0) {
					try {
						commands = getValueFromGroup(metaDb, "MAIN_GROUP_MANAGEMENT/${Group}/SOFTWARE/" + actProg + "/shell/" + action + "/Command");
					} catch(Exception e) {}
				}			
			}
			
			if (commands == null) {
				// Get the command line from the configured defaults for the program
				try {
					commands = metaDb.getSimplePropertyValue("MAIN_MODULE_MANAGEMENT/clientexecute/executedefaults/SOFTWARE/" + actProg + "/shell/" + action + "/" + os + "/Command");
				} catch(Exception e) {}
				if (commands == null || commands.length == 0) {
					try {
						commands = metaDb.getSimplePropertyValue("MAIN_MODULE_MANAGEMENT/clientexecute/executedefaults/SOFTWARE/" + actProg + "/shell/" + action + "/Command");
					} catch(Exception e) {}
				}
			}
			
			if (commands == null) {
				// Get the command line from the configured default program
				try {
					commands = metaDb.getSimplePropertyValue("MAIN_MODULE_MANAGEMENT/clientexecute/executedefaults/SOFTWARE/default/shell/" + action + "/" + os + "/Command");
				} catch(Exception e) {}
				if (commands == null || commands.length == 0) {
					try {
						commands = metaDb.getSimplePropertyValue("MAIN_MODULE_MANAGEMENT/clientexecute/executedefaults/SOFTWARE/default/shell/" + action + "/Command");
					} catch(Exception e) {}
				}
			}

      // Built-in last resort for folders, chosen by the exact os value; any other value leaves
      // commands null and ends in ACTION_NOT_DEFINED. ${File} is filled from the substitution
      // table later.
      if (commands == null && actProg.equals("explorer_internal")) {
        if (os.equals("WINDOWS")) commands = new String[]{"cmd.exe /c \"explorer.exe\" \"\\\"${File}\\\"\""};
        else if (os.equals("LINUX")) commands = new String[]{"xdg-open \"${File}\""};
        else if (os.equals("MACOSX")) commands = new String[]{"open \"${File}\""};
      }
			
			// If there is still no command line, the action is not defined and we have to end now
			if (commands == null) {
				responseBean.setErrorKey("CLIENTEXECUTE_ACTION_NOT_DEFINED");
				buildRedirectUrl(params.get("callerId").toString(), responseBean, metaDb);
        return responseBean;
			}
			
			// Now we build up a hash with all variables to replace
			Hashtable replacedValues = new Hashtable();
			// A non-null result means buildReplaceValues found an error, such as a path under no
			// client mount; its error key then drives the redirect instead of responseBean.
			ClientExecuteResponseBean respBeanTmp = buildReplaceValues(sessionController, params, actMac, metaDb, replacedValues, requestBean);
			if (respBeanTmp != null) {
				buildRedirectUrl(params.get("callerId").toString(), respBeanTmp, metaDb);
				return respBeanTmp;
			} 
			
			// Substitution happens per parameter inside buildExecCommands; the executable element
			// itself is never substituted.
			ClientExecuteCommands[] cec = buildExecCommands(commands, replacedValues);
			responseBean.setExecuteCommands(cec);
			// When the caller's NO_ERROR entry yields no value, the [0] index throws into the
			// outer catch and handleException takes over.
			String redirUrl = metaDb.getSimplePropertyValue("MAIN_MODULE_MANAGEMENT/clientexecute/" + params.get("callerId").toString() + "/" + "errorredirect/NO_ERROR")[0];
			responseBean.setRedirectUrl(redirUrl);			
		} catch(Throwable e) {
			handleException(e, responseBean);
		}
		
		return responseBean;
	} 
	
	/**
	 * Finds the program for an extension in four steps, stopping at the first hit: the machine's
	 * entry for the extension, the machine's FOLDER or UNKNOWN_EXTENSION entry, the extension in
	 * the user's groups, and the groups' FOLDER or UNKNOWN_EXTENSION entry. A missing property
	 * makes [0] throw, which is swallowed, so the result is null when no step matches.
	 */
	private String getActProg(MetaDb metaDb, GlobalObjectClientBean globalObject, String actMac, String extension) throws Throwable {
	  String actProg = null;
		try {
			actProg = metaDb.getSimplePropertyValue("MAIN_MACHINE_MANAGEMENT/" + actMac + "/EXTENSIONS/" + extension)[0];
		} catch(Exception e) {}
		if (actProg == null) {
		  try {
				if (globalObject.getIsFolder()) { 
				  actProg = metaDb.getSimplePropertyValue("MAIN_MACHINE_MANAGEMENT/" + actMac + "/EXTENSIONS/FOLDER")[0];
				} else {
					actProg = metaDb.getSimplePropertyValue("MAIN_MACHINE_MANAGEMENT/" + actMac + "/EXTENSIONS/UNKNOWN_EXTENSION")[0];
				}
		  } catch(Throwable e) {}
		}

    if (actProg == null) {
      // Get it out of the user groups
      try {
        actProg = getValueFromGroup(metaDb, "MAIN_GROUP_MANAGEMENT/${Group}/EXTENSIONS/" + extension)[0];
      } catch(Exception e) {}
    }
		if (actProg == null) {
			try {
				if (globalObject.getIsFolder()) {
					actProg = getValueFromGroup(metaDb, "MAIN_GROUP_MANAGEMENT/${Group}/EXTENSIONS/FOLDER")[0];
				} else {
					actProg = getValueFromGroup(metaDb, "MAIN_GROUP_MANAGEMENT/${Group}/EXTENSIONS/UNKNOWN_EXTENSION")[0];
				}
			} catch(Throwable e) {}
		}
		return actProg;
	}

	/**
	 * Produces the command lines for opening a folder on the client. It requires a registered
	 * machine and reads only that machine's FileExplorer openFolder command, with no group or
	 * default fallback; variables are filled from the request the same way as in
	 * getExecuteCommandImpl.
	 */
	public ClientExecuteResponseBean getOpenFolderCommandImpl(ClientExecuteRequestBean requestBean, WebServiceSessionBean wsSessionBean, SessionController sessionController) throws DynaWebservicesException {
		ClientExecuteResponseBean responseBean = new ClientExecuteResponseBean();
		
		try {
			MetaDb metaDb = sessionController.getMetaDbInstance();
			Hashtable params = new Hashtable();
			String[] names = requestBean.getParameterNames();
			String[] values = requestBean.getParameterValues();
			if (names != null) {
				int len = names.length;
				for (int i = 0; i < len; i++) {
					params.put(names[i], values[i]);
				}
			}
			
			// Look up the folder
      FolderObjectClientBean folderObject = null;
			try {
				// A missing or non-numeric folderId, or an object that is not a folder and so
				// fails the cast, is swallowed here and gives the DOCID_NOTVALID error.
				folderObject = (FolderObjectClientBean)sessionController.getGlobalObjectById(new Long((String)params.get("folderId")));
			} catch(Exception e) {}
			
			if (folderObject == null) {
			  responseBean.setErrorKey("CLIENTEXECUTE_DOCID_NOTVALID");
        buildRedirectUrl(params.get("callerId").toString(), responseBean, metaDb);
			  return responseBean;
			}

			// Get the actual mac address
			String[] macAddresses = requestBean.getMacAddresses();			
			String actMac = null;
			if (macAddresses != null) {
				int len = macAddresses.length;
				for (int i = 0; i < len; i++) {
					try {
						String[] macCheck = metaDb.listSimplePropertyBundle("MAIN_MACHINE_MANAGEMENT/" + macAddresses[i]);
						if (macCheck != null) {
							actMac = macAddresses[i];
							break;
						}
					} catch(Exception e) {}
				}
			}
			
			// If the mac address is null, return here with an error
			if (actMac == null) {
			  // The machine is mandatory here because the open command is read only from its
			  // properties.
			  responseBean.setErrorKey("CLIENTEXECUTE_MACADDRESS_NOTFOUND");
        buildRedirectUrl(params.get("callerId").toString(), responseBean, metaDb);
			  return responseBean;
			}
			
			// Now we have to get the command line for opening the folder
			
			String[] commands = null;
			// Get it out of the machine
			try {
				commands = metaDb.getSimplePropertyValue("MAIN_MACHINE_MANAGEMENT/" + actMac + "/SOFTWARE/FileExplorer/shell/openFolder/Command");
			} catch(Exception e) {}

			// If there is no command line, the action is not defined and we have to end now
			if (commands == null) {
				// Only null counts as missing here; an empty array goes on, and buildExecCommands
				// then returns null for it.
				responseBean.setErrorKey("CLIENTEXECUTE_ACTION_NOT_DEFINED");
				buildRedirectUrl(params.get("callerId").toString(), responseBean, metaDb);
        return responseBean;
			}
			
			// Now we build up a hash with all variables to replace
			Hashtable replacedValues = new Hashtable();
			ClientExecuteResponseBean respBeanTmp = buildReplaceValues(sessionController, params, actMac, metaDb, replacedValues, requestBean);
			if (respBeanTmp != null) {
				buildRedirectUrl(params.get("callerId").toString(), respBeanTmp, metaDb);
				return respBeanTmp;
			} 
			
			ClientExecuteCommands[] cec = buildExecCommands(commands, replacedValues);
			responseBean.setExecuteCommands(cec);
			String redirUrl = metaDb.getSimplePropertyValue("MAIN_MODULE_MANAGEMENT/clientexecute/" + params.get("callerId").toString() + "/" + "errorredirect/NO_ERROR")[0];
			responseBean.setRedirectUrl(redirUrl);			
		} catch(Throwable e) {
			handleException(e, responseBean);
		}
		
		return responseBean;
	} 
	
	/**
	 * Builds the client command named by the ClientCommand parameter from the WindowsClient module
	 * properties. The request parameters themselves, plus uniqueId set to the matched machine
	 * address, form the substitution table, so no :id: keys are resolved here. This method sets no
	 * error key itself and sends an empty redirect URL on success.
	 */
	public ClientExecuteResponseBean callClientImpl(ClientExecuteRequestBean requestBean, WebServiceSessionBean wsSessionBean, SessionController sessionController) throws DynaWebservicesException {
		ClientExecuteResponseBean responseBean = new ClientExecuteResponseBean();
		
		try {
			MetaDb metaDb = sessionController.getMetaDbInstance();
			Hashtable params = new Hashtable();
			String[] names = requestBean.getParameterNames();
			String[] values = requestBean.getParameterValues();
			if (names != null) {
				int len = names.length;
				for (int i = 0; i < len; i++) {
					params.put(names[i], values[i]);
				}
			}

			// Get the actual mac address
			String[] macAddresses = requestBean.getMacAddresses();			
			String actMac = null;
			if (macAddresses != null) {
				int len = macAddresses.length;
				for (int i = 0; i < len; i++) {
					try {
						String[] macCheck = metaDb.listSimplePropertyBundle("MAIN_MACHINE_MANAGEMENT/" + macAddresses[i]);
						if (macCheck != null) {
							actMac = macAddresses[i];
							break;
						}
					} catch(Exception e) {}
				}
			}
			// we have to set mac as uniqueId in the params Hashtable. It will be used in buildExecCommands.
			if (actMac != null) params.put("uniqueId",actMac);			
      // A missing ClientCommand concatenates as "null" into the property path. If the property
      // yields null, buildExecCommands returns null and no command is sent; an exception goes to
      // handleException.
      String[] commands = metaDb.getSimplePropertyValue("MAIN_MODULE_MANAGEMENT/clientexecute/WindowsClient/" + params.get("ClientCommand")+"/Command");
			
			// The request parameters are used directly as variables to replace
			ClientExecuteCommands[] cec = buildExecCommands(commands, params);
			responseBean.setExecuteCommands(cec);
			responseBean.setRedirectUrl("");			
		} catch(Throwable e) {
			handleException(e, responseBean);
		}
		
		return responseBean;
	} 
	
	/**
	 * Fills hRet with the variables to substitute and returns null on success, or a response
	 * carrying CLIENTEXECUTE_MOUNT_NOT_FOUND. A plain parameter is copied as is. A key of the form
	 * field:id:type holds an object id: type name stores the object's name under field, and type
	 * path stores the object's path mapped onto a client mount under field, plus field.parent and
	 * field.drive when they can be derived.
	 */
	private ClientExecuteResponseBean buildReplaceValues(SessionController sessionController, Hashtable params, String actMac, MetaDb metaDb, Hashtable hRet, ClientExecuteRequestBean requestBean) throws Throwable {
		ClientExecuteResponseBean respBean = null;
		Hashtable addShares = handleClientDrives(requestBean);		
		Enumeration paramEnum = params.keys(); 
		while (paramEnum.hasMoreElements()) {
			String key = paramEnum.nextElement().toString();
			String value = params.get(key).toString();
			// The test is case-insensitive but the tokens are used as written. Example:
			// "File:id:path" with value "4711" gives field File, skips the middle token, and
			// resolves object 4711 with type path.
			if (key.toLowerCase().indexOf(":id:") != -1) {
				StringTokenizer st = new StringTokenizer(key, ":");
				String fieldName = st.nextElement().toString();
				st.nextElement();
				String type = st.nextElement().toString();
				// A non-numeric value throws NumberFormatException here, which leaves this method
				// and ends in the caller's catch.
				GlobalObjectClientBean globalObject = sessionController.getGlobalObjectById(new Long(value));
				if (type.equalsIgnoreCase("name")) {
					hRet.put(fieldName, globalObject.getName());
				} else if (type.equalsIgnoreCase("path")) {
					String[] filePathArr = globalObject.getAllFolderPath();
					String mountTo = null;
					String relPath = null;
					// now we get the mount point. The drive depends on the mount to configuration
					String pathSep = "/";
					if (mountTo == null || relPath == null) {
						// Only manual mount points are allowed
						int lenFp = filePathArr.length;
						// Only the mounts from handleClientDrives are considered. For each mount,
						// every path of the object is tested for a case-insensitive prefix match
						// with the mount's start path, and the first hit sets mountTo and relPath.
						// Which mount wins when several match depends on Hashtable enumeration
						// order, which is unspecified.
						for (Enumeration keys = addShares.keys(); keys.hasMoreElements() ;) {
							String mTo = (String)keys.nextElement();
							String sPath = (String)addShares.get(mTo);
							for (int j = 0; j < lenFp; j++) {
								if (filePathArr[j].toLowerCase().startsWith(sPath.toLowerCase())) {
									mountTo = mTo;
									if (filePathArr[j].toLowerCase().equals(sPath.toLowerCase())) {
										relPath = "";
									} else {
										// The remainder keeps the object's original case; an exact
										// match with the start path gives an empty remainder.
										relPath = filePathArr[j].substring(sPath.length());
									} 
									// A mount target containing a backslash gets backslashes, any
									// other gets slashes, and pathSep records the choice for the
									// parent split below.
									if (mountTo.indexOf("\\") != -1) {
										relPath = relPath.replace('/', '\\');
										pathSep = "\\";
									} else {
										relPath = relPath.replace('\\', '/');
										pathSep = "/";
									} 
									break;
								} 
							}
							if (relPath != null) break;
						}
					} 
					// No matching mount, or a blank mount target, stops substitution with this
					// error; entries already placed in hRet stay there.
					if (mountTo == null || mountTo.trim().length() == 0 || relPath == null) {
						respBean = new ClientExecuteResponseBean();
						respBean.setErrorKey("CLIENTEXECUTE_MOUNT_NOT_FOUND");
						return respBean;
					} 
					// Avoids a doubled separator. Example: mount X:\ with start path /Projects and
					// object path /Projects/Alpha/plan.doc gives relPath \Alpha\plan.doc, trimmed
					// to Alpha\plan.doc, so the full path is X:\Alpha\plan.doc.
					if (mountTo.endsWith("\\") && relPath.startsWith("\\")) {
						relPath = relPath.substring(1);
					} else if (mountTo.endsWith("/") && relPath.startsWith("/")) {
						relPath = relPath.substring(1);
					} 
					String fullPath = mountTo + relPath;
					hRet.put(fieldName, fullPath);
					// field.parent is everything before the last separator, so X:\Alpha\plan.doc
					// gives X:\Alpha; a path without the separator gets no parent entry.
					if (fullPath.indexOf(pathSep) != -1) {
						String parentPath = fullPath.substring(0, fullPath.lastIndexOf(pathSep));
						hRet.put(fieldName + ".parent", parentPath);
					}
					// A colon at index 1 is read as a drive letter, so X:\Alpha\plan.doc gives
					// field.drive X:.
					if (fullPath.indexOf(":") == 1) {
						hRet.put(fieldName + ".drive", fullPath.substring(0, 1) + ":");
					}
				} else {
				  // Any other type keeps the full original key and the raw id, so a command using
				  // ${File:id:size} would receive the id.
				  hRet.put(key, value);
				}
			} else {
			  hRet.put(key, value);
			}
		}
		return null;
	} 
	
	/**
	 * Builds the mount table from the request: drives.mountTo and drives.startPath hold
	 * '?'-separated lists paired by position, so X:\?Y:\ with /A?/B maps X:\ to /A and Y:\ to /B.
	 * Without both keys the table is empty and every path lookup reports a missing mount. A
	 * repeated mount target keeps its last start path, and fewer start paths than mounts throws.
	 */
	private Hashtable handleClientDrives(ClientExecuteRequestBean reqBean) throws Exception {
		Hashtable addShares = new Hashtable();
		Hashtable params = new Hashtable();
		String[] names = reqBean.getParameterNames();
		String[] values = reqBean.getParameterValues();
		if (names != null) {
			int len = names.length;
			for (int i = 0; i < len; i++) {
				params.put(names[i], values[i]);
			}
		}
		if (params.containsKey("drives.mountTo") && params.containsKey("drives.startPath")) {
			String mTo = (String)params.get("drives.mountTo");
			String paths = (String)params.get("drives.startPath");
			// The question mark is escaped because split takes a regular expression.
			String[] mounts = mTo.split("\\?");
			String[] startPaths = paths.split("\\?");
			int len = mounts.length;
			for (int i = 0; i < len; i++) addShares.put(mounts[i], startPaths[i]);
		}
		return addShares;
	}	
	
	/**
	 * Turns each configured command line into a ClientExecuteCommands: the line is split into
	 * elements on spaces outside double quotes, the first element becomes the executable and the
	 * rest the parameters, in which every ${key} of replacedValues is replaced by its value.
	 * Returns null when commands is null or empty.
	 */
	public ClientExecuteCommands[] buildExecCommands(String[] commands, Hashtable replacedValues) {
		ArrayList commandList = null;
		StringUtils stringUtils = new StringUtils();
		if (commands != null) {
			commandList = new ArrayList();
			int len = commands.length;
			for (int i = 0; i < len; i++) {
				String oneCommand = commands[i];
				// A backslash-quote pair is swapped for a placeholder before splitting, so it
				// neither toggles quoting nor is dropped, and it returns as a plain quote.
				// Example: the built-in Windows line cmd.exe /c "explorer.exe" "\"${File}\"" gives
				// the elements cmd.exe, /c, explorer.exe and "${File}" with its quotes kept.
				oneCommand = stringUtils.strReplace(oneCommand, "\\\"", "$$BACKSLASHQUOTE$$");
				char[] bytes = oneCommand.toCharArray();
				int len1 = bytes.length;
				char c;
				boolean inQuotes = false;
				StringBuffer oneElem = new StringBuffer();
				ArrayList elements = new ArrayList();
				for (int j = 0; j < len1; j++) {
					c = bytes[j];
					// An element ends at a space outside quotes or at the last character. Quote
					// characters only toggle the state and are never kept, a final space or quote
					// is not appended, and two spaces in a row outside quotes yield an empty
					// element.
					if ((c == ' ' && ! inQuotes) || (j == (len1 - 1))) {
						if (c != ' ' && c != '"') oneElem.append(c);
						String s = oneElem.toString();
						s = stringUtils.strReplace(s, "$$BACKSLASHQUOTE$$", "\"");
						elements.add(s);
						oneElem = new StringBuffer();
					} else if (c == '"') {
						inQuotes = ! inQuotes;
					} else
					  oneElem.append(c);
				}
				ClientExecuteCommands cec = new ClientExecuteCommands();
				// An empty line yields no element and get(0) throws; a line holding only an
				// executable gets no parameter array.
				cec.setExecuteCommand((String)elements.get(0));
				if (elements.size() > 1) {
					len1 = elements.size();
					String[] params = new String[len1 - 1];
					for (int j = 1; j < len1; j++) {
						String oneParam = (String)elements.get(j);
						// Placeholders are restored before substitution, so spaces or quotes
						// inside substituted values stay within one parameter. The keys are
						// applied one after another to the same string in Hashtable order.
						for (Enumeration parEnum = replacedValues.keys(); parEnum.hasMoreElements() ;) {
							String key = parEnum.nextElement().toString();
							String value = replacedValues.get(key).toString();
							oneParam = stringUtils.strReplace(oneParam, "${" + key + "}", value);
						}
						params[j - 1] = oneParam;
					}
					cec.setExecuteParameters(params);
				}
				commandList.add(cec);
			}
		}
		// An empty command array ends here as null rather than as an empty array.
		ClientExecuteCommands[] cecRet = null;
		if (commandList != null) {
			int len = commandList.size();
			if (len > 0) {
				cecRet = new ClientExecuteCommands[len];
				for (int i = 0; i < len; i++) cecRet[i] = (ClientExecuteCommands)commandList.get(i);
			}
		}
		return cecRet;
	} 
	
	/**
	 * Stores the first value of the caller's errorredirect entry for the response's error key as
	 * the redirect URL. When the entry yields no value, the [0] index throws into the calling
	 * method's catch.
	 */
	private void buildRedirectUrl(String callerId, ClientExecuteResponseBean respBean, MetaDb metaDb) throws Throwable {
		String redirUrl = metaDb.getSimplePropertyValue("MAIN_MODULE_MANAGEMENT/clientexecute/" + callerId + "/" + "errorredirect/" + respBean.getErrorKey())[0];
		respBean.setRedirectUrl(redirUrl);
	} 

  /**
   * Reports the registered machine address the client sent, along with the logon user from the
   * request. Success is signalled with the key RETR_UNIQUEID, so its redirect URL comes from that
   * errorredirect entry just as an error's would.
   */
  public ClientExecuteResponseBean getUniqueIdImpl(ClientExecuteRequestBean requestBean, WebServiceSessionBean wsSessionBean, SessionController sessionController) throws DynaWebservicesException {
    ClientExecuteResponseBean responseBean = new ClientExecuteResponseBean();
      
    try {
      MetaDb metaDb = sessionController.getMetaDbInstance();
      Hashtable params = new Hashtable();
      String[] names = requestBean.getParameterNames();
      String[] values = requestBean.getParameterValues();
      if (names != null) {
        int len = names.length;
        for (int i = 0; i < len; i++) params.put(names[i], values[i]);
      }

      // Get the actual mac address
      String[] macAddresses = requestBean.getMacAddresses();			
      String actMac = null;
      if (macAddresses != null) {
        int len = macAddresses.length;
        for (int i = 0; i < len; i++) {
          try {
            String[] macCheck = metaDb.listSimplePropertyBundle("MAIN_MACHINE_MANAGEMENT/" + macAddresses[i]);
            if (macCheck != null) {
              actMac = macAddresses[i];
              break;
            }
          } catch(Exception e) {}
        }
      }
      
      // If the mac address is null, return here with an error
      if (actMac == null) {
        responseBean.setErrorKey("CLIENTEXECUTE_MACADDRESS_NOTFOUND");
        buildRedirectUrl(params.get("callerId").toString(), responseBean, metaDb);
        return responseBean;
      }
      responseBean.setUniqueId(actMac);
      responseBean.setLogonUser(requestBean.getLogonUser());
      responseBean.setErrorKey("RETR_UNIQUEID");
      buildRedirectUrl(params.get("callerId").toString(), responseBean, metaDb);
      // everything is ok here
    } catch(Throwable e) {
      handleException(e, responseBean);
    }
    return responseBean;
  } 

  /**
   * Stores the session controller in the web session helper for this request and as the
   * SessionController attribute. The locale is built only if the session has none yet, so a locale
   * set earlier is kept; a failure while building it is printed and the call still returns an
   * empty response.
   */
  public DynaGenericResponseBean initImpl(DynaGenericRequestBean requestBean, WebServiceSessionBean wsSessionBean, SessionController sessionController) throws DynaWebservicesException {
    // Here we can/have to do some initializations
    WebSessionHelper.setSessionController(wsSessionBean.getRequest(), sessionController);
    wsSessionBean.setAttribute("SessionController", sessionController);
    if (wsSessionBean.getLocale() == null) {
      try {
        // No locale set yet, build it from the user profile and the mandator
        prepareLocale(sessionController, wsSessionBean, null);
      } catch(Exception e) { e.printStackTrace(System.err); }
    }
    return new DynaGenericResponseBean();
  } 
  
  /**
   * The locale's language comes from the login user's profile and its variant carries the
   * mandator, or "" when there is none; getPortalMenuImpl and getQuickSearch2Impl read the
   * mandator back from that variant.
   */
  private void prepareLocale(SessionController sessionController, WebServiceSessionBean wsSessionBean, String globalMandator) throws Exception {
    CommonUtils commonUtils = new CommonUtils();
    String mandatorIdent = commonUtils.getMandator(sessionController);
    String language = sessionController.getLoginUser().getInfoUserProfile().getLanguage();
    if (mandatorIdent == null) mandatorIdent = "";
    Locale localeNew = new Locale(language, "", mandatorIdent);
    wsSessionBean.setLocale(localeNew);
  }

  /**
   * Answers, position by position, whether the access-identifier helper of the current request
   * grants each requested identifier; the result array has the same length and order as the input.
   * A null identifier array throws and goes to handleException.
   */
  public HasParameterAccessIdentifierResponseBean hasParameterAccessIdentifierImpl(HasParameterAccessIdentifierRequestBean requestBean, WebServiceSessionBean wsSessionBean, SessionController sessionController) throws DynaWebservicesException {
    HasParameterAccessIdentifierResponseBean responseBean = new HasParameterAccessIdentifierResponseBean();
    
    try {
      ParameterAccessIdentifierHelper accessIdentHelper = ParameterAccessIdentifierHelper.getInstance(wsSessionBean.getRequest());
      
      String[] idents = requestBean.getIdentifiers();
      int len = idents.length;
      boolean has = false;
      boolean[] hasIdents = new boolean[len];
      for (int i = 0; i < len; i++) {
        has = accessIdentHelper.getHasIdentifier(idents[i]);
        hasIdents[i] = has;
      }
      responseBean.setHasIdentifiers(hasIdents);
      
    } catch(Exception e) {
      handleException(e, responseBean);
    }

    return responseBean;
  } 

  /**
   * Builds the portal menu from the mandator's folder under the requested PortalMenu identifier,
   * falling back to DefaultMandator, and appends the items of the user's own TrayIconContextMenu
   * folder. When that folder contributed items, a main-menu separator translated as "-" is
   * appended after them, at the very end of the list.
   */
  public GetPortalMenuResponseBean getPortalMenuImpl(GetPortalMenuRequestBean requestBean, WebServiceSessionBean wsSessionBean, SessionController sessionController) throws DynaWebservicesException {
    GetPortalMenuResponseBean responseBean = new GetPortalMenuResponseBean();
    
    try {
      Locale locale = wsSessionBean.getLocale();
      // The mandator is the locale variant set by prepareLocale, and an empty variant becomes
      // null; a session without a locale throws here and ends in handleException.
      String mandator = locale.getVariant();
      if (mandator != null) {
        if (mandator.length() == 0) 
          mandator = null;
      }
      
      ParameterControllerConfigurator configurator = new ParameterControllerConfigurator(wsSessionBean.getRequest());
      ParameterAccessIdentifierHelper accessIdentHelper = ParameterAccessIdentifierHelper.getInstance(wsSessionBean.getRequest());
      String basePath = "/valdator/roi/webui/Portal/PortalMenu/" + requestBean.getIdentifier();
      FolderObjectClientBean pmFolder = null;
      // A null mandator concatenates as "null", and a failed or non-folder lookup is swallowed;
      // either way the DefaultMandator folder is tried next, and exceptions from that second
      // lookup reach the outer catch.
      try {
        pmFolder = (FolderObjectClientBean)sessionController.findGlobalObjectByPath(basePath + "/" + mandator);        
      } catch(Exception e) {}
      if (pmFolder == null)
        pmFolder = (FolderObjectClientBean)sessionController.findGlobalObjectByPath(basePath + "/DefaultMandator");
      
      PortalMenuItemBean[] pmItems = null;
      if (pmFolder != null)
        pmItems = getPortalMenuItems(sessionController, wsSessionBean, pmFolder, accessIdentHelper, configurator);
      PortalMenuItemBean[] pmItemsCustom = null;
      FolderObjectClientBean pmFolderCustom = null;
      try {
        // The per-user folder lies under /Home/<login name>/MyAdmin; its absence is not an error.
        pmFolderCustom = (FolderObjectClientBean)sessionController.findGlobalObjectByPath("/Home/" + sessionController.getLoginUser().getName() + "/MyAdmin/TrayIconContextMenu");        
      } catch(Exception e) {}
      if (pmFolderCustom != null) {
        pmItemsCustom = getPortalMenuItems(sessionController, wsSessionBean, pmFolderCustom, accessIdentHelper, configurator);
      } 
      ArrayList alItems = new ArrayList();
      if (pmItems != null) {
        int len = pmItems.length;
        for (int i = 0; i < len; i++)
          alItems.add(pmItems[i]);
      }
      if (pmItemsCustom != null) {
        int len = pmItemsCustom.length;
        for (int i = 0; i < len; i++)
          alItems.add(pmItemsCustom[i]);
        if (len > 0) {
          PortalMenuItemBean pmiSep = new PortalMenuItemBean();
          pmiSep.setIsMainMenu(true);
          pmiSep.setTranslation("-");
          alItems.add(pmiSep);
        }
      }
      // Standard items come first, then the user's items; a menu with no items is sent as an empty
      // array.
      int len = alItems.size();
      pmItems = new PortalMenuItemBean[len];
      for (int i = 0; i < len; i++)
        pmItems[i] = (PortalMenuItemBean)alItems.get(i);
      responseBean.setPortalMenuItems(pmItems);
    } catch(Exception e) {
      handleException(e, responseBean);
    }
    
    return responseBean;
  } 
  
  /**
   * Reads one folder level of the portal menu: main entries and plain entries are fetched
   * separately, merged, sorted by sort order and converted to PortalMenuItemBean, and main entries
   * recurse into their own children. An item with a parameter identifier is kept only if it has no
   * access identifier or the user holds it. Returns null, not an empty array, when nothing is
   * kept, so a submenu without visible children carries null items.
   */
  @SuppressWarnings("unchecked")
  private PortalMenuItemBean[] getPortalMenuItems(SessionController sessionController, WebServiceSessionBean wsSessionBean, FolderObjectClientBean pmFolder, ParameterAccessIdentifierHelper accessIdentHelper, ParameterControllerConfigurator configurator) throws Exception {
    PortalMenuItemBean[] pmItems = null;
      
    ArrayList al = new ArrayList();
    ArrayList alItems = new ArrayList();
      
    if (pmFolder != null) {
      // The folder's sort specification is set before each getItems call, once with the main-entry
      // class and once with the entry class; the two results are merged and sorted together by
      // sort order below.
      SortSpecification sortSpec = new SortSpecification(new String[]{MenuEntryMainClientBean.CLASS_NAME}, new String[]{"SORTORDER"}, new int[]{2});
      pmFolder.setSortSpecification(sortSpec);
      GlobalObjectClientBean[] subItemsMain = pmFolder.getItems();
      sortSpec = new SortSpecification(new String[]{MenuEntryClientBean.CLASS_NAME}, new String[]{"SORTORDER"}, new int[]{2});
      pmFolder.setSortSpecification(sortSpec);
      GlobalObjectClientBean[] subItemsEntry = pmFolder.getItems();
      if (subItemsMain != null) {
        int len = subItemsMain.length;
        for (int i = 0; i < len; i++)
          alItems.add(subItemsMain[i]);
      }
      if (subItemsEntry != null) {
        int len = subItemsEntry.length;
        for (int i = 0; i < len; i++)
          alItems.add(subItemsEntry[i]);
      }
      
      // Collections.sort is stable, so items with equal sort order keep the order in which they
      // were added, main-entry results first.
      PortalMenuItemSortComparator sortComparator = new PortalMenuItemSortComparator();
      Collections.sort(alItems, sortComparator);
      
      if (alItems.size() > 0) {
        int len = alItems.size();
        for (int i = 0; i < len; i++) {
          GlobalObjectClientBean oneItem = (GlobalObjectClientBean)alItems.get(i);
          PortalMenuItemBean itemBean = null;
          if (oneItem instanceof MenuEntryMainClientBean) {
            itemBean = new PortalMenuItemBean();
            MenuEntryMainClientBean mainMenu = (MenuEntryMainClientBean)oneItem;
            itemBean.setName(mainMenu.getName());
            itemBean.setTranslation(getText(wsSessionBean, mainMenu.getTextKey()));
            itemBean.setParameterIdentifier(mainMenu.getParameterIdentifier());
            itemBean.setIsMainMenu(true);
            // A main entry is passed as the folder for its own level, so nesting depth is not
            // fixed.
            PortalMenuItemBean[] subPmItems = getPortalMenuItems(sessionController, wsSessionBean, mainMenu, accessIdentHelper, configurator);
            itemBean.setPortalMenuItems(subPmItems);
          } else if (oneItem instanceof MenuEntryClientBean) {
            MenuEntryClientBean menuItem = (MenuEntryClientBean)oneItem;
            itemBean = new PortalMenuItemBean();
            itemBean.setIsMainMenu(false);
            itemBean.setName(menuItem.getName());
            itemBean.setAction(menuItem.getAction());
            itemBean.setParameterNames(menuItem.getParameterNames());
            itemBean.setParameterValues(menuItem.getParameterValues());
            itemBean.setParameterIdentifier(menuItem.getParameterIdentifier());
            itemBean.setTransParameterNames(menuItem.getTransParameterNames());
            itemBean.setTransParameterValues(menuItem.getTransParameterValues());
            itemBean.setTranslation(getText(wsSessionBean, menuItem.getTextKey()));
            // Entries with their own parameter names or translated parameter names are flagged as
            // custom entries.
            if (menuItem.getParameterNames() != null || menuItem.getTransParameterNames() != null) {
              itemBean.setIsCustomEntry(true);
              ParameterControllerConfigurator pConfigurator = new ParameterControllerConfigurator(wsSessionBean.getRequest());
              ParameterControlBean parameterBean = null;
              parameterBean = configurator.getParameterControlBean(menuItem.getParameterIdentifier());
              if (parameterBean == null) {
                PortalMenuHelper pmh = new PortalMenuHelper();
                parameterBean = pmh.loadCustomParameters(menuItem.getParameterIdentifier(), menuItem, pConfigurator);
              }
            }
          }
          
          // When a control bean exists for the identifier, its access identifier and parameter
          // tables replace the values copied from the entry; an empty table makes the matching
          // array null.
          if (itemBean != null && itemBean.getParameterIdentifier() != null) {
            ParameterControlBean parameterBean = configurator.getParameterControlBean(itemBean.getParameterIdentifier());
            String accessIdentifier = null;
            if (parameterBean != null) {
              accessIdentifier = parameterBean.getParameterAccessIdentifier();
              itemBean.setParameterAccessIdentifier(accessIdentifier);
              itemBean.setParameterNames(hashToArrayNames(parameterBean.getParameters()));
              itemBean.setParameterValues(hashToArrayValues(parameterBean.getParameters()));
              itemBean.setTransParameterNames(hashToArrayNames(parameterBean.getTransParameters()));
              itemBean.setTransParameterValues(hashToArrayValues(parameterBean.getTransParameters()));
            }
            // With no control bean, or one without an access identifier, the item is kept;
            // otherwise the helper must grant the identifier.
            if (accessIdentifier == null || accessIdentHelper.getHasIdentifier(accessIdentifier)) {
              al.add(itemBean);
            }
          } else if (itemBean != null) {
            // Items without a parameter identifier are always kept.
            al.add(itemBean);
          }
        }
      }
        
    }

    if (al.size() > 0) {
      int len = al.size();
      pmItems = new PortalMenuItemBean[len];
      for (int i = 0; i < len; i++) 
        pmItems[i] = (PortalMenuItemBean)al.get(i);
    }
    
    return pmItems;
  }
  
  /**
   * Adapts the older request to GetQuickSearch2RequestBean with a null mandator and the transport
   * fields copied, so the mandator falls back to the session locale in getQuickSearch2Impl.
   */
  public GetQuickSearchResponseBean getQuickSearchImpl(GetQuickSearchRequestBean requestBean, WebServiceSessionBean wsSessionBean, SessionController sessionController) throws DynaWebservicesException {
    GetQuickSearch2RequestBean req = new GetQuickSearch2RequestBean();
    req.setMandator(null);
    req.setNeedsConnection(requestBean.getNeedsConnection());
    req.setServiceMethod(requestBean.getServiceMethod());
    req.setTransactionId(requestBean.getTransactionId());
    req.setWsSessionBean(requestBean.getWsSessionBean());
    req.setWsSessionId(requestBean.getWsSessionId());
    return getQuickSearch2Impl(req, wsSessionBean, sessionController);
  } 
  
  /**
   * Returns the quick search options for the mandator, each with its name, search option and text
   * translated for the session locale.
   */
  public GetQuickSearchResponseBean getQuickSearch2Impl(GetQuickSearch2RequestBean requestBean, WebServiceSessionBean wsSessionBean, SessionController sessionController) throws DynaWebservicesException {
    GetQuickSearchResponseBean responseBean = new GetQuickSearchResponseBean();
    
    try {
      Locale locale = wsSessionBean.getLocale();
      String mandator = null;
      if (locale != null)
        mandator = locale.getVariant();

      // A non-blank mandator in the request overrides the locale variant, while a blank one is
      // ignored; an empty variant becomes null below.
      if (requestBean.getMandator() != null && requestBean.getMandator().trim().length() > 0)
        mandator = requestBean.getMandator();
      if (mandator != null) {
        if (mandator.length() == 0) 
          mandator = null;
      }
      
      ParameterAccessIdentifierHelper.getInstance(wsSessionBean.getRequest());
      QuickSearchHelper qsh = new QuickSearchHelper();
      ArrayList quickSearchItems = qsh.getQuickSearchItems(wsSessionBean.getRequest(), sessionController, mandator);
      QuickSearchItemBean[] itemBeans = null;
      // A null list from the helper is sent as a null array, an empty list as an empty array.
      if (quickSearchItems != null) {
        int len = quickSearchItems.size();
        itemBeans = new QuickSearchItemBean[len];
        for (int i = 0; i < len; i++) {
          QuickSearchControlBean controlBean = (QuickSearchControlBean)quickSearchItems.get(i);
          QuickSearchItemBean qsItemBean = new QuickSearchItemBean();
          qsItemBean.setName(controlBean.getName());
          qsItemBean.setSearchOption(controlBean.getSearchOption());
          qsItemBean.setTranslation(getText(wsSessionBean, controlBean.getTextKey()));
          itemBeans[i] = qsItemBean;
        }
      }
      responseBean.setQuickSearchItems(itemBeans);
    } catch(Exception e) {
      handleException(e, responseBean);
    }
    
    return responseBean;
  }
  
  /**
   * Returns the table's keys as an array, or null for a null or empty table. hashToArrayValues
   * reads the values in a separate enumeration of the same table, and callers pair the two arrays
   * by position.
   */
  private String[] hashToArrayNames(Hashtable h) {
    String[] sRet = null;
    if (h != null && h.size() > 0) {
      int len = h.size();
      sRet = new String[len];
      Enumeration enumer = h.keys();
      for (int i = 0; i < len; i++) {
        sRet[i] = (String)enumer.nextElement();
      }
    }
    return sRet;
  } 
  
  /**
   * Counterpart of hashToArrayNames for the values; each value must be a String or the cast
   * throws.
   */
  private String[] hashToArrayValues(Hashtable h) {
    String[] sRet = null;
    if (h != null && h.size() > 0) {
      int len = h.size();
      sRet = new String[len];
      Enumeration enumer = h.elements();
      for (int i = 0; i < len; i++) {
        sRet[i] = (String)enumer.nextElement();
      }
    }
    return sRet;
  } 
  
  /**
   * Translates a text key for the session's locale through the shared WebResourcesHelper instance.
   */
  private String getText(WebServiceSessionBean wsSessionBean, String textKey) {
    WebResourcesHelper wrh = null;
    try {
      wrh = WebResourcesHelper.getInstance();
    } catch(Exception e) {}
    Locale locale = wsSessionBean.getLocale();
    return wrh.getText(locale, textKey);
  } 
  
  /**
   * Orders portal menu objects by their numeric sort order, read from whichever of the two entry
   * classes the object is. Any other object type fails the cast, which is printed and counted as
   * equal (0).
   */
  private class PortalMenuItemSortComparator implements Comparator {
    public int compare(Object o1, Object o2) {
    	GlobalObjectClientBean eb1 = (GlobalObjectClientBean)o1;
    	GlobalObjectClientBean eb2 = (GlobalObjectClientBean)o2;
      int iRet = 0;

      try {
        Long sortOrder1 = null;
        Long sortOrder2 = null;
        if (eb1 instanceof MenuEntryMainClientBean) sortOrder1 = new Long(((MenuEntryMainClientBean)eb1).getSortorder());
        else sortOrder1 = new Long(((MenuEntryClientBean)eb1).getSortorder());
        if (eb2 instanceof MenuEntryMainClientBean) sortOrder2 = new Long(((MenuEntryMainClientBean)eb2).getSortorder());
        else sortOrder2 = new Long(((MenuEntryClientBean)eb2).getSortorder());
        // Example: sort orders 10 and 20 give a negative result, so the entry with 10 comes first.
        iRet = sortOrder1.compareTo(sortOrder2);
      } catch(Exception e) { e.printStackTrace(System.err); }
      return iRet;
    } 
  } 

	// Replaces ${Group} by each group of the user and returns the first value found
	@SuppressWarnings("unchecked")
  private String[] getValueFromGroup(MetaDb metaDb, String key) throws Throwable {
		String[] retValue = null;
		StringUtils stringUtils = new StringUtils();
		// Groups are tried in the Vector's order, each turned into text for the path, so group
		// Sales gives MAIN_GROUP_MANAGEMENT/Sales/... A lookup that throws is skipped, and the
		// first non-null result, even an empty array, ends the search; no groups or no match gives
		// null.
		Vector allGroups = metaDb.getAllGroupsOfUser();
		if (allGroups != null) {
			int len = allGroups.size();
			for (int i = 0; i < len; i++) {
				try {
					String k = stringUtils.strReplace(key, "${Group}", "" + allGroups.elementAt(i));
					retValue = metaDb.getSimplePropertyValue(k);
					if (retValue != null) break;
				} catch (Throwable e) {}
			}
		}
		return retValue;
	} 
}
