package valdator.roi.ejb.common;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The rules by which attribute values are made from java values and texts, converted between
 * types, written as XML and put into the index (the database layer and the extended attributes
 * rest on them).
 */
public class AttributeValueTest {

	@Test
	public void valuesAreMadeByTheirJavaType() throws Exception {
		assertEquals("STRING", AttributeValue.newAttributeValueObject((Object) "x").getDataType());
		assertEquals("LONG", AttributeValue.newAttributeValueObject((Object) Long.valueOf(3)).getDataType());
		assertEquals("INTEGER", AttributeValue.newAttributeValueObject((Object) Integer.valueOf(3)).getDataType());
		assertEquals("BOOLEAN", AttributeValue.newAttributeValueObject((Object) Boolean.TRUE).getDataType());
		assertEquals("DATE", AttributeValue.newAttributeValueObject((Object) new Date()).getDataType());
		assertEquals("DOUBLE", AttributeValue.newAttributeValueObject((Object) Float.valueOf(1.5f)).getDataType());
		assertEquals("BLOB", AttributeValue.newAttributeValueObject((Object) new byte[] { 1 }).getDataType());
		assertEquals("STRING_ARRAY", AttributeValue.newAttributeValueObject((Object) new String[] { "a" }).getDataType());
		assertEquals("LONG_ARRAY", AttributeValue.newAttributeValueObject(new Long[] { 1L }).getDataType());
		assertTrue(AttributeValue.newAttributeValueObject((Object) null) instanceof AttributeValueNull);
		assertTrue(AttributeValue.newAttributeValueObject((Object) Arrays.asList("a", "b")) instanceof AttributeValueList);
		Map<String, Object> m = new HashMap<String, Object>();
		m.put("Key", Long.valueOf(1));
		AttributeValueMap avm = (AttributeValueMap) AttributeValue.newAttributeValueObject((Object) m);
		assertEquals(1L, avm.get("KEY").getLong());
		// an attribute value is taken as it is
		AttributeValue av = new AttributeValueLong(7);
		assertTrue(av == AttributeValue.newAttributeValueObject((Object) av));
	}

	@Test
	public void gettersConvertBetweenTypes() throws Exception {
		AttributeValue s = AttributeValue.newAttributeValueObject(" 42 ");
		assertEquals(42L, s.getLong());
		assertEquals(42, s.getInteger());
		assertFalse(s.getBoolean());
		assertTrue(AttributeValue.newAttributeValueObject("yes").getBoolean());
		assertTrue(AttributeValue.newAttributeValueObject(2L).getBoolean());
		assertEquals(1L, AttributeValue.newAttributeValueObject(true).getLong());
		Date d = new Date(123456789L);
		assertEquals(123456789L, AttributeValue.newAttributeValueObject(d).getLong());
		assertEquals(d, AttributeValue.newAttributeValueObject(123456789L).getDate());
		// 0 and no value are "no date"
		assertNull(AttributeValue.newAttributeValueObject(0L).getDate());
		AttributeValue none = new AttributeValueNull();
		assertEquals(0L, none.getLong());
		assertNull(none.getString());
		assertFalse(none.getBoolean());
		assertEquals(0L, none.getDateToDB(null));
		assertEquals(2.5, AttributeValue.newAttributeValueObject("2.5").getDouble(), 0.0);
		// a null string is kept as empty string
		assertEquals("", AttributeValue.newAttributeValueObject((String) null).getString());
	}

	@Test
	public void textsAreParsedByTheirDataType() throws Exception {
		assertEquals(7L, AttributeValue.newAttributeValueObject(null, "A", "LONG", null, " 7 ").getLong());
		assertTrue(AttributeValue.newAttributeValueObject(null, "A", "boolean", null, "true").getBoolean());
		assertEquals(new Date(1000L), AttributeValue.newAttributeValueObject(null, "A", "DATE", null, "1000").getDate());
		Date parsed = AttributeValue.newAttributeValueObject(null, "A", "DATE", "dd.MM.yyyy", "24.12.2020").getDate();
		assertEquals(new SimpleDateFormat("dd.MM.yyyy").parse("24.12.2020"), parsed);
		assertTrue(AttributeValue.newAttributeValueObject(null, "A", "LONG", null, "") instanceof AttributeValueNull);
		assertEquals("DIRECTORYOBJECT", AttributeValue.newAttributeValueObject(null, "A", "DIRECTORYOBJECT", null, "11000").getDataType());
		assertEquals("abc", AttributeValue.newAttributeValueObject(null, "A", null, null, "abc").getString());
		assertThrows(Exception.class, () -> AttributeValue.newAttributeValueObject(null, "A", "NOSUCHTYPE", null, "1"));
		// arrays are made from their item values
		AttributeValue arr = AttributeValue.newAttributeValueObject(null, "LONG_ARRAY", null,
				new AttributeValue[] { new AttributeValueLong(1), new AttributeValueLong(2) });
		assertArrayEquals(new Object[] { 1L, 2L }, ((AttributeValueArray) arr).getValueArray());
		assertEquals("AVLONGARRAY", ((AttributeValueArray) arr).getTableName());
	}

	@Test
	public void referencesAreIdsAndNoneIsZero() throws Exception {
		AttributeValueGlobalObjectClientBean none = new AttributeValueGlobalObjectClientBean(Long.valueOf(0));
		assertNull(none.getId());
		assertEquals(0L, none.getLong());
		assertNull(none.getGlobalObjectClientBean(null));
		AttributeValueDirectoryObjectClientBean user = new AttributeValueDirectoryObjectClientBean(Long.valueOf(11000));
		assertEquals(11000L, user.getLong());
		assertEquals("DIRECTORYOBJECT", user.getDataType());
		// references of every kind compare like the long ids they are stored as
		assertEquals(new AttributeValueLong(1).getDataTypeEquals(), user.getDataTypeEquals());
		assertEquals(new AttributeValueLong(1).getDataTypeEquals(), new AttributeValueInteger(1).getDataTypeEquals());
		assertEquals(1, AttributeValue.getDataTypeInt("DATE"));
		assertEquals(11, AttributeValue.getDataTypeInt("globalobject"));
		assertEquals(103, AttributeValue.getDataTypeInt("STRING_ARRAY"));
		assertEquals(-1, AttributeValue.getDataTypeInt("NOSUCHTYPE"));
		// unchanged values are found by value (an update leaves them out)
		assertTrue(new AttributeValueGlobalObjectClientBean(Long.valueOf(5)).equals(null, new AttributeValueLong(5)));
		assertTrue(new AttributeValueInteger(5).equals(null, new AttributeValueLong(5)));
		assertTrue(new AttributeValueDate(new Date(9)).equals(null, new AttributeValueLong(9)));
		assertTrue(new AttributeValueString(null).equals(null, new AttributeValueNull()));
		assertFalse(new AttributeValueString("a").equals(null, null));
		assertFalse(new AttributeValueLong(0).equals(null, new AttributeValueNull()));
	}

	@Test
	public void xmlTagsCarryTheDataType() throws Exception {
		assertEquals("<A DATATYPE=\"LONG\">5</A>", new AttributeValueLong(5).getXMLTag(null, "A", false));
		// references carry the id, 0 for none (the index filters on deletor:0)
		assertEquals("<DELETOR DATATYPE=\"DIRECTORYOBJECT\">0</DELETOR>",
				new AttributeValueDirectoryObjectClientBean((Long) null).getXMLTag(null, "DELETOR", false));
		assertEquals("<P DATATYPE=\"GLOBALOBJECT\">42</P>",
				new AttributeValueGlobalObjectClientBean(Long.valueOf(42)).getXMLTag(null, "P", false));
		assertNull(AttributeValue.newAttributeValueObject(null, "DELETOR", "DIRECTORYOBJECT", null, "0").getObject());
		assertEquals("<A DATATYPE=\"DATE\">1000</A>", new AttributeValueDate(new Date(1000)).getXMLTag(null, "A", false));
		assertEquals("<A DATATYPE=\"STRING\"><![CDATA[a<b]]></A>", new AttributeValueString("a<b").getXMLTag(null, "A", false));
		assertEquals("<A DATATYPE=\"STRING_ARRAY\">\n<ITEM DATATYPE=\"STRING\">x&amp;y</ITEM>\n</A>",
				new AttributeValueStringArray(new String[] { "x&y" }).getXMLTag(null, "A", false));
		assertEquals("0000000042", AttributeValue.setIntegerValue("0000000000", 42));
		assertEquals("1,5", AttributeValue.setDoubleValue("0.0", ',', 1.5));
	}

	@Test
	public void indexInfoKeysAreLowerCaseAndArraysCollect() throws Exception {
		Map<String, AttributeInfo> attributes = new HashMap<String, AttributeInfo>();
		AttributeInfo.put(attributes, "Name", "x", new AttributeValueString("x"));
		assertEquals(AttributeInfo.DataType.STRING, attributes.get("name").dataType);
		AttributeInfo.put(attributes, "ids", Arrays.asList(1L, 2L));
		assertTrue(attributes.get("ids").array);
		assertEquals(AttributeInfo.DataType.LONG, attributes.get("ids").dataType);
		AttributeInfo.putAsArray(attributes, "Tag", "a", null);
		AttributeInfo.putAsArray(attributes, "TAG", "b", null);
		assertEquals(Arrays.asList("a", "b"), attributes.get("tag").value);
		// no value and binary values are not indexed
		assertNull(AttributeInfo.getFromObject(null));
		assertNull(AttributeInfo.getFromObject(new byte[] { 1 }, new AttributeValueBlob(new byte[] { 1 })));
	}
}
