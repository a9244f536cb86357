package valdator.roi.parser.mail;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.MailObjectClientBean;
import valdator.roi.ejb.common.ContentInterface;
import valdator.roi.ejb.common.MailFilterBean;
import valdator.roi.ejb.common.MailFilterUtils;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.SessionControllerAdmin;
import valdator.roi.server.OwnDatabase;
import valdator.roi.server.RoiServer;

/**
 * A mail (.eml) imported as the mail content task and the mail servers import it: a mail object in
 * the folder, its attachments objects of their own.
 */
public class EmlParserTest {

  private static RoiServer server;
  private static SessionController sc;

  @BeforeAll
  public static void start() throws Exception {
    server = OwnDatabase.startContainer("roi_p4_mail");
    sc = SessionControllerAdmin.getSessionControllerAdmin("EmlParserTest");
  }

  @AfterAll
  public static void stop() throws Exception {
    server.stopContainer();
  }

  @Test
  public void emlBecomesAMailObjectWithItsAttachment() throws Exception {
    FolderObjectClientBean folder = sc.getRootFolder().createPath("EmlParserTest");
    // a mail with a text and an attachment
    EmlParser emlParser = new EmlParser(sc);
    emlParser.setDestinationFolder(folder);
    emlParser.setInputStream(EmlParserTest.class.getResourceAsStream("report.eml"));
    emlParser.setMailStatus("inbox");
    MailObjectClientBean mail = emlParser.doParse();
    emlParser.cleanUp();

    assertEquals("Report", mail.getSubject());
    assertEquals(mail.getId(), folder.getItemsNoFolder()[0].getId());
    GlobalObjectClientBean[] attachments = mail.getMailAttachments();
    assertEquals(1, attachments.length);
    assertEquals("report.txt", attachments[0].getName());
    assertEquals("Figures of the year.", ((ContentInterface) attachments[0]).getContentString().trim());
  }

  /** an inline picture of an HTML body: its full cid reference is rewritten whole, no "@host" tail left */
  @Test
  public void anInlinePicturesReferenceIsRewrittenWhole() throws Exception {
    FolderObjectClientBean folder = sc.getRootFolder().createPath("EmlParserTestInline");
    EmlParser emlParser = new EmlParser(sc);
    emlParser.setDestinationFolder(folder);
    emlParser.setInputStream(EmlParserTest.class.getResourceAsStream("inline.eml"));
    emlParser.setMailStatus("inbox");
    MailObjectClientBean mail = emlParser.doParse();
    emlParser.cleanUp();

    String html = ((ContentInterface) mail.getMailBodies()[0]).getContentString();
    assertTrue(html.contains("cid:uuid"), html);
    assertFalse(html.contains("@example.org"), html);
  }

  /** a move filter whose destination already holds an item of the mail's name: the mail stays in a folder */
  @Test
  public void aMailMovedOntoATakenNameIsNotLost() throws Exception {
    FolderObjectClientBean inbox = sc.getRootFolder().createPath("EmlParserTestMove/inbox");
    FolderObjectClientBean dest = sc.getRootFolder().createPath("EmlParserTestMove/dest");
    EmlParser emlParser = new EmlParser(sc);
    emlParser.setDestinationFolder(inbox);
    emlParser.setInputStream(EmlParserTest.class.getResourceAsStream("report.eml"));
    emlParser.setMailStatus("inbox");
    MailObjectClientBean mail = emlParser.doParse();
    emlParser.cleanUp();
    dest.createPath(mail.getName());

    MailFilterBean moveAction = new MailFilterBean();
    moveAction.destFolder = dest;
    new MailFilterUtils().performFilterActions(moveAction, null, null, mail);

    FolderObjectClientBean[] parents = mail.getParents();
    assertTrue(parents != null && parents.length == 1, "the mail is in no folder");
    assertEquals(inbox.getId(), parents[0].getId());
  }
}
