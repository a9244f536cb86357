package valdator.api.common.utils;

import valdator.api.common.beans.common.Property;
import valdator.api.common.beans.common.PropertyArray;
import valdator.api.common.beans.common.PropertyString;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.xml.bind.DatatypeConverter;

/**
 * Die Datentypen der API (string, int, long, double, float, date, boolean): Umwandlung von Werten in
 * den Java-Typ eines Datentyps und die Textform von Datumswerten. Datum mit Uhrzeit wird als ISO 8601
 * in UTC geschrieben (2015-03-01T10:00:00.000Z), ein Datum als 2015-03-01.
 */
public final class DataTypes {
    public enum Type {
        STRING("string"), INT("int"), LONG("long"), DOUBLE("double"), FLOAT("float"), DATE("date"), BOOLEAN("boolean");

        private final String name;

        private Type(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        /**
         * Liefert den Typ zu einem Namen; "integer" und "bool" werden als Alias angenommen.
         */
        public static Type fromName(String name) {
            if ("integer".equals(name))
                return INT;
            if ("bool".equals(name))
                return BOOLEAN;
            for (Type type : values()) {
                if (type.name.equals(name))
                    return type;
            }
            throw new IllegalArgumentException("Unknown type: " + name);
        }
    }

    private static final String DATE_PATTERN = "yyyy-MM-dd";
    private static final String DATE_TIME_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    private DataTypes() {
    }

    public static String canonicalTypeName(String name) {
        return Type.fromName(name).getName();
    }

    /**
     * Name des Datentyps eines Java-Werts; null und unbekannte Klassen gelten als string.
     */
    public static String getTypeName(Object value) {
        if (value instanceof Integer)
            return Type.INT.getName();
        if (value instanceof Long)
            return Type.LONG.getName();
        if (value instanceof Double)
            return Type.DOUBLE.getName();
        if (value instanceof Float)
            return Type.FLOAT.getName();
        if (value instanceof Date)
            return Type.DATE.getName();
        if (value instanceof Boolean)
            return Type.BOOLEAN.getName();
        return Type.STRING.getName();
    }

    public static Object convert(String type, Object value) {
        return convert(Type.fromName(type), value);
    }

    /**
     * Wandelt den Wert in den Java-Typ des Datentyps; Property-Werte werden zuvor ausgepackt. Ein Wert,
     * der sich nicht umwandeln lässt, wirft IllegalArgumentException.
     */
    public static Object convert(Type type, Object value) {
        if (value instanceof Property)
            value = Property.unwrap(value);
        if (value == null)
            return null;
        switch (type) {
        case STRING:
            if (value instanceof Date)
                return dateTimeToString((Date) value);
            if (value instanceof GlobalObjectClientBean)
                return String.valueOf(Objects.getId((GlobalObjectClientBean) value));
            return value.toString();
        case INT:
            return value instanceof Number ? Integer.valueOf(((Number) value).intValue()) : Integer.valueOf(value.toString().trim());
        case LONG:
            if (value instanceof Date)
                return Long.valueOf(((Date) value).getTime());
            return value instanceof Number ? Long.valueOf(((Number) value).longValue()) : Long.valueOf(value.toString().trim());
        case DOUBLE:
            return value instanceof Number ? Double.valueOf(((Number) value).doubleValue()) : Double.valueOf(value.toString().trim());
        case FLOAT:
            return value instanceof Number ? Float.valueOf(((Number) value).floatValue()) : Float.valueOf(value.toString().trim());
        case BOOLEAN:
            if (value instanceof Boolean)
                return value;
            if ("true".equalsIgnoreCase(value.toString().trim()))
                return Boolean.TRUE;
            if ("false".equalsIgnoreCase(value.toString().trim()))
                return Boolean.FALSE;
            throw new IllegalArgumentException("Not a boolean: " + value);
        case DATE:
            if (value instanceof Date)
                return value;
            if (value instanceof Number)
                return new Date(((Number) value).longValue());
            try {
                return stringToDateTime(value.toString());
            } catch (ParseException e) {
                throw new IllegalArgumentException("Unparseable date: " + value, e);
            }
        default:
            throw new IllegalArgumentException("Unknown type: " + type);
        }
    }

    /**
     * Packt einen ausgehenden Wert als Property des Datentyps ein; Listen Element für Element.
     */
    public static Object wrap(String type, Object value) {
        if (value == null)
            return null;
        if (value instanceof Iterable<?> || value instanceof Object[]) {
            PropertyArray array = new PropertyArray();
            for (Object item : value instanceof Object[] ? java.util.Arrays.asList((Object[]) value) : (Iterable<?>) value)
                array.add(wrap(type, item));
            return array;
        }
        Object converted = convert(type, value);
        if (converted instanceof Date)
            return new PropertyString(dateTimeToString((Date) converted));
        return Property.valueOf(converted);
    }

    public static String dateToString(Date date) {
        return new SimpleDateFormat(DATE_PATTERN).format(date);
    }

    public static String dateTimeToString(Date date) {
        SimpleDateFormat format = new SimpleDateFormat(DATE_TIME_PATTERN);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    /**
     * Liest ein Datum (2015-03-01); ein Wert mit Uhrzeit wird wie bei stringToDateTime gelesen.
     */
    public static Date stringToDate(String value) throws ParseException {
        if (value == null)
            return null;
        if (value.trim().length() > DATE_PATTERN.length())
            return stringToDateTime(value);
        SimpleDateFormat format = new SimpleDateFormat(DATE_PATTERN);
        format.setLenient(false);
        return format.parse(value.trim());
    }

    /**
     * Liest Datum mit Uhrzeit nach ISO 8601 (2015-03-01T10:00:00.000Z, auch mit Zeitzone oder ohne
     * Millisekunden); ein Datum ohne Uhrzeit gilt als Mitternacht in der lokalen Zeitzone.
     */
    public static Date stringToDateTime(String value) throws ParseException {
        if (value == null)
            return null;
        try {
            Calendar calendar = DatatypeConverter.parseDateTime(value.trim());
            return calendar.getTime();
        } catch (IllegalArgumentException e) {
            throw new ParseException("Unparseable date/time: " + value, 0);
        }
    }
}
