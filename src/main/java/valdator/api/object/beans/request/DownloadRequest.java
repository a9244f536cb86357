/*
 * Request bean for downloading objects, either one by id or several by ids, with a rawmime flag
 * for binary download. No field has an initializer, so id and ids are null and rawmime is false
 * until set.
 */
package valdator.api.object.beans.request;

import valdator.api.common.apidoc.ApiDocParam;
import valdator.api.common.beans.request.BaseRequest;

import java.util.List;

import javax.xml.bind.annotation.XmlType;

@XmlType(name = "DownloadRequest")
public class DownloadRequest extends BaseRequest {
	/**
	 * Holds a single id without ApiDocParam; unlike the id setters in the other request beans,
	 * setId here stores the value unchanged.
	 */
	private String id;
	@ApiDocParam(desc = "id of the object<br />type of IDs:<br />" +
			"<ul class=\"valdator-list\">" +
			"<li>123456 <i>(object id)</i></li>" +
			"<li>9999|654321|123456 <i>(object node id (used for trees)</i></li>" +
			"<li>/valdator/roi/Files <i>(folder path)</i></li>" +
			"<li>uuid://1111-2222-3333-4444 <i>(uuid of an object)</i></li>" +
			"<li>remoteid://remoteIdent;remoteId <i>(object with remoteId and remoteIdent)</i></li>" +
			"<li>user://roi <i>(user name)</i></li>" +
			"<li>group://Demo <i>(group name)</i></li>" +
			"<li>acl://public <i>(name of acl)</i></li>" +
			"<li>home://[subfolder] <i>(home folder of user and optional subfolder-paths or ids)</i></li>" +
			"<li>pai://paiName <i>(name of a parameter access identifier)</i></li>" +
			"</ul>", required = false)
	private List<String> ids;
	@ApiDocParam(desc = "true: download as binary file<br />default: false", required = false)
	private boolean rawmime;

	
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public List<String> getIds() {
		return ids;
	}
	public void setIds(List<String> ids) {
		this.ids = ids;
	}
	/**
	 * Uses get rather than is for a boolean; JavaBeans introspection accepts either, so the
	 * property name stays rawmime.
	 */
	public boolean getRawmime() {
		return rawmime;
	}
	public void setRawmime(boolean rawmime) {
		this.rawmime = rawmime;
	}

	
}
