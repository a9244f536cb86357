/*
 * Request bean for the client config call, adding no fields of its own to BaseRequest.
 */
package valdator.client.api.beans.request;

import valdator.api.common.beans.request.BaseRequest;

import javax.xml.bind.annotation.XmlType;

@XmlType(name = "ConfigRequest")
public class ConfigRequest extends BaseRequest {
}
