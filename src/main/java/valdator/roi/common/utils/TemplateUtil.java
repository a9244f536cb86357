/*
 * Fills placeholders in a text template from an object's attributes, a parameter map and built-in
 * values. fillTemplate merges these into one map, Context flattens it into lowercase dotted and
 * indexed keys, and fillPlaceholders runs twice: first for "${{...}}", which may span lines, then
 * for "${...}". A placeholder starting with "js:" is run as a script in an engine context created
 * on first use and released when the call ends. Any other placeholder is a variable with optional
 * colon parameters, formatted as a date, a number or a string slice. A variable with no value is
 * left in place, or removed when clearEmpty is set.
 */
package valdator.roi.common.utils;

import valdator.commons.logging.Log;
import valdator.commons.string.StringModifierUtils;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.scripting.DefaultEngineContext;
import valdator.roi.scripting.EngineContext;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.bind.DatatypeConverter;

public class TemplateUtil {

	/**
	 * Slice parameters for strings, such as "3", "-2", "2,4" or "f1,8"; any other non-empty
	 * parameter makes a String value be tried as an XML Schema dateTime first.
	 */
	private static final Pattern STRING_PARAMETER = Pattern.compile("f?[0-9,\\-]+");
	
	private TemplateUtil() {
		;
	} //end constructor
	
	/**
	 * Per-call state; template is rewritten by each pass, and engineContext stays null until a
	 * script placeholder needs it.
	 */
	private static class Context {
		public String template;
		public final Map<String, Object> attributes;
		public final GlobalObjectClientBean object;
		public final boolean clearEmpty;
		public final Map<String, Object> flatVariables = new HashMap<String, Object>();
		public EngineContext engineContext;
		
		public Context(String template, Map<String, Object> attributes, GlobalObjectClientBean object, boolean clearEmpty) {
			this.template = template;
			this.attributes = attributes;
			this.object = object;
			this.clearEmpty = clearEmpty;
			
			initializeVariable("", attributes);
		} //end constructor
		
		@SuppressWarnings("unchecked")
		private void initializeVariable(String key, Object value) {
			if(value instanceof Map) {
				if(key.length() > 0)
					key += ".";
				
				for(Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) 
					initializeVariable(key + entry.getKey().toString().toLowerCase(), entry.getValue());
			} else if(value instanceof Iterable<?>) { 
					int index = 0; 
					key += "["; 
					
					for(Object item : (Iterable<?>) value) 
						initializeVariable(key+ index++ +"]", item); 
			} else if(value instanceof Object[] ) { 
					int index = 0; 
					key += "["; 
					
					for(Object item : (Object[]) value)
						initializeVariable(key+ index++ +"]", item);
			} else if(value instanceof AttributeValue) { 
				initializeVariable(key, ((AttributeValue) value).getObject());
			} else {
				flatVariables.put(key, value);
			} //end if
		} //end initializeVariable
		
	} //end inner class
	
	/**
	 * Checks only for the "${" marker; it does not check that any placeholder can be filled.
	 */
	public static boolean hasPlaceholders(String template) {
		return template.contains("${");
	}
	
	public static String fillTemplate(GlobalObjectClientBean object, String template) throws Exception {
		return fillTemplate(object, null, template);
	} //end fillTemplate
	
	public static String fillTemplate(GlobalObjectClientBean object, String template, boolean clearEmpty) throws Exception {
		return fillTemplate(object, null, template, clearEmpty);
	} //end fillTemplate
	
	public static String fillTemplate(Map<String, ?> parameters, String template) throws Exception {
		return fillTemplate(null, parameters, template);
	} //end fillTemplate
	
	public static String fillTemplate(Map<String, ?> parameters, String template, boolean clearEmpty) throws Exception {
		return fillTemplate(null, parameters, template, clearEmpty);
	} //end fillTemplate
	
	public static String fillTemplate(GlobalObjectClientBean object, Map<String, ?> parameters, String template) throws Exception  {
		return fillTemplate(object, parameters, template, false);
	} //end fillTemplate
	
	/**
	 * Later puts win: parameters override the object's extended attributes, and the built-in id,
	 * name, description and date keys override both. Only the first value of each multi-valued
	 * attribute is kept.
	 */
	public static String fillTemplate(GlobalObjectClientBean object, Map<String, ?> parameters, String template, boolean clearEmpty) throws Exception  {
		Map<String, Object> attributes = new HashMap<String, Object>();
		
		if(object != null) {
			Map<String, AttributeValue[]> metadata = object.getStructuredExtendedAttributesAll();
			
			for(Entry<String, AttributeValue[]> entry : metadata.entrySet()) {
				AttributeValue[] values = entry.getValue();
				
				if(values != null && values.length > 0)
					attributes.put(entry.getKey(), values[0]);
			} //end for
		} //end if
		
		if(parameters != null)
			attributes.putAll(parameters);
		
		if(object != null) {
			attributes.put("id", object.getId());
			attributes.put("name", object.getName());
			attributes.put("description", object.getDescription());
			attributes.put("createdate", object.getCreateDate());
			attributes.put("lastmodifydate", object.getLastModifyDate());
			attributes.put("updatedate", object.getUpdateDate());
		} //end if
		
		attributes.put("date", new Date());
		
		Context context = new Context(template, attributes, object, clearEmpty);
		
		try {
			// The double-brace pass must run first; the single-brace pattern would match "${{x}"
			// in "${{x}}" with contents "{x".
			fillPlaceholders(context, Pattern.compile("\\$\\{\\{(.+?)(?=\\}\\})\\}\\}", Pattern.DOTALL)); // ${{...}}, may span lines
			fillPlaceholders(context, Pattern.compile("\\$\\{(.+?)(?=\\})\\}")); // ${...}
		} finally {
			if(context.engineContext != null)
				context.engineContext.release();
		} //end try (engine)
		
		return context.template;
	} //end fillTemplate
	
	/**
	 * String.replace swaps every occurrence of the matched text at once; the matcher is then
	 * rebuilt on the new string and resumes after the inserted text, so placeholder syntax inside
	 * a replacement is not expanded again in this pass.
	 */
	private static void fillPlaceholders(Context context, Pattern pattern) throws Exception {
		String template = context.template;
		Matcher matcher = pattern.matcher(template);
		
		if(!matcher.find())
			return;
		
		int start;
		do {
			start = matcher.start();
			String contents = matcher.group(1);
			
			String replacement;
			if(contents.startsWith("js:"))
				replacement = fillScriptPlaceholder(context, contents);
			else
				replacement = fillVariablePlaceholder(context, contents);
			
			if(replacement != null) {
				// fill replacement
				template = template.replace(matcher.group(0), replacement);
				matcher = pattern.matcher(template);
				
				// reset matcher starting point to after replacement (because use same matcher over new string)
				start += replacement.length(); 
			}  else if(context.clearEmpty) {
				// fill with empty string
				template = template.replace(matcher.group(0), ""); 
				// The text was removed, so the next search resumes from the same start position.
				matcher = pattern.matcher(template); 
			} else {
				// let matcher continue normally
				start = matcher.end();	
			} //end if
		
			// new matches >= start
		} while(matcher.find(start));
		
		context.template = template;
	} //end fillPlaceholders
	
	/**
	 * The engine gets the unflattened attributes and is reused for later scripts in the same
	 * fillTemplate call; a null result becomes "", so script placeholders are never left in place.
	 */
	private static String fillScriptPlaceholder(Context context, String contents) throws Exception {
		if(context.engineContext == null) {
			context.engineContext = new DefaultEngineContext();
			context.engineContext.putAll(context.attributes);
		} //end if
		
		int colonIndex = contents.indexOf(':');
		String script = contents.substring(colonIndex + 1);
		
		Object result = context.engineContext.eval(script);
		
		if(result != null)
			return result.toString();
		
		return "";
	} //end fillScriptPlaceHolder
	
	/**
	 * Contents split at the first colon into variable and parameters, e.g. "price:en|#,##0.00".
	 * The variable is looked up by its lowercased name, with Beans.get as a fallback using the
	 * name as written. Null means the placeholder is left or cleared.
	 */
	private static String fillVariablePlaceholder(Context context, String contents) throws Exception {
		String variable = contents;
		String parameters = "";
		
		int colonIndex = contents.indexOf(':');
		
		if(colonIndex >= 0) {
			variable = contents.substring(0, colonIndex);
			parameters = contents.substring(colonIndex + 1);
		} //end if
		
		Object value = context.flatVariables.get(variable.toLowerCase());
		
		if(value == null && context.object != null)
			value = Beans.get(context.object.getSessionController(), context.object, variable);
		
		if(value == null)
			return null;
		
		try {
			// If the string does not parse as a date, it keeps its non-slice parameters, and the
			// string formatter's integer parsing then fails; the exception is wrapped below.
			if(value instanceof String	&& !parameters.isEmpty()) {
				if(!STRING_PARAMETER.matcher(parameters).matches()) {
					try {
						// convert to date
						value = DatatypeConverter.parseDateTime((String)value).getTime();
					} catch(Exception e) {
						// not a date, keep as string
						Log.debug(e);
					} //end try
				} //end if
			} //end if	
			
			// date variables
			if(value instanceof Date) 
				return fillDateVariablePlaceholder(parameters, (Date) value);
			
			// try numbers
			else if(value instanceof Double || value instanceof Float || value instanceof Long || value instanceof Integer) 
				return fillNumberVariablePlaceholder(parameters, value);
				
			// parse string (default)
			else 
				return fillStringVariablePlaceholder(parameters, value.toString());
		} catch(Exception e) {
			// Wraps any formatting failure with the placeholder contents and the value used.
			throw new Exception("Could not fill placeholder " + contents + " using value " + value, e);
		} //end try
	} //end fillVariablePlaceholder
	
	/**
	 * Parameters are "[languageTag|]pattern[|offset]", e.g. "de|dd.MM.yyyy|d-1". If the first
	 * segment yields no language, it is kept as the pattern, so "dd.MM.yyyy|M1" means pattern plus
	 * offset in the default locale.
	 */
	private static String fillDateVariablePlaceholder(String parameters, Date value) throws Exception {
		// get locale
		Locale locale = null;
		
		int pipeIndex = parameters.indexOf("|");
		
		if(pipeIndex > 0) {
			locale = Locale.forLanguageTag(parameters.substring(0, pipeIndex));
			
			if(locale == null || locale.getLanguage() == null || locale.getLanguage().isEmpty()) {
				locale = null;
			} else {
				parameters = parameters.substring(pipeIndex + 1);
				pipeIndex = parameters.indexOf("|");
			} //end if
		} //end if
		
		if(locale == null)
			locale = Locale.getDefault();
		
		// format date
		DateFormat df;
		Date date;
		
		if(pipeIndex > 0) {
			// with date offset
			df = new SimpleDateFormat(parameters.substring(0, pipeIndex), locale);
			
			String offset = parameters.substring(pipeIndex + 1);
			int field;
			
			// The offset is one letter naming the field, matching SimpleDateFormat letters (h is
			// the 12-hour field), then a signed amount: "d-1" subtracts a day, "M3" adds three
			// months.
			if(offset.startsWith("y")) {
				field = Calendar.YEAR;
			} else if(offset.startsWith("M")) {
				field = Calendar.MONTH;
			} else if(offset.startsWith("d")) {
				field = Calendar.DAY_OF_MONTH;
			} else if(offset.startsWith("H")) {
				field = Calendar.HOUR_OF_DAY;
			} else if(offset.startsWith("h")) {
				field = Calendar.HOUR;
			} else if(offset.startsWith("m")) {
				field = Calendar.MINUTE;
			} else if(offset.startsWith("s")) {
				field = Calendar.SECOND;
			} else
				throw new Exception("Invalid date offset " + offset);
				
			
			int amount;
			
			try {
				amount = Integer.parseInt(offset.substring(1));
			} catch(Exception e) {
				throw new Exception("Invalid date offset " + offset, e);
			} //end try
			
			Calendar cal = new GregorianCalendar();
			cal.setTime(value);
			cal.add(field, amount);
			
			date = cal.getTime();
		} else {
			// default
			df = new SimpleDateFormat(parameters, locale);
			date = value;
		} //end if
		
		return df.format(date);
	} //end fillDateVariablePlaceholder
	
	/**
	 * "de" alone uses the default pattern with German symbols; "en|#,##0.00" formats 1234.5 as
	 * "1,234.50". Doubles and floats without parameters use the default pattern with symbols for
	 * an empty language tag.
	 */
	private static String fillNumberVariablePlaceholder(String parameters, Object value) {
		// integers without parameters are returned unformatted
		if((value instanceof Long || value instanceof Integer) && parameters.length() <= 0)
			return value.toString();
		
		// get locale
		DecimalFormat df;
		
		int pipeIndex = parameters.indexOf("|");
		
		if(pipeIndex > 0) {
			df = new DecimalFormat(parameters.substring(pipeIndex + 1), new DecimalFormatSymbols(Locale.forLanguageTag(parameters.substring(0, pipeIndex))));
		} else {
			df = new DecimalFormat();
			df.setDecimalFormatSymbols(new DecimalFormatSymbols(Locale.forLanguageTag(parameters)));
		} //end if
		
		return df.format(value);
	} //end fillNumberVariablePlaceholder
		
	/**
	 * Slices are 1-based and inclusive, with an optional "f" prefix that replaces file-name-unsafe
	 * characters with "_". For "abcdef": "3" gives "abc", "-2" gives start 5 and "ef", "2,4" and
	 * "4,2" both give "bcd", and "0" clamps to 1 and keeps the whole string.
	 */
	private static String fillStringVariablePlaceholder(String parameters, String value) {
		// get filter
		boolean filter = false;
		
		if(parameters.startsWith("f")) {
			filter = true;
			parameters = parameters.substring(1);
		} //end if
		
		// parse slice
		if(!parameters.isEmpty()) {
			int sliceStart = 1; // included
			int sliceEnd = value.length(); // included
			
			int commaIndex = parameters.indexOf(",");
			
			if(commaIndex < 0) {
				int singleValue = Integer.parseInt(parameters);
				
				if(singleValue > 0)
					 sliceEnd = singleValue;
				else
					sliceStart = singleValue;
			} else {
				sliceStart = Integer.parseInt(parameters.substring(0, commaIndex));
				sliceEnd = Integer.parseInt(parameters.substring(commaIndex + 1));
			} //end if
					
			// process negative start and end x relative to end // (-3 -> .length - 3 + 1)
			if(sliceStart < 0)
				sliceStart = value.length() + sliceStart + 1;
			
			if(sliceEnd < 0)
				sliceEnd = value.length() + sliceEnd + 1;
			
			// swap start and end if start > end
			if(sliceStart > sliceEnd) {
				int temp = sliceStart;
				sliceStart = sliceEnd;
				sliceEnd = temp;
			} //end if
			
			// clear slice < 1 to 1 (x > 0 inclusive)
			if(sliceStart < 1)
				sliceStart = 1;
			
			if(sliceEnd < 1)
				sliceEnd = 1;
			
			// clear slice > length to length (already inclusive)
			if(sliceStart > value.length())
				sliceStart = value.length();
			
			if(sliceEnd > value.length())
				sliceEnd = value.length();
			
			// convert x...x (inclusive) to x...x (partly inclusive)
			sliceStart = sliceStart - 1;
			
			// empty value
			if(sliceStart < 0)
				sliceStart = 0;
			
			// substring slice
			value = value.substring(sliceStart, sliceEnd);
		} //end if
		
		// filter
		if(filter)
			value = StringModifierUtils.filterFileNameChars(value, "_");
				
		return value;
	} //end fillStringVariablePlaceholder
	
} //end class
