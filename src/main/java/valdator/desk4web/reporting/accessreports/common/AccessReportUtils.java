/*
 * Builds a two-level report data source that shows, for each folder below a start folder, which
 * access control list guards it and which rights each collected user or group gets from it. The
 * pipeline maps paths to ACLs and then inverts that into ACL names with their paths. It gathers
 * ACE grantees and all members of grantee groups, subject to the id filter and the user/group
 * switches, then splits them into users and groups and sorts each by name. Those objects are paged
 * into blocks of maxcolumn columns. Each page becomes one main row with G/COLUMN headers and a
 * SubTable data source: first membership rows, then, appended by the ACL step, a NewPage marker,
 * ACL rights rows and ACLPATH rows. The filter fields are read only inside
 * getAccessListFromStructure, so they must be set before it runs.
 */
package valdator.desk4web.reporting.accessreports.common;

import valdator.reporting.beans.ReportViewerControlBean;
import valdator.reporting.common.ReportUtils;
import valdator.reporting.common.SaveHandlerInterface;
import valdator.reporting.datasources.JRHashDataSource;
import valdator.reporting.processing.ProcessReport;
import valdator.roi.ejb.client.beans.AccessControlEntryObjectClientBean;
import valdator.roi.ejb.client.beans.AccessControlListObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryGroupObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.FirstAssociatedRelationObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.common.AccessLevel;
import valdator.roi.ejb.common.AclUserResolver;
import valdator.roi.ejb.common.SessionController;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Report to display all files/folder and/or all acl and their rights with the according user or groups.
 * In the items of the files/folders a list of all aces will be displayed. If a group has members,
 * all members will be checked too, but only configured users/groups will be displayed
 *
 */
public class AccessReportUtils
{
	/**
	 * Server session used for every lookup: path and ACL resolution, directory objects, report
	 * metadata and rights resolution.
	 */
	private SessionController sessionController = null;
	/**
	 * Optional filter keyed by the string form of a directory object id, built as "" + getId();
	 * null lets every grantee and group member through, and its values are never read.
	 */
	private Hashtable userGroupList = null;
	/**
	 * When false, groups are left out of the collected set both as grantees and as members, but a
	 * grantee group's members are still expanded.
	 */
	private boolean showGroups = true;
	/**
	 * When false, user grantees and user members are left out of the collected set.
	 */
	private boolean showUsers = true;
	/**
	 * Controls whether addAclList appends ACLPATH rows that list every folder using each ACL.
	 */
	private boolean displayPaths = true;

	/**
	 * creates a new object
	 * @param sessionController
	 */
	public AccessReportUtils(SessionController sessionController)
	{
		this.sessionController = sessionController;
	}

	/**
	 * @param startPath      start path
	 * @param maxcolumn        max. columns of users/groups to display
	 */
	public JRHashDataSource getAccessListFromStructure(String startPath, int maxcolumn)
			throws Exception
	{
		// The found object is cast to a folder below, so startPath must name a folder; any other
		// object ends in ClassCastException.
		GlobalObjectClientBean ret = sessionController.findGlobalObjectByPath(startPath);

		return getAccessListFromStructure((FolderObjectClientBean) ret, maxcolumn);
	}

	/**
	 * @param startFolder   startfolder
	 * @param maxcolumn       max. columns of users/groups to display
	 */
	public JRHashDataSource getAccessListFromStructure(FolderObjectClientBean startFolder, int maxcolumn)
			throws Exception
	{
		ArrayList al = new ArrayList();

		// Prefix that addAclList joins with each relative folder path in the ACLPATH rows.
		String startPath = startFolder.getAnyFolderPath();

		// Maps path to ACL, then ACL name to the Vector of its paths; the print calls only write
		// diagnostics to System.err.
		Hashtable allPathHash = getPathHashtable(startFolder);
		Hashtable allAclHash = fillAclHash(allPathHash); // acl (only name), Vector of the corresponding folders
		printAclHash(allAclHash);

		// Keyed by Long id, so a grantee reached through several ACLs or groups appears only once.
		Hashtable userAndGroupHashFromAcls = getUserAndGroupHashFromAcls(allAclHash);
		printUserAndGroups(userAndGroupHashFromAcls);
		// Type code 1 picks the users and 2 picks the groups out of the combined hash.
		Hashtable allUsers = getAllUsersOrGroups(userAndGroupHashFromAcls, 1);
		printUserAndGroups(allUsers);
		Hashtable allGroups = getAllUsersOrGroups(userAndGroupHashFromAcls, 2);
		printUserAndGroups(allGroups);

		ArrayList alGroups = getArrayListFromHashtable(allGroups);
		ArrayList alUsers = getArrayListFromHashtable(allUsers);
		// false keeps ascending, case-insensitive name order.
		UserSortComparator comp = new UserSortComparator(false);
		Collections.sort(alGroups, comp);
		Collections.sort(alUsers, comp);
		// Groups-first order becomes the columns of each page and users-first order the rows; both
		// lists hold the same objects.
		ArrayList alGU = new ArrayList();
		alGU.addAll(alGroups);
		alGU.addAll(alUsers);

		ArrayList alUG = new ArrayList();
		alUG.addAll(alUsers);
		alUG.addAll(alGroups);
		printAl(alUG);
		printAl(alGU);
		// The ACL beans are fetched again by name and sorted with the same comparator, which only
		// reads getName.
		ArrayList alAcl = getArrayListFromAclHashtable(allAclHash);
		Collections.sort(alAcl, comp);
		// Both ordered lists have the same size, so this counts rows and columns alike; for
		// example 7 objects with maxcolumn 3 give pages with columns 1-3, 4-6 and 7.
		int anzrow = alGU.size(); // length arraylist with user/groups
		addUserGroupList(al, maxcolumn, anzrow, alUG, alGU); // 'vertical' list of the user

		// Must run after addUserGroupList, because it walks the page rows already in al and
		// appends to their SubTable lists.
		addAclList(al, maxcolumn, alGU, alAcl, allAclHash, startPath); // Acl list
		JRHashDataSource mainDS = new JRHashDataSource(al);
		return mainDS;
	}

	/**
	 * generates a report, reportname come from the server
	 * @param startFolder   startfolder
	 * @param maxColumn       max. columns of users/groups to display
	 */
	public void generateReport(FolderObjectClientBean startFolder, int maxColumn, String reportName)
			throws Throwable
	{
		// The data source is built from the live directory first; the report engine then renders
		// from it.
		JRHashDataSource ds = getAccessListFromStructure(startFolder, maxColumn);
		System.err.println("Generating report...");
		ProcessReport processReport = new ProcessReport(sessionController);
		// Per-report configuration key under which the SaveHandler for this report name is looked
		// up.
		String keySH = "MAIN_MODULE_MANAGEMENT/reporting/control/reports/" + reportName + "/SaveHandler";

		SaveHandlerInterface saveHandler = null;

		try
		{
			saveHandler = ReportUtils.getSaveHandler(sessionController.getMetaDbInstance(), keySH);
		}
		catch (Throwable th)
		{

		}
		Hashtable parameters = new Hashtable();
		parameters.put("MainDataSource", ds);
		parameters.put("AccessSubReport", "");
		// The pattern gives sortable text: year, month and day, an underscore, then hours, minutes
		// and seconds.
		String dateString = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		parameters.put("ActDate", dateString);
		// The returned ticket is the value passed to the save handler so it can store the
		// generated result.
		String ticketNumber = ReportUtils.generateReportTicket(parameters, reportName, new ReportViewerControlBean(), saveHandler, ds);
		saveHandler.save(sessionController, ticketNumber);
		System.err.println("Report Saved...");
	}

	/**
	 * generates a pdf report from a serialized data source file
	 * @param reportName
	 * @throws Throwable
	 */
	public void testReport(String reportName)
			throws Throwable
	{
		// Loads a Java-serialized JRHashDataSource from a fixed local file and renders it straight
		// to a fixed PDF file, without querying folders or ACLs.
		FileInputStream fis = new FileInputStream("c:\\AccessReport.obj");
		ObjectInputStream ois = new ObjectInputStream(fis);
		JRHashDataSource ds = (JRHashDataSource) ois.readObject();
		ois.close();

		System.err.println("Generating report...");
		ProcessReport processReport = new ProcessReport(sessionController);
		Hashtable parameters = new Hashtable();
		parameters.put("MainDataSource", ds);
		parameters.put("AccessSubReport", "");
		FileOutputStream fos = new FileOutputStream("c:\\AccessRep.pdf");
		processReport.process(reportName, parameters, "pdf", fos, false);
		System.err.println("Report created...");
	}

	/**
	 * builds the structure of the report as CSV text and prints it to System.err
	 * @param ds
	 * @param maxcolumn  max. columns of users/groups to display
	 * @param file1    MAIN Table (unused)
	 * @param file2    SUB Table (unused)
	 */
	public void createCsvFromDS(JRHashDataSource ds, int maxcolumn, String file1, String file2)
			throws Exception
	{
		// Header line of the main table: maxcolumn G names followed by maxcolumn COLUMN names; for
		// example maxcolumn 2 gives G1;G2;COLUMN1;COLUMN2;
		StringBuffer sbMain = new StringBuffer();

		for (int i = 0; i < maxcolumn; i++)
		{
			sbMain.append("G" + (i + 1));
			sbMain.append(";");
		}
		for (int i = 0; i < maxcolumn; i++)
		{
			sbMain.append("COLUMN" + (i + 1));
			sbMain.append(";");
		}
		sbMain.append("\n");

		StringBuffer sbSub = new StringBuffer();
		sbSub.append("SteeringField");
		sbSub.append(";");
		sbSub.append("Field1");
		sbSub.append(";");
		sbSub.append("Field2");
		sbSub.append(";");

		// GroupField indices start at 0 while G and COLUMN start at 1, which matches how
		// addUserGroupList and addAclList name their keys.
		for (int i = 0; i < maxcolumn; i++)
		{
			sbSub.append("GroupField" + i + ".1");
			sbSub.append(";");
			sbSub.append("GroupField" + i + ".2");
			sbSub.append(";");
			sbSub.append("GroupField" + i + ".3");
			sbSub.append(";");
			sbSub.append("GroupField" + i + ".4");
			sbSub.append(";");
			sbSub.append("GroupField" + i + ".5");
			sbSub.append(";");
		}
		sbSub.append("\n");

		if (ds != null)
		{
			// row addresses the current main record for getAttribute, while col keeps counting
			// across records; with maxcolumn 3 the second record prints 4;5;6, the same numbers
			// addUserGroupList stored.
			int row = 0;
			int col = 1;
			while (ds.next())
			{
				for (int i = 0; i < maxcolumn; i++)
				{
					sbMain.append((String) ds.getAttribute("G" + (i + 1), row));
					sbMain.append(";");
				}
				for (int i = 0; i < maxcolumn; i++)
				{
					sbMain.append("" + col);
					col++;
					sbMain.append(";");
				}
				sbMain.append("\n");
				// Each main record owns its own sub data source, so rowSub restarts at 0 for every
				// page.
				JRHashDataSource subDS = (JRHashDataSource) ds.getAttribute("SubTable", row);
				int rowSub = 0;
				while (subDS.next())
				{
					sbSub.append((String) subDS.getAttribute("SteeringField", rowSub));
					sbSub.append(";");
					sbSub.append((String) subDS.getAttribute("Field1", rowSub));
					sbSub.append(";");
					sbSub.append((String) subDS.getAttribute("Field2", rowSub));
					sbSub.append(";");

					for (int i = 0; i < maxcolumn; i++)
					{
						sbSub.append((String) subDS.getAttribute("GroupField" + i + ".1", rowSub));
						sbSub.append(";");
						sbSub.append((String) subDS.getAttribute("GroupField" + i + ".2", rowSub));
						sbSub.append(";");
						sbSub.append((String) subDS.getAttribute("GroupField" + i + ".3", rowSub));
						sbSub.append(";");
						sbSub.append((String) subDS.getAttribute("GroupField" + i + ".4", rowSub));
						sbSub.append(";");
						sbSub.append((String) subDS.getAttribute("GroupField" + i + ".5", rowSub));
						sbSub.append(";");
					}
					sbSub.append("\n");
					rowSub++;
				}
				row++;
			}
		}
		System.err.println("MAIN:\n" + sbMain.toString());
		System.err.println("\n\nSUB:\n" + sbSub.toString());
	}

	/**
	 * adds the ACL list into the MainTable
	 * @param al        Master ArrayList with the HashTables of the MainTable
	 * @param maxcolumn  max. columns of users/groups to display
	 * @param collist   ArrayList of sorted list of ALL users/groups
	 * @param alAcl     ArrayList with all ACLs
	 * @param allAclHash
	 * @param startPath    used for the displayed complete file/path
	 */
	private void addAclList(ArrayList al, int maxcolumn, ArrayList collist, ArrayList alAcl, Hashtable allAclHash, String startPath)
			throws Exception
	{
		// A null al or alAcl adds nothing.
		if (al != null)
		{
			// len is the number of pages built by addUserGroupList; each page gets the full ACL
			// list but shows rights only for its own column slice.
			int len = al.size();

			if (alAcl != null)
			{
				int anzrow = alAcl.size();

				int iSite = 0;

				// A single trailing slash is stripped before the prefix is joined with each folder
				// path.
				if (startPath.endsWith("/"))
				{

					startPath = startPath.substring(0, startPath.length() - 1);
				}

				for (int i = 0; i < len; i++)
				{
					System.err.println("iSite : " + iSite);
					Hashtable mainTable = (Hashtable) al.get(i);
					JRHashDataSource subDS = (JRHashDataSource) mainTable.get("SubTable");
					ArrayList alSub = subDS.getDataList();

					// Marks where the membership rows end and the ACL rows begin; every GroupField
					// cell is blank so it carries the same keys as the other sub rows.
					Hashtable npHash = new Hashtable(); // new page marker
					npHash.put("SteeringField", "NewPage");
					npHash.put("Field1", "");
					npHash.put("Field2", "");

					for (int iNP = 0; iNP < maxcolumn; iNP++)
					{
						String gName = "GroupField" + iNP;
						npHash.put(gName + ".1", "");
						npHash.put(gName + ".2", "");
						npHash.put(gName + ".3", "");
						npHash.put(gName + ".4", "");
						npHash.put(gName + ".5", "");
					}

					alSub.add(npHash);

					for (int iRow = 0; iRow < anzrow; iRow++)
					{
						Hashtable rowhash = new Hashtable();
						System.err.println("ACL  iRow : " + iRow);
						AccessControlListObjectClientBean acl = (AccessControlListObjectClientBean) alAcl.get(iRow);
						rowhash.put("SteeringField", "ACL");
						rowhash.put("Field1", acl.getName());
						rowhash.put("Field2", "");
						// A resolver is created per ACL row and asked once per column.
						AclUserResolver aclUserResolver = new AclUserResolver(sessionController);

						for (int iCol = 0; iCol < maxcolumn; iCol++)
						{
							String gName = "GroupField" + iCol;
							String g1 = "";
							String g2 = "";
							String g3 = "";
							String g4 = "";
							String g5 = "";

							try
							{
								// The column index is offset by the page start; on the last page a
								// slot past the list end makes get throw, the catch swallows it
								// and the cell stays blank.
								DirectoryObjectClientBean doObj = (DirectoryObjectClientBean) collist.get(iCol + iSite);

								// The checks run from strongest to weakest and only the first set
								// bit decides: A all, W write, P protected, C check out, R read, X
								// none; for example a level with both write and read bits prints
								// W.
								long accesslevel = aclUserResolver.resolveAcl(doObj, acl);
								long alRead = AccessLevel.getAccessLevel("AG_PB_READ");
								long alWrite = AccessLevel.getAccessLevel("AG_PB_WRITE");
								long alProtected = AccessLevel.getAccessLevel("AG_PB_PROTECTED");
								long alCheckOut = AccessLevel.getAccessLevel("AG_PB_CHECK_OUT");
								long alAll = AccessLevel.getAccessLevel("AG_PB_ALL");

								if ((accesslevel & alAll) != 0)
								{
									g1 = "A";
								}
								else
								{
									if ((accesslevel & alWrite) != 0)
									{
										g1 = "W";
									}
									else
									{
										if ((accesslevel & alProtected) != 0)
										{
											g1 = "P";
										}
										else
										{
											if ((accesslevel & alCheckOut) != 0)
											{
												g1 = "C";
											}
											else
											{
												if ((accesslevel & alRead) != 0)
												{
													g1 = "R";
												}
												else
												{
													g1 = "X";
												}
											}
										}
									}
								}
							}
							catch (Exception e)
							{
							}
							// On ACL rows only .1 carries the right letter; .2 to .5 stay blank.
							rowhash.put(gName + ".1", g1);
							rowhash.put(gName + ".2", g2);
							rowhash.put(gName + ".3", g3);
							rowhash.put(gName + ".4", g4);
							rowhash.put(gName + ".5", g5);

						}
						alSub.add(rowhash);

						// display ACL path, all folders with the acl

						if (displayPaths && allAclHash != null)
						{
							// For each folder recorded under this ACL name, an ACLPATH row with
							// the start path prefixed follows the ACL row; an error here drops
							// only the remaining path rows of this ACL.
							try
							{

								if (allAclHash.containsKey(acl.getName()))
								{
									Vector allPathVector = (Vector) allAclHash.get(acl.getName()); // list of folders where the acl is used		
									int lenVPath = allPathVector.size();

									for (int iVPath = 0; iVPath < lenVPath; iVPath++)
									{
										String path = (String) allPathVector.elementAt(iVPath);
										Hashtable pathHash = new Hashtable();
										pathHash.put("SteeringField", "ACLPATH");
										pathHash.put("Field1", startPath + path);
										pathHash.put("Field2", "");
										for (int iPath = 0; iPath < maxcolumn; iPath++)
										{
											String gName = "GroupField" + iPath;
											pathHash.put(gName + ".1", "");
											pathHash.put(gName + ".2", "");
											pathHash.put(gName + ".3", "");
											pathHash.put(gName + ".4", "");
											pathHash.put(gName + ".5", "");
										}
										alSub.add(pathHash);
									}

								}
							}
							catch (Exception e)
							{
							}

						}
					}
					// Moves to the next column slice, in step with how addUserGroupList laid out
					// the G columns of each page.
					iSite += maxcolumn;
				}
			}
		}
	}

	/**
	 * generates the ArrayList WITHOUT ACL, users and groups are in different lists
	 * @param al
	 * @param maxcol  max. columns of users/groups to display
	 * @param rowlist  list of ALL groups and users
	 * @param collist  sorted list of ALL users/groups
	 * @throws Exception
	 */
	private void addUserGroupList(ArrayList al, int maxcol, int anzrow, ArrayList rowlist, ArrayList collist)
			throws Exception
	{
		// This equals anzrow: for example 7 and 3 give 6 + 1 = 7, so the loop starts pages at 0, 3
		// and 6. A maxcol of 0 throws ArithmeticException here.
		int lenX = (anzrow / maxcol * maxcol) + (anzrow % maxcol);
		System.err.println("lenX : " + lenX);

		for (int iSite = 0; iSite < lenX; iSite += maxcol)
		{

			System.err.println("iSite = " + iSite);
			// One main row per page; unused trailing slots get an empty name but still a COLUMN
			// number.
			Hashtable mainTable = new Hashtable();

			for (int iCol = 0; iCol < maxcol; iCol++)
			{
				String gName = "G" + (iCol + 1);
				String cName = "COLUMN" + (iCol + 1);
				String cValue = "" + (iCol + iSite + 1);
				DirectoryObjectClientBean dObj = null;

				try
				{

					dObj = (DirectoryObjectClientBean) collist.get(iCol + iSite);
					mainTable.put(gName, dObj.getName());
				}
				catch (Exception e)
				{
					mainTable.put(gName, "");
				}

				mainTable.put(cName, cValue);
			}
			// Added before SubTable is set; that still works because the same Hashtable instance
			// is filled in afterwards.
			al.add(mainTable);

			ArrayList subTable = new ArrayList();
			JRHashDataSource subDS = new JRHashDataSource(subTable);
			mainTable.put("SubTable", subDS);

			// Every page repeats all anzrow objects as rows; only the column slice differs between
			// pages.
			for (int iRow = 0; iRow < anzrow; iRow++)
			{
				Hashtable rowhash = new Hashtable();
				DirectoryObjectClientBean dObjRow = null;

				try
				{
					// Spalten von allen user/gruppen durchuchclen

					dObjRow = (DirectoryObjectClientBean) rowlist.get(iRow);
					// Anything that is not a group, users included, is tagged UserToGroup.
					String steering = "UserToGroup";
					if (dObjRow instanceof DirectoryGroupObjectClientBean)
					{
						steering = "GroupToGroup";
					}
					rowhash.put("SteeringField", steering);
					rowhash.put("Field1", dObjRow.getName());
					if (dObjRow instanceof DirectoryUserObjectClientBean)
					{
						rowhash.put("Field2", ((DirectoryUserObjectClientBean) dObjRow).getInfoUserProfile().getFullName());
					}
					else
					{
						rowhash.put("Field2", "");
					}

					for (int iCol = 0; iCol < maxcol; iCol++)
					{
						// spalte von der user/gruppe durchuchclen

						String gName = "GroupField" + iCol;
						rowhash.put(gName + ".1", "");
						rowhash.put(gName + ".2", "");
						rowhash.put(gName + ".3", "");
						rowhash.put(gName + ".4", "");

						DirectoryObjectClientBean dObj = null;
						String value = "";
						try
						{

							// .5 gets x only when the column is a group and the row object is its
							// direct member; a user column or a slot past the list end stays
							// blank.
							dObj = (DirectoryObjectClientBean) collist.get(iCol + iSite);

							if (dObj instanceof DirectoryGroupObjectClientBean)
							{
								DirectoryGroupObjectClientBean group = (DirectoryGroupObjectClientBean) dObj;
								value = group.isDirectMember(dObjRow) ? "x" : "";
							}
							else
							{
								value = "";
							}
						}
						catch (Exception e)
						{
							value = "";
						}
						rowhash.put(gName + ".5", value);
					}
				}
				catch (Exception e)
				{
					// A failing row is logged and still added, possibly with only some of its keys
					// set.
					e.printStackTrace(System.err);
				}
				subTable.add(rowhash);
			}

		}
	}

	/**
	 * collects all values of the hash into a list
	 */
	private ArrayList getArrayListFromHashtable(Hashtable h)
			throws Exception
	{
		// Order follows Hashtable enumeration and is not fixed, which is why the callers sort the
		// result.
		ArrayList al = new ArrayList();
		if (h != null)
		{
			Enumeration enumH = h.elements();

			while (enumH.hasMoreElements())
			{
				al.add(enumH.nextElement());
			}
		}
		return al;
	}

	private ArrayList getArrayListFromAclHashtable(Hashtable h)
			throws Exception
	{
		ArrayList al = new ArrayList();
		if (h != null)
		{
			// Keys are ACL names; each one is resolved to a bean with a server call.
			Enumeration enumH = h.keys();

			while (enumH.hasMoreElements())
			{
				al.add(sessionController.getAclByName((String) enumH.nextElement()));
			}
		}
		return al;
	}

	/**
	 * extracts from the hash all users OR groups
	 * @param h              hash with all user and groups
	 * @param userOrGroup   Type 1=all users, 2=all Groups
	 */
	private Hashtable getAllUsersOrGroups(Hashtable h, int userOrGroup)
			throws Exception
	{

		// Any type code other than 1 or 2 yields an empty table.
		Hashtable hRet = new Hashtable();
		if (h != null)
		{
			Enumeration enumH = h.keys();

			while (enumH.hasMoreElements())
			{

				Long key = (Long) enumH.nextElement();
				Object o = h.get(key);

				if (userOrGroup == 2)
				{
					if (o instanceof DirectoryGroupObjectClientBean)
					{
						hRet.put(key, o);
					}
				}
				else
				{
					if (userOrGroup == 1)
					{
						if (o instanceof DirectoryUserObjectClientBean)
						{
							hRet.put(key, o);
						}
					}
				}
			}
		}
		return hRet;
	}

	private void printAl(ArrayList al)
			throws Exception
	{
		System.err.println("\n\nPrintAl\n");

		if (al != null)
		{
			int len = al.size();
			for (int i = 0; i < len; i++)
			{
				DirectoryObjectClientBean dObj = (DirectoryObjectClientBean) al.get(i);
				if (dObj instanceof DirectoryUserObjectClientBean)
				{
					System.err.println("User : " + dObj.getName());
				}
				else
				{
					if (dObj instanceof DirectoryGroupObjectClientBean)
					{
						System.err.println("Group : " + dObj.getName());
					}
				}
			}
		}
	}

	private void printUserAndGroups(Hashtable h)
			throws Exception
	{

		System.err.println("\n\nprintUserAndGroups\n");

		if (h != null)
		{
			Enumeration enumH = h.keys();
			while (enumH.hasMoreElements())
			{

				Long id = (Long) enumH.nextElement();

				DirectoryObjectClientBean dObj = (DirectoryObjectClientBean) h.get(id);
				if (dObj instanceof DirectoryUserObjectClientBean)
				{
					System.err.println("User : " + dObj.getName());
				}
				else
				{

					if (dObj instanceof DirectoryGroupObjectClientBean)
					{
						System.err.println("Group : " + dObj.getName());
					}
				}
			}
		}

	}

	/**
	 * read all Users and Groups
	 * @param allAclHash
	 * @return (id, Object) List of all ACL-User/Group
	 */
	private Hashtable getUserAndGroupHashFromAcls(Hashtable allAclHash)
			throws Exception
	{
		// Result keyed by object id; fillToHash keeps the first bean seen for an id.
		Hashtable userAndGroupHash = new Hashtable();

		if (allAclHash != null)
		{
			Enumeration enumH = allAclHash.keys();
			while (enumH.hasMoreElements())
			{
				String aclName = (String) enumH.nextElement();

				// ACL names are the keys because fillAclHash groups paths by name, so the bean is
				// looked up by name again.
				AccessControlListObjectClientBean acl = sessionController.getAclByName(aclName);

				// Read now all users/groups

				AccessControlEntryObjectClientBean[] aces = acl.getAccessControlEntries();

				if (aces != null)
				{
					int len = aces.length;

					for (int i = 0; i < len; i++)
					{
						DirectoryObjectClientBean dObj = aces[i].getGrantee();
						// Filter keys are strings, so the numeric id is turned into text before
						// the lookup.
						if (userGroupList == null || userGroupList.containsKey("" + dObj.getId()))
						{
							boolean valid = true;
							if (!showUsers && dObj instanceof DirectoryUserObjectClientBean)
							{
								valid = false;
							}
							if (!showGroups && dObj instanceof DirectoryGroupObjectClientBean)
							{
								valid = false;
							}
							if (valid)
							{
								fillToHash(userAndGroupHash, dObj);
							}
						}

						// Group expansion runs whether or not the group itself passed the filters,
						// so members of an excluded group can still appear.
						if (dObj instanceof DirectoryGroupObjectClientBean)
						{
							// read all member of the group
							DirectoryGroupObjectClientBean group = (DirectoryGroupObjectClientBean) dObj;
							// All members are collected here, while the membership grid later
							// marks only direct members.
							DirectoryObjectClientBean[] allMembers = group.getAllMembers();

							if (allMembers != null)
							{
								int lenAM = allMembers.length;

								for (int iAM = 0; iAM < lenAM; iAM++)
								{
									if (userGroupList == null || userGroupList.containsKey("" + allMembers[iAM].getId()))
									{
										boolean valid = true;
										if (!showUsers && allMembers[iAM] instanceof DirectoryUserObjectClientBean)
										{
											valid = false;
										}
										if (!showGroups && allMembers[iAM] instanceof DirectoryGroupObjectClientBean)
										{
											valid = false;
										}
										if (valid)
										{
											fillToHash(userAndGroupHash, allMembers[iAM]);
										}
									}
								}
							}
						}
					}
				}
			}
		}

		return userAndGroupHash;
	}

	/**
	 * stores the user or group in the hash
	 */
	private void fillToHash(Hashtable h, DirectoryObjectClientBean dObj)
			throws Exception
	{
		// Duplicates are ignored, so the first bean stored for an id wins.
		if (!h.containsKey(dObj.getId()))
		{
			h.put(dObj.getId(), dObj);
		}
	}

	/**
	 * prints all pairs of acl and folders
	 */
	private void printAclHash(Hashtable allAclHash)
			throws Exception
	{
		System.err.println("\n\nprintAclHash\n");

		if (allAclHash != null)
		{
			// gehe alle ACLs durch
			Enumeration enumH = allAclHash.keys();
			while (enumH.hasMoreElements())
			{
				String aclName = (String) enumH.nextElement();

				// Read now all Folder with the acl

				Vector allPathVector = (Vector) allAclHash.get(aclName);

				// Each value is a non-empty Vector, because fillAclHash creates one only when it
				// adds a path.
				int len = allPathVector.size();
				System.err.println("ACL : " + aclName);
				for (int i = 0; i < len; i++)
				{
					System.err.println("    Path : " + (String) allPathVector.elementAt(i));
				}
			}
		}
	}

	/**
	 * stores all acls in the hash (name)
	 */
	private Hashtable fillAclHash(Hashtable allPathHash)
			throws Exception
	{
		// Inverts path-to-ACL into ACL name to paths; each path lands in exactly one Vector
		// because the input maps each path to one ACL.
		Hashtable allAclHash = new Hashtable();
		if (allPathHash != null)
		{
			// group all paths by acl name
			Enumeration enumH = allPathHash.keys();
			while (enumH.hasMoreElements())
			{
				String path = (String) enumH.nextElement();

				AccessControlListObjectClientBean acl = (AccessControlListObjectClientBean) allPathHash.get(path);
				String aclName = acl.getName();
				Vector allPathVector = null;
				if (allAclHash.containsKey(aclName))
				{
					allPathVector = (Vector) allAclHash.get(aclName);
				}
				else
				{
					allPathVector = new Vector();
					allAclHash.put(aclName, allPathVector);
				}
				allPathVector.addElement(path);
			}
		}
		return allAclHash;
	}

	/**
	 * extracts files/folders and corresponding acl in a list
	 * @param folder   folder
	 * @throws Exception
	 */
	public Hashtable getPathHashtable(FolderObjectClientBean folder)
			throws Exception
	{
		Hashtable hRet = new Hashtable();
		// Asks the server for objects of the ACL class by the name attribute; each result is cast
		// to an ACL bean.
		SuperObjectClientBean[] objects = sessionController.getSuperObjectByAttribute(sessionController, GlobalObjectClientBean.NAME_ATTRIBUTE, null, true, sessionController.getClassObject(AccessControlListObjectClientBean.CLASS_NAME));
		if (objects != null)
		{
			int len = objects.length;
			for (int i = 0; i < len; i++)
			{
				AccessControlListObjectClientBean acl = (AccessControlListObjectClientBean) objects[i];
				FirstAssociatedRelationObjectClientBean[] allRel = acl.getAllFirstAssociatedRelationObjects();

				if (allRel != null)
				{
					int lenRel = allRel.length;
					for (int iRel = 0; iRel < lenRel; iRel++)
					{
						FirstAssociatedRelationObjectClientBean aRel = allRel[iRel];

						if (aRel != null)
						{
							try
							{

								// The right side of each relation is the object that the ACL is
								// attached to.
								GlobalObjectClientBean bean = aRel.getRightObject();
								if (bean != null)
								{

									// Paths are requested relative to the start folder's id; a
									// null result adds nothing.
									String[] allPath = bean.getAllFolderPath(folder.getId());
									if (allPath != null)
									{
										System.err.println("ACL : " + acl.getName());
										int lenAP = allPath.length;
										for (int iAP = 0; iAP < lenAP; iAP++)
										{
											System.err.println("    : " + allPath[iAP]);
											// If two ACLs report the same path, the one processed
											// later replaces the earlier entry.
											hRet.put(allPath[iAP], acl);
										}
									}
								}
							}
							catch (Exception e)
							{
								// A failing relation is logged and skipped, and the scan continues
								// with the next one.
								e.printStackTrace(System.err);
							}
						}
					}
				}
			}
		}
		return hRet;
	}

	/**
	 * returns the ids of the users or groups with which you want to filter
	 * if NULL, no filter, all users and groups
	 */
	public Hashtable getUserGroupList()
	{
		return userGroupList;
	}

	/**
	 * Set a list of ids of users or groups with which you want to filter
	 */
	public void setUserGroupList(Hashtable userGroupList)
	{
		// The table is stored as given and read during the next structure build.
		this.userGroupList = userGroupList;
	}

	public void setShowGroups(boolean showGroups)
	{
		this.showGroups = showGroups;
	}

	public void setShowUsers(boolean showUsers)
	{
		this.showUsers = showUsers;
	}

	/**
	 * if set, the full paths of the files/folders will be shown in the user/groups table
	 * (depends also if the report supports this feature)
	 */
	public void setDisplayPaths(boolean displayPaths)
	{
		this.displayPaths = displayPaths;
	}

	/**
	 * Sorting of a Global Object ClientBean after name (reverse order possible)
	 */
	public class UserSortComparator implements Comparator
	{

		/**
		 * true reverses the order by negating the comparison result.
		 */
		private boolean sortdirection = false;

		public UserSortComparator(boolean sortdirection)
		{
			this.sortdirection = sortdirection;
		}

		@Override
		public int compare(Object o1, Object o2)
		{
			GlobalObjectClientBean gocb1 = (GlobalObjectClientBean) o1;
			GlobalObjectClientBean gocb2 = (GlobalObjectClientBean) o2;
			int iRet = 0;
			try
			{
				// Uppercasing both names makes the order case-insensitive; any exception, such as
				// a null name, is logged and the pair counts as equal.
				iRet = gocb1.getName().toUpperCase().compareTo(gocb2.getName().toUpperCase());
				if (sortdirection)
				{
					iRet *= -1;
				}
			} catch (Exception e)
			{
				e.printStackTrace(System.err);
			}
			return iRet;
		}
	}
}
