/*
 * Writes an index file into the database as fixed-size blocks, which are read back from
 * INDEX_CONTENT_T by DOCID (the file id) and ID (the block number). One block at a time lives in
 * internBuffer: vectorPos is its block number, pointer is the write position inside it, endPointer
 * counts its valid bytes, and globalSequenceId counts the blocks already stored. Writes fill the
 * buffer and store it through writeBuffer when it is full. seek stores a modified block before
 * loading another through readBuffer, and close stores the last block and records the size and
 * modification time.
 */
package valdator.searchengine.lucene4;

import valdator.roi.ejb.common.ConnectionUtils;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.database.common.DatabaseInterface;
import valdator.roi.ejb.database.common.DatabaseUtils;
import valdator.roi.statistic.searchengine.IndexStatistic;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.lucene.store.IndexOutput;

public class IndexDBOutputStream extends IndexOutput {

	private long contentTransferBufferSize = 1024;
	private long id;
	private byte[] internBuffer;
	private long pointer;
	private long endPointer;
	private long size;
	private long vectorPos;
	private boolean modified;
	private boolean isClosed;
	private long globalSequenceId;
	private DatabaseInterface dbi;
	private SessionController sessionController;

	public IndexDBOutputStream(SessionController sessionController, long filesize, long id, String fileName, long contentTransferBufferSize) throws IOException, Exception {
		init(sessionController, filesize, id, fileName, contentTransferBufferSize);
		// This field is assigned after init, so readBuffer cannot use it during construction and
		// fetches its own interface.
		dbi = new DatabaseUtils().getDatabaseInterfaceImpl();
	}

	private void init(SessionController sessionController, long filesize, long id, String fileName, long contentTransferBufferSize) {
		this.sessionController = sessionController;
		this.contentTransferBufferSize = contentTransferBufferSize;
		this.internBuffer = new byte[(int) contentTransferBufferSize];
		this.id = id;
		// An existing file loads its block 0, so writes begin by overwriting it; for example, 2500
		// bytes with 1024-byte blocks gives 3 stored blocks.
		if (filesize > 0){
			// number of stored blocks, including a partial last one
			this.globalSequenceId = (filesize / contentTransferBufferSize) + (filesize % contentTransferBufferSize > 0 ? 1 : 0);
			this.size = filesize;

			try {
				readBuffer(false);
			} catch (Exception e) {
				IndexStatistic.getInstance().error("Error in init", null, e);
			}
		}
	}

	public synchronized void writeToBuffer(byte[] buffer, int offset, int count) throws IOException {

		int end = offset + count;
		for (int i = offset; i < end; i++) {
			// The check comes before each byte is stored, so a full block is written out when the
			// next byte arrives, or by seek or close.
			if (pointer >= getContentTransferBufferSize()) {
				writeBuffer(true);
			}
			modified = true;
			// set the data
			internBuffer[(int) pointer] = buffer[i];
			// increase the pointer
			++pointer;

			// Size grows only past the old end. With size 1500, block size 1024 and vectorPos 1,
			// moving pointer to 477 reaches offset 1501 and makes size 1501; rewriting earlier
			// bytes leaves size unchanged.
			if (pointer > endPointer) {
				// set the current buffer size
				endPointer = pointer;
				// increase the size if in this position
				if (vectorPos * getContentTransferBufferSize() + pointer > size) {
					++size;
				}
			}
		}
	}

	private synchronized void writeBuffer(boolean readNextBlock) throws IOException {

		// Cleared first; seek checks this flag to decide whether the current block must be stored.
		modified = false;
		ConnectionUtils cu = new ConnectionUtils(sessionController);
		try (Connection conn = cu.getConnection()) {
			// Block numbers below globalSequenceId already have rows, so they are updated in
			// place; higher numbers are new rows.
			if (globalSequenceId > vectorPos) {
				// there is an existing buffer -> update
				final long contentId = vectorPos;
				dbi.indexDBOutputStreamUpdateContent(conn, internBuffer, endPointer, id, contentId);				

				// Only writeToBuffer passes true, when a block is full; the stream then advances
				// to the next block and loads it if it is stored.
				if(readNextBlock){
					// prepare next read
					++vectorPos;
					// read the next buffer, if there is one
					readBuffer(false);
				}
			} else {
				// there is no existing buffer -> insert
				if (endPointer > 0) {
					// generate the new id
					final long seqId = this.globalSequenceId++;
					// Empty blocks are never inserted. The new row takes the next sequence number,
					// and globalSequenceId grows by one.
					dbi.indexDBOutputStreamInsertContent(conn, internBuffer, endPointer, seqId, id);					
					++vectorPos;
				}
				
				// prepare for next writeBuffer (like seek to 0)
				pointer = 0;
				endPointer = 0;
			}
		} catch (SQLException e) {
			throw new IOException("Database error", e);
		}
	}

	private void readBuffer(boolean gotoEnd) throws IOException {
		ConnectionUtils cu = new ConnectionUtils(sessionController);
		try (Connection conn = cu.getConnection()) {
			// A block number at or past globalSequenceId yields an empty buffer at position 0.
			if (globalSequenceId > vectorPos) {
				// there is an existing buffer -> read
				final long contentId = vectorPos;
				
				try (PreparedStatement pstmt = conn.prepareStatement("select CONTENT from INDEX_CONTENT_T where DOCID=? and ID=?")) {
					pstmt.setLong(1, id);
					pstmt.setLong(2, contentId);
					try (ResultSet rs = pstmt.executeQuery()) {
						if (rs.next()) {
							DatabaseInterface dbi = null;
							DatabaseUtils du = new DatabaseUtils();
							try {
								dbi = du.getDatabaseInterfaceImpl();
							} catch (Exception e) {
								throw new IOException("Error getting database interface", e);
							}	
							pointer = 0;
							byte[] buffer = dbi.getBlob(rs);
							System.arraycopy(buffer, 0, this.internBuffer, 0, buffer.length);
							
							// endPointer is the stored row's length, which for the last block may
							// be less than a full block.
							this.endPointer = buffer.length;
							
							if (gotoEnd) {
								this.pointer = this.endPointer;
							}
						}
					}	
				}
			} else{
				// new buffer, no data
				this.pointer = 0;
				this.endPointer = 0;
			}
		} catch (SQLException e) {
			throw new IOException("Error in IndexDBOutputStream.writeBuffer", e);
		}
	}
	
	@Override
	public synchronized void close() throws IOException {
		this.isClosed = true;
		
		writeBuffer(false);
		ConnectionUtils cu = new ConnectionUtils(sessionController);
		try (Connection conn = cu.getConnection()) {
			final long lastModified = System.currentTimeMillis();
			// Statement 18 receives the final size, the current time in milliseconds and the file
			// id.
			try (PreparedStatement pstmt = conn.prepareStatement(dbi.getIndexStatement18())) {
				pstmt.setLong(1, size);
				pstmt.setLong(2, lastModified);
				pstmt.setLong(3, id);
				pstmt.executeUpdate();
			}
		} catch (SQLException e) {
			throw new IOException("Error writing file size", e);
		}
	}
	
	
	public final synchronized void flushBuffer(byte[] buffer, int count) throws IOException {
		writeToBuffer(buffer, 0, count);
	}
	
	@Override
	public final long length() throws IOException {
		return size;
	}
	
	public synchronized void seek(long pos) throws IOException {
		// For example, pos 2500 with 1024-byte blocks gives block 2 and pointer 452; a seek within
		// the current block only moves pointer.
		long newVectorPos = pos / getContentTransferBufferSize();

		if (newVectorPos != vectorPos) {
			if (modified){
				writeBuffer(false);
			}
			vectorPos = newVectorPos;
			readBuffer(false);
		}
		pointer = (pos - (vectorPos * getContentTransferBufferSize())) % getContentTransferBufferSize();
	}
	
	@Override
	public final void finalize() throws IOException {
		if (!isClosed) {
			IndexStatistic.getInstance().warn("FINALIZE without CLOSE", null, null);
		}
	}

	public long getContentTransferBufferSize() {
		return contentTransferBufferSize;
	}
	
	public void setContentTransferBufferSize(long contentTransferBufferSize, String tmpFilePath) {
		this.contentTransferBufferSize = contentTransferBufferSize;		
	}
	
	/**
	 * Data reaches the database only when a block fills, on a seek to another block, or on close.
	 */
	@Override
	public void flush() throws IOException {
		// do nothing
	}
	
	@Override
	public long getFilePointer() {
		return vectorPos * getContentTransferBufferSize() + pointer;
	}

	@Override
	public void writeByte(byte b) throws IOException {
		writeToBuffer(new byte[] { b }, 0, 1);
	}

	@Override
	public void writeBytes(byte[] byteArray, int offset, int numBytes) throws IOException {
		writeToBuffer(byteArray, offset, numBytes);
	}

	@Override
	public void writeBytes(byte[] bytes, int length) throws IOException {
		writeToBuffer(bytes, 0, length);
	}

	@Override
	public long getChecksum() throws IOException {
		throw new IOException("dont call this directly, use FastIndexDBOutputStream");
	}
	
}
