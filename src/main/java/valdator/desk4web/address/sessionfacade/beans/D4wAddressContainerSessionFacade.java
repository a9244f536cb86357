package valdator.desk4web.address.sessionfacade.beans;

import valdator.desk4web.address.ejb.client.beans.D4wAddressContainerClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressContainerClientBeanDefinition;
import valdator.desk4web.address.ejb.client.beans.D4wAddressDataClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressDataRelationClientBeanDefinition;
import valdator.desk4web.address.ejb.client.beans.D4wAddressEmailClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressEmailRelationClientBeanDefinition;
import valdator.desk4web.address.ejb.client.beans.D4wAddressImageClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressImageRelationClientBeanDefinition;
import valdator.desk4web.address.ejb.client.beans.D4wAddressInfoClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressLinkClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressLinkRelationClientBeanDefinition;
import valdator.desk4web.address.ejb.client.beans.D4wAddressPersonClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressPersonRelationClientBeanDefinition;
import valdator.desk4web.address.ejb.client.beans.D4wAddressPhoneClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressPhoneRelationClientBeanDefinition;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.ExceptionUtils;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.sessionfacade.beans.GlobalObjectSessionFacade;

import java.util.Vector;

/**
 * Creates or updates an address container together with its sub objects in one transaction. The
 * sub object facades must be registered through the set and add methods before create() or
 * update() is called.
 */
public class D4wAddressContainerSessionFacade extends GlobalObjectSessionFacade
{
	/**
	 * These are the facades of the single sub objects. A null facade means the caller supplied
	 * none. On update, an unset Data facade deletes the container's Data object, and an unset Info
	 * facade deletes the Info object. An unset Person facade raises an error if the container has
	 * a Person.
	 */
	private D4wAddressDataSessionFacade d4wAddressDataSessionFacade = null;
	private D4wAddressInfoSessionFacade d4wAddressInfoSessionFacade = null;
	private D4wAddressPersonSessionFacade d4wAddressPersonSessionFacade = null;
	/**
	 * These hold the facades of the list sub objects, filled by the add methods. On update each
	 * list must hold every entry to keep, unchanged ones included. Container entries that are not
	 * listed here are deleted.
	 */
	private Vector vEmail = new Vector();
	private Vector vPhone = new Vector();
	private Vector vLink = new Vector();
	private Vector vImage = new Vector();
	
	//Client Beans der Subobjekte nachdem sie angelegt worden sind
	private D4wAddressDataClientBean d4wAddressDataClientBean = null;
	private D4wAddressInfoClientBean d4wAddressInfoClientBean = null;
	private D4wAddressPersonClientBean d4wAddressPersonClientBean = null;
	/**
	 * These run parallel to the *Created vectors. Element i here is the bean returned for facade
	 * i. Element i there says whether that bean was newly created and so needs a relationship.
	 * Both vectors are only ever appended to.
	 */
	private Vector vEmailClientBeans = new Vector();
	private Vector vPhoneClientBeans = new Vector();
	private Vector vLinkClientBeans = new Vector();
	private Vector vImageClientBeans = new Vector();
	
	//merker, ob die subobjekte augrund des updates neu angelegt wurden
	private boolean d4wAddressDataCreated = false;
	private boolean d4wAddressInfoCreated = false;
	private boolean d4wAddressPersonCreated = false;
	private Vector vEmailCreated = new Vector();
	private Vector vPhoneCreated = new Vector();
	private Vector vLinkCreated = new Vector();
	private Vector vImageCreated = new Vector();
	
	//Subobjekte im Container
	private D4wAddressDataClientBean containerD4wAddressDataClientBean = null;
	private D4wAddressInfoClientBean containerD4wAddressInfoClientBean = null;
	private D4wAddressPersonClientBean containerD4wAddressPersonClientBean = null;
	private D4wAddressEmailClientBean[] containerD4wAddressEmailClientBean = null;
	private D4wAddressPhoneClientBean[] containerD4wAddressPhoneClientBean = null;
	private D4wAddressLinkClientBean[] containerD4wAddressLinkClientBean = null;
	private D4wAddressImageClientBean[] containerD4wAddressImageClientBean = null;
	
	public D4wAddressContainerSessionFacade(SessionController sessionController) throws Exception
	{
		super(sessionController);
		
		//Client Bean für den D4wAddressContainer ist im Session Facade Container bekannt
		gosfc.setGlobalObjectClientBeanDefinition(new D4wAddressContainerClientBeanDefinition(sessionController));
	}
	
	/**
	 * Create D4wAddressContainer
	 * also creates sub objects according logic setup
	 */
	public GlobalObjectClientBean create() throws Exception{
		GlobalObjectClientBean gocb = null;
		RoiTransactionHandler rth = null;
		
		// Order matters here. Sub objects come first, so the D4WADDRESSINFO attribute is set
		// before the container is written. Relationships need the container bean, so they come
		// last. All three steps share one transaction.
		try {
			rth = getRoiTransactionHandler();
			beginTransaction(rth);
			
			//1. create/update subobjects
			createOrUpdateSubObjects();
			//2. create D4wAddressContainer Object
			gocb = super.create();
			//3. create relations between containers and sub objects
			createOrUpdateSubObjectsRelations(gocb);
			
			// The result of completeTransaction replaces rth, so the abortTransaction in finally
			// always receives the current handler. If anything before this line throws, the
			// transaction begun above is aborted.
			rth = completeTransaction(rth);
		}
		catch(Exception e) {
			ExceptionUtils.handleException(e);
		} finally{
			rth = abortTransaction(rth);
		}
		
		return gocb;
	}
	
	/**
	 * Update D4wAddressContainer
	 * also create relations and update sub objects
	 */
	public GlobalObjectClientBean update() throws Exception {
		GlobalObjectClientBean poRet = null;
		RoiTransactionHandler rth = null;
		
		// This uses the same order as create(). Here fillContainerSubObjects finds the stored
		// container, so sub object updates are checked against it. List entries that were not
		// passed in are deleted afterwards.
		try {
			rth = getRoiTransactionHandler();
			beginTransaction(rth);
			
			//create or update subobjects
			createOrUpdateSubObjects();
			//update D4wAddressContainer object
			poRet = super.update();
			//create new sub object relations 
			createOrUpdateSubObjectsRelations(poRet);
			
			rth = completeTransaction(rth);
		}
		catch(Exception e) {
			ExceptionUtils.handleException(e);
		} finally{
			rth = abortTransaction(rth);
		}
		
		return poRet;
	}
	
	//Alle Subobjekte im Container werden geladen
	private void fillContainerSubObjects() throws Exception{
		// Only an existing container is loaded. On create this is null, so no sub object update
		// can match, and container list entries are never deleted.
		if(this.getGlobalObject() != null){
			D4wAddressContainerClientBean container = (D4wAddressContainerClientBean)getGlobalObject();
			
			containerD4wAddressDataClientBean = container.getMyD4wAddressData();
			containerD4wAddressInfoClientBean = container.getD4wAddressInfo();
			containerD4wAddressPersonClientBean = container.getD4wAddressPerson();
			containerD4wAddressEmailClientBean = container.getMyD4wAddressEmail(null, false);
			containerD4wAddressPhoneClientBean = container.getMyD4wAddressPhone(null, false);
			containerD4wAddressLinkClientBean = container.getMyD4wAddressLink(false);
			containerD4wAddressImageClientBean = container.getMyD4wAddressImage(false);
		}
	}
	/**
	 * Single sub objects follow three rules. A facade holding an object updates it only if it is
	 * the container's own. A facade without an object creates one only if the container has none.
	 * Any other combination ends in handleException.
	 */
	private void createOrUpdateSubObjects() throws Exception{
		//load subobjects that are currently in the container
		fillContainerSubObjects();
		
		//------------------------------------------------------------------------------------
		//------------------------------- D4wAddressData  ------------------------------------
		if(d4wAddressDataSessionFacade != null)
		{
			if(d4wAddressDataSessionFacade.getGlobalObject() != null)
			{  //update D4wAddressData object
				if(containerD4wAddressDataClientBean != null)
				{  //ok. Session Facade und Client Bean Objekt aus Container haben D4wAddressData,
					//Sicherheitscheck: Gibt es eine Beziehung zwischen beiden?
					if(d4wAddressDataSessionFacade.getGlobalObject().getId().longValue() == containerD4wAddressDataClientBean.getId().longValue())
					{
						d4wAddressDataClientBean = (D4wAddressDataClientBean)d4wAddressDataSessionFacade.update();
					}
					else
					{
						ExceptionUtils.handleException("Only updates of an D4wAddresData object at an D4wAddressContainer are allowed", "valdator.desk4web.address.remote.exception.OnlyUpdateContainerObject", 10000);
					}
				}
				else
				{ //Fehler. Container hat kein Sub Objekt zum Update
					ExceptionUtils.handleException("The D4wAddressContainer has no D4wAddressData object", "valdator.desk4web.address.remote.exception.ContainerHasNoDataObject", 10001);
				}
			}
			else
			{  //create D4wAddressData Object
				if(containerD4wAddressDataClientBean == null)
				{ //Gut, Container hat kein Sub Object und es soll eins angelegt werden
					d4wAddressDataClientBean = (D4wAddressDataClientBean)d4wAddressDataSessionFacade.create();
					d4wAddressDataCreated = true;
				}
				else
				{
					ExceptionUtils.handleException("D4wAddressContainer already has a D4wAddressData object, do not create a new D4wAddressData object.", "valdator.desk4web.address.remote.exception.ContainerHasDataObject", 10002);
				}
			}
		}
		else
		{  //kein Sub Objekt (D4wAddressData) vorhanden
			// Leaving the Data facade unset on update deletes the container's Data object.
			if(containerD4wAddressDataClientBean != null)
			{ //Lösche D4wAddressData in Container
				containerD4wAddressDataClientBean.delete();
			}
		}
		
		//------------------------------------------------------------------------------------
		//------------------------------- D4wAddressPerson ------------------------------------
		if(d4wAddressPersonSessionFacade != null)
		{
			if(d4wAddressPersonSessionFacade.getGlobalObject() != null)
			{  //update D4wAddressPerson object
				if(containerD4wAddressPersonClientBean != null)
				{  //ok. Session Facade und Client Bean Objekt aus Container haben D4wAddressPerson,
					//Sicherheitscheck: Gibt es eine Beziehung zwischen beiden?
					if(d4wAddressPersonSessionFacade.getGlobalObject().getId().longValue() == containerD4wAddressPersonClientBean.getId().longValue())
					{
						d4wAddressPersonClientBean = (D4wAddressPersonClientBean)d4wAddressPersonSessionFacade.update();
					}
					else
					{
						ExceptionUtils.handleException("Only updates of an D4wAddressPerson object at an D4wAddressContainer are allowed", "valdator.desk4web.address.remote.exception.OnlyUpdatePersonObject", 10003);
					}
				}
				else
				{ //Fehler. Container hat kein Sub Objekt zum Update
					ExceptionUtils.handleException("The D4wAddressContainer has no D4wAddressPerson object", "valdator.desk4web.address.remote.exception.ContainerHasNoPersonObject", 10004);
				}
			}
			else
			{  //create D4wAddressPerson Object
				if(containerD4wAddressPersonClientBean == null)
				{ //Gut, Container hat kein Sub Object und es soll eins angelegt werden
					d4wAddressPersonClientBean = (D4wAddressPersonClientBean)d4wAddressPersonSessionFacade.create();
					d4wAddressPersonCreated = true;
				}
				else
				{
					ExceptionUtils.handleException("D4wAddressContainer has a D4wAddressPerson object, do not create a new D4wAddressPerson object", "valdator.desk4web.address.remote.exception.ContainerHasPersonObject", 10005);
				}
			}
		}
		else
		{  //kein Sub Objekt (D4wAddressPerson) vorhanden
			// Unlike Data and Info, a Person cannot be removed this way. An update of a container
			// that has a Person must therefore always set a Person facade.
			if(containerD4wAddressPersonClientBean != null)
			{ //D4wAddressPerson im Container darf nicht gelöscht werden
				ExceptionUtils.handleException("D4wAddressPerson object cannot be deleted. Delete the D4wAddressContainer instead.", "valdator.desk4web.address.remote.exception.PersonCannotBeDeleted", 10009);
			}
		}
		
		//------------------------------------------------------------------------------------
		//------------------------------- D4wAddressInfo ---------------------------------------
		if(d4wAddressInfoSessionFacade != null)
		{
			if(d4wAddressInfoSessionFacade.getGlobalObject() != null)
			{  //update D4wAddressInfo object
				if(containerD4wAddressInfoClientBean != null)
				{  //ok. Session Facade und Client Bean Objekt aus Container haben D4wAddressInfo,
					//Sicherheitscheck: Gibt es eine Beziehung zwischen beiden?
					if(d4wAddressInfoSessionFacade.getGlobalObject().getId().longValue() == containerD4wAddressInfoClientBean.getId().longValue())
					{
						d4wAddressInfoClientBean = (D4wAddressInfoClientBean)d4wAddressInfoSessionFacade.update();
					}
					else
					{
						ExceptionUtils.handleException("Only updates of an D4wAddressInfo object at an D4wAddressContainer are allowed", "valdator.desk4web.address.remote.exception.OnlyUpdateInfoObject", 10006);
					}
				}
				else
				{ //Fehler. Container hat kein Sub Objekt zum Update
					ExceptionUtils.handleException("The D4wAddressContainer has no D4wAddressInfo object.", "valdator.desk4web.address.remote.exception.ContainerHasNoInfoObject", 10007);
				}
			}
			else
			{  //create D4wAddressInfo Object
				if(containerD4wAddressInfoClientBean == null)
				{ //Gut, Container hat kein Sub Object und es soll eins angelegt werden
					d4wAddressInfoClientBean = (D4wAddressInfoClientBean)d4wAddressInfoSessionFacade.create();
					// Info is tied to the container through this attribute, not through a
					// relationship. This is why it must be set before super.create() writes the
					// container.
					setAttributeInternal("D4WADDRESSINFO", d4wAddressInfoClientBean);
					d4wAddressInfoCreated = true;
				}
				else
				{
					ExceptionUtils.handleException("D4wAddressContainer has a D4wAddressInfo object, do not create a new D4wAddressInfo object", "valdator.desk4web.address.remote.exception.ContainerHasInfoObject", 10008);
				}
			}
		}
		else
		{  //kein Sub Objekt (D4wAddressInfo) vorhanden
			if(containerD4wAddressInfoClientBean != null)
			{ //Lösche D4wAddressInfo in Container und setze das Id-Attribut im GlobalObject auf 0
				containerD4wAddressInfoClientBean.delete();
				// An id of 0 marks the container as having no Info object.
				setAttributeInternal("D4WADDRESSINFO", new Long(0));
			}
		}
		
		//------------------------------------------------------------------------------------
		//------------------------------  D4wAddressEmail ------------------------------------
		int len = vEmail.size();
		// A facade holding an object is updated; otherwise a new object is created. The Boolean
		// flag records which, for the relationship step.
		for(int i = 0; i < len; i++)
		{
			D4wAddressEmailSessionFacade emailFacade = (D4wAddressEmailSessionFacade)vEmail.elementAt(i);
			if(emailFacade.getGlobalObject() != null)
			{   //update Email
				vEmailClientBeans.addElement(emailFacade.update());
				vEmailCreated.addElement(new Boolean(false));
			}
			else
			{
				//create Email
				vEmailClientBeans.addElement(emailFacade.create());
				vEmailCreated.addElement(new Boolean(true));
			}
		}
		
		//------------------------------------------------------------------------------------
		//------------------------------  D4wAddressPhone ------------------------------------
		len = vPhone.size();
		for(int i = 0; i < len; i++)
		{
			D4wAddressPhoneSessionFacade phoneFacade = (D4wAddressPhoneSessionFacade)vPhone.elementAt(i);
			if(phoneFacade.getGlobalObject() != null)
			{   //update Phone
				vPhoneClientBeans.addElement(phoneFacade.update());
				vPhoneCreated.addElement(new Boolean(false));
			}
			else
			{
				//create Phone
				vPhoneClientBeans.addElement(phoneFacade.create());
				vPhoneCreated.addElement(new Boolean(true));
			}
		}
		
		//------------------------------------------------------------------------------------
		//------------------------------  D4wAddressLink ------------------------------------
		len = vLink.size();
		for(int i = 0; i < len; i++)
		{
			D4wAddressLinkSessionFacade linkFacade = (D4wAddressLinkSessionFacade)vLink.elementAt(i);
			if(linkFacade.getGlobalObject() != null)
			{   //update Link
				vLinkClientBeans.addElement(linkFacade.update());
				vLinkCreated.addElement(new Boolean(false));
			}
			else
			{
				//create Link
				vLinkClientBeans.addElement(linkFacade.create());
				vLinkCreated.addElement(new Boolean(true));
			}
		}
		
		//------------------------------------------------------------------------------------
		//------------------------------  D4wAddressImage ------------------------------------
		len = vImage.size();
		for(int i = 0; i < len; i++)
		{
			D4wAddressImageSessionFacade imageFacade = (D4wAddressImageSessionFacade)vImage.elementAt(i);
			if(imageFacade.getGlobalObject() != null)
			{   //update Image
				vImageClientBeans.addElement(imageFacade.update());
				// For images the flag comes from isNew(), so an image facade that already holds an
				// object can still get a new relationship.
				vImageCreated.addElement(new Boolean(imageFacade.isNew()));
			}
			else
			{
				//create Image
				vImageClientBeans.addElement(imageFacade.create());
				vImageCreated.addElement(new Boolean(true));
			}
		}
	}
	
	
	/**
	 * This runs after the container is written. It adds relationships only for sub objects created
	 * in this call, since existing ones are already related. It then deletes container list
	 * entries that were not passed in. Info gets no relationship here.
	 */
	private void createOrUpdateSubObjectsRelations( GlobalObjectClientBean clientBean ) throws Exception
	{	
		//------------------------------------------------------------------------------------
		//------------------------------------  D4wAddressData --------------------------------
		//Beziehung nur zu neu angelegtem D4wAddressData erstellen
		if(d4wAddressDataClientBean != null && d4wAddressDataCreated)
		{
			//neue Beziehung zwischen D4wAddressContainer und D4wAddressData setzen
			clientBean.addRelationship(d4wAddressDataClientBean, new D4wAddressDataRelationClientBeanDefinition(sessionController));
		}
		
		//------------------------------------------------------------------------------------
		//------------------------------------  D4wAddressPerson --------------------------------
		//Beziehung nur zu neu angelegtem D4wAddressPerson erstellen
		if(d4wAddressPersonClientBean != null && d4wAddressPersonCreated)
		{
			//neue Beziehung zwischen D4wAddressContainer und D4wAddressPerson setzen
			clientBean.addRelationship(d4wAddressPersonClientBean, new D4wAddressPersonRelationClientBeanDefinition(sessionController));
		}
		
		//------------------------------------------------------------------------------------
		//------------------------------------  D4wAddressEmail --------------------------------
		int len = vEmailClientBeans.size();
		for(int i = 0; i < len; i++)
		{
			if(((Boolean)vEmailCreated.elementAt(i)).booleanValue())
			{//neue Beziehung zwischen D4wAddressContainer und D4wAddressEmail setzen
				clientBean.addRelationship((GlobalObjectClientBean)vEmailClientBeans.elementAt(i), new D4wAddressEmailRelationClientBeanDefinition(sessionController));
			}
		}
		// This is null on create, so nothing is deleted then. On update, an empty vEmail removes
		// all of the container's emails.
		if(containerD4wAddressEmailClientBean != null)
		{
			int lenContainer = containerD4wAddressEmailClientBean.length;
			for(int i = 0; i < lenContainer; i++)
			{
				//gibt es Beziehungen im Container, die nun nicht mehr in vEmail existieren?
				boolean found = false;
				for(int k = 0; k < len; k++)
				{
					// Each container entry is matched by id against every bean returned in this
					// call, created ones included. Example: container emails 5 and 7 with beans 5
					// and 9 delete only 7.
					if(containerD4wAddressEmailClientBean[i].getId().longValue() == ((GlobalObjectClientBean)vEmailClientBeans.elementAt(k)).getId().longValue())
					{
						found = true;
						break;
					}
				}
				if(!found) //Container Objekt wurde nicht in vEmail gefunden. Lösche es
					containerD4wAddressEmailClientBean[i].delete();
			}
		}
		
		//------------------------------------------------------------------------------------
		//------------------------------------  D4wAddressPhone --------------------------------
		len = vPhoneClientBeans.size();
		for(int i = 0; i < len; i++)
		{
			if(((Boolean)vPhoneCreated.elementAt(i)).booleanValue())
			{//neue Beziehung zwischen D4wAddressContainer und D4wAddressPhone setzen
				clientBean.addRelationship((GlobalObjectClientBean)vPhoneClientBeans.elementAt(i), new D4wAddressPhoneRelationClientBeanDefinition(sessionController));
			}
		}
		if(containerD4wAddressPhoneClientBean != null)
		{
			int lenContainer = containerD4wAddressPhoneClientBean.length;
			for(int i = 0; i < lenContainer; i++)
			{
				//gibt es Beziehungen im Container, die nun nicht mehr in vPhone existieren?
				boolean found = false;
				for(int k = 0; k < len; k++)
				{
					if(containerD4wAddressPhoneClientBean[i].getId().longValue() == ((GlobalObjectClientBean)vPhoneClientBeans.elementAt(k)).getId().longValue())
					{
						found = true;
						break;
					}
				}
				if(!found) //Container Objekt wurde nicht in vPhone gefunden. Lösche es
					containerD4wAddressPhoneClientBean[i].delete();
			}
		}
		
		//------------------------------------------------------------------------------------
		//------------------------------------  D4wAddressLink --------------------------------
		len = vLinkClientBeans.size();
		for(int i = 0; i < len; i++)
		{
			if(((Boolean)vLinkCreated.elementAt(i)).booleanValue())
			{//neue Beziehung zwischen D4wAddressContainer und D4wAddressLink setzen
				clientBean.addRelationship((GlobalObjectClientBean)vLinkClientBeans.elementAt(i), new D4wAddressLinkRelationClientBeanDefinition(sessionController));
			}
		}
		if(containerD4wAddressLinkClientBean != null)
		{
			int lenContainer = containerD4wAddressLinkClientBean.length;
			for(int i = 0; i < lenContainer; i++)
			{
				//gibt es Beziehungen im Container, die nun nicht mehr in vLink existieren?
				boolean found = false;
				for(int k = 0; k < len; k++)
				{
					if(containerD4wAddressLinkClientBean[i].getId().longValue() == ((GlobalObjectClientBean)vLinkClientBeans.elementAt(k)).getId().longValue())
					{
						found = true;
						break;
					}
				}
				if(!found) //Container Objekt wurde nicht in vLink gefunden. Lösche es
					containerD4wAddressLinkClientBean[i].delete();
			}
		}
		
		//------------------------------------------------------------------------------------
		//------------------------------------  D4wAddressImage --------------------------------
		len = vImageClientBeans.size();
		for(int i = 0; i < len; i++)
		{
			if(((Boolean)vImageCreated.elementAt(i)).booleanValue())
			{//neue Beziehung zwischen D4wAddressContainer und D4wAddressImage setzen
				clientBean.addRelationship((GlobalObjectClientBean)vImageClientBeans.elementAt(i), new D4wAddressImageRelationClientBeanDefinition(sessionController));
			}
		}
		if(containerD4wAddressImageClientBean != null)
		{
			int lenContainer = containerD4wAddressImageClientBean.length;
			for(int i = 0; i < lenContainer; i++)
			{
				//gibt es Beziehungen im Container, die nun nicht mehr in vImage existieren?
				boolean found = false;
				for(int k = 0; k < len; k++)
				{
					if(containerD4wAddressImageClientBean[i].getId().longValue() == ((GlobalObjectClientBean)vImageClientBeans.elementAt(k)).getId().longValue())
					{
						found = true;
						break;
					}
				}
				if(!found) //Container Objekt wurde nicht in vImage gefunden. Lösche es
					containerD4wAddressImageClientBean[i].delete();
			}
		}
	}

	/**
	 * Setzen des Sub Objekts
	 * @param d4wAddressDataSessionFacade
	 */
	public void setD4wAddressDataSessionFacade(D4wAddressDataSessionFacade d4wAddressDataSessionFacade) {
		this.d4wAddressDataSessionFacade = d4wAddressDataSessionFacade;
	}
	
	public void setD4wAddressInfoSessionFacade(D4wAddressInfoSessionFacade d4wAddressInfoSessionFacade){
		this.d4wAddressInfoSessionFacade = d4wAddressInfoSessionFacade;
	}
	
	public void addD4wAddressEmailSessionFacade(D4wAddressEmailSessionFacade d4wAddressEmailSessionFacade){
		vEmail.addElement(d4wAddressEmailSessionFacade);
	}

	public void addD4wAddressLinkSessionFacade(D4wAddressLinkSessionFacade d4wAddressLinkSessionFacade){
		vLink.addElement(d4wAddressLinkSessionFacade);
	}

	public void addD4wAddressImageSessionFacade(D4wAddressImageSessionFacade d4wAddressImageSessionFacade){
		vImage.addElement(d4wAddressImageSessionFacade);
	}
	
	public void addD4wAddressPhoneSessionFacade(D4wAddressPhoneSessionFacade d4wAddressPhoneSessionFacade){
		vPhone.addElement(d4wAddressPhoneSessionFacade);
	}
	
	public void setD4wAddressPersonSessionFacade(D4wAddressPersonSessionFacade d4wAddressPersonSessionFacade){
		this.d4wAddressPersonSessionFacade = d4wAddressPersonSessionFacade;
	}
}
