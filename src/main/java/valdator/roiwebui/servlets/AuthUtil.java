/*
 * Resolves the login for a request from its HTTP Basic Authorization header. When the header is
 * absent or its credentials fail, it falls back to a guest login built from RoiProperties. That
 * guest login is kept in a static field shared by all callers and rebuilt only when its session
 * controller stops answering.
 */
package valdator.roiwebui.servlets;

import valdator.commons.string.StringUtils;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roiwebui.common.RoiWebUILogin;

import java.io.ByteArrayOutputStream;

import javax.servlet.http.HttpServletRequest;

import java.util.Base64;

public class AuthUtil {

	public static RoiWebUILogin guestLogin = null;

	public RoiWebUILogin checkAuthentificationHeader(HttpServletRequest request) {
		String authhead = request.getHeader("Authorization");

		RoiWebUILogin loginRet = null;
		try {
			if (authhead != null) {
				Base64.Decoder decoder = Base64.getMimeDecoder();
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				StringUtils su = new StringUtils();
				// The first six characters are skipped as the scheme prefix, so only the Base64
				// part is decoded.
				bos.write(decoder.decode(authhead.substring(6)));
				String usernpass = new String(bos.toByteArray());
				// Splits at the first colon, so a password may contain colons; with no colon this
				// throws, and the outer catch returns null without trying the guest login.
				String user = usernpass.substring(0, usernpass.indexOf(":"));
				String password = usernpass.substring(usernpass.indexOf(":") + 1);
				loginRet = new RoiWebUILogin();
				try {
					loginRet.processRequest(user, password, request);
				} catch (Exception e) {
					loginRet = null;
				}
			}
			if (loginRet == null) {
				// drop the cached guest login if its session is no longer usable
				try {
					// On a null field this throws as well, so the first call also goes on to
					// create the guest login.
					guestLogin.getSessionController().isConnected();
				} catch (Exception e) {
					guestLogin = null;
				}
				if (guestLogin == null) {
					guestLogin = new RoiWebUILogin();
					RoiProperties roiProp = new RoiProperties();
					guestLogin.processRequest(roiProp.getRoiGuestUser(), roiProp.getRoiGuestPassword(), request);
				}
				loginRet = guestLogin;
			}
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}
		return loginRet;
	}

}
