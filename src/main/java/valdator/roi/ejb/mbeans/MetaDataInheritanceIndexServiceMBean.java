/*
 * Start and stop operations of the metadata inheritance index management interface.
 */
package valdator.roi.ejb.mbeans;

public interface MetaDataInheritanceIndexServiceMBean {
  public void start();

  public void stop();
}
