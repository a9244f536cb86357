package valdator.roi.ejb.common;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

/**
 * Generic queue helper for storing entries and retrieving them from a queue.
 * The sort order of the entries will be determined by a database-based
 * autoincrement field.
 * 
 */
public class GenericQueueHelper
{
	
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
		ConnectionUtils connectionUtils = new ConnectionUtils(null);
		
		try
		{
			try (RoiTransactionHandler transactionHandler = new RoiTransactionHandler())
			{
				transactionHandler.begin(true);
				
				try (Connection conn = connectionUtils.getConnection();)
				{
					String select = "select * from genericqueue where ID = ? and ident=?";
					try (PreparedStatement psel = conn.prepareStatement(select);)
					{
						psel.setLong(1, id);
						psel.setString(2, ident);
						try (ResultSet rs = psel.executeQuery())
						{
							// Insert only when no row with this id and ident exists, so each pair
							// is queued at most once. A repeated call keeps the original sortid
							// and therefore its position.
							if (!rs.next())
							{
								String insert = "insert into genericqueue (ID, ident) values (?, ?)";
								
								try (PreparedStatement ps = conn
								        .prepareStatement(insert);)
								{
									ps.setLong(1, id);
									ps.setString(2, ident);
									ps.execute();
								}
							}
						}
					}
				}
				
				transactionHandler.end();
			}
		}
		catch (Exception ex)
		{
			// Failures, including a null id at setLong, are printed to stderr and rethrown, so
			// the caller can tell that the entry was not stored.
			ex.printStackTrace(System.err);
			throw ex;
		}
		
	}
	
	/**
	 * liefert die ID der Einträge mit einem bestimmten {@code ident}.<br>
	 * <u>Hinweis</u>: ACHTUNG, kann viele Einträge liefern
	 * 
	 * @return Die Liste mit den IDs.
	 * @throws Exception
	 */
	public List<Long> getQueueEntries(Long id, String ident)
	        throws Exception
	{
		ConnectionUtils connectionUtils = new ConnectionUtils(null);
		
		List<Long> result = new ArrayList<Long>();
		String select = null;
		
		// A null id selects every entry with this ident. Either way the ids come back in ascending
		// sortid, the order the database assigned on insert.
		if (id == null)
			select = "select id from genericqueue where ident=? order by sortid asc";
		else
			select = "select id from genericqueue where ID = ? and ident=? order by sortid asc";
		
		// As in createQueueEntry, errors here propagate to the caller.
		try (RoiTransactionHandler transactionHandler = new RoiTransactionHandler())
		{
			transactionHandler.begin(true);
			
			try (Connection conn = connectionUtils.getConnection();)
			{
				try (PreparedStatement psel = conn.prepareStatement(select);)
				{
					if (id == null)
					{
						psel.setString(1, ident);
					}
					else
					{
						psel.setLong(1, id);
						psel.setString(2, ident);
					}
					
					try (ResultSet rs = psel.executeQuery())
					{
						while (rs.next())
						{
							Long resId = rs.getLong(1);
							result.add(resId);
						}
					}
				}
			}
			
			transactionHandler.end();
		}
		
		return result;
	}
	
	/**
	 * Entfernt einen bestimmten Eintrag aus der Liste.
	 * 
	 * @param id
	 *            Die ID des zu löschenden Eintrages
	 * @param ident
	 *            Der Identifikator des zu löschenden Eintrages
	 * @throws Exception
	 */
	public void deleteQueueEntry(Long id, String ident)
	        throws Exception
	{
		ConnectionUtils connectionUtils = new ConnectionUtils(null);
		
		try (RoiTransactionHandler transactionHandler = new RoiTransactionHandler())
		{
			
			try (Connection conn = connectionUtils.getConnection();)
			{
				transactionHandler.begin(true);
				
				try (PreparedStatement ps = conn.prepareStatement(
				        "select sortid from genericqueue where id=? and ident=?");)
				{
					ps.setLong(1, id);
					ps.setString(2, ident);
					try (ResultSet rs = ps.executeQuery())
					{
						// Every row with this id and ident is deleted one by one by its sortid. If
						// none is found nothing is deleted. A null id throws NullPointerException
						// at setLong.
						while (rs.next())
						{
							long sortId = rs.getLong(1);
							
							// Eintrag loeschen
							try (PreparedStatement psDel = conn
							        .prepareStatement(
							                "delete from genericqueue where ID=? and ident=? and sortid=?");)
							{
								psDel.setLong(1, id);
								psDel.setString(2, ident);
								psDel.setLong(3, sortId);
								psDel.execute();
							}
						}
					}
				}
				transactionHandler.end();
				
			}
		}
	}
}
