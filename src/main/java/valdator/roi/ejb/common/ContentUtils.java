/*
 * Reads, writes, truncates, moves and copies the stored bytes of one content object. Each remote
 * call goes through a Content EJB that is created on first use, and the instance passes itself
 * along on every call. A write runs openTransfer, then transferContent once per block numbered
 * from zero, then closeTransfer, which records the summed byte count as the size and, if blocks
 * were written, runs the configured content tasks through a fresh instance. setContent drives this
 * whole sequence from an InputStream in chunks of blockSize bytes. Read and write checks are
 * cached per instance in boolean flags and are skipped for an admin session that is in
 * synchronization. Content tasks come from meta-database property bundles and can run under
 * another user's session, kept in a static table.
 */
package valdator.roi.ejb.common;

import valdator.commons.cache.GenericCache;
import valdator.commons.encrypt.md5.MD5Encoder;
import valdator.roi.contenthash.common.ContentHashUtils;
import valdator.roi.ejb.client.beans.AccessControlListObjectClientBean;
import valdator.roi.ejb.client.beans.AttributeXMLObjectClientBean;
import valdator.roi.ejb.client.beans.FormatObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.interfaces.home.ContentHome;
import valdator.roi.ejb.interfaces.remote.ContentRemote;
import valdator.roi.exception.RoiException;
import valdator.roi.selector.Selector;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.Hashtable;

public class ContentUtils implements Serializable
{
	private static final long serialVersionUID = 1L;
	private SessionController sessionController = null;
	private ContentInterface contentInterface = null;
	/**
	 * Sum of the buffer lengths sent by transferContent since the last openTransfer, which resets
	 * it to zero; closeTransfer uses it as the new content size.
	 */
	private long fileSize;
	/**
	 * Set by openTransfer, getRandomAccessFile and transferContentUpdate; closeTransfer calls the
	 * remote close, and clearCache acts, only while it is true.
	 */
	private boolean isOpen;
	/**
	 * Filled from the content's table name by openTransfer or openForRead and passed to every
	 * remote block call; it stays null until one of them runs.
	 */
	private String formatTableName;
	/**
	 * True only while the cached write result belongs to this instance's own content object.
	 */
	private boolean hasBeenChecked;
	private boolean hasReadBeenChecked;
	private boolean hasWriteAccess;
	private boolean hasReadAccess;
	private ContentRemote contentRemote;
	/**
	 * Taken from the content object in the constructor and left at 0 if that call throws; it is
	 * the chunk size for setContent and the block stride for getBuffer.
	 */
	private long blockSize;
	/**
	 * Set only by openTransfer and cleared by closeTransfer, so writes made only through
	 * transferContentUpdate never change the stored size.
	 */
	private boolean setSize;
	/**
	 * Marks that a block was written, so closeTransfer knows to run the content tasks once and
	 * then clears it.
	 */
	private boolean hadWrites;

	/**
	 * Static lock shared by all instances, guarding the id counter below.
	 */
	private static Object syncObj = new Object();
	/**
	 * Next id to hand out, process-wide, in the order instances first ask for one.
	 */
	private static long globalContentUtilsId = 0;

	/**
	 * -1 means no id has been assigned yet.
	 */
	private long contentUtilsId = -1;

	/**
	 * Static, so sessions logged in for automatic tasks are reused across instances; keys have the
	 * form "<definition>_<user>".
	 */
	private static Hashtable contentTaskSessions = new Hashtable();
	private final Object ctSync = new Object();

	/**
	 * The read check runs once here, so a user without read access gets the ExceptionUtils denial
	 * while the object is being built. If contentInterface is null, the getBlockSize call throws,
	 * that exception is swallowed, and the check is skipped.
	 */
	public ContentUtils(SessionController sessionController, ContentInterface contentInterface) throws Exception
		{
			this.sessionController = sessionController;
			this.contentInterface = contentInterface;
			try
				{
					blockSize = contentInterface.getBlockSize();
				}
			catch (Exception ex)
				{
					// just no blocksize
				}
			if (contentInterface != null)
				{
					checkFileObjectReadAcces(contentInterface);
				}
		}

	/**
	 * The id is assigned lazily under the static lock, so two instances never share one. If
	 * instance A asks first and B second, they get 0 and 1, and later calls on A return 0 again.
	 */
	public long getContentUtilsId()
		{
			synchronized (syncObj)
				{
					if (contentUtilsId == -1)
						{
							contentUtilsId = globalContentUtilsId++;
						}
					return contentUtilsId;
				}
		}

	public InputStream getContentStream() throws Exception
		{
			// The wrapper gets the content size as it stands when the stream is created.
			ContentInputStreamWrapper csw = new ContentInputStreamWrapper(sessionController, contentInterface, contentInterface.getContentSize());
			return csw;
		}

	public InputStream getContentStreamNoRead() throws Exception
		{
			ContentInputStreamWrapper csw = new ContentInputStreamWrapper(sessionController, contentInterface, contentInterface.getContentSize(), false);
			return csw;
		}

	/**
	 * Only marks the instance open, so a later closeTransfer or clearCache acts; no write check is
	 * made here.
	 */
	public DbRandomAccessFile getRandomAccessFile() throws IOException
		{
			isOpen = true;
			return new DbRandomAccessFile(sessionController, contentInterface);
		}

	public OutputStream getContentOutputStream() throws Exception
		{
			// The write check runs before the stream exists, so a denied user never gets a
			// writable stream.
			checkFileObjectAcces();
			ContentOutputStreamWrapper csw = new ContentOutputStreamWrapper(sessionController, contentInterface);
			return csw;
		}

	public OutputStream getContentOutputStream(boolean makeHistory) throws Exception
		{
			checkFileObjectAcces();
			ContentOutputStreamWrapper csw = new ContentOutputStreamWrapper(sessionController, contentInterface, makeHistory);
			return csw;
		}

	/**
	 * RoiException and RemoteException are rethrown unchanged after the stack trace is printed;
	 * any other failure is wrapped in a RoiException.
	 */
	public void clearContent(SessionController sessionController, Long id, String tableName) throws RemoteException, RoiException
		{
			ContentRemote remContent = null;
			try
				{
					remContent = getContentRemote();
					remContent.clearContent(sessionController, id, tableName, contentInterface, this);
				}
			catch (Exception t)
				{
					t.printStackTrace();
					if (t instanceof RoiException)
						{
							throw (RoiException) t;
						}
					if (t instanceof RemoteException)
						{
							throw (RemoteException) t;
						}
					throw new RoiException("Error in clearContent", t);
				}
		}

	public void openTransfer() throws Exception
		{
			openTransfer(null, true);
		}

	public void openTransfer(GlobalObjectClientBeanDefinition def) throws Exception
		{
			openTransfer(def, true);
		}

	/**
	 * History is written before the remote transfer opens, and only when both the caller and the
	 * content object ask for it. The size counter is then reset, and setSize is raised so that
	 * closeTransfer writes the final size.
	 */
	public void openTransfer(GlobalObjectClientBeanDefinition def, boolean makeHistory) throws Exception
		{
			checkFileObjectAcces();
			ContentRemote remContent = getContentRemote();
			if (makeHistory && contentInterface.shouldMakeHistory())
				{
					ChangeHistoryUtils chu = new ChangeHistoryUtils(sessionController);
					chu.makeHistoryWithUpdate((GlobalObjectClientBean) contentInterface, def, null);
				}
			formatTableName = contentInterface.getTableName();
			remContent.openTransfer(sessionController, contentInterface.getContent(), formatTableName, contentInterface, this);
			fileSize = 0;
			isOpen = true;
			setSize = true;
		}

	/**
	 * Example: open, then blocks of 4096 and 100 bytes give fileSize 4196, which closeTransfer
	 * stores. An AttributeXMLObjectClientBean whose stored size already equals that count is not
	 * resized; it gets executeAfterUpdate with a new definition instead.
	 */
	public void closeTransfer() throws Exception
		{
			ContentRemote remContent = getContentRemote();
			if (isOpen)
				{
					remContent.closeTransfer(sessionController, contentInterface.getContent(), this);

					if (setSize)
						{
							if ((contentInterface instanceof AttributeXMLObjectClientBean) && (contentInterface.getContentSize(true) == fileSize))
								{
									SuperObjectClientBeanDefinition def = ((GlobalObjectClientBean) contentInterface).getNewDefinition(sessionController);
									((GlobalObjectClientBean) contentInterface).executeAfterUpdate(def);
								}
							else
								{
									contentInterface.setContentSize(fileSize);
								}
						}
				}
			// Both flags are cleared even when no transfer was open, so a second closeTransfer
			// makes no remote call.
			setSize = false;
			isOpen = false;
			if (hadWrites)
				{
					// A fresh instance runs the tasks, so its constructor repeats the read check
					// for the current session. runAuto is false, so the tasks run under this
					// session whether or not an AutomaticTaskUser is set.
					ContentUtils contentUtils = new ContentUtils(sessionController, contentInterface);
					contentUtils.performContentTask(false); // run with correct user
					hadWrites = false;
				}
		}

	public void clearCache() throws Exception
		{
			ContentRemote remContent = getContentRemote();
			if (isOpen)
				{
					remContent.clearCache(sessionController, contentInterface.getId(), this);
				}
		}

	public void transferContent(ContentTransferBean ctb, long blockNumber) throws Exception
		{
			transferContent(ctb, blockNumber, null, true);
		}

	public void transferContent(ContentTransferBean ctb, long blockNumber, GlobalObjectClientBeanDefinition def) throws Exception
		{
			transferContent(ctb, blockNumber, def, true);
		}

	/**
	 * The buffer length is added to fileSize before the remote write, and blockSize is narrowed to
	 * int for the remote call.
	 */
	public void transferContent(ContentTransferBean ctb, long blockNumber, GlobalObjectClientBeanDefinition def, boolean makeHistory) throws Exception
		{
			hadWrites = true;
			checkFileObjectAcces();
			if (makeHistory)
				{
					ChangeHistoryUtils chu = new ChangeHistoryUtils(sessionController);
					chu.makeHistory((GlobalObjectClientBean) contentInterface, def);
				}
			fileSize += ctb.getBufferLength();
			ContentRemote remContent = getContentRemote();
			remContent.transferContent(sessionController, ctb, contentInterface.getContent(), blockNumber, formatTableName, (int) blockSize, this);
		}

	/**
	 * Rewrites one block in place: it leaves fileSize and setSize alone but marks the instance
	 * open, so closeTransfer still closes the remote side.
	 */
	public void transferContentUpdate(ContentTransferBean ctb, long blockNumber, boolean makeHistory) throws Exception
		{
			hadWrites = true;
			isOpen = true;
			checkFileObjectAcces();
			if (makeHistory)
				{
					ChangeHistoryUtils chu = new ChangeHistoryUtils(sessionController);
					chu.makeHistoryWithUpdate((GlobalObjectClientBean) contentInterface, null, null);
				}
			ContentRemote remContent = getContentRemote();
			remContent.transferContentUpdate(sessionController, ctb, contentInterface.getContent(), blockNumber, formatTableName, (int) blockSize, this);
		}

	public void setContent(InputStream is) throws Exception
		{
			setContent(is, null);
		}

	/**
	 * Any value for the doNotCreateHistory system option turns history off for both the open and
	 * the blocks.
	 */
	public void setContent(InputStream is, GlobalObjectClientBeanDefinition def) throws Exception
		{
			try
				{
					boolean makeHistory = true;
					if (def != null)
						{
							if (def.getSystemOption("doNotCreateHistory") != null)
								{
									makeHistory = false;
								}
						}
					openTransfer(def, makeHistory);
					// With blockSize 0, each read uses a zero-length buffer and returns 0, so the
					// loop ends at once and nothing is written.
					int countMax = (int) blockSize;
					int count = countMax;
					long blockNumber = 0;
					if (is != null)
						{
							// History is requested with block 0 only; later blocks pass false.
							boolean first = makeHistory;
							while (true)
								{
									ByteArrayOutputStream baos = new ByteArrayOutputStream();
									int wholeRead = 0;
									int read = 0;
									count = countMax;
									// A single read may return fewer bytes than asked, so this
									// loop fills one chunk. With blockSize 4096, reads of 1000 and
									// then 3096 bring count to 0 and complete the chunk. A read of
									// -1 ends it early.
									do
										{
											byte[] buffer = new byte[count];
											read = is.read(buffer);
											if (read > 0)
												{
													wholeRead += read;
												}
											count -= read;
											if (read > 0)
												{
													baos.write(buffer, 0, read);
												}
										}
									while (read > 0 && count > 0);
									// An empty chunk marks the end of input, and the stream is
									// closed here. A null stream still opens and closes a
									// transfer, which stores size 0.
									if (wholeRead <= 0)
										{
											baos.close();
											baos = null;
											is.close();
											break;
										}
									ContentTransferBean ctb = new ContentTransferBean(baos.toByteArray(), baos.size());
									transferContent(ctb, blockNumber, def, first);
									first = false;
									baos.close();
									baos = null;
									ctb = null;
									blockNumber++;
								}
						}
					// The session is reconnected after a possibly long upload and before the
					// remote close.
					sessionController.reconnectIfNeeded();
					closeTransfer();
				}
			catch (Exception e)
				{
					e.printStackTrace(System.err);
					ExceptionUtils.handleException(e);
				}
		}

	/**
	 * Only records the table name that getBuffer passes to the remote side; nothing is opened
	 * remotely.
	 */
	public void openForRead() throws Exception
		{
			formatTableName = contentInterface.getTableName();
		}

	/**
	 * Table names are cached by format id in the shared "FormatObjectTableName" GenericCache, so
	 * only the first lookup for a format loads the format object.
	 */
	public String getTableName() throws Exception
		{
			Long foId = contentInterface.getFormatId();
			GenericCache gc = GenericCache.getInstance("FormatObjectTableName", Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE);
			if (gc.contains(foId))
				{
					return (String) gc.get(foId);
				}
			FormatObjectClientBean foObj = (FormatObjectClientBean) sessionController.getInternalObjectById(foId);
			String tableName = foObj.getTableName();
			gc.put(foId, tableName);
			return tableName;
		}

	/**
	 * The remote call runs inside its own transaction. On failure the transaction is aborted, any
	 * abort error is dropped, and the original error is rethrown as an IOException that keeps its
	 * cause.
	 */
	public void closeForRead() throws Exception
		{
			RoiTransactionHandler rth = null;
			try
				{
					rth = new RoiTransactionHandler();
					rth.begin();
					ContentRemote remContent = getContentRemote();
					remContent.closeForRead(sessionController, contentInterface, this);
					rth.end();
					rth = null;
				}
			catch (Exception ex)
				{
					try
						{
							if (rth != null)
								{
									rth.abort();
								}
						}
					catch (Exception handleIt)
						{
							;
						}
					IOException ioException = new IOException(ex.getMessage());
					ioException.initCause(ex);
					throw ioException;
				}
		}

	public boolean validateContent(long contentSize) throws Exception
		{
			return true;
		}

	/**
	 * With blockSize 4096 and contentSize 8192, block 1 starts at 4096 and is fetched, while block
	 * 2 starts at 8192 and gets an empty bean marked unfilled without a remote read.
	 */
	public ContentTransferBean getBuffer(long blockNumber, long contentSize, boolean bufferd) throws Exception
		{
			ContentRemote remContent = getContentRemote();
			if (blockNumber * blockSize < contentSize)
				{
					Long content = contentInterface.getContent();
					ContentTransferBean ctb = remContent.getBuffer(sessionController, content, blockNumber, formatTableName, contentSize, blockSize, bufferd, this);
					return ctb;
				}
			else
				{
					ContentTransferBean ctb = new ContentTransferBean(null, 0);
					ctb.setIsFilled(false);
					return ctb;
				}
		}

	/**
	 * Logs the move to standard output and hands blockSize on so the destination can be written in
	 * blocks.
	 */
	public void moveContent(SessionController sessionController, ContentInterface obj, BackendInformationBean destBackend) throws RemoteException, Exception
		{
			System.out.println("Moving content of object " + obj.getId() + " to " + destBackend.backendConfiguration + ", db=" + destBackend.storeInDb);
			ContentRemote remContent = getContentRemote();
			remContent.moveContent(sessionController, obj, destBackend, blockSize, this);
		}

	private void checkFileObjectAcces() throws Exception
		{
			checkFileObjectAcces(contentInterface);
		}

	/**
	 * The lock check runs whenever the access is evaluated, before the permission lookup. A denial
	 * is stored like a grant.
	 */
	private void checkFileObjectAcces(ContentInterface contentInterface) throws Exception
		{
			if (sessionController.isAdminEnabled() && sessionController.isInSychronization())
				{
					return;
				}
			// The result is cached only for this instance's own object. A check of another object,
			// as copyContent makes, is always evaluated and clears the cached result.
			if (hasBeenChecked == false || contentInterface != this.contentInterface)
				{
					hasBeenChecked = (contentInterface == this.contentInterface);
					LockUtils lockUtils = new LockUtils();
					lockUtils.checkLock(sessionController, (GlobalObjectClientBean) contentInterface, null);
					// 8 = write access flag
					if (contentInterface.checkEffectiveAccess(8L) == false)
						{
							hasWriteAccess = false;
						}
					else
						{
							hasWriteAccess = true;
						}
				}
			// A cached denial raises the error again on every later call without a new lookup.
			if (!hasWriteAccess)
				{
					ExceptionUtils.handleException("No Access", "valdator.roi.remote.exception.SystemFlagsNotDelete", 2000);
				}
		}

	/**
	 * The read result is cached once per instance, whatever object is passed in; the constructor
	 * passes the instance's own object.
	 */
	private void checkFileObjectReadAcces(ContentInterface contentInterface) throws Exception
		{
			if (sessionController.isAdminEnabled() && sessionController.isInSychronization())
				{
					return;
				}
			if (!hasReadBeenChecked)
				{
					hasReadBeenChecked = true;
					// 4 = read access flag
					if (contentInterface.checkEffectiveAccess(4L) == false)
						{
							hasReadAccess = false;
						}
					else
						{
							hasReadAccess = true;
						}
				}
			if (!hasReadAccess)
				{
					ExceptionUtils.handleException("No Access to read the file", "valdator.roi.remote.exception.NoAccess", 21);
				}
		}

	/**
	 * Moves the content between two storage tables; no access check or history is made here.
	 */
	public void moveContent(ContentInterface docObj, String sourceTable, String destinationTable) throws Exception
		{
			ContentRemote remContent = getContentRemote();
			remContent.moveContent(sessionController, docObj, sourceTable, destinationTable, this);
		}

	public void copyContent(ContentInterface sourceObj, ContentInterface destObj, String sourceTable, String destinationTable, Hashtable systemOptions)
		throws Exception
		{
			copyContent(sourceObj, destObj, sourceTable, destinationTable, systemOptions, null);
		}

	/**
	 * A null history flag gives plain history, TRUE forces it through the forceMakeHistory option,
	 * and FALSE skips it. The flag is compared by reference against the Boolean.TRUE and
	 * Boolean.FALSE constants.
	 */
	public void copyContent(ContentInterface sourceObj, ContentInterface destObj, String sourceTable, String destinationTable, Hashtable systemOptions, Boolean history)
		throws Exception
		{
			checkFileObjectAcces(destObj);
			if (history != Boolean.FALSE)
				{
					ChangeHistoryUtils chu = new ChangeHistoryUtils(sessionController);
					GlobalObjectClientBean dest = (GlobalObjectClientBean) destObj;
					if (history == Boolean.TRUE)
						{
							GlobalObjectClientBeanDefinition updateDef = (GlobalObjectClientBeanDefinition) dest.getNewDefinition(dest.getSessionController());
							updateDef.setSystemOption("forceMakeHistory", "true");
							chu.makeHistoryWithUpdate((GlobalObjectClientBean) destObj, null, updateDef);
						}
					else
						{
							chu.makeHistoryWithUpdate((GlobalObjectClientBean) destObj, null, null);
						}
				}
			ContentRemote remContent = getContentRemote();
			remContent.copyContent(sessionController, sourceObj, destObj, sourceTable, destinationTable, systemOptions, this);
		}

	/**
	 * The remote is created once per instance from the "ejb/Content" home and reused. A failure
	 * goes to ExceptionUtils.handleException.
	 */
	public ContentRemote getContentRemote() throws Exception
		{
			try
				{
					if (contentRemote == null)
						{
							ContentHome home = (ContentHome) EJBHomeHolder.getHome("ejb/Content");
							contentRemote = home.create();
						}
					return contentRemote;
				}
			catch (Exception e)
				{
					ExceptionUtils.handleException(e);
					return null;
				}
		}

	/**
	 * Tasks run only when the session creates content tasks, is not in cluster mode, and the
	 * object is not temporary, not a history object, and supports content tasks.
	 */
	public void performContentTask(boolean runAuto) throws Exception
		{
			if (sessionController.makeContentTask() && !sessionController.isInClusterMode())
				{
					if (contentInterface instanceof GlobalObjectClientBean)
						{
							if (((GlobalObjectClientBean) contentInterface).isTemporary())
								{
									return;
								}
						}
					if (contentInterface instanceof GlobalObjectClientBean)
						{
							if (((GlobalObjectClientBean) contentInterface).isHistoryObject())
								{
									return;
								}
						}
					if (contentInterface instanceof GlobalObjectClientBean)
						{
							if (!((GlobalObjectClientBean) contentInterface).supportsContentTask())
								{
									return;
								}
						}

					try
						{
							// Each bundle name under this key gives a path key/name/ that holds
							// Class, ACL, Selector, Extension, DeleteFileAfterTask, AllowEmptyFile
							// and AutomaticTaskUser; names starting with '#' are skipped.
							String key = "MAIN_MODULE_MANAGEMENT/roi/control/contenttask";
							String[] definitions = MetaDbSuperCache.listSimplePropertyBundles(sessionController, key);
							if (definitions != null)
								{
									int len = definitions.length;
									for (int i = 0; i < len; i++)
										{
											if (!definitions[i].substring(0, 1).equalsIgnoreCase("#"))
												{
													String metaDbPath = key + "/" + definitions[i] + "/";
													if (matches(metaDbPath))
														{
															String contentTask = null;
															try
																{
																	contentTask = MetaDbSuperCache.getSimplePropertyValue(sessionController, metaDbPath + "Class");
																}
															catch (Exception ex)
																{
																	contentTask = null;
																}
															if (contentTask != null)
																{
																	String acl = null;
																	try
																		{
																			acl = MetaDbSuperCache.getSimplePropertyValue(sessionController, metaDbPath
																				+ "ACL");
																		}
																	catch (Exception ex)
																		{
																			acl = null;
																		}
																	AccessControlListObjectClientBean aclObj = null;
																	if (acl != null)
																		{
																			aclObj = sessionController.getAclByName(acl);
																		}
																	// A task with no ACL always qualifies. A named ACL
																	// must resolve for this session, or the task is
																	// skipped.
																	if (acl == null || aclObj != null)
																		{
																			Object contentTaskImpl = null;
																			try
																				{
																					// The configured class is instantiated through its
																					// no-argument constructor on every run; if that
																					// fails, the error is logged and the task is
																					// skipped.
																					contentTaskImpl = Class.forName(contentTask).newInstance();
																				}
																			catch (Exception ex)
																				{
																					System.err.println("Error creating contentTaskInterface: " + contentTask
																						+ ", please check your properties");
																				}
																			if (contentTaskImpl != null)
																				{
																					boolean doDelete = Boolean.parseBoolean(MetaDbSuperCache
																						.getSimplePropertyValue(sessionController, metaDbPath
																							+ "DeleteFileAfterTask", "false"));
																					boolean allowEmpty = Boolean.parseBoolean(MetaDbSuperCache
																						.getSimplePropertyValue(sessionController, metaDbPath
																							+ "AllowEmptyFile", "false"));

																					// Empty content skips the task unless AllowEmptyFile
																					// is true.
																					if (allowEmpty || contentInterface.getContentSize() > 0)
																						{
																							String automaticTaskUser = MetaDbSuperCache
																								.getSimplePropertyValue(sessionController, metaDbPath
																									+ "AutomaticTaskUser", null);
																							// An automatic run needs an AutomaticTaskUser; a
																							// manual run always uses the current session.
																							if (!runAuto || automaticTaskUser != null)
																								{
																									try
																										{
																											SessionController sessionRun = sessionController;
																											ContentInterface ciRun = contentInterface;
																											// The session is switched only when the configured
																											// user differs from the login user, compared without
																											// case. The object is then reloaded by id through
																											// that session.
																											if (runAuto && automaticTaskUser != null
																												&& !automaticTaskUser.equalsIgnoreCase(sessionRun
																													.getLoginUser().getName()))
																												{
																													try
																														{
																															sessionRun = getContentTaskSession(definitions[i],
																																automaticTaskUser);
																															if (sessionRun != null)
																																{
																																	try
																																		{
																																			ciRun = (ContentInterface) sessionRun
																																				.getGlobalObjectById(contentInterface
																																					.getId());
																																		}
																																	catch (Exception ex)
																																		{
																																			System.err
																																				.println("AutomaticContentTask: Error getting object with user: "
																																					+ automaticTaskUser
																																					+ ", id="
																																					+ contentInterface
																																						.getId());
																																			ex.printStackTrace(System.err);
																																			ciRun = null;
																																		}
																																}
																														}
																													catch (Exception ex)
																														{
																															ex.printStackTrace(System.err);
																															sessionRun = null;
																														}
																												}
																											// If the task session or the reloaded object could
																											// not be obtained, the task is skipped without an
																											// error.
																											if (sessionRun != null && ciRun != null)
																												{
																													// An instance that implements neither task interface
																													// is created but never run.
																													if (contentTaskImpl instanceof ContentTaskInterface)
																														{
																															((ContentTaskInterface) contentTaskImpl).runTask(
																																sessionRun, ciRun, doDelete);
																														}
																													else
																														if (contentTaskImpl instanceof ConfigurableContentTaskInterface)
																															{
																																((ConfigurableContentTaskInterface) contentTaskImpl)
																																	.runTask(sessionRun, ciRun, doDelete,
																																		metaDbPath);
																															}
																												}
																										}
																									catch (Exception ex)
																										{
																											// ignore error in standard
																											ex.printStackTrace(System.err);
																										}
																								}
																						}
																				}
																		}
																}
														}
												}
										}
								}
						}
					catch (Throwable t)
						{
							// ignore error in standard
							t.printStackTrace(System.err);
						}

					// Auch hier die Content Hash Queue anstoßen.
					ContentHashUtils.addToQueue(this.sessionController, this.contentInterface, true);
				}
		}

	/**
	 * A Selector property takes precedence; otherwise the object's name must end with the
	 * Extension, ignoring case, so "Report.PDF" matches ".pdf".
	 */
	private boolean matches(String metaDbPath) throws Exception
		{
			String selector = MetaDbSuperCache.getSimplePropertyValue(sessionController, metaDbPath + "Selector");
			if (selector != null)
				{
					return Selector.compile(selector).selects((GlobalObjectClientBean) contentInterface);
				}
			String extension = MetaDbSuperCache.getSimplePropertyValue(sessionController, metaDbPath + "Extension");
			return contentInterface.getName().toLowerCase().endsWith(extension.toLowerCase());
		}

	/**
	 * Example: definition "taskA" and user "svc" share key "taskA_svc". A cached session that
	 * fails to reconnect is replaced by a new login with the user's decoded system password, and
	 * every session obtained is stored under the key.
	 */
	private SessionController getContentTaskSession(String def, String uName) throws Exception
		{
			SessionController sessionRun = null;
			String key = def + "_" + uName;
			synchronized (ctSync)
				{
					if (contentTaskSessions.containsKey(key))
						{
							try
								{
									sessionRun = (SessionController) contentTaskSessions.get(key);
									sessionRun.reconnectIfNeeded();
								}
							catch (Exception exStale)
								{
									sessionRun = null;
								}
						}
					if (sessionRun == null)
						{
							String passWord = null;
							try
								{
									passWord = sessionController.getDecodedSystemPassword(uName);
								}
							catch (Exception ex)
								{
									passWord = null;
								}
							if (passWord != null)
								{
									try
										{
											CredentialObject credential = new CredentialObject();
											credential.setUserName(uName);
											credential.setPassWord(passWord);
											credential.setModulInfo("ContentTask");
											sessionRun = SessionController.connect(credential);
										}
									catch (Exception ex)
										{
											System.err.println("AutomaticContentTask: Error logging in with user: " + uName);
											ex.printStackTrace(System.err);
										}
								}
							else
								{
									System.err.println("AutomaticContentTask: Error getting password of user: " + uName);
									sessionRun = null;
								}
						}
					if (sessionRun != null)
						{
							contentTaskSessions.put(key, sessionRun);
						}
				}
			return sessionRun;
		}

	/**
	 * The remote truncation uses formatTableName, which is null unless openTransfer or openForRead
	 * ran. The stored size is updated only when setContentSize is true.
	 */
	public void truncate(long newFileLength, boolean setContentSize, boolean makeHistory) throws Exception
		{
			ContentRemote remContent = getContentRemote();
			checkFileObjectAcces(contentInterface);
			if (makeHistory)
				{
					ChangeHistoryUtils chu = new ChangeHistoryUtils(sessionController);
					chu.makeHistoryWithUpdate((GlobalObjectClientBean) contentInterface, null, null);
				}
			remContent.truncate(sessionController, contentInterface.getContent(), formatTableName, newFileLength, blockSize, this);
			if (setContentSize)
				{
					contentInterface.setContentSize(newFileLength);
				}
		}

	public ContentInterface getContentInterface()
		{
			return contentInterface;
		}

	/**
	 * Only the reference changes; blockSize and the cached access flags stay as they were for the
	 * earlier object.
	 */
	public void setContentInterface(ContentInterface contentInterface)
		{
			this.contentInterface = contentInterface;
		}

	/**
	 * Delegates to MD5Encoder and touches no instance state.
	 */
	public String getMD5(InputStream is) throws Exception
		{
			return MD5Encoder.getMD5(is);
		}
}
