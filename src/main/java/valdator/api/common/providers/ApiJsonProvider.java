package valdator.api.common.providers;

import javax.ws.rs.Consumes;
import javax.ws.rs.Produces;
import javax.ws.rs.ext.Provider;

import org.codehaus.jackson.jaxrs.JacksonJaxbJsonProvider;

/**
 * Reads and writes the API's request and response beans as JSON: Jackson, with the JAXB annotations
 * of the beans (XmlTransient fields such as the JSONP callback are left out) and the Jackson
 * (de)serializers of the Property classes.
 */
@Provider
@Consumes("application/json")
@Produces("application/json")
public class ApiJsonProvider extends JacksonJaxbJsonProvider {
}
