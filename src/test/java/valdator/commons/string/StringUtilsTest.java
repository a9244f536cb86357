package valdator.commons.string;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;

import org.junit.jupiter.api.Test;

/**
 * The cutting, replacing and base64 rules the callers (edit masks, download servlet, mail
 * parser, login) rely on.
 */
class StringUtilsTest
{
  private final StringUtils su = new StringUtils();

  @Test
  void positionsAndDelimiters()
  {
    // RoiDownloadServlet: "/123/name.pdf" at position 2 gives the id
    assertEquals("123", su.getStringFromPos("/123/name.pdf", "/", 2));
    assertEquals("", su.getStringFromPos("/123", "/", 1));
    assertEquals("5", su.getStringFromPos("5||true", "||", 1));
    assertEquals("true", su.getStringFromPos("5||true", "||", 2));
    assertNull(su.getStringFromPos("a;b", ";", 3), "CreateBaseStructure stops at null");
    assertNull(su.strTrim(null));
    assertEquals("a b", su.strTrim("  a b "));
    assertEquals("  x", su.strTrimRight("  x  ", " "));

    assertEquals("Name", su.getStringFrommTrenner("<$F{Name}><$F{City}>", "$F{", "}", 1));
    assertEquals("City", su.getStringFrommTrenner("<$F{Name}><$F{City}>", "$F{", "}", 2));
    assertNull(su.getStringFrommTrenner("<$F{Name}>", "$F{", "}", 2));
    assertNull(su.getStringFrommTrenner("[open", "[", "]", 1));

    assertArrayEquals(new String[] { "1;a", "2;b" }, su.getStringArrayFromString("1;a$//$2;b", "$//$"));
    assertEquals(0, su.getStringArrayFromString(null, "$//$").length);
    assertEquals("a;b", su.getStringFromStringArray(new String[] { "a", "b" }, ";"));
    assertEquals(2, StringReaderUtils.tokenizer("x$//$$//$y$//$", "$//$").size());
  }

  @Test
  void replacingIsLiteral()
  {
    assertEquals("a.b.c", su.strReplace("a$b$c", "$", "."));
    assertEquals("x[0]x", su.strReplace("x.*x", ".*", "[0]"));
    assertEquals("XX", su.strReplace("aaaa", "aa", "X"), "non-overlapping, left to right");
    assertEquals("/start/a/servlet", su.strReplaceFirst("/servlet/a/servlet", "/servlet", "/start"));
    assertEquals("re_ a_b_c_.eml", su.strReplaceToFilename("re: a/b\\c?.eml"));
    assertEquals("&lt;a href=&quot;x&quot;&gt;&amp;", su.encodeHtml("<a href=\"x\">&"));
  }

  @Test
  void base64RoundTripAndDetection() throws Exception
  {
    String text = "user||0123456789abcdef0123456789abcdef0123456789abcdef0123456789";
    String b64 = su.encodeToBase64(text);
    assertTrue(b64.contains("\n"), "lines of 76 characters");
    assertEquals(text, su.decodeFromBase64(b64));
    assertTrue(su.isBase64(b64));
    assertTrue(su.isBase64(new ByteArrayInputStream(b64.getBytes())));
    assertFalse(su.isBase64("Content-Type: text/plain\n\nhello"));
    assertFalse(su.isBase64("abc"), "length not a multiple of 4");
    assertFalse(su.isBase64("ab=c"), "data after padding");
    assertEquals("0aff", su.toHexString(new byte[] { 10, -1 }));
  }
}
