/*
 * Turns the normalised field map into search-engine syntax by appending one clause per non-empty
 * field to an existing query, in the form key:(v1 OR v2 ...). Each value becomes a raw term, a
 * quoted literal, a prefix-matching auto term or a [start TO end] range. The output depends on
 * whether the default index handler supports advanced search. When it does not (the lucene flag),
 * numbers and dates are zero-padded to fixed widths and open range bounds are filled with padded
 * extremes. Otherwise, open bounds become * and dates become day-wide timestamp ranges.
 */
package valdator.filingassistant.v2.api.providers;

import valdator.api.common.exceptions.usage.ApiInvalidParameterException;
import valdator.api.common.utils.DataTypes;
import valdator.roi.searchengine.IndexHandlerInterface;
import valdator.roi.searchengine.IndexHelper;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

class QueryBuilder {

	/**
	 * A view of one value map; dataType is taken from value, falling back to start and then end,
	 * so a pure range still gets a type.
	 */
	private static class Descriptor {

		public final Object type, value, start, end;
		public final String dataType;

		public Descriptor(Object obj) {
			Map<?, ?> map = (Map<?, ?>) obj;

			type = (String) map.get("type");
			value = map.get("value");
			start = map.get("start");
			end = map.get("end");

			dataType = DataTypes.getTypeName(null == value ? null == start ? end : start : value);
		}
	}

	private final Map<String, Object> data;
	private final IndexHandlerInterface indexHandler = IndexHelper.getIndexHandlerDefault();
	/**
	 * Set once per builder from the default index handler; every format, bound and key suffix
	 * below branches on it.
	 */
	private final boolean lucene = !indexHandler.supportsAdvancedSearch();

	public QueryBuilder(Map<String, Object> data) {
		this.data = data;
	}

	public String build(String query) {
		final StringBuilder sb = new StringBuilder(query);

		for (Map.Entry<String, Object> dataEntry : data.entrySet()) {
			String key = dataEntry.getKey();
			List<?> vals = (List<?>) dataEntry.getValue();

			if (vals.size() <= 0)
				continue;

			// Only the first value's type decides the key suffix, so a date field is expected to
			// hold only date values.
			Descriptor descriptor = new Descriptor(vals.iterator().next());

			boolean first = true;

			key = key(key, descriptor);

			sb.append(" ");

			// An empty or blank key yields a bare group with no field prefix.
			if (!key.isEmpty()) {
				sb.append(key);
				sb.append(":");
			}

			sb.append("(");

			for (Object valObj : vals) {
				if (first)
					first = false;
				else
					sb.append(" OR ");

				descriptor = new Descriptor(valObj);

				final Object type = descriptor.type;

				// Any start or end makes a range even without type range; for example, {start: 5}
				// with dataType int under lucene gives [0000000005 TO 9999999999].
				if (null != descriptor.start || null != descriptor.end || "range".equals(type)) {
					sb.append("[");
					sb.append(start(descriptor));
					sb.append(" TO ");
					sb.append(end(descriptor));
					sb.append("]");
				}

				else if (null == type || "raw".equals(type)) {
					sb.append(format(descriptor.value, descriptor.dataType));
				}

				else if ("auto".equals(type)) {
					if (lucene)
						sb.append("(");

					sb.append(auto(descriptor));

					if (lucene)
						sb.append(")");
				}

				else if ("literal".equals(type)) {
					sb.append("\"");
					// Backslashes are escaped before quotes, so the backslashes added for quotes
					// are not doubled.
					sb.append(format(descriptor.value, descriptor.dataType).replace("\\", "\\\\").replace("\"", "\\\""));
					sb.append("\"");
				}

				else {
					throw new ApiInvalidParameterException("Unknown query type: " + type);
				}
			}

			sb.append(")");
		}

		return sb.toString().trim();
	}

	private String auto(final Descriptor descriptor) {
		// Characters other than word characters and dots, plus dots next to digits, split the text
		// into words, and each word becomes a prefix term. For example, "A-12.5 x.y" splits into
		// A, 12, 5 and x.y before escaping, which gives (A* 12* 5* x.y* ) when escaping leaves
		// them unchanged.
		if (!lucene && descriptor.value instanceof String) {
			final String escaped = indexHandler
					.escape(((String) descriptor.value).replaceAll("(?U)[^\\w.]", " ").replaceAll("(?<=\\d)[.]", " ")
							.replaceAll("[.](?=\\d)", " "));
			final StringBuilder sb = new StringBuilder("(");

			for (String val : escaped.split("\\s+")) {
				if (val.isEmpty())
					continue;
				sb.append(val);
				sb.append("* ");
			}

			return sb.append(")").toString();
		}

		return format(descriptor.value, descriptor.dataType);
	}

	private String start(final Descriptor descriptor) {
		if (null != descriptor.start)
			if (!lucene && "date".equals(descriptor.dataType))
				return solrDate((Date) descriptor.start, false);
			else
				return format(descriptor.start, descriptor.dataType);

		// For an open lower bound, the advanced engine gets *, and otherwise the smallest padded
		// value is used. For long and string, the bound is zeros padded to the length of the
		// formatted end bound, so end "abc" gives "000".
		if (!lucene)
			return "*";

		switch (descriptor.dataType) {
		case "int":
			return "0000000000";
		case "double":
			return "000000000000000.0000000000";
		case "float":
			return "000000000000000.0000000000";
		case "long":
			return repeated('0', format(descriptor.end, descriptor.dataType).length());
		case "date":
			return "19700101";
		case "string":
			return repeated('0', format(descriptor.end, descriptor.dataType).length());
		case "boolean":
			return "false";
		default:
			return repeated('0', format(descriptor.end, descriptor.dataType).length());
		}
	}

	private String end(final Descriptor descriptor) {
		if (null != descriptor.end)
			if (!lucene && "date".equals(descriptor.dataType))
				return solrDate((Date) descriptor.end, true);
			else
				return format(descriptor.end, descriptor.dataType);

		if (!lucene)
			return "*";

		switch (descriptor.dataType) {
		case "int":
			return "9999999999";
		case "double":
			return "199999999999999.9999999999";
		case "float":
			return "199999999999999.9999999999";
		case "long":
			return repeated('9', format(descriptor.start, descriptor.dataType).length());
		case "date":
			return "99991231";
		case "string":
			return repeated('z', format(descriptor.start, descriptor.dataType).length());
		case "boolean":
			return "true";
		default:
			return repeated('z', format(descriptor.start, descriptor.dataType).length());
		}
	}

	private String key(String key, Descriptor descriptor) {
		key = key.trim().toLowerCase();

		if (key.isEmpty())
			return key;

		// Dates are searched on a separate derived field, so "Due " becomes "duedatedate" or
		// "due_date_range".
		if ("date".equals(descriptor.dataType))
			return key + (lucene ? "datedate" : "_date_range");
		else
			return key;
	}

	private String format(final Object value, final String dataType) {
		if (lucene)
			switch (dataType) {
			case "int":
				return new DecimalFormat("0000000000").format(value);
			case "double":
				return new DecimalFormat("000000000000000.0000000000").format(value);
			case "date":
				return new SimpleDateFormat("yyyyMMdd").format(value);
			}
		else if ("date".equals(dataType)) {
			final Date date = (Date) value;

			// A single date matches the 24 hours centred on it, from 12 hours before it to 12
			// hours after it.
			return "[" + solrDate(date, false) + " TO " + solrDate(date, true) + "]";
		}

		return value.toString();
	}

	private String solrDate(final Date date, final boolean ceil) {
		final Calendar c = Calendar.getInstance();
		c.setTime(date);

		if (ceil)
			c.add(Calendar.HOUR_OF_DAY, 12);
		else
			c.add(Calendar.HOUR_OF_DAY, -12);

		return DataTypes.dateTimeToString(c.getTime());
	}

	private String repeated(final char ch, final int len) {
		final char[] str = new char[len];
		Arrays.fill(str, ch);
		return new String(str);
	}
}
