/*
 * Dispatches one parsed SMB request to a handler that reads the request's word and data fields,
 * acts on the per-user trees and files, and builds the reply message. The static handleSmbMessage
 * is the entry point. It sends five command codes to ComTransactionProtocol and all others to a
 * new SmbProtocol, whose processProtocol picks a handler by command code; it then reports requests
 * that took over one second. Handlers share state through the UserConnection, mainly the dialect
 * and challenge set during negotiation and read during session setup, the user name, and the tree
 * map. AndX handlers pass a linked follow-up message back into handleSmbMessage and append its
 * reply, so chains are handled recursively.
 */
package valdator.roiprotocols.smb.service;

import valdator.commons.logging.Log;
import valdator.commons.string.StringUtils;
import valdator.roi.common.utils.FileCodingUtils;
import valdator.roi.exception.QuotaReachedException;
import valdator.roi.exception.RoiException;
import valdator.roiprotocols.smb.service.roi.RoiSmbFile;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;

/**
 * Holds the context of one request; handleSmbMessage builds a new instance for every message, so
 * each handler sees only the message it was built for.
 */
public class SmbProtocol {
	/**
	 * Per-client state that the handlers read and write: dialect, challenge, user name, session,
	 * trees and date conversion.
	 */
	protected UserConnection userConnection = null;
	/**
	 * The request being answered. Handlers consume its data buffer in sequence, so the order of
	 * read calls must follow the field order in the request.
	 */
	protected SmbMessage smbMessage = null;
	/**
	 * Passed through to SmbAuthenticator and to every chained handleSmbMessage call; the handlers
	 * here do not write to it directly.
	 */
	protected OutputStream outputStream = null;
	/**
	 * Selects the capabilities argument in the negotiate reply and the WriteAndX length limit.
	 */
	protected boolean isNetbiosBridge = false;
	
	public SmbProtocol(UserConnection userConnection, SmbMessage smbMessage, OutputStream outputStream, boolean isNetbiosBridge) {
		this.outputStream = outputStream;
		this.userConnection = userConnection;
		this.smbMessage = smbMessage;
		this.isNetbiosBridge = isNetbiosBridge;
	}

	/**
	 * Returns null for a null message without timing it. The measured time covers the whole
	 * handler, including any chained messages it processes recursively, so a slow chained read is
	 * reported under the outer command.
	 */
	public static SmbMessage handleSmbMessage(UserConnection userConnection, SmbMessage smbMessage, OutputStream outputStream, boolean isNetbiosBridge) throws Exception {
		long time = System.currentTimeMillis();

		if (smbMessage == null) {
			return null;
		}

		SmbMessage replyMessage = null;
		// Codes 37, 50, 52, 160 and 164 go to ComTransactionProtocol; every other code goes to
		// processProtocol, whose default case answers unknown codes with an error.
		switch (smbMessage.getMessageCommand()) {
		case 37:
		case 50:
		case 52:
		case 160:
		case 164:
			replyMessage = new ComTransactionProtocol(userConnection, smbMessage, outputStream, isNetbiosBridge).processProtocol();
			break;
		default:
			replyMessage = new SmbProtocol(userConnection, smbMessage, outputStream, isNetbiosBridge).processProtocol();
		}


		long endTime = System.currentTimeMillis();
		// Only requests over 1000 ms are reported, on standard error rather than through Log; the
		// user name is added when a connection is present.
		if (endTime - time > 1000) {
			System.err.println("SMB: long request: Command: " + smbMessage.getMessageCommand() + ", Time: "+ (endTime - time) + " ms. ");
			if (userConnection != null) {
				System.err.println("  user: " + userConnection.getUserName());
			}
		}
		return replyMessage;
	}

	/**
	 * Returns null only for a null message. Handlers report most failures by returning an
	 * SmbMessage built from an error class and code. Exceptions they do not catch propagate out of
	 * this method and out of handleSmbMessage.
	 */
	public SmbMessage processProtocol() throws Exception {
		if (smbMessage == null) {
			return null;
		}
		SmbMessage replyMessage = null;
		switch (smbMessage.getMessageCommand()) {
		
		// Codes 0, 1, 6, 7 and 16 share one handler, which reads a path and then branches again on
		// the same code.
		case 0:
		case 1:
		case 6:
		case 7:
		case 16:
			replyMessage = handleSimpleFileProtocol();
			break;
		case 2:
			replyMessage = handleOpenCommand();
			break;
		case 3:
			replyMessage = handleCreateCommand();
			break;
		case 4:
			replyMessage = handleCloseCommand();
			break;
		case 5:
			replyMessage = handleFlushCommand();
			break;
		case 8:
			replyMessage = handleQueryInformation();
			break;
		case 9:
			replyMessage = handleSetInformationCommand();
			break;
		case 10:
			replyMessage = handleReadCommand();
			break;
		case 11:
			replyMessage = handleWriteCommand();
			break;
		case 18:
			replyMessage = handleSeekCommand();
			break;
		case 34:
			replyMessage = handleSetInformation2();
			break;

		// Andx Commands / pipe commands
		case 114:
			replyMessage = handleNegotiateCommand();
			break;
		case 115:
			replyMessage = handleSessionSetupAndXCommand();
			break;
		case 117:
			replyMessage = handleTreeConnectAndXCommand();
			break;
		case 162:
			replyMessage = handleNtCreateAndXCommand();
			break;
		case 45:
			replyMessage = handleOpenAndXCommand();
			break;
		case 46:
			replyMessage = handleReadAndXCommand();
			break;
		case 47:
			replyMessage = handleWriteAndXCommand();
			break;
		case 36:
			replyMessage = handleLockingAndXCommand();
			break;
		case 113:
			replyMessage = handleTreeDisconnectCommand();
			break;
		case 43:
			replyMessage = handleComEchoCommand();
			break;
		case 128:
			replyMessage = handleQueryInformationDiskCommand();
			break;			
		case 116:
			replyMessage = handleLogoffAndX();
			break;
		
		// Unknown codes are logged and answered with a zero-word reply carrying error class 1,
		// code 1, so the client still gets a response.
		default:
			Log.log(Log.Severity.ERROR, "Unhandled Smb-Protocol: " + smbMessage.getMessageCommand());
			replyMessage = new SmbMessage(smbMessage, true, 0);
			replyMessage.setError(1, 1);
		}
		return replyMessage;
	}

	/**
	 * Flags the connection for disconnection and answers with a two-word AndX reply. Any exception
	 * from setDisconnectNow, including one caused by a null userConnection, is swallowed so that
	 * the reply is still returned.
	 */
	public SmbMessage handleLogoffAndX() throws IOException {
		try {
			userConnection.setDisconnectNow(true);
		}
		catch (Exception e) {
			// nothing todo
		}
		SmbMessage smbm = new SmbMessage(smbMessage, true, 2);
		smbm.setAndxMessage(true);
		
		return smbm;
	}
	
	/**
	 * Looks up a path in the request's tree and answers with its attributes, write time and size,
	 * or with class 1, code 2 when the path is not found. As in the other path handlers, the path
	 * goes through FileCodingUtils.encodeName before the lookup.
	 */
	private SmbMessage handleQueryInformation() throws Exception {
		String pathName = smbMessage.getMessageDataBuf().readString();
		FileCodingUtils fcu = new FileCodingUtils();
		pathName = fcu.encodeName(pathName);

		SmbTree smbTree = SmbTree.lookupTree(userConnection, smbMessage.getMessageTreeId());
		SmbFile smbFile;
		smbFile = smbTree.getItemByPath(userConnection, pathName);
		if ( smbFile != null) {
			SmbMessage reply = new SmbMessage(smbMessage, true, 10);
			// The ten-word reply is filled by byte offset: attributes at byte 0, the write time
			// from toTime64 narrowed to int at byte 2, and the file size at byte 6.
			SmbUtils.shortToByte(reply.getMessageWordVals(), 0, smbFile.getAttributes(userConnection));
			SmbDate smbDate = userConnection.getSmbDate();
			SmbUtils.shortToByte(reply.getMessageWordVals(), 2, (int)smbDate.toTime64(smbFile.getWriteTime()));
			SmbUtils.longToByte(reply.getMessageWordVals(), 6, smbFile.getFileSize());
			return reply;
		} else {
			return new SmbMessage(smbMessage, 1, 2);			
		}
	}

	/**
	 * Picks the client dialect that equals SmbConstants.getSupportedDialect. It then builds either
	 * a 17-word extended reply or a 13-word older reply, depending on the dialect level stored on
	 * the connection.
	 */
	private SmbMessage handleNegotiateCommand() throws Exception {
		String chosenDialect = "";
		int chosen = -1;
		SmbMessage replyMessage;

		// The negotiate date, and in the extended branch the challenge, are stored on the
		// connection. Session setup later reads that challenge, so negotiation must come first for
		// challenge credentials to carry one.
		userConnection.setNegotiateDate(new Date());
		
		SmbDate smbDate = userConnection.getSmbDate();

		int i = 0;
		int maxBufSize = SmbConstants.getMaxBufferSize();
		int maxBufSizeRaw = SmbConstants.getMaxBufferSizeRaw();
		String supportDialect = SmbConstants.getSupportedDialect();

		// Reads the dialect list byte by byte, where a byte of 2 introduces an ASCII name. A byte
		// other than 2 is skipped but still advances i, and the last match wins. Example:
		// 2"LANMAN1.0" then 2"NT LM 0.12" with "NT LM 0.12" supported gives chosen = 1. With no
		// match, chosen stays -1 and is still written into word 0.
		while (smbMessage.getMessageDataBuf().available() > 0) {
			if (smbMessage.getMessageDataBuf().readByte() == 2) {
				String dialect = smbMessage.getMessageDataBuf().readAscii();
				if (dialect.equals(supportDialect)) {
					chosen = i;
					chosenDialect = dialect;
				}
			}
			i++;
		}

		// For "NT LM 0.12" the level already on the connection is kept; the other names map to
		// levels 1, 2 or 0. Only a level of 3 or more selects the extended reply below.
		if (!supportDialect.equals("NT LM 0.12")) {
			if (supportDialect.equals("LANMAN1.0")) userConnection.setDialect(1);
			else if (supportDialect.equals("LANMAN2.1")) userConnection.setDialect(2);
			else userConnection.setDialect(0);
		}

		int smbT = 0;
		int smbD = 0;
		Date sysdate = new Date();
		long utcTime = 0;
		if (userConnection.getDialect() >= 3) {
			// Extended fields are written by byte offset into the word area: security mode at byte
			// 2, counts at 3 and 5, buffer sizes at 7 and 11, session key at 15, capabilities at
			// 19.
			replyMessage = new SmbMessage(smbMessage, true, 17);
			utcTime = smbDate.toTime64(sysdate);
			
			replyMessage.setWordVal(0, chosen);
			replyMessage.getMessageWordVals()[2] = SmbConstants.getSecurityMode();
			SmbUtils.shortToByte(replyMessage.getMessageWordVals(), 3, 50); // max mpx count
			SmbUtils.shortToByte(replyMessage.getMessageWordVals(), 5, 1); // max vcs
			SmbUtils.intToByte(replyMessage.getMessageWordVals(), 7, maxBufSize); // max buffer
	        SmbUtils.intToByte(replyMessage.getMessageWordVals(), 11, maxBufSizeRaw); // max raw
			SmbUtils.intToByte(replyMessage.getMessageWordVals(), 15, userConnection.getSessionKey()); // session key
			SmbUtils.intToByte(replyMessage.getMessageWordVals(), 19, SmbConstants.getServerCaps(!isNetbiosBridge)); // capabilities
			// The 64-bit time from toTime64 is split into two 32-bit halves at bytes 23 and 27;
			// the int cast keeps the low 32 bits of each value.
			SmbUtils.intToByte(replyMessage.getMessageWordVals(), 23, (int) (utcTime & 0xFFFFFFFF));
			SmbUtils.intToByte(replyMessage.getMessageWordVals(), 27, (int) ((utcTime >> 32) & 0xFFFFFFFF));
			// Dividing getTzOffset by -60000 turns a millisecond offset into minutes with the sign
			// flipped, so 3600000 becomes -60.
			SmbUtils.shortToByte(replyMessage.getMessageWordVals(), 31, smbDate.getTzOffset() / -60000);
			// With bit 2 of the security mode set, an eight-byte challenge is generated and stored
			// on the connection. Its length goes into byte 33 and its bytes come first in the data
			// area. Otherwise the stored challenge is cleared and the length byte is 0.
			if ((SmbConstants.getSecurityMode() & 2) != 0) {
				userConnection.setChallenge(valdator.commons.utils.ChallengeGenerator.getRealChallenge(8));
				replyMessage.getMessageWordVals()[33] = (byte) userConnection.getChallenge().length;
				replyMessage.getMessageDataBuf().addBytes(userConnection.getChallenge());
			}
			else {
				userConnection.setChallenge(null);
				replyMessage.getMessageWordVals()[33] = 0;
			}
			// The primary domain and a fixed server name string follow the challenge in the data
			// area.
			replyMessage.getMessageDataBuf().addString(SmbConstants.getPrimaryDomain());
			replyMessage.getMessageDataBuf().addString("AGORUMCORE");
		}
		else {
			// The older reply carries the current time as separate SMB time and date words, and
			// forces the advertised buffer size to 32767.
			smbT = smbDate.toSmbTime(sysdate);
			smbD = smbDate.toSmbDate(sysdate);
			replyMessage = new SmbMessage(smbMessage, true, 13);
			maxBufSize = 32767;
			replyMessage.setWordVal(0, chosen);
			replyMessage.setWordVal(1, SmbConstants.getSecurityMode());
			replyMessage.setWordVal(2, maxBufSize); // max transmit buffer
			replyMessage.setWordVal(3, 50); // max mpx
			replyMessage.setWordVal(4, 1);
			// Word 5 is cleared first and then overwritten, together with word 6, by the four-byte
			// session key written at byte 10. Reversing these two steps would overwrite part of
			// the key with zero.
			replyMessage.setWordVal(5, 0);
			SmbUtils.intToByte(replyMessage.getMessageWordVals(), 10, userConnection.getSessionKey());
			replyMessage.setWordVal(8, smbT);
			replyMessage.setWordVal(9, smbD);
			replyMessage.setWordVal(10, smbDate.getTzOffset() / -60000);
			replyMessage.setWordVal(11, 0);
			replyMessage.setWordVal(12, 0);
			replyMessage.getMessageDataBuf().addString(SmbConstants.getPrimaryDomain());
		}
		return replyMessage;
	}

	/**
	 * Checks the word count and records the client limits. It then reads passwords and names from
	 * the data area in request order, builds an SmbCredential for SmbAuthenticator, and processes
	 * any chained request.
	 */
	public SmbMessage handleSessionSetupAndXCommand() throws Exception {
		// Unicode string reading is switched on only when flags2 equals exactly 7 and the message
		// reports Unicode; the readString calls below depend on it.
		if (smbMessage.getMessageFlags2() == 7 && smbMessage.getMessageIsUnicode()) {
			smbMessage.setupUnicode();
		}

		// Dialect levels below 3 expect 10 words and higher levels 13. Any other count gets class
		// 2, code 64 before any connection state changes.
		int expectedWC = userConnection.getDialect() < 3 ? 10 : 13;
		if (smbMessage.getMessageWordCount() != expectedWC) {
			return new SmbMessage(smbMessage, 2, 64);
		}

		userConnection.setClientMaxBufferSize(smbMessage.getWordVal(2));
		userConnection.setClientMaxMpxCount(smbMessage.getWordVal(3));
		int vcNumber = smbMessage.getWordVal(4);
		int sessionKeyLow = smbMessage.getWordVal(5);
		int sessionKeyHigh = smbMessage.getWordVal(6);
		Log.log(Log.Severity.WARNING, "vcNumber: " + vcNumber + ", sessionKey: " + sessionKeyLow + ", " + sessionKeyHigh);
		int password1Length = smbMessage.getWordVal(7);
		int password2Length = 0;

		// Only levels of 3 or more carry a second password length in word 8 and client
		// capabilities at byte 22; for lower levels password2Length stays 0.
		if (userConnection.getDialect() >= 3) {
			password2Length = smbMessage.getWordVal(8);
			userConnection.setClientCapablities(SmbUtils.byteToInt(smbMessage.getMessageWordVals(), 22));
		}

		// Password blocks must be read first because the user name follows them in the same
		// buffer. When the first length is 0 and the second is between 1 and 199, the second block
		// is read into passWord1 and passWord2 stays null. Otherwise a second block under 200
		// bytes goes into passWord2. Example: lengths 0 and 24 give a 24-byte passWord1 and
		// password1Length 24.
		byte[] passWord1 = smbMessage.getMessageDataBuf().readBytes(password1Length);
		byte[] passWord2 = null;
		if (password2Length < 200 && password2Length > 0 && password1Length == 0) {
			password1Length = password2Length;
			passWord1 = smbMessage.getMessageDataBuf().readBytes(password1Length);
		}
		else if (password2Length < 200) {
			passWord2 = smbMessage.getMessageDataBuf().readBytes(password2Length);
		}

		String hexPW2 = null;
		if (passWord2 != null) {
			hexPW2 = new StringUtils().toHexString(passWord2);
		}
		String hexPW1 = new StringUtils().toHexString(passWord1);
		// A non-empty name that differs, ignoring case, from the name of an already connected user
		// is refused with class 4, code 0x55, and the stored name is kept. Otherwise the new name
		// replaces it. A null or empty name leaves the stored name unchanged.
		String userName = smbMessage.getMessageDataBuf().readString();
		if (userName != null && userName.length() != 0) {
			if (userConnection != null && userConnection.getUserName() != null &&  ! userConnection.getUserName().equalsIgnoreCase(userName) && userConnection.isConnected()) {
				Log.log(Log.Severity.INFO, "SESSIONTAKEOVER: this session is already connected by another user: old user: " + userConnection.getUserName() + ", new user: " + userName + ", userId: " + smbMessage.getMessageUserId());
				return new SmbMessage(smbMessage, 4, 0x55);
			}
			
			userConnection.setUserName(userName);
			
		}

		// The domain string follows the user name and becomes the credential's domain; the
		// request's process id is also stored on the connection.
		String userDomain = smbMessage.getMessageDataBuf().readString();
		userConnection.setConnectDate(new Date());

		userConnection.setMessageProcessId(smbMessage.getMessageProcessId());
		String nativeOs = smbMessage.getMessageDataBuf().readString();
		String nativeLanMan = smbMessage.getMessageDataBuf().readString();
		// The LAN manager string sets the client type. It is 0 when the string starts with the
		// first prefix tested, 2 for levels of 3 or more whose string lacks the second prefix, and
		// 1 otherwise.
		if (nativeLanMan.startsWith("Samba")) {
			userConnection.setClientType(0);
		}
		else if (userConnection.getDialect() >= 3 && ! nativeLanMan.startsWith("Windows 4")) {
			userConnection.setClientType(2);
		}
		else {
			userConnection.setClientType(1);
		}

		SmbCredential credential = new SmbCredential();
		credential.setDomain(userDomain);

		boolean pwdValid = false;
		if (password1Length > 0) {
			for (int i = 0; i < passWord1.length; i++)
				if (passWord1[i] != 0) {
					pwdValid = true;
					break;
				}
		}
		pwdValid = false;

		try {
			// With pwdValid false, this branch builds a type-2 challenge credential carrying the
			// challenge stored at negotiation. The password is passWord2, or passWord1 when no
			// second block was read, and is set only when a user name is present.
			if (!pwdValid) {
				try {
					credential.setIsChallenge(true);
					credential.setChallenge(userConnection.getChallenge());
					credential.setType(2);
					if (userName != null && userName.length() > 0) {
						if (passWord2 == null && passWord1 != null) {
							passWord2 = passWord1;
						}
						credential.setPassWord(passWord2);
					}
					credential.setUserName(userName);
				}
				catch (Exception valdatorExc2) {
					SmbMessage message = new SmbMessage(smbMessage, 2, 2);
					return message;
				}
			} 
			else if (password1Length > 0) {
				// In this branch a first password counts as a challenge response when security
				// mode bit 2 is set and a challenge exists. Otherwise it is used as plaintext, and
				// the user name is lowercased for client types 0 and 1.
				if ((SmbConstants.getSecurityMode() & 2) != 0 && userConnection.getChallenge() != null) {
					try {
						credential.setIsChallenge(true);
						credential.setChallenge(userConnection.getChallenge());
						credential.setType(2);
						if (userName != null && userName.length() > 0) {
							credential.setPassWord(passWord1);
						}
						credential.setUserName(userName);
					}
					catch (Exception valdatorExc3) {
						return new SmbMessage(smbMessage, 2, 2);
					}
				}
				else {
					if (passWord1[password1Length - 1] == 0) {
						password1Length--;
					}
					if (userConnection.getClientType() == 1) {
						for (int i = 0; i < password1Length; i++)
							if (passWord1[i] == 0) {
								password1Length = i;
								break;
							}
					}
					credential.setIsChallenge(false);
					credential.setPassWord(passWord1);
					
					if (userConnection.getClientType() < 2 && userConnection.getUserName() != null) {
						userConnection.setUserName(userConnection.getUserName().toLowerCase());
					}
										
						if (credential != null) {
							credential.setUserName(userConnection.getUserName());
						}
				}
			}
		}
		catch (Exception agExc) {
			return new SmbMessage(smbMessage, 2, 2);
		}

		SmbAuthenticator auth = new SmbAuthenticator();
		// The reply comes entirely from SmbAuthenticator.handleConnection; it is then marked AndX
		// so a chained reply can be appended.
		SmbMessage replyMessage = auth.handleConnection(userConnection, credential, smbMessage, outputStream);

		replyMessage.setAndxMessage(true);
		// A chained request is handled recursively. When it is a tree connect (code 117), its
		// error class and code are copied onto the session reply so a failed connect shows in the
		// outer header.
		SmbMessage nextMsg = smbMessage.getLink();
		if (nextMsg != null) {
			SmbMessage reply2 = handleSmbMessage(userConnection, nextMsg, outputStream, isNetbiosBridge);
			
			reply2.setAndxMessage(true);
			replyMessage.appendReply(reply2);
			if (nextMsg.getMessageCommand() == 117) {
				replyMessage.setMessageErrorCode(reply2.getMessageErrorCode());
				replyMessage.setMessageErrorClass(reply2.getMessageErrorClass());
			}
		}
		return replyMessage;
	}
	
	/**
	 * Checks for four words and reads password, path and service. It then creates a tree for the
	 * path, answers with the new tree id and the service type, and processes any chained request.
	 */
	public SmbMessage handleTreeConnectAndXCommand() throws Exception {

		if (smbMessage.getMessageFlags2() == 7 && smbMessage.getMessageIsUnicode()) {
			smbMessage.setupUnicode();
		}

		if (smbMessage.getMessageWordCount() != 4) {
			return new SmbMessage(smbMessage, 2, 64);
		}
		int flags = smbMessage.getWordVal(2);
		int passWordLen = smbMessage.getWordVal(3);
		// The password bytes are read only to move the buffer to the path; they are not checked
		// here.
		byte[] passWordBytes = smbMessage.getMessageDataBuf().readBytes(passWordLen);
		String path = smbMessage.getMessageDataBuf().readString();
		String service = smbMessage.getMessageDataBuf().readAscii();
		boolean isIPC = false;
		// A path counts as IPC when it contains IPC$ anywhere and SmbConstants.ALLOW_IPC is set.
		// Only IPC trees may be connected without a session; others get class 1, code 5.
		if (path != null) {
			isIPC = path.indexOf("IPC$") != -1 && SmbConstants.ALLOW_IPC;
		}

		if (userConnection.getSession() == null && ! isIPC) {
			return new SmbMessage(smbMessage, new SmbError(1, 5));
		}
		SmbTree smbTree = null;
		// A null tree gives class 2, code 3 and an exception gives class 2, code 6, so tree
		// creation failures do not leave this handler.
		try {
			smbTree = SmbTree.makeNewTree(userConnection, path, isIPC);
			if (smbTree == null) {
				return new SmbMessage(smbMessage, new SmbError(2, 3));
			}
		}
		catch (Exception e) {
			return new SmbMessage(smbMessage, new SmbError(2, 6));
		}

		// Levels below 2 get a two-word reply. From level 2 the reply has seven words, with word 3
		// set to 103 and the rest zero.
		SmbMessage replyMessage = new SmbMessage(smbMessage, true, userConnection.getDialect() < 2 ? 2: 7);
		replyMessage.setMessageTreeId(smbTree.getTreeId());

		if (userConnection.getDialect() >= 2) {
			replyMessage.setWordVal(2, 0); // access rights
			replyMessage.setWordVal(3, 103);
			replyMessage.setWordVal(4, 0); // maximal unicode access rights
			replyMessage.setWordVal(5, 0); // guest maximal unicode access rights
			replyMessage.setWordVal(6, 0); // reserved
		}
		// The service string decides the data area. IPC gets its name plus three zero bytes, A:
		// gets its name, a file system name and two zero bytes, and any other service returns
		// class 2, code 6.
		if (service.equals("?????")) {	// client accepts any service type
			if (path.endsWith("\\IPC$")) {
				service = "IPC";
			}
			else {
				service = "A:";
			}
		}
		if (service.equals("IPC")) {
			replyMessage.getMessageDataBuf().addAscii(service);
			replyMessage.getMessageDataBuf().addByte(0);
			replyMessage.getMessageDataBuf().addByte(0);
			replyMessage.getMessageDataBuf().addByte(0);
		}
		else if (service.equals("A:")) {
			replyMessage.getMessageDataBuf().addAscii(service);
			replyMessage.getMessageDataBuf().addString("NTFS");
			replyMessage.getMessageDataBuf().addByte(0);
			replyMessage.getMessageDataBuf().addByte(0);
		}
		else {
			return (new SmbMessage(smbMessage, 2, 6));
		}
		if (smbMessage.getLink() != null) {
			replyMessage.appendReply(handleSmbMessage(userConnection, smbMessage.getLink(), outputStream, isNetbiosBridge));
		}
		replyMessage.setAndxMessage(true);
		return replyMessage;
	}

	/**
	 * Requires 24 words and decodes the create parameters by byte offset. It handles the IPC pipe
	 * case, resolves the path against a root directory when one is given, and opens or creates the
	 * item through getItemByPathIntern. It answers with the handle, times, sizes and attributes,
	 * and processes a chained read if present.
	 */
	public SmbMessage handleNtCreateAndXCommand() throws Exception {
		if (smbMessage.getMessageWordCount() != 24) {
			return new SmbMessage(smbMessage, 2, 64);
		}

		int nameLen = SmbUtils.byteToShort(smbMessage.getMessageWordVals(), 5);
		int flags = SmbUtils.byteToInt(smbMessage.getMessageWordVals(), 7);
		int rootFid = SmbUtils.byteToInt(smbMessage.getMessageWordVals(), 11);
		int accessLow = SmbUtils.byteToShort(smbMessage.getMessageWordVals(), 15);
		int accessHigh = SmbUtils.byteToShort(smbMessage.getMessageWordVals(), 17);
		long allocSize = SmbUtils.byteToLong(smbMessage.getMessageWordVals(), 19);
		int extFileAttr = SmbUtils.byteToInt(smbMessage.getMessageWordVals(), 27);
		int shareAccess = SmbUtils.byteToInt(smbMessage.getMessageWordVals(), 31);
		int createDisposition = SmbUtils.byteToInt(smbMessage.getMessageWordVals(), 35);
		int createOptions = SmbUtils.byteToInt(smbMessage.getMessageWordVals(), 39);
		int impersLevel = SmbUtils.byteToInt(smbMessage.getMessageWordVals(), 43);
		// The path length read from byte 5 bounds the readString that follows.
		int securityLevel = smbMessage.getMessageWordVals()[47];

		String pathname = smbMessage.getMessageDataBuf().readString(nameLen);
		String pathNoEncoding = pathname;
		FileCodingUtils fcu = new FileCodingUtils();
		pathname = fcu.encodeName(pathname);

		// Flag bit 4 asks for a batch oplock and bit 2 for an exclusive one; both may be set.
		boolean batchOpLock = false;
		if ((flags & 4) != 0) {
			batchOpLock = true; 
		}
		boolean exclusiveOpLock = false;
		if ((flags & 2) != 0) {
			exclusiveOpLock = true; 
		}

		SmbTree smbTree = SmbTree.lookupTree(userConnection, smbMessage.getMessageTreeId());
		// On an IPC tree only \srvsvc is accepted, ignoring case; other names get class 1, code 5.
		// Flag bit 0x10 selects a 0x2a-word extended reply instead of 0x22 words. The pipe reply
		// takes a new handle from getNextFileHandle and fills fixed times, sizes and attributes.
		if (smbTree != null && smbTree.isIpc()) {
			if (pathname.equalsIgnoreCase("\\srvsvc")) {
				SmbMessage reply;
				if ((flags & 0x10) > 0) {
					reply = new SmbMessage(smbMessage, true, 0x2a);
					reply.setExtendedResponse(true);
				}
				else {
					reply = new SmbMessage(smbMessage, true, 0x22);
				}
				reply.getMessageWordVals()[4] = 0;
				SmbUtils.shortToByte(reply.getMessageWordVals(), 5, smbTree.getNextFileHandle(userConnection));
				SmbUtils.shortToByte(reply.getMessageWordVals(), 7, 0x1);
				SmbUtils.longToByte(reply.getMessageWordVals(), 11,  0l);
				SmbUtils.longToByte(reply.getMessageWordVals(), 19, 0l);
				SmbUtils.longToByte(reply.getMessageWordVals(), 27, 0l);
				SmbUtils.longToByte(reply.getMessageWordVals(), 35, 0l);
				SmbUtils.shortToByte(reply.getMessageWordVals(), 43,  128); // file attributes
				SmbUtils.longToByte(reply.getMessageWordVals(), 47,  4096l);
				SmbUtils.longToByte(reply.getMessageWordVals(), 55,  0l);
				SmbUtils.shortToByte(reply.getMessageWordVals(), 63,  0x2);
				SmbUtils.shortToByte(reply.getMessageWordVals(), 65, 0x5ff);
				reply.getMessageWordVals()[67] = (byte) 0;
				return reply;
			}
			else {
				return new SmbMessage(smbMessage, 1, 5);
			}
		}

		
		// A non-zero root handle must name a directory in the tree. Its folder path is joined to
		// the name with a backslash, so a folder path of \docs and a name of a.txt give
		// \docs\a.txt.
		if (rootFid != 0) {
			SmbFile smbFile = smbTree.getItemById(userConnection, rootFid);
			if (smbFile == null || !smbFile.isDirectory()) {
				return new SmbMessage(smbMessage, 1, 3);
			}
			pathname = smbFile.getAnyFolderPath() + "\\" + pathname;
		}

		boolean deleteFileOnClose = (createOptions & 0x1000) != 0;
		boolean fileShouldBeDirectory = (createOptions & 1) != 0;
		boolean nameIsEightDotThree = (createOptions & 0x400) != 0;
		boolean notADir = (createOptions & 0x40) != 0;
		// appendOnly holds only when the low access word equals exactly 4, so any other bit set
		// alongside it clears the flag.
		boolean appendOnly = (accessLow == 4);
		FileAccessBean desiredAccess = new FileAccessBean();
		desiredAccess.setSharedAccess(shareAccess);
		desiredAccess.setDesiredAccess(accessLow);
		boolean createIfNotExistant = false;

		// Creation is allowed for dispositions 0, 2, 3, 5 and any value above 5, and refused for 1
		// and 4. Values 1 and 4 fail both halves, 2 passes the second half, and the rest pass the
		// first. overwrite covers 4 and 5, supersede only 0, failIfExists only 2.
		createIfNotExistant = createDisposition != 0x2 && createDisposition != 0x1 && createDisposition != 0x4
				|| createDisposition == 0x2 || createDisposition == 0x3;
		boolean overwrite =(createDisposition == 0x4 || createDisposition == 0x5);
		boolean supersede = (createDisposition == 0x0);
		boolean failIfExists = (createDisposition == 0x2);
		
		int desiredOplockLevel = 0;
		
		// When both oplock flags are set, the batch level 2 replaces the exclusive level 1.
		if (exclusiveOpLock)
			desiredOplockLevel = 1;
		if (batchOpLock)
			desiredOplockLevel = 2;
		

		SmbFile smbFile = null;
		try {
			smbFile = smbTree.getItemByPathIntern(userConnection,
					smbTree, pathname, fileShouldBeDirectory,
					createIfNotExistant, overwrite, supersede,
					failIfExists, appendOnly, deleteFileOnClose,
					extFileAttr, desiredAccess, desiredOplockLevel);
		}
		catch (Exception e) {
			// An SmbError is rethrown to the caller. A RoiException that is, or nests, a
			// QuotaReachedException becomes class 3, code 39. Every other exception becomes class
			// 1, code 3.
			if (! (e instanceof SmbError)) {
				if (e instanceof RoiException) {
					RoiException roiEx = (RoiException)e;
					Throwable nestedEx = roiEx.getNestedException();
					if (e instanceof QuotaReachedException || nestedEx instanceof QuotaReachedException) {
						return new SmbMessage(smbMessage, 3, 39);
					}			
				}
				return new SmbMessage(smbMessage, 1, 3);
			}
			throw e;
		}

		
		if (smbFile != null) {
			// When the create options demand a non-directory and the item is a directory, the
			// reply is class 1, code 12, before the file is opened or locked.
			if (notADir && smbFile.isDirectory()) {
				return new SmbMessage(smbMessage, 1, 12);
			}
			smbFile.openFile(smbFile.getMyHandle());
			int oplockGranted = 0;
			// Both oplock requests may run; the batch result overwrites the exclusive one in
			// oplockGranted, which goes into byte 4 of the reply.
			if (exclusiveOpLock) {
				oplockGranted = smbFile.accuireOpLock(1, smbMessage.getMessageTreeId(), smbFile.getMyHandle());
			}
			if (batchOpLock) {
				oplockGranted = smbFile.accuireOpLock(2, smbMessage.getMessageTreeId(), smbFile.getMyHandle());				
			}
			SmbFile smbFileLock = null;
			SmbMessage reply = new SmbMessage(smbMessage, true, 0x22);
			SmbDate smbDate = userConnection.getSmbDate();
			reply.getMessageWordVals()[4] = (byte)oplockGranted;
			SmbUtils.shortToByte(reply.getMessageWordVals(), 5, smbFile.getHandle());
			SmbUtils.shortToByte(reply.getMessageWordVals(), 7, smbFile.getFileAction());
			// The four timestamps are converted by to1601Time and written as 64-bit values at
			// bytes 11, 19, 27 and 35. Allocation size and file size follow at 47 and 55, and byte
			// 67 is 1 for directories.
			SmbUtils.longToByte(reply.getMessageWordVals(), 11, SmbDate.to1601Time(smbFile.getCreateTime()));
			SmbUtils.longToByte(reply.getMessageWordVals(), 19, SmbDate.to1601Time(smbFile.getAccessTime()));
			SmbUtils.longToByte(reply.getMessageWordVals(), 27, SmbDate.to1601Time(smbFile.getWriteTime()));
			SmbUtils.longToByte(reply.getMessageWordVals(), 35, SmbDate.to1601Time(smbFile.getChangeTime())); // change time
			SmbUtils.shortToByte(reply.getMessageWordVals(), 43,  smbFile.getAttributes(userConnection)); // file attributes
			SmbUtils.longToByte(reply.getMessageWordVals(), 47, smbFile.getAllocSize());
			SmbUtils.longToByte(reply.getMessageWordVals(), 55, smbFile.getFileSize());
			SmbUtils.shortToByte(reply.getMessageWordVals(), 63, 0x0);
			SmbUtils.shortToByte(reply.getMessageWordVals(), 65, 0x0);
			reply.getMessageWordVals()[67] = (byte) (smbFile.isDirectory() ? 1 : 0);

			// A chained read is processed with this file's handle before the reply is marked AndX.
			handleChainedRead(reply, smbFile.getHandle());
			reply.setAndxMessage(true);
			return reply;

		}
		else {
			SmbMessage smbM = new SmbMessage(smbMessage, 1, 2);
			return smbM;
		}
	}

	/**
	 * Runs a linked read that follows an open, first patching the new handle into it: word 0 for
	 * code 10, word 2 for code 46. Other linked commands are not processed here.
	 */
	private void handleChainedRead(SmbMessage reply, int fileHandle) throws Exception {
		SmbMessage nextMsg = smbMessage.getLink();			// read und ntcreateandx hat einen anhang
		if (nextMsg != null) {
			switch (nextMsg.getMessageCommand()) {
				case 10:
					nextMsg.setWordVal(0, fileHandle);
					reply.appendReply(handleSmbMessage(userConnection, nextMsg, outputStream, isNetbiosBridge));
					break;
				case 46:
					nextMsg.setWordVal(2, fileHandle);
					SmbMessage chainMsg = handleSmbMessage(userConnection, nextMsg, outputStream, isNetbiosBridge);
					// The read AndX reply's data offset, word 6, was computed for that reply
					// alone. It is shifted by the size of this reply's part: one count byte, the
					// word area, a two-byte byte count and the data. Example: a 0x22-word reply
					// with no data adds 1 + 68 + 2 + 0 = 71.
					int dataOffset = chainMsg.getWordVal(6);
					// altes MSG + size neuem Read ANDX message ohne Rohdaten + dataoffset
					dataOffset += 1 + reply.getMessageWordCount() * 2 + 2 + reply.getDataLength();
					chainMsg.setWordVal(6, dataOffset);
					reply.appendReply(chainMsg);
			}
		}
	}

	/**
	 * the Query Information command for the disk feature
	 */

	public SmbMessage handleQueryInformationDiskCommand() throws Exception {
		// Returns the tree's disk figures in four words, or class 2, code 5 when getSmbInfo yields
		// null; word 4 is set to 0.
		SmbTree smbTree = SmbTree.lookupTree(userConnection, smbMessage.getMessageTreeId());
		SmbInfo smbInfo = smbTree.getSmbInfo(userConnection);

		if (smbInfo == null) {
			return new SmbMessage(smbMessage, 2, 5);
		}
		SmbMessage reply = new SmbMessage(smbMessage, true, 5);
		reply.setWordVal(0, smbInfo.getTotalUnits());
		reply.setWordVal(1, smbInfo.getBlocksPerUnit());
		reply.setWordVal(2, smbInfo.getBlockSize());
		reply.setWordVal(3, smbInfo.getFreeUnits());
		reply.setWordVal(4, 0x0);
		return reply;
	}

	public SmbMessage handleTreeDisconnectCommand() throws Exception {
		// User id 0 disconnects everything on the underlying connection instead of a single tree.
		if (userConnection.getUserId() == 0) {
			userConnection.getSmbConnection().disconnectAll(smbMessage);

			return new SmbMessage(smbMessage, true, 0);
		}

		SmbTree smbTree = SmbTree.lookupTree(userConnection, smbMessage.getMessageTreeId());
		if (smbTree == null) {
			return new SmbMessage(smbMessage, 2, 5);
		}
		smbTree.disconnect();
		// Trees are keyed by their id as a string. Removing the last one flags the whole
		// connection for disconnection.
		userConnection.getTrees().remove("" + smbTree.getTreeId());
		if (userConnection.getTrees().size() == 0) {
			userConnection.setDisconnectNow(true);
		}
		return new SmbMessage(smbMessage, true, 0);
	}

	/**
	 * Answers with an empty success reply after printing to standard error; no echo data or count
	 * is copied back.
	 */
	public SmbMessage handleComEchoCommand() throws Exception {
		System.err.println("SMB_COM_ECHO...");
		return new SmbMessage(smbMessage, true, 0);	// SMB_COM_ECHO
	}

	/**
	 * Word 0 is the handle and bytes 2 to 5 hold a modification time. The time is applied only
	 * when it is neither 0 nor -1 and the file's access mode is 1. IPC trees return success
	 * without a handle lookup, an unknown handle gives class 1, code 6, and an SmbError from the
	 * update or the close becomes the reply.
	 */
	public SmbMessage handleCloseCommand() throws Exception {
		int handle = smbMessage.getWordVal(0);
		int mtime = SmbUtils.byteToInt(smbMessage.getMessageWordVals(), 2);
		SmbTree smbTree = SmbTree.lookupTree(userConnection, smbMessage.getMessageTreeId());
		if (smbTree == null) {
			return new SmbMessage(smbMessage, 2, 5);
		}
		if (smbTree.isIpc()) {
			return new SmbMessage(smbMessage, true);
		}
		SmbFile smbFile = smbTree.getItemById(userConnection, handle);
		if (smbFile == null) {
			return new SmbMessage(smbMessage, 1, 6);
		}
		try {
			if (mtime != 0 && mtime != -1 && smbFile
					.getAccessMode() == 1)
			{
				smbFile.setModDate(userConnection, userConnection.getSmbDate().toDate(mtime));
			}
			smbFile.close(userConnection, smbTree, handle);
		}
		catch (SmbError e) {
			return new SmbMessage(smbMessage, e);
		}
		return new SmbMessage(smbMessage, true);
	}

	/**
	 * Decodes the lock type, timeout and the counts of unlock and lock ranges, and applies them to
	 * the file. It returns a two-word AndX reply whose sending may be turned off.
	 */
	public SmbMessage handleLockingAndXCommand() throws Exception {
		boolean noAnswer = false;
		int handle = smbMessage.getWordVal(2);
		int lockType = SmbUtils.byteToShort(smbMessage.getMessageWordVals(), 6);
		int oplockLevel = SmbUtils.byteToShort(smbMessage.getMessageWordVals(), 7);
		long timeout = SmbUtils.byteToUInt(smbMessage.getMessageWordVals(), 8);
		int numberOfUnLocks = SmbUtils.byteToShort(smbMessage.getMessageWordVals(), 12);
		int numberOfLocks = SmbUtils.byteToShort(smbMessage.getMessageWordVals(), 14);

		boolean releaseOpLock = false;
		boolean largeFile = false;
		if ((lockType & 0x10) != 0) {
			largeFile = true;
		}
		// Bit 2 of the lock type releases an oplock. When it comes with no ranges at all, no
		// answer is sent and the file is flushed for the oplock instead.
		if ((lockType & 2) != 0) {
			releaseOpLock = true;
			if (numberOfLocks == 0 && numberOfUnLocks == 0) {
				noAnswer = true;
			}
		}
		// Both calls read from the same data buffer, unlocks first, so swapping them would change
		// which ranges count as unlocks.
		LockInfoBean[] unlockInfoBeans = buildLockInfoBean(numberOfUnLocks, true, largeFile);
		LockInfoBean[] lockInfoBeans = buildLockInfoBean(numberOfLocks, false, largeFile);

		SmbTree smbTree = SmbTree.lookupTree(userConnection, smbMessage.getMessageTreeId());
		SmbFile smbFile = smbTree.getItemById(userConnection, handle);
		if (smbFile == null) {
			return new SmbMessage(smbMessage, 1, 6);
		}
		smbFile.lockAnUnLock(lockInfoBeans, unlockInfoBeans, releaseOpLock);

		if (noAnswer) {
			smbFile.flushForOplock();
		}
		SmbMessage reply = new SmbMessage(smbMessage, true, 2);
		if (smbMessage.getLink() != null) {
			reply.appendReply(handleSmbMessage(userConnection, smbMessage.getLink(), outputStream, isNetbiosBridge));
		}
		// The reply is still built and any chained request still runs when noAnswer is set;
		// setSendAnswer(false) only marks the reply as not to be sent.
		reply.setSendAnswer(!noAnswer);
		reply.setAndxMessage(true);
		return reply;
	}

	/**
	 * Reads num ranges in place from the shared data buffer; a num of 0 reads nothing and returns
	 * an empty array. A small entry is a pid short plus an offset int and a length int, masked to
	 * unsigned, so -1 becomes 4294967295. A large-file entry adds a pad short and builds a 64-bit
	 * offset and length from high and low ints: high 1 and low 16 give 4294967312.
	 */
	private LockInfoBean[] buildLockInfoBean(int num, boolean unlock, boolean largeFile) {
		DataBuffer dataBuf = smbMessage.getMessageDataBuf();
		LockInfoBean[] lockInfoBeans = new LockInfoBean[num];
		for (int i = 0; i < num; i++) {
			lockInfoBeans[i] = new LockInfoBean();
			lockInfoBeans[i].setIsUnlock(unlock);
			lockInfoBeans[i].setUserConnection(userConnection);
			lockInfoBeans[i].setLargeFile(largeFile);
			lockInfoBeans[i].setPid(dataBuf.readShort());
			if (!largeFile) {
				lockInfoBeans[i].setFileOffset(dataBuf.readInt() & 0xFFFFFFFFL);
				lockInfoBeans[i].setFileLength(dataBuf.readInt() & 0xFFFFFFFFL);
				continue;
			}
			lockInfoBeans[i].setPad(dataBuf.readShort());
			long offsetHigh = dataBuf.readInt();
			long offsetLow = dataBuf.readInt();
			long fileOffset = offsetLow + (offsetHigh << 32);
			long lengthHigh = dataBuf.readInt();
			long lengthLow = dataBuf.readInt();
			long fileLength = lengthLow + (lengthHigh << 32);
			lockInfoBeans[i].setFileOffset(fileOffset);
			lockInfoBeans[i].setFileLength(fileLength);
		}
		return lockInfoBeans;
	}

	/**
	 * Reads up to word 5 bytes from the file straight into the reply's data area, then processes a
	 * chained request. The offset is 32 bits, extended by a high half at byte 20 when the request
	 * has 12 words.
	 */
	public SmbMessage handleReadAndXCommand() throws Exception {
		long t = System.currentTimeMillis();
		int handle = smbMessage.getWordVal(2);
		long offsetLow = SmbUtils.byteToUInt(smbMessage.getMessageWordVals(), 6);
		int maxCountLow = smbMessage.getWordVal(5);
		long remaining = SmbUtils.byteToUInt(smbMessage.getMessageWordVals(), 14);
		long offsetHigh = 0;
		if (smbMessage.getMessageWordCount() == 12) {
			offsetHigh = SmbUtils.byteToUInt(smbMessage.getMessageWordVals(), 20);
		}
		// Example: low 0x10 with high 1 gives 4294967312. With any other word count, offsetHigh
		// stays 0.
		long offset = offsetLow + (offsetHigh << 32);
		int len = maxCountLow;
		SmbTree smbTree = SmbTree.lookupTree(userConnection, smbMessage.getMessageTreeId());
		long time = System.currentTimeMillis();
		SmbFile smbFile = smbTree.getItemById(userConnection, handle);
		if (smbFile == null) {
			return new SmbMessage(smbMessage, 1, 6);
		}
		SmbMessage reply = new SmbMessage(smbMessage, true, 0xc);

		int read = 0;
		
		DataBuffer dataBuffer = reply.getMessageDataBuf();
		// The reply buffer grows by len and the file reads directly into it at the current data
		// pointer. The data count is raised to ptr + read only when read is positive.
		dataBuffer.extend(len);
		int ptr = dataBuffer.getDataPointer();
		byte[] ba = dataBuffer.getMessageDataBuffer();
		t = System.currentTimeMillis();
			
		try {
			read = smbFile.read(userConnection, offset, ba, ptr, len);
		}
		catch (Exception e) {
			// Any read failure becomes class 1, code 5. A result of -1 counts as zero bytes, and a
			// short read is only logged.
			return new SmbMessage(smbMessage, 1, 5);
		}

		if (read == -1) {
			read = 0;
		}
		if (read > 0) {
			dataBuffer.setMessageDataCount(ptr + read);
		}
		if (read != len) {
			Log.log(Log.Severity.WARNING, "replyRead: short read " + read + ", " + len);
		}

		// Word 2 is set to -1, word 5 carries the count read and word 6 the reply's data offset.
		reply.setWordVal(2, -1);
		reply.setWordVal(3, 0);
		reply.setWordVal(4, 0);
		reply.setWordVal(5, read);
		reply.setWordVal(6, reply.getDataOffset());
		reply.setWordVal(7, 0);

		// A chained close (code 4) gets this read's handle in word 0; any chained command is then
		// processed and appended.
		SmbMessage nextMsg = smbMessage.getLink();
		if (nextMsg != null) {
			switch (nextMsg.getMessageCommand()) {
				case 4:
					nextMsg.setWordVal(0, handle);					
					break;
				default:
			}
			reply.appendReply(handleSmbMessage(userConnection, nextMsg, outputStream, isNetbiosBridge));
		}
		reply.setAndxMessage(true);
		return reply;
	}

	/**
	 * Handles the path-only commands. It reads a NUL-terminated path and encodes it; code 0
	 * creates an item through createItemIntern, 1 and 6 delete, 16 checks that the path is a
	 * directory, and 7 moves to a second path. Success is an empty reply.
	 */
	public SmbMessage handleSimpleFileProtocol() throws Exception {
		int sattr = 0;
		// The attributes in word 0 are read only when words are present and are passed only to the
		// move; otherwise they stay 0.
		if (smbMessage.getMessageWordCount() > 0) {
			sattr = smbMessage.getWordVal(0);
		}
		String pathName = smbMessage.getMessageDataBuf().readStringZ();
		
		FileCodingUtils fcu = new FileCodingUtils();
		pathName = fcu.encodeName(pathName);
		SmbTree smbTree = SmbTree.lookupTree(userConnection, smbMessage.getMessageTreeId());
		if (smbTree == null) {
			return new SmbMessage(smbMessage, 2, 5);
		}

		try {
			switch (smbMessage.getMessageCommand()) {
			case 0:
				try {
					smbTree.createItemIntern(userConnection, smbTree, pathName, true, 0);
				}
				catch (Exception e) {
					if (! (e instanceof SmbError))
						return new SmbMessage(smbMessage, 1, 3);
					throw e;
				}
				break;
			case 1:
				// Code 1 calls delete with true and has no null check, so a missing path reaches
				// the outer catch and becomes class 1, code 3. Code 6 calls delete with false and
				// succeeds without action when the path is missing.
				SmbFile smbFile = smbTree.getItemByPathIntern(userConnection, pathName);
				smbFile.delete(userConnection, true);
				break;
			case 6:
				smbFile = smbTree.getItemByPathIntern(userConnection, pathName);
				if (smbFile != null) {
					smbFile.delete(userConnection, false);
				}
				break;
			case 16:
				smbFile = smbTree.getItemByPathIntern(userConnection, pathName);
				if (smbFile == null || !smbFile.isDirectory()) {
					return new SmbMessage(smbMessage, 1, 3);
				}
				break;
			case 7:
				try {
					// The target path follows the source in the data area, so it must be read
					// after it. Exceptions here are printed and rethrown to the outer catch.
					String pathName2 = smbMessage.getMessageDataBuf().readStringZ();
					pathName2 = fcu.encodeName(pathName2);
					smbTree.moveItemIntern(userConnection, sattr, pathName, pathName2);
				}
				catch (Exception e) {
					e.printStackTrace();
					throw e;
				}
				break;
			}
			return new SmbMessage(smbMessage, true);
		}

		catch (Exception e2) {
			// An SmbError becomes its own reply. A RoiException with either of the two named error
			// keys becomes class 1, code 5, and any other key class 2, code 1. Anything else
			// becomes class 1, code 3.
			if (e2 instanceof SmbError) {
				return new SmbMessage(smbMessage, (SmbError) e2);
			}
			else if (e2 instanceof RoiException) {
				if(((RoiException)e2).getErrorKey().equals("valdator.roi.remote.exception.ObjectCouldNotMoved") 
						 ||
						((RoiException)e2).getErrorKey().equals("valdator.roi.remote.exception.NoAccess")) {
					return new SmbMessage(smbMessage, 1, 5);
				}
				else {
					return new SmbMessage(smbMessage, 2, 1);
				}			
			}
			else {
				return new SmbMessage(smbMessage, 1, 3);
			}
		}
	}

	/**
	 * Reads up to word 1 bytes at the 32-bit offset in words 2 and 3: word 2 = 0x1000 and word 3 =
	 * 2 give 0x21000, which is 135168. A read failure gives class 3, code 28.
	 */
	public SmbMessage handleReadCommand() throws Exception {
		int handle = smbMessage.getWordVal(0);
		int len = smbMessage.getWordVal(1);
		int offset = smbMessage.getWordVal(2) + (smbMessage.getWordVal(3) << 16);

		SmbTree smbTree = SmbTree.lookupTree(userConnection, smbMessage.getMessageTreeId());

		SmbFile smbFile = smbTree.getItemById(userConnection, handle);
		if (smbFile == null) {
			return new SmbMessage(smbMessage, 1, 6);
		}
		SmbMessage reply = new SmbMessage(smbMessage, true, 5);
		// Three bytes are reserved at the start of the data for a header, and the file bytes are
		// appended after them. The pointer then goes back to 0 to write a marker byte of 1 and the
		// count, giving a block of marker, count and data.
		reply.getMessageDataBuf().setDataPointer(3);
		int read = 0;
		byte[] ba = new byte[len];

		try {
			read = smbFile.read(userConnection, offset, ba, 0, len);
		}
		catch (Exception e) {
			return new SmbMessage(smbMessage, 3, 28);
		}

		if (read == -1) {
			read = 0;
		}

		reply.getMessageDataBuf().addBytes(ba, 0, read);

		reply.setWordVal(0, read);
		reply.getMessageDataBuf().setDataPointer(0);
		reply.getMessageDataBuf().addByte(1);
		reply.getMessageDataBuf().addShort(read);
		return reply;
	}

	/**
	 * Modes 0 and 1 keep the requested offset, mode 2 adds the file size, and other modes give
	 * class 1, code 1. Negative results are clamped to 0. Example: word 2 = 0xFFF6 and word 3 =
	 * 0xFFFF give -10, so mode 2 on a 100-byte file returns 90 and mode 0 returns 0.
	 */
	public SmbMessage handleSeekCommand() throws Exception {
		int handle = smbMessage.getWordVal(0);
		int mode = smbMessage.getWordVal(1);
		int offset = smbMessage.getWordVal(2) + (smbMessage.getWordVal(3) << 16);

		SmbTree smbTree = SmbTree.lookupTree(userConnection, smbMessage.getMessageTreeId());

		SmbFile smbFile = smbTree.getItemById(userConnection, handle);
		if (smbFile == null) {
			return new SmbMessage(smbMessage, 1, 6);
		}

		SmbMessage reply = new SmbMessage(smbMessage, true, 2);

		switch (mode) {
		case 0:
		case 1:
			break;
		case 2:
			offset += smbFile
					.getFileSize();
			break;
		default: {
			return new SmbMessage(smbMessage, 1, 1);
		}
		}
		if (offset < 0) {
			offset = 0;
		}

		// The final offset is written as four bytes at the start of the two-word reply.
		SmbUtils.intToByte(reply.getMessageWordVals(), 0, offset);

		return reply;
	}

	/**
	 * Word 1 is the requested length. The data area holds a leading byte, which is skipped, and a
	 * short length that is only compared with word 1 and logged on mismatch.
	 */
	public SmbMessage handleWriteCommand() throws Exception {

		int written = 0;
		int handle = smbMessage.getWordVal(0);
		int len = smbMessage.getWordVal(1);

		int offset = smbMessage.getWordVal(2) + (smbMessage.getWordVal(3) << 16);

		SmbTree smbTree = SmbTree.lookupTree(userConnection, smbMessage.getMessageTreeId());

		SmbFile smbFile = smbTree.getItemById(userConnection, handle);
		if (smbFile == null) {
			return new SmbMessage(smbMessage, 1, 6);
		}

		DataBuffer db = smbMessage.getMessageDataBuf();
		db.readByte();

		int datalen = db.readShort();
		if (len != datalen) {
				Log.log(Log.Severity.ERROR, "replyWrite: length mismatch " + len + "," + datalen);
		}

		try {
			RoiSmbFile rSmbFile = (RoiSmbFile)smbFile;

			// A zero data length writes nothing and sets the file length to the offset, so a
			// zero-byte write at 100 leaves a 100-byte file. Otherwise the requested length is
			// written straight from the request buffer once it is known to fit inside the array;
			// if it does not fit, the reply is class 2, code 64.
			if (datalen == 0) {
				smbFile.write(userConnection, (long) offset, new byte[0], 0, 0);
				smbFile.setLength(userConnection, (long) offset);
			}
			else {
				int ptr = db.getDataPointer();
				byte[] ba = db.getMessageDataBuffer();
				if (ptr + len > ba.length) {
					Log.log(Log.Severity.ERROR, "replyWrite: length error " + ptr + "," + len);
					return new SmbMessage(smbMessage, 2, 64);
				}
				written = smbFile.write(userConnection, offset, ba, ptr, len);
				db.skip(len);
			}
		}
		catch (SmbError e) {
			return new SmbMessage(smbMessage, 1, 5);
		}
		SmbMessage reply = new SmbMessage(smbMessage, true, 1);
		reply.setWordVal(0, written);
		return reply;
	}

	/**
	 * Flushes one file by handle. An unknown handle gives class 1, code 6, and any exception from
	 * the flush propagates.
	 */
	public SmbMessage handleFlushCommand() throws Exception {
		int written = 0;
		int handle = smbMessage.getWordVal(0);

		SmbTree smbTree = SmbTree.lookupTree(userConnection, smbMessage.getMessageTreeId());

		SmbFile smbFile = smbTree.getItemById(userConnection, handle);
		if (smbFile == null) {
			return new SmbMessage(smbMessage, 1, 6);
		}

		smbFile.flush(userConnection);
		return new SmbMessage(smbMessage, true, 0);
	}

	/**
	 * Writes a block at a 32-bit offset, extended by a high half at byte 24 when the request has
	 * 14 words. The length joins words 9 and 10: high 1 and low 0xFC00 give 130048.
	 */
	public SmbMessage handleWriteAndXCommand() throws Exception {
		int handle = smbMessage.getWordVal(2);
		long offsetLow = SmbUtils.byteToUInt(smbMessage.getMessageWordVals(), 6);
		int writeMode = smbMessage.getWordVal(7);
		int remaining = smbMessage.getWordVal(8);
		int dataLengthHigh = smbMessage.getWordVal(9);
		int dataLengthLow = smbMessage.getWordVal(10);
		int dataOffset = smbMessage.getWordVal(11);
		long offsetHigh = 0;
		if (smbMessage.getMessageWordCount() == 14) {
			offsetHigh = SmbUtils.byteToUInt(smbMessage.getMessageWordVals(), 24);
		}
		long offset = offsetLow + (offsetHigh << 32);
		int length = dataLengthLow + (dataLengthHigh << 16);

		SmbTree smbTree = SmbTree.lookupTree(userConnection, smbMessage.getMessageTreeId());
		SmbFile smbFile = smbTree.getItemById(userConnection, handle);
		if (smbFile == null || smbFile.isDirectory()) {
			return new SmbMessage(smbMessage, 1, 6);
		}
		// large WriteAndX, which the negotiate advertises (getServerCaps(!isNetbiosBridge)), lets the
		// client send up to 0x1FFFF bytes (smbclient sends 130048)
		if (length < 0 || length > (isNetbiosBridge ? Math.max(SmbConstants.getMaxBufferSize(), SmbConstants.getMaxBufferSizeRaw()) : 0x1FFFF)) {
			Log.log(Log.Severity.ERROR, "replyWriteAndX: length error " + length);
			return new SmbMessage(smbMessage, 2, 64);
		}
		// readMore(length) is called before the data is read, and bytes up to the client's data
		// offset are skipped when it lies past the message's own offset, so padding is not written
		// to the file.
		smbMessage.readMore(length);
		if (dataOffset > smbMessage.getDataOffset()) {
			smbMessage.getMessageDataBuf().skip(dataOffset - smbMessage.getDataOffset());
		}
		byte[] buffer = smbMessage.getMessageDataBuf().readBytes(length);
		RoiSmbFile rSmbFile = (RoiSmbFile)smbFile;
		int written;
		try {
			written = 
					smbFile.write(userConnection, offset, buffer, 0, length);
		}
		catch (Exception e) {
			return new SmbMessage(smbMessage, 1, 5);
		}

		// Word 2 holds the count written and word 4 its upper half, so 130048 >> 16 gives 1; word
		// 3 is set to -1. Any write exception gives class 1, code 5.
		SmbMessage reply = new SmbMessage(smbMessage, true, 6);
		reply.setWordVal(2, written);
		reply.setWordVal(3, -1);
		reply.setWordVal(4, written >> 16);

		if (smbMessage.getLink() != null) {
			reply.appendReply(handleSmbMessage(userConnection, smbMessage.getLink(), outputStream, isNetbiosBridge));
		}
		reply.setAndxMessage(true);
		return reply;
	}


	/**
	 * Opens an existing item by path without creating it; the request must have exactly two words.
	 */
	public SmbMessage handleOpenCommand() throws Exception {
		boolean accessGranted;
		accessGranted = false;

		if (smbMessage.getMessageWordCount() != 2) {
			return new SmbMessage(smbMessage, 2, 64);
		}
		int mode = smbMessage.getWordVal(0);
		int ofun = 1;
		// access is the low three bits of the mode and share the three bits starting at bit 4:
		// mode 0x42 gives access 2 and share 4.
		int access = mode & 7;
		int share = mode >> 4 & 7;

		String pathName = smbMessage.getMessageDataBuf().readStringZ();
		FileCodingUtils fcu = new FileCodingUtils();
		pathName = fcu.encodeName(pathName);
		SmbTree smbTree = SmbTree.lookupTree(userConnection, smbMessage.getMessageTreeId());
		if (smbTree == null) {
			return new SmbMessage(smbMessage, 2, 5);
		}

		boolean deleteFileOnClose = false;
		boolean fileShouldBeDirectory = false;
		boolean nameIsEightDotThree = false;
		boolean createIfNotExistant = false;
		boolean overwrite = false;

		boolean supersede = false;

		SmbFile smbFile = null;
		try {
			// Create, overwrite and exclusive flags are all false and no access bean is passed, so
			// only an existing path can be opened. Any exception gives class 1, code 5, and a null
			// result gives class 1, code 2.
			smbFile = smbTree.getItemByPathIntern(userConnection, smbTree, pathName, fileShouldBeDirectory,
					createIfNotExistant, overwrite, supersede,
					false, false, deleteFileOnClose,
					-1, null, 0);
		}
		catch (Exception e) {
			return new SmbMessage(smbMessage, 1, 5);
		}

		if (smbFile != null) {
			smbFile.openFile(smbFile.getMyHandle());
			SmbMessage reply = new SmbMessage(smbMessage, true, 7);

			reply.setWordVal(0, smbFile.getMyHandle());
			reply.setWordVal(1, smbFile.getAttributes(userConnection));

			// The change time from toMilliSecs goes at byte 4 and the size, narrowed to int, at
			// byte 8; word 6 carries the access mode.
			SmbUtils.intToByte(reply.getMessageWordVals(), 4, userConnection.getSmbDate().toMilliSecs(smbFile.getChangeTime()));
			SmbUtils.intToByte(reply.getMessageWordVals(), 8, (int) smbFile.getFileSize());
			reply.setWordVal(6, smbFile.getAccessMode());
			return reply;
		}
		else {
			return new SmbMessage(smbMessage, 1, 2);
		}
	}

	/**
	 * Works like the plain open, but open function word 8 controls creation. The reply also
	 * reports an oplock and an open action, and then a chained read is processed.
	 */
	public SmbMessage handleOpenAndXCommand() throws Exception {
		boolean accessGranted;
		accessGranted = false;

		if (smbMessage.getMessageWordCount() != 15) {
			return new SmbMessage(smbMessage, 2, 64);
		}
		int mask = smbMessage.getWordVal(2);
		int mode = smbMessage.getWordVal(3);
		int allocHint = smbMessage.getWordVal(4);
		int time = smbMessage.getWordVal(5);
		int fileAttr = SmbUtils.byteToInt(smbMessage.getMessageWordVals(), 12);
		int ofun = smbMessage.getWordVal(8);
		int sizeout = SmbUtils.byteToInt(smbMessage.getMessageWordVals(), 18);
		int timeout = SmbUtils.byteToInt(smbMessage.getMessageWordVals(), 22);
		int access = mode & 7;
		int share = mode >> 4 & 7;

		// Bit 0x10 of the open function allows creation, bit 2 asks for overwrite, and low two
		// bits of 0 make an existing file an error. Example: 0x12 creates or overwrites, while
		// 0x10 creates only when the file is absent.
		boolean create = (ofun & 0x10) != 0;
		boolean failIfExists = (ofun & 3) == 0;

		String pathName = smbMessage.getMessageDataBuf().readStringZ();
		FileCodingUtils fcu = new FileCodingUtils();
		pathName = fcu.encodeName(pathName);
		SmbTree smbTree = SmbTree.lookupTree(userConnection, smbMessage.getMessageTreeId());
		if (smbTree == null) {
			return new SmbMessage(smbMessage, 2, 5);
		}

		boolean deleteFileOnClose = false;
		boolean fileShouldBeDirectory = false;
		boolean nameIsEightDotThree = false;
		boolean createIfNotExistant = create;
		boolean overwrite = (ofun & 2) == 2;
		boolean supersede = false;

		SmbFile smbFile = null;
		try {
			smbFile = smbTree.getItemByPathIntern(userConnection, smbTree, pathName, fileShouldBeDirectory,
					createIfNotExistant, overwrite, supersede, failIfExists,
					false, deleteFileOnClose, -1, null, 0);
		}
		catch (Exception e) {
			// With failIfExists set, an SmbError gives class 1, code 80; other exceptions give
			// class 1, code 5.
			if (failIfExists && e instanceof SmbError)
				return new SmbMessage(smbMessage, 1, 80);
			return new SmbMessage(smbMessage, 1, 5);
		}

		if (smbFile != null) {
			SmbMessage reply = new SmbMessage(smbMessage, true, 0xf);
			smbFile.openFile(smbFile.getMyHandle());
			// An exclusive oplock is requested on every open. When one is granted, the open action
			// in word 11 is 0x8000; otherwise it is 0.
			int oplockGranted = smbFile.accuireOpLock(1, smbMessage.getMessageTreeId(), smbFile.getMyHandle());
			int openAction = 0;
			if (oplockGranted != 0) {
				openAction = 0x8000; 
			}

			reply.setWordVal(2, smbFile.getMyHandle());
			reply.setWordVal(3, smbFile.getAttributes(userConnection));
			SmbUtils.intToByte(reply.getMessageWordVals(), 8, userConnection.getSmbDate().toMilliSecs(smbFile.getChangeTime()));
			SmbUtils.intToByte(reply.getMessageWordVals(), 12, (int) smbFile.getFileSize());
			reply.setWordVal(8, smbFile.getAccessMode());
			reply.setWordVal(9, 0x0); // file type
			reply.setWordVal(10, 0x0); // ipc state
			reply.setWordVal(11, openAction);
			SmbUtils.intToByte(reply.getMessageWordVals(), 24, 0x0L);

			handleChainedRead(reply, smbFile.getMyHandle());
			reply.setAndxMessage(true);
			return reply;
		}
		else {
			return new SmbMessage(smbMessage, 1, 2);
		}
	}

	/**
	 * Each date is built from a pair of words and applied only when its first word is non-zero:
	 * words 1 and 2 for creation, 3 and 4 for access, 5 and 6 for modification. The modification
	 * date is set before the creation date, and the access date is only logged.
	 */
	public SmbMessage handleSetInformation2() throws Exception {
		SmbDate smbDate = userConnection.getSmbDate();
		int handle = smbMessage.getWordVal(0);
		Date modifiedDate = null;
		Date accessDate = null;
		Date createDate = null;

		if (smbMessage.getWordVal(1) != 0) {
			createDate = smbDate.toDate(smbMessage.getWordVal(1), smbMessage.getWordVal(2));
		}
		if (smbMessage.getWordVal(3) != 0) {
			accessDate = smbDate.toDate(smbMessage.getWordVal(3), smbMessage.getWordVal(4));
		}
		if (smbMessage.getWordVal(5) != 0) {
			modifiedDate = smbDate.toDate(smbMessage.getWordVal(5), smbMessage.getWordVal(6));
		}
		SmbTree smbTree = SmbTree.lookupTree(userConnection, smbMessage.getMessageTreeId());
		if (smbTree == null) {
			return new SmbMessage(smbMessage, 2, 5);
		}
		SmbFile smbFile = smbTree.getItemById(userConnection, handle);
		if (smbFile == null) {
			return new SmbMessage(smbMessage, 1, 6);
		}
		if (smbFile == null) {
			return new SmbMessage(smbMessage, 1, 6);
		}

		try {
			if (modifiedDate != null) {
				smbFile.setModDate(userConnection, modifiedDate);
			}
			if (createDate != null) {
				smbFile.setCreateDate(userConnection, createDate);
			}
			if (accessDate != null) {
				Log.log(Log.Severity.WARNING, "SetInformation2: access date unhandled");
			}
		}
		catch (SmbError e) {
			return new SmbMessage(smbMessage, e);
		}

		return new SmbMessage(smbMessage, true);
	}

	/**
	 * Creates a new item by path with creation allowed and failIfExists set (the positional true).
	 * An SmbError becomes the reply, a null result gives class 1, code 3, and reply word 0 holds
	 * the new handle.
	 */
	public SmbMessage handleCreateCommand() throws Exception {
		boolean accessGranted;
		int access = 0;
		accessGranted = false;
		String pathName = smbMessage.getMessageDataBuf().readStringZ();
		FileCodingUtils fcu = new FileCodingUtils();
		pathName = fcu.encodeName(pathName);

		SmbTree smbTree = SmbTree.lookupTree(userConnection, smbMessage.getMessageTreeId());
		if (smbTree == null) {
			return new SmbMessage(smbMessage, 2, 5);
		}

		boolean deleteFileOnClose = false;
		boolean fileShouldBeDirectory = false;
		boolean nameIsEightDotThree = false;
		boolean createIfNotExistant = true;
		boolean overwrite = false;
		boolean supersede = false;

		SmbFile smbFile = null;
		try {
		smbFile = smbTree.getItemByPathIntern(userConnection, smbTree, pathName, fileShouldBeDirectory,
				createIfNotExistant, overwrite, supersede,
				true, false, deleteFileOnClose,
				-1, null, 0);
		}
		catch (SmbError e) {
			return new SmbMessage(smbMessage, e);
		}

		if (smbFile != null) {
			SmbMessage reply = new SmbMessage(smbMessage, true, 0x1);
			reply.setWordVal(0, smbFile.getMyHandle());
			return reply;
		}
		else {
			return new SmbMessage(smbMessage, 1, 3);
		}
	}
	
	/**
	 * Sets the file attributes from word 0, and when the time at bytes 2 to 5 is non-zero, sets
	 * the modification date first. A missing path gives class 1, code 2. An SmbError from the
	 * updates is caught and the reply is still a success.
	 */
	public SmbMessage handleSetInformationCommand() throws Exception {
		String pathName = smbMessage.getMessageDataBuf().readStringZ();
		FileCodingUtils fcu = new FileCodingUtils();
		pathName = fcu.encodeName(pathName);
		int attr = smbMessage.getWordVal(0);
		int modifiedTime = SmbUtils.byteToInt(smbMessage.getMessageWordVals(), 2);

		SmbTree smbTree = SmbTree.lookupTree(userConnection, smbMessage.getMessageTreeId());
		if (smbTree == null) {
			return new SmbMessage(smbMessage, 2, 5);
		}
		SmbFile smbFile = smbTree.getItemByPathIntern(userConnection, pathName);
		if (smbFile == null) {
			return new SmbMessage(smbMessage, 1, 2);
		}
		try {
			if (modifiedTime != 0) {
				smbFile.setModDate(userConnection, userConnection.getSmbDate().toDate(modifiedTime));
				smbFile.setFileAttributes(userConnection, attr);
			}
			else {
				smbFile.setFileAttributes(userConnection, attr);
			}
		}
		catch (SmbError e) {
			;
		}

		return new SmbMessage(smbMessage, true);
	}

	/**
	 * Prints the WriteAndX length for high word 1 and low word 0, that is 0 + (1 << 16) = 65536.
	 */
	public static void main(String[] args) {
		int dataLengthLow = 0;
		int dataLengthHigh = 1;
		int length = dataLengthLow + (dataLengthHigh << 16);
		int t = 65536;
		System.out.println(length);
	}

}
