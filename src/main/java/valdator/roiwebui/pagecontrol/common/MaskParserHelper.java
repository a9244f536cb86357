package valdator.roiwebui.pagecontrol.common;

import valdator.commons.xml.XMLUtils;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads a &lt;BelongsToMasks&gt; element: the names (&lt;Name&gt;) of the masks a mask adds its tabs to.
 */
public class MaskParserHelper
{
	public static void processBelongsToMask(Node subNode, ArrayList belongsToMasks)
	{
		XMLUtils xu = new XMLUtils();
		NodeList nodeList = subNode.getChildNodes();
		int len = nodeList.getLength();
		for (int i = 0; i < len; i++)
		{
			Node xmeSub = nodeList.item(i);
			if (xmeSub.getNodeName().equals("Name"))
			{
				String name = xu.getValueFromNode(xmeSub);
				if (name != null && name.length() > 0)
					belongsToMasks.add(name);
			}
		}
	}
}
