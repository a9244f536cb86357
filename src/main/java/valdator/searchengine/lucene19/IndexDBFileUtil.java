/*
 * Stores index files as database rows keyed by file name plus this instance's directory name, and
 * hands out streams over them. Each public method opens its own connection through ConnectionUtils
 * for the session, runs SQL text supplied by the DatabaseInterface, and turns SQLException into
 * IOException. Reading and writing is done by FastIndexDBInputStream and FastIndexDBOutputStream,
 * which get the document id, file size and block size looked up here. In read-only mode, the
 * constructor loads the info for every file in the directory into a map, and openFileForRead and
 * fileExists check that map before querying.
 */
package valdator.searchengine.lucene19;

import valdator.roi.ejb.common.ConnectionUtils;
import valdator.roi.ejb.common.LuceneProperties;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.database.common.DatabaseInterface;
import valdator.roi.ejb.database.common.DatabaseUtils;
import valdator.roi.statistic.searchengine.IndexStatistic;
import valdator.searchengine.common.LuceneUtils;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Access to index files stored in the database.
 */
public class IndexDBFileUtil
{
	private String directoryName = null;
	private DatabaseInterface dbi = null;
	/**
	 * Stays null unless read-only mode was requested, and is filled only during construction;
	 * writes, deletes and renames in this class do not update it.
	 */
	private Map<String, FileInfoBean> readOnlyHash = null;
	private boolean initReadOnly = false;
	private SessionController sessionController = null;

	public IndexDBFileUtil(SessionController sessionController, String directoryName) throws Exception
	{
		init( sessionController, directoryName, false );
	}

	public IndexDBFileUtil(SessionController sessionController, String directoryName, boolean initReadOnly) throws Exception
	{
		init( sessionController, directoryName, initReadOnly );
	}

	private void init(SessionController sessionController, String directoryName, boolean initReadOnly) throws Exception
	{
		this.sessionController = sessionController;
		this.initReadOnly = initReadOnly;
		this.directoryName = directoryName;

		// Supplies the SQL text for every statement used below, so the queries' columns and
		// parameter order are defined there.
		this.dbi = DatabaseUtils.getDatabaseInterface();

		if (this.initReadOnly)
		{
			initReadOnly();
		}
	}

	public FastIndexDBInputStream openFileForRead(String name) throws IOException
	{
		FileInfoBean fileInfoBean = null;

		// A cache hit avoids a query, and a miss falls back to the database, so a file created
		// after construction can still be opened.
		if ((this.readOnlyHash != null) && (this.readOnlyHash.containsKey(name)))
		{
			fileInfoBean = this.readOnlyHash.get(name);
		}
		else
		{
			// If no row matches, the bean keeps document id -1 and zero size and block size, and
			// these values go to the stream unchanged.
			fileInfoBean = getContentIdAndFileSize(name);
		}

		FastIndexDBInputStream is = new FastIndexDBInputStream(this.sessionController, fileInfoBean.getFileSize(), fileInfoBean.getDocumentId(), name, fileInfoBean.getBlockSize());
		return is;
	}

	private FileInfoBean getContentIdAndFileSize(String name) throws IOException
	{
		ConnectionUtils cu = new ConnectionUtils( this.sessionController );

		try (Connection conn = cu.getConnection();)
		{
			FileInfoBean fileInfoBean = new FileInfoBean();
			// -1 marks "no such file"; openFileForWrite tests for a negative id to decide whether
			// to insert a new row.
			fileInfoBean.setDocumentId(-1);

			try (PreparedStatement pstmt = conn.prepareStatement(this.dbi.getIndexStatement5());)
			{
				pstmt.setString(1, name);
				pstmt.setString(2, this.directoryName);


				try (ResultSet rs = pstmt.executeQuery();)
				{
					if (rs.next())
					{
						// Columns are read as strings and parsed. A null here makes parseLong
						// throw NumberFormatException, which is unchecked and is not wrapped into
						// IOException.
						fileInfoBean.setDocumentId(Long.parseLong(rs.getString(1)));
						fileInfoBean.setFileSize(Long.parseLong(rs.getString(2)));
						fileInfoBean.setBlockSize(Integer.parseInt(rs.getString(3)));
					}
				}

				return fileInfoBean;
			}
		}
		catch (SQLException e)
		{
			throw new IOException("Error in getContentIdAndFileSize()", e);
		}

	}

	private void initReadOnly() throws IOException
	{
		ConnectionUtils cu = new ConnectionUtils( this.sessionController );

		try (Connection conn = cu.getConnection();)
		{

			try (PreparedStatement pstmt = conn.prepareStatement(this.dbi.getIndexStatement12InitReadOnly());)
			{

				pstmt.setString(1, this.directoryName);


				try (ResultSet rs = pstmt.executeQuery();)
				{
					if (rs != null)
					{
						// The map is created even when the query returns no rows, so an empty
						// directory gives an empty, non-null cache and every lookup falls back to
						// the database.
						this.readOnlyHash = new HashMap<String, FileInfoBean>();

						while (rs.next())
						{
							FileInfoBean fileInfoBean = new FileInfoBean();
							String name = rs.getString(1);

							fileInfoBean.setDocumentId(Long.parseLong(rs.getString(2)));

							String sSize = rs.getString(3);
							// A null size or block size is stored as 0, but the document id must
							// be present and numeric.
							fileInfoBean.setFileSize(Long.parseLong(sSize == null ? "0" : sSize));

							String sBlock = rs.getString(4);
							fileInfoBean.setBlockSize(Integer.parseInt(sBlock == null ? "0" : sBlock));

							// If two rows share a name, the later row overwrites the earlier one.
							this.readOnlyHash.put(name, fileInfoBean);
						}
					}
				}
			}
		}
		catch (SQLException e)
		{
			throw new IOException("Error in initReadOnly()", e);
		}

	}

	/**
	 * Each listed file is deleted on its own, and a failure is swallowed, so one bad file does not
	 * stop the rest from being removed.
	 */
	public void emptyDirectory() throws IOException
	{
		String[] files = this.list();
		if (files != null)
		{
			final int len = files.length;
			for (int i = 0; i < len; i++)
			{
				try
				{
					this.deleteFile(files[i]);
				}
				catch (Exception ex)
				{
					// files that cannot be deleted are skipped
				}
			}
		}
	}

	public FastIndexDBOutputStream openFileForWrite(String name) throws IOException
	{
		ConnectionUtils cu = new ConnectionUtils( this.sessionController );

		// This connection is used only for the insert, because getContentIdAndFileSize opens a
		// connection of its own.
		try (Connection conn = cu.getConnection();)
		{
			FileInfoBean fileInfoBean = this.getContentIdAndFileSize(name);

			if (fileInfoBean.getDocumentId() < 0)
			{
				LuceneProperties lp = new LuceneProperties();

				// A new file gets a fresh id from the sequence and a row with size 0 and the
				// configured block size. An existing file's stream starts from its stored size and
				// block size instead.
				long id = LuceneUtils.getSequenceId( this.sessionController );

				fileInfoBean.setDocumentId(id);
				fileInfoBean.setFileSize(0);
				fileInfoBean.setBlockSize(lp.getContentTransferBufferSize());

				try (PreparedStatement pstmt = conn.prepareStatement(this.dbi.getIndexStatement8());)
				{
					pstmt.setLong(1, id);
					pstmt.setString(2, name);
					pstmt.setString(3, this.directoryName);
					pstmt.setLong(4, 0);
					// The block size is held as a long in the bean and is narrowed to int for the
					// column.
					pstmt.setInt(5, (int) fileInfoBean.getBlockSize());

					pstmt.executeUpdate();
				}
			}

			FastIndexDBOutputStream os = new FastIndexDBOutputStream(this.sessionController, fileInfoBean.getFileSize(), fileInfoBean.getDocumentId(), name, fileInfoBean.getBlockSize());
			return os;

		}
		catch (SQLException e)
		{
			throw new IOException("Error in openFileForWrite()", e);
		}
		catch (Exception e)
		{
			throw new IOException("Error in openFileForWrite()", e);
		}
	}

	public void deleteFile(String name) throws IOException
	{
		ConnectionUtils cu = new ConnectionUtils( this.sessionController );

		try (Connection conn = cu.getConnection();)
		{
			try (PreparedStatement pstmt = conn.prepareStatement(this.dbi.getIndexStatement9());)
			{
				pstmt.setString(1, name);
				pstmt.setString(2, this.directoryName);

				// Statement 9 looks up the id by name and directory. When there is no row, nothing
				// is deleted and no error is raised.
				try (ResultSet rs = pstmt.executeQuery();)
				{
					if (rs != null && rs.next())
					{
						long id = Long.parseLong(rs.getString(1));

						// A failure of this first delete is only logged, and the second delete
						// still runs. A SQLException from the second delete propagates as
						// IOException.
						try (PreparedStatement pstmtDel = conn.prepareStatement(this.dbi.getIndexStatement10());)
						{
							pstmtDel.setLong(1, id);
							pstmtDel.executeUpdate();
						}
						catch (Exception ex)
						{
							IndexStatistic.getInstance().error("Error deleting: " + name, null, ex);
						}

						try (PreparedStatement pstmtDel = conn.prepareStatement(this.dbi.getIndexStatement11());)
						{
							pstmtDel.setLong(1, id);
							pstmtDel.executeUpdate();
						}
					}

				}
			}
		}
		catch (SQLException e)
		{
			throw new IOException("Error in deleteFile()", e);
		}
	}

	public String[] list() throws IOException
	{
		ConnectionUtils cu = new ConnectionUtils( this.sessionController );

		try (Connection conn = cu.getConnection();)
		{

			try (PreparedStatement pstmt = conn.prepareStatement(this.dbi.getIndexStatement12());)
			{
				pstmt.setString(1, this.directoryName);

				try (ResultSet rs = pstmt.executeQuery();)
				{
					final List<String> vNames = new ArrayList<String>();

					if (rs != null)
					{
						while (rs.next())
						{
							String name = rs.getString(1);
							vNames.add(name);
						}
					}

					// The names are copied into an array, so an empty directory yields a
					// zero-length array rather than null.
					final int len = vNames.size();
					final String[] sRet = new String[len];

					for (int i = 0; i < len; i++)
					{
						sRet[i] = vNames.get(i);
					}

					return (sRet);
				}
			}
		}
		catch (SQLException e)
		{
			throw new IOException("Error in list()", e);
		}
	}

	public boolean fileExists(String name) throws IOException
	{
		ConnectionUtils cu = new ConnectionUtils( this.sessionController );

		try (Connection conn = cu.getConnection();)
		{
			// A cached name returns true without a query, although a connection has already been
			// opened.
			if ((this.readOnlyHash != null) && (this.readOnlyHash.containsKey(name)))
			{
				return true;
			}
			else
			{

				try (PreparedStatement pstmt = conn.prepareStatement(this.dbi.getIndexStatement13());)
				{
					pstmt.setString(1, name);
					pstmt.setString(2, this.directoryName);

					try (ResultSet rs = pstmt.executeQuery();)
					{
						return rs.next();
					}
				}
			}
		}
		catch (SQLException e)
		{
			throw new IOException("Error in fileExists()", e);
		}
	}

	public long fileModified(String name) throws IOException
	{
		ConnectionUtils cu = new ConnectionUtils( this.sessionController );

		try (Connection conn = cu.getConnection();)
		{
			try (PreparedStatement pstmt = conn.prepareStatement(this.dbi.getIndexStatement14());)
			{
				pstmt.setString(1, name);
				pstmt.setString(2, this.directoryName);

				try (ResultSet rs = pstmt.executeQuery();)
				{
					// The return value of next() is not checked. With no row, getLong throws, the
					// catch below swallows it, and the current time is returned. For example, an
					// unknown name yields System time now rather than an error.
					rs.next();

					long lastModified = (new Date()).getTime();
					try
					{
						lastModified = rs.getLong(1);
					}
					catch (Exception ex)
					{
						// no value available, keep the current time
					}
					return lastModified;
				}
			}
		}
		catch (SQLException e)
		{
			throw new IOException("Error in fileModified()", e);
		}
	}

	public void touchFile(String name) throws IOException
	{
		// Stamps the file with the current time in milliseconds.
		touchFile(name, System.currentTimeMillis());
	}

	public void touchFile(String name, long lastModified) throws IOException
	{
		ConnectionUtils cu = new ConnectionUtils( this.sessionController );

		try (Connection conn = cu.getConnection();)
		{

			try (PreparedStatement pstmt = conn.prepareStatement(this.dbi.getIndexStatement15());)
			{
				pstmt.setLong(1, lastModified);
				pstmt.setString(2, name);
				pstmt.setString(3, this.directoryName);

				// An unknown name updates zero rows, and nothing reports it.
				pstmt.executeUpdate();
			}
		}
		catch (SQLException e)
		{
			throw new IOException("Error in touchFile()", e);
		}
	}

	public void renameFile(String from, String to) throws IOException
	{
		ConnectionUtils cu = new ConnectionUtils( this.sessionController );

		try (Connection conn = cu.getConnection();)
		{
			// The target name is freed first by deleting any file already called "to", using
			// deleteFile's own connection. If no such file exists, this does nothing, and the
			// update then renames the row named "from".
			this.deleteFile(to);

			try (PreparedStatement pstmt = conn.prepareStatement(this.dbi.getIndexStatement16());)
			{
				pstmt.setString(1, to);
				pstmt.setString(2, from);
				pstmt.setString(3, this.directoryName);

				pstmt.executeUpdate();
			}
		}
		catch (SQLException e)
		{
			throw new IOException("Error in renameFile()", e);
		}
	}

	public long fileLength(String name) throws IOException
	{
		ConnectionUtils cu = new ConnectionUtils( this.sessionController );

		try (Connection conn = cu.getConnection();)
		{
			try (Statement stmt = conn.createStatement();)
			{
				// The query text is built by the DatabaseInterface from the name and directory,
				// instead of binding them as parameters.
				try (ResultSet rs = stmt.executeQuery(this.dbi.getIndexStatement17(name, this.directoryName));)
				{
					// Unlike fileModified, a missing row is not covered by a fallback: getLong
					// fails, and the SQLException surfaces as IOException.
					rs.next();
					long fileSize = rs.getLong(1);
					return fileSize;
				}
			}
		}
		catch (SQLException e)
		{
			throw new IOException("Error in fileLength()", e);
		}

	}

	/**
	 * Helper class including some internal File Information.
	 */
	private class FileInfoBean
	{
		/**
		 * These defaults match the "not found" state that getContentIdAndFileSize relies on: id
		 * -1, size 0 and block size 0.
		 */
		private long documentId = -1;
		private long fileSize = 0;
		private long blockSize = 0;

		public FileInfoBean()
		{
		}

		public long getDocumentId()
		{
			return this.documentId;
		}

		public void setDocumentId(long documentId)
		{
			this.documentId = documentId;
		}

		public long getFileSize()
		{
			return this.fileSize;
		}

		public void setFileSize(long fileSize)
		{
			this.fileSize = fileSize;
		}

		public long getBlockSize()
		{
			return this.blockSize;
		}

		public void setBlockSize(long blockSize)
		{
			this.blockSize = blockSize;
		}
	}

}
