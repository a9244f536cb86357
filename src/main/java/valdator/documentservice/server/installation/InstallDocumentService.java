/*
 * Runs a one-off installation inside a single transaction: it connects a session with the user and
 * password in args[0] and args[1], then has InstallUtil parse eight installation XML files in a
 * fixed order against the base directory in args[2]. The elapsed milliseconds go to standard
 * error. Any exception is printed and the transaction is aborted in the finally block.
 */
package valdator.documentservice.server.installation;

import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;

import java.util.Date;

public class InstallDocumentService
{
  public InstallDocumentService(String[] args)
  {
  	RoiTransactionHandler rth = null;
  	
  	try
  	{
	  rth = new RoiTransactionHandler();
	  rth.begin();
      InstallUtil iu = new InstallUtil();
      long time1 = new Date().getTime();

      SessionController sessionController = null;
      // Fewer than three args throws inside the try, so the error is printed and the open
      // transaction is aborted.
      sessionController = iu.newConnect(args[0],args[1]);
      
      // Each path is converted by mapPathToOS before parsing, and every file uses the same
      // session, the "/Dummy" argument and args[2].
      iu.parseDocument(sessionController, "/Dummy", args[2], iu.mapPathToOS("/installation/xml/CreateVersionObjectDocumentService.xml"));
      iu.parseDocument(sessionController, "/Dummy", args[2], iu.mapPathToOS("/installation/xml/CreateDocumentServiceServerSettings.xml"));
      iu.parseDocument(sessionController, "/Dummy", args[2], iu.mapPathToOS("/installation/xml/CreateInitialDocumentServiceSettings.xml"));
      iu.parseDocument(sessionController, "/Dummy", args[2], iu.mapPathToOS("/installation/xml/RegisterDocumentService.xml"));
	  iu.parseDocument(sessionController, "/Dummy", args[2], iu.mapPathToOS("/installation/xml/CreateBaseDocumentServiceSettings.xml"));
  	  iu.parseDocument(sessionController, "/Dummy", args[2], iu.mapPathToOS("/installation/xml/CreateIFilterSettings.xml"));
  	  iu.parseDocument(sessionController, "/Dummy", args[2], iu.mapPathToOS("/installation/xml/CreateOOSettings.xml"));
  	  iu.parseDocument(sessionController, "/Dummy", args[2], iu.mapPathToOS("/installation/xml/CreateOpenOffice2.0ServiceSettings.xml"));
  	  System.err.println("Benötigte Zeit : " +(new Date().getTime() - time1));

      rth.end();
      // Clearing rth marks success, so the finally block aborts only if end was never reached or
      // threw.
      rth = null;
   	}
  	  catch(Exception e)
  	  {
  		e.printStackTrace();
	    System.out.println("Exception: "+e.getMessage());
  	  }
  	  finally
  	  {
  		try
  		{
  		  if(rth!=null)
		  {
			// Errors from abort are swallowed so they do not replace the error already printed.
			rth.abort();
			rth = null;
		  }
  		}
  		catch(Exception e1)
  		{}
      }

  }


  public static void main(String[] args)
  {
    // Fills the three arguments the constructor expects: system user, system password and a fixed
    // base directory.
    String[] myArgs = new String[3];

    RoiProperties rp = new RoiProperties();
    myArgs[0] = rp.getRoiSystemUser();
	myArgs[1] = rp.getRoiSystemPassword();
    myArgs[2] = "c:\\projekte\\cvs\\agorum\\documentservice";

    new InstallDocumentService(myArgs);
    System.err.println("install end");
  } // main

} // class InstallDocumentService
