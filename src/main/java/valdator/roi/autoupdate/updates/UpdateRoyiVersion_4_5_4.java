/*
 * Rewrites the PASSWORD column of roicredentialmanager for each row whose NTPASSWORD is non-empty.
 * For each such row, it looks up the user id by distinguished name in directoryuserobject. It then
 * finds that user's home folder through userprofileobject and primaryuserprofileobject. These two
 * ids seed an EncoderHandler that turns the stored NT value into a password, which
 * NTLMEncryption.getAsHex converts before it is written back. Rows with an empty NT value or no
 * matching user are logged to System.err and left unchanged.
 */
package valdator.roi.autoupdate.updates;

import valdator.autoupdate.common.DatabaseTools;
import valdator.autoupdate.common.UpdateModuleInterface;
import valdator.commons.encrypt.ntlm.EncoderHandler;
import valdator.commons.encrypt.ntlm.NTLMEncryption;
import valdator.commons.utils.ChallengeGenerator;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 *   Wandelt die Passwörter der Users in NTLM-Passwörter um
 */
public class UpdateRoyiVersion_4_5_4 implements UpdateModuleInterface {
	public void runUpdate(final DatabaseTools dbTools, final String deployPath) throws Exception {
        final Connection conn = dbTools.getConnection();
        PreparedStatement pStmt = null;
        ResultSet rs = null;
                
        pStmt = conn.prepareStatement("select DISTINGUISHEDNAME, PASSWORD, NTPASSWORD, LMPASSWORD from roicredentialmanager");
        rs = pStmt.executeQuery();
        
        // The outer result set stays open while nested statements, including updates, run on the
        // same connection.
        while(rs.next()) {
        	final String name = rs.getString(1);
        	@SuppressWarnings("unused")
			final String password = rs.getString(2);
        	final String ntPw = rs.getString(3);
        	@SuppressWarnings("unused")
			final String lmPw = rs.getString(4);
        	
        	// A null or empty NTPASSWORD skips the row, and its PASSWORD keeps its old value.
        	if(ntPw != null && ntPw.length() > 0) {
        		System.err.println("Chaning password of: " + name);
        		PreparedStatement pStmt1 = conn.prepareStatement("select id from directoryuserobject where DISTINGUISHEDNAME=?");
        		pStmt1.setString(1, name);
        		ResultSet rSet1 = pStmt1.executeQuery();
        		// When no user matches, next() returns false and getLong throws; the catch turns
        		// that into userId -1, so the row is skipped below.
        		rSet1.next();
        		long userId = -1l;
        		try {
        			userId = rSet1.getLong(1);
				} catch (final Exception e) {
					// no matching user: userId stays -1
				}
				rSet1.close();
				pStmt1.close();
        		
        		if(userId != -1l) {
        			// The user id is concatenated into the SQL. If no profile row matches, getLong
        			// below throws and ends the whole run.
        			pStmt1 = conn.prepareStatement("select a.homefolder from primaryuserprofileobject a, userprofileobject b where a.id=b.id and b.directoryuserobject=" + userId);
            		rSet1 = pStmt1.executeQuery();
            		rSet1.next();
            		final long homeFolderId = rSet1.getLong(1);
            		rSet1.close();
            		pStmt1.close();
            		
            		// Both ids are passed as decimal strings, for example userId 42 and
            		// homeFolderId 1007 give "42" and "1007".
            		final EncoderHandler eh = new EncoderHandler("" + userId, "" + homeFolderId);
        			
            		final String orgPassword = eh.getPassword(ntPw);
            		
            		final NTLMEncryption ntlm = new NTLMEncryption();
               
            		final String ntlmPassword = ntlm.getAsHex(orgPassword, ChallengeGenerator.getChallenge(8));
            		
            		// The update is keyed by distinguished name, so every credential row with that
            		// name receives the new value.
            		final PreparedStatement pStmt2 = conn.prepareStatement("update roicredentialmanager set password=? where DISTINGUISHEDNAME=?");
            		pStmt2.setString(1, ntlmPassword);
            		pStmt2.setString(2, name);
            		pStmt2.execute();
            		pStmt2.close();
        		} else {
        			System.err.println("invalid user, has credential, but on user: " + name);
        		}        		
        	} else {
        		System.err.println("User not valid, don't change: " + name);
        	}
        }
        
        // Closing the statement also closes its result set rs, under JDBC rules.
        pStmt.close();
        pStmt = null;
                
        System.err.println("UpdateRoyiVersion_4_5_4 successfull");
	}
}
