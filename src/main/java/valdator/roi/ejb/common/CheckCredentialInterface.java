package valdator.roi.ejb.common;

/**
 * Checks a login that brings no clear password (SMB, IMAP SASL): against the user's LM hash, NT
 * hash (hex) and stored password.
 */
public interface CheckCredentialInterface {

   public boolean checkCredential(CredentialObject credential, String lmHash, String ntlmHash, String ngosPassword)
         throws Exception;
}
