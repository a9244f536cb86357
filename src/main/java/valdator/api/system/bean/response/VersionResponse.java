/*
 * Response bean carrying an API version string plus an extra property map.
 */
package valdator.api.system.bean.response;

import valdator.api.common.beans.common.PropertyMap;
import valdator.api.common.beans.response.BaseResponse;

import javax.xml.bind.annotation.XmlType;

@XmlType(name = "VersionResponse")
public class VersionResponse extends BaseResponse {
	private String version;
	/**
	 * Starts as an empty map, so getData returns non-null unless setData(null) is called.
	 */
	private PropertyMap data = new PropertyMap();

	public String getVersion() {
		return this.version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public PropertyMap getData() {
		return this.data;
	}

	public void setData(PropertyMap data) {
		this.data = data;
	}
}
