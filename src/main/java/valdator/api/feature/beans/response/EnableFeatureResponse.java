/*
 * XML-bound response bean with no fields beyond those of BaseResponse.
 */
package valdator.api.feature.beans.response;

import valdator.api.common.beans.response.BaseResponse;

import javax.xml.bind.annotation.XmlType;

@XmlType( name = "EnableFeatureResponse" )
public class EnableFeatureResponse extends BaseResponse {
}
