package valdator.api.session.beans.request;

import valdator.api.common.beans.request.BaseRequest;

import javax.xml.bind.annotation.XmlType;

/**
 * Request object for logout
 */
@XmlType(name = "LogoutRequest")
public class LogoutRequest extends BaseRequest {}
