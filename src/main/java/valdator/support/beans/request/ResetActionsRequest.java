/*
 * Marker request type bound to XML name ResetActionsRequest, adding no fields.
 */
package valdator.support.beans.request;

import javax.xml.bind.annotation.XmlType;

@XmlType (name = "ResetActionsRequest")
public class ResetActionsRequest extends DefaultRequest {}
