package valdator.api.common.beans.adapters;

import valdator.api.common.beans.common.Property;
import valdator.api.common.beans.common.PropertyArray;
import valdator.api.common.beans.common.PropertyBoolean;
import valdator.api.common.beans.common.PropertyDouble;
import valdator.api.common.beans.common.PropertyLong;
import valdator.api.common.beans.common.PropertyMap;
import valdator.api.common.beans.common.PropertyString;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.DeserializationContext;
import org.codehaus.jackson.map.JsonDeserializer;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * Liest JSON in Property-Objekte: Objekte werden zu PropertyMap, Listen zu PropertyArray, Zahlen
 * zu PropertyLong/PropertyDouble, Wahrheitswerte zu PropertyBoolean, Texte zu PropertyString.
 */
public class PropertyDeserializer extends JsonDeserializer<Property> {
    private static final ObjectMapper mapper = new ObjectMapper();

    /**
     * Parst einen JSON-String.
     *
     * @param toParse JSON-String
     * @return Property-Struktur, null bei JSON null oder nicht lesbarem Text
     */
    public static Property deserializeProperty(String toParse) {
        if (toParse == null)
            return null;
        try {
            return toProperty(mapper.readTree(toParse));
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public Property deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException, JsonProcessingException {
        return toProperty(jp.readValueAsTree());
    }

    private static Property toProperty(JsonNode node) {
        if (node == null || node.isNull() || node.isMissingNode())
            return null;
        if (node.isObject()) {
            PropertyMap map = new PropertyMap();
            Iterator<Map.Entry<String, JsonNode>> fields = node.getFields();
            while (fields.hasNext()) {
                Map.Entry<String, JsonNode> field = fields.next();
                map.put(field.getKey(), toProperty(field.getValue()));
            }
            return map;
        }
        if (node.isArray()) {
            PropertyArray array = new PropertyArray(node.size());
            for (JsonNode item : node)
                array.add(toProperty(item));
            return array;
        }
        if (node.isIntegralNumber())
            return new PropertyLong(node.getLongValue());
        if (node.isNumber())
            return new PropertyDouble(node.getDoubleValue());
        if (node.isBoolean())
            return new PropertyBoolean(node.getBooleanValue());
        return new PropertyString(node.getTextValue());
    }
}
