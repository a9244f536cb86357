/*
 * Decides whether password1 matches a value computed from the client's hashes and the challenge
 * key given to the constructor. checkCredential tries an LM-based value, a plain NTLM-based value
 * and two getCompletePasswordHash variants, in that order. It returns true at the first exact
 * string match.
 */
package valdator.roiprotocols.smb.service.roi;

import valdator.commons.encrypt.ntlm.DesEncryption;
import valdator.commons.encrypt.ntlm.NTLMEncryption;
import valdator.commons.string.StringUtils;
import valdator.roi.ejb.common.CheckCredentialInterface;
import valdator.roi.ejb.common.CredentialObject;

public class CheckCredentialSMB implements CheckCredentialInterface {

	private String password1 = null;
	private String password2 = null;
	private byte[] challengeKey = null;
	private String domain = null;
	private String user = null;

	public CheckCredentialSMB(String user, String password1, String password2, String domain, byte[] challengeKey) {
		this.password1 = password1;
		this.password2 = password2;
		this.challengeKey = challengeKey;
		this.domain = domain;
		this.user = user;
	}

	public boolean checkCredential(CredentialObject myCredentialObject, String lmHash, String ntlmHash, String ngosPassword) throws Exception {
		boolean connected = false;

		DesEncryption des = new DesEncryption();
		StringUtils su = new StringUtils();
		String lmPassword = null;
		// The LM check is skipped when no LM hash is supplied, while the NTLM value is always
		// computed.
		if (lmHash != null) {
			lmPassword = su.toHexString(des.getDesEncodedPasswordFromBase(lmHash, challengeKey));
		}

		NTLMEncryption ntlme = new NTLMEncryption();

		String ntlmPassword = su.toHexString(ntlme.encryptFromHash(ntlmHash, challengeKey));

		// Comparison is String.equals on hex text, so password1 must not be null and must use the
		// same hex case that toHexString produces.
		if ((lmPassword != null) && (password1.equals(lmPassword))) connected = true;
		else if (password1.equals(ntlmPassword)) connected = true;

		// The two getCompletePasswordHash variants are tried only when neither simple value
		// matched, first with the flag false and then true.
		if (!connected) {
			String resultHash = ntlme.getCompletePasswordHash(password1, user, ntlmHash, domain, challengeKey, false);
			if (password1.equals(resultHash)) connected = true;
			if (!connected) {
				resultHash = ntlme.getCompletePasswordHash(password1, user, ntlmHash, domain, challengeKey, true);
				if (password1.equals(resultHash)) connected = true;
			}
		}

		return connected;
	}
}
