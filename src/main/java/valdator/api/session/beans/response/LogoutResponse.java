package valdator.api.session.beans.response;

import valdator.api.common.beans.response.BaseResponse;

import javax.xml.bind.annotation.XmlType;

/**
 * Response object for logout
 */
@XmlType(name = "LogoutResponse")
public class LogoutResponse extends BaseResponse {}
