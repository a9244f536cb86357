/*
 * Authenticates an IMAP connection, either from the LOGIN command's username and password or
 * through AUTHENTICATE with the LOGIN, PLAIN, NTLM or CRAM-MD5 SASL mechanisms. Both handlers
 * first require connection state 1 and then pass the decoded credentials and the client IP to
 * ImapSession.login. A failed login becomes NO 'username or password incorrect', a '*' line from
 * the client aborts with BAD, and undecodable data gives NO. Challenges are sent as '+'
 * continuation lines and replies are read with readLine on the same communication helper, so each
 * exchange alternates send and read.
 */
package valdator.roiprotocols.imap.server.commands;

import valdator.roi.ejb.common.CheckCredentialInterface;
import valdator.roi.ejb.common.CheckCredentialSASLCramMD5;
import valdator.roi.ejb.common.CheckCredentialSASLNtlm;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roiprotocols.imap.server.ImapSession;
import valdator.roiprotocols.imap.server.beans.ImapCommandRequestBean;
import valdator.roiprotocols.imap.server.beans.ImapCommandResponseBean;
import valdator.roiprotocols.imap.server.beans.ImapConnectionBean;
import valdator.roiprotocols.imap.server.common.ImapCommunicationHelper;
import valdator.roiprotocols.imap.server.exceptions.ImapBadException;
import valdator.roiprotocols.imap.server.exceptions.ImapNoException;

import org.apache.log4j.Logger;
import org.bouncycastle.util.encoders.Base64;

/**
 * Mit diesen Befehlen wird der IMAP Login verarbeitet.
 * 
 */
public class ImapLoginCommand {

	private ImapConnectionBean connectionBean = null;

	private static Logger logger = Logger.getLogger(ImapLoginCommand.class);

	public ImapLoginCommand(ImapConnectionBean connectionBean) {
		this.connectionBean = connectionBean;
	}

	public ImapCommandResponseBean handleLoginCommand(
			ImapCommandRequestBean imapCommand) throws Exception {

		ImapCommandResponseBean resp = new ImapCommandResponseBean();

		// Credentials are accepted only in state 1; any other state is answered with BAD.
		if (connectionBean.getImapState() != 1) {
			throw new ImapBadException("State");
		}

		if (imapCommand.getParameters().size() != 2) {
			throw new ImapBadException("Arguments invalid");
		}

		// Any exception from parameter parsing or login is replaced by one generic NO message, so
		// the client cannot tell an unknown user from a wrong password.
		try {
			ImapCommunicationHelper commHelper = connectionBean
					.getCommunicationHelper();
			String userName = commHelper.getStringFromParameter(imapCommand, 0);
			String passWord = commHelper.getStringFromParameter(imapCommand, 1);
			String ip = commHelper.getClientIpAddress();

			ImapSession.login(userName, passWord, ip, connectionBean);
		} catch (Exception e) {
			throw new ImapNoException("username or password incorrect");
		}

		return resp;
	}

	public ImapCommandResponseBean handleAuthenticateCommand(
			ImapCommandRequestBean imapCommand) throws Exception {

		ImapCommandResponseBean resp = new ImapCommandResponseBean();

		if (connectionBean.getImapState() != 1) {
			throw new ImapBadException("State");
		}

		// The mechanism name is removed from the parameter list, so for PLAIN any remaining
		// parameter is the initial response sent with the command.
		String mechanism = (String) imapCommand.getParameters().get(0);
		imapCommand.getParameters().remove(0);

		ImapCommunicationHelper commHelper = connectionBean
				.getCommunicationHelper();

		if (mechanism.equalsIgnoreCase("LOGIN")) {
			// LOGIN sends two fixed base64 prompts and reads the username and then the password,
			// each as one base64 line.
			commHelper.send("+ VXNlcm5hbWU6\r\n");
			// Username

			String userNameB64 = commHelper.readLine();
			if (userNameB64.equals("*")) {
				throw new ImapBadException("Authentication aborted by client");
			}

			commHelper.send("+ UGFzc3dvcmQ6\r\n");
			// Password
			String passWordB64 = commHelper.readLine();
			if (passWordB64.equals("*")) {
				throw new ImapBadException("Authentication aborted by client");
			}

			String userName = null;
			String passWord = null;
			try {
				// new String(byte[]) decodes the bytes with the platform default charset.
				userName = new String(Base64.decode(userNameB64));
				passWord = new String(Base64.decode(passWordB64));
			} catch (Exception e) {
				throw new ImapNoException("Unsupported message");
			}

			try {
				ImapSession.login(userName, passWord, commHelper
						.getClientIpAddress(), connectionBean);
			} catch (Exception e) {
				throw new ImapNoException("username or password incorrect");
			}
		} else if (mechanism.equalsIgnoreCase("PLAIN")) {
			String authMessageB64 = null;

			if (imapCommand.getParameters().size() > 0) {
				authMessageB64 = (String) imapCommand.getParameters().get(0);
				imapCommand.getParameters().remove(0);
			} else {
				commHelper.send("+ \r\n");
				authMessageB64 = commHelper.readLine();
			}
			if (authMessageB64.equals("*")) {
				throw new ImapBadException("Authentication aborted by client");
			}

			String[] authMessageArr = null;
			try {
				String authMessage = new String(Base64.decode(authMessageB64));
				// The decoded message is split on NUL into authorization id, user name and
				// password, and the authorization id is ignored. Example: NUL 'bob' NUL 'pw'
				// splits into '', 'bob', 'pw'. String.split drops trailing empty strings, so an
				// empty password leaves two parts and is rejected below.
				authMessageArr = authMessage.split(new String(new byte[] { 0 }));
			} catch (Exception e) {
				throw new ImapNoException("Unsupported message");
			}

			if (authMessageArr == null || authMessageArr.length != 3) {
				throw new ImapNoException("Unsupported message");
			} else {
				try {
					ImapSession.login(authMessageArr[1], authMessageArr[2],
							commHelper.getClientIpAddress(), connectionBean);
				} catch (Exception e) {
					throw new ImapNoException("username or password incorrect");
				}
			}
		} else if (mechanism.equalsIgnoreCase("NTLM")) {
			// NTLM first sends an empty continuation, then reads the client's type 1 message,
			// sends the type 2 challenge built by ccInterface and reads the type 3 message. The
			// same ccInterface must receive these messages in this order, and it then supplies the
			// user name and the credential check for login.
			CheckCredentialSASLNtlm ccInterface = new CheckCredentialSASLNtlm();

			String type1ResponseB64, type3ResponseB64;

			commHelper.send("+\r\n");
			type1ResponseB64 = commHelper.readLine();
			if (logger.isDebugEnabled()) {
				logger.debug("IMAP #" + connectionBean.getConnectionId() + " >> " + type1ResponseB64);
			}
			// Type1-Message
			if (type1ResponseB64.equals("*")) {
				throw new ImapBadException("Authentication aborted by client");
			}

			ccInterface.setType1Message(type1ResponseB64);

			String type2Response = "+ " + ccInterface.getType2MessageB64()
					+ "\r\n";
			commHelper.send(type2Response);
			// Type3-Message
			type3ResponseB64 = commHelper.readLine();
			if (logger.isDebugEnabled()) {
				// The type 3 message carries credentials, so only a placeholder is logged.
				logger.debug("IMAP #" + connectionBean.getConnectionId() + " >> [credentials hidden]");
			}
			if (type3ResponseB64.equals("*")) {
				throw new ImapBadException("Authentication aborted by client");
			}

			ccInterface.setType3Message(type3ResponseB64);

			try {
				CredentialObject credentialObject = new CredentialObject();
				credentialObject.setUserName(ccInterface.getUserName());
				credentialObject.setIp(commHelper.getClientIpAddress());
				credentialObject.setModulInfo("ImapRoiInterface");
				credentialObject.setClientInfo("Connection #" + connectionBean.getConnectionId());
				credentialObject.setCheckCredentialInterface(ccInterface);
				ImapSession.login(credentialObject, connectionBean);
				
			} catch (Exception e) {
				throw new ImapNoException("username or password incorrect");
			}
		} else if (mechanism.equalsIgnoreCase("CRAM-MD5")) {
			String authResponseB64 = null;
			// Challenge abholen
			String challenge = CheckCredentialSASLCramMD5.getUniqueCramMD5Challenge();
			String challengeB64 = new String(Base64.encode(challenge.getBytes()));
			
			String challengeResponse = "+ " + challengeB64 + "\r\n";
			commHelper.send(challengeResponse);
			// Response abholen
			authResponseB64 = commHelper.readLine();
			if (logger.isDebugEnabled()) {
				logger.debug("IMAP #" + connectionBean.getConnectionId() + " >> [credentials hidden]");
			}
			if (authResponseB64.equals("*")) {
				throw new ImapBadException("Authentication aborted by client");
			}
			
			if (authResponseB64.equals("*")) {
				throw new ImapBadException("Authentication aborted by client");
			}

			String userName = null;
			String hash = null;
			try {
				String authResponse = new String(Base64.decode(authResponseB64));
				// The decoded reply is 'user hash', split at the last space so a user name may
				// contain spaces. Example: 'bob 1a2b' gives user 'bob' and hash '1a2b'. With no
				// space, lastIndexOf returns -1, substring throws and the reply is refused as
				// unsupported.
				int seperator = authResponse.lastIndexOf(" ");
				userName = authResponse.substring(0, seperator);
				hash = authResponse.substring(seperator+1);
				
			} catch (Exception e) {
				throw new ImapNoException("Unsupported message");
			}
			
			if (userName == null || userName.length()==0 ||
					hash == null || hash.length()==0) {
				throw new ImapNoException("Unsupported response");
			}
			try {
				// The hash travels as the password and is handed to CheckCredentialSASLCramMD5
				// together with the challenge bytes that were sent.
				CheckCredentialInterface ccInterface = new CheckCredentialSASLCramMD5(userName, hash, null, null, challenge.getBytes());
				CredentialObject credentialObject = new CredentialObject();
				credentialObject.setUserName(userName);
				credentialObject.setPassWord(hash);
				credentialObject.setIp(commHelper.getClientIpAddress());
				credentialObject.setModulInfo("ImapRoiInterface");
				credentialObject.setClientInfo("Connection #" + connectionBean.getConnectionId());
				credentialObject.setCheckCredentialInterface(ccInterface);
				ImapSession.login(credentialObject, connectionBean);				
			} catch (Exception e) {
				throw new ImapNoException("username or password incorrect");
			}
		} else {
			// Unknown mechanisms are refused with NO, naming the mechanism.
			throw new ImapNoException("Unsupported authentication mechanism '"
					+ mechanism + "'");
		}

		return resp;
	}
}
