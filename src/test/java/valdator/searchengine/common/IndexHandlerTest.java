package valdator.searchengine.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import valdator.autoupdate.common.DatabaseTools;
import valdator.roi.autoupdate.common.RecreateIndexHelper;
import valdator.roi.ejb.client.beans.FileObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.ConnectionUtils;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.ServiceUtils;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.SessionControllerAdmin;
import valdator.roi.searchengine.IndexHandlerInterface;
import valdator.roi.searchengine.IndexHelper;
import valdator.roi.server.RoiServer;
import valdator.roi.sessionfacade.beans.FileObjectSessionFacade;
import valdator.searchengine.autoupdate.recurring.RecreateIndexPhase1;
import valdator.searchengine.autoupdate.recurring.RecreateIndexPhase2;
import valdator.searchengine.proxy.DirectoryProxy;
import valdator.searchengine.proxy.HitsProxy;
import valdator.searchengine.proxy.IndexSearcherProxy;
import valdator.searchengine.proxy.IndexWriterProxy;
import valdator.searchengine.proxy.LuceneDocument;
import valdator.searchengine.proxy.LuceneField;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Full-text search from the start: files indexed by the text index service and found with
 * indexSearch, with Lucene 1.9 and, after the recreation steps switched the engine, Lucene 4
 * (database and data folder of server.properties).
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class IndexHandlerTest {

	private static RoiServer server;
	private static SessionController sc;
	private static FolderObjectClientBean base;
	private static long run = System.currentTimeMillis();

	@BeforeAll
	public static void start() throws Exception {
		// as the web application's ServerStartedServlet does: the autoupdate's second phase and the
		// services wait for it
		System.setProperty("valdator.roi.server.Started", "true");
		server = new RoiServer(RoiServer.loadSettings());
		server.startContainer();
		long end = System.currentTimeMillis() + 300000;
		while (!ServiceUtils.autoupdateFinished() && System.currentTimeMillis() < end) {
			Thread.sleep(500);
		}
		assertTrue(ServiceUtils.autoupdateFinished(), "autoupdate finished");
		sc = SessionControllerAdmin.getSessionControllerAdmin("IndexHandlerTest");
		base = sc.getRootFolder().createPath("P5SearchTest/" + run);
	}

	@AfterAll
	public static void stop() throws Exception {
		if (server != null) {
			server.stopContainer();
		}
	}

	private static FileObjectClientBean createFile(String word) throws Exception {
		FileObjectSessionFacade facade = new FileObjectSessionFacade(sc);
		facade.setWithTransaction(true);
		facade.setDestinationFolder(base);
		facade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, word + ".txt");
		facade.setContentStream(new ByteArrayInputStream(("a text about the " + word + " of the island").getBytes("UTF-8")));
		return (FileObjectClientBean) facade.create();
	}

	/**
	 * Waits until indexSearch(query) does (or no longer does) return the id; the search fails
	 * until the text index service has written the index for the first time.
	 */
	private static boolean waitFound(String query, Long id, boolean found) throws Exception {
		long end = System.currentTimeMillis() + 180000;
		Exception last = null;
		while (System.currentTimeMillis() < end) {
			try {
				Vector hits = sc.indexSearch(query, 100);
				if (hits.contains(id.toString()) == found) {
					return true;
				}
			} catch (Exception e) {
				last = e;
			}
			Thread.sleep(500);
		}
		if (last != null) {
			throw last;
		}
		return false;
	}

	/**
	 * Switches the search engine the way an administrator's recreation request does at the next
	 * start: the recreation info for phase 1, whose step empties the index and queues every object,
	 * then phase 2, which applies the engine's settings.
	 */
	private static void recreateIndexWith(String engine) throws Exception {
		if (engine.equals(LuceneUtils.getSearchEngine(sc))) {
			return;
		}
		String deployPath = System.getProperty("jboss.server.home.dir") + "/deploy";
		RecreateIndexHelper.createRecreateInfo(1, engine);
		try (Connection conn = new ConnectionUtils(sc).getConnection()) {
			DatabaseTools dbTools = new DatabaseTools(conn);
			dbTools.beginTransaction();
			new RecreateIndexPhase1().runUpdate(dbTools, deployPath);
			dbTools.commitTransaction();
		}
		RoiTransactionHandler rth = new RoiTransactionHandler();
		rth.begin();
		new RecreateIndexPhase2().runUpdate(sc, deployPath);
		rth.end();
		try (IndexHandlerInterface handler = IndexHelper.getIndexHandlerDefault()) {
			handler.closeGlobalIndexSearch();
		}
		assertEquals(engine, LuceneUtils.getSearchEngine(sc));
	}

	private static int hits(DirectoryProxy directory, String query) throws Exception {
		IndexSearcherProxy searcher = directory.openIndexSearcher(sc);
		try {
			HitsProxy hits = searcher.search(sc, query);
			return hits.length();
		} finally {
			searcher.close();
		}
	}

	/**
	 * Exports the database index into dir and counts the hits there. The program exports from the
	 * text index service's own thread, between its batches; here the service may still work off
	 * the objects that other tests queued and write the index while it is copied, so an export or a
	 * copy that can't be read is tried again (the export recopies what changed).
	 */
	private static int exportedHits(File dir, String query) throws Exception {
		long end = System.currentTimeMillis() + 120000;
		while (true) {
			try {
				DirectoryProxy db = DirectoryProxy.getInstance(sc);
				db.exportIndex(sc, "roiTextIndex", dir.getPath(), false);
				DirectoryProxy fs = DirectoryProxy.getInstance(sc);
				fs.openIndexFsDirectory(sc, dir.getPath(), false);
				return hits(fs, query);
			} catch (IOException e) {
				if (System.currentTimeMillis() > end) {
					throw e;
				}
				Thread.sleep(1000);
			}
		}
	}

	@Test
	@Order(1)
	public void lucene19FindsNewFileAndDropsDeletedOne() throws Exception {
		recreateIndexWith(LuceneUtils.LUCENE_VERSION_1_9);
		String word = "quokkaone" + run;
		FileObjectClientBean file = createFile(word);
		assertTrue(waitFound(word, file.getId(), true), "found after indexing");
		// the extended search asks for the classes of the object's chain
		assertTrue(waitFound(word + " AND ancestors:globalobject", file.getId(), true), "found by a super class");
		file.delete(null);
		assertTrue(waitFound(word, file.getId(), false), "gone after delete");
	}

	@Test
	@Order(2)
	public void highlightingMarksTheWord() throws Exception {
		try (IndexHandlerInterface handler = IndexHelper.getIndexHandlerDefault()) {
			String html = handler.buildHighlighting(sc, "a text about the wombat of the island", "wombat", false);
			assertTrue(html.matches("(?s).*<[^>]+>wombat</[^>]+>.*"), html);
		}
	}

	@Test
	@Order(3)
	public void exportedIndexAndImportedCopyKeepTheHits() throws Exception {
		String word = "quokkathree" + run;
		FileObjectClientBean file = createFile(word);
		assertTrue(waitFound(word, file.getId(), true), "found after indexing");

		File dir = new File(System.getProperty("jboss.server.home.dir"), "indexexport" + run);
		assertEquals(1, exportedHits(dir, word));

		String copy = "P5ImportTest" + run;
		DirectoryProxy imported = DirectoryProxy.getInstance(sc);
		imported.importIndex(sc, copy, dir.getPath(), false);
		imported.openIndexDbDirectory(sc, copy, false, true);
		assertEquals(1, hits(imported, word));
	}

	@Test
	@Order(4)
	public void lucene4AfterRecreationFindsFilesAndTermsAndDropsDeletedOne() throws Exception {
		String old = "quokkafour" + run;
		FileObjectClientBean oldFile = createFile(old);
		assertTrue(waitFound(old, oldFile.getId(), true), "found with lucene 1.9");

		recreateIndexWith(LuceneUtils.LUCENE_VERSION_4_8_1);
		assertTrue(waitFound(old, oldFile.getId(), true), "found again after the recreation");

		String word = "quokkafive" + run;
		FileObjectClientBean file = createFile(word);
		assertTrue(waitFound(word, file.getId(), true), "found after indexing");
		// the terms of the field in each matching document, in their order
		List<String> terms = sc.getIndexTerms("content", word, 100);
		assertEquals(1, terms.size());
		assertTrue(terms.get(0).contains(word), terms.get(0));
		file.delete(null);
		assertTrue(waitFound(word, file.getId(), false), "gone after delete");
	}

	// the highlighted text is HTML, so the text around the marks is escaped
	@Test
	@Order(5)
	public void lucene4HighlightingEscapesTheText() throws Exception {
		try (IndexHandlerInterface handler = IndexHelper.getIndexHandlerDefault()) {
			String html = handler.buildHighlighting(sc, "fish & chips for the wombat", "wombat", false);
			assertTrue(html.startsWith("fish &amp; chips for the <"), html);
		}
	}

	private static void renameIndexFile(String index, String from, String to) throws Exception {
		try (Connection conn = new ConnectionUtils(sc).getConnection();
				PreparedStatement ps = conn.prepareStatement("update INDEX_DOCUMENT_T set NAME = ? where DIRECTORY_NAME = ? and NAME = ?")) {
			ps.setString(1, to);
			ps.setString(2, index);
			ps.setString(3, from);
			assertEquals(1, ps.executeUpdate());
		}
	}

	// an index whose reader cannot be opened for a moment stays as it is, and one of the other
	// engine is created anew
	@Test
	@Order(6)
	public void anIndexWhoseReaderFailsToOpenIsNotCreatedAnew() throws Exception {
		String index = "P5ReaderTest" + run, word = "quokkasix" + run;
		DirectoryProxy directory = DirectoryProxy.getInstance(sc);
		directory.openIndexDbDirectory(sc, index, false, false);
		IndexWriterProxy writer = directory.openIndexWriter(sc, true);
		LuceneDocument doc = new LuceneDocument();
		doc.add(new LuceneField("content", "a text about the " + word, LuceneField.STORE_YES, LuceneField.INDEX_TOKENIZED, LuceneField.TERMVECTOR_NO));
		writer.addDocument(doc);
		writer.close();
		String file;
		try (Connection conn = new ConnectionUtils(sc).getConnection();
				PreparedStatement ps = conn.prepareStatement("select NAME from INDEX_DOCUMENT_T where DIRECTORY_NAME = ? and NAME like '\\_%'")) {
			ps.setString(1, index);
			ResultSet rs = ps.executeQuery();
			assertTrue(rs.next());
			file = rs.getString(1);
		}
		// one file of the index cannot be read while the indexer opens it
		renameIndexFile(index, file, "away" + file);
		assertThrows(Exception.class, () -> {
			try (IndexHandlerInterface handler = IndexHelper.getIndexHandlerDefault()) {
				handler.openForIndexing(sc, index);
				handler.prepareWrite(sc, true);
			}
		});
		renameIndexFile(index, "away" + file, file);
		assertEquals(1, hits(directory, word));

		// the Lucene 1.9 segments file that a switch of engine leaves is no index of Lucene 4
		String other = "P5OtherEngineTest" + run;
		try (Connection conn = new ConnectionUtils(sc).getConnection();
				PreparedStatement ps = conn.prepareStatement("insert into INDEX_DOCUMENT_T (ID, NAME, DIRECTORY_NAME) values (?, ?, ?)")) {
			ps.setLong(1, LuceneUtils.getSequenceId(sc));
			ps.setString(2, "segments");
			ps.setString(3, other);
			ps.executeUpdate();
		}
		try (IndexHandlerInterface handler = IndexHelper.getIndexHandlerDefault()) {
			handler.openForIndexing(sc, other);
			handler.prepareWrite(sc, true);
		}
		DirectoryProxy created = DirectoryProxy.getInstance(sc);
		created.openIndexDbDirectory(sc, other, false, false);
		assertEquals(0, hits(created, word));
	}
}
