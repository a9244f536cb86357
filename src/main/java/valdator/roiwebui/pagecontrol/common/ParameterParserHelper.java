package valdator.roiwebui.pagecontrol.common;

import valdator.commons.xml.XMLUtils;
import valdator.roiwebui.pagecontrol.beans.ParameterBean;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads a &lt;Parameters&gt; element: &lt;Parameter&gt;&lt;Name&gt;..&lt;/Name&gt;&lt;Value&gt;..&lt;/Value&gt;
 * &lt;/Parameter&gt;...
 */
public class ParameterParserHelper
{
	public static ParameterBean processParameters(Node subNode)
	{
		ParameterBean parameterBean = new ParameterBean();
		NodeList nodeList = subNode.getChildNodes();
		int len = nodeList.getLength();
		for (int i = 0; i < len; i++)
		{
			Node xmeSub = nodeList.item(i);
			if (xmeSub.getNodeName().equals("Parameter"))
			{
				processParameter(xmeSub, parameterBean);
			}
		}
		return parameterBean;
	}

	private static void processParameter(Node subNode, ParameterBean parameterBean)
	{
		XMLUtils xu = new XMLUtils();
		String name = null;
		String value = null;
		NodeList nodeList = subNode.getChildNodes();
		int len = nodeList.getLength();
		for (int i = 0; i < len; i++)
		{
			Node xmeSub = nodeList.item(i);
			if (xmeSub.getNodeName().equals("Name"))
			{
				name = xu.getValueFromNode(xmeSub);
			}
			else if (xmeSub.getNodeName().equals("Value"))
			{
				value = xu.getValueFromNode(xmeSub);
			}
		}
		// a later Parameter of the same name overwrites an earlier one
		parameterBean.setParameter(name, value);
	}
}
