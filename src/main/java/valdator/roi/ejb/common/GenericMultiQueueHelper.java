package valdator.roi.ejb.common;

import valdator.commons.logging.Log;
import valdator.roi.ejb.database.common.DatabaseInterface;
import valdator.roi.ejb.database.common.DatabaseUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

/**
 * Generic multi-queue helper for storing entries and retrieving them from a
 * queue. Additionally a data field is available for additional data when
 * creating an entry. The sort order of the entries will be determined by a
 * database-based autoincrement field.
 * 
 */
public class GenericMultiQueueHelper
{
	public static final String TRANSACTION_KEY = GenericMultiQueueHelper.class
	        .getName();
	
	/**
	 * Wird auf true gesetzt, wenn mehr Einträge zurückgegeben werden können,
	 * als mit maxAmount vorgegeben.
	 */
	private boolean hasMoreQueueEntries;
	
	/**
	 * Only meaningful after getQueueEntries was called with a maxAmount other than -1.
	 */
	public boolean hasMoreQueueEntries()
	{
		return this.hasMoreQueueEntries;
	}
	
	/**
	 * Erzeugt einen Eintrag in der Liste
	 * 
	 * @param id
	 *            Die ID um den Eintrag zu adressieren
	 * @param ident
	 *            Der Identifikator um den Eintrag zu adressieren
	 * @throws Exception
	 */
	public void createQueueEntry(Long id, String ident)
	        throws Exception
	{
		createQueueEntry(id, ident, null);
	}
	
	/**
	 * Erzeugt einen Eintrag in der Liste mit den übergebenen Daten
	 * 
	 * @param id
	 *            Die ID um den Eintrag zu adressieren
	 * @param ident
	 *            Der Identifikator um den Eintrag zu adressieren
	 * @param data
	 *            Beliebige Daten, die im Eintrag gehalten werden
	 * @throws Exception
	 */
	public void createQueueEntry(Long id, String ident, String data)
	        throws Exception
	{
		// The insert is handed to Transaction.whileCommit instead of being run here directly. The
		// key is the class name plus id and ident, e.g.
		// "valdator.roi.ejb.common.GenericMultiQueueHelper_42_mail" for id 42 and ident "mail".
		// Failures inside the handler are only logged as warnings and never reach the caller.
		Transaction.whileCommit(TRANSACTION_KEY + "_" + id + "_" + ident,
		        new RoiTransactionHandler.SafeHandler()
				{
					@Override
					public void run()
					{
						try
						{
							createQueueEntryDirect(id, ident, data);
						}
						catch (Exception e)
						{
							Log.warning(e);
						}
					}
				});
	}
	
	/**
	 * Erzeugt einen Eintrag in der Liste mit den übergebenen Daten
	 * 
	 * @param id
	 *            Die ID um den Eintrag zu adressieren
	 * @param ident
	 *            Der Identifikator um den Eintrag zu adressieren
	 * @param data
	 *            Beliebige Daten, die im Eintrag gehalten werden
	 * @throws Exception
	 */
	protected void createQueueEntryDirect(Long id, String ident, String data)
	        throws Exception
	{
		ConnectionUtils connectionUtils = new ConnectionUtils(null);
		try
		{
			
			try (RoiTransactionHandler transactionHandler = new RoiTransactionHandler())
			{
				transactionHandler.begin(true);
				
				try (Connection conn = connectionUtils.getConnection();)
				{
					// There is no existence check, so the same id and ident may be queued many
					// times. Each row gets its own sortid from the database.
					String insert = "insert into genericmultiqueue (id, ident, data) values (?, ?, ?)";
					try (PreparedStatement ps = conn.prepareStatement(insert))
					{
						ps.setLong(1, id);
						ps.setString(2, ident);
						ps.setString(3, data);
						ps.execute();
					}
				}
				
				transactionHandler.end();
			}
		}
		catch (Exception e)
		{
			// Errors, including a null id failing at setLong, are printed to stderr and not
			// rethrown.
			e.printStackTrace(System.err);
		}
	}
	
	/**
	 * liefert alle Einträge mit einem bestimmten {@code id} und
	 * {@code ident}.<br>
	 * <u>Hinweis</u>: ACHTUNG, kann viele Einträge liefern
	 * 
	 * @return Die Liste mit den Einträgen.
	 * @throws Exception
	 */
	public List<GenericMultiQueueBean> getQueueEntries(Long id, String ident)
	        throws Exception
	{
		return getQueueEntries(id, ident, -1L);
	}
	
	/**
	 * liefert alle Einträge mit einem bestimmten {@code id} und
	 * {@code ident}, maximal jedoch {@code maxAmount} Einträge. Bei -1 wird
	 * alles geliefert.
	 * 
	 * @return Die Liste mit den Einträgen je nach Filtereinstellung.
	 * @throws Exception
	 */
	public List<GenericMultiQueueBean> getQueueEntries(Long id, String ident,
	        long maxAmount
	)
	        throws Exception
	{
		return getQueueEntries(id, ident, maxAmount, 0L);
	}
	
	/**
	 * liefert alle Einträge mit einem bestimmten {@code id} und
	 * {@code ident}, maximal jedoch {@code maxAmount} Einträge, gefiltert
	 * über {@code minSortId}. Bei -1 für {@code maxAmount} wird alles
	 * geliefert.
	 * 
	 * @return Die Liste mit den Einträgen je nach Filtereinstellung.
	 * @throws Exception
	 */
	public List<GenericMultiQueueBean> getQueueEntries(Long id, String ident,
	        long maxAmount,
	        long minSortId
	)
	        throws Exception
	{
		ConnectionUtils connectionUtils = new ConnectionUtils(null);
		
		List<GenericMultiQueueBean> result = new ArrayList<GenericMultiQueueBean>();
		long amount = 0;
		// Reset on every call, so hasMoreQueueEntries() reflects only the latest getQueueEntries
		// call on this instance.
		this.hasMoreQueueEntries = false;
		
		DatabaseUtils dbu = new DatabaseUtils();
		DatabaseInterface dbi = dbu.getDatabaseInterfaceImpl();
		
		try
		{
			try (RoiTransactionHandler transactionHandler = new RoiTransactionHandler())
			{
				transactionHandler.begin(true);
				
				try (Connection conn = connectionUtils.getConnection();)
				{
					try (PreparedStatement psel = dbi
					        .getGenericMultiQueueSelect(conn, id, ident, maxAmount,
					                minSortId);)
					{
						try (ResultSet rs = psel.executeQuery())
						{
							while (rs.next())
							{
								GenericMultiQueueBean b = new GenericMultiQueueBean();
								// Columns are read by position: id, sortid, ident, data. The
								// select from the database interface must deliver them in that
								// order.
								b.id = rs.getLong(1);
								b.sortId = rs.getLong(2);
								b.ident = rs.getString(3);
								b.data = rs.getString(4);
								result.add(b);
								
								amount++;
								// Checked after the row is added, so when the select yields more
								// than maxAmount rows the list holds maxAmount + 1 entries. For
								// example, maxAmount 10 gives 11 entries and sets the flag. With
								// maxAmount 0 the first row is returned and the flag is set. A
								// maxAmount of -1 never stops early.
								if (maxAmount != -1L && amount > maxAmount)
								{
									// Derzeit wird sowohl tatsaechlich abgeschnitten
									// als auch ueber hasMoreQueueEntries
									// rausgegeben.
									this.hasMoreQueueEntries = true;
									break;
								}
							}
						}
					}
				}
				
				transactionHandler.end();
			}
		}
		catch (Exception e)
		{
			// Any failure is printed to stderr and the entries read so far are returned, so an
			// empty list does not prove the queue is empty.
			e.printStackTrace(System.err);
		}
		
		return result;
	}
	
	/**
	 * Entfernt einen bestimmten Eintrag aus der Liste.
	 * 
	 * @param b
	 *            Das {@code GenericMultiQueueBean} das die Daten des
	 *            zu loeschenden Eintrages handelt.
	 * @throws Exception
	 */
	public void deleteQueueEntry(GenericMultiQueueBean b)
	        throws Exception
	{
		deleteQueueEntry(b.id, b.sortId, b.ident);
	}
	
	/**
	 * Entfernt einen bestimmten Eintrag aus der Liste.
	 * 
	 * @param id
	 *            Die ID des zu löschenden Eintrages
	 * @param sortId
	 *            Die eindeutige sortId des zu löschenden Eintrages
	 * @param ident
	 *            Der Identifikator des zu löschenden Eintrages
	 * @throws Exception
	 */
	public void deleteQueueEntry(Long id, Long sortId, String ident)
	        throws Exception
	{
		// sortId is part of the key, so deleting one entry and deleting all entries of a pair
		// (null sortId, which appears as "null" in the key) get different keys.
		Transaction.whileCommit(TRANSACTION_KEY + "_" + id + "_" + sortId
		        + "_" + ident,
		        new RoiTransactionHandler.SafeHandler()
				{
					@Override
					public void run()
					{
						try
						{
							deleteQueueEntryDirect(id, sortId, ident);
						}
						catch (Exception e)
						{
							Log.warning(e);
						}
					}
				});
	}
	
	/**
	 * Entfernt einen bestimmten Eintrag aus der Liste.
	 * 
	 * @param id
	 *            Die ID des zu löschenden Eintrages
	 * @param sortId
	 *            Die eindeutige sortId des zu löschenden Eintrages
	 * @param ident
	 *            Der Identifikator des zu löschenden Eintrages
	 * @throws Exception
	 */
	protected void deleteQueueEntryDirect(Long id, Long sortId, String ident)
	        throws Exception
	{
		ConnectionUtils connectionUtils = new ConnectionUtils(null);
		
		try (RoiTransactionHandler transactionHandler = new RoiTransactionHandler())
		{
			try (Connection conn = connectionUtils.getConnection();)
			{
				transactionHandler.begin(true);
				
				// A null sortId widens the delete to every entry with this id and ident. With a
				// sortId only that single entry is removed.
				if (sortId != null)
				{
					boolean hasEntries = false;
					// The delete runs only if this select finds a matching row. No match leaves
					// the table untouched and still ends the transaction.
					try (PreparedStatement ps = conn.prepareStatement(
					        "select * from genericmultiqueue where id=? and sortid=? and ident=?");)
					{
						// id is unboxed here, so a null id throws NullPointerException out of this
						// method. Called through deleteQueueEntry, that ends up as a logged
						// warning.
						ps.setLong(1, id);
						ps.setLong(2, sortId);
						ps.setString(3, ident);
						try (ResultSet rs = ps.executeQuery())
						{
							hasEntries = rs.next();
						}
					}
					if (hasEntries)
					{
						// Eintrag loeschen
						try (PreparedStatement psDelete = conn
						        .prepareStatement(
						                "delete from genericmultiqueue where id=? and sortid=? and ident=?");)
						{
							psDelete.setLong(1, id);
							psDelete.setLong(2, sortId);
							psDelete.setString(3, ident);
							psDelete.execute();
						}
					}
				}
				else
				{
					boolean hasEntries = false;
					try (PreparedStatement ps = conn.prepareStatement(
					        "select * from genericmultiqueue where id=? and ident=?");)
					{
						ps.setLong(1, id);
						ps.setString(2, ident);
						try (ResultSet rs = ps.executeQuery())
						{
							hasEntries = rs.next();
						}
					}
					if (hasEntries)
					{
						// Eintrag loeschen
						try (PreparedStatement psDelete = conn
						        .prepareStatement(
						                "delete from genericmultiqueue where id=? and ident=?");)
						{
							psDelete.setLong(1, id);
							psDelete.setString(2, ident);
							psDelete.execute();
						}
					}
				}
				transactionHandler.end();
			}
		}
	}
	
	/**
	 * liefert die Anzahl der Einträge mit einem bestimmten {@code ident}.
	 * 
	 * @param ident
	 *            Der Identifikator um den Eintrag zu adressieren
	 * @return Die Anzahl der Einträge mit diesem {@code ident}.
	 * @throws Exception
	 */
	public long getQueueEntryCount(String ident)
	        throws Exception
	{
		ConnectionUtils connectionUtils = new ConnectionUtils(null);
		String select = null;
		
		long count = 0;
		// Counts across all ids for this ident, outside any transaction. Returns 0 when no row
		// comes back.
		select = "select count(*) from genericmultiqueue where ident=?";
		try (Connection conn = connectionUtils.getConnection();)
		{
			try (PreparedStatement psel = conn.prepareStatement(select);)
			{
				psel.setString(1, ident);
				try (ResultSet rs = psel.executeQuery())
				{
					if (rs.next())
						count = rs.getLong(1);
				}
			}
		}
		
		return count;
	}
	
}
