package valdator.api.common.beans.adapters;

import valdator.api.common.beans.common.Property;
import valdator.api.common.beans.common.PropertyArray;
import valdator.api.common.beans.common.PropertyBoolean;
import valdator.api.common.beans.common.PropertyDouble;
import valdator.api.common.beans.common.PropertyLong;
import valdator.api.common.beans.common.PropertyMap;

import java.io.IOException;
import java.util.Map;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.JsonSerializer;
import org.codehaus.jackson.map.SerializerProvider;

/**
 * Schreibt eine Property als JSON: PropertyMap als Objekt, PropertyArray als Liste, die übrigen
 * als ihren Wert.
 */
public class PropertySerializer extends JsonSerializer<Property> {

    @Override
    public void serialize(Property value, JsonGenerator jgen, SerializerProvider provider) throws IOException, JsonProcessingException {
        write(value, jgen);
    }

    private static void write(Property value, JsonGenerator jgen) throws IOException {
        if (value == null || value.getClass() == Property.class) {
            jgen.writeNull();
        } else if (value instanceof PropertyMap) {
            jgen.writeStartObject();
            for (Map.Entry<String, Property> entry : ((PropertyMap) value).entrySet()) {
                jgen.writeFieldName(entry.getKey());
                write(entry.getValue(), jgen);
            }
            jgen.writeEndObject();
        } else if (value instanceof PropertyArray) {
            jgen.writeStartArray();
            for (Property item : (PropertyArray) value)
                write(item, jgen);
            jgen.writeEndArray();
        } else if (value.getObject() == null) {
            jgen.writeNull();
        } else if (value instanceof PropertyLong) {
            jgen.writeNumber(value.getLong().longValue());
        } else if (value instanceof PropertyDouble) {
            jgen.writeNumber(value.getDouble().doubleValue());
        } else if (value instanceof PropertyBoolean) {
            jgen.writeBoolean(value.getBoolean().booleanValue());
        } else {
            jgen.writeString(value.getString());
        }
    }
}
