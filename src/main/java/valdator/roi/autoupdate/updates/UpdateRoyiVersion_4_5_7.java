/*
 * Creates two MySQL InnoDB tables, CRYPTKEYS and CRYPTKEYCLASSES, each keyed by an IDENT column
 * and each given an extra index on IDENT. The four statements run in order on the dbTools
 * connection, with no catch and no success message.
 */
package valdator.roi.autoupdate.updates;

import valdator.autoupdate.common.DatabaseTools;
import valdator.autoupdate.common.UpdateModuleInterface;

import java.sql.Connection;
import java.sql.PreparedStatement;

/**
 *   Erzeugt die Tabellen CRYPTKEYS und CRYPTKEYCLASSES
 */
public class UpdateRoyiVersion_4_5_7 implements UpdateModuleInterface {
	public void runUpdate(final DatabaseTools dbTools, final String deployPath) throws Exception {

        final Connection conn = dbTools.getConnection();

        // Tabelle CRYPTKEYS anlegen
        PreparedStatement pStmt = conn.prepareStatement("CREATE TABLE CRYPTKEYS " +
        		"(IDENT          VARCHAR(255)  BINARY NOT NULL," +
        		"PUBLICKEY      LONGTEXT      NOT NULL," +
        		"PRIVATEKEY     LONGTEXT      NOT NULL," +
        		"PRIMARY KEY    CRYPTKEYS_PK (IDENT)) type=innodb");
        pStmt.execute();
        pStmt.close();
        pStmt = null;
        
        // This index covers the same IDENT column that the primary key already covers.
        pStmt = conn.prepareStatement("ALTER TABLE CRYPTKEYS ADD INDEX CRYPTKEYS_IDENT_IDX (IDENT)");
        pStmt.execute();
        pStmt.close();
        pStmt = null;

        // Tabelle CRYPTKEYCLASSES anlegen
        pStmt = conn.prepareStatement("CREATE TABLE CRYPTKEYCLASSES " +
        		"(IDENT          VARCHAR(255)  BINARY NOT NULL," +
        		"CLASS          LONGTEXT      NOT NULL) type=innodb");
        pStmt.execute();
        pStmt.close();
        pStmt = null;
        
        // Without a key on this table, this index is what backs lookups by IDENT.
        pStmt = conn.prepareStatement("ALTER TABLE CRYPTKEYCLASSES ADD INDEX CRYPTKEYCLASSES_IDENT_IDX (IDENT)");
        pStmt.execute();
        pStmt.close();
        pStmt = null;        
	}
}
