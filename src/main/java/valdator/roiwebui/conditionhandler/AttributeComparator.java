/*
 * Condition check driven by the ConditionType parameter. AttributeContains reads a plain or
 * extended attribute and holds if its value contains any delimited element, ignoring case.
 * IsInFolder and unknown types always fail.
 */
package valdator.roiwebui.conditionhandler;

import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.AttributeValueBoolean;
import valdator.roi.ejb.common.AttributeValueString;
import valdator.roiwebui.pagecontrol.beans.ConditionBean;

import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

public class AttributeComparator implements ComparatorInterface {

	public AttributeComparator() {
		super();
	}

	public boolean compare(GlobalObjectClientBean go, FolderObjectClientBean folder, ConditionBean cb, HttpServletRequest req) throws Exception {
		boolean isValid = false;
		String conditionType = (String) cb.getParameterBean().getParameter("ConditionType");
		if (conditionType.equals("AttributeContains") == true) {
			if (go != null) {
				String attrName = (String) cb.getParameterBean().getParameter("Attribute");
				String extAttrName = (String) cb.getParameterBean().getParameter("ExtendedAttribute");
				String elements = (String) cb.getParameterBean().getParameter("Elements");
				String delim = (String) cb.getParameterBean().getParameter("Delimiter");
				String attrValue = null;
				// A plain attribute name wins over an extended one; with neither, the value stays
				// null and the check fails.
				if (attrName != null) {
					AttributeValue av = go.getAttribute(attrName);
					if (av != null) {
						attrValue = av.getString();
					}
				} else if (extAttrName != null) {
					AttributeValue av = go.getExtendedAttribute(extAttrName);
					if (av != null) {
						// Only string and boolean extended values are compared; a boolean becomes
						// "true" or "false".
						if (av instanceof AttributeValueString) {
							attrValue = av.getString();
						} else if ((Object) av instanceof AttributeValueBoolean) {
							attrValue = av.getBoolean() + "";
						}
					}
				}
				// Value and elements are both upper-cased, making the substring match
				// case-insensitive.
				if (attrValue != null) {
					attrValue = attrValue.toUpperCase();
				}
				// Example: Elements pdf,doc with Delimiter , against report.Pdf gives REPORT.PDF,
				// which contains PDF, so the check holds at the first match.
				StringTokenizer st = new StringTokenizer(elements, delim);
				if (attrValue != null) {
					while (st.hasMoreElements() == true) {
						String oneElement = st.nextElement().toString().toUpperCase();
						if (attrValue.indexOf(oneElement) > -1) {
							isValid = true;
							break;
						}
					}
				}
			}
		}
		else if (conditionType.equals("IsInFolder") == true) {
			// This condition type is not evaluated and always yields false.
			isValid = false;
		}
		return isValid;
	}
}
