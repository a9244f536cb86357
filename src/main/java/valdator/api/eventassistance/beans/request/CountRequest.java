package valdator.api.eventassistance.beans.request;

import valdator.api.common.beans.request.BaseRequest;

import javax.xml.bind.annotation.XmlType;

@XmlType(name = "CountRequest")
public class CountRequest extends BaseRequest {
}
