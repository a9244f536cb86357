package valdator.roi.common.utils;

import valdator.commons.logging.Log;
import valdator.commons.string.StringConverterUtils;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.ContentInterface;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.SchemaFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This class implements some handy routines for working with xml templates
 */
public final class XmlTemplateUtil {
   /**
    * Pairs a created element with the text SAX has reported for it so far. Text can arrive in
    * several characters() calls, so it is collected here and only turned into a text node at the
    * next start or end tag.
    */
   private static class ElementAndContent {
      public final Element element;

      public final StringBuilder content;

      public ElementAndContent(Element element, StringBuilder content) {
         this.element = element;
         this.content = content;
      }
   }

   /**
    * Just private constructor
    */
   private XmlTemplateUtil() {
   }

   /**
    * The method fills a map of xml templates with the given data.<br>
    * The structure of the templates has to be the same as the structure of the values of the data map that means that the keys of the maps or the
    * attributes of a list contained in the templates have to be the same as the keys that are used in the contained data.
    *
    * @param data
    *           contains the data for the template
    * @param templates
    *           each of the key-value-pairs in this map represents the name and the content of an xml-template
    * @return the filled template
    * @throws Exception
    *            if something unforeseen occurs
    */
   public static Document fillTemplate(Map<String, Object> data, Map<String, ContentInterface> templates) throws Exception {
      DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
      DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
      Document doc = docBuilder.newDocument();
      // Filling starts with the template named "root". The stack is empty, so that template's
      // first element becomes the document element.
      return fillTemplate(data, templates, "root", doc, new Stack<>());
   }

   /**
    * Examines the items of the given folder and returns a map with all xml-files.
    *
    * @param folder
    *           the folder to search in
    * @return a map with all xml-files. The key of a map entry is the name of the file without extension and the value is the file itself.
    * @throws Exception
    *            if something unforeseen occurs
    */
   public static Map<String, ContentInterface> findTemplates(final FolderObjectClientBean folder)
         throws Exception {
      Map<String, ContentInterface> result = new HashMap<>();
      for (GlobalObjectClientBean item : folder.items()) {
         if (item instanceof ContentInterface) {
            ContentInterface ci = (ContentInterface) item;
            String name = item.getName();
            String extension = "";
            // Uses the last dot, so "a.b.xml" gives the key "a.b". A name without a dot gets an
            // empty extension and is skipped. If two files map to the same key (say "x.xml" and
            // "x.XML"), the later one in items() replaces the earlier.
            int i = name.lastIndexOf(".");
            if (i >= 0) {
               extension = name.substring(i);
               name = name.substring(0, i);
            }
            if (".xml".equalsIgnoreCase(extension)) {
               result.put(name, ci);
            }
         }
      }
      return result;
   }

   /**
    * Builds an utf-8 string representation of the given document and returns it as an inputstream.
    *
    * @see XmlTemplateUtil#toStream(Document, String)
    * @param doc
    *           the document which is to be converted
    * @return an input stream which represents the filled template
    * @throws IOException
    *            an io error occurred
    */
   public static InputStream toStream(Document doc) throws IOException {
      return toStream(doc, "UTF-8");
   }

   /**
    * Builds a string representation of the given document and returns it as an inputstream.
    *
    * @param doc
    *           the document which is to be converted
    * @param encoding
    *           the character-encoding
    * @return an input stream which represents the filled template
    * @throws IOException
    *            an io error occurred
    */
   public static InputStream toStream(Document doc, String encoding) throws IOException {
      // The bytes must use the same encoding that toString writes into the XML declaration, or
      // readers would decode them wrongly.
      return new ByteArrayInputStream(toString(doc, encoding).getBytes(encoding));
   }

   /**
    * Converts a filled template to a string in the desired character-encoding
    *
    * @param doc
    *           the doc to convert
    * @param encoding
    *           the desired encoding
    * @return the filled template as a string
    * @throws IOException
    *            if something unforeseen occurs
    */
   public static String toString(Document doc, String encoding) throws IOException {
      OutputFormat format = new OutputFormat(doc);
      format.setEncoding(encoding);
      format.setIndenting(true);
      format.setIndent(2);
      format.setLineWidth(100);
      format.setPreserveSpace(true);
      format.setPreserveEmptyAttributes(true);
      StringWriter stringWriter = new StringWriter();
      new XMLSerializer(stringWriter, format).serialize(doc);
      return stringWriter.toString();
   }

   /**
    * Validates the given document against the schema.
    *
    * @param xmlCi
    *           the xml document to validate
    * @param schemaCis
    *           the schema document(s) to validate against
    * @throws Exception
    *            if something unforeseen occurs
    * @see javax.xml.validation.SchemaFactory
    */

   public static void validate(ContentInterface xmlCi, ContentInterface... schemaCis) throws Exception {
      int len = schemaCis.length;
      InputStream[] streams = new InputStream[len];
      for (int i = 0; i < len; i++) {
         streams[i] = schemaCis[i].getContentStream();
      }
      validate(xmlCi.getContentStream(), streams);
   }

   /**
    * Validates the xml resource against the schema.
    *
    * @param xmlStream
    *           the xml document to validate
    * @param schemaStreams
    *           the schema document(s) to validate against
    * @throws SAXException
    *            if validation failed with errors
    * @throws IOException
    *            if something unforeseen occurs
    * @see javax.xml.validation.SchemaFactory
    */
   public static void validate(InputStream xmlStream, InputStream... schemaStreams) throws SAXException, IOException {
      SchemaFactory factory = SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");
      int len = schemaStreams.length;
      Source[] sources = new Source[len];
      for (int i = 0; i < len; i++) {
         sources[i] = new StreamSource(schemaStreams[i]);
      }
      // The buffer and mark limit are sized to what the stream reports as available. This lets the
      // document be re-read for the log after a failure. If reset fails, that failure is only
      // logged and the original exception is still thrown.
      int size = xmlStream.available();
      xmlStream = size > 0 ? new BufferedInputStream(xmlStream, size) : new BufferedInputStream(xmlStream);
      xmlStream.mark(size);
      try {
         // All schema sources are combined into one schema. The XML is validated against them
         // together.
         factory.newSchema(sources).newValidator().validate(new StreamSource(xmlStream));
      } catch (SAXParseException e) {
         Log.warning(e);                
         Log.warning("Line: " + e.getLineNumber() + ", Column: " + e.getColumnNumber());
         
         // Rewinds to the mark so the whole document, read as UTF-8, goes to the log next to the
         // line and column of the error.
         try {
            xmlStream.reset();
            Log.warning(StringConverterUtils.toString(xmlStream, "UTF-8"));
         } catch (Exception e2) {
            Log.warning(e2);
         }
         
         throw e;
      } catch (Exception e) {
         Log.warning(e);
         
         try {
            xmlStream.reset();
            Log.warning(StringConverterUtils.toString(xmlStream, "UTF-8"));
         } catch (Exception e2) {
            Log.warning(e2);
         }
         throw e;
      }
   }

   /**
    * Parses the named template and appends the filled elements to the document, below the element on top of the stack.
    */
   private static Document fillTemplate(Map<String, Object> data, Map<String, ContentInterface> templates, String templateName,
         final Document doc, final Stack<ElementAndContent> elementStack) throws Exception {

      SAXParserFactory factory = SAXParserFactory.newInstance();

      // do not resolve external entities or DTDs
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

      SAXParser saxParser = factory.newSAXParser();
      DefaultHandler handler = new DefaultHandler() {

         @Override
         public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
            // to clear the text of possible parent content
            buildText();

            Element current = doc.createElement(qName);

            if (null != attributes) {
               try {
                  addAttributesToElement(attributes, current, data);
               } catch (Exception e) {
                  throw new SAXException("Could not process attributes for element " + qName, e);
               }
            }

            // During a nested template the stack still holds the caller's elements. The
            // sub-template's root therefore becomes a child of the element that held the
            // placeholder.
            if (!elementStack.isEmpty()) {
               elementStack.peek().element.appendChild(current);
            } else {
               doc.appendChild(current);
            }

            elementStack.push(new ElementAndContent(current, new StringBuilder()));
         }

         @Override
         public void characters(char[] ch, int start, int length) throws SAXException {
            elementStack.peek().content.append(new String(ch, start, length));
         }

         @Override
         public void endElement(String uri, String localName, String qName) throws SAXException {

            buildText();

            ElementAndContent eac = elementStack.pop();

            // if element has no content and no attributes, remove it
            Element current = eac.element;
            // Drops elements that ended up with neither attributes nor children, for example ones
            // whose only text was an unresolved placeholder. Since a child is removed before its
            // parent's end tag, empty parents are removed as well.
            if (!current.hasAttributes() && !current.hasChildNodes()) {
               if (!elementStack.isEmpty()) {
                  elementStack.peek().element.removeChild(current);
               } else {
                  doc.removeChild(current);
               }
            }
         }
         
         private void buildText() throws SAXException {
            if (elementStack.empty()) {
               return;
            }

            ElementAndContent eac = elementStack.peek();
            Element current = eac.element;

            // Text is trimmed, so whitespace-only text between tags never becomes a node.
            String content = eac.content.toString().trim();
            // Cleared so the same text is not emitted again when the next tag arrives for this
            // element, including tags of a nested template.
            eac.content.setLength(0);
            try {
               content = TemplateUtil.fillTemplate(data, content);
            } catch (Exception e) {
               throw new SAXException(e);
            }

            // Text that still holds "${" after filling is taken to be exactly one placeholder.
            // "${items}" becomes "items", which is used both as the data key and as the template
            // name. A Map value fills that template once. A List value fills it once per element,
            // and each element must be a Map. Any other value produces nothing, and the text is
            // dropped.
            if (content.contains("${")) {

               final String template = content.substring(2, content.length() - 1);
               Object value = data.get(template);

               if (value instanceof Map<?, ?>) {

                  try {
                     fillTemplate((Map<String, Object>) value, templates, template, doc, elementStack);
                  } catch (Exception e) {
                     throw new SAXException("Could not fill map template", e);
                  }

               } else if (value instanceof List<?>) {

                  for (Map<String, Object> subData : (List<Map<String, Object>>) value) {
                     try {
                        fillTemplate(subData, templates, template, doc, elementStack);
                     } catch (Exception e) {
                        throw new SAXException("Could not fill list template", e);
                     }
                  }
               }

            } else if (!content.isEmpty()) {
               current.appendChild(doc.createTextNode(content));
            }
         }
      };

      saxParser.parse(templates.get(templateName).getContentStream(), handler);
      return doc;
   }

   private static void addAttributesToElement(Attributes attributes, Element element, Map<String, Object> data) throws SAXException {
      for (int i = 0; i < attributes.getLength(); i++) {
         // Set the attribute only, if all placeholders have been filled
         // Remove the attribute completely, if nothing has been filled in
         String value = fillTemplate(data, attributes.getValue(i));
         // An attribute is kept only if every placeholder was filled. Otherwise it is left out
         // entirely rather than written half-filled.
         if (!value.contains("${")) {
            element.setAttribute(attributes.getQName(i), value);
         }
      }
   }

   private static String fillTemplate(Map<String, Object> data, String template) throws SAXException {
      try {
         return TemplateUtil.fillTemplate(data, template);
      } catch (Exception e) {
         throw new SAXException("Could not fill text template", e);
      }
   }

}

// XmlTemplateUtil
