/*
 * Helpers for test programs that run against a ROI session. They resolve objects given as a bean,
 * a numeric id or a name or path through the SessionController, then compare the ACL, owner,
 * creator, last modifier, main object or attachment count with expected values. Each result is
 * printed to stderr as O.K. or as an error line. Every check and exist method returns true on
 * error and false on success. getCounterDiff compares two counter tables, importXMLToRoi parses an
 * XML file and creates objects from it, and login opens the session the constructor takes.
 */
package valdator.roi.test;

import valdator.roi.ejb.client.beans.AccessControlListObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.parser.common.CreateRoiObjectsFromParseObject;
import valdator.roi.parser.common.ParserObject;
import valdator.roi.parser.common.RoiXMLParser;

import java.io.File;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class TestLowLevel {
  public SessionController sessionController = null;

  public TestLowLevel(SessionController sessionController) {
    this.sessionController = sessionController;
  }

  public String mapPathToOS(String path) {
    // Replaces each forward slash with the platform separator, e.g. a/b becomes a\b on Windows.
    return path.replace('/', File.separatorChar);
  }

  /**
   * For each key in start, returns end minus start; for example, start 5 and end 8 gives 3. Zero
   * deltas are dropped, and a key present on only one side keeps that side's value. Both tables
   * lose these keys, so afterwards end holds only keys absent from start, which are added with
   * their end value. Prints ok when there is no difference, otherwise err plus the diff unless err
   * is empty.
   */
  public Hashtable getCounterDiff(Hashtable start, Hashtable end, String ok, String err) throws Exception {
    Hashtable hRet = new Hashtable();
    Hashtable s = start;
    Hashtable e = end;

    Enumeration startEnum = s.keys();
    while (startEnum.hasMoreElements()) {
      String key = startEnum.nextElement().toString();
      Long lE = (Long) e.get(key);
      Long lS = (Long) s.get(key);

      if(e.containsKey(key)) {
        e.remove(key);
      }
      if(s.containsKey(key)) {
        s.remove(key);
      }
      try {
        if(lE == null && lS != null) {
          hRet.put(key, lS);
        }
        if(lE != null && lS == null) {
          hRet.put(key, lE);
        }
        if(lE != null && lS != null) {
          long diff = lE.longValue() - lS.longValue();
          if(diff != 0) {
            hRet.put(key, new Long(diff));
          }
        }
      }
      catch (Exception e1) {
      }
    }
    // Example: start {a=5, b=2} and end {a=8, c=1} give a=3 from the delta, b=2 kept from start,
    // and c=1 added here.
    hRet.putAll(e);

    if(hRet.size() == 0) {
      System.err.println(ok);
    }
    else {
      if(err.length() > 0) {
        System.err.println(err + " ----------------> ERROR");
        printCounterDiff(hRet);
      }
    }
    return hRet;
  }

  /**
   * Values must be Long; entries print in the table's enumeration order, which is not fixed.
   */
  public void printCounterDiff(Hashtable diffHash) throws Exception {
    System.err.println("----------- Start Differenz ------------------------");

    Enumeration diffEnum = diffHash.keys();
    while (diffEnum.hasMoreElements()) {
      String key = diffEnum.nextElement().toString();
      long diff = ((Long) diffHash.get(key)).longValue();
      System.err.println("Diff " + key + " = " + diff);
    }

    System.err.println("----------- End Differenz ------------------------");
  }

  /**
   * Returns false only when the object resolves, has at least one rightward object for
   * relationName, and every one of them shares its main object id; the loop stops at the first
   * mismatch. A missing object or a null or empty array gives true.
   */
  public boolean checkMainObject(Object fromObject, String relationName) throws Exception {
    GlobalObjectClientBean gocb = getGlobalObject(fromObject);
    // The result is ignored; the call only prints whether the object exists.
    existGlobalObject(gocb);
    boolean error = true;
    if(gocb != null) {
      GlobalObjectClientBean[] goArr = gocb.getRightwardRelationObjects(relationName);
      if(goArr != null) {
        int len = goArr.length;
        for (int i = 0; i < len; i++) {
          if(goArr[i].getMainObject().getId().longValue() != gocb.getMainObject().getId().longValue()) {
            System.err.println("MainObject from " + goArr[i].getName() + " = " + goArr[i].getMainObject().getName() + ", expected : "
                + gocb.getName());
            error = true;
            break;
          }
          else {
            System.err.println("MainObject from " + goArr[i].getName() + " O.K.");
            error = false;
          }
        }
      }
      else {
        System.err.println("Has no Relation : " + relationName);
      }
    }

    return error;
  }

  public boolean checkCountAttachment(Object fromObject, int expectedAttachments) throws Exception {
    GlobalObjectClientBean gocb = getGlobalObject(fromObject);
    existGlobalObject(gocb);
    boolean error = true;
    if(gocb != null) {
      // A null attachment array counts as zero, so an expectation of 0 then passes.
      GlobalObjectClientBean[] goArr = gocb.getAllAttachments();
      int len = 0;
      if(goArr != null) {
        len = goArr.length;
      }
      if(len == expectedAttachments) {
        System.err.println("Attachments O.K.");
        error = false;
      }
      else {
        System.err.println("Attachments count " + len + " (expected: " + expectedAttachments + ")");
      }

    }
    return error;
  }

  /**
   * True when getAcl resolves o to no ACL.
   */
  public boolean existAcl(Object o) throws Exception {
    AccessControlListObjectClientBean acl = getAcl(o);
    boolean error = true;

    if(acl != null) {
      error = false;
    }
    if(!error) {
      System.err.println("exist Acl : " + acl.getName() + " O.K.");
    }
    else {
      System.err.println("Acl :  not exist ------> ERROR");
    }
    return error;
  }

  public boolean existGlobalObject(Object fromObject) throws Exception {
    return existGlobalObject(fromObject, "O.K.", "ERROR");

  }

  public boolean existGlobalObject(Object fromObject, String txtExist, String txtNotExist) throws Exception {
    GlobalObjectClientBean gocb = null;
    Vector v = new Vector();
    // getGlobalObject always adds exactly one element to v, the display name, so elementAt(0)
    // always exists.
    gocb = getGlobalObject(fromObject, v);
    boolean error = true;
    if(gocb != null) {
      error = false;
    }
    if(!error) {
      System.err.println("exist Object : " + v.elementAt(0).toString() + " " + txtExist);
    }
    else {
      // String.valueOf prints null when the input was null or of an unsupported type.
      System.err.println("Object " + String.valueOf(v.elementAt(0)) + " not exist ------> " + txtNotExist);
    }
    return error;
  }

  /**
   * 
   * @param fromObject : Name, Id or GlobalObjectClientBean
   * @param expectedAcl
   * @return false, when it is right; else true
   * @throws Exception
   */
  public boolean checkAcl(Object fromObject, Object expectedAcl) throws Exception {
    GlobalObjectClientBean gocb = getGlobalObject(fromObject);
    // expectedAcl may be an ACL bean, an ACL name or a Long id, as getAcl accepts.
    AccessControlListObjectClientBean acl = getAcl(expectedAcl);
    // Both existence checks only print messages; their results are not used.
    existGlobalObject(gocb);
    existAcl(acl);
    boolean error = true;
    if(gocb != null && acl != null) {

      error = true;
      // Ids are compared as long values, because == on the Long objects would test identity.
      if(gocb.getAcl().getId().longValue() == acl.getId().longValue()) {
        System.err.println("ACL from " + gocb.getName() + " O.K.");
        error = false;
      }
      if(error) {
        System.err.println("Object : " + gocb.getName() + " has wrong ACL : " + gocb.getAcl().getName() + " ( Expected : "
            + acl.getName() + ") " + " -------------> ERROR");

      }
    }
    return error;
  }

  /**
   * No null checks: gocb, its owner and expectedOwner must all be non-null.
   */
  public boolean checkOwner(GlobalObjectClientBean gocb, DirectoryUserObjectClientBean expectedOwner) throws Exception {

    boolean error = true;
    if(gocb.getOwner().getId().longValue() == expectedOwner.getId().longValue()) {
      System.err.println("OWNER from " + gocb.getName() + " O.K.");
      error = false;
    }
    if(error) {
      System.err.println("Object : " + gocb.getName() + " has wrong OWNER : " + gocb.getOwner().getName() + " ( Expected : "
          + expectedOwner.getName() + ") " + " -------------> ERROR");

    }
    return error;
  }

  /**
   * Same contract as checkOwner, comparing the last modifier's id.
   */
  public boolean checkLastModifirer(GlobalObjectClientBean gocb, DirectoryUserObjectClientBean expectedOwner) throws Exception {

    boolean error = true;
    if(gocb.getLastModifier().getId().longValue() == expectedOwner.getId().longValue()) {
      System.err.println("LastModifirer from " + gocb.getName() + " O.K.");
      error = false;
    }
    if(error) {
      System.err.println("Object : " + gocb.getName() + " has wrong LASTMODIFIRER : " + gocb.getLastModifier().getName()
          + " ( Expected : " + expectedOwner.getName() + ") " + " -------------> ERROR");

    }
    return error;
  }

  /**
   * Same contract as checkOwner, comparing the creator's id.
   */
  public boolean checkCreator(GlobalObjectClientBean gocb, DirectoryUserObjectClientBean expectedOwner) throws Exception {

    boolean error = true;
    if(gocb.getCreator().getId().longValue() == expectedOwner.getId().longValue()) {
      System.err.println("Creator from " + gocb.getName() + " O.K.");
      error = false;
    }
    if(error) {
      System.err.println("Object : " + gocb.getName() + " has wrong LASTMODIFIRER : " + gocb.getCreator().getName()
          + " ( Expected : " + expectedOwner.getName() + ") " + " -------------> ERROR");

    }
    return error;
  }

  /**
   * Resolves a bean directly, a name through getAclByName, or an id through getGlobalObjectById.
   * The id result is cast, so an id of a non-ACL object throws ClassCastException. Null or any
   * other type gives null.
   */
  public AccessControlListObjectClientBean getAcl(Object o) throws Exception {
    AccessControlListObjectClientBean acl = null;

    if(o != null) {
      if(o instanceof AccessControlListObjectClientBean) {
        acl = (AccessControlListObjectClientBean) o;
      }
      else if(o instanceof String) {
        acl = sessionController.getAclByName((String) o);
      }
      else if(o instanceof Long) {
        acl = (AccessControlListObjectClientBean) sessionController.getGlobalObjectById((Long) o);
      }
    }
    return acl;

  }

  public GlobalObjectClientBean getGlobalObject(Object fromObject) throws Exception {
    return getGlobalObject(fromObject, new Vector());
  }

  /**
   * Resolves a bean directly, a Long through getGlobalObjectById, or a String as a path or id. It
   * always appends one display name to v: the resolved object's name when found, else the input as
   * text, or null for a null or other-typed input.
   */
  public GlobalObjectClientBean getGlobalObject(Object fromObject, Vector v) throws Exception {
    GlobalObjectClientBean gocb = null;
    String name = null;

    if(fromObject != null) {
      if(fromObject instanceof GlobalObjectClientBean) {
        gocb = (GlobalObjectClientBean) fromObject;
        name = gocb.getName();
      }
      else if(fromObject instanceof Long) {
        gocb = sessionController.getGlobalObjectById((Long) fromObject);
        name = "" + ((Long) fromObject).longValue();
      }
      // Nur ein String
      else if(fromObject instanceof String) {
        gocb = sessionController.findGlobalObjectByPathOrId((String) fromObject);
        name = (String) fromObject;
      }
    }
    // A resolved object's own name takes precedence over the id or path text.
    if(gocb != null) {
      name = gocb.getName();
    }
    v.addElement(name);
    return gocb;
  }

  /**
   * setDocument must come before parse; the parsed tree is then turned into objects in the same
   * session, and the elapsed milliseconds are printed.
   */
  public void importXMLToRoi(String path) throws Exception {

    System.err.println("ImportFromXML : " + path);
    long time1 = (new Date().getTime());
    RoiXMLParser roiXMLParser = new RoiXMLParser(this.sessionController);
    roiXMLParser.setDocument(path);

    ParserObject po = roiXMLParser.parse();

    CreateRoiObjectsFromParseObject createRoiObjectsFromParseObject = new CreateRoiObjectsFromParseObject(sessionController);

    createRoiObjectsFromParseObject.create(po);

    System.err.println("Zeit: " + ((new Date().getTime()) - time1));

  }

  public static SessionController login(String userName, String password) throws Exception {
    // Builds a credential tagged with the module info TestLowLevel and connects; the returned
    // controller is what the constructor expects.
    CredentialObject credential = new CredentialObject();
    credential.setUserName(userName);
    credential.setPassWord(password);
    credential.setModulInfo("TestLowLevel");

    SessionController sessionController = SessionController.connect(credential);
    return sessionController;
  }

}
