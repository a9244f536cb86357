/*
 * Drives a live run of many web-service client wrappers against one server session, with all calls
 * inside a single server transaction. Each wrapper is built from the login bean, the transaction
 * id and one shared MetaDb instance, configured through setters, run with doWs, and most responses
 * then go to the inherited checkResponseError. runTest repeats one cycle twice: it deletes
 * leftovers found under fixed paths, then creates admin folders, a user, three groups, an ACL and
 * a folder tree, and works on a file there. That work covers upload, download, lock, move, copy,
 * rename, filing and search, after which everything created is deleted. On success the transaction
 * is ended; if its id is still set when the finally block runs, the transaction is aborted. main
 * logs in through the base class and hands the login result to runTest.
 */
package valdator.ngos.dynawebservices.client.utils.test;

import valdator.agceptit.dynawebservices.client.beans.LoginResponseBean;
import valdator.agceptit.dynawebservices.client.common.DynaWebservicesException;
import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.agceptit.metadb.client.common.MetaDbEnvironment;
import valdator.agceptit.metadb.client.common.MetaDbException;
import valdator.commons.string.StringUtils;
import valdator.ngos.dynawebservices.client.beans.TransactionResponseBean;
import valdator.ngos.dynawebservices.client.beans.administration.AccessControlEntryBean;
import valdator.ngos.dynawebservices.client.beans.administration.AdministrationResponseBean;
import valdator.ngos.dynawebservices.client.beans.administration.GetAclEntriesResponseBean;
import valdator.ngos.dynawebservices.client.beans.common.ItemBean;
import valdator.ngos.dynawebservices.client.beans.common.ObjectLookupBean;
import valdator.ngos.dynawebservices.client.beans.filing.FilingResponseBean;
import valdator.ngos.dynawebservices.client.beans.items.ItemsResponseBean;
import valdator.ngos.dynawebservices.client.beans.parsexml.ParseXMLResponseBean;
import valdator.ngos.dynawebservices.client.beans.search.SearchResponseBean;
import valdator.ngos.dynawebservices.client.utils.administration.WsAddEntriesToAcl;
import valdator.ngos.dynawebservices.client.utils.administration.WsAddMembersToGroup;
import valdator.ngos.dynawebservices.client.utils.administration.WsAddToGroup;
import valdator.ngos.dynawebservices.client.utils.administration.WsCreateACL;
import valdator.ngos.dynawebservices.client.utils.administration.WsCreateGroup;
import valdator.ngos.dynawebservices.client.utils.administration.WsCreateNewUser;
import valdator.ngos.dynawebservices.client.utils.administration.WsDeleteUser;
import valdator.ngos.dynawebservices.client.utils.administration.WsGetAclEntries;
import valdator.ngos.dynawebservices.client.utils.administration.WsGetGroupMembers;
import valdator.ngos.dynawebservices.client.utils.administration.WsModifyUser;
import valdator.ngos.dynawebservices.client.utils.administration.WsRemoveFromGroup;
import valdator.ngos.dynawebservices.client.utils.administration.WsRemoveMembersFromAcl;
import valdator.ngos.dynawebservices.client.utils.administration.WsRemoveMembersFromGroup;
import valdator.ngos.dynawebservices.client.utils.filing.WsAddItemToFolder;
import valdator.ngos.dynawebservices.client.utils.filing.WsCopyObject;
import valdator.ngos.dynawebservices.client.utils.filing.WsCreateFolder;
import valdator.ngos.dynawebservices.client.utils.filing.WsCreateObject;
import valdator.ngos.dynawebservices.client.utils.filing.WsDeleteObject;
import valdator.ngos.dynawebservices.client.utils.filing.WsDownloadFile;
import valdator.ngos.dynawebservices.client.utils.filing.WsGetIdFromFullPath;
import valdator.ngos.dynawebservices.client.utils.filing.WsIsLocked;
import valdator.ngos.dynawebservices.client.utils.filing.WsMoveObject;
import valdator.ngos.dynawebservices.client.utils.filing.WsRemoveItemFromFolder;
import valdator.ngos.dynawebservices.client.utils.filing.WsUpdateObject;
import valdator.ngos.dynawebservices.client.utils.filing.WsUploadFile;
import valdator.ngos.dynawebservices.client.utils.items.WsGetClassNameFromId;
import valdator.ngos.dynawebservices.client.utils.items.WsGetItemsFromFolder;
import valdator.ngos.dynawebservices.client.utils.items.WsGetItemsFromRelation;
import valdator.ngos.dynawebservices.client.utils.login.WsLogout;
import valdator.ngos.dynawebservices.client.utils.search.WsSearch;
import valdator.ngos.dynawebservices.client.utils.system.WsAbortTransaction;
import valdator.ngos.dynawebservices.client.utils.system.WsBeginTransaction;
import valdator.ngos.dynawebservices.client.utils.system.WsEndTransaction;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.StringTokenizer;

/**
 * Holds the fixed names of every object the run creates, so that the cleanup at the start of each
 * pass can find objects left from earlier runs under the same names and paths.
 */
public class TestAllWsUtils extends TestBaseClass
{

  /**
   * Login name of the created user. The same string also serves as its password and email address,
   * and as the member name in the group calls, which look the user up by name and class rather
   * than by id.
   */
  private String TESTUSERNAME = "ws.hugo.dies.ist.ein.testuser";

  /**
   * Shared name of the three admin folders created under User, Role and Group. The cleanup at the
   * start of each pass looks them up by this name, so it only finds folders left by runs that used
   * the same value.
   */
  private String TESTFOLDERNAME = "WS-TestUser.dies ist ein test";

  /**
   * Top folder of the file tree under /valdator/roi/Files. It also serves as the target folder of
   * the move.
   */
  private String TESTFOLDERDATEIEN = "WS-TestFolder.dies ist ein test";

  /**
   * Group 1 receives group 2 and the user as members, and is the grantee of the READ and WRITE
   * entries in the ACL.
   */
  private String GROUP_1_TESTNAME = "GROUP_WS-Test_ALL_USER.dies.ist.ein.test";

  /**
   * Group 2 receives the user as a member. It is added to groups 1 and 3, granted the ALL and
   * PROTECTED bundles, and later removed from the ACL by id.
   */
  private String GROUP_2_TESTNAME = "GROUP_WS-Test_USER.dies.ist.ein.test";

  /**
   * Group 3 receives group 2 and the user through WsAddToGroup, and then loses the user again
   * through WsRemoveFromGroup.
   */
  private String GROUP_3_TESTNAME = "GROUP_WS-Test_USER_XX.dies.ist.ein.test";

  /**
   * Passed as the Name attribute of the ACL that is created in the Role admin folder and attached
   * to the test folders and to the created file.
   */
  private String ACL_1_TESTNAME = "ACL_WS-Test_ALL_USER_READ.dies.ist.ein.test";
  
  /**
   * Directory that holds the WsTest.doc input. Downloads are written to its "output" subdirectory.
   * runTest sets it, so it stays null until then.
   */
  private String dataDir = null;

  /**
   * Constructor: takes user name and password from the arguments
   *
   */
  public TestAllWsUtils (String args[])
  {
    // Reads only the first two arguments; a shorter array throws ArrayIndexOutOfBoundsException
    // here. main checks for at least three before it constructs the object.
    setUserName (args[0]);
    setPassWord (args[1]);
  }

  /**
   * run test
   *
   * @param loginResponseBean
   * @throws MetaDbException 
   * @throws DynaWebservicesException 
   */
  public void runTest (LoginResponseBean loginResponseBean, String dataDir)
          throws DynaWebservicesException, MetaDbException
  {
    // Strips the double quotes that come around ids in response values before they are parsed, so
    // a value such as "\"123\"" becomes the Long 123.
    StringUtils su = new StringUtils ();
    this.dataDir = dataDir;
    /**
     * Transaction-Id
     */
    String transactionId = null;
    
    // The MetaDb environment carries the session id taken from login; the instance obtained from
    // it is passed to every wrapper below.
    MetaDbEnvironment mdbEnv = new MetaDbEnvironment ();
    String wsSessionId = loginResponseBean.getWsSessionId ();
    mdbEnv.setParameter ("wsSessionId", wsSessionId);
    MetaDb metaDb = MetaDb.getInstance (mdbEnv);

    // Anything thrown inside, including a failure raised by checkResponseError or the explicit
    // throw for a missing user, is printed by the catch blocks. The finally block then aborts the
    // transaction if its id is still set.
    try
    {

      WsBeginTransaction wsBeginTransaction = new WsBeginTransaction (loginResponseBean, metaDb);
      // The timeout is set before doWs because the begin request is sent inside doWs.
      wsBeginTransaction.setTransactionTimeout (30);
      TransactionResponseBean beginResponse = wsBeginTransaction.doWs ();
      checkResponseError (beginResponse);
      // Every later wrapper receives this id. While it stays non-null, the finally block treats
      // the transaction as open and aborts it.
      transactionId = beginResponse.getTransactionId ();

      //******************************************************************
      // Vorbereitungen für Tests
      // ******************************************************************
      for (int k1 = 0; k1 < 2; k1++)
      {
        // Each pass repeats the whole create-and-delete cycle with the same fixed names, inside
        // the one transaction opened above.
        System.err.println ("Starting testloop: " + k1);
        /**
         * Verzeichnis löschen
         */
        WsGetIdFromFullPath wsgidffpL = new WsGetIdFromFullPath (loginResponseBean, transactionId, metaDb);
        // First cleanup step: look up the top folder of the file tree by its full path.
        wsgidffpL.setFullpath ("/valdator/roi/Files/" + TESTFOLDERDATEIEN);
        Long myIdL = wsgidffpL.doWs ();
        // A missing object is reported through the error key OBJECT_NOT_FOUND and counts as
        // nothing to clean. Any other key, or no key at all, goes through checkResponseError, and
        // the object is deleted only when an id came back.
        if (wsgidffpL.getItemsResponseBean ().getErrorKey () == null || !wsgidffpL.getItemsResponseBean ().getErrorKey ().equals ("OBJECT_NOT_FOUND"))
        {
          checkResponseError (wsgidffpL.getItemsResponseBean ());
          if (myIdL != null)
          {
            WsDeleteObject wsdoL = new WsDeleteObject (loginResponseBean, transactionId, metaDb);
            ObjectLookupBean deleteObjectL = new ObjectLookupBean ();
            deleteObjectL.setObjectId (myIdL);
            deleteObjectL.setClassName ("FolderObject");
            wsdoL.setDeleteObject (deleteObjectL);
            // Both flags are set so that the delete does not fail on an object that is already
            // gone, and so that references to the folder are removed along with it.
            wsdoL.setDeleteIfExists (true);
            wsdoL.setDeleteAllReferences (true);
            ParseXMLResponseBean parseXMLResponseBeanL = wsdoL.doWs ();
            checkResponseError (parseXMLResponseBeanL);
            System.err.println ("delete Folder LogError : " + parseXMLResponseBeanL.getLogError () + "\n" + "ErrorKey : " + parseXMLResponseBeanL.getErrorKey ());
          }
        }
        /**
         * User löschen
         */
        WsGetIdFromFullPath wsgidffpL1 = new WsGetIdFromFullPath (loginResponseBean, transactionId, metaDb);
        // Second cleanup step: the test folder under the User admin folder, which may still hold
        // the user from an earlier run.
        wsgidffpL1.setFullpath ("/valdator/roi/Administration/User/" + TESTFOLDERNAME);
        Long myIdL1 = wsgidffpL1.doWs ();
        if (wsgidffpL1.getItemsResponseBean ().getErrorKey () == null || !wsgidffpL1.getItemsResponseBean ().getErrorKey ().equals ("OBJECT_NOT_FOUND"))
        {
          checkResponseError (wsgidffpL1.getItemsResponseBean ());
          if (myIdL1 != null)
          {
            /**
             * Ordnerinhalt suchen
             */
            WsGetItemsFromFolder wsgiff = new WsGetItemsFromFolder (loginResponseBean, transactionId, metaDb);
            // set folder
            ObjectLookupBean fL = new ObjectLookupBean ();
            // The folder's contents are listed sorted ascending by ID and with only the ID
            // attribute, so attribute index 0 of each item is its id.
            fL.setObjectId (myIdL1);
            wsgiff.setFolder (fL);
            wsgiff.setSortAttribute ("ID");
            wsgiff.setSortClassName ("DirectoryUserObject");
            wsgiff.setSortOrder ("ascending");
            wsgiff.setAttributeNames (new String[] { "ID" });
            ItemsResponseBean itemsResponseBean = wsgiff.doWs ();
            checkResponseError (itemsResponseBean);
            ItemBean items[] = itemsResponseBean.getItems ();
            if (items != null)
            {
              int len = items.length;
              // iterate over items and delete user
              for (int i = 0; i < len; i++)
              {
                new Long (su.strReplace (items[i].getAttributes ()[0], "\"", ""));
                // Each item found leads to a delete of the user by the fixed name TESTUSERNAME,
                // together with its home folder and under the owning user set in code.
                WsDeleteUser wsduL = new WsDeleteUser (loginResponseBean, transactionId, metaDb);
                wsduL.setUser (TESTUSERNAME);
                wsduL.setOwningUser ("roi");
                wsduL.setDeleteHomeFolder (true);
                AdministrationResponseBean administrationResponseBeanL = wsduL.doWs ();
                checkResponseError (administrationResponseBeanL);
                System.err.println ("L\u00f6schen Error : " + administrationResponseBeanL.getLogError ());
              }
            }
            // Once the user is deleted, the folder itself is removed with the same delete flags as
            // the other cleanup steps.
            WsDeleteObject wsdoL = new WsDeleteObject (loginResponseBean, transactionId, metaDb);
            ObjectLookupBean deleteObjectL = new ObjectLookupBean ();
            deleteObjectL.setObjectId (myIdL1);
            deleteObjectL.setClassName ("FolderObject");
            wsdoL.setDeleteObject (deleteObjectL);
            wsdoL.setDeleteIfExists (true);
            wsdoL.setDeleteAllReferences (true);
            ParseXMLResponseBean parseXMLResponseBeanL = wsdoL.doWs ();
            checkResponseError (parseXMLResponseBeanL);
            System.err.println ("delete Folder LogError : " + parseXMLResponseBeanL.getLogError () + "\n" + "ErrorKey : " + parseXMLResponseBeanL.getErrorKey ());
          }
        }

        /**
         * Administration-Group_Folder löschen
         */
        WsGetIdFromFullPath wsgidffpL2 = new WsGetIdFromFullPath (loginResponseBean, transactionId, metaDb);
        // Third cleanup step: the test folder under the Group admin folder, which holds the
        // groups. It is deleted with all references and without listing its contents first.
        wsgidffpL2.setFullpath ("/valdator/roi/Administration/Group/" + TESTFOLDERNAME);
        Long myIdL2 = wsgidffpL2.doWs ();
        if (wsgidffpL2.getItemsResponseBean ().getErrorKey () == null || !wsgidffpL2.getItemsResponseBean ().getErrorKey ().equals ("OBJECT_NOT_FOUND"))
        {
          checkResponseError (wsgidffpL2.getItemsResponseBean ());
          if (myIdL2 != null)
          {
            WsDeleteObject wsdoL = new WsDeleteObject (loginResponseBean, transactionId, metaDb);
            ObjectLookupBean deleteObjectL = new ObjectLookupBean ();
            deleteObjectL.setObjectId (myIdL2);
            deleteObjectL.setClassName ("FolderObject");
            wsdoL.setDeleteObject (deleteObjectL);
            wsdoL.setDeleteIfExists (true);
            wsdoL.setDeleteAllReferences (true);
            ParseXMLResponseBean parseXMLResponseBeanL = wsdoL.doWs ();
            checkResponseError (parseXMLResponseBeanL);
            System.err.println ("delete Folder LogError : " + parseXMLResponseBeanL.getLogError () + "\n" + "ErrorKey : " + parseXMLResponseBeanL.getErrorKey ());
          }
        }

        /**
         * Administration-Role_Folder löschen
         */
        WsGetIdFromFullPath wsgidffpL3 = new WsGetIdFromFullPath (loginResponseBean, transactionId, metaDb);
        // Fourth cleanup step: the test folder under the Role admin folder, where the ACL lives.
        wsgidffpL3.setFullpath ("/valdator/roi/Administration/Role/" + TESTFOLDERNAME);
        Long myIdL3 = wsgidffpL3.doWs ();
        if (wsgidffpL3.getItemsResponseBean ().getErrorKey () == null || !wsgidffpL3.getItemsResponseBean ().getErrorKey ().equals ("OBJECT_NOT_FOUND"))
        {
          checkResponseError (wsgidffpL3.getItemsResponseBean ());
          if (myIdL3 != null)
          {
            WsDeleteObject wsdoL = new WsDeleteObject (loginResponseBean, transactionId, metaDb);
            ObjectLookupBean deleteObjectL = new ObjectLookupBean ();
            deleteObjectL.setObjectId (myIdL3);
            deleteObjectL.setClassName ("FolderObject");
            wsdoL.setDeleteObject (deleteObjectL);
            wsdoL.setDeleteIfExists (true);
            wsdoL.setDeleteAllReferences (true);
            ParseXMLResponseBean parseXMLResponseBeanL = wsdoL.doWs ();
            checkResponseError (parseXMLResponseBeanL);
            System.err.println ("delete Folder LogError : " + parseXMLResponseBeanL.getLogError () + "\n" + "ErrorKey : " + parseXMLResponseBeanL.getErrorKey ());
          }
        }

        // Creates the User admin test folder by giving its parent's full path. The new user is
        // placed in it by full path, so this folder has to exist before the user is created.
        WsCreateFolder wscf = new WsCreateFolder (loginResponseBean, transactionId, metaDb);
        wscf.setName (TESTFOLDERNAME);
        wscf.setDescription ("Test");
        ObjectLookupBean destinationFolder = new ObjectLookupBean ();
        destinationFolder.setFullPath ("/valdator/roi/Administration/User");
        wscf.setDestinationFolder (destinationFolder);
        ParseXMLResponseBean parseXMLResponseBean = wscf.doWs ();
        checkResponseError (parseXMLResponseBean);
        // The first return value carries the new folder's id. If no values come back, fuId stays
        // null and the delete at the end of the pass receives a null id.
        String folderUserId[] = parseXMLResponseBean.getReturnValues ();
        Long fuId = null;
        if (folderUserId != null)
        {
          fuId = new Long (su.strReplace (folderUserId[0], "\"", ""));
        }
        System.err.println ("Folder has been created with Id :" + fuId);

        /**
         * Administration/Role-Folder
         */
        wscf = new WsCreateFolder (loginResponseBean, transactionId, metaDb);
        // The Role admin test folder. Its id frId becomes the destination of the ACL and is
        // deleted at the end of the pass.
        wscf.setName (TESTFOLDERNAME);
        wscf.setDescription ("Test");
        destinationFolder = new ObjectLookupBean ();
        destinationFolder.setFullPath ("/valdator/roi/Administration/Role");
        wscf.setDestinationFolder (destinationFolder);
        parseXMLResponseBean = wscf.doWs ();
        checkResponseError (parseXMLResponseBean);
        String folderRoleId[] = parseXMLResponseBean.getReturnValues ();
        Long frId = null;
        if (folderRoleId != null)
        {
          frId = new Long (su.strReplace (folderRoleId[0], "\"", ""));
        }
        System.err.println ("Folder for ACL has been created with Id :" + frId);

        /**
         * Administration/Group-Folder
         */
        wscf = new WsCreateFolder (loginResponseBean, transactionId, metaDb);
        // The Group admin test folder. Its id fgId is the destination of all three groups.
        wscf.setName (TESTFOLDERNAME);
        wscf.setDescription ("Test");
        destinationFolder = new ObjectLookupBean ();
        destinationFolder.setFullPath ("/valdator/roi/Administration/Group");
        wscf.setDestinationFolder (destinationFolder);
        parseXMLResponseBean = wscf.doWs ();
        checkResponseError (parseXMLResponseBean);
        String folderGroupId[] = parseXMLResponseBean.getReturnValues ();
        Long fgId = null;
        if (folderGroupId != null)
        {
          fgId = new Long (su.strReplace (folderGroupId[0], "\"", ""));
        }
        System.err.println ("Folder created with Id :" + fgId);

        /**
         * CreateNewUser WS
         */
        WsCreateNewUser wscnu = new WsCreateNewUser (loginResponseBean, transactionId, metaDb);
        // The user name also serves as the password and email address. The password is then
        // changed through WsModifyUser below.
        wscnu.setUserName (TESTUSERNAME);
        wscnu.setPassWord (TESTUSERNAME);
        wscnu.setAdminEnabled (false);
        destinationFolder = new ObjectLookupBean ();
        destinationFolder.setFullPath ("/valdator/roi/Administration/User/" + TESTFOLDERNAME);
        wscnu.setDestinationFolder (destinationFolder);
        wscnu.setDirectoryUserDescription ("Beschreibung");
        wscnu.setEmailAddresses (TESTUSERNAME);
        // Sets a single event assistance path; the wrapper takes an array.
        wscnu.setEventAssistancePaths (new String[] { "/valdator/roi/files" });
        wscnu.setFamilyName ("hugo");
        wscnu.setGivenName ("ws");
        wscnu.setLanguage ("de");
        parseXMLResponseBean = wscnu.doWs ();
        checkResponseError (parseXMLResponseBean);
        String userId[] = parseXMLResponseBean.getReturnValues ();
        Long uId = null;
        if (userId != null)
        {
          uId = new Long (su.strReplace (userId[0], "\"", ""));
        }
        System.err.println ("User created with Id :" + uId);

        /**
         * Change a user.
         */
        WsModifyUser wsmu = new WsModifyUser (loginResponseBean, transactionId, metaDb);
        // The user is looked up by name and class rather than by the id returned at creation.
        ObjectLookupBean myUser = new ObjectLookupBean ();
        myUser.setName (TESTUSERNAME);
        myUser.setClassName ("DirectoryUserObject");
        wsmu.setUser (myUser);
        wsmu.setPassWord ("newPassword");
        AdministrationResponseBean modifyUserResponse = wsmu.doWs ();

        // A missing user throws at once with the error key as its message. The catch block prints
        // it and returns, and the finally block aborts the transaction.
        if (modifyUserResponse.getErrorKey () != null && modifyUserResponse.getErrorKey ().equals ("ADMINISTRATION_USER_NOT_FOUND"))
        {
          throw new Exception (modifyUserResponse.getErrorKey ());
        }

        checkResponseError (modifyUserResponse);

        System.err.println ("Password of Users changed. LogError : " + modifyUserResponse.getLogError () + "\n" + "ErrorKey : " + modifyUserResponse.getErrorKey ());
        
        /**
         * 3 Gruppen anlegen
         */

        WsCreateGroup wscg = new WsCreateGroup (loginResponseBean, transactionId, metaDb);
        // Groups are placed by folder id and class rather than by path, so fgId must be non-null
        // here.
        wscg.setName (GROUP_1_TESTNAME);
        wscg.setDescription ("Test Group for WebServices");
        destinationFolder = new ObjectLookupBean ();
        destinationFolder.setClassName ("FolderObject");
        destinationFolder.setObjectId (fgId);
        wscg.setDestinationFolder (destinationFolder);
        parseXMLResponseBean = wscg.doWs ();
        checkResponseError (parseXMLResponseBean);
        String groupGIdArr[] = parseXMLResponseBean.getReturnValues ();
        Long groupGId = null;
        if (groupGIdArr != null)
        {
          groupGId = new Long (su.strReplace (groupGIdArr[0], "\"", ""));
        }
        System.err.println (GROUP_1_TESTNAME + " created with Id :" + groupGId);

        wscg = new WsCreateGroup (loginResponseBean, transactionId, metaDb);
        wscg.setName (GROUP_2_TESTNAME);
        wscg.setDescription ("Test Group for WebServices");
        destinationFolder = new ObjectLookupBean ();
        destinationFolder.setClassName ("FolderObject");
        destinationFolder.setObjectId (fgId);
        wscg.setDestinationFolder (destinationFolder);
        parseXMLResponseBean = wscg.doWs ();
        checkResponseError (parseXMLResponseBean);
        String groupGIdArr2[] = parseXMLResponseBean.getReturnValues ();
        Long groupGId2 = null;
        if (groupGIdArr2 != null)
        {
          groupGId2 = new Long (su.strReplace (groupGIdArr2[0], "\"", ""));
        }
        System.err.println (GROUP_2_TESTNAME + " created with Id :" + groupGId2);

        wscg = new WsCreateGroup (loginResponseBean, transactionId, metaDb);
        wscg.setName (GROUP_3_TESTNAME);
        wscg.setDescription ("Test Group for WebServices");
        destinationFolder = new ObjectLookupBean ();
        destinationFolder.setClassName ("FolderObject");
        destinationFolder.setObjectId (fgId);
        wscg.setDestinationFolder (destinationFolder);
        parseXMLResponseBean = wscg.doWs ();
        checkResponseError (parseXMLResponseBean);
        String groupGIdArr3[] = parseXMLResponseBean.getReturnValues ();
        Long groupGId3 = null;
        if (groupGIdArr3 != null)
        {
          groupGId3 = new Long (su.strReplace (groupGIdArr3[0], "\"", ""));
        }
        System.err.println (GROUP_3_TESTNAME + " created with Id :" + groupGId3);

        // *************************************************
        // User zur Gruppen 

        WsAddMembersToGroup wsamtg = new WsAddMembersToGroup (loginResponseBean, transactionId, metaDb);
        // Group 2 gets the user as its only member, looked up by name and class.
        ObjectLookupBean groupObject = new ObjectLookupBean ();
        groupObject.setObjectId (groupGId2);
        wsamtg.setGroup (groupObject);
        ObjectLookupBean members[] = new ObjectLookupBean[1];
        members[0] = new ObjectLookupBean ();
        members[0].setName (TESTUSERNAME);
        members[0].setClassName ("DirectoryUserObject");
        wsamtg.setMembers (members);
        parseXMLResponseBean = wsamtg.doWs ();
        checkResponseError (parseXMLResponseBean);
        System.err.println ("Members added to group 2. LogError : " + parseXMLResponseBean.getLogError () + "\n" + "ErrorKey : " + parseXMLResponseBean.getErrorKey ());

        // Group 1 gets group 2 nested as a member, plus the user directly, which gives it two
        // members.
        wsamtg = new WsAddMembersToGroup (loginResponseBean, transactionId, metaDb);
        groupObject = new ObjectLookupBean ();
        groupObject.setObjectId (groupGId);
        wsamtg.setGroup (groupObject);
        members = new ObjectLookupBean[2];
        members[0] = new ObjectLookupBean ();
        members[0].setName (GROUP_2_TESTNAME);
        members[0].setClassName ("DirectoryGroupObject");
        members[1] = new ObjectLookupBean ();
        members[1].setName (TESTUSERNAME);
        members[1].setClassName ("DirectoryUserObject");
        wsamtg.setMembers (members);
        parseXMLResponseBean = wsamtg.doWs ();
        checkResponseError (parseXMLResponseBean);
        System.err.println ("Members added to group1. LogError : " + parseXMLResponseBean.getLogError () + "\n" + "ErrorKey : " + parseXMLResponseBean.getErrorKey ());

        // ******************************************************************************

        WsGetGroupMembers wsggm = new WsGetGroupMembers (loginResponseBean, transactionId, metaDb);
        // Lists the members of group 1. Each item is expected to carry at least three attributes
        // in the order ID, class name, name; fewer would throw ArrayIndexOutOfBoundsException.
        groupObject = new ObjectLookupBean ();
        groupObject.setObjectId (groupGId);
        wsggm.setGroup (groupObject);
        ItemsResponseBean allMembers = wsggm.doWs ();
        checkResponseError (allMembers);
        System.err.println ("GetGroupMembers LogError : " + allMembers.getLogError () + "\n" + "ErrorKey : " + allMembers.getErrorKey ());

        ItemBean itemsMembers[] = allMembers.getItems ();
        if (itemsMembers != null)
        {
          int len = itemsMembers.length;
          for (int i = 0; i < len; i++)
          {
            System.err.println ("------- Member " + i + " ----------------");
            System.err.println ("ID        : " + itemsMembers[i].getAttributes ()[0]);
            System.err.println ("CLASSNAME : " + itemsMembers[i].getAttributes ()[1]);
            System.err.println ("NAME      : " + itemsMembers[i].getAttributes ()[2]);
          }
        }

        // ******************************************************************************

        // Gruppe zu einer anderen Gruppe hinzufügen.
        WsAddToGroup wsatg = new WsAddToGroup (loginResponseBean, transactionId, metaDb);
        // Adds the same two members to group 3 through a different wrapper, which returns an
        // AdministrationResponseBean rather than the ParseXMLResponseBean of WsAddMembersToGroup.
        groupObject = new ObjectLookupBean ();
        groupObject.setObjectId (groupGId3);
        wsatg.setGroup (groupObject);
        members = new ObjectLookupBean[2];
        members[0] = new ObjectLookupBean ();
        members[0].setName (GROUP_2_TESTNAME);
        members[0].setClassName ("DirectoryGroupObject");
        members[1] = new ObjectLookupBean ();
        members[1].setName (TESTUSERNAME);
        members[1].setClassName ("DirectoryUserObject");
        wsatg.setMembers (members);

        AdministrationResponseBean administrationResponseBean3 = wsatg.doWs ();
        checkResponseError (administrationResponseBean3);

        System.err.println ("Members added to group3. LogError : " + administrationResponseBean3.getLogError () + "\n" + "ErrorKey : " + administrationResponseBean3.getErrorKey ());

        // Lists the members of group 3 with the same three-attribute layout, so the output shows
        // the result of the add.
        WsGetGroupMembers wsggm3 = new WsGetGroupMembers (loginResponseBean, transactionId, metaDb);
        groupObject = new ObjectLookupBean ();
        groupObject.setObjectId (groupGId3);
        wsggm3.setGroup (groupObject);
        ItemsResponseBean allMembers3 = wsggm3.doWs ();

        checkResponseError (allMembers3);
        System.err.println ("GetGroupMembers LogError : " + allMembers3.getLogError () + "\n" + "ErrorKey : " + allMembers3.getErrorKey ());

        ItemBean itemsMembers3[] = allMembers3.getItems ();
        if (itemsMembers3 != null)
        {
          int len = itemsMembers3.length;
          for (int i = 0; i < len; i++)
          {
            System.err.println ("------- Member " + i + " ----------------");
            System.err.println ("ID        : " + itemsMembers3[i].getAttributes ()[0]);
            System.err.println ("CLASSNAME : " + itemsMembers3[i].getAttributes ()[1]);
            System.err.println ("NAME      : " + itemsMembers3[i].getAttributes ()[2]);
          }
        }

        // ******************************************************************************

        /**
         * Remove one user from a group.
         */
        WsRemoveFromGroup wsrfg = new WsRemoveFromGroup (loginResponseBean, transactionId, metaDb);

        // Removes the user from group 3 by name and class; the listing after it shows the members
        // that remain.
        groupObject = new ObjectLookupBean ();
        groupObject.setObjectId (groupGId3);
        wsrfg.setGroup (groupObject);
        members = new ObjectLookupBean[1];
        members[0] = new ObjectLookupBean ();
        members[0].setName (TESTUSERNAME);
        members[0].setClassName ("DirectoryUserObject");
        wsrfg.setMembers (members);

        administrationResponseBean3 = wsrfg.doWs ();
        checkResponseError (administrationResponseBean3);

        System.err.println ("Members of group3 removed. LogError : " + administrationResponseBean3.getLogError () + "\n" + "ErrorKey : " + administrationResponseBean3.getErrorKey ());

        wsggm3 = new WsGetGroupMembers (loginResponseBean, transactionId, metaDb);
        groupObject = new ObjectLookupBean ();
        groupObject.setObjectId (groupGId3);
        wsggm3.setGroup (groupObject);
        allMembers3 = wsggm3.doWs ();

        checkResponseError (allMembers3);

        System.err.println ("GetGroupMembers LogError : " + allMembers3.getLogError () + "\n" + "ErrorKey : " + allMembers3.getErrorKey ());

        itemsMembers3 = allMembers3.getItems ();
        if (itemsMembers3 != null)
        {
          int len = itemsMembers3.length;
          for (int i = 0; i < len; i++)
          {
            System.err.println ("------- Members after RemoveFromGroup " + i + " ----------------");
            System.err.println ("ID        : " + itemsMembers3[i].getAttributes ()[0]);
            System.err.println ("CLASSNAME : " + itemsMembers3[i].getAttributes ()[1]);
            System.err.println ("NAME      : " + itemsMembers3[i].getAttributes ()[2]);
          }
        }
        // ******************************************************************************
        /**
         * Remove Mitglieder from group 1
         */

        WsRemoveMembersFromGroup wsrmfg = new WsRemoveMembersFromGroup (loginResponseBean, transactionId, metaDb);
        // Removes the user from group 1 through WsRemoveMembersFromGroup, the counterpart of
        // WsAddMembersToGroup.
        groupObject = new ObjectLookupBean ();
        groupObject.setObjectId (groupGId);
        wsrmfg.setGroup (groupObject);
        members = new ObjectLookupBean[1];
        members[0] = new ObjectLookupBean ();
        members[0].setName (TESTUSERNAME);
        members[0].setClassName ("DirectoryUserObject");
        wsrmfg.setMembers (members);
        parseXMLResponseBean = wsrmfg.doWs ();
        checkResponseError (parseXMLResponseBean);
        System.err.println ("Members of group1 removed. LogError : " + parseXMLResponseBean.getLogError () + "\n" + "ErrorKey : " + parseXMLResponseBean.getErrorKey ());

        // ******************************************************************************
        /**
         * Create ACL
         */
        WsCreateACL wsca = new WsCreateACL (loginResponseBean, transactionId, metaDb);
        // The ACL takes its name and description as generic attributes rather than through
        // dedicated setters, and is placed in the Role admin folder by id.
        wsca.addAttribute ("Name", ACL_1_TESTNAME);
        wsca.addAttribute ("Description", "Test ACL for WebServices");
        destinationFolder = new ObjectLookupBean ();
        destinationFolder.setClassName ("FolderObject");
        destinationFolder.setObjectId (frId);
        wsca.setDestinationFolder (destinationFolder);
        parseXMLResponseBean = wsca.doWs ();
        checkResponseError (parseXMLResponseBean);
        String aclRIdArr[] = parseXMLResponseBean.getReturnValues ();
        Long aclRId = null;
        if (aclRIdArr != null)
        {
          aclRId = new Long (su.strReplace (aclRIdArr[0], "\"", ""));
        }
        System.err.println (ACL_1_TESTNAME + " created with Id :" + aclRId);

        /**
         * AddEntriesToAcl
         */
        WsAddEntriesToAcl wsaeta = new WsAddEntriesToAcl (loginResponseBean, transactionId, metaDb);
        // First batch of two grant entries, each naming its grantee group by id: the ALL bundle
        // for group 2 and the READ bundle for group 1.
        AccessControlEntryBean accessControlEntryBean[] = new AccessControlEntryBean[2];
        accessControlEntryBean[0] = new AccessControlEntryBean ();
        ObjectLookupBean g2 = new ObjectLookupBean ();
        g2.setObjectId (groupGId2);
        accessControlEntryBean[0].setMember (g2);
        accessControlEntryBean[0].setPermissionBundle ("AG_PB_ALL");
        accessControlEntryBean[0].setMode ("grant");
        accessControlEntryBean[1] = new AccessControlEntryBean ();
        ObjectLookupBean g1 = new ObjectLookupBean ();
        g1.setObjectId (groupGId);
        accessControlEntryBean[1].setMember (g1);
        accessControlEntryBean[1].setPermissionBundle ("AG_PB_READ");
        accessControlEntryBean[1].setMode ("grant");

        ObjectLookupBean acl1 = new ObjectLookupBean ();
        acl1.setObjectId (aclRId);
        wsaeta.setAccessControlEntryBeans (accessControlEntryBean);
        wsaeta.setAcl (acl1);

        AdministrationResponseBean administrationResponseBeanAcl = wsaeta.doWs ();
        checkResponseError (administrationResponseBeanAcl);
        System.err.println ("AddEntrysToAcl Error : " + administrationResponseBeanAcl.getLogError ());

        // Second batch on the same ACL: the PROTECTED bundle for group 2 and the WRITE bundle for
        // group 1. Together with the first batch, four entries are sent.
        wsaeta = new WsAddEntriesToAcl (loginResponseBean, transactionId, metaDb);
        accessControlEntryBean = new AccessControlEntryBean[2];
        accessControlEntryBean[0] = new AccessControlEntryBean ();
        g2 = new ObjectLookupBean ();
        g2.setObjectId (groupGId2);
        accessControlEntryBean[0].setMember (g2);
        accessControlEntryBean[0].setPermissionBundle ("AG_PB_PROTECTED");
        accessControlEntryBean[0].setMode ("grant");
        accessControlEntryBean[1] = new AccessControlEntryBean ();
        g1 = new ObjectLookupBean ();
        g1.setObjectId (groupGId);
        accessControlEntryBean[1].setMember (g1);
        accessControlEntryBean[1].setPermissionBundle ("AG_PB_WRITE");
        accessControlEntryBean[1].setMode ("grant");

        acl1 = new ObjectLookupBean ();
        acl1.setObjectId (aclRId);
        wsaeta.setAccessControlEntryBeans (accessControlEntryBean);
        wsaeta.setAcl (acl1);

        administrationResponseBeanAcl = wsaeta.doWs ();
        checkResponseError (administrationResponseBeanAcl);
        System.err.println ("AddEntrysToAcl Error : " + administrationResponseBeanAcl.getLogError ());

        // ******************************************************************************
        /**
         * Read ACL- Entries
         */
        WsGetAclEntries wsGetAclEntries = new WsGetAclEntries (loginResponseBean, transactionId, metaDb);
        ObjectLookupBean myAcl = new ObjectLookupBean ();
        myAcl.setObjectId (aclRId);
        wsGetAclEntries.setAcl (myAcl);
        // Reads the ACL's entries back. Printing them calls getMember on each entry, so every
        // returned entry must carry a member.
        GetAclEntriesResponseBean aclEntriesResp = wsGetAclEntries.doWs ();

        checkResponseError (aclEntriesResp);

        AccessControlEntryBean allEntries[] = aclEntriesResp.getAccessControlEntries ();

        if (allEntries != null)
        {
          int len = allEntries.length;
          for (int i = 0; i < len; i++)
          {
            System.err.println ("------- ACL Entry " + i + " ----------------");
            System.err.println ("GRANTEE     : " + allEntries[i].getMember ().getName ());
            System.err.println ("OBJECTTYPE  : " + allEntries[i].getMember ().getClassName ());
            System.err.println ("GRANTED     : " + allEntries[i].getMode ());
            System.err.println ("PERM_BUNDLE : " + allEntries[i].getPermissionBundle ());

          }
        }

        // ******************************************************************************
        /**
         * Remove Mitglieder from ACL
         */

        WsRemoveMembersFromAcl wsrmfa = new WsRemoveMembersFromAcl (loginResponseBean, transactionId, metaDb);

        // Removes group 2 from the ACL, identified by its id. The wrapper takes an array, here of
        // length one.
        ObjectLookupBean membersRemove[] = new ObjectLookupBean[1];
        g2 = new ObjectLookupBean ();
        g2.setObjectId (groupGId2);
        membersRemove[0] = g2;

        acl1 = new ObjectLookupBean ();
        acl1.setObjectId (aclRId);

        wsrmfa.setMembers (membersRemove);
        wsrmfa.setAcl (acl1);

        administrationResponseBeanAcl = wsrmfa.doWs ();
        checkResponseError (administrationResponseBeanAcl);
        System.err.println ("RemoveMembersFromAcl Error : " + administrationResponseBeanAcl.getLogError ());

        // Builds the chain of the top test folder, then test, lib and classes, with one create
        // call per segment. The returned id is that of the top folder, which the end of the pass
        // deletes along with everything beneath it.
        Long startTestFolder = createTestFolders (loginResponseBean, metaDb, TESTFOLDERDATEIEN + "/test/lib/classes", "/valdator/roi/Files", aclRId, transactionId);

        // Adds further chains under the top folder by its full path; their returned ids are not
        // kept.
        createTestFolders (loginResponseBean, metaDb, "hugo/lib/classes", "/valdator/roi/Files/" + TESTFOLDERDATEIEN, aclRId, transactionId);
        createTestFolders (loginResponseBean, metaDb, "boss/lib/classes/client/beans", "/valdator/roi/Files/" + TESTFOLDERDATEIEN, aclRId, transactionId);
        // One create call per segment: BigFolder followed by five repeats of
        // lib/classes/client/beans gives 1 + 5 × 4 = 21 folders nested 21 levels deep.
        createTestFolders (loginResponseBean, metaDb, "BigFolder/lib/classes/client/beans/lib/classes/client/beans/lib/classes/client/beans/lib/classes/client/beans/lib/classes/client/beans", "/valdator/roi/Files/" + TESTFOLDERDATEIEN, aclRId, transactionId);

        WsGetIdFromFullPath wsgidffp = new WsGetIdFromFullPath (loginResponseBean, transactionId, metaDb);
        // Looks up the fourth level of the deep chain, which becomes the target folder of the
        // upload.
        wsgidffp.setFullpath ("/valdator/roi/Files/" + TESTFOLDERDATEIEN + "/BigFolder/lib/classes/client");
        Long myId = wsgidffp.doWs ();
        checkResponseError (wsgidffp.getItemsResponseBean ());
        System.err.println ("ID from Doc-Path : " + myId);

        WsUploadFile wsuf = new WsUploadFile (loginResponseBean, transactionId, metaDb);
        // Reads WsTest.doc from the data directory. Its length is cast to int to match the
        // wrapper's parameter.
        File f = new File (this.dataDir + File.separator + "WsTest.doc");
        FileInputStream fis = new FileInputStream (f);
        wsuf.setFileInputStream (fis);
        wsuf.setFileLength ((int) f.length ());
        wsuf.setFileName ("WsTest.doc");
        wsuf.setFolderId (myId);
        // An upload that is given a folder id and a file name creates a new file and returns its
        // id. The stream is closed after doWs has consumed it.
        Long fileId = wsuf.doWs ();
        fis.close ();
        System.err.println ("ID from WsTest.doc : " + fileId);

        // Creates a FileObject in the same folder, naming the ACL as a CustomAclObject lookup
        // under the Acl attribute. If return values come back, fileId is replaced by the new
        // object's id; otherwise it keeps the id from the upload.
        WsCreateObject wsco = new WsCreateObject (loginResponseBean, transactionId, metaDb);
        ObjectLookupBean folderObject = new ObjectLookupBean ();
        folderObject.setObjectId (myId);
        folderObject.setClassName ("FolderObject");
        wsco.setDestinationFolder (folderObject);
        ObjectLookupBean aclObject = new ObjectLookupBean ();
        aclObject.setObjectId (aclRId);
        aclObject.setClassName ("CustomAclObject");
        wsco.addAttribute ("Acl", aclObject);
        wsco.addAttribute ("Name", "Hugo.doc");
        wsco.setClassName ("FileObject");
        parseXMLResponseBean = wsco.doWs ();
        checkResponseError (parseXMLResponseBean);
        String fileArr[] = parseXMLResponseBean.getReturnValues ();
        if (fileArr != null)
        {
          fileId = new Long (su.strReplace (fileArr[0], "\"", ""));
        }
        System.err.println ("ID from Hugo.doc : " + fileId);

        wsuf = new WsUploadFile (loginResponseBean, transactionId, metaDb);
        f = new File (this.dataDir + File.separator + "WsTest.doc");
        fis = new FileInputStream (f);
        wsuf.setFileInputStream (fis);
        wsuf.setFileLength ((int) f.length ());
        // This upload sets a file id instead of a folder id and name, so the content goes to the
        // existing object. Its result becomes the fileId used by every later file step.
        wsuf.setFileId (fileId);
        fileId = wsuf.doWs ();
        fis.close ();
        System.err.println ("ID from WsTest.doc : " + fileId);

        // ******************************************************************************
        /**
         * Download
         */
        WsDownloadFile wsdf = new WsDownloadFile (loginResponseBean, transactionId, metaDb);

        wsdf.setFileId (fileId);

        // A null stream means the download failed. That case is printed and not thrown, so the run
        // carries on.
        InputStream inStream = wsdf.doWs ();
        String outputDir = this.dataDir + File.separator + "output";
        if (inStream != null)
        {
          File testDir = new File (outputDir);
          // mkdirs creates the output directory together with any missing parents, and the second
          // download writes to the same place.
          testDir.mkdirs ();
          FileOutputStream fos = new FileOutputStream (outputDir + File.separator + "hugo.doc");
          byte bufferL[] = new byte[1024];
          int read;
          // read returns -1 at end of stream; every other count is written as is. A 2500-byte
          // file, for example, is written as 1024, 1024 and 452 bytes.
          while ((read = inStream.read (bufferL)) >= 0)
          {
            fos.write (bufferL, 0, read);
          }
          fos.close ();
          inStream.close ();
          System.err.println ("File has been sucessfully downloaded");
        }
        else
        {
          System.err.println ("Error downloading file with id: " + fileId);

        }

        // ******************************************************************************

        wsdf = new WsDownloadFile (loginResponseBean, transactionId, metaDb);
        wsdf.setFileId (fileId);
        // Requests the same file converted to pdf. The output directory it writes to is the one
        // created by the first download when that download returned a stream.
        wsdf.setTargetFormat ("pdf");

        inStream = wsdf.doWs ();

        if (inStream != null)
        {
          FileOutputStream fos = new FileOutputStream (outputDir + File.separator + "hugo.pdf");
          byte bufferL[] = new byte[1024];
          int read;
          while ((read = inStream.read (bufferL)) >= 0)
          {
            fos.write (bufferL, 0, read);
          }
          fos.close ();
          inStream.close ();
          System.err.println ("File has been sucessfully downloaded");
        }
        else
        {
          System.err.println ("Error downloading file as pdf with id: " + fileId);

        }

        // ******************************************************************************

        WsGetClassNameFromId wsgcfi = new WsGetClassNameFromId (loginResponseBean, transactionId, metaDb);
        // Asks for the class name of the file id. Errors come through getItemsResponseBean, which
        // is checked after doWs.
        wsgcfi.setId (fileId);
        String myClassName = wsgcfi.doWs ();
        checkResponseError (wsgcfi.getItemsResponseBean ());
        System.err.println ("classname : " + myClassName);

        // ******************************************************************************

        WsIsLocked wsil = new WsIsLocked (loginResponseBean, transactionId, metaDb);
        ObjectLookupBean fileObject = new ObjectLookupBean ();
        fileObject.setObjectId (fileId);
        wsil.setObject (fileObject);
        // Prints the lock state before the update so that it can be compared with the state
        // printed after it.
        System.err.println ("isLocked : " + wsil.doWs ());

        // ******************************************************************************

        WsUpdateObject wsuo = new WsUpdateObject (loginResponseBean, transactionId, metaDb);
        fileObject = new ObjectLookupBean ();
        fileObject.setObjectId (fileId);
        fileObject.setClassName ("FileObject");
        wsuo.setObject (fileObject);
        // Sets LOCKSTATE to "1" through a plain attribute update. The following isLocked call
        // prints the state after the change.
        wsuo.addAttribute ("LOCKSTATE", "1");
        parseXMLResponseBean = wsuo.doWs ();
        checkResponseError (parseXMLResponseBean);

        wsil = new WsIsLocked (loginResponseBean, transactionId, metaDb);
        fileObject = new ObjectLookupBean ();
        fileObject.setObjectId (fileId);
        wsil.setObject (fileObject);
        System.err.println ("isLocked : " + wsil.doWs ());

        // ******************************************************************************

        /**
         * Find parent folders and move object
         */
        WsGetItemsFromRelation wsgifr = new WsGetItemsFromRelation (loginResponseBean, transactionId, metaDb);
        // Lists the file's parent folders by following FolderPathRelationObject leftward, up to
        // 100 items starting at 0, with attributes ID and ANYPATH at indices 0 and 1.
        wsgifr.setAttributeNames (new String[] { "ID", "ANYPATH" });
        wsgifr.setItemsPerRequest (100);
        wsgifr.setListDirection ("leftWard");
        wsgifr.setRelationClass ("FolderPathRelationObject");
        fileObject = new ObjectLookupBean ();
        fileObject.setObjectId (fileId);
        wsgifr.setObject (fileObject);
        wsgifr.setStartItem (0);

        ItemsResponseBean parents = wsgifr.doWs ();
        checkResponseError (parents);

        ItemBean itemsParents[] = parents.getItems ();
        Long fromFolderID = null;
        if (itemsParents != null)
        {
          int len = itemsParents.length;
          for (int i = 0; i < len; i++)
          {
            System.err.println ("------- parent " + i + " ----------------");
            System.err.println ("ID      : " + itemsParents[i].getAttributes ()[0]);
            System.err.println ("ANYPATH : " + itemsParents[i].getAttributes ()[1]);
            // fromFolderID ends up as the id of the last parent listed. With one parent, that is
            // the folder the file was uploaded to; with none, it stays null.
            fromFolderID = new Long (su.strReplace (itemsParents[i].getAttributes ()[0], "\"", ""));
          }
        }

        // Moves the file from the parent found above to the top test folder, which is looked up by
        // full path.
        WsMoveObject wsmo = new WsMoveObject (loginResponseBean, transactionId, metaDb);
        fileObject = new ObjectLookupBean ();
        fileObject.setObjectId (fileId);
        wsmo.setObject (fileObject);
        ObjectLookupBean fromFolder = new ObjectLookupBean ();
        fromFolder.setObjectId (fromFolderID);
        wsmo.setFromFolder (fromFolder);

        WsGetIdFromFullPath wsTo = new WsGetIdFromFullPath (loginResponseBean, transactionId, metaDb);
        wsTo.setFullpath ("/valdator/roi/Files/" + TESTFOLDERDATEIEN);
        Long toFolderID = wsTo.doWs ();
        checkResponseError (wsTo.getItemsResponseBean ());

        ObjectLookupBean toFolder = new ObjectLookupBean ();
        toFolder.setObjectId (toFolderID);
        wsmo.setToFolder (toFolder);

        FilingResponseBean moveResponse = wsmo.doWs ();
        checkResponseError (moveResponse);
        System.err.println ("MoveObject LogError : " + moveResponse.getLogError () + "\n" + "ErrorKey : " + moveResponse.getErrorKey ());
        // ******************************************************************************
        /**
         * Kopie eines Objekts machen
         */
        WsCopyObject wscopy = new WsCopyObject (loginResponseBean, transactionId, metaDb);
        fileObject = new ObjectLookupBean ();
        fileObject.setObjectId (fileId);
        wscopy.setObject (fileObject);
        toFolder = new ObjectLookupBean ();
        toFolder.setObjectId (fromFolderID);
        wscopy.setToFolder (fromFolder);
        // The copy response is expected to list the new object first, with its id as attribute 0.
        ItemsResponseBean responseCopy = wscopy.doWs ();
        checkResponseError (responseCopy);
        System.err.println ("CopyObject LogError : " + responseCopy.getLogError () + "\n" + "ErrorKey : " + responseCopy.getErrorKey ());
        // Reading items[0] needs at least one item; an empty or null array throws, and the catch
        // and finally blocks handle it.
        Long copyId = new Long (su.strReplace (responseCopy.getItems ()[0].getAttributes ()[0], "\"", ""));

        // ******************************************************************************
        /**
         * Name eines Objekts ändern
         */
        WsUpdateObject changeName = new WsUpdateObject (loginResponseBean, transactionId, metaDb);
        // Renames the copy through its Name attribute, with the class given explicitly as
        // FileObject.
        fileObject = new ObjectLookupBean ();
        fileObject.setObjectId (copyId);
        fileObject.setClassName ("FileObject");
        changeName.setObject (fileObject);
        changeName.addAttribute ("Name", "MeinCopyFile.doc");
        ParseXMLResponseBean changeResponse = changeName.doWs ();
        checkResponseError (changeResponse);

        System.err.println ("ChangeName LogError : " + changeResponse.getLogError () + "\n" + "ErrorKey : " + changeResponse.getErrorKey ());

        // ******************************************************************************
        /**
         * Objekt in Ordner hinzufügen
         */
        WsAddItemToFolder wsaitf = new WsAddItemToFolder (loginResponseBean, transactionId, metaDb);
        // Files the copy in the top test folder as well, by folder id.
        fileObject = new ObjectLookupBean ();
        fileObject.setObjectId (copyId);
        wsaitf.setObject (fileObject);
        toFolder = new ObjectLookupBean ();
        toFolder.setObjectId (toFolderID);
        wsaitf.setToFolder (toFolder);
        FilingResponseBean addItemResponse = wsaitf.doWs ();
        checkResponseError (addItemResponse);

        System.err.println ("AddItemToFolder LogError : " + addItemResponse.getLogError () + "\n" + "ErrorKey : " + addItemResponse.getErrorKey ());

        // ******************************************************************************
        /**
         * Objekt aus Ordner entfernen
         */
        WsRemoveItemFromFolder wsremoveItem = new WsRemoveItemFromFolder (loginResponseBean, transactionId, metaDb);
        // Removes the copy from the parent folder found earlier, identified by fromFolderID.
        fileObject = new ObjectLookupBean ();
        fileObject.setObjectId (copyId);
        wsremoveItem.setObject (fileObject);
        fromFolder = new ObjectLookupBean ();
        fromFolder.setObjectId (fromFolderID);
        wsremoveItem.setFromFolder (fromFolder);
        FilingResponseBean removeItemResponse = wsremoveItem.doWs ();
        checkResponseError (removeItemResponse);

        System.err.println ("RemoveItemFromFolder LogError : " + removeItemResponse.getLogError () + "\n" + "ErrorKey : " + removeItemResponse.getErrorKey ());
        // ******************************************************************************
        /**
         * Suchabfrage ausführen
         */
        WsSearch wss = new WsSearch (loginResponseBean, transactionId, metaDb);
        // The search runs from "/" and returns up to 100 hits starting at 0. The attributes come
        // back in the order requested, so indices 0 to 3 are ID, name, last modify date and path.
        wss.setQuery ("d4wdemo* ancestors:directoryuserobject");
        wss.setItemsPerRequest (100);
        wss.setStartItem (0);
        wss.setStartPath ("/");
        wss.setAttributes (new String[] { "ID", "NAME", "LASTMODIFYDATE", "ANYPATH" });
        SearchResponseBean searchResponseBean = wss.doWs ();

        checkResponseError (searchResponseBean);

        System.err.println ("Number of Items: " + searchResponseBean.getResultCount ());
        ItemBean items[] = searchResponseBean.getItems ();
        if (items != null)
        {
          int len = items.length;
          // get items of searchResult
          for (int i = 0; i < len; i++)
          {
            String attributeValues[] = items[i].getAttributes ();
            System.err.println ("------  item : " + i + " ---------------");
            System.err.println ("ID: " + attributeValues[0]);
            System.err.println ("Name: " + attributeValues[1]);
            System.err.println ("LastModifyDate: " + attributeValues[2]);
            System.err.println ("Path: " + attributeValues[3]);
          }
        }

        // Deleting the top test folder with all references removes the whole tree built above,
        // including the uploaded file.
        WsDeleteObject wsdo = new WsDeleteObject (loginResponseBean, transactionId, metaDb);
        ObjectLookupBean deleteObject = new ObjectLookupBean ();
        deleteObject.setObjectId (startTestFolder);
        deleteObject.setClassName ("FolderObject");
        wsdo.setDeleteObject (deleteObject);
        wsdo.setDeleteIfExists (true);
        wsdo.setDeleteAllReferences (true);
        parseXMLResponseBean = wsdo.doWs ();
        checkResponseError (parseXMLResponseBean);
        System.err.println ("Group-Admin-Folder delete LogError : " + parseXMLResponseBean.getLogError () + "\n" + "ErrorKey : " + parseXMLResponseBean.getErrorKey ());

        // Deletes the user and its home folder under the owning user set in code, matching the
        // cleanup step at the start of the pass.
        WsDeleteUser wsdu = new WsDeleteUser (loginResponseBean, transactionId, metaDb);
        wsdu.setUser (TESTUSERNAME);
        wsdu.setOwningUser ("roi");
        wsdu.setDeleteHomeFolder (true);
        AdministrationResponseBean administrationResponseBean = wsdu.doWs ();
        checkResponseError (administrationResponseBean);
        System.err.println ("Delete Error : " + administrationResponseBean.getLogError ());

        // Groups are deleted by id with class DirectoryGroupObject and without the delete flags
        // used for folders.
        wsdo = new WsDeleteObject (loginResponseBean, transactionId, metaDb);
        deleteObject = new ObjectLookupBean ();
        deleteObject.setObjectId (groupGId);
        deleteObject.setClassName ("DirectoryGroupObject");
        wsdo.setDeleteObject (deleteObject);
        parseXMLResponseBean = wsdo.doWs ();
        checkResponseError (parseXMLResponseBean);
        System.err.println (GROUP_1_TESTNAME + " delete LogError : " + parseXMLResponseBean.getLogError () + "\n" + "ErrorKey : " + parseXMLResponseBean.getErrorKey ());

        wsdo = new WsDeleteObject (loginResponseBean, transactionId, metaDb);
        deleteObject = new ObjectLookupBean ();
        deleteObject.setObjectId (groupGId2);
        deleteObject.setClassName ("DirectoryGroupObject");
        wsdo.setDeleteObject (deleteObject);
        parseXMLResponseBean = wsdo.doWs ();
        checkResponseError (parseXMLResponseBean);
        System.err.println (GROUP_2_TESTNAME + " delete LogError : " + parseXMLResponseBean.getLogError () + "\n" + "ErrorKey : " + parseXMLResponseBean.getErrorKey ());

        wsdo = new WsDeleteObject (loginResponseBean, transactionId, metaDb);
        deleteObject = new ObjectLookupBean ();
        deleteObject.setObjectId (groupGId3);
        deleteObject.setClassName ("DirectoryGroupObject");
        wsdo.setDeleteObject (deleteObject);
        parseXMLResponseBean = wsdo.doWs ();
        checkResponseError (parseXMLResponseBean);
        System.err.println (GROUP_3_TESTNAME + " delete LogError : " + parseXMLResponseBean.getLogError () + "\n" + "ErrorKey : " + parseXMLResponseBean.getErrorKey ());

        // The ACL is deleted after the folders, the file and the groups that referred to it.
        wsdo = new WsDeleteObject (loginResponseBean, transactionId, metaDb);
        deleteObject = new ObjectLookupBean ();
        deleteObject.setObjectId (aclRId);
        deleteObject.setClassName ("CustomAclObject");
        wsdo.setDeleteObject (deleteObject);
        parseXMLResponseBean = wsdo.doWs ();
        checkResponseError (parseXMLResponseBean);
        System.err.println (ACL_1_TESTNAME + " delete LogError : " + parseXMLResponseBean.getLogError () + "\n" + "ErrorKey : " + parseXMLResponseBean.getErrorKey ());

        // The three admin test folders are deleted last, after the user, the groups and the ACL
        // they held.
        wsdo = new WsDeleteObject (loginResponseBean, transactionId, metaDb);
        deleteObject = new ObjectLookupBean ();
        deleteObject.setObjectId (fuId);
        deleteObject.setClassName ("FolderObject");
        wsdo.setDeleteObject (deleteObject);
        wsdo.setDeleteIfExists (true);
        wsdo.setDeleteAllReferences (true);
        parseXMLResponseBean = wsdo.doWs ();
        checkResponseError (parseXMLResponseBean);

        System.err.println ("User-Admin-Folder delete LogError : " + parseXMLResponseBean.getLogError () + "\n" + "ErrorKey : " + parseXMLResponseBean.getErrorKey ());

        wsdo = new WsDeleteObject (loginResponseBean, transactionId, metaDb);
        deleteObject = new ObjectLookupBean ();
        deleteObject.setObjectId (frId);
        deleteObject.setClassName ("FolderObject");
        wsdo.setDeleteObject (deleteObject);
        wsdo.setDeleteIfExists (true);
        wsdo.setDeleteAllReferences (true);
        parseXMLResponseBean = wsdo.doWs ();
        checkResponseError (parseXMLResponseBean);
        System.err.println ("Role-Admin-Folder delete LogError : " + parseXMLResponseBean.getLogError () + "\n" + "ErrorKey : " + parseXMLResponseBean.getErrorKey ());

        wsdo = new WsDeleteObject (loginResponseBean, transactionId, metaDb);
        deleteObject = new ObjectLookupBean ();
        deleteObject.setObjectId (fgId);
        deleteObject.setClassName ("FolderObject");
        wsdo.setDeleteObject (deleteObject);
        wsdo.setDeleteIfExists (true);
        wsdo.setDeleteAllReferences (true);
        parseXMLResponseBean = wsdo.doWs ();
        checkResponseError (parseXMLResponseBean);
        System.err.println ("Group-Admin-Folder delete LogError : " + parseXMLResponseBean.getLogError () + "\n" + "ErrorKey : " + parseXMLResponseBean.getErrorKey ());

      }

      // Reached only after both passes succeed. The id is cleared once the transaction has ended,
      // so the finally block does not abort it.
      if (transactionId != null)
      {
        WsEndTransaction wsEndTransaction = new WsEndTransaction (loginResponseBean, transactionId, metaDb);
        TransactionResponseBean responseEnd = wsEndTransaction.doWs ();
        checkResponseError (responseEnd);
        transactionId = null;
      }
      // Logout runs only on this success path; the catch and finally blocks do not log out.
      WsLogout wsLogout = new WsLogout (loginResponseBean, metaDb);
      wsLogout.doWs ();

    }
    catch (Exception e)
    {
      // Prints the exception and returns. The finally block still runs and aborts the transaction
      // if it is open.
      e.printStackTrace (System.err);
      System.err.println ("Aborted: Message : " + e.getMessage ());
      return;
    }
    catch (Throwable ta)
    {
      // This clause is needed to compile, because createTestFolders declares Throwable and runTest
      // declares only the two checked exceptions.
      ta.printStackTrace (System.err);
      return;
    }
    finally
    {
       // transactionId is non-null here only when something threw before the transaction ended,
       // whether during begin's aftermath or during either pass.
       if (transactionId != null)
       {
         System.err.println ("\n\n ------- Transaction ABORT ----------\n\n");
          // An exception from the abort call propagates out of runTest, and main's catch prints
          // it.
          WsAbortTransaction wsAbortTransaction = new WsAbortTransaction (loginResponseBean, transactionId, metaDb);

          wsAbortTransaction.doWs ();
          transactionId = null;
       }
    }
  }

  /**
   * Creates one folder per "/"-separated segment of path, each inside the previous one, starting
   * under basePath, and returns the id of the first folder created. For example, path
   * "hugo/lib/classes" with basePath "/valdator/roi/Files/X" creates X/hugo, then X/hugo/lib, then
   * X/hugo/lib/classes, and returns the id of hugo. StringTokenizer skips empty tokens, so a
   * leading, trailing or doubled "/" never yields an empty name. An empty path creates nothing and
   * returns null.
   */
  private Long createTestFolders (LoginResponseBean loginResponseBean, MetaDb metaDb, String path, String basePath, Long aclId, String transactionId) throws Throwable
  {
    Long startFolder = null;
    StringTokenizer st = new StringTokenizer (path, "/");
    int count = 0;
    String name = null;

    while (st.hasMoreTokens ())
    {
      // Each segment gets its own wrapper, because one wrapper is configured and run once per
      // folder.
      WsCreateFolder wscf = new WsCreateFolder (loginResponseBean, transactionId, metaDb);
      name = st.nextToken ();
      // The name and description are given as generic attributes here, unlike the setName and
      // setDescription calls used in runTest.
      wscf.addAttribute ("Name", name);
      wscf.addAttribute ("Description", "Testfolder " + name);
      ObjectLookupBean destinationFolder = new ObjectLookupBean ();
      // The destination is addressed by full path, so each folder depends on the previous one
      // already existing under basePath.
      destinationFolder.setFullPath (basePath);
      wscf.setDestinationFolder (destinationFolder);
      ParseXMLResponseBean parseXMLResponseBean = wscf.doWs ();
      checkResponseError (parseXMLResponseBean);
      // As in runTest, the first return value is the new folder's id with its quotes stripped; if
      // no values come back, id stays null.
      String folderId[] = parseXMLResponseBean.getReturnValues ();
      Long id = null;
      if (folderId != null)
      {
        StringUtils su = new StringUtils ();
        id = new Long (su.strReplace (folderId[0], "\"", ""));
      }
      // the first created folder is the top of the new path
      if (count == 0)
        startFolder = id;
      count++;
      // Extends the path with the folder just created, so the next segment is created inside it.
      // For example, basePath "/A" and name "b" become "/A/b".
      basePath += "/" + name;
    }
    return startFolder;
  }

  /**
   * Start of test
   */
  public static void main (String[] args)
  {

    // All three arguments are needed: user name, password and the directory holding the test
    // files.
    if (args.length < 3)
    {
      System.err.println ("Usage: TestAllWsUtils <UserName> <PassWord> <Test-Files-Dir>");
    }
    else
    {
      try
      {
        TestAllWsUtils test = new TestAllWsUtils (args);
        // Logs in with the credentials stored by the constructor through the base class setters.
        LoginResponseBean loginResponseBean = test.runLogin (test.getUserName (), test.getPassWord ());
        // runTest runs only when the login reports a connection; otherwise the program goes
        // straight on to print its final line.
        if (loginResponseBean.getConnected ())
        {
          test.runTest (loginResponseBean, args[2]);
        }
      }
      catch (Throwable e)
      {
        // Catches anything from construction, login or runTest, including an exception thrown by
        // the abort call.
        e.printStackTrace (System.err);
      }
      // Printed after every run that got past the argument check, whether or not it failed.
      System.err.println ("test finished");
    }

  }

}
