package valdator.roi.parser.mail;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.ByteArrayInputStream;
import java.util.Properties;

import javax.mail.Session;
import javax.mail.internet.MimeBodyPart;

import org.junit.jupiter.api.Test;

/**
 * The attachment names of mail parts without a plain file name (RFC 2231 parameters), as the mail
 * import falls back to them.
 */
public class RFC2231ParserTest {

  private static MimeBodyPart part(String headers) throws Exception {
    return new MimeBodyPart(new ByteArrayInputStream((headers + "\r\n\r\nbody").getBytes("US-ASCII")));
  }

  @Test
  public void continuedAndEncodedSegmentsAreJoinedInOrder() throws Exception {
    RFC2231Parser parser = new RFC2231Parser();
    // segments out of order, the first one extended with its charset, the last one plain
    MimeBodyPart p = part("Content-Type: application/pdf\r\n"
        + "Content-Disposition: attachment;\r\n filename*1*=%C3%BCfung;\r\n filename*0*=UTF-8''Pr;\r\n filename*2=\".pdf\"");
    assertEquals("Pr\u00fcfung.pdf", parser.getAttachmentName(p));
  }

  @Test
  public void nameOfTheContentTypeWhenTheDispositionHasNone() throws Exception {
    RFC2231Parser parser = new RFC2231Parser();
    assertEquals("r\u00e9sum\u00e9.txt", parser.getAttachmentName(part(
        "Content-Type: text/plain; name*=iso-8859-1'fr'r%E9sum%E9.txt\r\nContent-Disposition: attachment")));
    assertNull(parser.getAttachmentName(part("Content-Type: text/plain\r\nContent-Disposition: inline")));
  }
}
