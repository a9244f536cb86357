/*
 * Builds an XML ObjectList that updates one object's attributes, then sends it through the
 * inherited XML parse service. Callers name the target with setObject and gather values with
 * addAttribute before calling doWs. doWs writes the target's lookup tag and then one tag per
 * stored attribute. It stores the text with setXml and then calls doParsXMLService with the
 * transaction id, so setObject must come before doWs.
 */
package valdator.ngos.dynawebservices.client.utils.filing;

import valdator.agceptit.dynawebservices.client.beans.LoginResponseBean;
import valdator.agceptit.dynawebservices.client.common.DynaWebservicesException;
import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.ngos.dynawebservices.client.beans.common.ObjectLookupBean;
import valdator.ngos.dynawebservices.client.beans.parsexml.ParseXMLResponseBean;
import valdator.ngos.dynawebservices.client.utils.common.WsXmlParserUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

public class WsUpdateObject extends WsXmlParserUtils {

    /**
     * Maps each attribute name to its value; doWs emits tags in Hashtable key-enumeration order,
     * which need not match the order the attributes were added.
     */
    private Hashtable attribute = new Hashtable<String, Object>();
    /**
     * Object being updated; doWs reads its class name for the enclosing tag, so it must be set
     * first.
     */
    private ObjectLookupBean object = null;

    public WsUpdateObject(LoginResponseBean loginResponseBean, String transactionId,
                          MetaDb metaDb)
    {
        super(loginResponseBean, transactionId, metaDb);
    }

    public ParseXMLResponseBean doWs() throws DynaWebservicesException {

        StringBuffer sb = new StringBuffer();
        sb.append("<ObjectList>\n");
        sb.append("<" + object.getClassName() + ">\n");
        // The target's own lookup tag is written under the name "Update", ahead of the attribute
        // tags.
        sb.append(createTagFromObjectLookupBean(object, "Update"));
        Enumeration en = attribute.keys();
        while (en.hasMoreElements()) {
            String attr = (String) en.nextElement();
            Object o = attribute.get(attr);
            // Only String, ObjectLookupBean and Date values produce output; a value of any other
            // type has no branch and is skipped.
            if (o instanceof String) {
                // Text values are escaped, so a value "a&b" for Name is written as
                // <Name>a&amp;b</Name>.
                sb.append("<" + attr + ">" + escapeXmlText((String) o) + "</" + attr + ">\n");
            } else if (o instanceof ObjectLookupBean) {
                sb.append(createTagFromObjectLookupBean((ObjectLookupBean) o, attr));
            } else if (o instanceof Date) {
                // A fresh formatter per date gives a 14-digit year-to-seconds value in the JVM
                // default time zone, and the Format attribute tells the service which pattern was
                // used.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                sb.append(
                        "<" + attr + " Format=\"" + "yyyyMMddHHmmss" + "\">" + sdf.format(
                                (Date) o) + "</" + attr + ">\n");
            }
        }
        sb.append("</" + object.getClassName() + ">\n");
        sb.append("</ObjectList>\n");

        // The XML has to be stored before the parse call, because doParsXMLService is given only
        // the transaction id.
        setXml(sb.toString());

        ParseXMLResponseBean parseXMLResponseBean = doParsXMLService(getTransactionId());

        return parseXMLResponseBean;
    }

    public void setObject(ObjectLookupBean object) {
        this.object = object;
    }

    /**
     * Replaces the five XML special characters, so "a<b & 'c'" becomes "a&lt;b &amp;
     * &apos;c&apos;".
     */
    private static String escapeXmlText(String value) {
        // The capacity starts at the input length; each escaped character grows the builder as
        // needed.
        StringBuilder out = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&apos;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }

    /**
     * ADD AttributeName and Value of this Attribute. An existing value for the same name is replaced.
     *
     * @param attributeName The AttributeName
     * @param object        The Object with the Value. (Must be String, Date or ObjectLookupBean)
     */
    public void addAttribute(String attributeName, Object object) {

        // A null name or value is dropped without notice, which also avoids the
        // NullPointerException a Hashtable throws on null keys or values.
        if (attributeName != null && object != null) {
            if (attribute.containsKey(attributeName)) {
                attribute.remove(attributeName);
            }
            attribute.put(attributeName, object);
        }
    }

}
