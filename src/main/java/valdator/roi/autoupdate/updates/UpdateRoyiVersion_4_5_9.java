/*
 * Copies every row of CRYPTKEYS and CRYPTKEYCLASSES into memory, drops both tables, recreates them
 * with MySQL DDL and writes the rows back. On the way, CRYPTKEYS key bytes are turned into MIME
 * Base64 text, and those text bytes become the new BLOB contents. CRYPTKEYCLASSES values are
 * written back unchanged. Between each DROP and its reinsertion, the rows exist only in the
 * in-memory lists, so each table's select loop must finish before that table is dropped.
 */
package valdator.roi.autoupdate.updates;

import valdator.autoupdate.common.DatabaseTools;
import valdator.autoupdate.common.UpdateModuleInterface;

import java.io.ByteArrayInputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import java.util.Base64;

public class UpdateRoyiVersion_4_5_9 implements UpdateModuleInterface {

	public UpdateRoyiVersion_4_5_9() {
		super();
	}

	/**
	 * @throws Exception
	 * 
	 */
	public void runUpdate(DatabaseTools dbTools, String deployPath)
			throws Exception {
		Connection conn = null;
		PreparedStatement pStmt = null;
		try {
			conn = dbTools.getConnection();
			// UPDATE CRYPTKEYS TABLE
			pStmt = conn
					.prepareStatement("SELECT IDENT, PRIVATEKEY, PUBLICKEY FROM CRYPTKEYS");
			// One CryptKeyBean per selected row, kept in a raw ArrayList and read back by index in
			// the reinsertion loop.
			ArrayList cryptKeys = new ArrayList();
			ResultSet rs = pStmt.executeQuery();
			while (rs.next()) {
				String ident = rs.getString(1);
				byte[] privKey = rs.getBytes(2);
				byte[] pubKey = rs.getBytes(3);
				// The MIME encoder breaks lines with CRLF every 76 characters, so a 100-byte key
				// becomes 136 Base64 characters plus one CRLF, 138 in all. A NULL column yields a
				// null array, which encodeToString rejects with a NullPointerException that
				// escapes the SQLException catch unwrapped.
				String privKeyB64 = Base64.getMimeEncoder()
						.encodeToString(privKey);
				String pubKeyB64 = Base64.getMimeEncoder()
						.encodeToString(pubKey);
				// Each public key's Base64 text goes to standard output, followed by an extra
				// blank line.
				System.out.println(pubKeyB64 + "\n");
				CryptKeyBean ckb = new CryptKeyBean();
				ckb.setIdent(ident);
				ckb.setPrivateKey(privKeyB64);
				ckb.setPublicKey(pubKeyB64);
				cryptKeys.add(ckb);
			}
			pStmt.close();
			pStmt = null;

			// Must run only after the select loop above has copied every row, since the old rows
			// are gone once this executes.
			pStmt = conn.prepareStatement("DROP TABLE CRYPTKEYS");
			pStmt.execute();
			pStmt.close();
			pStmt = null;

			// CRYPTKEYS Tabelle anlegen
			pStmt = conn
					.prepareStatement("CREATE TABLE CRYPTKEYS (IDENT          VARCHAR(255)  BINARY NOT NULL,"
							+"PUBLICKEY      BLOB          NOT NULL,"
							+"PRIVATEKEY     BLOB          NOT NULL,"
							+"PRIMARY KEY    CRYPTKEYS_PK (IDENT)) type=innodb");
			// IDENT is declared as the primary key here, so duplicate IDENT values in the saved
			// rows would make their INSERT fail partway through reinsertion.
			pStmt.execute();
			pStmt.close();
			pStmt = null;

			// Dump der alten CRYPTKEYS wieder einspielen
			int ckLen = cryptKeys.size();
			for (int i = 0; i < ckLen; i++) {
				CryptKeyBean ckb = (CryptKeyBean)cryptKeys.get(i);
				// getBytes uses the platform default charset; for ASCII-compatible charsets the
				// Base64 text gives one byte per character, so the 138-character example stores
				// 138 bytes.
				byte[] privKeyBytes = ckb.getPrivateKey().getBytes();
				ByteArrayInputStream privKeyIS = new ByteArrayInputStream(privKeyBytes, 0, privKeyBytes.length);
				byte[] pubKeyBytes = ckb.getPublicKey().getBytes();
				ByteArrayInputStream pubKeyIS = new ByteArrayInputStream(pubKeyBytes, 0, pubKeyBytes.length);
						
				// The column list puts PUBLICKEY before PRIVATEKEY, the reverse of the select
				// above, which is why parameter 2 takes the public stream and 3 the private one.
				pStmt = conn.prepareStatement("INSERT INTO CRYPTKEYS (IDENT, PUBLICKEY, PRIVATEKEY) VALUES (?, ?, ?)");
				pStmt.setString(1, ckb.getIdent());
				pStmt.setBinaryStream(2, pubKeyIS, pubKeyBytes.length);
				pStmt.setBinaryStream(3, privKeyIS, privKeyBytes.length);
				pStmt.executeUpdate();
				pStmt.close();
				pStmt = null;
				privKeyIS.close();
				pubKeyIS.close();
			}

			// UPDATE CRYPTKEYCLASSES TABLE
			pStmt = conn
					.prepareStatement("SELECT IDENT, CLASS FROM CRYPTKEYCLASSES");
			// Same in-memory copy for CRYPTKEYCLASSES; ident and class strings are stored as read,
			// with no encoding.
			ArrayList cryptKeyClasses = new ArrayList();
			rs = pStmt.executeQuery();
			while (rs.next()) {
				String ident = rs.getString(1);
				String clazz = rs.getString(2);
				CryptKeyClassesBean ckcb = new CryptKeyClassesBean();
				ckcb.setIdent(ident);
				ckcb.setClazz(clazz);
				cryptKeyClasses.add(ckcb);
			}
			pStmt.close();
			pStmt = null;

			pStmt = conn.prepareStatement("DROP TABLE CRYPTKEYCLASSES");
			pStmt.execute();
			pStmt.close();
			pStmt = null;

			// CRYPTKEYCLASSES Tabelle anlegen
			pStmt = conn
					.prepareStatement("CREATE TABLE CRYPTKEYCLASSES (IDENT          VARCHAR(255)  BINARY NOT NULL,"
							+"CLASS          VARCHAR(255)  BINARY NOT NULL) type=innodb");
			// Unlike CRYPTKEYS, this table is recreated without a primary key, so rows with equal
			// IDENT are all accepted on reinsertion.
			pStmt.execute();
			pStmt.close();
			pStmt = null;

			// Dump der alten CRYPTKEYCLASSES wieder einspielen
			int ckcLen = cryptKeyClasses.size();
			for (int i = 0; i < ckcLen; i++) {
				CryptKeyClassesBean ckcb = (CryptKeyClassesBean)cryptKeyClasses.get(i);		
				pStmt = conn.prepareStatement("INSERT INTO CRYPTKEYCLASSES (IDENT, CLASS) VALUES (?, ?)");
				pStmt.setString(1, ckcb.getIdent());
				pStmt.setString(2, ckcb.getClazz());
				pStmt.executeUpdate();
				pStmt.close();
				pStmt = null;
			}
		} catch (SQLException e) {
			// Only SQLExceptions are printed and wrapped in a plain Exception; runtime exceptions
			// pass through as they are.
			e.printStackTrace(System.err);
			throw new Exception(e);
		} finally {
			// Closes whichever statement was open when a step failed; every step nulls pStmt after
			// closing it, so an already closed statement is skipped, and a close error is
			// swallowed so it cannot replace the exception being thrown.
			try {
				if (pStmt != null) {
					pStmt.close();
					pStmt = null;
				}
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Carries one CRYPTKEYCLASSES row from the select loop to the reinsertion loop.
	 */
	private class CryptKeyClassesBean {
		private String ident = null;
		private String clazz = null;
		public String getIdent() {
			return ident;
		}
		public void setIdent(String ident) {
			this.ident = ident;
		}
		public String getClazz() {
			return clazz;
		}
		public void setClazz(String clazz) {
			this.clazz = clazz;
		}
	}
	
	/**
	 * Carries one CRYPTKEYS row; the key fields hold the Base64 text, not the original bytes.
	 */
	private class CryptKeyBean {
		private String ident = null;
		private String privateKey = null;
		private String publicKey = null;
		public String getIdent() {
			return ident;
		}
		public void setIdent(String ident) {
			this.ident = ident;
		}
		public String getPrivateKey() {
			return privateKey;
		}
		public void setPrivateKey(String privateKey) {
			this.privateKey = privateKey;
		}
		public String getPublicKey() {
			return publicKey;
		}
		public void setPublicKey(String publicKey) {
			this.publicKey = publicKey;
		}
	}
}
