package valdator.roi.sessionfacade.beans;

import valdator.roi.ejb.client.beans.MetaDbPropertyEntryObjectClientBean;
import valdator.roi.ejb.client.beans.MetaDbPropertyEntryObjectClientBeanDefinition;
import valdator.roi.ejb.common.CryptKeyController;
import valdator.roi.ejb.common.SessionController;

/**
 * Creates or changes entries of the MetaDb.
 */
public class MetaDbPropertyEntryObjectSessionFacade extends FileObjectSessionFacade {

	public MetaDbPropertyEntryObjectSessionFacade(SessionController sessionController) throws Exception {
		super(sessionController);
		setGlobalObjectClientBeanDefinition(new MetaDbPropertyEntryObjectClientBeanDefinition(sessionController));
	}

	/**
	 * the value is stored encrypted (with the "metadb" key) as an entry of type 8192.
	 */
	public void setEncryptedValue(String value) throws Exception {
		String encrypted = new CryptKeyController().encrypt(value, "metadb", sessionController);
		setAttributeInternal(MetaDbPropertyEntryObjectClientBean.STRINGVALUE_ATTRIBUTE, encrypted);
		setAttributeInternal(MetaDbPropertyEntryObjectClientBean.ENTRYDATATYPE_ATTRIBUTE,
				new Long(MetaDbPropertyEntryObjectClientBean.ENTRYDATATYPE_ENCRYPTED));
	}
}
