package valdator.tools.structure;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class MakeGroupAndACLFromPathTest {

  @TempDir
  Path dir;

  // a folder named with "&" or an umlaut that holds only files gets an ACL and its groups,
  // in files the importer can parse
  @Test
  public void eachFolderOfTheStructureFindsItsAclAndGroups() throws Exception {
    Path start = dir.resolve("S");
    Files.createDirectories(start.resolve("A&B"));
    Files.createFile(start.resolve("A&B").resolve("f.txt"));
    Files.createDirectories(start.resolve("\u00c4").resolve("x"));
    new MakeGroupAndACLFromPath(start.toString(), dir.resolve("out").toString(), "READ,NOT").createXML();

    Document structure = parse(dir.resolve("out-Struktur.xml"));
    Document groupsAndAcls = parse(dir.resolve("out-GRPAndACL.xml"));
    Set<String> names = texts(groupsAndAcls.getElementsByTagName("Name"));
    Set<String> acls = texts(structure.getElementsByTagName("ACL"));
    assertEquals(4, acls.size(), acls.toString());
    assertTrue(acls.contains("ACL_S-A&B") && acls.contains("ACL_S-\u00c4-x"), acls.toString());
    assertTrue(names.containsAll(acls), names.toString());
    assertTrue(names.contains("GRP_S-A&B_READ") && names.contains("GRP_S-A&B_NOT"), names.toString());
  }

  private static Document parse(Path file) throws Exception {
    return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file.toFile());
  }

  private static Set<String> texts(NodeList list) {
    Set<String> texts = new HashSet<String>();
    for (int i = 0; i < list.getLength(); i++) {
      texts.add(list.item(i).getTextContent());
    }
    return texts;
  }
}
