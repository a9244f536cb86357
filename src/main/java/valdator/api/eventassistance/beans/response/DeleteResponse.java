package valdator.api.eventassistance.beans.response;

import javax.xml.bind.annotation.XmlType;

@XmlType(name = "DeleteResponse")
public class DeleteResponse extends AddObjectsResponse {

}
