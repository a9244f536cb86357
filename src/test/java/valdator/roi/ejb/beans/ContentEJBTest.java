package valdator.roi.ejb.beans;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import valdator.roi.ejb.client.beans.FileObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition;
import valdator.roi.ejb.common.DbRandomAccessFile;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.SessionControllerAdmin;
import valdator.roi.server.RoiServer;
import valdator.roi.sessionfacade.beans.FileObjectSessionFacade;

/**
 * The content of files, stored block by block (blocks of 65536 bytes): written and read as
 * streams over several blocks, changed in place and shortened through the random access file,
 * and copied with the object.
 */
public class ContentEJBTest {

  private static RoiServer server;
  private static SessionController sc;
  private static FolderObjectClientBean folder;

  @BeforeAll
  public static void start() throws Exception {
    java.util.Properties settings = RoiServer.loadSettings();
    settings.setProperty("server.services", "false");
    server = new RoiServer(settings);
    server.startContainer();
    sc = SessionControllerAdmin.getSessionControllerAdmin("ContentEJBTest");
    folder = sc.getRootFolder().createPath("ContentEJBTest/" + System.currentTimeMillis());
  }

  @AfterAll
  public static void stop() throws Exception {
    server.stopContainer();
  }

  private static byte[] pattern(int length) {
    byte[] data = new byte[length];
    for (int i = 0; i < length; i++) {
      data[i] = (byte) (i * 31 + i / 65536);
    }
    return data;
  }

  private static FileObjectClientBean createFile(String name, byte[] content) throws Exception {
    FileObjectSessionFacade facade = new FileObjectSessionFacade(sc);
    facade.setWithTransaction(true);
    facade.setDestinationFolder(folder);
    facade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, name);
    facade.setContentStream(new ByteArrayInputStream(content));
    return (FileObjectClientBean) facade.create();
  }

  private static byte[] read(FileObjectClientBean file) throws Exception {
    FileObjectClientBean fresh = (FileObjectClientBean) sc.getGlobalObjectById(file.getId());
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    try (InputStream in = fresh.getContentStream()) {
      byte[] buffer = new byte[10000];
      int n;
      while ((n = in.read(buffer)) > 0) {
        out.write(buffer, 0, n);
      }
    }
    return out.toByteArray();
  }

  @Test
  public void contentOverSeveralBlocksIsWrittenChangedShortenedAndCopied() throws Exception {
    byte[] data = pattern(200000);
    FileObjectClientBean file = createFile("blocks.bin", new byte[0]);
    try (OutputStream out = file.getContentOutputStream()) {
      out.write(data);
    }
    assertEquals(200000L, ((FileObjectClientBean) sc.getGlobalObjectById(file.getId())).getContentSize());
    assertArrayEquals(data, read(file));

    // a change across the border of blocks 1 and 2, then the file shortened into block 1
    byte[] change = "changed across the block border".getBytes("UTF-8");
    DbRandomAccessFile raf = ((FileObjectClientBean) sc.getGlobalObjectById(file.getId())).getRandomAccessFile();
    raf.seek(131072 - 10);
    raf.write(change, 0, change.length);
    raf.close();
    System.arraycopy(change, 0, data, 131072 - 10, change.length);
    assertArrayEquals(data, read(file));

    raf = ((FileObjectClientBean) sc.getGlobalObjectById(file.getId())).getRandomAccessFile();
    raf.setLength(100000);
    raf.close();
    byte[] shortened = new byte[100000];
    System.arraycopy(data, 0, shortened, 0, 100000);
    assertEquals(100000L, ((FileObjectClientBean) sc.getGlobalObjectById(file.getId())).getContentSize());
    assertArrayEquals(shortened, read(file));

    // a copy gets its own content rows
    FileObjectClientBean original = (FileObjectClientBean) sc.getGlobalObjectById(file.getId());
    GlobalObjectClientBeanDefinition def = (GlobalObjectClientBeanDefinition) original.getDefinition(sc);
    def.setName("copy.bin");
    def.setAddToFolderOption(folder);
    FileObjectClientBean copy = (FileObjectClientBean) original.copy(def);
    original.getContentOutputStream().close();
    assertArrayEquals(shortened, read(copy));
    assertEquals(0, read(original).length);
  }

  @Test
  public void aFileCreatedThroughItsDefinitionGetsTheFormatOfItsName() throws Exception {
    // no format in the definition (as the Object service creates files): the create callback takes
    // the one of the extension, "bin" when it is unknown, and content can be written at once
    valdator.roi.ejb.client.beans.FileObjectClientBeanDefinition def =
        new valdator.roi.ejb.client.beans.FileObjectClientBeanDefinition(sc);
    def.setName("plain.txt");
    def.setAddToFolderOption(folder);
    FileObjectClientBean file = (FileObjectClientBean) sc.createGlobalObject(def);
    assertEquals("txt", file.getFormat().getExtension().toLowerCase());
    file.setContent(new ByteArrayInputStream("hello".getBytes("UTF-8")));
    assertArrayEquals("hello".getBytes("UTF-8"), read(file));

    def = new valdator.roi.ejb.client.beans.FileObjectClientBeanDefinition(sc);
    def.setName("noextension");
    def.setAddToFolderOption(folder);
    file = (FileObjectClientBean) sc.createGlobalObject(def);
    assertEquals("bin", file.getFormat().getExtension().toLowerCase());
  }
}
