/*
 * Holds one property update for a stored object: namespace, name, value, a type code and an
 * HTTP-style error code. Both constructors go through the setters, so the type and error code are
 * always kept in their allowed ranges; the no-argument form starts with empty strings, an
 * undefined type and status 200.
 */
package valdator.roiprotocols.webdav.handler;

import javax.servlet.http.HttpServletResponse;

/**
 * represents a property to be updated on a global object
 * 
 * 
 * 
 */
public class GlobalObjectProperty
{
	public static final int PROPERTY_TO_UNDEFINED = 0;
	public static final int PROPERTY_TO_SET = 1;
	public static final int PROPERTY_TO_REMOVE = 2;

	private String name;
	private String value;
	private int errorCode;
	private int type;
	private String namespace;

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getValue()
	{
		return value;
	}

	public void setValue(String value)
	{
		this.value = value;
	}

	public int getType()
	{
		return type;
	}

	public int getErrorCode()
	{
		return errorCode;
	}

	public String getNamespace()
	{
		return namespace;
	}

	public void setNamespace(String namespace)
	{
		this.namespace = namespace;
	}

	public void setErrorCode(int errorCode)
	{
		// Codes from 100 to 507 are kept. Any other code falls back to 200: for example, 99 or 600
		// both store 200.
		if (errorCode >= HttpServletResponse.SC_CONTINUE && errorCode <= 507)
		{
			this.errorCode = errorCode;
		}
		else
		{
			this.errorCode = HttpServletResponse.SC_OK;
		}
	}

	public void setType(int type)
	{
		// Any value other than 0, 1 or 2 is stored as PROPERTY_TO_UNDEFINED, so getType only ever
		// returns one of the three constants.
		if (type != PROPERTY_TO_UNDEFINED && type != PROPERTY_TO_SET && type != PROPERTY_TO_REMOVE)
		{
			this.type = PROPERTY_TO_UNDEFINED;
		}
		else
		{
			this.type = type;
		}
	}

	public GlobalObjectProperty()
	{
		setNamespace("");
		setName("");
		setValue("");
		setType(PROPERTY_TO_UNDEFINED);
		setErrorCode(HttpServletResponse.SC_OK);
	}

	public GlobalObjectProperty(String namespace, String name, String value, int type, int errorCode)
	{
		setNamespace(namespace);
		setName(name);
		setValue(value);
		setType(type);
		setErrorCode(errorCode);
	}
}
