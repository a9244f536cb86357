package valdator.api.object.beans.request;

import valdator.api.common.apidoc.ApiDocParam;
import valdator.api.common.beans.request.BaseRequest;

import javax.xml.bind.annotation.XmlType;

@XmlType(name = "StreamRequest")
public class StreamRequest extends BaseRequest {
	@ApiDocParam(desc = "id of the object", required = false)
	private String id;

	@ApiDocParam(desc = "property holding the stream", required = false)
	private String property;

	@ApiDocParam(desc = "property holding the time of the last change", required = false)
	private String timeProperty;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getProperty() {
		return property;
	}

	public void setProperty(String property) {
		this.property = property;
	}

	public String getTimeProperty() {
		return timeProperty;
	}

	public void setTimeProperty(String timeProperty) {
		this.timeProperty = timeProperty;
	}
}
