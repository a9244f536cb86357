/*
 * Manually tests conversion through a running office. It bootstraps a local UNO context, resolves
 * the office service manager over a socket on port 8100, and converts a fixed .doc into a
 * temporary file with OOfficeUtils.convertFiles. If that file exists, it is then converted to
 * text. Any exception is printed to standard error.
 */
package valdator.documentservice.server.test;

import valdator.documentservice.client.common.DefaultDocumentServiceStatisticHolder;
import valdator.documentservice.client.common.DocumentServiceStatisticHolder;
import valdator.documentservice.server.common.OOfficeUtils;

import com.sun.star.bridge.XUnoUrlResolver;
import com.sun.star.lang.XMultiComponentFactory;
import com.sun.star.uno.UnoRuntime;
import com.sun.star.uno.XComponentContext;

import java.io.File;

public class TestOpenOffice
{

  public void test()
  {
    try
    {
       // This local context is used only to create the UnoUrlResolver that reaches the office
       // process.
       XComponentContext xcomponentcontext = com.sun.star.comp.helper.Bootstrap.createInitialComponentContext( null );
	   XMultiComponentFactory xmulticomponentfactory = xcomponentcontext.getServiceManager();
	   Object objectUrlResolver = xmulticomponentfactory.createInstanceWithContext(
	          "com.sun.star.bridge.UnoUrlResolver",xcomponentcontext );
	   XUnoUrlResolver xurlresolver = UnoRuntime.queryInterface(
	          XUnoUrlResolver.class,objectUrlResolver);
	   // Throws if nothing listens on that host and port; the catch below only prints it. The host
	   // of the office is the system property officeHost (this machine unless given).
	   Object objectInitial = xurlresolver.resolve(
	          "uno:socket,host=" + System.getProperty("officeHost", "127.0.0.1") + ",port=8100;urp;StarOffice.ServiceManager");

       xmulticomponentfactory.getAvailableServiceNames();
       
       DocumentServiceStatisticHolder statHolder = new  DefaultDocumentServiceStatisticHolder();
       OOfficeUtils ooUtils = new OOfficeUtils();
       
       File in = new File("c:/temp/docs/test.doc");
       File out = new File("c:/temp/docs/test.txt");

       // The first conversion writes to the output path plus ".tmp", here test.txt.tmp, and the
       // text file is built from that.
       File outputFileTmp = new File(out.getAbsolutePath()+".tmp");
       
       boolean showWindow = false;
       // objectInitial, the remote service manager, is passed as a plain Object, with an empty
       // string and no visible window.
       ooUtils.convertFiles(
			statHolder ,in, outputFileTmp, objectInitial, "", showWindow);

       // If no intermediate file appears, text conversion is skipped but the success message still
       // prints.
       if (outputFileTmp.exists())
       {  
    	   ooUtils.convertOOfficeToText(
              statHolder ,outputFileTmp ,out );
       }
       System.out.println("Finished successfully");
    }
    catch( Exception e )
    {
       e.printStackTrace( System.err );
    }
  }

  public static void main(String[] args)
  {
    TestOpenOffice too = new TestOpenOffice();
    too.test();
  }

}
