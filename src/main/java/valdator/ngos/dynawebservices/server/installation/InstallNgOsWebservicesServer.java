/*
 * Installs the NgOsWebservices module by logging in and then feeding a fixed series of XML
 * installation documents to InstallUtil.parseDocument, all inside one RoiTransactionHandler
 * transaction. The constructor does all the work. It begins the transaction and connects with the
 * login in args[0] and the password in args[1]. It then parses each document with the installation
 * path from args[2] and ends the transaction. main only builds those three arguments and runs the
 * constructor.
 */
package valdator.ngos.dynawebservices.server.installation;

import valdator.roi.common.utils.ImportFileStructure;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.RoiFileSystem;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;

public class InstallNgOsWebservicesServer
{
	/**
	 * Built on the session that the constructor opens.
	 */
	private RoiFileSystem rfs = null;

	/**
	 * Installation of NgOsWebservices
	 * @param args login, password, path to installation (for example "/home/installation/buildServer/")
	 */
	public InstallNgOsWebservicesServer(String[] args)
	{
		// Declared outside the try so the finally block can tell whether the transaction was
		// ended; a non-null value there means it was not.
		RoiTransactionHandler rth = null;

		try
		{			
			rth = new RoiTransactionHandler();
			rth.begin();
			
			// Start time in milliseconds, used only for the elapsed-time line printed after the
			// last document.
			long time1 = (new java.util.Date()).getTime();
			
			InstallUtil iu = new InstallUtil();
			SessionController sessionController = null;
			// If args holds fewer than three entries, an ArrayIndexOutOfBoundsException is thrown
			// after begin(). The catch reports it and the finally block then aborts the
			// transaction.
			sessionController = iu.newConnect(args[0], args[1]);
			new ImportFileStructure(sessionController);
			rfs = new valdator.roi.ejb.common.RoiFileSystem(sessionController);
			
			// The version object is parsed first, into its own version folder; every later
			// registration document uses /DummyFolder as its target, and each call gets args[2]
			// plus the OS-mapped document path.
			iu.parseDocument(sessionController, "/Administration/Version/Modul NgOSWebservices", args[2], iu.mapPathToOS("/installation/xml/CreateVersionObjectNgOSWebservices.xml"));
			
			iu.parseDocument(sessionController, "/DummyFolder", args[2], iu.mapPathToOS("/installation/xml/RegisterNgOSBaseWebservices.xml"));
			
			iu.parseDocument(sessionController, "/DummyFolder", args[2], iu.mapPathToOS("/installation/xml/RegisterItemsWebservices.xml"));
			iu.parseDocument(sessionController, "/DummyFolder", args[2], iu.mapPathToOS("/installation/xml/RegisterSystemWebservices.xml"));
			iu.parseDocument(sessionController, "/DummyFolder", args[2], iu.mapPathToOS("/installation/xml/RegisterAdministrationWebservicesNew.xml"));
			iu.parseDocument(sessionController, "/DummyFolder", args[2], iu.mapPathToOS("/installation/xml/RegisterSettingsWebservices.xml"));
			iu.parseDocument(sessionController, "/DummyFolder", args[2], iu.mapPathToOS("/installation/xml/RegisterSerachWebservices.xml"));
			iu.parseDocument(sessionController, "/DummyFolder", args[2], iu.mapPathToOS("/installation/xml/RegisterEventAssistanceWebservices.xml"));
			iu.parseDocument(sessionController, "/DummyFolder", args[2], iu.mapPathToOS("/installation/xml/RegisterFilingWebservices.xml"));
			
			iu.parseDocument(sessionController, "/DummyFolder", args[2], iu.mapPathToOS("/installation/xml/RegisterParseXmlWebservices.xml"));
			iu.parseDocument(sessionController, "/DummyFolder", args[2], iu.mapPathToOS("/installation/xml/RegisterObjectWebservices.xml"));
			iu.parseDocument(sessionController, "/DummyFolder", args[2], iu.mapPathToOS("/installation/xml/RegisterMetaDbWebservices.xml"));
			
			// Prints elapsed milliseconds; for example, a start of 1000 and an end of 4500 print
			// 3500.
			System.err.println("Benötigte Zeit : " + ((new java.util.Date()).getTime() - time1));

			// Clearing rth after end() marks success, so the finally block does not abort a
			// transaction that has already ended.
			rth.end();
			rth = null;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			System.out.println("Exception: " + e.getMessage());
		}
		finally
		{
			// After any failure following begin(), rth is still set and the transaction is
			// aborted; exceptions from abort itself are swallowed.
			try
			{
				if(rth != null)
				{
					rth.abort();
					rth = null;
				}
			}
			catch (Exception ee)
			{
			}
		}
	}

	public static void main( String[] args )
	{
		// Index 2 holds the installation path, which the constructor passes to every parseDocument
		// call.
		String[] myArgs = new String[3];// [0] login, [1] password
		RoiProperties rp = new RoiProperties();
		myArgs[0] = rp.getRoiSystemUser();
		myArgs[1] = rp.getRoiSystemPassword();
		myArgs[2] = "c:\\projekte\\cvs\\agorum\\ngoswebservices";
		new InstallNgOsWebservicesServer(myArgs);
		
		System.err.println("install end");
	}
}
