/*
 * Collects the distinct values of eight text columns from the project time records in a folder
 * and, by default, in its project time parent folders, walking up the parent chain. Each column
 * has a Hashtable used for membership and a Vector of DistinctColumnBean entries that callers read
 * as a list. Each fill call first replaces all sixteen collections. It then gathers the values,
 * puts a placeholder entry into any column that stayed empty, and sorts each Vector by key without
 * regard to case. Getters return the live collections, which are null until the first fill call.
 */
package valdator.desk4web.projecttime.ejb.common;

import valdator.desk4web.projecttime.ejb.client.beans.D4wProjectTimeClientBean;
import valdator.desk4web.projecttime.ejb.client.beans.D4wProjectTimeFolderClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;

import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class GetDistinctColumnsFromFolderItems {

  
  private SessionController       sessionController   = null;
  /**
   * Key and value are both the column text; the tables keep each Vector free of duplicates.
   */
  private Hashtable               workClassification  = null;
  private Hashtable               workman             = null;
  private Hashtable               workmanCompany      = null;
  private Hashtable               customerName        = null;
  private Hashtable               activityType        = null;
  private Hashtable               payScale            = null;
  private Hashtable               workSkill           = null;
  private Hashtable               projectName         = null;
  /**
   * Vectors hold the entries in discovery order until the sort at the end of fillDistinctItems.
   */
  private Vector                  vWorkClassification = null;
  private Vector                  vWorkman            = null;
  private Vector                  vWorkmanCompany     = null;
  private Vector                  vCustomerName       = null;
  private Vector                  vActivityType       = null;
  private Vector                  vPayScale           = null;
  private Vector                  vWorkSkill          = null;
  private Vector                  vProjectName        = null;
  
  
  public GetDistinctColumnsFromFolderItems( SessionController sessionController ) {
    this.sessionController = sessionController;
  }

  /**
   * Convenience overload that always includes parent folders.
   */
  public void fillDistinctItems( D4wProjectTimeFolderClientBean folder  ) throws Exception {
    fillDistinctItems( folder, true );
  }
    
  public void fillDistinctItems( D4wProjectTimeFolderClientBean folder, boolean bFillRecursive  ) throws Exception {

    // Fresh collections are made on each call, so results from an earlier fill are not carried
    // over; references that callers got from earlier getters keep the old contents.
    initHashtables();
    fillDistinctItemsInternal(folder, bFillRecursive);
    
    // A column with no real values gets a single placeholder entry, so none of the eight lists is
    // empty after a fill.
    if ( vProjectName.size() == 0 )         fillDefaultValueToHash( projectName,        vProjectName );
    if ( vWorkClassification.size() == 0 )  fillDefaultValueToHash( workClassification, vWorkClassification );
    if ( vWorkman.size() == 0 )             fillDefaultValueToHash( workman,            vWorkman );
    if ( vWorkmanCompany.size() == 0 )      fillDefaultValueToHash( workmanCompany,     vWorkmanCompany );
    if ( vCustomerName.size() == 0 )        fillDefaultValueToHash( customerName,       vCustomerName );
    if ( vActivityType.size() == 0 )        fillDefaultValueToHash( activityType,       vActivityType );
    if ( vPayScale.size() == 0 )            fillDefaultValueToHash( payScale,           vPayScale );
    if ( vWorkSkill.size() == 0 )           fillDefaultValueToHash( workSkill,          vWorkSkill );

    // Sorting happens after the placeholders are added, so a placeholder is sorted like any other
    // single entry.
    ColumnsSortComparator comp = new ColumnsSortComparator();
    
    Collections.sort(vProjectName, comp);
    Collections.sort(vWorkClassification, comp);
    Collections.sort(vWorkman, comp);
    Collections.sort(vWorkmanCompany, comp);
    Collections.sort(vCustomerName, comp);
    Collections.sort(vActivityType, comp);
    Collections.sort(vPayScale, comp);
    Collections.sort(vWorkSkill, comp);

    
  }

  /**
   * Adds the values of the folder's own records, then, if recursive, repeats for each parent that
   * is a project time folder. A folder reached through two different parents is read twice, but
   * the duplicate check in fillValueToHash keeps the results unchanged.
   */
  private void fillDistinctItemsInternal( D4wProjectTimeFolderClientBean folder, boolean bFillRecursive ) throws Exception {
  
    GlobalObjectClientBean []foArray = folder.getItems();

    if ( foArray != null) {
      
      for ( int i = 0, len = foArray.length; i < len; i ++ ) {
        
        // Null slots in the item array are skipped instead of failing the instanceof test.
        if (foArray[i] == null) continue;
        
        // Items of any other type, such as subfolders, contribute no values.
        if ( foArray[i] instanceof D4wProjectTimeClientBean) {
          D4wProjectTimeClientBean pt = (D4wProjectTimeClientBean) foArray[i];
          
          fillValueToHash( workClassification,  vWorkClassification,  pt.getWorkClassification() );           
          fillValueToHash( workman,             vWorkman,             pt.getWorkman() );           
          fillValueToHash( workmanCompany,      vWorkmanCompany,      pt.getWorkmanCompany() );           
          fillValueToHash( customerName,        vCustomerName,        pt.getCustomerName() );           
          fillValueToHash( activityType,        vActivityType,        pt.getActivityType() );           
          fillValueToHash( payScale,            vPayScale,            pt.getPayScale() );           
          fillValueToHash( workSkill,           vWorkSkill,           pt.getWorkSkill() );           
          fillValueToHash( projectName,         vProjectName,         pt.getProjectName() );           

        }
      }
    }

    // Parents that are not project time folders stop the walk on that branch.
    if ( bFillRecursive ) {
      // check parent folders
      FolderObjectClientBean []foArrayParrents = folder.getParents();
  
      if ( foArrayParrents != null) {
        for ( int i = 0, len = foArrayParrents.length; i < len; i ++ ) {
          if ( foArrayParrents[i] instanceof D4wProjectTimeFolderClientBean) {
            D4wProjectTimeFolderClientBean f = (D4wProjectTimeFolderClientBean) foArrayParrents[i]; 
            fillDistinctItemsInternal( f, bFillRecursive );
          }
        }
      }
    }
    
  } 

  /**
   * Must run before fillDistinctItemsInternal, since fillValueToHash and fillDefaultValueToHash
   * write into these collections.
   */
  private void initHashtables() throws Exception {

    vWorkClassification = new Vector();
    vWorkman            = new Vector();
    vWorkmanCompany     = new Vector();
    vCustomerName       = new Vector();
    vActivityType       = new Vector();
    vPayScale           = new Vector();
    vWorkSkill          = new Vector();
    vProjectName        = new Vector();
    
    workClassification  = new Hashtable();
    workman             = new Hashtable();
    workmanCompany      = new Hashtable();
    customerName        = new Hashtable();
    activityType        = new Hashtable();
    payScale            = new Hashtable();
    workSkill           = new Hashtable();
    projectName         = new Hashtable();

  }
  
  /**
   * The placeholder has a fixed key, an empty value and type 0, which tells it apart from real
   * entries, which use type 1.
   */
  private void fillDefaultValueToHash( Hashtable h, Vector v ) throws Exception {
  
    String key                 = "valdator.d4w.editmask.projecttime.NoValue";
    String value               = "";
    int    type                = 0;

    h.put(key, value);
    
    DistinctColumnBean distinctColumnBean = new DistinctColumnBean();
    distinctColumnBean.setKey(key);
    distinctColumnBean.setValue(value);
    distinctColumnBean.setType(type);
    v.addElement(distinctColumnBean);
  
  }

  
  /**
   * Null and empty strings are ignored, and duplicates are found by exact match: "Smith" and
   * "smith" both get entries, although the sort places them next to each other.
   */
  private void fillValueToHash( Hashtable h, Vector v, String keyAndValue ) throws Exception {

    if ( h != null && keyAndValue != null && keyAndValue.length() > 0 && !h.containsKey( keyAndValue ) ) {

      h.put( keyAndValue, keyAndValue );
      DistinctColumnBean distinctColumnBean = new DistinctColumnBean();
      distinctColumnBean.setKey(keyAndValue);
      distinctColumnBean.setValue(keyAndValue);
      distinctColumnBean.setType(1);
      v.addElement(distinctColumnBean);
    }
  }
  
  
  /**
   * These return the live tables, not copies, so changes made by the caller show up here until the
   * next fill replaces them.
   */
  public Hashtable getWorkClassification() {
    return workClassification;
  }

  public Hashtable getWorkman() {
    return workman;
  }

  public Hashtable getWorkmanCompany() {
    return workmanCompany;
  }

  public Hashtable getCustomerName() {
    return customerName;
  }

  public Hashtable getActivityType() {
    return activityType;
  }

  public Hashtable getPayScale() {
    return payScale;
  }

  public Hashtable getWorkSkill() {
    return workSkill;
  }

  public Hashtable getProjectName() {
    return projectName;
  }
  

  /**
   * Prints to standard error and assumes every key and value is a String; any other type throws
   * ClassCastException.
   */
  public void printHash ( Hashtable h ) throws Exception {
    
    Enumeration enumH = h.keys();
    
    while ( enumH.hasMoreElements() ) {
      
      String key   = (String) enumH.nextElement();
      String value = (String) h.get(key);

      System.err.println(key + "=" + value);

    }
    
    System.err.println("\n");

  }
  
  /**
   * Prints each entry's key, value and type to standard error; the vector must hold only
   * DistinctColumnBean objects.
   */
  public void printVector ( Vector v ) throws Exception {
  
    for ( int i = 0, len = v.size(); i < len; i++ ) {
    
      DistinctColumnBean bean = (DistinctColumnBean) v.elementAt(i);
      
      System.err.println(bean.getKey() + "=" + bean.getValue() + " (type=" + bean.getType() + ")" );
      
    }
    
    System.err.println("\n");
    
  }
  
  
  /**
   * These return the live sorted vectors, the same objects the fill built, not copies.
   */
  public Vector getVWorkClassification() {
    return vWorkClassification;
  }

  public Vector getVWorkman() {
    return vWorkman;
  }

  public Vector getVWorkmanCompany() {
    return vWorkmanCompany;
  }

  public Vector getVCustomerName() {
    return vCustomerName;
  }

  public Vector getVActivityType() {
    return vActivityType;
  }

  public Vector getVPayScale() {
    return vPayScale;
  }

  public Vector getVWorkSkill() {
    return vWorkSkill;
  }

  public Vector getVProjectName() {
    return vProjectName;
  }


  /**
   * Orders entries by key without regard to case. Example: "alpha" and "Beta" compare as "ALPHA"
   * and "BETA", so alpha sorts first, whereas a plain compareTo would put "Beta" first because
   * uppercase letters sort before lowercase ones.
   */
  private class ColumnsSortComparator implements Comparator {

    public ColumnsSortComparator() {
    }

    @Override
    public int compare( Object o1, Object o2 ) {
     
      int iRet = 0;
 
      try {          
        String s1 = ((DistinctColumnBean) o1).getKey();
        String s2 = ((DistinctColumnBean) o2).getKey();
        iRet = s1.toUpperCase().compareTo( s2.toUpperCase() );
      } catch(Exception e) {
        e.printStackTrace(System.err);
      }
      
      return iRet;
    
    }
    
  }
  

}
