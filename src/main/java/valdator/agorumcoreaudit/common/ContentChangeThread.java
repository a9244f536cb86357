/*
 * Collects, on its own thread, the audit changes below a start folder made after a given time
 * stamp and condenses them into object-level create, update and delete records. run reads the
 * start folder's sub-change date as an upper bound. walkAudit then descends folder relations
 * recursively through getAuditEntry and SQL queries on the audit tables, gathering raw entries in
 * a map keyed by uuid. filterList turns relation creates and deletes into records for parents and
 * children, expands newly attached subtrees, and drops anything dated after the upper bound.
 * Callers poll isRunning, then read getResult, hadError and errorMessage; an abort before
 * filtering finishes leaves result null, and CheckSessionTimer.startCheck runs when run ends,
 * whatever the outcome.
 */
package valdator.agorumcoreaudit.common;

import valdator.roi.ejb.audit.AuditUtil;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.FolderPathRelationObjectClientBean;
import valdator.roi.ejb.client.beans.FolderRelationObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.RelationObjectClientBean;
import valdator.roi.ejb.common.ConnectionUtils;
import valdator.roi.ejb.common.SessionController;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ContentChangeThread extends Thread {

	/**
	 * Condensed changes keyed by action code, an underscore and the object uuid; stays null until
	 * filterList returns without an abort.
	 */
	Map<String, AuditInfoBean> result;
	SessionController sessionController;
	/**
	 * Set true in the constructor rather than when start() is called, and cleared in run's finally
	 * block, so it also reads true for a thread that was never started.
	 */
	boolean running;
	/**
	 * Lower bound of the main walk: only audit entries after this time are collected, while
	 * filterList's second pass walks whole subtrees with 0 instead.
	 */
	long fromTimeStamp = -1;
	/**
	 * Upper bound taken from the start folder's first leftward folder relation sub-change date;
	 * filterList removes results dated after it, and walked entries get it as lastChangeDate,
	 * which drives the descent test in walkAudit.
	 */
	long lastTimeStamp = -1;
	Long startFolderId;
	/**
	 * Polled between steps in run, walkAudit and filterList, so setting it stops work at the next
	 * check, not at once.
	 */
	boolean abort;
	/**
	 * Set together with errorMessage on any failure in run and never reset.
	 */
	public boolean hadError;
	public String errorMessage;
	/**
	 * Passed on unchanged to CheckSessionTimer.startCheck when the thread finishes.
	 */
	String ident;

	public ContentChangeThread(SessionController sessionController, long fromTimeStamp, Long startFolderId, String ident) {
		this.sessionController = sessionController;
		this.running = true;
		this.startFolderId = startFolderId;
		this.fromTimeStamp = fromTimeStamp;
		this.ident = ident;
	}

	public long getFromTimeStamp() {
		return fromTimeStamp;
	}

	public void abort() {
		abort = true;
	}

	public long getLastTimeStamp() {
		return lastTimeStamp;
	}

	/**
	 * true until run has finished (after success, error or abort).
	 */
	public boolean isRunning() {
		return running;
	}

	@Override
	public void run() {
		ConnectionUtils cu = new ConnectionUtils(sessionController);
		// The connection is closed when this block exits, including on the early returns after an
		// abort.
		try (Connection conn = cu.getConnection();) {
			GlobalObjectClientBean startObj = null;
			try {
				// The folder's first leftward folder relation supplies the sub-change date that
				// becomes the upper bound lastTimeStamp.
				startObj = sessionController.getGlobalObjectById(this.startFolderId);
				RelationObjectClientBean[] leftRels = startObj.getLeftwardRelations(FolderRelationObjectClientBean.CLASS_NAME);
				if (leftRels != null && leftRels.length > 0) {
					this.lastTimeStamp = ((FolderRelationObjectClientBean) leftRels[0]).getSubChangeDate().getTime();
				} else {
					// Without a folder relation there is no upper bound, so the run fails here.
					this.hadError = true;
					this.errorMessage = "could not load startFolder, does it exists anymore? " + this.startFolderId;
					throw new Exception(this.errorMessage);
				}
			} catch (Exception e) {
				this.hadError = true;
				this.errorMessage = "could not load startFolder, does it exists anymore? " + this.startFolderId;
				throw new Exception(this.errorMessage, e);
			}

			Map<String, AuditInfoBean> contentChanges = new LinkedHashMap<String, AuditInfoBean>();
			// startFolderId is a Long, so getAuditEntry matches on referenceobject; setting
			// lastChangeDate to lastTimeStamp lets walkAudit descend into the start folder
			// whenever lastTimeStamp is later than fromTimeStamp.
			List<AuditInfoBean> aib = getAuditEntry(conn, this.startFolderId, null);
			for (AuditInfoBean aibTmp : aib) {
				aibTmp.lastChangeDate = lastTimeStamp;
			}
			System.out.println("ContentChange, selecting...");
			long time = System.currentTimeMillis();
			// forceWalk false: folders are descended only when their relation sub-change date is
			// after fromTimeStamp, and relation deletes are queried as well.
			walkAudit(conn, aib, contentChanges, fromTimeStamp, false);
			System.out.println("ContentChange, finished selecting: " + (System.currentTimeMillis() - time));
			if (this.abort) {
				return;
			}

			System.out.println("ContentChange, filtering...");
			time = System.currentTimeMillis();
			// filterList returns null when aborted, so result is then null as well.
			this.result = filterList(conn, contentChanges, this.lastTimeStamp);

			System.out.println("ContentChange, finished filtering: " + (System.currentTimeMillis() - time));
			if (this.abort) {
				return;
			}
		} catch (Exception e) {
			this.hadError = true;
			this.errorMessage = "error loading content changes, see log file: " + e.getMessage();
			e.printStackTrace();
		} finally {
			System.out.println("ContentChange, finished thread");
			// running is cleared before startCheck, so it is false even if that call throws.
			this.running = false;
			
			CheckSessionTimer.startCheck(sessionController, ident, this);
		}
	}

	public Map<String, AuditInfoBean> getResult() {
		return this.result;
	}

	/**
	 * Turns the raw walk results into plain-object records keyed action_uuid. Most insertions
	 * check the key first, so the first record per key wins; plain object creates are put
	 * unchecked and replace an earlier one. Returns null when aborted.
	 */
	private Map<String, AuditInfoBean> filterList(Connection conn, Map<String, AuditInfoBean> contentChanges, long timeStamp) throws SQLException {
		// build tables for faster access
		Map<String, List<AuditInfoBean>> leftObjects = new HashMap<String, List<AuditInfoBean>>();
		// Index of entries by right (child) uuid, used to pair a relation create with a relation
		// delete of the same child.
		Map<String, List<AuditInfoBean>> rightObjects = new HashMap<String, List<AuditInfoBean>>();
		// Index by objectUuid, used in the second pass to see whether a newly related child has an
		// entry of its own in the window.
		Map<String, List<AuditInfoBean>> objects = new HashMap<String, List<AuditInfoBean>>();
		for (AuditInfoBean aib : contentChanges.values()) {
			if (aib.leftObject != null) {
				List<AuditInfoBean> aibList = null;
				if (leftObjects.containsKey(aib.leftObject)) {
					aibList = leftObjects.get(aib.leftObject);
				} else {
					aibList = new ArrayList<AuditInfoBean>();
					leftObjects.put(aib.leftObject, aibList);
				}
				aibList.add(aib);
			}

			if (aib.rightObject != null) {
				List<AuditInfoBean> aibList = null;
				if (rightObjects.containsKey(aib.rightObject)) {
					aibList = rightObjects.get(aib.rightObject);
				} else {
					aibList = new ArrayList<AuditInfoBean>();
					rightObjects.put(aib.rightObject, aibList);
				}
				aibList.add(aib);
			}

			if (aib.objectUuid != null) {
				List<AuditInfoBean> aibList = null;
				if (objects.containsKey(aib.objectUuid)) {
					aibList = objects.get(aib.objectUuid);
				} else {
					aibList = new ArrayList<AuditInfoBean>();
					objects.put(aib.objectUuid, aibList);
				}
				aibList.add(aib);
			}
		}

		Map<String, AuditInfoBean> contentChangesNew = new LinkedHashMap<String, AuditInfoBean>();
		for (AuditInfoBean aib : contentChanges.values()) {
			if (this.abort) {
				return null;
			}
			// Updates of plain objects are kept under action_uuid; updates of relations are not
			// carried over.
			if (aib.action == AuditUtil.ACTION_UPDATE || aib.action == AuditUtil.ACTION_UPDATE + AuditUtil.ACTION_EXT_NOT_FOR_SYNC) {
				if (!aib.relation && !contentChangesNew.containsKey(aib.objectUuid)) {
					contentChangesNew.put(aib.action + "_" + aib.objectUuid, aib);
				}
			} else {
				if (aib.action == AuditUtil.ACTION_CREATE) {
					// A relation create paired with a relation delete of the same child, under
					// another audit id, counts as a move. Example: create F2 to D plus delete F1
					// to D gives updates for F2, F1 and D, all dated from the create.
					if (aib.relation) {
						boolean foundDelete = false;
						if (aib.rightObject != null) {
							List<AuditInfoBean> rightObjList = rightObjects.get(aib.rightObject);
							if (rightObjList != null) {
								for (AuditInfoBean aibOther : rightObjList) {
									if (aib.auditId != aibOther.auditId && aibOther.relation) {
										if (aib.rightObject != null && aibOther.rightObject != null && aib.rightObject.equals(aibOther.rightObject)) {
											if (aibOther.action == AuditUtil.ACTION_DELETE) {
												AuditInfoBean aibParent = buildUpdateInfo(aib.leftObject, aib);
												AuditInfoBean aibNewParent = buildUpdateInfo(aibOther.leftObject, aib);
												AuditInfoBean aibObject = buildUpdateInfo(aib.rightObject, aib);
												if (!contentChangesNew.containsKey(aibParent.action + "_" + aibParent.objectUuid)) {
													contentChangesNew.put(aibParent.action + "_" + aibParent.objectUuid, aibParent);
												}
												if (!contentChangesNew.containsKey(aibNewParent.action + "_" + aibNewParent.objectUuid)) {
													contentChangesNew.put(aibNewParent.action + "_" + aibNewParent.objectUuid, aibNewParent);
												}
												if (!contentChangesNew.containsKey(aibObject.action + "_" + aibObject.objectUuid)) {
													contentChangesNew.put(aibObject.action + "_" + aibObject.objectUuid, aibObject);
												}
												foundDelete = true;
											}
										}
									}
								}
							}
						}
						// No matching delete means the child was newly attached: its parent gets
						// an update and the child a create, both dated from the relation.
						if (!foundDelete) {
							AuditInfoBean aibParent = buildUpdateInfo(aib.leftObject, aib);
							AuditInfoBean aibObject = buildCreateInfo(aib.rightObject, aib);
							if (!contentChangesNew.containsKey(aibParent.action + "_" + aibParent.objectUuid)) {
								contentChangesNew.put(aibParent.action + "_" + aibParent.objectUuid, aibParent);
							}
							if (!contentChangesNew.containsKey(aibObject.action + "_" + aibObject.objectUuid)) {
								contentChangesNew.put(aibObject.action + "_" + aibObject.objectUuid, aibObject);
							}
						}
					} else {
						// object create
						contentChangesNew.put(aib.action + "_" + aib.objectUuid, aib);
					}
				} else {
					// deletes of plain objects are not added, only relation deletes are handled
					if (aib.action == AuditUtil.ACTION_DELETE) {
						// Mirror of the create case, with dates again taken from the create entry,
						// so both members of a pair produce the same three keys and the member
						// seen second finds them already present.
						if (aib.relation) {
							boolean foundCreate = false;
							if (aib.rightObject != null) {
								List<AuditInfoBean> rightObjList = rightObjects.get(aib.rightObject);
								if (rightObjList != null) {
									for (AuditInfoBean aibOther : rightObjList) {
										if (aib.auditId != aibOther.auditId && aibOther.relation) {
											if (aib.rightObject != null && aibOther.rightObject != null && aib.rightObject.equals(aibOther.rightObject)) {
												if (aibOther.action == AuditUtil.ACTION_CREATE) {
													AuditInfoBean aibParent = buildUpdateInfo(aib.leftObject, aibOther);
													AuditInfoBean aibNewParent = buildUpdateInfo(aibOther.leftObject, aibOther);
													AuditInfoBean aibObject = buildUpdateInfo(aib.rightObject, aibOther);
													if (!contentChangesNew.containsKey(aibParent.action + "_" + aibParent.objectUuid)) {
														contentChangesNew.put(aibParent.action + "_" + aibParent.objectUuid, aibParent);
													}
													if (!contentChangesNew.containsKey(aibNewParent.action + "_" + aibNewParent.objectUuid)) {
														contentChangesNew.put(aibNewParent.action + "_" + aibNewParent.objectUuid, aibNewParent);
													}
													if (!contentChangesNew.containsKey(aibObject.action + "_" + aibObject.objectUuid)) {
														contentChangesNew.put(aibObject.action + "_" + aibObject.objectUuid, aibObject);
													}
													foundCreate = true;
												}
											}
										}
									}
								}
							}
							// An unpaired relation delete becomes a delete of the child plus an
							// update of its former parent.
							if (!foundCreate) {
								AuditInfoBean aibObject = buildDeleteInfo(aib.rightObject, aib);
								AuditInfoBean aibParent = buildUpdateInfo(aib.leftObject, aib);
								if (!contentChangesNew.containsKey(aibParent.action + "_" + aibParent.objectUuid)) {
									contentChangesNew.put(aibParent.action + "_" + aibParent.objectUuid, aibParent);
								}
								if (!contentChangesNew.containsKey(aibObject.action + "_" + aibObject.objectUuid)) {
									contentChangesNew.put(aibObject.action + "_" + aibObject.objectUuid, aibObject);
								}

							}
						}
					}
				}
			}
		}

		// Second pass: a relation create whose child has no non-delete entry of its own gets its
		// whole subtree walked, so every object inside a subtree attached during the window is
		// reported as created.
		for (AuditInfoBean aib : contentChanges.values()) {
			if (this.abort) {
				return null;
			}
			if (aib.action == AuditUtil.ACTION_CREATE) {
				if (aib.relation) {
					// get complete tree below the relation
					boolean foundEntry = false;
					if (aib.rightObject != null) {
						List<AuditInfoBean> objList = objects.get(aib.rightObject);
						if (objList != null) {
							for (AuditInfoBean aibOther : objList) {
								if (aibOther.action != AuditUtil.ACTION_DELETE) {
									foundEntry = true;
									break;
								}
							}
						}
					}

					if (!foundEntry) {
						Map<String, AuditInfoBean> contentChangesCreates = new LinkedHashMap<String, AuditInfoBean>();
						List<AuditInfoBean> objectList = getAuditEntry(conn, aib.rightObject, null);
						// Time stamp 0 with forceWalk descends every folder regardless of dates
						// and skips the delete query; checkAndAddChanges then takes each
						// non-delete entry with an actionDate above 0.
						walkAudit(conn, objectList, contentChangesCreates, 0, true);
						for (AuditInfoBean aibCreate : contentChangesCreates.values()) {
							if (!aibCreate.relation || aibCreate.action == AuditUtil.ACTION_DELETE) {
								AuditInfoBean aibObject = buildCreateInfo(aibCreate.objectUuid, aibCreate);
								if (!contentChangesNew.containsKey(aibObject.action + "_" + aibObject.objectUuid)) {
									// timeStamp here is lastTimeStamp as passed by run, so these
									// records survive the final filter, which removes only dates
									// strictly greater. Example: with lastTimeStamp 1000 a record
									// dated 1000 stays and one dated 1001 is removed.
									aibObject.actionDate = timeStamp;
									contentChangesNew.put(aibObject.action + "_" + aibObject.objectUuid, aibObject);
								}
							}
						}
					}
				}
			}
		}

		// filter all values newer than the last time stamp
		Iterator<AuditInfoBean> iter = contentChangesNew.values().iterator();
		while (iter.hasNext()) {
			AuditInfoBean aib = iter.next();
			if (aib.actionDate > this.lastTimeStamp) {
				iter.remove();
			}
		}

		return contentChangesNew;
	}

	/**
	 * Builds a synthetic plain-object entry for uuid, copying the action date and audit uuid from
	 * the source relation entry; the update and delete builders below differ only in the action
	 * code.
	 */
	private AuditInfoBean buildCreateInfo(String uuid, AuditInfoBean aibRelation) {
		AuditInfoBean aib = new AuditInfoBean();
		aib.objectUuid = uuid;
		aib.action = AuditUtil.ACTION_CREATE;
		aib.actionDate = aibRelation.actionDate;
		aib.lastChangeDate = aibRelation.actionDate;
		aib.relation = false;
		aib.auditUuid = aibRelation.auditUuid;
		return aib;
	}

	private AuditInfoBean buildUpdateInfo(String uuid, AuditInfoBean aibRelation) {
		AuditInfoBean aib = new AuditInfoBean();
		aib.objectUuid = uuid;
		aib.action = AuditUtil.ACTION_UPDATE;
		aib.actionDate = aibRelation.actionDate;
		aib.lastChangeDate = aibRelation.actionDate;
		aib.relation = false;
		aib.auditUuid = aibRelation.auditUuid;
		return aib;
	}

	private AuditInfoBean buildDeleteInfo(String uuid, AuditInfoBean aibRelation) {
		AuditInfoBean aib = new AuditInfoBean();
		aib.objectUuid = uuid;
		aib.action = AuditUtil.ACTION_DELETE;
		aib.actionDate = aibRelation.actionDate;
		aib.lastChangeDate = aibRelation.actionDate;
		aib.relation = false;
		aib.auditUuid = aibRelation.auditUuid;
		return aib;
	}

	/**
	 * Depth-first walk: records the qualifying entries of aibList, then, if the last entry is a
	 * folder changed after timeStamp or forceWalk is set, queries the relations this folder holds
	 * as left object and recurses into each child's audit entries, one call level per folder
	 * level.
	 */
	private void walkAudit(Connection conn, List<AuditInfoBean> aibList, Map<String, AuditInfoBean> contentChanges, long timeStamp, boolean forceWalk)
			throws SQLException {
		if (this.abort) {
			return;
		}
		
		if (aibList != null && !aibList.isEmpty()) {
			checkAndAddChanges(aibList, contentChanges, timeStamp);

			// The last entry decides whether to descend; an empty list is skipped above.
			AuditInfoBean object = aibList.get(aibList.size() - 1);
			if (object.objectClassName.equalsIgnoreCase(FolderObjectClientBean.CLASS_NAME)) {
				if (object.lastChangeDate > timeStamp || forceWalk) {
					// The entry's referenceObject is resolved to the folder uuid, which is the
					// value matched against leftObjectUUID in both queries.
					String uuid = getUuidFromId(conn, object.referenceObject);

					// The relation's sub-change date, not the audit action date, decides which
					// children are revisited, so a child whose subtree changed is descended even
					// when its relation itself is old.
					String dateFieldToUse = FolderRelationObjectClientBean.SUBCHANGEDATE_ATTRIBUTE;
					if (!forceWalk) {
						{
							System.out.println("ContentChange, select deletes...");
							long time = System.currentTimeMillis();
							// Relation deletes under this folder after timeStamp; these rows carry
							// no objectClassName and are only recorded, never descended.
							String select = "select a.id, a.actiondate, a.leftobjectuuid, a.rightobjectuuid, a.objectuuid, b.uuid from agorumcoreaudit a, internalobject b where a.id = b.id and a.action = "
									+ AuditUtil.ACTION_DELETE
									+ " and a.leftObjectUUID=? and a.objectclassname='"
									+ FolderPathRelationObjectClientBean.CLASS_NAME.toUpperCase()
									+ "' and a.actiondate > ?";
							try (PreparedStatement pstmt = conn.prepareStatement(select);) {
								pstmt.setString(1, uuid);
								pstmt.setLong(2, timeStamp);
								try (ResultSet rSet = pstmt.executeQuery();) {
									System.out.println("ContentChange, select deletes: " + (System.currentTimeMillis() - time) + ", " + select + ", 1=" + uuid + ", 2=" + timeStamp);
									while (rSet.next()) {
										AuditInfoBean aib = new AuditInfoBean();
										aib.auditId = rSet.getLong(1);
										aib.actionDate = rSet.getLong(2);
										aib.leftObject = rSet.getString(3);
										aib.rightObject = rSet.getString(4);
										aib.objectUuid = rSet.getString(5);
										aib.action = AuditUtil.ACTION_DELETE;
										aib.auditUuid = rSet.getString(6);
										aib.relation = true;
										List<AuditInfoBean> aibs = new ArrayList<AuditInfoBean>();
										aibs.add(aib);
										checkAndAddChanges(aibs, contentChanges, timeStamp);
									}
								}
							}
						}
					}

					{
						System.out.println("ContentChange, select creates,updates...");
						long time = System.currentTimeMillis();
						// Relation creates of this folder joined with their folder relation row,
						// so the date test runs on that row's sub-change date instead of the audit
						// date.
						String select = "select a.id, a.actiondate, a.leftobjectuuid, a.rightobjectuuid, c." + dateFieldToUse + ", a.objectuuid, b.uuid "
								+ "from agorumcoreaudit a, internalobject b, folderrelationobject c where a.id=b.id and a.referenceobject = c.id and a.action = " + AuditUtil.ACTION_CREATE
								+ " and "
								+ "a.leftObjectUUID=? and a.objectclassname='" + FolderPathRelationObjectClientBean.CLASS_NAME.toUpperCase()
								+ "' and c." + dateFieldToUse + " > ?";
						try (PreparedStatement pstmt = conn.prepareStatement(select);) {
							pstmt.setString(1, uuid);
							pstmt.setLong(2, timeStamp);
							Map<String, AuditInfoBean> objectList = new LinkedHashMap<String, AuditInfoBean>();
							try (ResultSet rSet = pstmt.executeQuery();) {
								System.out.println("ContentChange, select creates/updates: " + (System.currentTimeMillis() - time) + ", " + select + ", 1=" + uuid + ", 2=" + timeStamp);
								while (rSet.next()) {
									AuditInfoBean aib = new AuditInfoBean();
									aib.auditId = rSet.getLong(1);
									aib.actionDate = rSet.getLong(2);
									aib.leftObject = rSet.getString(3);
									aib.rightObject = rSet.getString(4);
									aib.action = AuditUtil.ACTION_CREATE;
									aib.lastChangeDate = rSet.getLong(5);
									aib.objectUuid = rSet.getString(6);
									aib.auditUuid = rSet.getString(7);
									aib.relation = true;
									// keep only the most recently changed relation per object
									if (objectList.containsKey(aib.rightObject)) {
										AuditInfoBean aibOther = objectList.get(aib.rightObject);
										if (aib.lastChangeDate > aibOther.lastChangeDate) {
											objectList.put(aib.rightObject, aib);
										}
									} else {
										objectList.put(aib.rightObject, aib);
									}
								}
							}

							System.out.println("ContentChange, amount of relations: " + objectList.size());
							for (AuditInfoBean aib : objectList.values()) {
								if (this.abort) {
									return;
								}
								List<AuditInfoBean> aibs = new ArrayList<AuditInfoBean>();
								aibs.add(aib);
								// The relation itself is recorded only if its own actionDate is
								// after timeStamp, but the child is walked either way, since the
								// query already found its sub-change date newer.
								checkAndAddChanges(aibs, contentChanges, timeStamp);

								// A String id, so the child's entries are matched by objectuuid;
								// lastChangeDate is reset to lastTimeStamp for the descent test at
								// the next level.
								List<AuditInfoBean> aibRight = getAuditEntry(conn, aib.rightObject, null);
								for (AuditInfoBean aibTmp : aibRight) {
									aibTmp.lastChangeDate = this.lastTimeStamp;
								}
								walkAudit(conn, aibRight, contentChanges, timeStamp, forceWalk);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Deletes are always recorded; other entries only when actionDate is strictly after timeStamp.
	 * Keys are objectUuid, so a later entry for the same uuid replaces an earlier one.
	 */
	private void checkAndAddChanges(List<AuditInfoBean> aibList, Map<String, AuditInfoBean> contentChanges, long timeStamp) {
		for (AuditInfoBean object : aibList) {
			if (object.action == AuditUtil.ACTION_DELETE) {
				contentChanges.put(object.objectUuid, object);
			} else {
				if (object.actionDate > timeStamp) {
					contentChanges.put(object.objectUuid, object);
				}
			}
		}
	}

	/**
	 * Returns null for a null id or when no globalobject row matches.
	 */
	private String getUuidFromId(Connection conn, Long id) throws SQLException {
		if (id != null) {
			String sql = "select uuid from globalobject where id=?";
			try (PreparedStatement pstmt = conn.prepareStatement(sql);) {
				pstmt.setLong(1, id);
				try (ResultSet rSet = pstmt.executeQuery();) {
					if (rSet.next()) {
						return rSet.getString(1);
					}
				}
			}
		}

		return null;
	}

	/**
	 * Loads the create and update entries, including the not-for-sync variants, of one object in
	 * audit id order, matching objectuuid for a String id and referenceobject otherwise; delete
	 * entries are not selected. Updates are grouped by commit so that only the last update of each
	 * run of updates sharing a commit is returned.
	 */
	private List<AuditInfoBean> getAuditEntry(Connection conn, Object id, Long timeStamp) throws SQLException {
		List<AuditInfoBean> retList = new ArrayList<AuditInfoBean>();

		int updateAction1 = AuditUtil.ACTION_UPDATE;
		int updateAction2 = AuditUtil.ACTION_UPDATE + AuditUtil.ACTION_EXT_NOT_FOR_SYNC;
		int createAction1 = AuditUtil.ACTION_CREATE;
		int createAction2 = AuditUtil.ACTION_CREATE + AuditUtil.ACTION_EXT_NOT_FOR_SYNC;
		long time = System.currentTimeMillis();
		String select = "select a.id, a.actiondate, a.leftobjectuuid, a.rightobjectuuid, a.objectClassName, a.action, a.objectuuid, a.referenceobject, a.commitId, b.uuid from agorumcoreaudit a, internalobject b where a.id = b.id and ((action="
				+ updateAction1 + " or action=" + updateAction2 + ") or (action=" + createAction1 + " or action=" + createAction2 + ")) and ";
		if (id instanceof String) {
			select += "objectuuid = ?";
		} else {
			select += "referenceobject = ?";
		}
		if (timeStamp != null) {
			select += " and actiondate > ?";
		}
		select += " order by a.id asc";

		try (PreparedStatement pstmt = conn.prepareStatement(select);) {
			if (id instanceof String) {
				pstmt.setString(1, (String) id);
			} else {
				// Any id that is not a String is cast to Long here, so another type throws
				// ClassCastException.
				pstmt.setLong(1, (Long) id);
			}
			if (timeStamp != null) {
				// The time stamp is bound as the second parameter only when the clause was
				// appended above.
				pstmt.setLong(2, timeStamp);
			}
			// prevCommitId holds the commit of the previous row; updateList holds the pending
			// updates of one commit, or is null after a create, so that updates sharing the
			// create's commit are skipped.
			Long prevCommitId = null;
			List<AuditInfoBean> updateList = new ArrayList<AuditInfoBean>();
			try (ResultSet rSet = pstmt.executeQuery();) {
				System.out.println("ContentChange, select audit entry: " + (System.currentTimeMillis() - time) + ", " + select + ", 1=" + id + ", 2=" + timeStamp);
				while (rSet.next()) {
					AuditInfoBean aib = new AuditInfoBean();
					aib.auditId = rSet.getLong(1);
					aib.actionDate = rSet.getLong(2);
					aib.leftObject = rSet.getString(3);
					aib.rightObject = rSet.getString(4);
					aib.objectClassName = rSet.getString(5);
					aib.action = rSet.getInt(6);
					aib.objectUuid = rSet.getString(7);
					aib.referenceObject = rSet.getLong(8);
					aib.commitId = rSet.getLong(9);
					aib.auditUuid = rSet.getString(10);
					// lastChangeDate starts as the action date; run and walkAudit overwrite it
					// with lastTimeStamp for their walks.
					aib.lastChangeDate = aib.actionDate;
					aib.relation = false;

					// A create is always kept and drops any pending update group without adding
					// it.
					if (aib.action == createAction1 || aib.action == createAction2) {
						retList.add(aib);
						updateList = null;
						prevCommitId = aib.commitId;
					} else {
						// only the last update of each commit is kept
						if (prevCommitId != null && prevCommitId.longValue() != aib.commitId) {
							if (prevCommitId.longValue() != aib.commitId) {
								if (updateList != null) {
									retList.add(updateList.get(updateList.size() - 1));
								}
								updateList = new ArrayList<AuditInfoBean>();
								updateList.add(aib);
							}
						} else {
							if (updateList != null) {
								updateList.add(aib);
							}
						}
						prevCommitId = aib.commitId;
					}
				}
				// Flushes the last pending group, which the loop only does when a later commit
				// arrives.
				if (updateList != null && updateList.size() > 0) {
					retList.add(updateList.get(updateList.size() - 1));
					updateList = null;
				}
			}
		}

		return retList;
	}
}
