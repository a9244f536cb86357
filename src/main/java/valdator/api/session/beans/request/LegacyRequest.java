package valdator.api.session.beans.request;

import valdator.api.common.beans.request.BaseRequest;

import javax.xml.bind.annotation.XmlType;

/**
 * Request object for a legacy session id
 */
@XmlType(name = "LegacyRequest")
public class LegacyRequest extends BaseRequest {

}
