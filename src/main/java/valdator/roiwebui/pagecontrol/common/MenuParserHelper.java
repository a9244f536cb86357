package valdator.roiwebui.pagecontrol.common;

import valdator.commons.xml.XMLUtils;
import valdator.roiwebui.pagecontrol.beans.MenuBelongsToBean;
import valdator.roiwebui.pagecontrol.beans.MenuEntryBean;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads the menu parts of the menu configuration: a menu entry's &lt;BelongsTo&gt; (&lt;Menu&gt;,
 * &lt;SubMenu&gt; or &lt;Group&gt;, each with &lt;Identifier&gt; and &lt;SortOrder&gt;) and the &lt;MenuEntries&gt;
 * of a menu, sub menu or group (&lt;SubMenu&gt;, &lt;Group&gt;, &lt;Entry&gt; with &lt;Identifier&gt;, &lt;Seperator/&gt;,
 * &lt;Break/&gt;, each with &lt;SortOrder&gt;).
 */
public class MenuParserHelper
{
	public void parseBelongsTo(Node subNode, ArrayList belongsTo)
	{
		NodeList nodeList = subNode.getChildNodes();
		int len = nodeList.getLength();
		for (int i = 0; i < len; i++)
		{
			Node xmeSub = nodeList.item(i);
			int type = -1;
			if (xmeSub.getNodeName().equals("Menu"))
				type = MenuBelongsToBean.TYPE_MENU;
			else if (xmeSub.getNodeName().equals("SubMenu"))
				type = MenuBelongsToBean.TYPE_SUBMENU;
			else if (xmeSub.getNodeName().equals("Group"))
				type = MenuBelongsToBean.TYPE_GROUP;
			if (type >= 0)
			{
				MenuBelongsToBean bean = new MenuBelongsToBean();
				bean.setType(type);
				bean.setIdentifier(getChildValue(xmeSub, "Identifier"));
				bean.setSortOrder(getSortOrder(xmeSub));
				belongsTo.add(bean);
			}
		}
	}

	public ArrayList parseMenuEntries(Node subNode)
	{
		ArrayList entries = new ArrayList();
		NodeList nodeList = subNode.getChildNodes();
		int len = nodeList.getLength();
		for (int i = 0; i < len; i++)
		{
			Node xmeSub = nodeList.item(i);
			int type = -1;
			if (xmeSub.getNodeName().equals("SubMenu"))
				type = 1;
			else if (xmeSub.getNodeName().equals("Group"))
				type = 2;
			else if (xmeSub.getNodeName().equals("Seperator"))
				type = 3;
			else if (xmeSub.getNodeName().equals("Break"))
				type = 4;
			else if (xmeSub.getNodeName().equals("Entry"))
				type = 5;
			if (type >= 0)
			{
				MenuEntryBean entry = new MenuEntryBean();
				entry.setType(type);
				entry.setIdentifier(getChildValue(xmeSub, "Identifier"));
				entry.setSortOrder(getSortOrder(xmeSub));
				entries.add(entry);
			}
		}
		return entries;
	}

	private int getSortOrder(Node node)
	{
		String sortOrder = getChildValue(node, "SortOrder");
		if (sortOrder == null || sortOrder.length() == 0)
			return 0;
		return Integer.parseInt(sortOrder.trim());
	}

	private String getChildValue(Node node, String name)
	{
		XMLUtils xu = new XMLUtils();
		NodeList nodeList = node.getChildNodes();
		int len = nodeList.getLength();
		for (int i = 0; i < len; i++)
		{
			Node xmeSub = nodeList.item(i);
			if (xmeSub.getNodeName().equals(name))
				return xu.getValueFromNode(xmeSub);
		}
		return null;
	}
}
