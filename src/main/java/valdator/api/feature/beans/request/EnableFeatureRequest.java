/*
 * Empty request bean; every field it carries comes from BaseRequest.
 */
package valdator.api.feature.beans.request;

import valdator.api.common.beans.request.BaseRequest;

import javax.xml.bind.annotation.XmlType;

@XmlType( name = "EnableFeatureRequest" )
public class EnableFeatureRequest extends BaseRequest {
}
