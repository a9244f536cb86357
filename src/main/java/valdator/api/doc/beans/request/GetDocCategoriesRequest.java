/*
 * Request bean for doc categories; DocImpl.init registers it as unauthenticated.
 */
package valdator.api.doc.beans.request;

import valdator.api.common.beans.request.BaseRequest;

import javax.xml.bind.annotation.XmlType;

@XmlType(name = "GetDocCategoriesRequest")
public class GetDocCategoriesRequest extends BaseRequest {
}
