/*
 * Sets up a single sign-on session and then runs the ordinary login in LoginAction. A wrapped
 * "embeddedSession" already in the HTTP session is reused only when both it and the outer session
 * carry LoginUserName. Failing that, a session id taken from the request is looked up in a
 * GenericCache kept separately for web UI and client logins. If no usable cached session turns up,
 * the outer session is emptied and a fresh DummyHttpSession is cached under a new random id. The
 * chosen wrapper is bound to WebContext before super.execute runs.
 */
package valdator.roiwebui.actions;

import valdator.commons.cache.GenericCache;
import valdator.roiwebui.actionforms.LoginActionForm;
import valdator.roiwebui.common.WebHelper;
import valdator.webcomponents.common.CustomHttpSession;
import valdator.webcomponents.common.DummyHttpSession;
import valdator.webcomponents.common.WebContext;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Enumeration;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * SSO Login
 */
public class SSOLoginAction extends LoginAction {

	public static long uniqueId = 1000L;

	private static final SecureRandom SSO_ID_RANDOM = new SecureRandom();

	/**
	 * Turns 32 random bytes into 64 lowercase hex digits after the "SSO_" prefix, 68 characters in
	 * all. Example: byte 0x3A adds "3" and then "a".
	 */
	private static String newSsoSessionId() {
		byte[] bytes = new byte[32];
		SSO_ID_RANDOM.nextBytes(bytes);
		StringBuffer sb = new StringBuffer("SSO_");
		for (int i = 0; i < bytes.length; i++) {
			// Masking with 0xF after the shift removes the sign extension that Java adds to
			// negative bytes.
			sb.append(Character.forDigit((bytes[i] >> 4) & 0xF, 16));
			sb.append(Character.forDigit(bytes[i] & 0xF, 16));
		}
		return sb.toString();
	}



	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
			throws IOException, ServletException {
		HttpSession session = request.getSession();
		
		Object attribute = (HttpSession)session.getAttribute("embeddedSession");
		LoginActionForm actionForm = (LoginActionForm)form;
		
		String loginIdent = "isWebUI";
		// Client logins use "isClient" and web UI logins use "isWebUI". The value also picks which
		// SSO cache is searched below.
		if(!actionForm.getIsWebUI()) {
			loginIdent = "isClient";
		}
		
		request.setAttribute("loginIdent", loginIdent);
		actionForm.setLoginIdent(loginIdent);
		
		if (attribute != null) {
			
			try {
				// An embedded session whose inner session lacks LoginUserName is discarded, and an
				// exception from that check is ignored.
				if(((HttpSession)attribute).getAttribute("LoginUserName") == null) {
					System.err.println("SSOLogin, something wrong here (1)");
					attribute = null;
				}
			}
			catch(Exception e) {
			}
			
			try {
				// The outer session must also hold LoginUserName. An exception here discards the
				// embedded session as well.
				if(session.getAttribute("LoginUserName") == null) {
					System.err.println("SSOLogin, something wrong here (2)");
					attribute = null;
				}
			}
			catch(Exception e) {
				attribute = null;
			}
		}
		
		if (attribute == null) {
			
			String sessionId = request.getParameter("sessionId"); /* SessionId aus dem Parameter lesen */
			// The literal text "null", in any letter case, is treated as if no session id had been
			// sent.
			if(sessionId != null && sessionId.equalsIgnoreCase("null")) {
				sessionId = null;
			}
			attribute = null;

			GenericCache gc = GenericCache.getInstance( "GlobalSSOCache_" + loginIdent );
			
			if(sessionId != null) {
				DummyHttpSession dummySession = (DummyHttpSession)gc.get(sessionId);
				if(dummySession != null) {
					
					// An invalid or unauthenticated cached session is dropped from the cache, and
					// a new one is created below.
					if(dummySession.getIsInvalid() || dummySession.getAttribute("LoginUserName") == null) {
						System.err.println("SSOLogin, something wrong here (3)");
						gc.remove(sessionId);
					}
					else {
						// The cached session is wrapped together with the current HTTP session.
						// The true flag marks the reuse case, and the fresh session created below
						// is wrapped with false.
						attribute = new CustomHttpSession(dummySession, session, true);
					}
				}
			}
			
			if(attribute == null) { /* Keine gueltige SSO-Session gefunden */
				
				// Names are copied to a list first, so attributes are not removed while the
				// session's enumeration is still being walked.
				Enumeration enumer = session.getAttributeNames();
				ArrayList al = new ArrayList();
				
				while(enumer.hasMoreElements()) {
					String name = (String)enumer.nextElement();
					al.add(name);
				}

				int size = al.size();
				
				for(int i = 0; i < size; i++) {
					String name = (String)al.get(i);
					System.err.println("Invalid session, removing attribute: " + name);
					session.removeAttribute(name);
				}
				
				DummyHttpSession dummySession = new DummyHttpSession();

				attribute = new CustomHttpSession(dummySession, session, false);
				
				String ssoSessionId = newSsoSessionId();
	
				// The new dummy session is cached under the fresh id, so a later request that
				// sends that id as sessionId can find it again.
				gc.put(ssoSessionId, dummySession);
	
				// Der Dummy Session muss mitgegeben werden
				((HttpSession)attribute).setAttribute("ssoSessionId", ssoSessionId);
			}
			
			if(attribute != null) {
				// Storing the wrapper lets the next request reuse it through the "embeddedSession"
				// check above.
				session.setAttribute("embeddedSession", attribute);
			}
		}
		WebContext wc = WebContext.getInstance(request);
		// Later code that reads the session through WebContext now sees the wrapped session, not
		// the raw HTTP session.
		wc.setHttpSession((HttpSession)attribute);
		
		if(!actionForm.getIsWebUI()) {
			// Client logins get a fixed mandator and module info before the inherited login logic
			// runs.
			actionForm.setGlobalMandator("winclient");
			actionForm.setModuleInfo("ClientRoiWebUILogin");
		}
		ActionForward af;
		
		if(!actionForm.getIsWebUI()) {
			WebHelper.getSession(request).setAttribute("ClientIntegration", "true");
		}
		
		// The actual authentication and the choice of forward come from LoginAction.
		af = super.execute(mapping, form, request, response);
		return af;
	}

}
