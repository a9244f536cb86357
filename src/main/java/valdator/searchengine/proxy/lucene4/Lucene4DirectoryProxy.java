/*
 * Adapts the generic directory proxy to Lucene 4. It holds one Lucene Directory, opened either on
 * a file system path or on index tables in the database, and hands it to reader, writer and
 * searcher proxies created on demand. A database-backed lock may be held alongside it, and close()
 * releases that lock before closing the directory. The export and import methods mirror an index
 * between the database, identified by directory name, and a folder, or between two folders. They
 * copy only files whose length or cut modification time differ and then remove leftovers. An
 * ExportIndexLock marker is written at the start of each mirror and deleted at its end, so a
 * marker found at the start reveals a run that did not finish.
 */
package valdator.searchengine.proxy.lucene4;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.roi.ejb.common.ConnectionUtils;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.database.common.DatabaseInterface;
import valdator.roi.ejb.database.common.DatabaseUtils;
import valdator.roi.statistic.searchengine.IndexStatistic;
import valdator.searchengine.common.LuceneIndexDocumentTableBean;
import valdator.searchengine.lucene4.CustomIndexFSDirectory;
import valdator.searchengine.lucene4.CustomIndexFSLockFactory;
import valdator.searchengine.lucene4.IndexDBDirectory;
import valdator.searchengine.lucene4.IndexDBLock;
import valdator.searchengine.proxy.DirectoryProxy;
import valdator.searchengine.proxy.IndexReaderProxy;
import valdator.searchengine.proxy.IndexSearcherProxy;
import valdator.searchengine.proxy.IndexWriterProxy;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.lucene.store.Directory;
import org.apache.lucene.store.IndexInput;
import org.apache.lucene.store.IndexOutput;

public class Lucene4DirectoryProxy extends DirectoryProxy {
	/**
	 * Set by openIndexFsDirectory or openIndexDbDirectory; list, fileExists and deleteFile
	 * delegate to it, so one of those open methods must run first.
	 */
	private Directory directory;
	/**
	 * Only lock() sets this; close() releases it when present.
	 */
	private IndexDBLock dbLock;

	/**
	 * Releases the lock taken by lock() and closes the directory.
	 */
	@Override
	public void close() throws Exception {
		// The lock is released before the directory closes. Each step is skipped when lock() or an
		// open method never ran.
		if (dbLock != null) {
			dbLock.releaseLock();
		}
		if (directory != null) {
			directory.close();
		}
	}

	public Directory getDirectory() {
		return directory;
	}

	@Override
	public void openIndexFsDirectory(SessionController sessionController, String path, boolean create) throws Exception {
		directory = new CustomIndexFSDirectory(path, create);
	}

	@Override
	public void openIndexDbDirectory(SessionController sessionController, String indexName, boolean create, boolean initReadOnly) throws Exception {
		directory = new IndexDBDirectory(sessionController, indexName, create, initReadOnly);
	}

	@Override
	public void lock(SessionController sessionController, String indexName, String lockName) throws Exception {
		// The lock is stored under the caller's lockName with the fixed fourth argument "aclock".
		// It is obtained at once and kept in dbLock until close().
		dbLock = new IndexDBLock(sessionController, indexName, lockName, "aclock");
		dbLock.obtainLock();
	}

	@Override
	public void optimize(SessionController sessionController) throws Exception {
		// A temporary writer, opened without creating a new index, performs the merge; finally
		// closes it even when forceMerge throws.
		Lucene4IndexWriterProxy writer = new Lucene4IndexWriterProxy();
		try {
			writer.open(sessionController, this, false);
			writer.forceMerge();
		} finally {
			writer.close();
		}
	}

	@Override
	public boolean isLocked(SessionController sessionController, String indexName) throws Exception {
		// Uses the fixed name "directorylock" rather than the name passed to lock(), on a fresh
		// instance that never obtains anything itself.
		IndexDBLock myDBLock = new IndexDBLock(sessionController, indexName, "directorylock", "aclock");
		return myDBLock.isLocked();
	}

	@Override
	public void unlock(SessionController sessionController, String indexName) throws Exception {
		IndexDBLock myDBLock = new IndexDBLock(sessionController, indexName, "directorylock", "aclock");
		// Calling close() on a fresh "directorylock" instance is the whole unlock step; no
		// obtainLock call comes before it.
		myDBLock.close();
	}

	@Override
	public void unlockFs(SessionController sessionController, String indexDir) throws Exception {
		// try-with-resources closes the temporary directory after clearAllLocks. The cast requires
		// its lock factory to be a CustomIndexFSLockFactory, or a ClassCastException is thrown.
		try (CustomIndexFSDirectory myDirectory = new CustomIndexFSDirectory(indexDir, false)) {
			((CustomIndexFSLockFactory) myDirectory.getLockFactory()).clearAllLocks();
		}
	}

	@Override
	public IndexReaderProxy openIndexReader() throws Exception {
		// Each call returns a new, separately opened proxy over this object.
		Lucene4IndexReaderProxy result = new Lucene4IndexReaderProxy();
		result.open(this);
		return result;
	}

	@Override
	public IndexWriterProxy openIndexWriter(SessionController sessionController, boolean createNewIndex) throws Exception {
		Lucene4IndexWriterProxy result = new Lucene4IndexWriterProxy();
		result.open(sessionController, this, createNewIndex);
		return result;
	}

	@Override
	public IndexSearcherProxy openIndexSearcher(SessionController sessionController) throws Exception {
		Lucene4IndexSearcherProxy result = new Lucene4IndexSearcherProxy();
		result.open(sessionController, this);
		return result;
	}

	@Override
	public String[] list() throws Exception {
		return directory.listAll();
	}

	@Override
	public boolean fileExists(String name) throws Exception {
		return directory.fileExists(name);
	}

	@Override
	public void deleteFile(String name) throws Exception {
		directory.deleteFile(name);
	}

	@Override
	public long getIndexSize(SessionController sessionController, String indexName) throws Exception {
		// Sums the lengths of every file that a freshly opened database directory lists for
		// indexName, independent of the directory held in this object.
		long result = 0;
		ConnectionUtils cu = new ConnectionUtils(sessionController);
		try (Connection conn = cu.getConnection()) {
			try (IndexDBDirectory directory = new IndexDBDirectory(sessionController, indexName, false)) {
				String[] dirFiles = directory.listAll();
				// A null listing leaves the total at 0.
				if (dirFiles != null)
					for (String dirFile : dirFiles) {
						result += directory.fileLength(dirFile);
					}
			}
		}
		return result;
	}

	@Override
	public void exportIndex(SessionController sessionController, String indexName, String indexDir, boolean secondIndex) throws Exception {
		// These counters only feed the debug summary at the end: rows seen, files created, files
		// rewritten and leftover files deleted.
		int countNew = 0;
		int countDel = 0;
		int countUpd = 0;
		int countAll = 0;
		ConnectionUtils cu = new ConnectionUtils(sessionController);
		try (Connection conn = cu.getConnection()) {
			try (IndexDBDirectory dbDirectory = new IndexDBDirectory(sessionController, indexName, false)) {
				long time = System.currentTimeMillis();
				// Without a target folder nothing is copied and only an error is logged; the debug
				// summary still runs.
				if (indexDir != null) {
					File fT = new File(indexDir);
					if (!fT.exists())
						fT.mkdirs();
					try (CustomIndexFSDirectory directory = new CustomIndexFSDirectory(indexDir, false)) {
						if (IndexStatistic.getInstance().logInfo())
							IndexStatistic.getInstance().info(
									"ExportIndex: directory: " + indexDir, null, null);

						// fsEntries starts as every file in the target folder. Each name matched
						// by a database row is removed, so the names that remain have no
						// counterpart and are deleted at the end.
						Set<String> fsEntries = new HashSet<>();
						String[] fsItems = directory.listAll();
						if (fsItems != null) {
							int len = fsItems.length;
							for (int i = 0; i < len; i++) {
								fsEntries.add(fsItems[i]);
							}
						}
						// A marker left in the folder means an earlier export stopped midway, so
						// every file is deleted and every row then becomes a new copy.
						if (directory.fileExists("ExportIndexLock")) {
							IndexStatistic.getInstance().error("ExportIndex: Index corrupt, make new", null, null);
							for (String fsEntry : fsEntries) {
								directory.deleteFile(fsEntry);
							}
							fsEntries.clear();
						}

						// The marker is created before any copying and added to fsEntries, so only
						// the final delete loop removes it; an exception in between leaves it for
						// the next run to find.
						IndexOutput fsOutTmp = directory.createOutput("ExportIndexLock", null);
						fsOutTmp.close();
						fsEntries.add("ExportIndexLock");

						List<LuceneIndexDocumentTableBean> dbItems = new ArrayList<>();
						try (PreparedStatement stmt = conn.prepareStatement("select id, name, length, lastmodified from index_document_t"
								+ " where DIRECTORY_NAME=?")) {
							stmt.setString(1, indexName);
							try (ResultSet rSet = stmt.executeQuery()) {
								while (rSet.next()) {
									LuceneIndexDocumentTableBean item = new LuceneIndexDocumentTableBean();
									item.id = rSet.getLong(1);
									item.name = rSet.getString(2);
									item.length = rSet.getLong(3);
									item.lastmodified = rSet.getLong(4);
									dbItems.add(item);
								}
							}
						}
						if (dbItems != null) {
							int len = dbItems.size();
							for (int i = 0; i < len; i++) {
								countAll += 1;
								// A length of -1 skips the row entirely. If a file of that name is
								// in the folder, it stays in fsEntries and is deleted at the end.
								long fLen = -1;
								try {
									fLen = dbItems.get(i).length;
								} catch (Exception conv) {
								}
								if (fLen != -1) {
									// Both sides pass through cutTime before they are compared, so
									// the row's time and the folder's time are in the same form.
									long fMod = cutTime(dbItems.get(i).lastmodified); // lastmodified
									// fuer
									// Vergleich
									// Gensext
									// abschneiden
									boolean doCreate = true;
									// fsFMod defaults to the current time, so when the folder's
									// time cannot be read it is compared as that value.
									long fsFMod = System.currentTimeMillis();
									if (directory.fileExists(dbItems.get(i).name)) {
										fsEntries.remove(dbItems.get(i).name);
										// A file named exactly "segments" is always treated as
										// changed and recopied, whatever its length and time.
										boolean changed = "segments".equals(dbItems.get(i).name);
										if (!changed) {
											long fsFLen = -1;
											try {
												fsFLen = directory.fileLength(dbItems.get(i).name);
											} catch (Exception e) {
											}
											try {
												fsFMod = cutTime(directory.fileModified(dbItems.get(i).name));
											} catch (Exception e) {
											}
											// Example: a row length of 1200, a folder length of
											// 1200 and equal cut times mean no copy; a folder
											// length of 1100, an unreadable length or differing
											// times mean delete and recopy.
											changed = (fsFLen == -1) || (fsFLen != fLen)
													|| (fsFMod != fMod);
										}
										if (changed) {
											countUpd += 1;
											// The old file is deleted before createOutput, so the
											// new output starts empty.
											directory.deleteFile(dbItems.get(i).name);
											IndexOutput fsOut = directory.createOutput(dbItems.get(i).name, null);
											try (IndexInput dbIn = dbDirectory.openInput(dbItems.get(i).name, null)) {
												doStream(dbItems.get(i).name, dbIn, fLen, fsOut);
											} finally {
												fsOut.close();
											}
											// Runs after each copied file, never after a skipped
											// one.
											sessionController.reconnectIfNeeded();
										}
										doCreate = false;
									}
									if (doCreate) {
										countNew += 1;
										IndexOutput fsOut = directory.createOutput(dbItems.get(i).name, null);
										try (IndexInput dbIn = dbDirectory.openInput(dbItems.get(i).name, null)) {
											doStream(dbItems.get(i).name, dbIn, fLen, fsOut);
										} finally {
											fsOut.close();
										}
										sessionController.reconnectIfNeeded();
										try {
											// Reads the new file's time back so the check below
											// can tell whether it already matches the row.
											fsFMod = cutTime(directory.fileModified(dbItems.get(i).name));
										} catch (Exception e) {
										}
									}
									File fsFile = new File(indexDir + "/" + dbItems.get(i).name);
									if (fsFile != null) {
										// When the cut times differ, the folder file's
										// modification time is set to the row's cut value, so an
										// unchanged file compares equal on the next run.
										if (fsFMod != fMod)
											fsFile.setLastModified(fMod);
									}
								}
							}
						}
						// Deletes names that no row matched, the marker among them; the marker is
						// always still present here.
						for (String fsEntry : fsEntries) {
							countDel += 1;
							directory.deleteFile(fsEntry);
						}
					}
				} else {
					IndexStatistic.getInstance().error("Could not export index, ExportIndexDirectory not set", null, null);
				}
				if (IndexStatistic.getInstance().logDebug())
					IndexStatistic.getInstance().debug(
							"ExportIndex: finished in: " + (System.currentTimeMillis() - time),
							"count: " + countAll + "\n"
									+ "new  : " + countNew + "\n"
									+ "upd  : " + countUpd + "\n"
									+ "del  : " + countDel, null, null);
			}
		}
	}

	@Override
	public void exportFsIndex(SessionController sessionController, String indexDirSrc, String indexDirDst) throws Exception {
		// Same steps as exportIndex, but the source is a second folder: names, lengths and times
		// come from listAll, fileLength and fileModified instead of table rows.
		int countNew = 0;
		int countDel = 0;
		int countUpd = 0;
		int countAll = 0;
		ConnectionUtils cu = new ConnectionUtils(sessionController);
		try (Connection conn = cu.getConnection()) {
			try (CustomIndexFSDirectory fsSrcDirectory = new CustomIndexFSDirectory(indexDirSrc, false)) {
				long time = System.currentTimeMillis();
				if (indexDirDst != null) {
					File fT = new File(indexDirDst);
					if (!fT.exists())
						fT.mkdirs();
					try (CustomIndexFSDirectory fsDstDirectory = new CustomIndexFSDirectory(indexDirDst, false)) {
						if (IndexStatistic.getInstance().logInfo())
							IndexStatistic.getInstance().info(
									"ExportIndex: directory: from " + indexDirSrc + " to " + indexDirDst, null, null);
						Set<String> fsDstEntries = new HashSet<>();
						String[] fsDstItems = fsDstDirectory.listAll();
						if (fsDstItems != null) {
							int len = fsDstItems.length;
							for (int i = 0; i < len; i++) {
								fsDstEntries.add(fsDstItems[i]);
							}
						}
						if (fsDstDirectory.fileExists("ExportIndexLock")) {
							IndexStatistic.getInstance().error("ExportIndex: Index corrupt, make new", null, null);
							for (String fsDstEntry : fsDstEntries) {
								fsDstDirectory.deleteFile(fsDstEntry);
							}
							fsDstEntries.clear();
						}
						IndexOutput fsOutTmp = fsDstDirectory.createOutput("ExportIndexLock", null);
						fsOutTmp.close();
						fsDstEntries.add("ExportIndexLock");

						List<String> fsSrcEntries = new ArrayList<>();
						String[] fsSrcItems = fsSrcDirectory.listAll();
						if (fsSrcItems != null) {
							int len = fsSrcItems.length;
							for (int i = 0; i < len; i++) {
								fsSrcEntries.add(fsSrcItems[i]);
							}
						}
						if (fsSrcEntries != null) {
							int len = fsSrcEntries.size();
							for (int i = 0; i < len; i++) {
								countAll += 1;
								long fLen = -1;
								try {
									// If the source length cannot be read, fLen stays -1 and the
									// file is skipped. A destination file of the same name then
									// stays in fsDstEntries and is deleted.
									fLen = fsSrcDirectory.fileLength(fsSrcEntries.get(i));
								} catch (Exception conv) {
								}
								if (fLen != -1) {
									long fMod = cutTime(fsSrcDirectory.fileModified(fsSrcEntries.get(i))); // lastmodified
									// fuer
									// Vergleich
									// Genaeu
									// abschneiden
									boolean doCreate = true;
									long fsFMod = System.currentTimeMillis();
									if (fsDstDirectory.fileExists(fsSrcEntries.get(i))) {
										fsDstEntries.remove(fsSrcEntries.get(i));
										boolean changed = "segments".equals(fsSrcEntries.get(i));
										if (!changed) {
											long fsFLen = -1;
											try {
												fsFLen = fsDstDirectory.fileLength(fsSrcEntries.get(i));
											} catch (Exception e) {
											}
											try {
												fsFMod = cutTime(fsDstDirectory.fileModified(fsSrcEntries.get(i)));
											} catch (Exception e) {
											}
											changed = (fsFLen == -1) || (fsFLen != fLen)
													|| (fsFMod != fMod);
										}
										if (changed) {
											countUpd += 1;
											fsDstDirectory.deleteFile(fsSrcEntries.get(i));
											IndexOutput fsOut = fsDstDirectory.createOutput(fsSrcEntries.get(i), null);
											try (IndexInput dbIn = fsSrcDirectory.openInput(fsSrcEntries.get(i), null)) {
												doStream(fsSrcEntries.get(i), dbIn, fLen, fsOut);
											} finally {
												fsOut.close();
											}
											sessionController.reconnectIfNeeded();
										}
										doCreate = false;
									}
									if (doCreate) {
										countNew += 1;
										IndexOutput fsOut = fsDstDirectory.createOutput(fsSrcEntries.get(i), null);
										// Both streams are closed in finally, input first, even
										// when doStream throws.
										IndexInput dbIn = fsSrcDirectory.openInput(fsSrcEntries.get(i), null);
										try {
											doStream(fsSrcEntries.get(i), dbIn, fLen, fsOut);
										} finally {
											dbIn.close();
											fsOut.close();
										}
										sessionController.reconnectIfNeeded();
										try {
											fsFMod = cutTime(fsDstDirectory.fileModified(fsSrcEntries.get(i)));
										} catch (Exception e) {
										}
									}
									File fsFile = new File(indexDirDst + "/" + fsSrcEntries.get(i));
									if (fsFile != null) {
										if (fsFMod != fMod)
											fsFile.setLastModified(fMod);
									}
								}
							}
						}
						for (String fsDstEntry : fsDstEntries) {
							countDel += 1;
							fsDstDirectory.deleteFile(fsDstEntry);
						}
					}
				} else {
					IndexStatistic.getInstance().error("Could not export index, ExportIndexDirectory not set", null, null);
				}
				if (IndexStatistic.getInstance().logDebug())
					IndexStatistic.getInstance().debug(
							"ExportIndex: finished in: " + (System.currentTimeMillis() - time),
							"count: " + countAll + "\n"
									+ "new  : " + countNew + "\n"
									+ "upd  : " + countUpd + "\n"
									+ "del  : " + countDel, null, null);
			}
		}
	}

	/**
	 * Copies from the input's file pointer up to fLen in chunks of 32768 bytes, stopping when
	 * nothing is left. Example: for fLen 70000 from position 0 it reads 32768, 32768 and 4464
	 * bytes, then a zero-length read ends the loop.
	 */
	private void doStream(
			String fileName,
			IndexInput in,
			long fLen,
			IndexOutput out) throws Exception {
		int amnt = 1024 * 32;
		byte[] buffer = new byte[amnt];
		while (true) {
			long fp = in.getFilePointer();
			long tmpRead = fLen - fp;
			if (tmpRead > amnt)
				tmpRead = amnt;
			// readBytes advances the file pointer, which the next pass uses to work out the
			// remaining byte count.
			in.readBytes(buffer, 0, (int) tmpRead);
			if (tmpRead > 0)
				out.writeBytes(buffer, (int) tmpRead);
			else
				break;
		}
	}

	@Override
	public void importIndex(SessionController sessionController, String indexName, String indexDir, boolean secondIndex) throws Exception {
		ConnectionUtils cu = new ConnectionUtils(sessionController);
		int countNew = 0;
		int countDel = 0;
		int countUpd = 0;
		int countAll = 0;
		try (Connection conn = cu.getConnection()) {
			// Replication is disabled only when the MetaDb property reads "true" (Boolean.valueOf
			// ignores case). Any failure to read the property leaves the flag false.
			boolean _disableReplication = false;
			try {
				MetaDb mdbc = sessionController.getMetaDbInstance();
				String res = mdbc.getSimplePropertyValue("MAIN_MODULE_MANAGEMENT/textindexservice/control/syncdata/indexer/ExportIndexDisableReplicationOnImport")[0];
				_disableReplication = Boolean.valueOf(res);
			} catch (Exception m) {
			}
			DatabaseInterface dbi = new DatabaseUtils().getDatabaseInterfaceImpl();
			// replicationDisabled keeps what disableReplication reported. The outer finally
			// re-enables replication only in that case, even when the import throws.
			boolean replicationDisabled = false;
			try {
				if (_disableReplication)
					replicationDisabled = dbi.disableReplication(conn);
				try (IndexDBDirectory dbDirectory = new IndexDBDirectory(sessionController, indexName, false)) {
					long time = System.currentTimeMillis();
					if (indexDir != null) {
						File fT = new File(indexDir);
						if (!fT.exists())
							fT.mkdirs();
						try (CustomIndexFSDirectory directory = new CustomIndexFSDirectory(indexDir, false)) {
							if (IndexStatistic.getInstance().logInfo())
								IndexStatistic.getInstance().info(
										"ImportIndex: directory: from " + indexDir, null, null);

							// Rows are keyed by name for lookup. dbEntries starts as every row
							// name and loses each name found in the folder, so the names left over
							// are deleted from the database at the end.
							Map<String, LuceneIndexDocumentTableBean> dbItems = new HashMap<>();
							Set<String> dbEntries = new HashSet<>();
							try (PreparedStatement stmt = conn.prepareStatement("select id, name, length, lastmodified from index_document_t"
									+ " where DIRECTORY_NAME=?")) {
								stmt.setString(1, indexName);
								try (ResultSet rSet = stmt.executeQuery()) {
									while (rSet.next()) {
										LuceneIndexDocumentTableBean item = new LuceneIndexDocumentTableBean();
										item.id = rSet.getLong(1);
										item.name = rSet.getString(2);
										item.length = rSet.getLong(3);
										item.lastmodified = rSet.getLong(4);
										dbItems.put(item.name, item);
										dbEntries.add(item.name);
									}
								}
							}
							// Unlike export, a leftover marker in the database aborts with an
							// exception instead of clearing the index; the outer finally still
							// restores replication.
							if (dbDirectory.fileExists("ExportIndexLock")) {
								throw new Exception("ImportIndex: Index in DB is corrupt, aborting (ExportIndexLock exists, but should not)");
							}
							// The marker is created after the row query, so dbItems never holds
							// it. Adding it to dbEntries makes the final loop delete it.
							IndexOutput fsOutTmp = dbDirectory.createOutput("ExportIndexLock", null);
							fsOutTmp.close();
							dbEntries.add("ExportIndexLock");

							String[] fsItems = directory.listAll();
							if (fsItems != null) {
								int len = fsItems.length;
								for (int i = 0; i < len; i++) {
									countAll += 1;
									long fLen = -1;
									try {
										fLen = directory.fileLength(fsItems[i]);
									} catch (Exception conv) {
									}
									if (fLen != -1) {
										long fMod = cutTime(directory.fileModified(fsItems[i])); // lastmodified
																									// fuer
																									// Vergleich
																									// Gensext
																									// abschneiden
										boolean doCreate = true;
										long fsFMod = System.currentTimeMillis();
										// The direction is reversed here: the folder file is the
										// source, and its length and cut time are compared with
										// the stored row.
										if (dbItems.containsKey(fsItems[i])) {
											dbEntries.remove(fsItems[i]);
											boolean changed = "segments".equals(fsItems[i]);
											if (!changed) {
												long fsFLen = -1;
												try {
													fsFLen = dbItems.get(fsItems[i]).length;
												} catch (Exception e) {
												}
												try {
													fsFMod = cutTime(dbItems.get(fsItems[i]).lastmodified);
												} catch (Exception e) {
												}
												changed = (fsFLen == -1) || (fsFLen != fLen)
														|| (fsFMod != fMod);
											}
											if (changed) {
												countUpd += 1;
												dbDirectory.deleteFile(fsItems[i]);
												// The row is also dropped from the map, so no stale
												// entry remains for this name once its database file
												// has been deleted.
												dbItems.remove(fsItems[i]);
												IndexOutput dbOut = dbDirectory.createOutput(fsItems[i], null);
												try (IndexInput fsIn = directory.openInput(fsItems[i], null)) {
													doStream(fsItems[i], fsIn, fLen, dbOut);
												} finally {
													dbOut.close();
												}
											}
											doCreate = false;
										}
										if (doCreate) {
											countNew += 1;
											IndexOutput dbOut = dbDirectory.createOutput(fsItems[i], null);
											try (IndexInput fsIn = directory.openInput(fsItems[i], null)) {
												doStream(fsItems[i], fsIn, fLen, dbOut);
											} finally {
												dbOut.close();
											}
											// For a new name the map has no entry, so this lookup
											// throws and the exception is swallowed. fsFMod then
											// keeps the current time, which normally sends the
											// file to touchFile below.
											try {
												fsFMod = cutTime(dbItems.get(fsItems[i]).lastmodified);
											} catch (Exception e) {
											}
										}
										// When the compared times differ, touchFile sets the
										// database file's time to the folder's cut value.
										if (fsFMod != fMod)
											dbDirectory.touchFile(fsItems[i], fMod);
									}
								}
							}
							// Deletes every row never matched by a folder file, the marker
							// included, from both the database directory and the map.
							for (String dbEntry : dbEntries) {
								dbDirectory.deleteFile(dbEntry);
								dbItems.remove(dbEntry);
								countDel += 1;
							}
						}
					} else {
						IndexStatistic.getInstance().error("Could not import index, ExportIndexDirectory not set", null, null);
					}
					if (IndexStatistic.getInstance().logDebug())
						IndexStatistic.getInstance().debug(
								"ImportIndex: finished in: " + (System.currentTimeMillis() - time),
								"count: " + countAll + "\n"
										+ "new  : " + countNew + "\n"
										+ "upd  : " + countUpd + "\n"
										+ "del  : " + countDel, null, null);
				}
			} finally {
				if (replicationDisabled)
					dbi.enableReplication(conn);
			}
		}
	}

	@Override
	public void flushFsIndex(SessionController sessionController, String indexDir) throws Exception {
		// Deletes every file that the folder lists; the folder itself is not removed, and a null
		// listing deletes nothing.
		try (CustomIndexFSDirectory fsDirectory = new CustomIndexFSDirectory(indexDir, false)) {
			String[] fsItems = fsDirectory.listAll();
			if (fsItems != null) {
				int len = fsItems.length;
				for (int i = 0; i < len; i++) {
					fsDirectory.deleteFile(fsItems[i]);
				}
			}
		}
	}
}
