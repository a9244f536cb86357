/*
 * Builds, refreshes and reads back the extracted text stored for repository objects.
 * createDocumentTextThreaded does the core work. It locks the object id in a static lock pool,
 * opens a transaction and reloads the object through a shared session that connect creates lazily.
 * It then decides whether text must be made, fetches content from the index handler, strips an
 * optional type header, stores the result as a document text and stamps it with the source's
 * reference date. When the content arrives as a zip, it also stores OCR page images and possibly a
 * PDF. The other create methods fill in defaults or run the core on another thread, and the
 * getDocumentText methods create or fetch the text, then read it back through a configurable
 * parser or as a bounded raw stream.
 */
package valdator.roi.ejb.common;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.commons.logging.Log;
import valdator.commons.statistic.SystemStatistic;
import valdator.commons.string.StringConverterUtils;
import valdator.commons.string.StringModifierUtils;
import valdator.commons.system.SystemProperties;
import valdator.commons.utils.KeyLockPool;
import valdator.commons.utils.TempFile;
import valdator.documentservice.client.common.DefaultDocumentServiceStatisticHolder;
import valdator.documentservice.client.common.DocumentServiceStatisticHolder;
import valdator.roi.common.utils.TemplateUtil;
import valdator.roi.ejb.client.beans.DocumentTextObjectClientBean;
import valdator.roi.ejb.client.beans.FileObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBeanDefinition;
import valdator.roi.ejb.messaging.common.MessageUtils;
import valdator.roi.preview.PreviewHelperGateway;
import valdator.roi.preview.PreviewInterface;
import valdator.roi.searchengine.IndexHandlerInterface;
import valdator.roi.searchengine.IndexHelper;
import valdator.roi.sessionfacade.beans.FileObjectSessionFacade;

import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Date;
import java.util.Hashtable;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.imageio.ImageIO;

public class DocumentTextHelper {

	/**
	 * Shared session used by every instance and by the static parser lookup; connect creates it
	 * once and later only reconnects it.
	 */
	private static SessionController sc = null;

	/**
	 * Monitor held by connect, so only one thread at a time can create or reconnect the shared
	 * session.
	 */
	public static Object connectLock = new Object();

	/**
	 * Per-object-id locks that keep two threads from generating text for the same object at once.
	 */
	private static KeyLockPool<String> lockPool = new KeyLockPool<String>();

	/**
	 * Statistic sinks: common is used for the create decision, and create is used for the
	 * conversion steps and file deletions.
	 */
	private final DocumentServiceStatisticHolder statistic;

	@Deprecated
	public DocumentTextHelper() {
		statistic = new DefaultDocumentServiceStatisticHolder();
	}

	public DocumentTextHelper(DocumentServiceStatisticHolder statistic) {
		this.statistic = statistic;
	}

	public DocumentTextObjectClientBean createDocumentText(GlobalObjectClientBean globalObject, boolean updateIfNeeded, boolean createIfNeeded, boolean forceCreate)
			throws Exception {
		return createDocumentTextThreaded(globalObject, updateIfNeeded, createIfNeeded, forceCreate);
	}

	public DocumentTextObjectClientBean createDocumentText(GlobalObjectClientBean globalObject, String textFormat, boolean updateIfNeeded, boolean createIfNeeded,
			boolean forceCreate) throws Exception {
		return createDocumentTextThreaded(globalObject, textFormat, updateIfNeeded, createIfNeeded, forceCreate);
	}

	/**
	 * Reads inFile as a zip and copies the first non-directory entry named content.txt, in any
	 * letter case, to a new temp file, which it returns. It returns null when no such entry
	 * exists, and the caller then keeps inFile itself as the text. Any exception is swallowed, so
	 * unreadable input also yields whatever tf held at that point.
	 */
	private File unzipContentTxt(File inFile) throws Exception {
		File tf = null;
		try {

			FileOutputStream fos = null;
			ZipEntry entry = null;
			ZipInputStream zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(inFile)));
			while ((entry = zis.getNextEntry()) != null) {
				if (!entry.isDirectory()) {
					if (entry.getName().equalsIgnoreCase("content.txt")) {
						int size;
						byte[] buffer = new byte[2048];

						tf = TempFile.createTempFile(6000000L);
						fos = new FileOutputStream(tf);

						// Reading stops at the end of the current entry, not the end of the
						// archive.
						while ((size = zis.read(buffer, 0, buffer.length)) != -1) {
							fos.write(buffer, 0, size);
						}
						fos.flush();
						fos.close();
						break;
					}
				}
			}
			zis.close();
			return tf;
		} catch (Exception roiex) {
		}
		return tf;
	}

	public DocumentTextObjectClientBean createDocumentTextThreaded(GlobalObjectClientBean globalObject, boolean updateIfNeeded, boolean createIfNeeded,
			boolean forceCreate) throws Exception {
		return createDocumentTextThreaded(globalObject, "TXT", updateIfNeeded, createIfNeeded, forceCreate);
	}

	/**
	 * Content objects are compared by their last content change and all others by their last
	 * modify date; the same date is later written onto the text.
	 */
	private static Date getReferenceDate(GlobalObjectClientBean globalObjectClientBean) throws Exception {
		if (globalObjectClientBean instanceof ContentInterface) {
			return ((ContentInterface) globalObjectClientBean).getLastContentModifyDate();
		} else
			return globalObjectClientBean.getLastModifyDate();
	}

	/**
	 * The text is fresh when the reference date is not after the text's content date, so equal
	 * timestamps count as fresh. A missing text is never fresh.
	 */
	public static boolean isFresh(GlobalObjectClientBean globalObjectClientBean, DocumentTextObjectClientBean documentTextObjectClientBean) throws Exception {
		if (documentTextObjectClientBean != null) {
			return !getReferenceDate(globalObjectClientBean).after(documentTextObjectClientBean.getLastContentModifyDate());
		} else {
			return false;
		}
	}

	public boolean documentTextNeedsUpdate(GlobalObjectClientBean globalObjectClientBean, DocumentTextObjectClientBean documentTextObjectClientBean) throws Exception {
		return !isFresh(globalObjectClientBean, documentTextObjectClientBean);
	}

	public DocumentTextObjectClientBean createDocumentTextThreaded(final GlobalObjectClientBean globalObject, final String textFormat, boolean updateIfNeeded,
			boolean createIfNeeded, boolean forceCreate) throws Exception {
		return createDocumentTextThreaded(globalObject, textFormat, null, updateIfNeeded, createIfNeeded, forceCreate);
	}

	/**
	 * Returns null in three cases: the lock is busy in pure lookup mode, the index handler yields
	 * no content, or the object is itself a document text. Otherwise it returns the existing,
	 * updated or new text bean.
	 */
	public DocumentTextObjectClientBean createDocumentTextThreaded(final GlobalObjectClientBean globalObjectParam, final String textFormat, final String[] additionalParams,
			boolean updateIfNeeded, boolean createIfNeeded, boolean forceCreate) throws Exception {

		// The lock is released in the finally block below only when one of the branches here has
		// acquired it; the early return happens before the try.
		final String key = globalObjectParam.id();
		// without any create/update request only try the lock and give up if it is taken
		if (updateIfNeeded == true || createIfNeeded == true || forceCreate == true)
			lockPool.lock(key);
		else if (lockPool.tryLock(key) == false)
			return null;


		try {
			// Leaving this block without commit, as the EMPTY branch does, ends the transaction
			// uncommitted.
			try (Transaction txInner = new Transaction(TransactionProperties.getBuildIndexTransactionTimeout())) {
				connect();

				GlobalObjectClientBean globalObjectClientBean = globalObjectParam;
				DocumentTextObjectClientBean documentTextObjectClientBean = null;

				// Reloads the object by id through the shared session, so the decisions below use
				// its current stored state rather than the caller's bean.
				globalObjectClientBean = sc.getGlobalObjectById(globalObjectParam.getId());

				// Document text objects get no text of their own; documentTextObjectClientBean
				// stays null and is returned after commit.
				if (!(globalObjectClientBean instanceof DocumentTextObjectClientBean)) {

					documentTextObjectClientBean = globalObjectClientBean.getDocumentText();

					boolean makeText = false;
					// Text is made when forceCreate is set, when no text exists and createIfNeeded
					// is set, or when a text exists, updateIfNeeded is set and the text is stale.
					// For example, an existing text with only createIfNeeded set is returned
					// unchanged.
					if (documentTextObjectClientBean != null) {
						if (updateIfNeeded) {
							makeText = documentTextNeedsUpdate(globalObjectClientBean, documentTextObjectClientBean);
						}
					}
					if (forceCreate || (documentTextObjectClientBean == null && createIfNeeded)) {
						makeText = true;
					}

					if (makeText) {
						if (statistic.common.logInfo())
							statistic.common.info("create new text", globalObjectClientBean.getId() + "", null);

						// Taken before conversion and stamped onto the text afterwards, so the
						// next isFresh check passes unless the source changes again.
						Date timestamp = getReferenceDate(globalObjectClientBean);
						File contentFile = null;
						try {

							try (IndexHandlerInterface ihi = IndexHelper.getIndexHandler(statistic)) {
								log("START", globalObjectClientBean, statistic.create);

								Hashtable<String, String> ht = null;
								// Extra parameters are joined with "|" under one key; for example,
								// {"a","b"} becomes "a|b". With none given, ht stays null.
								if ((additionalParams != null) && (additionalParams.length > 0)) {
									ht = new Hashtable<String, String>();
									ht.put("AdditionalParams", StringConverterUtils.join(additionalParams, "|"));
								}

								contentFile = ihi.getContent(sc, globalObjectClientBean, globalObjectClientBean.getId(), textFormat, ht);

								if (contentFile != null) {
									log("SUCCESS", globalObjectClientBean, statistic.create);
									if (statistic.common.logDebug())
										statistic.common.debug("content-file: " + contentFile.getAbsolutePath(), null, null);
								} else {
									// no content: leave without committing
									log("EMPTY", globalObjectClientBean, statistic.create);
									return null;
								}
							}
						} catch (Exception roiex) {
							// A failed conversion still produces a stored text: a header line with
							// type error, followed by the exception text.
							log("FAILED", globalObjectClientBean, statistic.create);

							String content = "valdator.documentservice.TXTType:error\n";
							content = content + StringConverterUtils.toString(roiex);

							contentFile = TempFile.createTempFile(600000L);
							FileWriter writer = new FileWriter(contentFile);
							writer.write(content);
							writer.close();

							statistic.create.error("error converting text", globalObjectClientBean.getId() + "", null);
						}

						// Makes sure an empty file exists for the reading steps below.
						if (contentFile == null) {
							contentFile = TempFile.createTempFile(6000000L);
							FileWriter writer = new FileWriter(contentFile);
							writer.close();
						}

						// Re-establishes the object's session if needed before the following
						// repository calls.
						globalObjectClientBean.getSessionController().reconnectIfNeeded();

						File orgFile = contentFile;

						// When the content is a zip holding content.txt, that entry becomes the
						// text, and the zip stays in orgFile for the preview and PDF steps.
						File unzipFile = unzipContentTxt(contentFile);
						if (unzipFile != null)
							contentFile = unzipFile;

						globalObjectClientBean.getSessionController().reconnectIfNeeded();

						String txtType = null;

						try (FileInputStream fis = new FileInputStream(contentFile); InputStreamReader isr = new InputStreamReader(fis, "UTF-8"); BufferedReader bReader = new BufferedReader(isr);) {
							// an optional first line carries the text type; the rest is copied without it
							String line = bReader.readLine();
							if (line != null && line.startsWith("valdator.documentservice.TXTType:")) {
								// The prefix is 33 characters long, so
								// "valdator.documentservice.TXTType:error" yields "error".
								txtType = line.substring(33);
								// Moves the raw file position to the header's length plus two, and
								// the pipe below reads fis directly from there. This skips the
								// header line and anything the reader had buffered.
								fis.getChannel().position(line.length() + 2);
							} else {
								fis.getChannel().position(0);
							}

							File tmpFile = TempFile.createTempFile(6000000L);
							try (OutputStream fos = new FileOutputStream(tmpFile)) {
								// The type comparison ignores case, so the "error" header written
								// on failure gets this marker line before the copied content.
								if ("ERROR".equalsIgnoreCase(txtType)) {
									fos.write("ValdatorCoreDocumentTextException\r\n\r\n".getBytes(SystemProperties.getCharsetName()));
								}
								StringConverterUtils.pipe(fis, fos);


								if (statistic.create.logDebug())
									statistic.create.debug("delete(1)-file: ", contentFile.getAbsolutePath(), globalObjectClientBean.getId() + "", null);
								// Deletes the source of the copy, which is either the extracted
								// entry or the original content file, and continues with the copy.
								contentFile.delete();

								contentFile = tmpFile;
							}
						}


						if (documentTextObjectClientBean == null) {
							documentTextObjectClientBean = globalObjectClientBean.addDocumentText(contentFile, txtType);
						} else {
							documentTextObjectClientBean = globalObjectClientBean.updateDocumentText(documentTextObjectClientBean, contentFile, txtType);
						}

						// Stamps the text with the reference date captured before conversion.
						setTimestamp(documentTextObjectClientBean, timestamp);
						GlobalObjectClientBean newPdfFile = null;
						// Only zipped OCR results have page images and a PDF. The new PDF object
						// receives the same text, and the zip is deleted afterwards. For non-zip
						// content, orgFile was already deleted as contentFile above.
						if (unzipFile != null) {
							savePreview(orgFile, globalObjectClientBean, timestamp);
							newPdfFile = savePDF(orgFile, globalObjectClientBean);
							if (newPdfFile != null) {
								newPdfFile.addDocumentText(contentFile, txtType);
							}
							if (statistic.create.logDebug())
								statistic.create.debug("delete(2)-file: ", contentFile.getAbsolutePath(), globalObjectClientBean.getId() + "", null);
							orgFile.delete();
						}

						// The stored copy is no longer needed once it has been added or updated;
						// deletion errors are ignored.
						if (contentFile != null) {
							if (contentFile.exists()) {
								try {
									if (statistic.create.logDebug())
										statistic.create.debug("delete(3)-file: ", contentFile.getAbsolutePath(), globalObjectClientBean.getId() + "", null);
									contentFile.delete();
								} catch (Exception ex) {
								}
							}
						}

						// The parser is chosen from the text's name extension; with none
						// configured, no post-processing runs.
						DocumentTextPlainTextParserInterface dtptpIface = getPlainTextParser(documentTextObjectClientBean);
						if (dtptpIface != null) {
							dtptpIface.postProcess(documentTextObjectClientBean, globalObjectClientBean);
						}
					} else {
						if (statistic.create.logInfo())
							statistic.create.info("no new text has to be generated", globalObjectClientBean.getId() + "", null);
					}
				}

				txInner.commit();
				return documentTextObjectClientBean;
			}
		} finally {
			lockPool.unlock(key);
		}

	}

	/**
	 * Runs only when the preview module is installed and set to use OCR previews. Each image_
	 * entry is decoded, re-encoded as JPEG and handed over as the master image of its page.
	 * Afterwards the page count is logged and sent as an EVENT_PAGE_OCR cloud event. Failures are
	 * swallowed, so text creation goes on.
	 */
	private void savePreview(File orgFile, GlobalObjectClientBean globalObjectClientBean, Date timestamp) throws Exception {
		PreviewHelperGateway phg = new PreviewHelperGateway();
		if (phg.isPreviewInstalled()) {
			PreviewInterface pi = phg.getPreviewInterface();
			if (pi.shouldUsePreviewFromOcr()) {
				try {
					ZipEntry entry = null;

					ZipInputStream zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(orgFile)));
					int pageAmount = 0;

					while ((entry = zis.getNextEntry()) != null) {
						if (!entry.isDirectory()) {
							if (entry.getName().toLowerCase().startsWith("image_")) {
								File tf = TempFile.createTempFile(6000000L);
								BufferedImage image = ImageIO.read(zis);
								ImageIO.write(image, "jpg", tf);
								// page number is taken from "image_<page>.<ext>"
								String n = entry.getName();
								n = n.substring(n.indexOf("_") + 1);
								n = n.substring(0, n.indexOf("."));
								int page = Integer.parseInt(n);
								pageAmount++;

								pi.createMasterImage(page, globalObjectClientBean, tf, timestamp);

								tf.delete();
							}
						}
					}
					zis.close();

					log("OCR (" + pageAmount + ")", globalObjectClientBean, statistic.create);

					try {
						MessageUtils mu = new MessageUtils();
						mu.sendCloudEvent("" + globalObjectClientBean.getId(), globalObjectClientBean.getSessionController().getLoginUserId(), "EVENT_PAGE_OCR", "OCR", pageAmount, "OCR: "
								+ globalObjectClientBean.getId());
					} catch (Exception ex) {
					}
				} catch (Exception roiex) {
				}
			}
		}
	}

	/**
	 * Stores the zip's output.pdf according to OCR settings, or returns null. With overwrite on
	 * and conversion off, only content objects whose format is application/pdf qualify. The
	 * object's class must also be listed in OCRPdfClassNames, compared ignoring case. Any error is
	 * printed and gives null.
	 */
	private GlobalObjectClientBean savePDF(File orgFile, GlobalObjectClientBean globalObjectClientBean) throws Exception {
		GlobalObjectClientBean newObject = null;
		try {

			MetaDb metaDb = globalObjectClientBean.getSessionController().getMetaDbInstance();
			String baseKey = "MAIN_MODULE_MANAGEMENT/documentservice/control/services/settings/ocr/";

			boolean overWrite = false;
			try {
				// A missing or unreadable property leaves the flag false.
				overWrite = Boolean.valueOf(metaDb.getSimplePropertyValue(baseKey + "OCRPdfOverwriteExistingFile")[0]);
			} catch (Exception ex) {
			}

			if (overWrite) {
				boolean allowConversion = false;
				try {
					allowConversion = Boolean.valueOf(metaDb.getSimplePropertyValue(baseKey + "OCRPdfAllowConversion")[0]);
				} catch (Exception ex) {
				}

				if (allowConversion == false) {
					if (!(globalObjectClientBean instanceof ContentInterface))
						return null;

					ContentInterface ci = (ContentInterface) globalObjectClientBean;
					if (!"application/pdf".equals(ci.getFormat().getMimeType())) {
						return null;
					}
				}
			}

			String[] classNames = null;
			try {
				classNames = metaDb.getSimplePropertyValue(baseKey + "OCRPdfClassNames");
			} catch (Exception ex) {
			}
			boolean shouldBeConverted = false;
			String className = globalObjectClientBean.getClassName();

			if (classNames != null) {
				for (String cn : classNames) {
					if (cn.equalsIgnoreCase(className)) {
						shouldBeConverted = true;
						break;
					}
				}
			}
			// A missing class list means no object qualifies.
			if (shouldBeConverted == false)
				return null;

			ZipEntry entry = null;
			try (ZipInputStream zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(orgFile)));) {
				String pdfName = metaDb.getSimplePropertyValue(baseKey + "OCRPdfSaveAs")[0];

				while ((entry = zis.getNextEntry()) != null) {
					if (!entry.isDirectory()) {
						if (entry.getName().toLowerCase().equals("output.pdf")) {

							RoiFileSystem rfs = new RoiFileSystem(globalObjectClientBean.getSessionController());
							GlobalObjectClientBean owExistObj = null;
							if (overWrite) {
								owExistObj = globalObjectClientBean;
							}

							// The OCRPdfSaveAs template is filled from the object, filtered for
							// file-name characters, and its last extension is replaced; for
							// example, "scan.tif" becomes "scan.pdf". The result is then made
							// unique among the main object's parents.
							pdfName = TemplateUtil.fillTemplate(globalObjectClientBean, pdfName);
							pdfName = StringModifierUtils.filterFileNameChars(pdfName);
							if (pdfName.lastIndexOf(".") > -1)
								pdfName = pdfName.substring(0, pdfName.lastIndexOf("."));
							pdfName = pdfName + ".pdf";
							String uniqueName = rfs.getUniqueName(globalObjectClientBean.getMainObject().getParents(), owExistObj, pdfName);

							FileObjectSessionFacade fosf = new FileObjectSessionFacade(globalObjectClientBean.getSessionController());
							fosf.setWithTransaction(true);
							// Create mode puts a new file into the main object's first parent.
							// Overwrite mode makes the PDF a new version of the object itself,
							// with history forced.
							if (!overWrite) {
								fosf.setDestinationFolder(globalObjectClientBean.getMainObject().getParents()[0]);
							} else {
								fosf.setGlobalObject(globalObjectClientBean);
								fosf.setSystemOption("forceMakeHistory", "true");
								fosf.setFormat(globalObjectClientBean.getSessionController().getFormatByFileName(uniqueName));
							}

							fosf.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, uniqueName);

							// The zip stream is positioned at output.pdf, so the facade reads just
							// that entry's bytes.
							fosf.setContentStream(zis);

							if (overWrite) {
								fosf.update();
							} else {
								// Only create mode returns an object, and that object carries the
								// source object as an attachment.
								newObject = fosf.create();
								newObject.setAttachments(new GlobalObjectClientBean[] { globalObjectClientBean });
							}
							break;
						}
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return newObject;
	}

	public DocumentTextObjectClientBean createDocumentTextInSeparateTransaction(final GlobalObjectClientBean globalObject, final String textFormat, boolean updateIfNeeded,
			boolean createIfNeeded, boolean forceCreate) throws Exception {
		return createDocumentTextInSeparateTransaction(globalObject, textFormat, null, updateIfNeeded, createIfNeeded, forceCreate);
	}

	/**
	 * Runs the core method on a fresh single-thread executor with a new helper sharing this
	 * statistic holder, and blocks until it finishes. An exception from the core reaches the
	 * caller wrapped by Future.get.
	 */
	public DocumentTextObjectClientBean createDocumentTextInSeparateTransaction(final GlobalObjectClientBean globalObject, final String textFormat, final String[] additionalParams,
			boolean updateIfNeeded, boolean createIfNeeded, boolean forceCreate) throws Exception {
		ExecutorService executorService = Executors.newSingleThreadExecutor();

		DocumentTextObjectClientBean dto = executorService.submit(new Callable<DocumentTextObjectClientBean>() {
			@Override
			public DocumentTextObjectClientBean call() throws Exception {
				return new DocumentTextHelper(statistic).createDocumentTextThreaded(globalObject, textFormat, additionalParams, updateIfNeeded, createIfNeeded, forceCreate);
			}
		}).get();
		executorService.shutdown();

		return dto;
	}

	public String getDocumentText(GlobalObjectClientBean globalObject, boolean updateIfNeeded, boolean createIfNeeded, int maxBytes) throws Exception {
		return getDocumentText(globalObject, updateIfNeeded, createIfNeeded, maxBytes, false);
	}

	/**
	 * Returns null for document text objects, and also when no text could be created or found.
	 */
	public String getDocumentText(GlobalObjectClientBean globalObject, boolean updateIfNeeded, boolean createIfNeeded, int maxBytes, boolean forceCreate) throws Exception {
		String s = null;
		if (!(globalObject instanceof DocumentTextObjectClientBean)) {
			DocumentTextObjectClientBean dto = createDocumentText(globalObject, updateIfNeeded, createIfNeeded, forceCreate);
			s = getDocumentText(dto, globalObject, maxBytes);
		}
		return s;
	}

	/**
	 * The default limit is 5 * 1024 * 1024 = 5242880 units. The MaxDocumentSize property overrides
	 * it, and a missing or non-numeric value keeps the default.
	 */
	public String getDocumentText(DocumentTextObjectClientBean dto, GlobalObjectClientBean globalObject) throws Exception {

		int maxAmount = 5 * 1024 * 1024;

		try {
			MetaDb metaDb = globalObject.getSessionController().getMetaDbInstance();

			maxAmount = Integer.parseInt(metaDb.getSimplePropertyValue("MAIN_MODULE_MANAGEMENT/textindexservice/control/syncdata/indexer/MaxDocumentSize")[0]);
		} catch (Exception ex) {
			Log.debug(ex);
		}

		return getDocumentText(dto, globalObject, maxAmount);
	}

	/**
	 * A configured parser decides how the stored text becomes plain text; otherwise the raw
	 * content stream is read with the limit.
	 */
	public String getDocumentText(DocumentTextObjectClientBean dto, GlobalObjectClientBean globalObject, int maxBytes) throws Exception {
		String s = null;
		if (dto != null) {
			DocumentTextPlainTextParserInterface dtptpIface = getPlainTextParser(dto);
			if (dtptpIface != null) {
				s = dtptpIface.getPlainText(dto, globalObject, maxBytes);
			} else {
				s = getTextFromInputStream(dto.getContentStream(), maxBytes);
			}
		}
		return s;
	}

	/**
	 * The extension is everything after the first dot, so "text.ocr.txt" gives "ocr.txt". If the
	 * lookup fails, for example when the shared session is not yet connected, a warning is logged
	 * and null is returned. A configured class that cannot be loaded or instantiated throws.
	 */
	public static DocumentTextPlainTextParserInterface getPlainTextParser(DocumentTextObjectClientBean documentTextObjectClientBean) throws Exception {
		DocumentTextPlainTextParserInterface dtptpIface = null;
		String className = null;


		try {
			String dtoName = documentTextObjectClientBean.getName();
			String dtoExtension = dtoName.substring(dtoName.indexOf(".") + 1);
			MetaDb metaDb = sc.getMetaDbInstance();
			className = metaDb.getString("MAIN_MODULE_MANAGEMENT/documentservice/control/common/documenttexthandler/" + dtoExtension + "/PlainTextParserClass");
		} catch (Exception ex) {
			Log.warning(ex);
		}
		if (className != null) {
			Class<?> clazz = Class.forName(className);
			dtptpIface = (DocumentTextPlainTextParserInterface) clazz.newInstance();
		}

		return dtptpIface;
	}

	public String getDocumentRawText(GlobalObjectClientBean globalObject, boolean updateIfNeeded, boolean createIfNeeded, int maxBytes, boolean forceCreate) throws Exception {
		String s = null;
		if (!(globalObject instanceof DocumentTextObjectClientBean)) {
			DocumentTextObjectClientBean dto = createDocumentText(globalObject, updateIfNeeded, createIfNeeded, forceCreate);
			if (dto != null) {
				s = getTextFromInputStream(dto.getContentStream(), maxBytes);
			}
		}
		return s;
	}

	/**
	 * Counts characters, not bytes, and checks only after each block is appended, so the result
	 * can exceed the limit by up to one block. For example, with maxBytes 1500, two full blocks
	 * give 2048 chars > 1500, so 2048 chars plus "...." are returned. A limit of -1 reads
	 * everything, and a null stream gives "".
	 */
	private String getTextFromInputStream(InputStream is, int maxBytes) throws IOException {
		StringBuffer text = new StringBuffer();
		if (is != null) {
			try (InputStreamReader isr = new InputStreamReader(is, SystemProperties.getCharset())) {
				char[] cbuf = new char[1024];
				int read, amount = 0;
				while ((read = isr.read(cbuf, 0, cbuf.length)) >= 0) {
					text.append(cbuf, 0, read);
					amount += read;
					if ((maxBytes != -1) && (amount > maxBytes)) {
						text.append("....");
						break;
					}
				}
			}
		}
		return text.toString();
	}

	/**
	 * The first call logs in as the configured system user with service authentication. A failed
	 * login leaves the session null without an error, and later calls only reconnect an existing
	 * session.
	 */
	public static void connect() throws Exception {
		synchronized (connectLock) {

			if (sc == null) {
				try {

					RoiProperties rp = new RoiProperties();

					CredentialObject credential = new CredentialObject();
					credential.setUserName(rp.getRoiSystemUser());
					credential.setAuthInterface(new ServiceAuthInterface());
					credential.setModulInfo("DocumentTextHelper");

					sc = SessionController.connect(credential);

				} catch (Exception ex) {
					sc = null;
				}
			} else {
				sc.reconnectIfNeeded();
			}
		}
	}

	private static void log(String tag, GlobalObjectClientBean globalObjectClientBean, SystemStatistic statistic) throws Exception {
		if (statistic.logInfo()) {
			statistic.info("DocumentText - " + tag + ": " + globalObjectClientBean.getName(), globalObjectClientBean.getId() + "", null);
		}
	}

	/**
	 * Writes the date into both the last-modify and last-content-modify attributes; the content
	 * date is what isFresh compares against the source.
	 */
	private void setTimestamp(GlobalObjectClientBean globalObject, Date timestamp) throws Exception {
		GlobalObjectClientBeanDefinition def = (GlobalObjectClientBeanDefinition) globalObject.getNewDefinition(globalObject.getSessionController());

		def.setAttribute(GlobalObjectClientBean.LASTMODIFYDATE_ATTRIBUTE, AttributeValue.newAttributeValueObject(timestamp));
		def.setAttribute(FileObjectClientBean.LASTCONTENTMODIFYDATE_ATTRIBUTE, AttributeValue.newAttributeValueObject(timestamp));

		globalObject.update(def);
	}

}
