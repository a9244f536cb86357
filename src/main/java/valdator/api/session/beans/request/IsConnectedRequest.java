package valdator.api.session.beans.request;

import valdator.api.common.beans.request.BaseRequest;

import javax.xml.bind.annotation.XmlType;

/**
 * Request object for the connection check
 */
@XmlType(name = "IsConnectedRequest")
public class IsConnectedRequest extends BaseRequest {

}
