package valdator.searchengine.lucene4;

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

public class IndexDBFileUtil
{
	private String directoryName;
	private DatabaseInterface dbi;
	private Map<String, FileInfoBean> readOnlyHash;
	private boolean initReadOnly;
	private SessionController sessionController;

	/**
	 * Constructor of IndexDBFileUtil
	 */
	public IndexDBFileUtil(SessionController sessionController,
			String directoryName) throws Exception
	{
		init(sessionController, directoryName, false);
	}

	/**
	 * Constructor of IndexDBFileUtil
	 */
	public IndexDBFileUtil(SessionController sessionController,
			String directoryName, boolean initReadOnly) throws Exception
	{
		init(sessionController, directoryName, initReadOnly);
	}

	private void init(SessionController sessionController,
			String directoryName, boolean initReadOnly) throws Exception
	{
		this.sessionController = sessionController;
		this.initReadOnly = initReadOnly;
		this.directoryName = directoryName;
		dbi = DatabaseUtils.getDatabaseInterface();
		if (this.initReadOnly)
			initReadOnly();
	}

	/**
	 * Opens a file for read access
	 * 
	 * @param name
	 * @return the file's input stream
	 * @throws IOException
	 */
	public FastIndexDBInputStream openFileForRead(String name)
			throws IOException
	{
		// Files cached at construction are answered without a query. The cache is never refreshed
		// by the write, delete or rename methods of this object.
		FileInfoBean fileInfoBean = null;
		if (readOnlyHash != null && readOnlyHash.containsKey(name))
			fileInfoBean = readOnlyHash.get(name);
		else
		{
			// An unknown name is not reported as an error here. The stream then gets document id
			// -1, size 0 and block size 0.
			fileInfoBean = getContentIdAndFileSize(name);
		}
		FastIndexDBInputStream is = new FastIndexDBInputStream(
				sessionController, fileInfoBean.getFileSize(),
				fileInfoBean.getDocumentId(), name, fileInfoBean.getBlockSize());
		return is;
	}

	/**
	 * Returns the document id and the file size for the given file
	 * 
	 * @param name
	 *            file name
	 * @return {@link #FileInfoBean}
	 * @throws IOException
	 */
	private FileInfoBean getContentIdAndFileSize(String name)
			throws IOException
	{
		ConnectionUtils cu = new ConnectionUtils(sessionController);
		try(Connection conn = cu.getConnection();)
		{
			FileInfoBean fileInfoBean = new FileInfoBean();
			// -1 marks "no such file". openFileForWrite relies on this to decide whether to insert
			// a new row.
			fileInfoBean.setDocumentId(-1);
			try (PreparedStatement pstmt = conn.prepareStatement(dbi
					.getIndexStatement5()))
					{
				pstmt.setString(1, name);
				pstmt.setString(2, directoryName);
				try (ResultSet rs = pstmt.executeQuery())
				{
					// Only the first matching row is used. A null in any of the three columns
					// fails in the parse calls with a NumberFormatException, which is not wrapped
					// in an IOException.
					if (rs.next())
					{
						fileInfoBean.setDocumentId(Long
								.parseLong(rs.getString(1)));
						fileInfoBean.setFileSize(Long.parseLong(rs
								.getString(2)));

						fileInfoBean.setBlockSize(Integer.parseInt(rs
								.getString(3)));
					}
				}
					}
			return fileInfoBean;
		} catch (SQLException e)
		{
			throw new IOException("Error in getContentIdAndFileSize()", e);
		}
	}

	/**
	 * Initializes the hashtable
	 * 
	 * @throws IOException
	 */
	private void initReadOnly() throws IOException
	{
		ConnectionUtils cu = new ConnectionUtils(sessionController);
		try(Connection conn = cu.getConnection(); )
		{
			try (PreparedStatement pstmt = conn.prepareStatement(dbi
					.getIndexStatement12InitReadOnly()))
					{
				pstmt.setString(1, directoryName);
				try (ResultSet rs = pstmt.executeQuery())
				{
					// The map exists only after this query succeeds, so on failure readOnlyHash
					// stays null and every lookup goes to the database.
					if (rs != null)
					{
						readOnlyHash = new HashMap<String, FileInfoBean>();
						while (rs.next())
						{
							FileInfoBean fileInfoBean = new FileInfoBean();
							String name = rs.getString(1);
							fileInfoBean.setDocumentId(Long.parseLong(rs.getString(2)));
							String sSize = rs.getString(3);
							// Null size and block size become 0. A null document id in column 2 is
							// not defaulted and fails in parseLong.
							fileInfoBean.setFileSize(Long.parseLong(sSize == null ? "0"
									: sSize));
							String sBlock = rs.getString(4);
							fileInfoBean.setBlockSize(Integer.parseInt(sBlock == null ? "0"
									: sBlock));
							readOnlyHash.put(name, fileInfoBean);
						}
					}
				}
					}
		} catch (SQLException e)
		{
			throw new IOException("Error in initReadOnly()", e);
		}
	}

	/**
	 * Empties the directory
	 * 
	 * @throws IOException
	 */
	public void emptyDirectory() throws IOException
	{
		String[] files = list();
		if (files != null)
		{
			int len = files.length;
			// A failure on one file is swallowed so that the remaining files are still deleted.
			for (int i = 0; i < len; i++)
				try
				{
					deleteFile(files[i]);
				} catch (Exception e)
				{
				}
		}
	}

	/**
	 * Creates a file for write actions
	 * 
	 * @param name
	 * @return the output stream
	 * @throws IOException
	 */
	public FastIndexDBOutputStream openFileForWrite(String name)
			throws IOException
	{
		ConnectionUtils cu = new ConnectionUtils(sessionController);
		try (Connection conn = cu.getConnection(); )
		{
			// This lookup opens a second connection while conn is still held.
			FileInfoBean fileInfoBean = getContentIdAndFileSize(name);
			// An existing file is reopened with its stored size and block size. Only a new file
			// gets a row with size 0 and the configured block size.
			if (fileInfoBean.getDocumentId() < 0)
			{
				LuceneProperties lp = new LuceneProperties();
				long id = LuceneUtils.getSequenceId(sessionController);
				fileInfoBean.setDocumentId(id);
				fileInfoBean.setFileSize(0);
				fileInfoBean.setBlockSize(lp.getContentTransferBufferSize());

				try (PreparedStatement pstmt = conn.prepareStatement(dbi
						.getIndexStatement8()))
						{
					pstmt.setLong(1, id);
					pstmt.setString(2, name);
					pstmt.setString(3, directoryName);
					pstmt.setLong(4, 0);
					// The block size is held as a long but stored as an int.
					pstmt.setInt(5, (int)fileInfoBean.getBlockSize());
					pstmt.executeUpdate();
						}
			}
			FastIndexDBOutputStream os = new FastIndexDBOutputStream(
					sessionController, fileInfoBean.getFileSize(),
					fileInfoBean.getDocumentId(), name, fileInfoBean.getBlockSize());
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

	/**
	 * Deletes the content and the means for a given file
	 * 
	 * @param name
	 *            file name
	 * @throws IOException
	 */
	public void deleteFile(String name) throws IOException
	{

		ConnectionUtils cu = new ConnectionUtils(sessionController);
		try (Connection conn = cu.getConnection(); )
		{
			try (PreparedStatement pstmt = conn.prepareStatement(dbi
					.getIndexStatement9()))
					{
				pstmt.setString(1, name);
				pstmt.setString(2, directoryName);
				try (ResultSet rs = pstmt.executeQuery())
				{
					if (rs != null)
					{
						// An unknown name deletes nothing and raises no error.
						if (rs.next())
						{
							long id = Long.parseLong(rs.getString(1));
							try (PreparedStatement pstmtDel = conn
									.prepareStatement(dbi.getIndexStatement10()))
									{
								pstmtDel.setLong(1, id);
								pstmtDel.executeUpdate();
									} catch (Exception e)
									{
										IndexStatistic.getInstance().error("Error deleting: "+name,null,e);
									}
							try (PreparedStatement pstmtDel = conn.prepareStatement(dbi
									.getIndexStatement11()))
									{
								pstmtDel.setLong(1, id);
								pstmtDel.executeUpdate();
									}
						}
					}
				}
					}
		} catch (SQLException e)
		{
			throw new IOException("Error in deleteFile()", e);
		}
	}

	/**
	 * Lists the files in the content-table
	 * 
	 * @return the list of file names
	 * @throws IOException
	 */
	public String[] list() throws IOException
	{

		ConnectionUtils cu = new ConnectionUtils(sessionController);
		try (Connection conn = cu.getConnection(); )
		{
			try (PreparedStatement pstmt = conn.prepareStatement(dbi
					.getIndexStatement12()))
					{
				pstmt.setString(1, directoryName);
				try (ResultSet rs = pstmt.executeQuery())
				{
					List<String> vNames = new ArrayList<String>();
					// An empty directory yields an empty array, never null.
					if (rs != null)
					{
						while (rs.next())
						{
							String name = rs.getString(1);
							vNames.add(name);
						}
					}
					int len = vNames.size();
					String[] sRet = new String[len];
					for (int i = 0; i < len; i++)
					{
						sRet[i] = vNames.get(i);
					}
					return sRet;
				}
					} 
		} catch (SQLException e)
		{
			throw new IOException("Error in list()", e);
		}
	}

	/**
	 * Checks wether the given file name exists in the table
	 * 
	 * @param name
	 *            file name
	 * @return true if the file name exists
	 * @throws IOException
	 */
	public boolean fileExists(String name) throws IOException
	{
		ConnectionUtils cu = new ConnectionUtils(sessionController);
		// A connection is opened even when the cache answers.
		try (Connection conn = cu.getConnection(); )
		{
			boolean exists = false;
			// A cache miss still queries the database, so files created after construction are
			// found.
			if (readOnlyHash != null && readOnlyHash.containsKey(name))
			{
				exists = true;
			}
			else
			{
				try (PreparedStatement pstmt = conn
						.prepareStatement(dbi.getIndexStatement13()))
						{
					pstmt.setString(1, name);
					pstmt.setString(2, directoryName);
					try (ResultSet rs = pstmt.executeQuery())
					{
						exists = rs.next();
					}
						}
			}
			return exists;
		} catch (SQLException e)
		{
			throw new IOException("Error in fileExists()", e);
		}
	}

	/**
	 * Retrieves the last modified date information
	 * 
	 * @param name
	 *            file name
	 * @return the file's last modified date in milliseconds
	 *         information
	 * @throws IOException
	 */
	public long fileModified(String name) throws IOException
	{
		ConnectionUtils cu = new ConnectionUtils(sessionController);
		try (Connection conn = cu.getConnection(); )
		{
			try (PreparedStatement pstmt = conn.prepareStatement(dbi
					.getIndexStatement14()))
					{
				pstmt.setString(1, name);
				pstmt.setString(2, directoryName);
				try (ResultSet rs = pstmt.executeQuery())
				{
					// The result of next() is not checked. With no row, getLong fails and the
					// current time is returned instead.
					rs.next();
					long lastModified = new Date().getTime();
					try
					{
						lastModified = rs.getLong(1);
					} catch (Exception e1)
					{
						// nicht kritisch, wird halt das aktuelle Datum retour
						// gegeben
					}
					return lastModified;
				}
					} 
		} catch (SQLException e)
		{
			throw new IOException("Error in fileModified()", e);
		}

	}

	/**
	 * Sets the last modified date to the current date time stamp
	 * 
	 * @param name
	 *            file name
	 * @throws IOException
	 */
	public void touchFile(String name) throws IOException
	{
		touchFile(name, System.currentTimeMillis());
	}

	/**
	 * Touches the file
	 * 
	 * @param name
	 *            file name
	 * @param lastModified
	 *            the file's last modified date
	 * @throws IOException
	 */
	public void touchFile(String name, long lastModified) throws IOException
	{
		ConnectionUtils cu = new ConnectionUtils(sessionController);
		try (Connection conn = cu.getConnection(); )
		{
			try (PreparedStatement pstmt = conn.prepareStatement(dbi
					.getIndexStatement15()))
					{
				// The time is stored in milliseconds. An unknown name updates no row and raises no
				// error.
				pstmt.setLong(1, lastModified);
				pstmt.setString(2, name);
				pstmt.setString(3, directoryName);
				pstmt.executeUpdate();

					} 
		} catch (SQLException e)
		{
			throw new IOException("Error in touchFile()", e);
		}
	}

	/**
	 * Renames a given file
	 * 
	 * @param from
	 *            source
	 * @param to
	 *            target
	 * @throws IOException
	 */
	public void renameFile(String from, String to) throws IOException
	{

		ConnectionUtils cu = new ConnectionUtils(sessionController);
		try (Connection conn = cu.getConnection(); )
		{
			// The target is removed first so the renamed row does not clash with an existing one.
			// If from equals to, this deletes the source itself.
			deleteFile(to);
			try (PreparedStatement pstmt = conn.prepareStatement(dbi
					.getIndexStatement16()))
					{
				pstmt.setString(1, to);
				pstmt.setString(2, from);
				pstmt.setString(3, directoryName);
				pstmt.executeUpdate();
					} 
		} catch (SQLException e)
		{
			throw new IOException("Error in renameFile()", e);
		}

	}

	/**
	 * Retrieves the size of a given file
	 * 
	 * @param name
	 *            file name
	 * @return the file size
	 * @throws IOException
	 */
	public long fileLength(String name) throws IOException
	{
		ConnectionUtils cu = new ConnectionUtils(sessionController);
		try (Connection conn = cu.getConnection(); )
		{
			try (Statement stmt = conn.createStatement())
			{
				
			// The name and directory are handed to the statement builder rather than bound as
			// parameters.
			try (ResultSet rs = stmt.executeQuery(dbi.getIndexStatement17(name, directoryName)))
			{
				// The result of next() is not checked before reading the size.
				rs.next();
				long fileSize = rs.getLong(1);
				return fileSize;
			}
					}
		} catch (SQLException e)
		{
			throw new IOException("Error in fileLength()", e);
		}
	}

	/**
	 * Data Class holding a file's document id and the byte size of the content
	 * (which is stored in the content database table). The documentId is used
	 * to get the file's content.
	 */
	private class FileInfoBean
	{
		/**
		 * The defaults of -1, 0 and 0 are what callers see for a file that was not found.
		 */
		private long documentId = -1, fileSize = 0, blockSize=0;

		public FileInfoBean()
		{
		}

		public long getDocumentId()
		{
			return documentId;
		}

		public void setDocumentId(long documentId)
		{
			this.documentId = documentId;
		}

		public long getFileSize()
		{
			return fileSize;
		}

		public void setFileSize(long fileSize)
		{
			this.fileSize = fileSize;
		}

		public long getBlockSize()
		{
			return blockSize;
		}

		public void setBlockSize(long blockSize)
		{
			this.blockSize = blockSize;
		}
	}
}
