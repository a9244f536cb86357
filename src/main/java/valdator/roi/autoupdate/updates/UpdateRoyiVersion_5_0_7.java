/*
 * Creates the IDX_SIACTIVE index on the SIACTIVE column of sessioninfoobject through
 * DatabaseTools, unless an index of that name already exists.
 */
package valdator.roi.autoupdate.updates;

import valdator.autoupdate.common.DatabaseTools;
import valdator.autoupdate.common.UpdateModuleInterface;
import valdator.commons.logging.ValdatorCoreStartDescLogger;

import java.sql.Connection;

public class UpdateRoyiVersion_5_0_7
    implements UpdateModuleInterface
{
  @Override
  public void runUpdate(DatabaseTools dbTools, String deployPath) throws Exception
  {
    ValdatorCoreStartDescLogger startLog = new ValdatorCoreStartDescLogger();
    Connection conn = dbTools.getConnection();
    String dbName = dbTools.getDatabaseName();

    startLog.writeDescToFile("Creating Indexes", "Creating IDX_SIACTIVE");
    // The existence check lets the update run again without failing on a duplicate index.
    if(!dbTools.indexExists("sessioninfoobject", "IDX_SIACTIVE", false, dbName))
    {
      dbTools.addIndex(conn, "sessioninfoobject", "IDX_SIACTIVE", "SIACTIVE");
    }
  }

}
