/*
 * Ensures the ROI_SEQUENCE counter in sequence_t is ahead of every id already stored. It takes the
 * largest id across globalobject, internalobject and databaseobject and compares it with the
 * current sequence value. When the sequence has not passed that maximum, it moves the sequence to
 * the maximum plus 1000.
 */
package valdator.roi.autoupdate.recurring;

import valdator.autoupdate.common.DatabaseTools;
import valdator.autoupdate.common.UpdateModuleInterface;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/*
 * check_for_sequence
 *
 * Checks if the sequence in the database is still counting correctly or needs to be adapted.
 *
 */
public class CheckSequenceNumber implements UpdateModuleInterface {

    @Override
    public void runUpdate(DatabaseTools dbTools, String deployPath) throws Exception {
        // The connection is owned by dbTools and stays open after this method.
        final Connection connection = dbTools.getConnection();

        { // find max value of id the database
            // Starting at 0, with getLong mapping SQL NULL to 0, means an empty table cannot lower
            // the maximum.
            long maxId = 0;
            try (PreparedStatement globalStatement = connection.prepareStatement("select max(id) from globalobject");
                    ResultSet resultSet = globalStatement.executeQuery()) {
                resultSet.next();
                final Long id = resultSet.getLong(1);
                if (id > maxId) {
                    maxId = id;
                }
            }
            try (PreparedStatement internalStatement = connection.prepareStatement("select max(id) from internalobject");
                    ResultSet resultSet = internalStatement.executeQuery()) {
                resultSet.next();
                final Long id = resultSet.getLong(1);
                if (id > maxId) {
                    maxId = id;
                }
            }
            try (PreparedStatement databaseStatement = connection.prepareStatement("select max(id) from databaseobject");
                    ResultSet resultSet = databaseStatement.executeQuery()) {
                resultSet.next();
                final Long id = resultSet.getLong(1);
                if (id > maxId) {
                    maxId = id;
                }
            }

            try (PreparedStatement sequenceStatement = connection
                    .prepareStatement("select sequence_id from sequence_t where sequence_ident='ROI_SEQUENCE'");
                    ResultSet resultSet = sequenceStatement.executeQuery()) {
                resultSet.next();
                final Long seqId = resultSet.getLong(1);
                // Equality counts as wrong too, because the sequence must exceed every existing
                // id.
                if (seqId <= maxId) {
                    System.err.println("Sequence ID is wrong: " + seqId + ", but it should be greater than: " + maxId);
                    // seq has to be set newer
                    try (PreparedStatement updateStatement = connection
                            .prepareStatement("update sequence_t set sequence_id=? where sequence_ident='ROI_SEQUENCE'")) {
                        // Example: a maximum id of 5000 and a sequence of 4990 give a new sequence
                        // of 6000, leaving a gap of 1000 above the highest id.
                        updateStatement.setLong(1, maxId + 1000);
                        updateStatement.execute();
                    }
                }
            }
        }

    }
}
