/*
 * Analyses ACL inheritance in a folder tree and produces one of two reports.
 * findNonGrantedFolderTrees builds a graph with one bean per item whose ACL differs from the
 * enclosing bean's ACL, linked both ways by parent and child lists. For each granted entry it then
 * checks the grantee's effective access with mask 4 on that item and on every ancestor bean, and
 * records a protocol bean wherever the check fails. getDObjectAccessStructure builds a graph of
 * all subfolders, marks each folder that changes ACL and its ancestors visible, and lists the
 * visible folders in preorder with an access level for one directory object. Both runs reset
 * folderHash, keyed by item id, so an item reached through several parents gets a single bean.
 * Both also replace resultList, which the matching print method and getResultList read.
 */
package valdator.roi.ejb.common;

import valdator.roi.ejb.client.beans.AccessControlEntryObjectClientBean;
import valdator.roi.ejb.client.beans.AccessControlListObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;

import java.util.ArrayList;
import java.util.Hashtable;

//--------------------------------------------------------------------------
/**
 * Analyses the ACL structure of a folder tree.
 */
public class FolderTreeAccessStructure {

  private SessionController  sessionController       = null;
  /**
   * Maps item id to its bean for the current run; it is recreated at the start of each analysis,
   * so beans from an earlier run are never reused.
   */
  private Hashtable         folderHash              = null;
  private Hashtable         processedHash           = null;
  /**
   * Holds the protocol beans of the last analysis. Its element type depends on which analysis ran,
   * so each print method must follow its own analysis.
   */
  private ArrayList         resultList              = null;


  //--------------------------------------------------------------------------
  /**
   * Constructor
   * 
   */
  public FolderTreeAccessStructure(SessionController sessionController) {
    this.sessionController = sessionController;
  }

  //--------------------------------------------------------------------------
  /**
   * 
   * @param startFolder
   * @throws Exception
   */
  public void findNonGrantedFolderTrees(FolderObjectClientBean startFolder) throws Exception {
    // The start folder's bean is stored before the recursion so that a later item with the same id
    // reuses it instead of getting a second bean.
    this.folderHash = new Hashtable();

    FolderTreeAccessStructureBean rootBean = new FolderTreeAccessStructureBean();
    rootBean.setAcl(startFolder.getAcl());
    rootBean.setObject(startFolder);
    this.folderHash.put(startFolder.getId(), rootBean);
    
    // Depth 0 here only sets the log indentation. The root bean keeps no parents, which ends every
    // upward walk in checkRootContact.
    buildUpFolderTreeStructure(startFolder, rootBean, 0);
    resultList = new ArrayList();
    // The scan starts at the root bean's children, so entries in the start folder's own ACL are
    // not checked.
    scanAccessStructure(rootBean, resultList);
  }
  
  //--------------------------------------------------------------------------
  /**
   * 
   * @param startFolder
   * @throws Exception
   */
  public void getDObjectAccessStructure(FolderObjectClientBean startFolder, DirectoryObjectClientBean dObject) throws Exception {
    this.folderHash = new Hashtable();
    this.processedHash = new Hashtable();

    FolderTreeDObjectAccessStructureBean rootBean = new FolderTreeDObjectAccessStructureBean();
    rootBean.setAcl(startFolder.getAcl());
    rootBean.setObject(startFolder);
    // The root is set to depth 0 and visible, so the result list starts with the start folder. Its
    // subfolders start at depth 1 and are compared against the start folder's ACL id.
    rootBean.setDepth(0);
    rootBean.setVisible(true);
    this.folderHash.put(startFolder.getId(), rootBean);
    
    buildUpFolderTreeDObjectStructure(startFolder, rootBean, dObject, 1, startFolder.getAcl().getId());
    resultList = new ArrayList();
    buildDObjectResultList(rootBean, resultList, dObject, 0);
  }
  

  //--------------------------------------------------------------------------
  /**
   * Protocoll-Printer
   *
   */
  public void printProtocol() {
    System.err.println("Protocol: ");
    
    int len = resultList.size();
    int i;
    FolderTreeAccessStructureProtocolBean protocolBean;
    for (i=0; i<len; i++) {
      protocolBean = (FolderTreeAccessStructureProtocolBean) resultList.get(i);
      // Path is where the access check failed; origin is where the granting entry sits. The two
      // match when the grantee already fails the check on the entry's own item.
      System.err.println("Add grantee \"" + protocolBean.getGrantee() + " (" + protocolBean.getType() + ")\" to the ACL \"" + protocolBean.getAcl() + "\" " +
          "in path \"" + protocolBean.getPath() + "\". " +
          "Origin from ACL \"" + protocolBean.getOriginAcl() + "\" in path \"" + protocolBean.getOriginPath() + "\"");
      System.err.println("");
    }
  }

  //--------------------------------------------------------------------------
  /**
   * Protocoll-Printer
   *
   */
  public void printDObjectProtocol() {
    System.err.println("Protocol: ");

    int len = resultList.size();
    int i;
    FolderTreeDObjectAccessStructureProtocolBean protocolBean;
    for (i=0; i<len; i++) {
      protocolBean = (FolderTreeDObjectAccessStructureProtocolBean) resultList.get(i);

      // Two spaces per depth level, so a folder at depth 2 is printed after four spaces.
      int depth = protocolBean.getDepth();
      String inset = "";
      int d;
      for (d=0; d<depth; d++) {
        inset += "  ";
      }
      
      System.err.print(inset + "" + protocolBean.getName());
      if (protocolBean.getAcl() != null) {
        System.err.print(", " + protocolBean.getAcl());
      }
      // The level comes from buildDObjectResultList; any other value prints only the name and the
      // ACL.
      if (protocolBean.getAccessLevel() == 0) {
        System.err.print(", none");
      } else if (protocolBean.getAccessLevel() == 1) {
        System.err.print(", read");
      } else if (protocolBean.getAccessLevel() == 2) {
        System.err.print(", proteced");
      } else if (protocolBean.getAccessLevel() == 3) {
        System.err.print(", write");
      } else if (protocolBean.getAccessLevel() == 4) {
        System.err.print(", all");
      }
      System.err.println("");
    }
  }

  //--------------------------------------------------------------------------
  /**
   * 
   * @param bean
   * @throws Exception
   */
  private void scanAccessStructure(FolderTreeAccessStructureBean bean, ArrayList resultList) throws Exception {
    // Walks the bean graph top-down; each child's entries are handled before its own children are
    // visited.
    ArrayList childs = bean.getChilds();
    if (childs != null) {
      int len = childs.size();
      int i, lenA, a;
      FolderTreeAccessStructureBean child;
      AccessControlListObjectClientBean acl;
      AccessControlEntryObjectClientBean aces[];
      AccessControlEntryObjectClientBean ace;
      DirectoryObjectClientBean grantee;
      for (i=0; i<len; i++) {
        child = (FolderTreeAccessStructureBean) childs.get(i);
        acl = child.getAcl();
        aces = acl.getAccessControlEntries();
        if (aces != null) {
          lenA = aces.length;
          for (a=0; a<lenA; a++) {
            ace = aces[a];
            // Only granted entries are checked, and each one starts its own upward walk from the
            // bean that holds it.
            if (ace.getGranted()) {
              grantee = aces[a].getGrantee();
              checkRootContact(child, grantee, resultList, acl, child.getObject());
            }
          }
        }
        scanAccessStructure(child, resultList);
      }
    }
  }
  
  //--------------------------------------------------------------------------
  /**
   * 
   * @param child
   * @param grantee
   * @param resultList
   * @param originAcl
   * @param originObject
   * @throws Exception
   */
  private void checkRootContact(FolderTreeAccessStructureBean child, DirectoryObjectClientBean grantee, ArrayList resultList, AccessControlListObjectClientBean originAcl, GlobalObjectClientBean originObject) throws Exception {
    // if not, error!
    if (!child.getObject().checkEffectiveAccess(grantee, 4L)) {
      // Reached when the grantee fails the effective access check with mask 4 on this bean's item.
      // The protocol names this item and ACL as the place where the grantee must be added.
      FolderTreeAccessStructureProtocolBean protocolBean = new FolderTreeAccessStructureProtocolBean();
      protocolBean.setGrantee(grantee.getName());
      protocolBean.setGranteeId(grantee.getId());
      protocolBean.setType(grantee instanceof DirectoryUserObjectClientBean ? "user" : "group");
      
      protocolBean.setAcl(child.getAcl().getName());
      protocolBean.setAclId(child.getAcl().getId());
      protocolBean.setPath(child.getObject().getAnyFolderPath());
      protocolBean.setPathId(child.getObject().getId());

      protocolBean.setOriginAcl(originAcl.getName());
      protocolBean.setOriginAclId(originAcl.getId());
      protocolBean.setOriginPath(originObject.getAnyFolderPath());
      protocolBean.setOriginPathId(originObject.getId());
      
      resultList.add(protocolBean);
    }

    // Recurses into every parent bean, so an ancestor reachable by two paths is checked, and
    // possibly recorded, once per path. The walk ends at the root bean.
    if (child.getParents() != null) {
      int len = child.getParents().size();
      int i;
      FolderTreeAccessStructureBean parentBean;
      
      for (i=0; i<len; i++) {
        parentBean = (FolderTreeAccessStructureBean) child.getParents().get(i);
        checkRootContact(parentBean, grantee, resultList, originAcl, originObject);
      }
    }
  }

  //--------------------------------------------------------------------------
  /**
   * 
   * @param folder
   * @param parentBean
   * @param depth
   * @throws Exception
   */
  private void buildUpFolderTreeStructure(FolderObjectClientBean folder, FolderTreeAccessStructureBean parentBean, int depth) throws Exception {
    String inset = "";
    int i;
    for (i=0; i<depth; i++) {
      inset += "  ";
    }
    
    // The comparison uses the ACL of the nearest enclosing bean, not of the direct parent folder.
    // Example: with root ACL A, a subfolder with A is folded into the root bean, and its own
    // subfolder with B becomes a child bean of the root bean.
    long actualAclId = parentBean.getAcl().getId();

    GlobalObjectClientBean subItems[] = folder.getItems();
    if (subItems != null) {
      int len = subItems.length;
      FolderTreeAccessStructureBean newBean;
      ArrayList childs;
      ArrayList parentList;
      for (i=0; i<len; i++) {
        // Any item with a different ACL gets its own bean, but only folders are descended into.
        if (subItems[i].getAcl().getId().longValue() != actualAclId) {
          newBean = null;
          // Reused beans gain one parent entry per parent bean. The parent's child list is not
          // checked for duplicates here.
          if (folderHash.containsKey(subItems[i].getId())) {
            newBean = (FolderTreeAccessStructureBean) folderHash.get(subItems[i].getId());
          } else {
            newBean = new FolderTreeAccessStructureBean();
            newBean.setAcl(subItems[i].getAcl());
            newBean.setObject(subItems[i]);
            folderHash.put(subItems[i].getId(), newBean);
          }
          
          parentList = newBean.getParents();
          if (parentList == null) {
            parentList = new ArrayList();
            newBean.setParents(parentList);
          }
          parentList.add(parentBean);
          
          childs = parentBean.getChilds();
          if (childs == null) {
            childs = new ArrayList();
            parentBean.setChilds(childs);
          }
          childs.add(newBean);
          
          System.err.println(inset + "Processing Folder: ");
          System.err.println(inset + "  FullPath: " + subItems[i].getAnyFolderPath());
          System.err.println(inset + "  ACL:      " + subItems[i].getAcl().getName());
          System.err.println("");

          if (subItems[i].getIsFolder()) {
            this.buildUpFolderTreeStructure((FolderObjectClientBean)subItems[i], newBean, depth+1);
          }
        } else if (subItems[i].getIsFolder()) {
          // A folder with the same ACL is descended with the same parent bean and depth, so its
          // items are compared against that bean's ACL.
          this.buildUpFolderTreeStructure((FolderObjectClientBean)subItems[i], parentBean, depth);
        }
      }
    }
  }
  

  private void buildUpFolderTreeDObjectStructure(FolderObjectClientBean folder, FolderTreeDObjectAccessStructureBean parentBean, DirectoryObjectClientBean dObject, int depth, long actualAclId) throws Exception {
    String inset = "";
    int i;
    for (i=0; i<depth; i++) {
      inset += "  ";
    }
    
    GlobalObjectClientBean subItems[] = folder.getItems();
    if (subItems != null) {
      int len = subItems.length;
      FolderTreeDObjectAccessStructureBean newBean;
      ArrayList childs;
      ArrayList parentList;
      for (i=0; i<len; i++) {
        // Only folders enter this graph; all other items are skipped.
        if (subItems[i].getIsFolder()) {
          newBean = null;
          if (folderHash.containsKey(subItems[i].getId())) {
            newBean = (FolderTreeDObjectAccessStructureBean) folderHash.get(subItems[i].getId());
          } else {
            newBean = new FolderTreeDObjectAccessStructureBean();
            newBean.setObject(subItems[i]);
            folderHash.put(subItems[i].getId(), newBean);
          }
          
          parentList = newBean.getParents();
          if (parentList == null) {
            parentList = new ArrayList();
            newBean.setParents(parentList);
          }
          parentList.add(parentBean);
          
          childs = parentBean.getChilds();
          if (childs == null) {
            childs = new ArrayList();
            parentBean.setChilds(childs);
          }
          // The same folder can be reached again, so a child is appended only if no child with its
          // id is already listed.
          boolean dontAdd = false;
          int lenC = childs.size();
          int c;
          for (c=0; c<lenC; c++) {
            FolderTreeDObjectAccessStructureBean oneChild = (FolderTreeDObjectAccessStructureBean) childs.get(c);
            if ( oneChild.getObject().getId().longValue() == newBean.getObject().getId().longValue()) {
              dontAdd = true;
              break;
            }
          }
          if (!dontAdd) {
            childs.add(newBean);
          }
          
          // Depth is overwritten on each visit, so a folder reached along several paths keeps the
          // depth of its last visit.
          newBean.setDepth(depth);

          // Here actualAclId is the direct parent folder's ACL, so every folder whose ACL differs
          // from its parent's is marked. Only such folders get an ACL on their bean; the others
          // print without an ACL name.
          if (subItems[i].getAcl().getId().longValue() != actualAclId) {
            newBean.setAcl(subItems[i].getAcl());
            
            System.err.println(inset + "Processing Folder: ");
            System.err.println(inset + "  FullPath: " + subItems[i].getAnyFolderPath());
            System.err.println(inset + "  ACL:      " + subItems[i].getAcl().getName());
            System.err.println("");
            
            // Marks the folder and all its ancestors visible, so the report keeps the path from
            // the start folder down to each ACL change.
            changeParentState(newBean, true);
          }
          
          if (subItems[i].getIsFolder()) {
            // Each subfolder is compared against its own parent's ACL id, not the start folder's.
            long newActualAclId = subItems[i].getAcl().getId();
            this.buildUpFolderTreeDObjectStructure((FolderObjectClientBean)subItems[i], newBean, dObject, depth+1, newActualAclId);
          }
        }
      }
    }
  }
  

  /**
   * The bean itself is always set visible, and each ancestor is set to the visibility argument,
   * recursively up to the start folder. The only caller passes true.
   */
  private void changeParentState(FolderTreeDObjectAccessStructureBean newBean, boolean visibility) throws Exception {
    newBean.setVisible(true);
    
    ArrayList al = newBean.getParents();
    if (al != null) {
      int len = al.size();
      int i;
      FolderTreeDObjectAccessStructureBean pBean;
      for (i=0; i<len; i++) {
        pBean = (FolderTreeDObjectAccessStructureBean) al.get(i);
        pBean.setVisible(visibility);
        changeParentState(pBean, visibility);
      }
    }    
  }
  
  private void buildDObjectResultList(FolderTreeDObjectAccessStructureBean bean, ArrayList resultList, DirectoryObjectClientBean dObject, long accessLevel) throws Exception {
    // Only visible folder beans are reported, and children are visited only from here. A subtree
    // below an invisible bean is therefore skipped whole.
    if (bean.getVisible() && bean.getObject() instanceof FolderObjectClientBean) {
      FolderTreeDObjectAccessStructureProtocolBean protBean = new FolderTreeDObjectAccessStructureProtocolBean();
      if (bean.getAcl() != null) {
        protBean.setAcl(bean.getAcl().getName());
        protBean.setAclId(bean.getAcl().getId());
      }
      // The first mask that passes sets the level: 16 gives 4, 8 gives 3, 16384 gives 2, 1 gives
      // 1, otherwise 0.
      accessLevel = 0;
      if (bean.getObject().checkEffectiveAccess(dObject, 16L)) {
        accessLevel = 4;
      } else if (bean.getObject().checkEffectiveAccess(dObject, 8L)) {
        accessLevel = 3;
      } else if (bean.getObject().checkEffectiveAccess(dObject, 16384L)) {
        accessLevel = 2;
      } else if (bean.getObject().checkEffectiveAccess(dObject, 1L)) {
        accessLevel = 1;
      }
      protBean.setAccessLevel(accessLevel);
      protBean.setFolderObject((FolderObjectClientBean)bean.getObject());
      protBean.setName(bean.getObject().getName());
      protBean.setDepth(bean.getDepth());
      
      resultList.add(protBean);
      
      ArrayList al = bean.getChilds();
      if (al != null) {
        int len = al.size();
        int i;
        FolderTreeDObjectAccessStructureBean pBean;
        for (i=0; i<len; i++) {
          pBean = (FolderTreeDObjectAccessStructureBean) al.get(i);
          // Children are visited in list order, giving a preorder list whose depth values drive
          // the indentation in printDObjectProtocol.
          this.buildDObjectResultList(pBean, resultList, dObject, accessLevel);
        }
      }
    }
  }
  
  
  /**
   * Connects as the configured system user, analyses one fixed folder for one named user and
   * prints the indented report to standard error.
   */
  public static void main(String args[]) {
    try {
      RoiProperties rp = new RoiProperties();
      CredentialObject credential = new CredentialObject();
      credential.setUserName(rp.getRoiSystemUser());
      credential.setAuthInterface(new ServiceAuthInterface());
      credential.setModulInfo("FolderTreeAccessStructure");
      SessionController sessionController = SessionController.connect(credential);
      
      FolderTreeAccessStructure ts = new FolderTreeAccessStructure(sessionController);
      FolderObjectClientBean startFolder = (FolderObjectClientBean) sessionController.findGlobalObjectByPath("/valdator/roi/Files/Allgemeiner Testordner/Objekte");
      DirectoryObjectClientBean dObject = sessionController.getUserByName("sample_user");
      ts.getDObjectAccessStructure(startFolder, dObject);
      ts.printDObjectProtocol();
      
    } catch (Exception e) {
      e.printStackTrace(System.err);
    }
    
    System.err.println("Ende of Test-Program");
  }


  /**
   * Returns the list of the last analysis run, or null if none has run yet.
   */
  public ArrayList getResultList() {
    return resultList;
  }
  
  
  
}
