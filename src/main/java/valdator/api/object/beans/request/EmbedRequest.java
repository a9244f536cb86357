/*
 * Adds no fields to BaseRequest; it only gives the embed request its own JAXB type name.
 */
package valdator.api.object.beans.request;

import valdator.api.common.beans.request.BaseRequest;

import javax.xml.bind.annotation.XmlType;

@XmlType(name = "EmbedRequest")
public class EmbedRequest extends BaseRequest {
}
