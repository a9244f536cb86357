package valdator.roi.parser.common;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * One element of a parsed ObjectList XML: its name, its XML attributes (RefType, ClassName,
 * SavePoint, DataType, Format, ...), its text and its child elements in document order. The root
 * is the ObjectList element; its children describe the objects to create, update, delete or
 * return.
 */
public class ParserObject
{
	private String name = null;
	private Hashtable attributes = new Hashtable();
	private String value = null;
	private Vector children = new Vector();

	public ParserObject(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	public String getValue()
	{
		return value;
	}

	public void setValue(String value)
	{
		this.value = value;
	}

	/**
	 * @return the XML attribute, its name compared without case; null when missing
	 */
	public String getAttribute(String attributeName)
	{
		Enumeration en = attributes.keys();
		while (en.hasMoreElements())
		{
			String key = (String) en.nextElement();
			if (key.equalsIgnoreCase(attributeName))
			{
				return (String) attributes.get(key);
			}
		}
		return null;
	}

	public void setAttribute(String attributeName, String attributeValue)
	{
		attributes.put(attributeName, attributeValue);
	}

	public Vector getChildren()
	{
		return children;
	}

	public void addChild(ParserObject child)
	{
		children.add(child);
	}

	/**
	 * @return the first child of the name (compared without case), null when there is none
	 */
	public ParserObject getChild(String childName)
	{
		for (int i = 0, len = children.size(); i < len; i++)
		{
			ParserObject child = (ParserObject) children.get(i);
			if (child.getName().equalsIgnoreCase(childName))
			{
				return child;
			}
		}
		return null;
	}

	public boolean hasChild(String childName)
	{
		return getChild(childName) != null;
	}
}
