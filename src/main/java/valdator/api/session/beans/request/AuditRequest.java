package valdator.api.session.beans.request;

import valdator.api.common.beans.request.BaseRequest;

import javax.xml.bind.annotation.XmlType;

@XmlType(name = "AuditRequest")
public class AuditRequest extends BaseRequest {
}
