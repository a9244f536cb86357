/*
 * Handles a Struts login request: it checks whether the session's stored connection still works,
 * opens a new one when a user name is posted, and fills the HTTP session with the attributes later
 * pages read. After a successful new login, initSession reconnects, stores the controller and user
 * data, builds the locale, runs the configured post-login tasks inside one transaction, then loads
 * profile and MetaDb settings. initHttpSession then adds browser flags, and execute picks a
 * forward: key login, an external portal redirect carrying encoded credentials, the portal, or a
 * login page. getUniqueId hands out increasing numbers from a shared static counter.
 */
package valdator.roiwebui.actions;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.commons.encrypt.ntlm.DesEncryption;
import valdator.commons.string.StringUtils;
import valdator.roi.common.utils.CommonUtils;
import valdator.roi.ejb.client.beans.AppUserProfileObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.InfoUserProfileObjectClientBean;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.exception.RoiException;
import valdator.roiwebui.actionforms.LoginActionForm;
import valdator.roiwebui.common.NoCacheBean;
import valdator.roiwebui.common.ParameterAccessIdentifierHelper;
import valdator.roiwebui.common.RoiWebUILogin;
import valdator.roiwebui.common.RoiWebUIProperties;
import valdator.roiwebui.common.WebHelper;
import valdator.roiwebui.ejb.messageing.listener.FolderTreeUpdateListener;
import valdator.roiwebui.pagecontrol.beans.PostLoginTaskControlBean;
import valdator.roiwebui.pagecontrol.xmlcontroller.PostLoginTasksControllerConfigurator;
import valdator.roiwebui.postlogintasks.PostLoginTask;
import valdator.webcomponents.common.CustomHttpSession;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.common.WebSessionHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.Globals;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class LoginAction extends Action {

    /**
     * Seeded with the class-load time in milliseconds, so ids from getUniqueId start just above
     * that moment rather than at zero.
     */
    public static long uniqueId = System.currentTimeMillis();

    /**
     * Processes the login stuff.
     */
    @Override
    public ActionForward execute(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request,
            final HttpServletResponse response) throws IOException, ServletException {
        try {
            ActionForward af = null;
            System.err.println("" + form.getClass().getName());
            final long time = System.currentTimeMillis();
            // A form of any other type throws ClassCastException here, which the outer catch turns
            // into a null forward.
            final LoginActionForm laf = (LoginActionForm) form;
            SessionController sessionController = null;
            RoiWebUILogin login = null;

            // The module info is passed to RoiWebUILogin.getInstance when new credentials arrive,
            // so a missing value falls back to "RoiWebUILogin".
            String moduleInfo = laf.getModuleInfo();
            if (moduleInfo == null) {
                moduleInfo = "RoiWebUILogin";
            }

            final HttpSession session = WebSessionHelper.getSession(request);
            // A session that is not a CustomHttpSession is emptied of every attribute, and login
            // and sessionController stay null, so a posted user name always leads to a fresh login
            // below.
            if (!(session instanceof CustomHttpSession)) {
                final Enumeration enumer = WebHelper.getSession(request).getAttributeNames();
                // Attribute names are copied into a list first so that removing them does not
                // happen while the session's enumeration is still being walked.
                final ArrayList<String> al = new ArrayList<String>();
                while (enumer.hasMoreElements()) {
                    final String attrName = (String) enumer.nextElement();
                    al.add(attrName);
                }
                final int len = al.size();
                for (int i = 0; i < len; i++) {
                    final String attrName = al.get(i);
                    session.removeAttribute(attrName);
                }
            } else {
                // For a CustomHttpSession the stored login is reused, but isConnected acts as a
                // probe: any exception drops the login instance so the branch below can build a
                // new one.
                login = RoiWebUILogin.getInstance(request);
                try {
                    sessionController = login.getSessionController();
                    sessionController.isConnected();
                } catch (final Exception e) {
                    sessionController = null;
                    login.removeInstance(request);
                    login = null;
                }
            }
            // check if external login, to store parameters in session
            boolean isExternalLogin = false;
            final String loginExternal = request.getParameter("loginExternal");
            // Only the exact value "true" marks an external login; its nextAction and
            // additionalParam are kept in the session so the redirect built further down can read
            // them back.
            if (loginExternal != null && loginExternal.equals("true")) {
                isExternalLogin = true;
                final String nextAction = request.getParameter("nextAction");
                final String additionalParam = request.getParameter("additionalParam");
                session.setAttribute("nextAction", nextAction);
                session.setAttribute("additionalParam", additionalParam);
            }

            boolean isLocked = false;

            // Check if a user is already logged in within this session
            final String loginUserTest = (String) WebSessionHelper.getSession(request).getAttribute("LoginUserName");
            // Check also if this was a Login with new userName and password
            if (laf.getUserName() != null
                    && (sessionController == null || (login != null && login.getNewConnection()))) {
                // Reached when a user name is posted and there is no working controller, or the
                // existing login asks for a new connection; that flag is cleared first so the next
                // request does not reconnect again.
                if (login != null) {
                    login.setNewConnection(false);
                }
                try {
                    // Any failure in getInstance or initSession leaves both login and
                    // sessionController null, which later selects a login page instead of the
                    // portal.
                    login = RoiWebUILogin.getInstance(request, laf.getUserName(), laf.getPassWord(), moduleInfo);
                    sessionController = login.getSessionController();
                    initSession(sessionController, login, request, laf.getGlobalMandator());
                } catch (final Exception e) {
                    e.printStackTrace(System.err);
                    sessionController = null;
                    login = null;
                    if (e instanceof RoiException) {
                        // Only the error key for a locked user is told apart; every other failure,
                        // locked or not, ends with both references null.
                        if (((RoiException) e).getErrorKey().equals("valdator.roi.remote.exception.UserIsLocked")) {
                            isLocked = true;
                        }
                    }
                }

                // IsLocked takes precedence, so a locked user gets that flag and not WrongLogin;
                // at most one of the two is set per request.
                if (isLocked) {
                    WebHelper.getSession(request).setAttribute("IsLocked", "true");
                } else if (sessionController == null || login == null) {
                    WebHelper.getSession(request).setAttribute("WrongLogin", "true");
                }
            } else if (sessionController != null && login != null && loginUserTest == null) {
                initSession(sessionController, login, request, laf.getGlobalMandator());
            } else {
                // Otherwise only browser support is checked. The MSIE test comes first because IE
                // user agents also contain "Mozilla", and Gecko before plain Mozilla for the same
                // reason. Example: "Mozilla/5.0 (...; rv:1.9.2) Gecko/..." parses "rv:" to 1.92,
                // which meets the 1.4 minimum.
                final String userAgent = request.getHeader("User-Agent");
                boolean validBrowser = false;
                if (userAgent.indexOf("MSIE") != -1) {
                    final float version = parseBrowserVersion("MSIE", userAgent);
                    if (version >= 5) {
                        validBrowser = true;
                    }
                } else if (userAgent.indexOf("Gecko") != -1) {
                    final float version = parseBrowserVersion("rv:", userAgent);
                    if (version >= 1.4) {
                        validBrowser = true;
                    }
                } else if (userAgent.indexOf("Mozilla") != -1) {
                    final float version = parseBrowserVersion("Mozilla", userAgent);
                    if (version >= 7.1) {
                        validBrowser = true;
                    }
                }
                // Stored as the string "true" or "false" rather than a Boolean.
                WebHelper.getSession(request).setAttribute("ValidBrowser", ("" + validBrowser).toLowerCase());
            }
            // Runs on every branch above, so the browser flags are refreshed even after a failed
            // login.
            initHttpSession(request, laf.getIsWebUI());

            System.err.println("Time login complete: " + (System.currentTimeMillis() - time));

            // The network access setting UseKeyForLogin, compared without regard to case, takes
            // priority over both the external and the normal portal forward.
            if (sessionController != null && login != null) {
                final Hashtable naSettings = sessionController.getNetworkAccessSettings();
                if (naSettings != null && naSettings.containsKey("UseKeyForLogin")
                        && ((String) naSettings.get("UseKeyForLogin")).equalsIgnoreCase("true")) {
                    af = mapping.findForward("showKeyLogin");
                } else if (isExternalLogin) {
                    // Base64 Encode Credentials
                    final DesEncryption des = new DesEncryption();
                    // The raw passWord request parameter is hashed with DesEncryption and joined
                    // to the user name as "name||hash"; the whole string is then Base64-encoded
                    // into the cred parameter.
                    final String lmHash = des.getBaseDESPassword(request.getParameter("passWord"));
                    final StringUtils su = new StringUtils();
                    String connString = request.getParameter("userName") + "||" + lmHash;
                    connString = su.encodeToBase64(connString);
                    // The third constructor argument makes this a redirect. additionalParam is
                    // appended directly after the cred value, so any extra parameter it carries
                    // has to supply its own leading "&"; the noCache timestamp makes each URL
                    // distinct.
                    af = new ActionForward("showPortalExternal", "/roiwebui_module/executeAction.do?"
                            + "parameterIdentifier=parameter.PortalPage&" + "nextAction="
                            + WebHelper.getSession(request).getAttribute("nextAction") + "&cred=" + connString
                            + WebHelper.getSession(request).getAttribute("additionalParam") + "&noCache="
                            + (new Date()).getTime(), true, true);
                } else {
                    af = mapping.findForward("showPortal");
                }
            } else if (isExternalLogin) {
                // No working login after an external attempt sends the user back to the external
                // login page rather than the normal one.
                af = mapping.findForward("showExternalLogin");
            } else {
                af = mapping.findForward("showLogin");
            }

            if (login != null) {
                // The login ident defaults to "isWebUI" and is only recorded when a login object
                // survived the steps above.
                String loginIdent = laf.getLoginIdent();
                if (loginIdent == null) {
                    loginIdent = "isWebUI";
                }
                login.setLoginIdent(loginIdent);
            }
            return af;
        } catch (final Exception e) {
            // Returning null tells Struts the response is already handled, so no page is forwarded
            // after an unexpected error.
            e.printStackTrace(System.err);
            return null;
        }
    }

    /**
     * Sets isIE, ltIE60, ltIE70 and isWebUI as strings. Example: "MSIE 6.0" gives isIE "true",
     * ltIE60 "false" and ltIE70 "true"; any non-IE agent gets "false" for all three browser flags.
     */
    public void initHttpSession(final HttpServletRequest request, final boolean isWebUi) throws Exception {
        final String userAgent = request.getHeader("User-Agent");
        boolean ltIE60 = false;
        boolean ltIE70 = false;
        if (userAgent.indexOf("MSIE") != -1) {
            WebHelper.getSession(request).setAttribute("isIE", "true");
            final float version = parseBrowserVersion("MSIE", userAgent);
            if (version < 6) {
                ltIE60 = true;
            }
            if (version < 7) {
                ltIE70 = true;
            }
        } else {
            WebHelper.getSession(request).setAttribute("isIE", "false");
        }
        WebHelper.getSession(request).setAttribute("ltIE60", ("" + ltIE60).toLowerCase());
        WebHelper.getSession(request).setAttribute("ltIE70", ("" + ltIE70).toLowerCase());
        WebHelper.getSession(request).setAttribute("isWebUI", "" + isWebUi);
    }

    /**
     * Order matters: the locale must be in the session before the WebContext copies it, and the
     * WebContext must be set up before the post-login tasks run. An exception from any step
     * propagates to execute, where the login is treated as failed.
     */
    public void initSession(final SessionController sessionController, final RoiWebUILogin login,
            final HttpServletRequest request, final String globalMandator) throws Exception {

        // Reconnects before anything reads user data, so the calls below work on a live
        // connection.
        sessionController.reconnectIfNeeded();

        WebSessionHelper.getSession(request).removeAttribute("sessionController");
        WebSessionHelper.setSessionController(request, sessionController);

        WebSessionHelper.getSession(request).removeAttribute("LoginUserName");
        // Storing LoginUserName is what later requests test to decide whether the session still
        // needs initSession.
        WebSessionHelper.getSession(request).setAttribute("LoginUserName", sessionController.getLoginUser().getName());
        WebSessionHelper.getSession(request).setAttribute("CredentialString",
                sessionController.getCredentialString());
        WebSessionHelper.getSession(request).setAttribute("WSSessionId",
                sessionController.getWebServiceSessionId());

        // Locale is set before the post login tasks run
        prepareLocale(sessionController, request, globalMandator);

        // Now we can set the WebContext: Start
        final WebContext webContext = WebContext.getInstance(request);
        // Reads the locale that prepareLocale has just placed under the Struts locale key.
        webContext.setLocale((Locale) WebHelper.getSession(request).getAttribute(Globals.LOCALE_KEY));

        // initialize WebContext to enable contextSensitive Labels
        webContext.setHttpSession(WebHelper.getSession(request));

        // The post login tasks run with the initialized WebContext
        runPostLoginTasks(sessionController, request);

        // The session id is stored only after the post-login tasks, so it is absent if a task
        // fails.
        WebHelper.getSession(request).setAttribute("SessionId", sessionController.getSessionId());
        // Now we can set the WebContext: End

        new FolderTreeUpdateListener(WebHelper.getSession(request));

        // UserFullName gets a role suffix only when the active role id differs from the user id.
        // The role's profile full name is used, or the role name when that is blank; example:
        // "User A (Sales)". A failing role lookup leaves the plain full name.
        if (sessionController != null && login != null) {
            final InfoUserProfileObjectClientBean infoUserProfile = sessionController.getLoginUser()
                    .getInfoUserProfile();
            WebHelper.getSession(request).removeAttribute("UserFullName");
            final Long userId = sessionController.getLoginUserId();
            final Long roleId = sessionController.getRoleId();
            String withRole = "";
            if (userId.longValue() != roleId.longValue()) {
                try {
                    String rName = sessionController.getRole().getInfoUserProfile().getFullName();
                    if (rName == null || (rName != null && rName.trim().length() == 0)) {
                        rName = sessionController.getRole().getName();
                    }
                    withRole = " (" + rName + ")";
                } catch (final Exception e1) {
                }
            }
            WebHelper.getSession(request).setAttribute("UserFullName", infoUserProfile.getFullName() + withRole);
            // isAdmin is stored as the text form of the boolean.
            WebHelper.getSession(request).setAttribute("isAdmin", "" + sessionController.isAdminEnabled());
        }

        // Initialize the parameter access identifiers for this session
        final ParameterAccessIdentifierHelper parameterAccessIdentifierHelper = new ParameterAccessIdentifierHelper(
                sessionController, WebHelper.getSession(request));
        // Must run after the session controller is stored, since the helper is built from both the
        // controller and the session.
        parameterAccessIdentifierHelper.init();

        // Load the preconfigurated user-specific values
        loadAppUserProfileValues(sessionController, request);

        // Load the preconfigurated MetaDb-values
        loadMetaDbValues(sessionController, request);

        // A new NoCacheBean replaces any earlier one on each initialisation.
        WebHelper.getSession(request).setAttribute("NoCacheBean", new NoCacheBean());

        // Get the server url and port and store it in the session
        boolean isSSL = false;
        final String url = request.getRequestURL().toString();
        // SSL is decided by the scheme of the request URL, compared without case.
        if (url.toLowerCase().startsWith("https:")) {
            isSSL = true;
        }
        WebHelper.getSession(request).setAttribute("IsSSL", "" + isSSL);
        String baseUrl = isSSL ? "https://" : "http://";
        baseUrl += request.getServerName() + ":" + request.getServerPort();
        WebHelper.getSession(request).setAttribute("BaseUrl", baseUrl);
    }

    /**
     * Both settings are optional: every Throwable is printed and swallowed, so MetaDb problems
     * never fail the login.
     */
    private void loadMetaDbValues(final SessionController sessionController, final HttpServletRequest request)
            throws Exception {
        try {
            final MetaDb metaDb = sessionController.getMetaDbInstance();

            boolean openInNewWindow = false;
            final Vector allGroups = metaDb.getAllGroupsOfUser();
            final String key = "MAIN_GROUP_MANAGEMENT";
            if (allGroups != null) {
                String s;
                final int len = allGroups.size();
                // Groups are tried in the order returned; the first whose lookup does not throw
                // decides the value and stops the loop. Any value other than "true", ignoring
                // case, reads as false.
                for (int i = 0; i < len; i++) {
                    final String k = key + "/" + allGroups.elementAt(i)
                            + "/roiwebui/control/portal/OpenDocumentInNewWindow";
                    try {
                        s = metaDb.getSimplePropertyValue(k)[0];
                        openInNewWindow = (new Boolean(s)).booleanValue();
                        break;
                    } catch (final Throwable e) {
                    }
                }
            }
            // The attribute is set only when true; otherwise it stays absent rather than "false".
            if (openInNewWindow) {
                WebHelper.getSession(request).setAttribute("OpenDocumentInNewWindow", "true");
            }

            // Defaults to hiding the context menu when the property cannot be read.
            boolean hideContextMenu = true;
            try {
                final String k = "MAIN_MODULE_MANAGEMENT/roiwebui/control/HideContextMenuInBrowser";
                final String s = metaDb.getSimplePropertyValue(k)[0];
                hideContextMenu = (new Boolean(s)).booleanValue();
            } catch (final Throwable e) {
            }
            WebHelper.getSession(request).setAttribute("HideContextMenu", ("" + hideContextMenu).toLowerCase());
        } catch (final Throwable t) {
            t.printStackTrace(System.err);
        }
    }

    /**
     * Each value comes from the user's "webui" application profile under "valdator.roiwebui." plus
     * the setting name, with a fixed default when no profile entry exists. Unlike
     * loadMetaDbValues, failures here propagate and fail initSession.
     */
    private void loadAppUserProfileValues(final SessionController sessionController, final HttpServletRequest request)
            throws Exception {
        final DirectoryUserObjectClientBean user = sessionController.getLoginUser();

        AppUserProfileObjectClientBean aupocb = null;
        String maxListCount = null;
        // Only MaxListCount falls back to a value read from RoiWebUIProperties instead of a
        // literal.
        aupocb = user.getApplicationUserProfile("webui", "valdator.roiwebui.MaxListCount");
        if (aupocb != null) {
            maxListCount = aupocb.getAppValue();
        } else {
            final RoiWebUIProperties rwuip = new RoiWebUIProperties();
            maxListCount = rwuip.getMaxListCount();
        }
        WebHelper.getSession(request).setAttribute("MaxListCount", maxListCount);

        aupocb = user.getApplicationUserProfile("webui", "valdator.roiwebui.ShowEventAssistanceListInNewTab");
        String showEventAssistanceListInNewTab = "false";
        if (aupocb != null) {
            showEventAssistanceListInNewTab = aupocb.getAppValue();
        }
        WebHelper.getSession(request).setAttribute("ShowEventAssistanceListInNewTab", showEventAssistanceListInNewTab);

        aupocb = user.getApplicationUserProfile("webui", "valdator.roiwebui.ShowSearchListInNewTab");
        String showSearchListInNewTab = "true";
        if (aupocb != null) {
            showSearchListInNewTab = aupocb.getAppValue();
        }
        WebHelper.getSession(request).setAttribute("ShowSearchListInNewTab", showSearchListInNewTab);

        aupocb = user.getApplicationUserProfile("webui", "valdator.roiwebui.ShowViewInRightPane");
        String showViewInRightPane = "true";
        if (aupocb != null) {
            showViewInRightPane = aupocb.getAppValue();
        }
        WebHelper.getSession(request).setAttribute("ShowViewInRightPane", showViewInRightPane);

        // Stored under the bare ident, e.g. TreeSize becomes "25" when the user has no profile
        // entry for it.
        packToSession(request, user, "PortalMenuSize", "200");
        packToSession(request, user, "TreeDisplayed", "true");
        packToSession(request, user, "TreeSize", "25");
        packToSession(request, user, "ViewerSize", "66");
    }

    private void packToSession(final HttpServletRequest request, final DirectoryUserObjectClientBean user,
            final String ident, final String defaultVal) throws Exception {
        final AppUserProfileObjectClientBean aupocb = user
                .getApplicationUserProfile("webui", "valdator.roiwebui." + ident);
        String val = null;
        // An existing entry with a null value is stored as null, which the servlet API treats as
        // removing the attribute.
        if (aupocb != null) {
            val = aupocb.getAppValue();
        } else {
            val = defaultVal;
        }
        WebHelper.getSession(request).setAttribute(ident, val);
    }

    private void prepareLocale(final SessionController sessionController, final HttpServletRequest request,
            final String globalMandator) throws Exception {
        // The form's global mandator wins when non-empty; otherwise it is looked up, and a null
        // result becomes "".
        String mandatorIdent = globalMandator;
        if (mandatorIdent == null || mandatorIdent.length() == 0) {
            final CommonUtils commonUtils = new CommonUtils();
            mandatorIdent = commonUtils.getMandator(sessionController);
        }
        final String language = sessionController.getLoginUser().getInfoUserProfile().getLanguage();

        Locale locale = (Locale) WebHelper.getSession(request).getAttribute(Globals.LOCALE_KEY);
        if (mandatorIdent == null) {
            mandatorIdent = "";
        }
        // The mandator is carried as the locale variant. Example: language "de" and mandator "M1"
        // give a locale printed as "de__M1".
        final Locale localeNew = new Locale(language, "", mandatorIdent);
        // The new locale replaces any earlier one under the Struts key, which initSession then
        // hands to the WebContext.
        WebHelper.getSession(request).removeAttribute(Globals.LOCALE_KEY);
        WebHelper.getSession(request).setAttribute(Globals.LOCALE_KEY, localeNew);
    }

    /**
     * Returns the numeric version part.
     *
     * @param searchPattern
     *            Name or other distinguishing string
     * @param userAgent
     *            String filled with all browser description
     * @return Numeric part of the browser.
     */
    private float parseBrowserVersion(final String searchPattern, final String userAgent) {
        float version = 0;
        try {
            // Looks only at the text after the first occurrence of the search pattern.
            String str = userAgent.substring(userAgent.indexOf(searchPattern) + searchPattern.length());
            // At least two digit-or-dot characters are required, so a lone digit is skipped and
            // the scan continues into later text.
            final Pattern pattern = Pattern.compile("[0-9\\.]{2,}");
            final Matcher matcher = pattern.matcher(str);
            // No match yields 0, which fails every minimum version check.
            if (matcher.find()) {
                str = matcher.group();
            } else {
                return 0;
            }
            String versionString = str.trim();

            // Keeps the first dot and drops the rest so the result parses as a float. Example:
            // "1.9.2" becomes "1" + "." + "92", i.e. 1.92.
            if (versionString.indexOf(".") != -1) {
                final String major = versionString.substring(0, versionString.indexOf("."));
                final Pattern dot = Pattern.compile("\\.");
                final Matcher m = dot.matcher(versionString.substring(versionString.indexOf(".")));
                final StringBuffer sb = new StringBuffer();
                boolean result = m.find();
                while (result) {
                    m.appendReplacement(sb, "");
                    result = m.find();
                }
                m.appendTail(sb);
                versionString = major + "." + sb.toString();

                version = Float.parseFloat(versionString);
            } else {
                version = Float.parseFloat(versionString);
            }
        } catch (final Exception e) {
            // A parse failure is printed and the method returns 0.
            e.printStackTrace();
        }
        return version;
    }

    /**
     * All tasks run inside one RoiTransactionHandler transaction; any exception aborts it and is
     * rethrown, so one failing task fails the whole login.
     */
    private void runPostLoginTasks(final SessionController sessionController, final HttpServletRequest request)
            throws Exception {
        RoiTransactionHandler rth = null;
        rth = new RoiTransactionHandler();
        try {
            rth.begin();

            long time = System.currentTimeMillis();
            final PostLoginTasksControllerConfigurator configurator = new PostLoginTasksControllerConfigurator(
                    request);
            // If no task configuration is returned, the transaction is still begun and ended with
            // no work.
            final Hashtable allTasks = configurator.getAllPostLoginTaskControlBean();
            System.err.println("Time loading configs: " + (System.currentTimeMillis() - time));

            if (allTasks != null) {
                final Enumeration taskEnum = allTasks.keys();
                // Hashtable key order is unspecified, so tasks must not rely on running in a
                // particular order.
                while (taskEnum.hasMoreElements()) {
                    try {
                        final String key = taskEnum.nextElement().toString();
                        final PostLoginTaskControlBean controlBean = (PostLoginTaskControlBean) allTasks.get(key);

                        ((PostLoginTask) controlBean.getTaskInstance()).runTask(sessionController, request);
                    } catch (final Exception e) {
                        e.printStackTrace(System.err);
                        throw e;
                    }
                }
            }
            rth.end();
        } catch (final Exception e) {
            rth.abort();
            throw e;
        }
    }

    /**
     * Synchronized on the class so concurrent callers never get the same value; the first call
     * returns the seed plus one.
     */
    public static synchronized long getUniqueId() {
        uniqueId++;
        return uniqueId;
    }

}
