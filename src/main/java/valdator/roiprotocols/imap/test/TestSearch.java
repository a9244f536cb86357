/*
 * Builds one query two ways for a folder given by id, joining folder, relation, mail, global,
 * folder-document and internal objects to reach the relation ids that tie the folder to its mails.
 * search assembles it through SearchClass calls and prints the SQL that SearchClass generates,
 * while search2 writes the select, from, where and order fragments by hand and runs them through
 * specialSearch with one bound parameter. Both create their SearchClass from the SessionController
 * passed to the constructor; main only connects with fixed credentials and builds an instance.
 */
package valdator.roiprotocols.imap.test;

import valdator.roi.ejb.client.beans.FolderDocumentObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.InternalObjectClientBean;
import valdator.roi.ejb.client.beans.MailObjectClientBean;
import valdator.roi.ejb.client.beans.RelationObjectClientBean;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.database.common.DatabaseUtils;
import valdator.roi.search.SearchClass;

import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

public class TestSearch {
  /**
   * Session each SearchClass here is created with; it is stored as given, without a null check.
   */
  private SessionController sessionController = null;

  public TestSearch(SessionController sessionController) {
    this.sessionController = sessionController;
  }

  public void search(Long mailboxId) throws Exception {
    SearchClass searchClass = new SearchClass(sessionController);
    // Called before any condition is added.
    searchClass.setBindOn();
    // Every class that a later join, condition or sort names is registered here first.
    searchClass.setClassname(new String[] {
        InternalObjectClientBean.CLASS_NAME,
        RelationObjectClientBean.CLASS_NAME,
        GlobalObjectClientBean.CLASS_NAME,
        FolderDocumentObjectClientBean.CLASS_NAME,
        MailObjectClientBean.CLASS_NAME,
        FolderObjectClientBean.CLASS_NAME });
    // Folder id to the relation's left object and mail id to its right object, the same pairing as
    // the first parenthesised group in search2.
    searchClass.setJoin(FolderObjectClientBean.CLASS_NAME,
        FolderObjectClientBean.ID_ATTRIBUTE,
        RelationObjectClientBean.CLASS_NAME,
        RelationObjectClientBean.LEFTOBJECT_ATTRIBUTE);
    searchClass.setJoin(MailObjectClientBean.CLASS_NAME,
        MailObjectClientBean.ID_ATTRIBUTE,
        RelationObjectClientBean.CLASS_NAME,
        RelationObjectClientBean.RIGHTOBJECT_ATTRIBUTE);
    searchClass.setSearchClauseAND(); // Join-Row

    searchClass.setJoin(GlobalObjectClientBean.CLASS_NAME,
        GlobalObjectClientBean.ID_ATTRIBUTE,
        FolderDocumentObjectClientBean.CLASS_NAME,
        FolderDocumentObjectClientBean.ID_ATTRIBUTE);
    searchClass.setSearchClauseAND();

    // Two equality conditions on the folder id, one with the mailbox id and one with 123, combined
    // by the OR that follows.
    searchClass.setAttributeEQUAL(FolderObjectClientBean.CLASS_NAME,
        FolderObjectClientBean.ID_ATTRIBUTE, mailboxId, false);
    searchClass.setAttributeEQUAL(FolderObjectClientBean.CLASS_NAME,
      FolderObjectClientBean.ID_ATTRIBUTE, new Long(123), false);
    searchClass.setSearchClauseOR();

    searchClass.setSearchClauseAND();
    // Global object to mail by id, matching part of the second where group in search2.
    searchClass.setJoin(GlobalObjectClientBean.CLASS_NAME,
        GlobalObjectClientBean.ID_ATTRIBUTE,
        MailObjectClientBean.CLASS_NAME,
        MailObjectClientBean.ID_ATTRIBUTE);
    searchClass.setSearchClauseAND();

    // Internal object to relation by id, the join that makes the internal object class usable as
    // the search target below.
    searchClass.setJoin(InternalObjectClientBean.CLASS_NAME,
        InternalObjectClientBean.ID_ATTRIBUTE,
        RelationObjectClientBean.CLASS_NAME, RelationObjectClientBean.ID_ATTRIBUTE);
    searchClass.setSearchClauseAND();

    // One sort key, the relation id, with order code 2.
    searchClass.setSortSpezification(
        new String[] { RelationObjectClientBean.CLASS_NAME },
        new String[] { RelationObjectClientBean.ID_ATTRIBUTE },
        new int[] { 2 });

    // The search is opened on the internal object class; getSQL is read while it is open and
    // closeSearch ends it.
    searchClass.openSearch(InternalObjectClientBean.CLASS_NAME);
    System.out.println("SQL: " + searchClass.getSQL());
    searchClass.closeSearch();
  }

  public void search2(Long mailboxId) throws Exception {
    DatabaseUtils du = new DatabaseUtils();
    du.getDatabaseInterfaceImpl();

    // Holds one value per "?" in selectWhere, in order; here only the mailbox id.
    Vector bindAttributes = new Vector();
    StringBuffer selectAttributes = new StringBuffer();
    StringBuffer selectFromTables = new StringBuffer();
    StringBuffer selectWhere = new StringBuffer();
    StringBuffer selectSort = new StringBuffer();

    /* Define selectAttributes */
    selectAttributes.append("ro.");
    // Only the relation id is selected, so each result row has a single column.
    selectAttributes.append(RelationObjectClientBean.ID_ATTRIBUTE);

    selectSort.append("order by ");
    selectSort.append("io.");
    selectSort.append(InternalObjectClientBean.ID_ATTRIBUTE);
    selectSort.append(" asc");

    /* Define selectFromTables */
    selectFromTables.append(InternalObjectClientBean.CLASS_NAME);
    // Each table is its CLASS_NAME followed by the alias (io, ro, go, fdo, mo, fo) used by the
    // select, where and sort fragments.
    selectFromTables.append(" ");
    selectFromTables.append("io");
    selectFromTables.append(", ");
    selectFromTables.append(RelationObjectClientBean.CLASS_NAME);
    selectFromTables.append(" ");
    selectFromTables.append("ro");
    selectFromTables.append(", ");
    selectFromTables.append(GlobalObjectClientBean.CLASS_NAME);
    selectFromTables.append(" ");
    selectFromTables.append("go");
    selectFromTables.append(", ");
    selectFromTables.append(FolderDocumentObjectClientBean.CLASS_NAME);
    selectFromTables.append(" ");
    selectFromTables.append("fdo");
    selectFromTables.append(", ");
    selectFromTables.append(MailObjectClientBean.CLASS_NAME);
    selectFromTables.append(" ");
    selectFromTables.append("mo");
    selectFromTables.append(", ");
    selectFromTables.append(FolderObjectClientBean.CLASS_NAME);
    selectFromTables.append(" ");
    selectFromTables.append("fo");
    selectFromTables.append(" ");

    /* Join-Bedingung */
    selectWhere.append("(");
    selectWhere.append("fo.");
    selectWhere.append(FolderObjectClientBean.ID_ATTRIBUTE);
    selectWhere.append(" = ");
    selectWhere.append("ro.");
    selectWhere.append(RelationObjectClientBean.LEFTOBJECT_ATTRIBUTE);
    selectWhere.append(" AND ");
    selectWhere.append("mo.");
    selectWhere.append(MailObjectClientBean.ID_ATTRIBUTE);
    selectWhere.append(" = ");
    selectWhere.append("ro.");
    selectWhere.append(RelationObjectClientBean.RIGHTOBJECT_ATTRIBUTE);
    selectWhere.append(")");

    selectWhere.append(" AND ");

    // Requires the global object to share its id with both a folder document and the mail, and
    // ties the internal object to the relation by id.
    selectWhere.append("(");
    selectWhere.append("go.");
    selectWhere.append(GlobalObjectClientBean.ID_ATTRIBUTE);
    selectWhere.append(" = ");
    selectWhere.append("fdo.");
    selectWhere.append(FolderDocumentObjectClientBean.ID_ATTRIBUTE);
    selectWhere.append(" AND ");
    selectWhere.append("go.");
    selectWhere.append(GlobalObjectClientBean.ID_ATTRIBUTE);
    selectWhere.append(" = ");
    selectWhere.append("mo.");
    selectWhere.append(MailObjectClientBean.ID_ATTRIBUTE);
    selectWhere.append(" AND ");
    selectWhere.append("io.");
    selectWhere.append(InternalObjectClientBean.ID_ATTRIBUTE);
    selectWhere.append(" = ");
    selectWhere.append("ro.");
    selectWhere.append(RelationObjectClientBean.ID_ATTRIBUTE);
    selectWhere.append(")");

    selectWhere.append(" AND ");

    selectWhere.append("(");
    selectWhere.append("fo.");
    selectWhere.append(FolderObjectClientBean.ID_ATTRIBUTE);
    // The only placeholder, filled from bindAttributes with the "LONG" type passed to
    // specialSearch.
    selectWhere.append(" = ?");
    selectWhere.append(")");

    SearchClass searchClass = new SearchClass(sessionController);
    searchClass.setWithDeletor(false);
    bindAttributes.add(mailboxId);
    ArrayList ids = searchClass.specialSearch(selectAttributes.toString(),
        selectFromTables.toString(), selectWhere.toString(),
        selectSort.toString(), new String[] { "LONG" }, bindAttributes,
        true);
    // A null result prints nothing; otherwise each row is a list of AttributeValue columns and
    // only column 0, the relation id, is printed, all on one line separated by spaces.
    if (ids != null) {
      int len = ids.size();
      for(int i = 0; i < len; i++) {
        ArrayList cols = (ArrayList)ids.get(i);
        AttributeValue av = (AttributeValue)cols.get(0);
        System.out.print(av.getLong() + " ");
      }
    }
  }

  public static void main(String[] argv) {
    try {
      CredentialObject co = new CredentialObject();
      
      co.setUserName("imaptest");
      co.setPassWord("PASSWORD_PLACEHOLDER");
      co.setModulInfo("TestSearchCommand");
      SessionController sessionController = SessionController.connect(co);
      new TestSearch(sessionController);
      System.out.println("Finished...");
      System.out.println(new Date(1174777200000L));
    }
    catch(Exception e) {
      e.printStackTrace(System.err);
    }
  }
}
