package valdator.api.eventassistance.beans.response;

import valdator.api.common.beans.response.BaseResponse;

import javax.xml.bind.annotation.XmlType;

@XmlType(name = "AddObjectsResponse")
public class AddObjectsResponse extends BaseResponse {

}
