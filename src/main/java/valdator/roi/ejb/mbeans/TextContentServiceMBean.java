/*
 * Management interface with the start and stop lifecycle calls of TextContentService.
 */
package valdator.roi.ejb.mbeans;

public interface TextContentServiceMBean
{
   public void start();
   
   public void stop();
   
}
