/*
 * Management operations that start and stop the inheritance index service.
 */
package valdator.roi.ejb.mbeans;

public interface ToMetaDataInheritanceIndexServiceMBean {

	public void start();
	public void stop();
	
}
