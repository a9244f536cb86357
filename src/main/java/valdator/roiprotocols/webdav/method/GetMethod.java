/*
 * Answers a WebDAV GET by streaming a stored object's content, whole or in byte ranges, inside one
 * RoiTransactionHandler transaction. run first diverts the special object-info and connection-info
 * files, then resolves the object, checks the If headers and lets parseRange fill a list of ranges
 * and choose the status. That status picks one of three copy overloads: full body, one range with
 * a Content-Range header, or several ranges as a multipart/byteranges body. Each copy overload
 * closes the random-access file and the output stream before rethrowing the first IOException that
 * the copyRange helpers returned instead of throwing.
 */
package valdator.roiprotocols.webdav.method;

import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.FormatObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.ContentInterface;
import valdator.roi.ejb.common.DbRandomAccessFile;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roiprotocols.webdav.common.WebDavException;
import valdator.roiprotocols.webdav.common.WebDavFormater;
import valdator.roiprotocols.webdav.common.WebDavSession;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class GetMethod extends AbstractWebDavMethod {
	/**
	 * Size of both the response buffer and the read buffer in copyRange, so each read moves at
	 * most 2048 bytes.
	 */
	protected final int BUFFER_SIZE = 2048;
	/**
	 * Boundary token used in the multipart Content-Type header and in every part delimiter written
	 * by the multi-range copy.
	 */
	protected static final String mimeSeparation = "AC_WEBDAV_MIME_BOUNDARY";

	public GetMethod() {
		methodName = "WebDAV GET ";
	}
	
	public void run(WebDavSession webDavSession, HttpServletRequest req, HttpServletResponse resp) throws WebDavException {
		RoiTransactionHandler rth = null;
		String msg = "";
		// Only a path that reaches rth.end() clears rth; every early return or throw in this block
		// leaves it set, so the finally block aborts the transaction.
		try {
			super.run(webDavSession, req, resp);
			WebDavFormater wdf = new WebDavFormater();
			String fullPath = getFullPath();
			
			rth = new RoiTransactionHandler();
			rth.begin();
			
			// Runs before the special-file flags below are tested; for those files the response
			// comes from getObjectInfo or getConnInfo and the transaction is aborted on return.
			checkSpecialFile(fullPath);
			
			if(isObjectInfoFile){
				getObjectInfo(fullPath);
				return;
			}
			
			if(isConnInfoFile){			
				String parentFolder = getParentFolderPathFromFullPath(fullPath);
				// Connection info is looked up for the folder containing the requested file, not
				// for the file path itself.
				getConnInfo(parentFolder, isJson);
				return;
			}
			
			GlobalObjectClientBean clientBean = getGlobalObjectByPath(fullPath);
			if (clientBean == null) {
				resp.setHeader("href", fullPath);
				msg = "Resource \"" + fullPath + "\" not found.";
				System.out.println(methodName + msg);
				throw new WebDavException(HttpServletResponse.SC_NOT_FOUND, msg);
			}
			
			FolderObjectClientBean parent = getParentFolder();
			// Any status other than 200 is sent through sendError and the method returns without a
			// body.
			int status = checkIfHeaders (clientBean, parent);
			if (status != HttpServletResponse.SC_OK) {
				msg = "Check If headers: precondition failed";
				System.out.println(methodName + msg);
				response.setHeader("href", fullPath);
				response.sendError(status, msg);
				return;
			}
			
			FormatObjectClientBean format = null;			
			if (clientBean instanceof ContentInterface){
				ContentInterface contentInterface = (ContentInterface) clientBean;
				format = contentInterface.getFormat();				
				resp.addHeader("Content-Type", format.getMimeType());
				
				WebDavFormater wddf = new WebDavFormater();
				List<HttpByteRange> rangeList = new ArrayList<HttpByteRange>();
	            int rangeStatus = HttpServletResponse.SC_OK;
				
				// parseRange fills rangeList; 200 means send everything, 206 means use the list,
				// and anything else is treated as an error status.
				rangeStatus = parseRange (clientBean, parent, rangeList);
	            if (rangeStatus != HttpServletResponse.SC_OK && rangeStatus != HttpServletResponse.SC_PARTIAL_CONTENT) {
	            	msg = "Parsing If-Range and Range headers: precondition failed";
					System.out.println(methodName + msg);
	                if (rangeStatus == HttpServletResponse.SC_REQUESTED_RANGE_NOT_SATISFIABLE && clientBean instanceof ContentInterface){
	                	ContentInterface contInterface = (ContentInterface)clientBean;
	                	resp.addHeader("Content-Range", "bytes */" + contInterface.getContentSize());
	                }
	                throw new WebDavException(rangeStatus, msg);
	            }
				
				resp.setStatus(rangeStatus);
				resp.addHeader("ETag", wdf.getETagFromObject(clientBean, getParentFolder()));
				resp.addHeader("Last-Modified", wddf.formatDateType2(clientBean.getLastModifyDate()));

				DbRandomAccessFile dbRAF = contentInterface.getRandomAccessFile();
				ServletOutputStream outStream = resp.getOutputStream();
				
	            // Full-body path; any exception from this copy is caught here, so run still goes
	            // on to rth.end().
	            if (rangeStatus == HttpServletResponse.SC_OK || rangeList == null){
					resp.setContentLength((int)contentInterface.getContentSize());
					try {
		            	resp.setBufferSize(BUFFER_SIZE);
	                	this.copy(dbRAF, outStream);
					} catch (Exception e) {}
	            }
	            else {
					if (rangeStatus == HttpServletResponse.SC_PARTIAL_CONTENT){
	                	if (rangeList.size() == 1) {
	                		HttpByteRange range = rangeList.get(0);
	                		// A single range is sent as a plain body, e.g. start 100 and end 199
	                		// of a 5000-byte file gives Content-Range: bytes 100-199/5000, with
	                		// Content-Length taken from range.length.
	                		resp.addHeader("Content-Range", "bytes " + range.start + "-" + range.end + "/" + range.fileLength);
		                    resp.setContentLength((int)range.length);
	                        resp.setContentType(format.getMimeType());
			            	resp.setBufferSize(BUFFER_SIZE);
		                    this.copy(dbRAF, outStream, range);
	                    } 
		                else if (rangeList.size() > 1) {
	                        // Several ranges go out as multipart/byteranges; each part carries its
	                        // own Content-Range, so no overall length is set.
	                        resp.setContentType("multipart/byteranges; "	+ "boundary=" + mimeSeparation);
		            		resp.setBufferSize(BUFFER_SIZE);
		                    this.copy(dbRAF, outStream, rangeList, format.getMimeType());
	                    }
	                }
				}
			}
			rth.end();
			rth = null;
		} catch (Exception e) {
			if (e instanceof WebDavException) {
				throw (WebDavException) e;
			}
			System.out.println(methodName + "Error");
			e.printStackTrace(System.out);
			throw new WebDavException(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		} finally {
			if (rth != null) {
				try {
					rth.abort();
					rth = null;
				} catch (Exception e) {
				}
			}
		}
	}
	
	/**
	 * Copies the whole file from its current position, then closes both ends; close and flush
	 * failures are ignored so the copy error, if any, is what the caller sees.
	 */
	private void copy(DbRandomAccessFile dbRAF, ServletOutputStream outStream) throws IOException {
		IOException exception = null;

		exception = copyRange(dbRAF, outStream);
		try {
			dbRAF.close();
		} catch (Throwable e) {}
		try {
			outStream.flush();
		} catch (Throwable e) {}
		try {
			outStream.close();
		} catch (Throwable e) {}
		if (exception != null)
			throw exception;
	}

	/**
	 * Single-range variant with the same cleanup as the full copy; copyRange seeks to range.start
	 * and stops after range.end.
	 */
	private void copy(DbRandomAccessFile dbRAF, ServletOutputStream outStream, HttpByteRange range) throws IOException {
		IOException exception = null;

		exception = copyRange(dbRAF, outStream, range.start, range.end);

		try {
			dbRAF.close();
		} catch (Throwable e) {}
		try {
			outStream.flush();
		} catch (Throwable e) {}
		try {
			outStream.close();
		} catch (Throwable e) {}
		if (exception != null)
			throw exception;
	}

	/**
	 * Writes each part as a boundary line, an optional Content-Type, Content-Range, a blank line
	 * and the bytes; the loop stops at the first part whose copy fails, but the closing boundary
	 * ending in "--" is still printed.
	 */
	private void copy(DbRandomAccessFile dbRAF, ServletOutputStream outStream, List<HttpByteRange> ranges, String contentType) throws IOException {
		IOException exception = null;

		for (int i = 0; exception == null && i < ranges.size(); i++) {
			HttpByteRange currentRange = ranges.get(i);

			outStream.println("--" + mimeSeparation);
			if (contentType != null)
				outStream.println("Content-Type: " + contentType);
			outStream.println("Content-Range: bytes " + currentRange.start	+ "-" + currentRange.end + "/" + currentRange.fileLength);
			outStream.println();
			
			exception = copyRange(dbRAF, outStream, currentRange.start,	currentRange.end);
		}

		try {
			dbRAF.close();
		} catch (Throwable e) {}

		outStream.print("--" + mimeSeparation + "--");
		try {
			outStream.flush();
		} catch (Throwable e) {}
		try {
			outStream.close();
		} catch (Throwable e) {}
		if (exception != null)
			throw exception;
	}
	
	/**
	 * Reads until read returns zero or less, and returns rather than throws any IOException so the
	 * copy methods can close their resources first.
	 */
	private IOException copyRange(DbRandomAccessFile dbRAF, ServletOutputStream ostream) {
		IOException exception = null;
		byte buffer[] = new byte[BUFFER_SIZE];
		int len = buffer.length;

		try {
			while (true) {
				len = dbRAF.read(buffer, 0, buffer.length);
				if (len <= 0) {
					break;
				}
				ostream.write(buffer, 0, len);
			}
		} catch (IOException e) {
			exception = e;
			len = -1;
		}
		
		return exception;
	}

	/**
	 * Seeks to start and writes end - start + 1 bytes, e.g. 0 to 4999 gives 5000: two full
	 * 2048-byte reads, then 904 bytes of a third. A seek failure is returned at once.
	 */
	private IOException copyRange(DbRandomAccessFile dbRAF, ServletOutputStream ostream, long start, long end) {
		try {
			dbRAF.seek (start);
		} catch (IOException e) {
			return e;
		}

		IOException exception = null;
		long bytesToRead = end - start + 1;
		byte buffer[] = new byte[BUFFER_SIZE];
		int len = buffer.length;
		while ((bytesToRead > 0) && (len >= buffer.length)) {
			try {
				len = dbRAF.read(buffer, 0, buffer.length);
				if (bytesToRead >= len) {
					ostream.write(buffer, 0, len);
					bytesToRead -= len;
				} 
				else {
					ostream.write(buffer, 0, (int) bytesToRead);
					bytesToRead = 0;
				}
			} catch (IOException e) {
				exception = e;
				len = -1;
			}
			// A short read means the data ran out, so the loop stops even if bytes remain; a
			// caught IOException sets len to -1 and ends it the same way.
			if (len < buffer.length)
				break;
		}
		
		return exception;
	}
}
