package valdator.tools.csvtoxml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class CreateNewUserXMLFromCsvTest {

  @TempDir
  Path dir;

  @Test
  public void turnsEachCsvUserIntoUserXml() throws Exception {
    Path csv = dir.resolve("users.csv");
    Files.write(csv, ("NewUserKeywords;UserName;Password;GivenName;FamilyName;AddToGroup\n"
        + "CreateNewUser;jdoe;secret;;Doe;staff, ,sales\n"
        + "some other line\n"
        + "CreateNewUser;mmuster;pw2;Max;Muster;\n").getBytes("ISO-8859-1"));
    new CreateNewUserXMLFromCsv().createXML(csv.toString(), dir.toString());

    String xml = new String(Files.readAllBytes(dir.resolve("jdoe.xml")), "ISO-8859-1");
    assertTrue(xml.contains("<NewUser>\n     <UserName>jdoe</UserName>\n     <Password>secret</Password>\n"), xml);
    // the empty given name keeps the columns in place
    assertTrue(xml.contains("<GivenName></GivenName>\n     <FamilyName>Doe</FamilyName>"), xml);
    assertEquals(2, xml.split("<DirectoryGroupObject>").length - 1, xml);
    assertTrue(xml.contains("ClassName=\"DirectoryGroupObject\">sales</Update>"), xml);
    assertTrue(xml.trim().endsWith("</ObjectList>"), xml);

    String xml2 = new String(Files.readAllBytes(dir.resolve("mmuster.xml")), "ISO-8859-1");
    assertTrue(xml2.contains("<GivenName>Max</GivenName>"), xml2);
    assertFalse(new File(dir.toFile(), "some other line.xml").exists());
  }

  // the XML declares ISO-8859-15, so its bytes are ISO-8859-15 and its values escaped
  @Test
  public void writesAnUmlautAndAnAmpersandAsTheXmlDeclares() throws Exception {
    Path csv = dir.resolve("users.csv");
    Files.write(csv, ("NewUserKeywords;UserName;Password;FamilyName;DirectoryUserDescription\n"
        + "CreateNewUser;jmueller;secret;M\u00fcller;R&D\n").getBytes(Charset.defaultCharset()));
    new CreateNewUserXMLFromCsv().createXML(csv.toString(), dir.toString());
    String xml = new String(Files.readAllBytes(dir.resolve("jmueller.xml")), "ISO-8859-15");
    assertTrue(xml.contains("<FamilyName>M\u00fcller</FamilyName>"), xml);
    assertTrue(xml.contains("<DirectoryUserDescription>R&amp;D</DirectoryUserDescription>"), xml);
  }

  // the PRM variant keeps the columns after two empty fields, and without Verband its
  // menu entries name no folder ${PKM} that only a Verband defines
  @Test
  public void prmKeepsTheColumnsAfterTwoEmptyFieldsAndWithoutVerbandNeedsNoPkm() throws Exception {
    Path csv = dir.resolve("prm.csv");
    Files.write(csv, ("NewUserKeywords;UserName;Password;GivenName;EmailAddresses;FamilyName\n"
        + "CreateNewUser;jdoe;secret;;;Doe\n").getBytes("ISO-8859-1"));
    new CreateNewUserXMLFromCsvPRM().createXML(csv.toString(), dir.toString());
    String xml = new String(Files.readAllBytes(dir.resolve("jdoe.xml")), "ISO-8859-15");
    assertTrue(xml.contains("<FamilyName>Doe</FamilyName>"), xml);
    assertFalse(xml.contains("${PKM}"), xml);
  }
}
