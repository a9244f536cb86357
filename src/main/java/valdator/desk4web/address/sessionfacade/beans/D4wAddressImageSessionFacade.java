/*
 * Session facade for address images on top of the file-object facade; it registers the image
 * client bean definition and carries a flag that callers set.
 */
package valdator.desk4web.address.sessionfacade.beans;

import valdator.desk4web.address.ejb.client.beans.D4wAddressImageClientBeanDefinition;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.sessionfacade.beans.FileObjectSessionFacade;

public class D4wAddressImageSessionFacade extends FileObjectSessionFacade
{
	
	/**
	 * The container facade reads this when it updates an image that already has an object; true
	 * makes it link that image to the container as new.
	 */
	private boolean isNew = false;
	
	public D4wAddressImageSessionFacade(SessionController sessionController ) throws Exception{
		super(sessionController);
		
		//Client Bean für die D4wAddressImage ist im Session Facade Container bekannt
		gosfc.setGlobalObjectClientBeanDefinition(new D4wAddressImageClientBeanDefinition(sessionController));
	}
	
	public void setNew(boolean isNew){
		this.isNew = isNew;
	}
	
	public boolean isNew(){
		return this.isNew;
	}
}
