package valdator.api.eventassistance.beans.response;

import valdator.api.common.beans.response.BaseResponse;

import javax.xml.bind.annotation.XmlType;

@XmlType(name = "RemoveResponse")
public class RemoveResponse extends BaseResponse {

}
