package valdator.roi.ejb.common;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.exception.QuotaReachedException;

import java.io.IOException;

/**
 * Diese Klasse bildet ein RandomAccessFile in der Datenbank nach und wird an
 * Stelle eines echten RandomAccessFile eingesetzt.
 */
public class DbRandomAccessFile implements AutoCloseable {
    /**
     * Each instance gets the next value of a counter shared by all instances.
     */
    private String formatTableName=null;

    private boolean fileHasBeenModified=false;
    private boolean blockIsModified = false;

    /**
     * -1 means no block is loaded, so the next checkBuffer loads one.
     */
    private long blockNumber = -1; // DB-Speicherblocknumber
    private long blockCount = 0; // Anzahl der DB-Speicherbloecke
    private long actualBlockSize = 0; // aktuelle Blocklaenge
    private long filePosition = 0;

    private byte[] internalBuffer = null; // Hier wir der Blockinhalt zwischengespeichert
    /**
     * Length the stored block had when it was read; 0 for a new or empty block. It is sent with
     * each transfer.
     */
    private long previousBufferLen=0; // enthaelt die Laenge des uebermittelten Puffers der letzten Transaktion

    private long fileSize = 0; // aktuelle Dateigroesse in Bytes
    private long blockPosition = 0; // Relative Position im Block
    private long blockSize = 0; // DB-Speicherblockgroesse

    /**
     * firstBytePos and lastBytePos bound the changed range inside the loaded block. firstBytePos =
     * blockSize + 1 with lastBytePos = 0 means nothing has changed yet, so the first write's
     * minimum and maximum replace them.
     */
    private long firstBytePos = 0; // Bytenumer des ersten zu aktualisierenden Bytes
    private long lastBytePos=0; // Bytenummer des letzten zu aktualisierenden Bytes

    private boolean newBlock = true;
    private SessionController sessionController = null;
    private ContentInterface contentInterface = null;
    private static int myGlobalCounter = 0;

    private int myCounter = 0;

    private long lastTransTime = 0;

    /**
     * Set back to true by close. The first transfer or truncate after that passes true as its last
     * argument, unless doNotMakeHistory is set.
     */
    private boolean firstWrite = true;
    private boolean doNotMakeHistory = false;
    

    /**
     * syncRW serialises read, write, flush, close and setLength; syncCache guards access to
     * internalBuffer.
     */
    public Object syncRW = new Object();
    public Object syncCache = new Object();
    private boolean useCache = true;


    public DbRandomAccessFile() {
        super();
        this.firstWrite = true;
    }

    /**
     * Konstruktor zum Bilden eines dbRandomAccessFile
     *
     * @param sessionController Session
     * @param contentInterface Contentbean
     * @throws IOException wenn die Objectinterfaces nicht behandelt werden
     *         koennen.
     */
    public DbRandomAccessFile(SessionController sessionController, ContentInterface contentInterface)
            throws IOException {
        super();
        this.firstWrite = true;
        myGlobalCounter++;
        myCounter = myGlobalCounter;

        // Any failure here, including openForRead, is rethrown as an IOException carrying the
        // original cause.
        try {
            this.sessionController = sessionController;
            contentInterface.openForRead();
            this.contentInterface = contentInterface;
            this.blockSize = contentInterface.getBlockSize();
            // blockSize + 1 lies past every position in a block and marks the changed range as
            // empty.
            this.firstBytePos = this.blockSize + 1;
            synchronized (this.syncCache) {
                this.internalBuffer = new byte[(int) this.blockSize];
            }
            this.blockNumber = -1;
            this.filePosition = 0;
            this.fileSize = contentInterface.getContentSize();
            this.blockPosition = 0;
            // Counts full blocks only. For example, fileSize 10000 with blockSize 4096 gives 2.
            this.blockCount = this.fileSize / this.blockSize;
        } catch (Exception e) {
            IOException ioException = new IOException(e.getMessage());
            ioException.initCause(e);
            throw ioException;
        }
    }

    public boolean isDoNotMakeHistory() {
        return doNotMakeHistory;
    }

    public void setDoNotMakeHistory(boolean doNotMakeHistory) {
        this.doNotMakeHistory = doNotMakeHistory;
    }

    /**
     * Liefert die Anzahl der bis zum Ende der Datei zur Verfuegung stehenden
     * Bytes liefern. (Dateilaenge - Aktuelle Dateiposition).
     *
     * @return long Anzahl der zur Verfuegung stehenden Bytes
     */
    public long available() {
        // Negative when seek has moved past the end of the file.
        return this.fileSize - this.filePosition;
    }

    /**
     * Eine Reihe von Daten aus dem aktuellen Block lesen. Lesedaten koennen
     * mehr als uber einen Block gehen, dann erfolgt ein entsprechendes Nachladen
     * der Daten.
     *
     * @param buffer In diesen Puffer werden die ermittelten Daten
     *        zurückgegeben
     * @param bufOffset Offset fuer den Puffer
     * @param bytesToRead Anzahl der anzufordernden Bytes
     * @return Anzahl der tatsaechlich verfuegbaren Bytes.
     */
    public int read(byte[] buffer, int bufOffset, int bytesToRead)
            throws IOException {
        synchronized (this.syncRW) {
            // Stays -1 when buffer is null or bytesToRead is not positive. At or past the end of
            // the file the result is 0, not -1.
            long bytesRead = -1;
            int amntToRead = bytesToRead;
            int tmpPos = bufOffset;
            if (buffer != null && bytesToRead > 0) {
                bytesRead = 0;
                // Loads the block holding filePosition. blockPosition is not advanced inside the
                // loop; the next checkBuffer derives it again from filePosition.
                checkBuffer();
                long intBlockPosition = this.blockPosition;
                boolean finished;
                do {
                    // The loaded block is used up and filePosition lies in the next block, so
                    // checkBuffer writes the current block if it changed and loads the next one.
                    // Example: blockSize 4096, offset 4000 and 200 bytes wanted give 96 bytes,
                    // then 104 from the next block.
                    if (intBlockPosition >= this.blockSize) {
                        checkBuffer();
                        intBlockPosition = this.blockPosition;
                    }

                    int length = (int) this.blockSize - (int) intBlockPosition;
                    if (length > amntToRead) {
                        length = amntToRead;
                    }
                    finished = false;

                    // Pruefen, ob wir über das Ende der Datei hinaus lesen
                    if (this.filePosition + length > this.fileSize) {
                        // Clamps to the bytes left in the file. After a seek past the end this is
                        // negative, so nothing is copied and the loop ends.
                        length = (int) (this.fileSize - this.filePosition);
                        finished = true;
                    }

                    if (length > 0) {
                        amntToRead -= length;
                        System.arraycopy(this.internalBuffer, (int) intBlockPosition, buffer, tmpPos, length);
                        intBlockPosition += length;
                        this.filePosition += length;
                        tmpPos += length;
                        bytesRead += length;
                    }
                } while (amntToRead > 0 && !finished);
            }
            return (int) bytesRead;
        }
    }

    /**
     * Schreibt soviel wie notwendig (auf mehrere Bloecke) aus dem Buffer in die
     * Datenbank. Dazu wird das Buffer vorermittelt, analog zum Lesen werden die
     * Daten im richtigen Bereich abgelegt.
     *
     * @param buffer Daten
     * @param bufOffset Offset in den Daten, um die Daten in ein aktuelles
     *        Intervall einzuordnen
     * @param bytesToWrite Anzahl der abzuspeichernden Bytes
     */
    public void write(byte[] buffer, int bufOffset, int bytesToWrite) throws IOException {

        try {
        	// The quota is checked outside syncRW. Only QuotaReachedException stops the write; any
        	// other failure of the check, including the cast, is printed and writing goes on.
        	GlobalObjectClientBean obj = (GlobalObjectClientBean) contentInterface;
            QuotaHelper.isQuotaReached(this.sessionController, obj.getOwner());
        } catch (QuotaReachedException e ) {
        	throw new IOException("Quota reached", e);
        } catch (Exception e) {
            e.printStackTrace();
        }
    

        synchronized (this.syncRW) {
            int amntToWrite;
            int tmpPos;
            int intBlockPosition;

            if (buffer != null && bytesToWrite >= 0) {
                checkBuffer();
                intBlockPosition = (int) this.blockPosition;
                if (this.firstBytePos > this.blockPosition) {
                    this.firstBytePos = this.blockPosition;
                }
                if (this.lastBytePos < intBlockPosition) {
                    this.lastBytePos = intBlockPosition;
                }
                amntToWrite = bytesToWrite;
                tmpPos = bufOffset;

                do {
                    // Crossing a block boundary makes checkBuffer write the filled block and load
                    // the next one. That resets the changed range, so its start is widened again.
                    if (intBlockPosition >= this.blockSize) {
                        checkBuffer();
                        intBlockPosition = (int) this.blockPosition;
                        if (this.firstBytePos > this.blockPosition) {
                            this.firstBytePos = this.blockPosition;
                        }
                    }
                    // Set on every pass, even for a zero-length write, so the current block is
                    // transferred at the next writeBuffer.
                    this.blockIsModified = true;

                    int length = (int) this.blockSize - intBlockPosition;
                    if (length > amntToWrite) {
                        length = amntToWrite;
                    }
                    synchronized( this.syncCache )
                    {
                        amntToWrite -= length;
                        System.arraycopy(buffer, tmpPos, this.internalBuffer, intBlockPosition, length);
                    }
                    intBlockPosition += length;
                    this.filePosition += length;
                    tmpPos += length;

                    // Writing past the end grows the file. The stored size follows only on flush.
                    if (this.filePosition > this.fileSize) {
                        this.fileSize = this.filePosition;
                    }
                    if (this.lastBytePos < intBlockPosition) {
                        this.lastBytePos = intBlockPosition;
                    }
                } while (amntToWrite > 0);

                if (bytesToWrite == 0) {
                    this.blockIsModified = true;
                }
            }
            // Also runs when nothing was written. It brings blockPosition up to filePosition and
            // raises actualBlockSize to the end of the written data, so the transfer covers it. If
            // the write ended exactly on a block boundary, the full block is written and the next
            // one loaded here. Example: a block read with 100 bytes and 50 written at 100 gives
            // actualBlockSize 150.
            checkBuffer();
        }
    }

    /**
     * Schreibt alle Daten aus dem aktuellen Puffer in die DB, wenn diese
     * ueberhaupt geaendert wurden.
     *
     * @throws IOException. Wenn die Daten nicht geschrieben werden konnten.
     */
    public void flush() throws IOException {
        synchronized (this.syncRW) {
            writeBuffer();

            try {
                // fileHasBeenModified is set by writeBuffer and never cleared, so once any block
                // has gone out, every flush stores fileSize.
                if( this.fileHasBeenModified )
                {
                    this.contentInterface.setContentSize(this.fileSize);
                }
            } catch (Exception e) {
                throw new IOException("Error setting contentsize", e);
            }
        }
    }

    /**
     * Schliesst die DbRandomAccessFile, indem zunaechst der evtl. geaenderte
     * Puffer in die Datenbank geschrieben wird und abschl. die Objektinterfaces
     * wieder geschlossen werden.
     *
     * @throws IOException
     */
    @Override
    public void close() throws IOException {
        synchronized( this.syncRW )
        {
            RoiTransactionHandler rth = null;
            try {
                // Flush and closing of the content run in one transaction. A failure of flush or
                // of the transaction aborts it and is rethrown as an IOException.
                rth = new RoiTransactionHandler();
                rth.begin();
                flush();

                try {
                    // Content that received a transfer is closed with closeTransfer. Otherwise the
                    // access counts as a read, reported before closeForRead. Failures in this step
                    // are ignored.
                    if( this.fileHasBeenModified )
                    {
                        this.contentInterface.closeTransfer();
                        
                    }
                    else
                    {    	
                        AccessCounterUtils acu = new AccessCounterUtils(this.sessionController);
                        acu.sendReadEvent(this.contentInterface);
                        this.contentInterface.closeForRead();
                    }
                } catch (Exception e) {}

                rth.end();
                rth = null;
            } catch (Exception e) {
                try {
                    if (rth != null) {
                        rth.abort();
                    }
                } catch (Exception abortExc) {}

                IOException ioException = new IOException(e.getMessage());
                ioException.initCause(e);
                throw ioException;
            }
            // Reached only after a successful close, so the next transfer again counts as a first
            // write.
            this.firstWrite = true;
        }
    }

    /**
     * Setzt die Laenge der Datei auf eine bestimmte Laenge. Wenn diese kleiner
     * als die Filesize ist werden die Bloecke hinter dieser Laenge entfernt,
     * ansonsten wird nur die Dateiposition auf diese Laenge gesetzt.
     *
     * @param newFileLength neue Dateilaenge
     * @throws IOException Wenn die Bloecke nicht entfernt werden konnten.
     */
    public void setLength(long newFileLength) throws IOException {
        synchronized (this.syncRW) {
            try {
                // Seek runs for every length. Growing only moves the position; the file grows when
                // data is written there.
                seek(newFileLength);
                if (newFileLength < this.fileSize) {
                    // Pending changes go out before truncating. This way truncate sees all data,
                    // and invalidateCache below is not blocked by a modified block.
                    flush();
                    boolean fw = this.firstWrite;
                    if( this.doNotMakeHistory )
                    {
                        fw = false;
                    }
                    this.contentInterface.truncate(newFileLength, true, fw);
                    this.firstWrite = false;
                    this.fileSize = newFileLength;
                    // Drops the loaded block so bytes past the new end are not served from memory.
                    invalidateCache();
                }
            } catch (Exception e) {
                IOException ioException = new IOException(e.getMessage());
                ioException.initCause(e);
                throw ioException;
            }
        }
    }

    /**
     * Setzt die Dateigroesse auf einen bestimmten Wert
     *
     * @param fileLength
     */
    public void setFileLengthInternal(long fileLength) {
        // Changes only the in-memory size. The stored size follows at flush, and only after a
        // block has been transferred.
        this.fileSize = fileLength;
    }

    /**
     * Die Position innerhalb einer Datei setzen, an welcher Daten gelesen oder
     * geschrieben werden sollen. Der entspr. Block wird erst beim naechsten
     * Lesen bzw. Schreiben geladen.
     *
     * @param seekPosition Seek-Position innerhalb der Datei
     * @throws IOException
     */
    public void seek(long seekPosition) throws IOException {
        // Positions past the end are allowed, and a read there returns 0.
        this.filePosition = seekPosition;
    }

    /**
     * Liefert die Groesse der Datei zurueck
     *
     * @return long Gs. der Datei
     * @throws IOException
     */
    public long length() throws IOException {
        return this.fileSize;
    }

    /**
     * Prueft, ob sich die aktuelle Dateiposition innerhalb des im Speicher
     * befindlichen Buffers befindet, ansonsten wird zum entspr. Block gewechselt.
     */
    private void checkBuffer() throws IOException {
        // Nothing to do while filePosition still matches the loaded block and offset. Example:
        // blockSize 4096 and filePosition 10000 give block 2, offset 1808.
        if (this.filePosition != this.blockNumber * this.blockSize + this.blockPosition) {
            long newBlockNumber = this.filePosition / this.blockSize;
            long newBlockPosition = this.filePosition - newBlockNumber * this.blockSize;

            // First access: if the target lies beyond the last block, that last block is loaded.
            // Its tail, from the end of the file to blockSize, is marked as changed, so the gap is
            // written as zeros before moving on. Example: fileSize 5000, blockSize 4096 and a seek
            // to 9000 load block 1 and mark bytes 904 to 4096.
            if (this.blockNumber == -1) {
                this.blockNumber = this.fileSize / this.blockSize;
                if (this.blockNumber < newBlockNumber) {
                    readBuffer();
                    this.firstBytePos = this.fileSize - (this.blockNumber * this.blockSize);
                    this.lastBytePos = this.blockSize;
                    this.blockIsModified = true;
                } else {
                    this.blockNumber = -1;
                }
            }

            // Moving forward inside the block extends its used length up to the new offset.
            if (newBlockNumber == this.blockNumber) {
                if (newBlockPosition > this.actualBlockSize) {
                    this.actualBlockSize = newBlockPosition;
                }
            } else if (newBlockNumber > this.blockNumber) {
                this.actualBlockSize = this.blockSize;
                this.lastBytePos = this.blockSize;
            }

            if (newBlockNumber != this.blockNumber) {
                // The old block is written before blockNumber changes, because writeBuffer uses
                // blockNumber as the target.
                writeBuffer();
                this.blockNumber = newBlockNumber;
                this.blockPosition = newBlockPosition;
                readBuffer();
            } else {
                this.blockPosition = newBlockPosition;
            }
        }
    }

    /**
     * Schreibt den Buffer in die Datenbank
     *
     */
    private void writeBuffer() throws IOException {
        boolean fw = false;
        RoiTransactionHandler rth = null;

        try {
            if (this.blockIsModified) {
                byte[] tmpBuf = null;
                // A block that did not exist in storage is always sent whole, from 0 to
                // actualBlockSize.
                if (this.newBlock) {
                    this.firstBytePos = 0;
                    this.lastBytePos = this.actualBlockSize;
                }

                synchronized (this.syncCache) {
                    tmpBuf = this.internalBuffer;
                }

                rth = new RoiTransactionHandler();
                rth.begin();
                ContentTransferBean ctb = new ContentTransferBean(tmpBuf, (int) this.actualBlockSize);
                ctb.setPreviousBufferLength((int) this.previousBufferLen);
                ctb.setCacheEnabled(this.useCache);
                // Example: firstBytePos 100 and lastBytePos 300 send a changed range of 200 bytes
                // starting at 100.
                ctb.setModifiedLength((int) (this.lastBytePos - this.firstBytePos));
                ctb.setFirstBytePos(this.firstBytePos);
                this.fileHasBeenModified = true;

                // True only for the first transfer since opening or close, and never when
                // doNotMakeHistory is set. firstWrite is cleared only after the transfer returns.
                fw = this.firstWrite;
                if( this.doNotMakeHistory )
                {
                    fw = false;
                }
                this.contentInterface.transferContentUpdate(ctb, this.blockNumber, fw);
                this.firstWrite = false;

                rth.end();
                rth = null;
                tmpBuf = null;
            }

            // Reached only on success, so a block whose transfer failed stays marked as changed.
            this.blockIsModified = false;
        } catch (IOException e) {
            try {
                if (rth != null) {
                    rth.abort();
                }
            } catch (Exception abortExc) {}
            throw e;
        } catch (Exception e) {
            e.printStackTrace(System.err);

            // Other exceptions abort the open transaction and are rethrown with their cause.
            try {
                if (rth != null) {
                    rth.abort();
                }
            } catch (Exception abortExc) {}
            IOException ioException = new IOException(e.getMessage());
            ioException.initCause(e);
            throw ioException;
        }
    }
    
    private String getCacheKey() throws Exception {
        return "DbRandomAccessFile_" + this.sessionController.getSessionId() + "_" + this.contentInterface.getId();
    }

    /**
     * Liest den entsprechenden Block aus der Datenbank
     *
     */
    private void readBuffer() throws IOException {
        try {
            byte[] tmpBuf = null;
            ContentTransferBean ctb = null;

            int read = -1;
            // Start with an empty changed range, and treat the block as new until storage returns
            // data for it.
            this.newBlock = true;
            this.firstBytePos = this.blockSize + 1;
            this.lastBytePos = 0;
            this.previousBufferLen = 0;

            ctb = this.contentInterface.getBuffer(this.blockNumber, this.fileSize, this.useCache);

            if (ctb != null) {
                tmpBuf = ctb.getBuffer();
                if (ctb.isFilled() && tmpBuf != null) {
                    this.newBlock = false;
                    read = ctb.getBufferLength();

                    // An empty stored block marks the whole block as the changed range, so a later
                    // write sends all of it.
                    if (ctb.getIsEmptyBlock()) {
                        this.firstBytePos = 0;
                        this.lastBytePos = this.blockSize;
                    } else {
                        this.previousBufferLen = ctb.getBufferLength();
                    }
                }
            }

            // Zeroes the buffer from the end of the read data, or entirely when nothing was read.
            // Bytes of the previously loaded block are then never sent with this one.
            cleanUpBuffer(read);
            if (read >= 0) {
                synchronized (this.syncCache) {
                    System.arraycopy(tmpBuf, 0, this.internalBuffer, 0, read);
                }

                this.actualBlockSize = read;
            } else {
                // No stored block: the used length is 0, and any transfer starts at 0.
                this.actualBlockSize = 0;
                this.firstBytePos = 0;
            }

            this.blockIsModified = false;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace(System.err);
            IOException ioException = new IOException(e.getMessage());
            ioException.initCause(e);
            throw ioException;
        }
    }

    /**
     * Verwirft evtl. vorhandene Daten im Zwischenpuffer, damit diese beim
     * evtl. spaeteren Transfer nicht mit uebertragen werden.
     *
     */
    private void cleanUpBuffer_OLD(int start) throws IOException {
        synchronized (this.syncCache) {
            int len = this.internalBuffer.length;
            for (int i = (start >= 0 ? start : 0); i < len; i++) {
                this.internalBuffer[i] = 0;
            }
        }
    }

    /**
     * Setzt den Zwischenpuffer ab der Position start blockweise auf 0.
     */
    private void cleanUpBuffer(int start) throws IOException {
    	int deleteSize = 1024;
    	byte[] clearBuffer = new byte[deleteSize];
        for (int i = 0; i < deleteSize; i++) {
            clearBuffer[i] = 0;
        }    	
    	
        synchronized (this.syncCache) {
            int len = this.internalBuffer.length;
            // Zeroes in chunks of 1024 and shortens the last chunk. Example: length 4096 and start
            // 1000 copy three chunks up to 4072, then 24 bytes.
            for (int i = (start >= 0 ? start : 0); i < len; i+= deleteSize) {
            	int myLen = deleteSize;
            	if ( i > (len-deleteSize)) {
            		myLen = len - i;
            	}
                System.arraycopy(clearBuffer, 0, this.internalBuffer, i, myLen);
            }
        }
    }

    public long getBlockSize() {
        return this.blockSize;
    }

    public ContentInterface getContentInterface() {
        return this.contentInterface;
    }

    public void setContentInterface(ContentInterface contentInterface) {
        this.contentInterface = contentInterface;
    }

    public long getFileSize() {
        return this.fileSize;
    }

    /**
     * Setzt alle Zwischenspeicherdaten zurück, in der Annahme, dass der interne
     * Puffer gelöscht werden soll.
     *
     */
    public void invalidateCache() {
        // Does nothing while the loaded block has unwritten changes, so they are not lost. Flush
        // first so the block is really dropped.
        if (!this.blockIsModified) {
            synchronized (this.syncCache) {
                this.internalBuffer = new byte[(int) this.blockSize];
                // blockNumber -1 makes the next read or write reload the block from storage.
                this.blockNumber = -1;
                this.blockPosition = 0;
                this.firstBytePos = this.blockSize + 1;
                this.lastBytePos = 0;
                this.actualBlockSize = 0;
            }
        }
    }

    /**
     * Diese Methode sollte nur mit Vorsicht gemacht werden
     *
     * @return
     */
    public boolean isUseCache() {
        return this.useCache;
    }

    /**
     * Diese Methode sollte nur mit Vorsicht gemacht werden
     *
     * @param useCache
     */
    public void setUseCache(boolean useCache) {
        // Passed to getBuffer when loading and to each transfer.
        this.useCache = useCache;
    }
}
