/*
 * Builds and submits an ObjectList request that deletes one object. The request is wrapped in an
 * element named after the object's class and may name a parent folder. Three flags are written as
 * empty elements. deleteObject must be set before doWs, since its class name is read for both the
 * opening and closing tag.
 */
package valdator.ngos.dynawebservices.client.utils.filing;

import valdator.agceptit.dynawebservices.client.beans.LoginResponseBean;
import valdator.agceptit.dynawebservices.client.common.DynaWebservicesException;
import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.ngos.dynawebservices.client.beans.common.ObjectLookupBean;
import valdator.ngos.dynawebservices.client.beans.parsexml.ParseXMLResponseBean;
import valdator.ngos.dynawebservices.client.utils.common.WsXmlParserUtils;

public class WsDeleteObject extends WsXmlParserUtils {
	private ObjectLookupBean deleteObject = null;
	/**
	 * Optional; when null, no ParentFolderOfDeleteObject tag is written.
	 */
	private ObjectLookupBean parentFolderObject = null;
	private boolean deleteIfExists = false;
	private boolean deleteAllReferencesFromThisObject = false;
	private boolean deleteAllReferences = false;

	public WsDeleteObject(final LoginResponseBean loginResponseBean,
			final String transactionId, final MetaDb metaDb) {
		super(loginResponseBean, transactionId, metaDb);
	}

	public ParseXMLResponseBean doWs() throws DynaWebservicesException {
		final StringBuffer sb = new StringBuffer();
		sb.append("<ObjectList>\n");
		// The class name is inserted unescaped as an element name. A null deleteObject throws
		// NullPointerException here, before anything is sent.
		sb.append("<" + deleteObject.getClassName() + ">\n");
		sb.append(createTagFromObjectLookupBean(deleteObject, "Delete"));
		sb.append(createTagFromObjectLookupBean(parentFolderObject,
				"ParentFolderOfDeleteObject"));
		// Each flag produces its empty element only when true, so false flags leave the XML
		// unchanged.
		if (deleteIfExists) {
			sb.append("<DeleteIfExists />\n");
		}
		if (deleteAllReferencesFromThisObject) {
			sb.append("<DeleteAllReferencesFromThisObject />\n");
		}
		if (deleteAllReferences) {
			sb.append("<DeleteAllReferences />\n");
		}
		sb.append("</" + deleteObject.getClassName() + ">\n");
		sb.append("</ObjectList>\n");

		// Stores the XML first, because doParsXMLService reads it through getXml.
		this.setXml(sb.toString());
		final ParseXMLResponseBean parseXMLResponseBean = doParsXMLService(this
				.getTransactionId());
		return parseXMLResponseBean;
	}

	public ObjectLookupBean getDeleteObject() {
		return deleteObject;
	}

	public void setDeleteObject(final ObjectLookupBean deleteObject) {
		this.deleteObject = deleteObject;
	}

	public ObjectLookupBean getParentFolderObject() {
		return parentFolderObject;
	}

	public void setParentFolderObject(
			final ObjectLookupBean parentFolderObject) {
		this.parentFolderObject = parentFolderObject;
	}

	public boolean isDeleteIfExists() {
		return deleteIfExists;
	}

	public void setDeleteIfExists(final boolean deleteIfExists) {
		this.deleteIfExists = deleteIfExists;
	}

	public boolean isDeleteAllReferencesFromThisObject() {
		return deleteAllReferencesFromThisObject;
	}

	public void setDeleteAllReferencesFromThisObject(
			final boolean deleteAllReferencesFromThisObject) {
		this.deleteAllReferencesFromThisObject = deleteAllReferencesFromThisObject;
	}

	public boolean isDeleteAllReferences() {
		return deleteAllReferences;
	}

	public void setDeleteAllReferences(final boolean deleteAllReferences) {
		this.deleteAllReferences = deleteAllReferences;
	}
}
