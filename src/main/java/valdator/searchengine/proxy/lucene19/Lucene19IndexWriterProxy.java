/*
 * Lucene 1.9 writer proxy. open builds an IndexWriter on the proxy's directory with tuning values
 * from LuceneProperties; addDocument translates each LuceneField into a Lucene Field through three
 * mapping helpers, and close releases the writer.
 */
package valdator.searchengine.proxy.lucene19;

import valdator.org.apache.lucene19.analysis.Analyzer;
import valdator.org.apache.lucene19.document.Document;
import valdator.org.apache.lucene19.document.Field;
import valdator.org.apache.lucene19.index.IndexWriter;
import valdator.org.apache.lucene19.store.Directory;
import valdator.roi.ejb.common.LuceneProperties;
import valdator.roi.ejb.common.SessionController;
import valdator.searchengine.lucene19.ValdatorAnalyzer;
import valdator.searchengine.proxy.DirectoryProxy;
import valdator.searchengine.proxy.IndexWriterProxy;
import valdator.searchengine.proxy.LuceneDocument;
import valdator.searchengine.proxy.LuceneField;

public class Lucene19IndexWriterProxy extends IndexWriterProxy {

	IndexWriter indexWriter;

	public Lucene19IndexWriterProxy() {

	}

	@Override
	public void open(SessionController sessionController, DirectoryProxy directoryProxy, boolean create) throws Exception {
		Analyzer analyzer = ValdatorAnalyzer.getAnalyzer(sessionController);
		LuceneProperties lp = new LuceneProperties(sessionController);

		Directory directory = ((Lucene19DirectoryProxy) directoryProxy).getDirectory();

		// With create true a new index is started in the directory, replacing any existing one;
		// with false documents are added to the existing index.
		indexWriter = new IndexWriter(directory, analyzer, create);
		indexWriter.setMergeFactor(lp.getMergeFactor());
		indexWriter.setMaxFieldLength(lp.getMaxFieldLength());
		indexWriter.setMaxMergeDocs(lp.getMaxMergeDocs());
		indexWriter.setMaxBufferedDocs(lp.getMaxDocumentsByTransaction());
		// Compound files are switched off, so each segment is written as several separate files.
		indexWriter.setUseCompoundFile(false);
		
	}

	@Override
	public void close() throws Exception {
		if (indexWriter != null) {
			indexWriter.close();
			indexWriter = null;
		}
	}

	@Override
	public void addDocument(LuceneDocument doc) throws Exception {
		Document luceneDoc = new Document();
		// Fields are added in list order; an unknown option string makes a helper throw before
		// anything is written, and Lucene's Field constructor rejects some combinations, such as a
		// field neither stored nor indexed.
		for (LuceneField field : doc.fields) {
			Field luceneField = new Field(field.name, field.value, getStore(field.store), getIndex(field.index), getTermVector(field.termVector));
			luceneDoc.add(luceneField);
		}
		indexWriter.addDocument(luceneDoc);
	}

	@Override
	public void updateDocument(String key, String value, LuceneDocument doc) throws Exception {
		addDocument(doc);
	}

	@Override
	public void deleteDocuments(String key, String value) throws Exception {
		// not implemented for lucene 1.9
	}

	/**
	 * Maps a LuceneField term vector string to the Lucene enum by exact, case-sensitive match; any
	 * other value throws, and a null value fails on equals.
	 */
	private Field.TermVector getTermVector(String termVector) throws Exception {
		if (termVector.equals(LuceneField.TERMVECTOR_NO)) {
			return Field.TermVector.NO;
		} else if (termVector.equals(LuceneField.TERMVECTOR_YES)) {
			return Field.TermVector.YES;
		} else if (termVector.equals(LuceneField.TERMVECTOR_WITH_OFFSETS)) {
			return Field.TermVector.WITH_OFFSETS;
		} else if (termVector.equals(LuceneField.TERMVECTOR_WITH_POSITIONS)) {
			return Field.TermVector.WITH_POSITIONS;
		} else if (termVector.equals(LuceneField.TERMVECTOR_WITH_POSITIONS_OFFSETS)) {
			return Field.TermVector.WITH_POSITIONS_OFFSETS;
		} else {
			throw new Exception("Termvector not defined: " + termVector);
		}
	}

	/**
	 * Same mapping for index options, e.g. "TOKENIZED" gives Field.Index.TOKENIZED.
	 */
	private Field.Index getIndex(String index) throws Exception {
		if (index.equals(LuceneField.INDEX_NO)) {
			return Field.Index.NO;
		} else if (index.equals(LuceneField.INDEX_NO_NORMS)) {
			return Field.Index.NO_NORMS;
		} else if (index.equals(LuceneField.INDEX_TOKENIZED)) {
			return Field.Index.TOKENIZED;
		} else if (index.equals(LuceneField.INDEX_UN_TOKENIZED)) {
			return Field.Index.UN_TOKENIZED;
		} else {
			throw new Exception("Index not defined: " + index);
		}
	}

	/**
	 * Same mapping for store options, including COMPRESS for compressed stored values.
	 */
	private Field.Store getStore(String store) throws Exception {
		if (store.equals(LuceneField.STORE_NO)) {
			return Field.Store.NO;
		} else if (store.equals(LuceneField.STORE_COMPRESS)) {
			return Field.Store.COMPRESS;
		} else if (store.equals(LuceneField.STORE_YES)) {
			return Field.Store.YES;
		} else {
			throw new Exception("Store not defined: " + store);
		}
	}
	

}
