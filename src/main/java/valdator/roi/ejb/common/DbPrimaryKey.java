/*
 * Identifies a database object by its Long id. It also carries the context one DB operation needs:
 * the session controller, an optional connection, an attribute table for new objects, a definition
 * and a remote entity. Equality and hashing use only the id. getClassId reads the class id from
 * the attribute table first and falls back to the definition. A static counter gives each instance
 * a running number when it is built.
 */
package valdator.roi.ejb.common;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.interfaces.remote.SuperObjectEntityRemote;

import java.io.Serializable;
import java.sql.Connection;
import java.util.Hashtable;

/**
 * Klasse mit der Primaerschluessel für DB-Operationen gemanaged wird.
 * 
 */
public class DbPrimaryKey implements Serializable {

  /**
   * Objekt-ID
   */
  public Long id;

  /**
   * wenn mit neuem Objekt gearbeitet wird, so werden die Attribute des Objektes
   * in eienr Hashtable gesammelt
   */
  private Hashtable attributes = null;
  /**
   * Transient, so a deserialized key has no connection until setConnection is called again.
   */
  private transient Connection connection = null;
  private boolean checkObjectAccess = true;
  private String className = null;
  /**
   * Shared by all instances; each constructor call increments it and copies the new value into
   * mycount, so the first key built gets 1 and the next gets 2.
   */
  private static long count = 0;
  private long mycount = 0;
  private SessionController sessionController = null;
  private SuperObjectClientBeanDefinition definition = null;
  private SuperObjectEntityRemote superObject = null;

  public DbPrimaryKey(SessionController sessionController) {
    super();
    this.sessionController = sessionController;
    count++;
    mycount = count;
  }

  /**
   * Requires a non-null id; the hash is the id's own hash, matching equals, which also compares
   * ids only.
   */
  public int hashCode() {
    int iRet = id.hashCode();
    return (iRet);
  }

  /**
   * The argument must be a DbPrimaryKey, and both keys need non-null ids; attributes, connection
   * and definition play no part in equality.
   */
  public boolean equals(Object obj) {
    Long idTmp = ((DbPrimaryKey) obj).id;
    return (idTmp.longValue() == id.longValue());
  }

  public SuperObjectClientBeanDefinition getDefinition() {
    return definition;
  }

  public void setDefinition(SuperObjectClientBeanDefinition newDefinition) {
    definition = newDefinition;
  }

  public SuperObjectEntityRemote getSuperObject() {
    return superObject;
  }

  public void setSuperObject(SuperObjectEntityRemote newSuperObject) {
    superObject = newSuperObject;
  }

  public SessionController getSessionController() {
    return(sessionController);
  }

  public void setSessionController(SessionController sessionController) {
    this.sessionController = sessionController;
  }

  public Hashtable getAttributes() {
    return attributes;
  }

  public void setAttributes(Hashtable newAttributes) {
    attributes = newAttributes;
    }

  public Connection getConnection() {
    return connection;
  }

  public void setConnection(Connection newConnection) {
    connection = newConnection;
  }

  public boolean getCheckObjectAccess() {
    return checkObjectAccess;
  }

  public void setCheckObjectAccess(boolean newCheckObjectAccess) {
    checkObjectAccess = newCheckObjectAccess;
  }

  /**
   * 
   * @return Class-ID of the current found Object
   * @throws Exception
   */
  public Long getClassId() throws Exception {
    Long classId = null;

    // The attribute table wins when it holds the class-id entry. Otherwise the definition is
    // asked. If neither is present, null is returned.
    if (attributes != null
        && attributes.containsKey(GlobalObjectClientBean.CLASSID_ATTRIBUTE)) {
      AttributeValue av = (AttributeValue) attributes
          .get(GlobalObjectClientBean.CLASSID_ATTRIBUTE);
      classId = new Long(av.getLong());
    } else if (definition != null) {
      classId = definition.getClassId();
    }
    return classId;
  }

  public void setClassName(String value){
  	this.className = value;
  }
  
  public String getClassName(){
  	return this.className;
  }

	public long getMycount() {
		return mycount;
	}

	/**
	 * Replaces the number given at construction without changing the static counter.
	 */
	public void setMycount(long mycount) {
		this.mycount = mycount;
	}
  
}
