/*
 * Verifies that a MySQL server has the settings this application needs, and does nothing for any
 * other database name. It reads four server variables in turn with show variables and takes the
 * value column. On the first setting that does not match, it throws an Exception naming the
 * required my.ini/my.cnf line, so later settings are not checked in that run.
 */
package valdator.roi.autoupdate.recurring;

import valdator.autoupdate.common.DatabaseTools;
import valdator.autoupdate.common.UpdateModuleInterface;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/*
 * check_mysql_settings
 *
 * Checks if my.ini (windows) or my.cnf (linux) is configured correctly
 * (MySQL only).
 *
 */
public class CheckMySqlSettings implements UpdateModuleInterface {

    @Override
    public void runUpdate(DatabaseTools dbTools, String deployPath) throws Exception {
        // The connection comes from dbTools and is not closed here; only the statements and result
        // sets are.
        final Connection connection = dbTools.getConnection();
        final String dbName = dbTools.getDatabaseName();
        final String more = "my.ini (Windows) is normally in your data directory. my.cnf (Linux) is normally in /etc/mysql. Please add the values below the mysqld-section. After changing, please stop valdator core, restart your database and start valdator core again.";
        if (dbName.equals("mysql")) {
            String value, tx, qc, lc, ps;
            try (PreparedStatement isolationStatement = connection.prepareStatement("show variables like 'tx_isolation'")) {
                try (ResultSet resultSet = isolationStatement.executeQuery()) {
                    resultSet.next();
                    // Column 2 of a show variables row is the value; column 1 is the variable
                    // name.
                    value = resultSet.getString(2);
                    tx = "transaction-isolation=READ-COMMITTED";
                    // The comparison ignores case, so read-committed also passes.
                    if (!value.equalsIgnoreCase("READ-COMMITTED")) {
                        throw new Exception("Wrong transaction isolation level in database ('" + value + "'), please set following value in your my.ini/my.cnf: " + tx + ". " + more);
                    }
                }
            }

            try (PreparedStatement cacheStatement = connection.prepareStatement("show variables like 'query_cache_type'")) {
                try (ResultSet resultSet = cacheStatement.executeQuery()) {
                    resultSet.next();
                    value = resultSet.getString(2);
                    qc = "query_cache_type=0";
                    // Both the numeric and the named form of a disabled query cache are accepted.
                    if (!(value.equalsIgnoreCase("0") || value.equalsIgnoreCase("OFF"))) {
                        throw new Exception("Query caching is enabled, that is not allowed with valdator core.  Please set following value in your my.ini/my.cnf: " + qc
                                + ". " + more);
                    }
                }
            }

            try (PreparedStatement caseStatement = connection.prepareStatement("show variables like 'lower_case_table_names'")) {
                try (ResultSet resultSet = caseStatement.executeQuery()) {
                    resultSet.next();
                    value = resultSet.getString(2);
                    lc = "lower_case_table_names=1";
                    // Only the exact value 1 passes; 0 or 2 fail.
                    if (!value.equalsIgnoreCase("1")) {
                        throw new Exception("Please set following value in your my.ini/my.cnf: " + lc + ". " + more);
                    }
                }
            }

            try (PreparedStatement packetStatement = connection.prepareStatement("show variables like 'max_allowed_packet'")) {
                try (ResultSet resultSet = packetStatement.executeQuery()) {
                    resultSet.next();
                    value = resultSet.getString(2);
                    // The value is a byte count: 1048576 fails the check, while 2M as set in the
                    // config, 2097152, passes because the threshold is 2000000.
                    Long packetSize = Long.parseLong(value);
                    ps = "max_allowed_packet=2M";
                    if (packetSize < 2000000) {
                        throw new Exception(
                                "Max allowed Packet Size is too small, please specifiy at least 2M. " + "Please set following value in your my.ini/my.cnf: " + ps + ". " + more);
                    }
                }
            }
        }
    }
}
