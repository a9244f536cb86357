/*
 * Adds the ALO_IDENT_VALUE1_IDX index over IDENT and VALUE1 of attributelookupobject. It goes
 * through DatabaseTools on a connection tied to the session and checks first whether the index
 * exists, so a second run creates nothing.
 */
package valdator.roi.autoupdate.updates;

import valdator.autoupdate.common.DatabaseTools;
import valdator.commons.logging.ValdatorCoreStartDescLogger;
import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.ejb.common.ConnectionUtils;
import valdator.roi.ejb.common.SessionController;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class UpdateApplicationRoyiVersion_5_3_7 implements UpdateApplicationModuleInterface {

    public void runUpdate(SessionController sessionController, String deployPath) throws Exception {

        ValdatorCoreStartDescLogger descLogger = new ValdatorCoreStartDescLogger();

        // create index
        try (Connection conn = new ConnectionUtils(sessionController).getConnection()) {

            DatabaseTools databaseTools = new DatabaseTools(conn);

            // The database name drives both the existence check and the choice of column syntax
            // below.
            String dbname = databaseTools.getDatabaseName();
            // This entry is logged before the check, so it also appears when the index already
            // exists.
            descLogger.writeDescToFile("Creating Indexes", "Creating ALO_IDENT_VALUE1_IDX");

            if (!databaseTools.indexExists("attributelookupobject", "ALO_IDENT_VALUE1_IDX", false, dbname)) {
                List<String> columns = new ArrayList<>();
                // Calling equals on the literal means a null name falls to the plain-column
                // branch.
                if ("mysql".equals(dbname)) {
                    // MYSQL needs a prefix length for VARCHAR
                    columns.add("IDENT(80)");
                } else {
                    columns.add("IDENT");
                }
                columns.add("VALUE1");

                // One flag per column, in the same order as columns.
                List<Boolean> isStringColumn = new ArrayList<>();
                isStringColumn.add(true);
                isStringColumn.add(true);

                databaseTools.addIndex(conn, "attributelookupobject", "ALO_IDENT_VALUE1_IDX", columns, isStringColumn, false, dbname);
            }

        }

    }

}
