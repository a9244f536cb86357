package valdator.roiwebui.pagecontrol.common;

import valdator.commons.xml.XMLUtils;
import valdator.roiwebui.pagecontrol.beans.ConditionBean;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads a &lt;Conditions&gt; element: &lt;Condition&gt;&lt;ConditionHandler&gt;class&lt;/ConditionHandler&gt;
 * &lt;Parameters&gt;...&lt;/Parameters&gt;&lt;/Condition&gt;... into ConditionBeans.
 */
public class ConditionParserHelper
{
	public static void processConditions(Node subNode, ArrayList conditions)
	{
		NodeList nodeList = subNode.getChildNodes();
		int len = nodeList.getLength();
		for (int i = 0; i < len; i++)
		{
			Node xmeSub = nodeList.item(i);
			if (xmeSub.getNodeName().equals("Condition"))
			{
				conditions.add(processCondition(xmeSub));
			}
		}
	}

	private static ConditionBean processCondition(Node subNode)
	{
		XMLUtils xu = new XMLUtils();
		ConditionBean conditionBean = new ConditionBean();
		NodeList nodeList = subNode.getChildNodes();
		int len = nodeList.getLength();
		for (int i = 0; i < len; i++)
		{
			Node xmeSub = nodeList.item(i);
			if (xmeSub.getNodeName().equals("ConditionHandler"))
			{
				conditionBean.setConditionHandler(xu.getValueFromNode(xmeSub));
			}
			else if (xmeSub.getNodeName().equals("Parameters"))
			{
				conditionBean.setParameterBean(ParameterParserHelper.processParameters(xmeSub));
			}
		}
		return conditionBean;
	}
}
