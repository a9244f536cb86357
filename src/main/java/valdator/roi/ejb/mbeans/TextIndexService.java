/*
 * Drains objects queued in the tables "totextindex", "totextindex1" and "totextindex2" into the
 * text index. start schedules a daemon timer that waits for ServiceUtils.autoupdateFinished, then
 * starts one IndexWorker thread, opens a session and subscribes to JMS events. Each relevant event
 * wakes the worker, which runs one IndexThread and joins it. IndexThread claims batches by
 * priority and builds the index inside a transaction. For a non-external engine it also exports
 * and imports the index, pausing searches through RoiIndexSyncBean while it toggles
 * useSecondIndexForIndexing. Objects changed during indexing are queued again afterwards through
 * ToTextIndexService's static id collections.
 */
package valdator.roi.ejb.mbeans;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.commons.logging.ValdatorCoreStartDescLogger;
import valdator.commons.statistic.SystemStatistic;
import valdator.commons.utils.WaitThread;
import valdator.documentservice.client.common.DocumentServiceStatisticInitiator;
import valdator.roi.common.beans.IndexInfoBean;
import valdator.roi.common.beans.IndexObjectHolder;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.ConnectionUtils;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.GenericMultiQueueBean;
import valdator.roi.ejb.common.GenericMultiQueueHelper;
import valdator.roi.ejb.common.JMSEventController;
import valdator.roi.ejb.common.JMSEventListenerBean;
import valdator.roi.ejb.common.JMSEventListenerInterface;
import valdator.roi.ejb.common.LuceneProperties;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.ServiceAuthInterface;
import valdator.roi.ejb.common.ServiceUtils;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.ToTextIndexUtils;
import valdator.roi.ejb.common.Transaction;
import valdator.roi.ejb.common.TransactionProperties;
import valdator.roi.ejb.messaging.common.MessageConnectionHolder;
import valdator.roi.ejb.messaging.common.MessageUtils;
import valdator.roi.lucene.ejb.beans.RoiIndexSyncBean;
import valdator.roi.searchengine.IndexHandlerInterface;
import valdator.roi.searchengine.IndexHelper;
import valdator.roi.statistic.searchengine.DocumentServiceSearchEngineIndexSystemStatistic;
import valdator.roi.statistic.searchengine.IndexStatistic;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.jms.Message;
import javax.jms.MessageListener;

public class TextIndexService implements TextIndexServiceMBean, MessageListener,
		JMSEventListenerInterface {

	/**
	 * Set by connectEvents and handed back unchanged to unregisterSubScriber when disconnecting.
	 */
	private MessageConnectionHolder messageConnectionHolder = null;
	/**
	 * Shared by the worker, each IndexThread and the keep-alive task. It stays null until connect
	 * succeeds the first time; after that connect only reconnects it.
	 */
	private SessionController sessionController = null;

	/**
	 * Polls once per second until autoupdate has finished. InitializeTask cancels it from inside
	 * its own run, and stop cancels it too.
	 */
	private Timer initTimer = null;
	/**
	 * Created in connect and cancelled and cleared by stop.
	 */
	private Timer isConnectedTimer = null;

	/**
	 * Identifies this service to the JMS event controller; messages for which checkMyEvent returns
	 * false are treated as indexing triggers.
	 */
	private JMSEventListenerBean jmsBean = null;
	private JMSEventController eventController = null;

	/**
	 * When set, the next incoming message unsubscribes this service and is otherwise ignored.
	 */
	public static boolean killTest = false;

	/**
	 * Reset to false when an IndexThread run reaches its end.
	 */
	public boolean indexingIsRunning = false;
	public Object indexingLock = new Object();

	/**
	 * Set to true at the start of IndexThread.run and cleared after each batch that had objects to
	 * index.
	 */
	public static boolean isInIndexing = false;

	/**
	 * Created by InitializeTask before eventController is set, so onMessage never wakes it while
	 * it is still null.
	 */
	private IndexWorker indexWorker;

	/**
	 * Volatile because it is read by the worker and timer threads without a common lock.
	 */
	private volatile boolean stopped = false;

	private IndexStatistic stat = IndexStatistic.getInstance();

	private static final DocumentServiceSearchEngineIndexSystemStatistic statisticHandlerIndex = new DocumentServiceSearchEngineIndexSystemStatistic();

	@Override
	public void start() {
		if (stat.logInfo()) {
			stat.info("Starting Text Index Service", null, null);
		}

		ValdatorCoreStartDescLogger startLogger = new ValdatorCoreStartDescLogger();
		startLogger.writeDescToFile(
				"Starting text index service...\n\n", "");

		DocumentServiceStatisticInitiator.init();

		IndexStatistic.getInstance().setServiceStatus(
				SystemStatistic.ServiceStatus.NOT_STARTED_YET);

		stopped = false;

		try {
			InitializeTask initTask = new InitializeTask();
			// The service itself is the listener that jmsBean will refer to.
			initTask.setJmsEventListener(this);

			initTimer = new Timer(true);
			initTimer.schedule(initTask, 1000, 1000);
		} catch (Exception ex) {
			stat.error("Error in start", null, ex);
		}
	}

	@Override
	public void stop() {
		if (stat.logInfo()) {
			stat.info("Stopping Text Index Service", null, null);
		}

		IndexStatistic.getInstance().setServiceStatus(
				SystemStatistic.ServiceStatus.STOPPED);

		stopped = true;
		if (initTimer != null) {
			initTimer.cancel();
		}
		if (indexWorker != null) {
			indexWorker.wake();
		}

		// Any exception here is ignored so that jmsBean is still flagged below.
		try {
			isConnectedTimer.cancel();
			isConnectedTimer = null;
			disconnectEvents();
		} catch (Exception e) {

		}

		if (jmsBean != null) {
			jmsBean.setRemoveEvent(true);
		}
	}

	private void connectEvents() {
		// Subscribes under the name "textIndexListener"; a failure is only logged, and
		// messageConnectionHolder keeps its previous value.
		try {
			MessageUtils messageUtils = new MessageUtils();
			messageConnectionHolder = messageUtils.registerSubScriber(this,
					"textIndexListener");
		} catch (Exception e) {
			stat.error("Error connecting events", null, e);
		}
	}

	private void disconnectEvents() {
		try {
			MessageUtils mu = new MessageUtils();
			mu.unregisterSubScriber(messageConnectionHolder);
		} catch (Exception e) {

		}
	}

	@Override
	public void reconnectEvent() {
		disconnectEvents();
		connectEvents();
	}

	@Override
	public void sendCheckEvent() {
		eventController.sendMyEvent(jmsBean, "textIndexListener");
	}

	/**
	 * Claims up to maxDocumentsByTransaction ids from the queue table for prio, e.g. prio 2 gives
	 * "totextindex2" and prio 0 gives "totextindex". Each indexed id is removed from
	 * rememberedDoubleIds, so the requeue step in IndexThread does not insert it again. A failure
	 * on one entry is logged and the loop goes on. The result is the size of the whole list,
	 * counting holders that are not indexed, and 0 when the list is null.
	 */
	private int preBuildDocumentTextAndPreview(
			SessionController sessionController, int maxDocumentsByTransaction,
			String indexName, int prio) throws Exception {

		String tableName = "totextindex";
		if (prio > 0)
			tableName += prio;

		List<IndexObjectHolder> ids = sessionController.getNextIdsForIndexing(
				maxDocumentsByTransaction, indexName, tableName, false);

		if (ids != null) {
			int len = ids.size();

			for (int i = 0; i < len; i++) {
				try {
					IndexObjectHolder ioh = ids.get(i);

					if (ioh.isIndexed()) {
						Long id = ioh.getId();

						synchronized (ToTextIndexService.rememberedDoubleIds) {
							if (ToTextIndexService.rememberedDoubleIds
									.contains(id)) {
								ToTextIndexService.rememberedDoubleIds
										.remove(id);
							}
						}
					}
				} catch (Exception e) {
					// Stays null if the lookup below fails, so that second log entry carries no
					// id.
					String id = null;
					try {
						IndexObjectHolder ioh = ids.get(i);

						if (ioh.isIndexed()) {
							GlobalObjectClientBean object = sessionController
									.getGlobalObjectById(ioh.getId());

							id = object.id();

							stat.error("Could not index object",
									object.getId() + "", e);
						}
					} catch (Exception e2) {
						stat.error("Could not index object", id, e2);
					}
				}
			}

			return ids.size();
		} else {
			return 0;
		}
	}

	/**
	 * Estimates the queue length as the span of sortid values, e.g. min 10 and max 14 give 5. Gaps
	 * are counted as entries. On an empty table max and min are SQL NULL, so getLong yields 0, and
	 * any SQL error also leaves 0.
	 */
	private long getCountFromTextIndex(Connection conn, String tableName)
			throws Exception {
		String s = "select max(sortid) - min(sortid) + 1" + " from "
				+ tableName;

		long count = 0;

		try (PreparedStatement ps = conn.prepareStatement(s)) {
			try (ResultSet rs = ps.executeQuery()) {
				if (rs != null) {
					if (rs.next()) {
						count = rs.getLong(1);
					}
				}
			}
		} catch (Exception e) {
			// nothing on purpose
		}

		return count;
	}

	public void onMessage(Message msg) {
		if (killTest) {
			if (stat.logDebug()) {
				stat.debug("Starting Text Index Service", null, null);
			}

			disconnectEvents();
			return;
		}

		// Before InitializeTask has run, eventController is null and every message is dropped.
		if (eventController != null) {
			if (eventController.checkMyEvent(jmsBean, msg) == false) {
				if (stat.logDebug()) {
					stat.debug("Index Service, got event", null, null);
				}

				if (isTextIndexServiceEnabled()) {
					// In import mode the service reports DISABLED and does not wake the worker.
					if (SessionController.getImportMode()) {
						IndexStatistic.getInstance().setServiceStatus(
								SystemStatistic.ServiceStatus.DISABLED);
						return;
					}

					indexWorker.wake();
				}
			}
		}
	}

	/**
	 * Serialises index runs on one thread. Wakes coalesce into the boolean hasWork, so any number
	 * of wakes during a run cause exactly one further run.
	 */
	private class IndexWorker extends Thread {
		private boolean hasWork;

		public void wake() {
			synchronized (this) {
				hasWork = true;
				notifyAll();
			}
		}

		@Override
		public void run() {
			IndexStatistic.getInstance().setServiceStatus(
					SystemStatistic.ServiceStatus.RUNNING);

			while (!stopped) {
				try {
					synchronized (this) {
						// Looping rechecks the condition after spurious wakeups, and stop ends the
						// wait.
						while (!hasWork && !stopped) {
							try {
								wait();
							} catch (Exception e) {
								stat.error("Error waiting", null, e);
							}
						}
						if (stopped) {
							break;
						}
						// Cleared under the lock before the run starts, so a wake that arrives
						// during the run sets it again and triggers another pass.
						hasWork = false;
					}

					IndexStatistic.getInstance().setWorkStatus(
							SystemStatistic.WorkStatus.WORKING);

					try {
						// do work
						if (stat.logDebug()) {
							stat.debug("Starting IndexThread", null, null);
						}

						// join keeps at most one IndexThread from this worker running at a time.
						IndexThread it = new IndexThread();
						it.start();
						it.join();
					} finally {
						// The finally block reports IDLE even when the run failed.
						IndexStatistic.getInstance().setWorkStatus(
								SystemStatistic.WorkStatus.IDLE);
					}
				} catch (Exception e) {
					stat.error("Error running work thread", null, e);
				}
			}
		}
	}

	private boolean isTextIndexServiceEnabled() {
		// Read on every call, so a change to the property takes effect at the next event.
		return new LuceneProperties(sessionController).indexEnabled();
	}

	private void connect() throws Exception {
		// The first call logs in as the system user and starts a keep-alive that first fires after
		// 60 s and then every 60 s. If this fails it is only logged, sessionController stays null
		// and the next call tries again.
		if (sessionController == null) {
			try {
				isConnectedTimer = new Timer(true);

				RoiProperties rp = new RoiProperties();

				CredentialObject credential = new CredentialObject();
				credential.setUserName(rp.getRoiSystemUser());
				credential.setAuthInterface(new ServiceAuthInterface());
				credential.setModulInfo("TextIndexService");

				sessionController = SessionController.connect(credential);

				IsConnectedTimerTask isConnectedTimerTask = new IsConnectedTimerTask(
						sessionController);
				isConnectedTimer.schedule(isConnectedTimerTask, 60000, 60000);
			} catch (Exception e) {
				stat.error("Error connecting session", null, e);
			}
		} else {
			sessionController.reconnectIfNeeded();
		}
	}

	/**
	 * Under ServiceUtils.synchronizer it cancels its timer, gives up if the service was stopped,
	 * and starts the worker before connecting so that later wakes find it. It then registers
	 * jmsBean and subscribes.
	 */
	private class InitializeTask extends TimerTask {
		private JMSEventListenerInterface jmsEventListener = null;

		@Override
		public void run() {
			if (ServiceUtils.autoupdateFinished()) {
				synchronized (ServiceUtils.synchronizer) {
					if (stat.logInfo()) {
						stat.info("TextIndexService: Server is started", null,
								null);
					}

					// Cancelling here stops any further runs of this task; the current run still
					// completes.
					initTimer.cancel();

					if (stopped) {
						return;
					}

					indexWorker = new IndexWorker();
					indexWorker.start();

					try {
						connect();

						jmsBean = new JMSEventListenerBean();
						jmsBean.setId("TextIndexService_"
								+ jmsEventListener.hashCode());
						jmsBean.setJmsEventListener(jmsEventListener);
						eventController = JMSEventController.getInstance();
						eventController.registerListener(jmsBean);
						connectEvents();

						// index what was queued before the service listened (autoupdate, recreation)
						indexWorker.wake();
					} catch (Exception e) {
						// Initialisation is not retried, because initTimer has already been
						// cancelled.
						stat.error("Error connecting jms listener", null, e);
					}
				}
			}
		}

		public void setJmsEventListener(
				JMSEventListenerInterface jmsEventListener) {
			this.jmsEventListener = jmsEventListener;
		}
	}

	/**
	 * Keeps the session and the metadb connection in use by pinging the session and reading one
	 * property each period.
	 */
	private class IsConnectedTimerTask extends TimerTask {
		private SessionController sessionController = null;

		private IsConnectedTimerTask(SessionController sessionController) {
			this.sessionController = sessionController;
		}

		@Override
		public void run() {
			try {
				if (stat.logDebug()) {
					stat.debug("TextIndexService: keep session alive", null,
							null);
				}

				sessionController.isConnected(true);

				if (stat.logDebug()) {
					stat.debug("TextIndexService: keep metadb alive", null,
							null);
				}

				MetaDb metaDb = sessionController.getMetaDbInstance();
				metaDb.getSimplePropertyValue("MAIN_MODULE_MANAGEMENT/roi/control/dbsettings/TotalDbSize");
			} catch (Throwable e) {
				stat.error("Error keeping alive", null, e);
			}
		}
	}

	/**
	 * Loops batch by batch while the previous batch was full and buildIndex reported more work. It
	 * stops when the service is disabled or in import mode.
	 */
	public class IndexThread extends Thread {
		@Override
		public void run() {
			try {
				boolean hasMore = true;

				LuceneProperties lp = new LuceneProperties(sessionController);

				// update is running
				isInIndexing = true;

				boolean enabled = isTextIndexServiceEnabled();
				// When disabled, the loop below never runs.
				if (!enabled) {
					IndexStatistic.getInstance().setServiceStatus(
							SystemStatistic.ServiceStatus.DISABLED);
				}

				while (hasMore && enabled) {
					if (SessionController.getImportMode()) {
						IndexStatistic.getInstance().setServiceStatus(
								SystemStatistic.ServiceStatus.DISABLED);
						return;
					}

					IndexStatistic.getInstance().setServiceStatus(
							SystemStatistic.ServiceStatus.RUNNING);

					// This handler is only used to load export settings and call initPostIndex,
					// and it is closed before the batch is claimed.
					try (IndexHandlerInterface indexHandler = IndexHelper
							.getIndexHandler(statisticHandlerIndex)) {
						indexHandler
								.loadIndexExportSettings(sessionController);
						indexHandler.initPostIndex();
					}

					sessionController.cleanupIndexHash();

					int maxDocumentsByTransaction = lp
							.getMaxDocumentsByTransaction();

					connect();

					ToTextIndexInfo ttii = ToTextIndexInfo.getInstance();
					ttii.setLastIndexLoopTime(new Date());
					ttii.setActIndexQueue(0);

					ConnectionUtils cu = new ConnectionUtils(sessionController);

					// Queue lengths are recorded for statistics only; they do not limit the batch.
					try (Connection conn = cu.getConnection()) {
						ttii.setTextIndexQueue(getCountFromTextIndex(conn,
								"totextindex"));
						ttii.setTextIndexQueue1(getCountFromTextIndex(conn,
								"totextindex1"));
						ttii.setTextIndexQueue2(getCountFromTextIndex(conn,
								"totextindex2"));

						ttii.setActIndexQueue(0);
					}

					TextIndexAmountBean amount = new TextIndexAmountBean();

					int diffAmnt = 0;
					int amnt = 0;
					int amnt1 = 0;
					int amnt2 = 0;

					// Fills the batch by priority. For example, with a maximum of 100, pass 0
					// claims 60 and pass 1 is asked for 40. If pass 1 claims 25, pass 2 is asked
					// for 15. If pass 0 claims all 100, passes 1 and 2 are skipped.
					amnt = preBuildDocumentTextAndPreview(sessionController,
							maxDocumentsByTransaction, null, 0);

					if (stat.logDebug()) {
						stat.debug("Index-Prebuild, pass 0: " + amnt, null,
								null);
					}

					diffAmnt = maxDocumentsByTransaction - amnt;

					if (diffAmnt > 0) {
						amnt1 = preBuildDocumentTextAndPreview(
								sessionController, diffAmnt, null, 1);
						if (stat.logDebug()) {
							stat.debug("Index-Prebuild, pass 1: " + amnt1
									+ ", diff: " + diffAmnt, null, null);
						}
					}

					diffAmnt = maxDocumentsByTransaction - (amnt + amnt1);

					if (diffAmnt > 0) {
						amnt2 = preBuildDocumentTextAndPreview(
								sessionController, diffAmnt, null, 2);
						if (stat.logDebug()) {
							stat.debug("Index-Prebuild, pass 2: " + amnt2
									+ ", diff2: " + diffAmnt, null, null);
						}
					}

					amount.setAmount0(amnt);
					amount.setAmount1(amnt1);
					amount.setAmount2(amnt2);

					hasMore = false;
					if (amount.getAllAmount() > 0) {
						// Both resources are closed when the block ends, and commit is only
						// reached at its end. An exception before that skips the commit.
						try (Transaction trans = new Transaction(
								TransactionProperties
										.getBuildIndexTransactionTimeout());
								IndexHandlerInterface indexHandler = IndexHelper
										.getIndexHandler(statisticHandlerIndex)) {

							Transaction.put("AccessCounterReadDisabled", true);

							boolean indexFSOnly = false;

							// Only for a non-external engine. A queue entry named
							// ExportIndexFSOnly records that the previous run used FS-only mode.
							// In normal mode the index is exported, unless the previous run was
							// FS-only; in that case the marker entries are deleted instead. In
							// FS-only mode exportFsIndex runs and the marker is created if
							// missing.
							if (!indexHandler.isExternalEngine()) {
								indexFSOnly = lp.getExportIndexFSOnly();

								GenericMultiQueueHelper mqh = new GenericMultiQueueHelper();
								String ident = "ExportIndexFSOnly";

								long qCount = mqh.getQueueEntryCount(ident);
								boolean wasInFSMode = (qCount > 0);

								if (stat.logDebug()) {
									stat.debug("qCount: " + qCount, null,
											null);
								}

								if (!indexFSOnly) {
									if (!wasInFSMode) {
										if (stat.logDebug()) {
											stat.debug(
													"Start index export (for indexing)",
													null, null);
										}

										sessionController
												.exportIndex(
														null,
														RoiIndexSyncBean.useSecondIndexForIndexing);

										if (stat.logDebug()) {
											stat.debug(
													"End index export (for indexing)",
													null, null);
										}
									} else {
										List<GenericMultiQueueBean> l = mqh
												.getQueueEntries(
														new Long(0), ident);

										if (l != null) {
											for (GenericMultiQueueBean mqb : l) {
												mqh.deleteQueueEntry(
														mqb.id,
														mqb.sortId, ident);
											}
										}
									}
								} else {
									if (stat.logDebug()) {
										stat.debug(
												"Start index export FS Only (for indexing)",
												null, null);
									}

									sessionController
											.exportFsIndex(
													null,
													RoiIndexSyncBean.useSecondIndexForIndexing);

									if (stat.logDebug()) {
										stat.debug(
												"End index export FS Only (for indexing)",
												null, null);
									}

									if (!wasInFSMode) {
										mqh.createQueueEntry(new Long(0),
												ident);
									}
								}
							}

							// Another loop runs only if buildIndex reports more and the batch was
							// full. For example, with a maximum of 100, a batch of 80 stops even
							// when more is reported.
							hasMore = sessionController.buildIndex(amount,
									null);
							if (hasMore) {
								if (stat.logDebug()) {
									stat.debug(
											"Reloop Index: all="
													+ amount.getAllAmount()
													+ " < max="
													+ maxDocumentsByTransaction,
											null, null);
								}

								if (amount.getAllAmount() < maxDocumentsByTransaction) {
									hasMore = false;
								}
							}

							// Imports the index (unless FS-only), toggles
							// useSecondIndexForIndexing, then exports the copy that the next run
							// will index into. When indexExported is set, searches are paused only
							// around the toggle and flushPostIndex follows the restart.
							if (!indexHandler.isExternalEngine()) {
								if (!indexFSOnly) {
									if (stat.logDebug()) {
										stat.debug("Start index import",
												null, null);
									}

									sessionController
											.importIndex(
													null,
													RoiIndexSyncBean.useSecondIndexForIndexing);

									if (stat.logDebug()) {
										stat.debug("End index import", null,
												null);
									}
								}

								if (RoiIndexSyncBean.indexExported) {
									stopSearch();
								}

								RoiIndexSyncBean.useSecondIndexForIndexing = !RoiIndexSyncBean.useSecondIndexForIndexing;

								if (RoiIndexSyncBean.indexExported) {
									startSearch();

									try (IndexHandlerInterface indexHandler1 = IndexHelper
											.getIndexHandler(statisticHandlerIndex)) {
										indexHandler1.flushPostIndex();
									}
								}

								if (!indexFSOnly) {
									if (stat.logDebug()) {
										stat.debug(
												"Start index export (for searching)",
												null, null);
									}

									sessionController
											.exportIndex(
													null,
													RoiIndexSyncBean.useSecondIndexForIndexing);

									if (stat.logDebug()) {
										stat.debug(
												"End index export (for searching)",
												null, null);
									}
								} else {
									if (stat.logDebug()) {
										stat.debug(
												"Start index export FS only (for searching)",
												null, null);
									}

									sessionController
											.exportFsIndex(
													null,
													RoiIndexSyncBean.useSecondIndexForIndexing);

									if (stat.logDebug()) {
										stat.debug(
												"End index export FS only (for searching)",
												null, null);
									}
								}
							}

							// The lock order rememberedDoubleIds then indexedDoubleIds matches the
							// clearing step below; keeping one order prevents a deadlock between
							// them. Each remembered id that also appears in indexedDoubleIds is
							// queued again in its table, and insert errors are ignored.
							synchronized (ToTextIndexService.rememberedDoubleIds) {
								synchronized (ToTextIndexService.indexedDoubleIds) {
									cu = new ConnectionUtils(
											sessionController);

									try (Connection sqlConn = cu.getConnection()) {
										for (Long id : ToTextIndexService.rememberedDoubleIds) {
											if (ToTextIndexService.indexedDoubleIds
													.containsKey(id)) {
												IndexInfoBean iib = ToTextIndexService.indexedDoubleIds
														.get(id);

												if (stat.logDebug()) {
													stat.debug(
															"Indexing: object has been changed after indexing, so reindex it",
															iib.getId()
																	+ "",
															null);
												}

												try {
													ToTextIndexUtils
															.insert(sqlConn,
																	iib.getTableName(),
																	iib.getId());
												} catch (Exception e) {
													// nothing on purpose
												}
											}
										}
									}
								}
							}

							// When indexExported is false, searches are paused before the commit
							// and resumed after it.
							if (!indexHandler.isExternalEngine()) {
								if (!RoiIndexSyncBean.indexExported) {
									stopSearch();
								}
							}

							trans.commit();
						}

						// A new handler is needed because the one above was closed together with
						// the transaction.
						try (IndexHandlerInterface indexHandler1 = IndexHelper
								.getIndexHandler(statisticHandlerIndex)) {

							if (!indexHandler1.isExternalEngine()) {
								if (!RoiIndexSyncBean.indexExported) {
									startSearch();

									indexHandler1.flushPostIndex();
								}
							}
						}

						// Both collections are emptied after each batch with work, so the next
						// batch starts with no remembered ids.
						synchronized (ToTextIndexService.rememberedDoubleIds) {
							synchronized (ToTextIndexService.indexedDoubleIds) {
								ToTextIndexService.rememberedDoubleIds.clear();
								ToTextIndexService.indexedDoubleIds.clear();
							}
						}

						TextIndexService.isInIndexing = false;
					}
				}
			} catch (Throwable e) {
				stat.error("Error running indexer", null, e);
				// Resuming search here keeps a failure in the middle of a swap from leaving
				// searches blocked.
				startSearch();
			}

			indexingIsRunning = false;
		}
	}

	/**
	 * Reads MaxWaitTime (default 60000 ms) and WaitTime (default 100 ms) from metadb and keeps the
	 * defaults on any error. It then polls the search counter; once that reaches zero it closes
	 * the global index search. With the defaults it polls at most 600 times and closes the search
	 * anyway when the time runs out.
	 */
	private void stopSearch() throws Exception {
		long maxWaitTime = 60000;
		long waitTime = 100;

		try {
			MetaDb mdb = sessionController.getMetaDbInstance();

			try {
				String value = mdb
						.getSimplePropertyValue("MAIN_MODULE_MANAGEMENT/textindexservice/control/syncdata/indexer/MaxWaitTime")[0];
				maxWaitTime = new Long(value);
			} catch (Throwable e) {
				// nothing on purpose
			}

			try {
				String value = mdb
						.getSimplePropertyValue("MAIN_MODULE_MANAGEMENT/textindexservice/control/syncdata/indexer/WaitTime")[0];
				waitTime = new Long(value);
			} catch (Throwable e) {
				// nothing on purpose
			}
		} catch (Throwable e) {
			// nothing on purpose
		}

		boolean stop;

		synchronized (RoiIndexSyncBean.syncer) {
			// The stop flag is set at once, so no new search starts while waiting. The wait loop
			// below runs either way.
			RoiIndexSyncBean.setStopSearch(true);

			stop = true;
		}

		// A configured MaxWaitTime of zero or less skips the loop, so the search is closed at
		// once.
		while (stop && maxWaitTime > 0) {
			synchronized (RoiIndexSyncBean.syncer) {
				if (RoiIndexSyncBean.getSearchCounter() <= 0) {
					stop = false;

					sessionController.closeGlobalIndexSearch();
				}
			}

			if (stop) {
				if (stat.logDebug()) {
					stat.debug("Index-Commit Wait : " + maxWaitTime
							+ " , waitTime : " + waitTime, null, null);
				}

				WaitThread wt = new WaitThread(waitTime);
				wt.doWait();

				maxWaitTime = maxWaitTime - waitTime;
			}
		}

		if (stop) {
			sessionController.closeGlobalIndexSearch();
		}
	}

	private void startSearch() {
		// Uses the same lock as stopSearch, so the flag is never changed halfway through one of
		// its checks.
		synchronized (RoiIndexSyncBean.syncer) {
			RoiIndexSyncBean.setStopSearch(false);
		}
	}
}
