/*
 * Installs the protocol modules by running a fixed sequence of XML installation documents through
 * InstallUtil, all inside one transaction. For each of FTP, SMB, WEBDAV, IMAP and SMTP it first
 * runs a version-object document, passing an administration version path, and then a protocol ACL
 * document. Further documents follow for SMB and WebDAV allowed objects, expiration and locking
 * settings, file structure, an access identifier parameter and menus. Any exception aborts the
 * whole transaction.
 */
package valdator.roiprotocols.installation;

import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;

import java.util.Date;

public class InstallRoiProtocols {
	/**
	 * args must hold user name, password and the base directory that is passed to every
	 * parseDocument call; with fewer elements the index error is caught like any other failure and
	 * the transaction is aborted.
	 */
	public InstallRoiProtocols(String[] args) {
		RoiTransactionHandler rth = null;
		try {
			rth = new RoiTransactionHandler();
			rth.begin();
			InstallUtil iu = new InstallUtil();

			// Start time in milliseconds, used for the elapsed-time message printed before commit.
			long time1 = new Date().getTime();
			SessionController sessionController = null;
			sessionController = iu.newConnect(args[0], args[1]);

			// Document paths are fixed relative paths converted with mapPathToOS; their order is
			// kept so each version document runs before its module's ACL document.
			iu.parseDocument(
				sessionController,
				"/Administration/Version/Modul RoiProtocols-FTP",
				args[2],
				iu.mapPathToOS("/installation/xml/ftp/CreateVersionObjectFtp.xml"));
			iu.parseDocument(sessionController, "/dummyFolder", args[2], iu.mapPathToOS("/installation/xml/ftp/CreateProtocolACLForFTP.xml"));


			iu.parseDocument(
				sessionController,
				"/Administration/Version/Modul RoiProtocols-SMB",
				args[2],
				iu.mapPathToOS("/installation/xml/smb/CreateVersionObjectSmb.xml"));
			iu.parseDocument(sessionController, "/dummyFolder", args[2], iu.mapPathToOS("/installation/xml/smb/CreateProtocolACLForSmb.xml"));


			iu.parseDocument(
			    sessionController,
			    "/Administration/Version/Modul RoiProtocols-WEBDAV",
			    args[2],
			    iu.mapPathToOS("/installation/xml/webdav/CreateVersionObjectWebDav.xml"));
			iu.parseDocument(sessionController, "/dummyFolder", args[2], iu.mapPathToOS("/installation/xml/webdav/CreateProtocolACLForWebDav.xml"));

			iu.parseDocument(
				sessionController,
				"/Administration/Version/Modul RoiProtocols-IMAP",
				args[2],
				iu.mapPathToOS("/installation/xml/imap/CreateVersionObjectImap.xml"));
			iu.parseDocument(sessionController, "/dummyFolder", args[2], iu.mapPathToOS("/installation/xml/imap/CreateProtocolACLForIMAP.xml"));

			iu.parseDocument(
				sessionController,
				"/Administration/Version/Modul RoiProtocols-SMTP",
				args[2],
				iu.mapPathToOS("/installation/xml/smtp/CreateVersionObjectSmtp.xml"));
			iu.parseDocument(sessionController, "/dummyFolder", args[2], iu.mapPathToOS("/installation/xml/smtp/CreateProtocolACLForSmtp.xml"));

                        // The remaining documents configure SMB and WebDAV settings and the
                        // administration menus.
                        iu.parseDocument(sessionController, "/dummyfolder", args[2], iu.mapPathToOS("/installation/xml/smb/RegisterAllowedSmbObjetcs.xml"));
                        iu.parseDocument(sessionController, "/dummyfolder", args[2], iu.mapPathToOS("/installation/xml/webdav/RegisterAllowedWebDavObjetcs.xml"));
                        iu.parseDocument(sessionController, "/dummyfolder", args[2], iu.mapPathToOS("/installation/xml/smb/CreateSmbExpirationSettings.xml"));

                        iu.parseDocument(sessionController, "/dummyfolder", args[2], iu.mapPathToOS("/installation/xml/smb/CreateLockingSettings.xml"));
                        iu.parseDocument(sessionController, "/dummyfolder", args[2], iu.mapPathToOS("/installation/xml/smb/RoiProtocolsFileStructure.xml"));

                        iu.parseDocument(sessionController, "/dummyfolder", args[2], iu.mapPathToOS("/installation/xml/smb/CreateParameterAccessIdentifier.xml"));
			iu.parseDocument(sessionController, "/dummyfolder", args[2], iu.mapPathToOS("/installation/xml/smb/PortalMenuAdministration.xml"));
			iu.parseDocument(sessionController, "/dummyfolder", args[2], iu.mapPathToOS("/installation/xml/smb/PullDownMenuUnclosedSmbObjects.xml"));

			System.err.println(
				"Ben\u00f6tigte Zeit : "
					+ (new Date().getTime() - time1));
			// Clearing rth after end() keeps the finally block from aborting work that has already
			// been committed.
			rth.end();
			rth = null;
		} catch (Exception e) {
			// The exception is swallowed, so the constructor returns normally and the caller
			// cannot tell success from failure; main prints "install end" in both cases.
			e.printStackTrace();
			System.out.println("Exception: " + e.getMessage());
		} finally {
			try {
				// Errors raised by abort itself are ignored.
				if (rth != null) {
					rth.abort();
					rth = null;
				}
			} catch (Exception e) {
			}
		}

	}

	/**
	 * Uses the system user and password from RoiProperties and a fixed base directory as the three
	 * arguments.
	 */
	public static void main(String[] args) {
		String[] myArgs = new String[3];
		RoiProperties rp = new RoiProperties();
		myArgs[0] = rp.getRoiSystemUser();
		myArgs[1] = rp.getRoiSystemPassword();
		myArgs[2] = "c:\\projekte\\cvs\\agorum\\roiprotocols";
		new InstallRoiProtocols(myArgs);
		System.err.println("install end");
	}
}
