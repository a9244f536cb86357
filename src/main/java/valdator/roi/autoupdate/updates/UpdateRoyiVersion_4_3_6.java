/*
 * Appends three commented MetaDb global system cache settings to Roi.properties under the deploy
 * path: the maximum item count, the purge interval and the entry lifetime. Like the other append
 * updates, it only seeks to the end and writes. Running it twice leaves each key in the file
 * twice.
 */
package valdator.roi.autoupdate.updates;

import valdator.autoupdate.common.DatabaseTools;
import valdator.autoupdate.common.UpdateModuleInterface;

import java.io.RandomAccessFile;

public class UpdateRoyiVersion_4_3_6 implements UpdateModuleInterface{


    public void runUpdate(DatabaseTools dbTools, String deployPath) throws Exception{
		String propertyFile = deployPath + "/roi.ear/lib/properties.jar/" + "valdator/roi/properties/Roi.properties";
   		RandomAccessFile raf = new RandomAccessFile(propertyFile,"rw");   		
   		// Seeking to the current length means the block is added after all existing content.
   		raf.seek(raf.length());
   		
   		StringBuffer sBuffer = new StringBuffer();
   		
  		sBuffer.append("\n");
  		sBuffer.append("#\n");
  		sBuffer.append("# MetaDb - Global System Cache\n");
  		sBuffer.append("#\n");
  		sBuffer.append("valdator.roi.metadb.metaDbglobalsystemcachehandler.MaxItems=1000000\n");
  		sBuffer.append("#\n");
  		sBuffer.append("# in msec\n");
  		sBuffer.append("#\n");
  		sBuffer.append("valdator.roi.metadb.metaDbglobalsystemcachehandler.PurgeCacheInterval=60000\n");
  		sBuffer.append("#\n");
  		// The value below works out to 10 * 24 * 3600 * 1000 = 864000000 ms, which is 10 days.
  		sBuffer.append("# default = 10 * 24 * 3600 * 1000  -- 10 Days = 864000000 msec\n");
  		sBuffer.append("#\n");
  		sBuffer.append("valdator.roi.metadb.metaDbglobalsystemcachehandler.ChaeEntryLifeTime=864000000\n");
  		sBuffer.append("\n");
  		// The bytes are written in the platform default charset.
  		raf.write(sBuffer.toString().getBytes());
  		
  		raf.close();
	
        System.err.println("UpdateRoyiVersion_4_3_6 successfull");
    }
}
