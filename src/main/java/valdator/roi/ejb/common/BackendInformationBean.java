/*
 * Public fields describing a content backend; the constructor sets only storeInDb, and the rest
 * are assigned directly.
 */
package valdator.roi.ejb.common;

/**
 * Simple struct holding backend information.
 */
public class BackendInformationBean{

  public boolean storeInDb;
  public boolean deDuplicate;
  public String backendConfiguration;
  public BackendDriver driver;
  public long settingsId;
  
  public BackendInformationBean(boolean storeInDb){
    this.storeInDb = storeInDb;
  }
}
