/*
 * Appends a commented ReconnectTimeOut entry of 5000 ms to Roi.properties under the deploy path.
 * Running it again appends the entry a second time.
 */
package valdator.roi.autoupdate.updates;

import valdator.autoupdate.common.DatabaseTools;
import valdator.autoupdate.common.UpdateModuleInterface;

import java.io.RandomAccessFile;

public class UpdateRoyiVersion_4_3_5 implements UpdateModuleInterface{


    public void runUpdate(DatabaseTools dbTools, String deployPath) throws Exception{

   		// The properties file is addressed as a plain path under the deployed properties.jar
   		// directory.
   		String propertyFile = deployPath + "/roi.ear/lib/properties.jar/" + "valdator/roi/properties/Roi.properties";
   		
   		RandomAccessFile raf = new RandomAccessFile(propertyFile,"rw");   		
   		// Mode "rw" creates the file if it is missing; seeking to its length makes the write below
   		// append.
   		raf.seek(raf.length());
   		
   		
  		StringBuffer sBuffer = new StringBuffer();

  		sBuffer.append("\n");
  		sBuffer.append("#\n");
  		sBuffer.append("# the time adapters need to idle, before a reconnect  is tried (in ms)\n");
  		sBuffer.append("#\n");
  		sBuffer.append("valdator.roi.adapter.ReconnectTimeOut=5000\n");		
   		
  		// getBytes uses the platform default charset.
  		raf.write(sBuffer.toString().getBytes());  		
  		raf.close();
	
        System.err.println("UpdateRoyiVersion_4_3_5 successfull");
    }
}
