/*
 * Tests one bracketed step of a selector path, such as [#id], [attr], [!attr], [attr=value] or
 * [attr!=/regex/], against a BaseObject. match strips the enclosing brackets, and checkObject
 * picks an id lookup, a truthiness test or an attribute comparison from the shape of the inner
 * text. Negated forms invert the positive test. Attribute values come from Beans.get and are
 * unwrapped from AttributeValue, and a multi-valued result passes when any element passes. The two
 * shared constants stand for path separators, which Selector tells apart by identity.
 */
package valdator.roi.selector;

import valdator.roi.common.utils.Beans;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.BaseObject;
import valdator.roi.ejb.common.SessionController;

import java.util.regex.Pattern;

class Phrase
{
	/**
	 * STRING and REGEX decide how the right-hand side of a comparison is tested; SLASH and
	 * DOUBLESLASH only tag the separator constants.
	 */
	enum Type
	{

		SLASH("Slash"),
		DOUBLESLASH("DoubleSlash"),
		REGEX("Regex"),
		STRING("String");

		private final String value;

		private Type(String value)
		{
			this.value = value;
		}

		@Override
		public String toString()
		{
			return value;
		}
	}
	/**
	 * Shared instances: Selector.compile adds these very objects and selects tests them with ==,
	 * so a separator built with new would be treated as an ordinary phrase.
	 */
	public static Phrase DoubleSlash = new Phrase("//", Type.DOUBLESLASH);
	public static Phrase Slash = new Phrase("/", Type.SLASH);

	private final String phrase;
	private final Type type;

	public Phrase(String phrase, Type type)
	{
		this.phrase = phrase;
		this.type = type;
	}

	public String getPhrase()
	{
		return phrase;
	}

	public boolean match(SessionController sessionController, BaseObject object) throws Exception
	{
		return checkObject(sessionController, object, phrase, type);
	}

	private static boolean checkObject(SessionController sessionController, BaseObject object, String phrase, Type type) throws Exception
	{
		// Drops the first and last characters, which are the brackets: "[a=1]" becomes "a=1".
		String current = phrase.substring(1, phrase.length() - 1);
		if(current.startsWith("#"))
		{
			if(!checkId(sessionController, object, current))
				return false;
		}
		else if(current.startsWith("!"))
		{
			// A leading '!' inverts the truthiness test of the named attribute.
			if(checkBoolean(sessionController, object, current.substring(1)))
				return false;
		}
		else if(current.contains("!="))
		{
			// Checked before the plain '=' case because "a!=b" also contains '='. The positive
			// comparison is inverted, so an attribute that is null or missing makes the phrase
			// match.
			if(checkAttribute(sessionController, object, current, "!=", type))
				return false;
		}
		else if(current.contains("="))
		{
			if(!checkAttribute(sessionController, object, current, "=", type))
				return false;
		}
		else
		{
			if(!checkBoolean(sessionController, object, current))
				return false;
		}
		return true;
	}

	private static boolean checkId(SessionController sessionController, BaseObject object, String phrase) throws Exception
	{
		// The text after '#' is resolved with Beans.tryLookup, and the phrase matches only if the
		// object equals the result.
		return object.equals(Beans.tryLookup(sessionController, phrase.substring(1)));
	}

	private static boolean checkBoolean(SessionController sessionController, BaseObject object, String phrase) throws Exception
	{
		// Null is false and a Boolean is its own value. An AttributeValue is true when it wraps
		// true or any non-null non-Boolean. An AttributeValue array is true if any element is, and
		// any other non-null value counts as true.
		Object returnValue = Beans.get(sessionController, object, phrase);
		if(returnValue == null)
			return false;
		if(returnValue instanceof Boolean)
			return (Boolean)returnValue;
		if(returnValue instanceof AttributeValue)
			return checkAttributeValue(returnValue);
		if(returnValue instanceof AttributeValue[])
		{
			for(AttributeValue val : (AttributeValue[])returnValue)
			{
				if(checkAttributeValue(val))
					return true;
			}
			return false;
		}
		return true;
	}

	private static boolean checkAttributeValue(Object value)
	{
		if(value instanceof AttributeValue)
			value = ((AttributeValue)value).getObject();
		if(value instanceof Boolean)
			return (Boolean)value;
		return value != null;
	}

	/**
	 * Compares one unwrapped value with the right-hand side; a null value never matches.
	 */
	private static boolean checkAttributeValue(Object returnValue, String comparison, Type type)
	{
		if(returnValue instanceof AttributeValue)
			returnValue = ((AttributeValue)returnValue).getObject();
		if(returnValue == null)
		{
			return false;
		}
		else if(type == Type.REGEX)
		{
			String value = String.valueOf(returnValue);
			int options = 0;
			if(comparison.endsWith("/"))
			{
				comparison = comparison.substring(1, comparison.length() - 1);
			}
			else if(comparison.endsWith("/i"))
			{
				comparison = comparison.substring(1, comparison.length() - 2);
				options = Pattern.CASE_INSENSITIVE;
			}
			else
			{
				comparison = comparison.substring(1, comparison.length() - 2);
			}
			// matches() needs the whole string to fit, so the pattern ab rejects "abc" while ab.*
			// accepts it.
			return Pattern.compile(comparison, options).matcher(value.subSequence(0, value.length())).matches();
		}
		else
		{
			// Without a regex the comparison is exact, case-sensitive equality with the value's
			// toString.
			return comparison.equals(returnValue.toString());
		}
	}

	private static boolean checkAttribute(SessionController sessionController, BaseObject object, String phrase, String split, Type type) throws Exception
	{
		// Splits at the first occurrence of the operator: "name=a=b" gives the attribute name and
		// the value "a=b".
		String attribute = phrase.substring(0, phrase.indexOf(split));
		String value = phrase.substring(phrase.indexOf(split) + split.length());
		Object returnValue = Beans.get(sessionController, object, attribute);
		if(returnValue == null)
		{
			return false;
		}
		else
		{
			// For arrays and Iterables the comparison passes when any element passes; an empty one
			// falls through to false.
			if(returnValue instanceof Object[])
			{
				for(Object current : (Object[])returnValue)
				{
					if(checkAttributeValue(current, value, type))
						return true;
				}
			}
			else if(returnValue instanceof Iterable<?>)
			{
				for(Object current : (Iterable<?>)returnValue)
				{
					if(checkAttributeValue(current, value, type))
						return true;
				}
			}
			else
			{
				return checkAttributeValue(returnValue, value, type);
			}
		}

		return false;
	}

}
