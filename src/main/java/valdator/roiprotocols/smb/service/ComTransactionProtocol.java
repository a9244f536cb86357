/*
 * Answers SMB transaction requests (command codes 37, 50, 52, 160 and 164) and builds the reply
 * messages for a server's user connection. processProtocol picks a handler by command code, and
 * each handler reads the request's parameter block through the shared smbMessage data buffer.
 * Transaction2 sub-commands cover directory searches, file system, path and file information
 * queries, and setting file information. NT transactions cover create and security descriptor
 * queries, and the plain transaction serves share, server and workstation information. Handlers
 * fill DataBuffers and hand them to gatherTransMsg or gatherNtTransMessage, which lay out the
 * reply's parameter and data blocks, write the offset words and release the buffers.
 */
package valdator.roiprotocols.smb.service;

import valdator.commons.logging.Log;
import valdator.roi.common.utils.FileCodingUtils;

import java.io.OutputStream;
import java.util.Date;
import java.util.Vector;

public class ComTransactionProtocol extends SmbProtocol {

  /**
   * Canned security descriptor returned by ntTransactQuerySecurityDesc for every security
   * information value except 1; its length is also the minimum data count that request must allow.
   */
  byte[] dummyDescriptor = { 0x01, 0x00, 0x04, (byte) 0x94, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
      0x00, 0x00, 0x14, 0x00, 0x00, 0x00, 0x02, 0x00, 0x1c, 0x00, 0x01, 0x00, 0x00, 0x00, 0x00, 0x03, 0x14, 0x00,
      (byte) 0xbf, 0x01, 0x13, 0x00, 0x01, 0x01, 0x00, 0x00, 0x00, 0x00, 0x00, 0x01, 0x00, 0x00, 0x00, 0x00 };

  /**
   * Canned descriptor returned by ntTransactQuerySecurityDesc when the requested security
   * information is exactly 1.
   */
  byte[] dummyOwnerDescriptor = { 0x01, 0x00, 0x00, (byte) 0x80, 0x14, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
      0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x01, 0x01, 0x00, 0x00, 0x00, 0x00, 0x00, 0x01, 0x00, 0x00, 0x00, 0x00 };

  // Some dummy IO Control data to return to the client
  byte[] dummyIOCTL         = { (byte) 0xf2, 0x39, (byte) 0xd7, 0x39, 0x11, (byte) 0xf6, (byte) 0xdf, 0x11,
      (byte) 0xb0, (byte) 0x9f, 0x00, 0x50, 0x56, (byte) 0xc0, 0x00, 0x08, (byte) 0xf8, 0x59, (byte) 0xbb, 0x22,
      (byte) 0xc2, (byte) 0xc9, (byte) 0xd9, 0x4b, (byte) 0xaa, 0x0e, 0x48, (byte) 0xf5, (byte) 0xea, (byte) 0xb6,
      0x65, (byte) 0xae, (byte) 0xf2, 0x39, (byte) 0xd7, 0x39, 0x11, (byte) 0xf6, (byte) 0xdf, 0x11, (byte) 0xb0,
      (byte) 0x9f, 0x00, 0x50, 0x56, (byte) 0xc0, 0x00, 0x08, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
      0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };

  /**
   * Keeps the connection, request, output stream and bridge flag in the base class, where the
   * handlers and chained requests read them.
   */
  public ComTransactionProtocol(final UserConnection userConnection, final SmbMessage smbMessage, final OutputStream outputStream,
                                final boolean isNetbiosBridge) {
    super(userConnection, smbMessage, outputStream, isNetbiosBridge);
  }

  // Command handler methods

  /**
   * Process a command building the reply smb(s).
   *
   * @return The reply SMB or null if there is no reply to send.
   * @exception Exception
   *              If an error occurs.
   */
  @Override
  public SmbMessage processProtocol() throws Exception {
    // Without a request there is nothing to answer, so the caller receives no reply.
    if (smbMessage == null)
      return null;
    SmbMessage replyMessage = null;
    // The command code selects a handler; each handler reads its parameters from the shared
    // smbMessage field, and only the cancel handler is given the message explicitly.
    switch (smbMessage.getMessageCommand()) {
      case 37: {
        replyMessage = handleTransactionCommand();
        break;
      }
      case 50: {
        replyMessage = handleTransaction2Protocol();
        break;
      }
      case 52: {
        replyMessage = handleFindClose2Protocol();
        break;
      }
      case 160: {
        replyMessage = handleNtTransactionCommand();
        break;
      }
      case 164: {
        replyMessage = handleNTCancel(smbMessage);
        break;
      }
      // Unknown command codes are logged and still get an error reply, so the client is not left
      // waiting.
      default: {
        Log.log(Log.Severity.ERROR, "Unhandled ComTransProtocol: " + smbMessage.getMessageCommand());
        replyMessage = new SmbMessage(smbMessage, 2, 64);
        break;
      }
    }
    return replyMessage;
  }

  /**
   * Handles a SMB Transaction2 protocol.
   *
   * @exception Exception If an error occurs
   */
  private SmbMessage handleTransaction2Protocol() throws Exception {
    // The message is switched to Unicode parsing only when flags2 equals exactly 7 and the message
    // reports Unicode.
    if ((smbMessage.getMessageFlags2() == 7) && smbMessage.getMessageIsUnicode())
      smbMessage.setupUnicode();

    // Transaction2 requests here must carry exactly 15 parameter words; any other count is
    // rejected before any offset is read.
    if (smbMessage.getMessageWordCount() != 15)
      return new SmbMessage(smbMessage, 2, 64);

    // Words 0 to 5 are read in order but only word 3, the maximum data count the client accepts,
    // is kept.
    smbMessage.getWordVal(0);
    smbMessage.getWordVal(1);
    smbMessage.getWordVal(2);
    final int maxDataCnt = smbMessage.getWordVal(3);
    smbMessage.getWordVal(4);
    smbMessage.getWordVal(5);
    @SuppressWarnings("unused")
    int timeout = 0;
    final int paramCnt = smbMessage.getWordVal(9);
    // The offset in word 10 counts from the message start; subtracting getDataOffset turns it into
    // a position inside the data buffer, e.g. 68 minus 64 gives 4. A zero count leaves the offset
    // at 0.
    final int paramOffset = (paramCnt != 0) ? smbMessage.getWordVal(10) - smbMessage.getDataOffset() : 0;
    final int dataCnt = smbMessage.getWordVal(11);
    final int dataOffset = (dataCnt != 0) ? smbMessage.getWordVal(12) - smbMessage.getDataOffset() : 0;
    // The setup count is the low byte of word 13, read straight from the raw word bytes; word 14
    // that follows is the single setup word holding the sub-command.
    final int setupCnt = smbMessage.getMessageWordVals()[26];
    final int trans2Fn = smbMessage.getWordVal(14);

    // Only one setup word is allowed; otherwise the method returns null and no reply is sent.
    if (setupCnt != 1) {
      Log.log(Log.Severity.ERROR, "Transaction2: invalid setup count of " + setupCnt);
      return null;
    }

    // Both blocks must lie inside the received data before the buffer pointer is moved to them.
    if (!isWithinData(smbMessage, paramOffset, paramCnt) || !isWithinData(smbMessage, dataOffset, dataCnt)) {
      Log.log(Log.Severity.ERROR, "Transaction2: parameter or data block outside of message");
      return new SmbMessage(smbMessage, 2, 64);
    }

    String command = null;

    // Each sub-handler starts reading its parameters from the start of the parameter block, so
    // this pointer move must precede the dispatch.
    smbMessage.getMessageDataBuf().setPointer(paramOffset);

    // Set path info and set file info also get the data offset, because their values sit in the
    // data block after the parameters.
    switch (trans2Fn) {
      case 1: {
        return trans2FindFirst2(smbMessage, maxDataCnt);
      }
      case 2: {
        return trans2FindNext2(smbMessage, maxDataCnt);
      }
      case 3: {
        return trans2QueryFsInfo(smbMessage, maxDataCnt);
      }
      case 5: {
        return trans2QueryPathInfo(smbMessage, maxDataCnt);
      }
      case 6: {
        return trans2SetPathInfo(smbMessage, maxDataCnt, dataOffset);
      }
      case 7: {
        return trans2QueryFileInfo(smbMessage, maxDataCnt);
      }
      case 8: {
        return trans2SetFileInfo(smbMessage, maxDataCnt, dataOffset);
      }
      default: {
        Log.log(Log.Severity.ERROR, "Unhandled subCommand: " + trans2Fn);
        return new SmbMessage(smbMessage, 2, 64);
      }
    }
  }

  /**
   * the TRANS2_FIND_FIRST2 subCommand
   * 
   * @param inMessage
   *          The current request
   * @param maxDataCnt
   */
  public SmbMessage trans2FindFirst2(final SmbMessage inMessage, final int maxDataCnt) throws Exception {
    // Directory entries are collected in dataBuffer, and the search parameters (count, end flag,
    // last name offset) go in a separate parameter buffer.
    final DataBuffer dataBuffer = new DataBuffer(smbMessage.getMessageIsUnicode());
    int entries = 0;
    // Parameters are read in request order: search attributes (skipped), count, flags, info level,
    // a skipped 32-bit field, then the search pattern.
    inMessage.getMessageDataBuf().readShort();
    int sCount = inMessage.getMessageDataBuf().readShort();
    final int sFlags = inMessage.getMessageDataBuf().readShort();
    final int sLevel = inMessage.getMessageDataBuf().readShort();
    inMessage.getMessageDataBuf().readInt();

    String pathName = inMessage.getMessageDataBuf().readString();

    final FileCodingUtils fcu = new FileCodingUtils();
    // The pattern is passed through FileCodingUtils.encodeName before the tree sees it, as every
    // path in this class is.
    pathName = fcu.encodeName(pathName);

    final SmbTree smbTree = SmbTree.lookupTree(userConnection, inMessage.getMessageTreeId());

    // A tree id that does not map to a connected tree ends the request with an error reply before
    // any search is opened.
    if (smbTree == null)
      return new SmbMessage(inMessage, 2, 5);

    // openQuery returns the search id that the client later passes to FIND_NEXT2 and FIND_CLOSE2.
    final int searchId = smbTree.openQuery(userConnection, pathName);
    SmbFile smbFile;
    boolean last;
    int lastFileOffset = 0;

    // Flag bit 4 asks for resume keys; bits 1 and 2 are read below for closing the search.
    final boolean requiresResumeKey = (sFlags & 4) != 0;
    int i = 0;

    // At most ten entries are returned per reply; the count read from the request is replaced
    // here.
    sCount = 10;

    while (i < sCount && smbTree.hasMore(userConnection, searchId)) {
      smbFile = smbTree.nextQuery(userConnection, searchId);
      // last is true on the tenth entry or when the search has nothing more; for that entry
      // writeFileInfoForList writes 0 as its next-entry offset.
      last = ++i == sCount || !smbTree.hasMore(userConnection, searchId);
      // The start of each entry is noted before it is written, so after the loop this holds the
      // offset of the final entry.
      lastFileOffset = dataBuffer.getDataPointer();
      writeFileInfoForList(smbFile, sLevel, requiresResumeKey, sCount, dataBuffer, !last);
    }

    // The end-of-search word is 1 when the search has no more entries and 0 otherwise.
    final boolean hasMore = smbTree.hasMore(userConnection, searchId);
    final DataBuffer replyParamBuf = new DataBuffer(smbMessage.getMessageIsUnicode());
    // Reply parameters in order: search id, entries returned, end-of-search flag, a zero word, and
    // the offset of the last entry.
    replyParamBuf.addShort(searchId);
    replyParamBuf.addShort(i);
    replyParamBuf.addShort((hasMore) ? 0 : 0x0001);
    replyParamBuf.addShort(0);
    replyParamBuf.addShort(lastFileOffset);

    // close after this request, or at end of search
    if ((sFlags & 1) != 0
        || (sFlags & 2) != 0 && !smbTree.hasMore(userConnection, searchId))
      smbTree.closeQuery(userConnection, searchId);

    // align2 is false here, so no 2-byte pads are added before the parameter block or the data
    // block.
    return gatherTransMsg(replyParamBuf, dataBuffer, true, false);
  }

  /**
   * Handles the TRANS2_FIND_NEXT2 subCommand
   *
   * @param inMessage
   *          The current request
   * @param maxDataCnt
   * @return
   */
  public SmbMessage trans2FindNext2(final SmbMessage inMessage, final int maxDataCnt) throws Exception {
    final DataBuffer dataBuffer = new DataBuffer(smbMessage.getMessageIsUnicode());
    // FIND_NEXT2 carries no search pattern lookup of its own; the entries come from the open
    // search named by searchId.
    int entries = 0;
    // Parameters come in a different order than in FIND_FIRST2: search id, count, info level, an
    // ignored 32-bit resume key, flags as a short, then a name.
    final int searchId = inMessage.getMessageDataBuf().readShort();
    int sCount = inMessage.getMessageDataBuf().readShort();
    final int sLevel = inMessage.getMessageDataBuf().readShort();
    inMessage.getMessageDataBuf().readInt();
    final int sFlags = inMessage.getMessageDataBuf().readShort();
    String pathName = inMessage.getMessageDataBuf().readString();

    final FileCodingUtils fcu = new FileCodingUtils();
    pathName = fcu.encodeName(pathName);

    final SmbTree smbTree = SmbTree.lookupTree(userConnection, inMessage.getMessageTreeId());

    // An unknown tree ends the request with an error reply, and the search is neither read nor
    // closed.
    if (smbTree == null)
      return new SmbMessage(inMessage, 2, 5);

    SmbFile smbFile;
    boolean last;
    final boolean requiresResumeKey = (sFlags & 4) != 0;
    int i = 0;

    // As in FIND_FIRST2, at most ten entries are returned per reply.
    sCount = 10;

    while (i < sCount && smbTree.hasMore(userConnection, searchId)) {
      smbFile = smbTree.nextQuery(userConnection, searchId);
      last = ++i == sCount || !smbTree.hasMore(userConnection, searchId);
      writeFileInfoForList(smbFile, sLevel, requiresResumeKey, sCount, dataBuffer, !last);
    }

    // The FIND_NEXT2 parameter block has four words: entries returned, end-of-search flag (1 when
    // done), and two zero words.
    final DataBuffer replyParamBuf = new DataBuffer(smbMessage.getMessageIsUnicode());
    replyParamBuf.addShort(i);
    replyParamBuf.addShort((smbTree.hasMore(userConnection, searchId)) ? 0 : 1);
    replyParamBuf.addShort(0);
    replyParamBuf.addShort(0);

    // Flag bit 1 closes the search after this reply, and bit 2 closes it once it is exhausted.
    if ((sFlags & 1) != 0
        || (sFlags & 2) != 0 && !smbTree.hasMore(userConnection, searchId))
      smbTree.closeQuery(userConnection, searchId);

    // Uses the default align2 of true, unlike FIND_FIRST2, so pad bytes surround the blocks.
    return gatherTransMsg(replyParamBuf, dataBuffer, true);
  }

  /**
   * Handles TRANS2_QFS_INFO subCommand
   *
   * @param inMessage
   *          The current request
   * @param maxDataCnt
   */
  public SmbMessage trans2QueryFsInfo(final SmbMessage inMessage, final int maxDataCnt) throws Exception {
    boolean setUnicode = false;

    // Only the information level is read from the parameters; the volume data comes from the
    // tree's SmbInfo.
    final int sLevel = inMessage.getMessageDataBuf().readShort();
    final SmbTree smbTree = SmbTree.lookupTree(userConnection, inMessage.getMessageTreeId());

    // Get the system volume information
    final SmbInfo smbInfo = smbTree.getSmbInfo(userConnection);

    // Without volume information the request ends with an error reply.
    if (smbInfo == null)
      return new SmbMessage(inMessage, 2, 5);

    // Build the reply to the trans2 request

    final DataBuffer dataBuffer = new DataBuffer(smbMessage.getMessageIsUnicode());

    switch (sLevel) {
      case 1: {
        // Level 1 layout: a zero 32-bit id, blocks per unit, total units, free units, then a
        // 16-bit block size.
        dataBuffer.addInt(0);
        dataBuffer.addInt(smbInfo.getBlocksPerUnit());
        dataBuffer.addInt(smbInfo.getTotalUnits());
        dataBuffer.addInt(smbInfo.getFreeUnits());
        dataBuffer.addShort(smbInfo.getBlockSize());
        break;
      }
      case 2: {
        String volumeLabel1 = smbInfo.getLabel();
        // The connection's session key serves as the volume serial, and it is also appended to the
        // label after a semicolon, e.g. label DATA and key 12345 give DATA;12345.
        final int serial = userConnection.getSessionKey();
        volumeLabel1 += ";" + serial;

        dataBuffer.addInt(serial);
        if (inMessage.getMessageIsUnicode()) {
          // Unicode clients get 13 fill bytes in place of the length and label; others get a
          // one-byte length followed by the ASCII label.
          dataBuffer.fill(13);
        } else {
          final int labelLen = volumeLabel1.length();
          dataBuffer.addByte(labelLen);
          dataBuffer.addAscii(volumeLabel1);
        }
        break;
      }
      case 258: {
        // For client type 1 every dot in the label is changed to an underscore, and the new label
        // is stored back with setLabel.
        if (userConnection.getClientType() == 1) {
          if (smbInfo.getLabel().indexOf('.') > 0) {
            final StringBuffer sb = new StringBuffer(smbInfo.getLabel());
            for (int i = 0; i < sb.length(); i++) {
              if (sb.charAt(i) == '.') {
                sb.setCharAt(i, '_');
              }
            }
            smbInfo.setLabel(sb.toString());
          }
        }
        // The volume creation time sent is the current time converted to the 64-bit format by the
        // connection's SmbDate.
        dataBuffer.addLong(userConnection.getSmbDate().toTime64(new Date()));
        String volumeLabel = smbInfo.getLabel();
        // session key is used as the volume serial number
        final int serial = userConnection.getSessionKey();
        volumeLabel += ";" + serial;

        dataBuffer.addInt(serial);
        dataBuffer.addInt(volumeLabel.length() * 2); // byte count
        dataBuffer.addByte(0);
        dataBuffer.addByte(0); // padding
        // The label is always sent as UTF-16 at this level, so the reply is switched to Unicode
        // below.
        dataBuffer.addUnicode(volumeLabel);
        setUnicode = true;
        break;
      }
      case 259: {
        // Level 259 sends total and free units as 64-bit values, then blocks per unit and block
        // size as 32-bit values.
        dataBuffer.addLong(smbInfo.getTotalUnits());
        dataBuffer.addLong(smbInfo.getFreeUnits());
        dataBuffer.addInt(smbInfo.getBlocksPerUnit());
        dataBuffer.addInt(smbInfo.getBlockSize());
        break;
      }
      case 260: {
        // Level 260 answers with two fixed 32-bit values that do not depend on the volume.
        dataBuffer.addInt(20);
        dataBuffer.addInt(32);
        break;
      }
      case 261: {
        dataBuffer.addInt(0);
        dataBuffer.addInt(smbInfo.getMaxFileNameLength());
        // The file system type string is sent as UTF-16, so its byte count is twice its length,
        // e.g. a 4-character type gives 8.
        dataBuffer.addInt(smbInfo.getFsType().length() * 2);
        dataBuffer.addUnicode(smbInfo.getFsType());
        setUnicode = true;
        break;
      }
      default: {
        // an information level not served: ERRDOS/ERRunknownlevel (the client falls back to SMBdskattr)
        return new SmbMessage(inMessage, 1, 124);
      }
    }

    // File system queries return no parameter block, only the data block.
    final SmbMessage replyMessage = gatherTransMsg(null, dataBuffer, true);
    if (setUnicode)
      replyMessage.setupUnicode();
    else {
      // Levels that wrote no Unicode text have bit 0x8000 of flags2 cleared, so the reply is not
      // flagged as Unicode.
      replyMessage.setMessageFlags2(replyMessage.getMessageFlags2() & ~0x8000);
    }
    return replyMessage;
  }

  /**
   * Handles the query path information subCommand
   *
   * @param inMessage
   *          The current request
   * @param maxDataCnt
   */
  public SmbMessage trans2QueryPathInfo(final SmbMessage inMessage, final int maxDataCnt) throws Exception {
    // Parameters: information level, a skipped 32-bit field, then the path.
    final int sLevel = inMessage.getMessageDataBuf().readShort();
    inMessage.getMessageDataBuf().readInt();
    String pathname = inMessage.getMessageDataBuf().readString();

    final FileCodingUtils fcu = new FileCodingUtils();
    pathname = fcu.encodeName(pathname);

    final SmbTree smbTree = SmbTree.lookupTree(userConnection, inMessage.getMessageTreeId());
    if (smbTree == null)
      return new SmbMessage(smbMessage, 2, 5);

    // The path is resolved inside the tree; a missing item gets an error reply that also carries
    // an NT status.
    final SmbFile smbFile = smbTree.getItemByPathIntern(userConnection, pathname);
    SmbMessage smbM;
    if (smbFile == null) {
      smbM = new SmbMessage(smbMessage, 1, 2);
      smbM.setNTError(52, 49152);
      return smbM;
    }

    DataBuffer paramBuf = null;
    final DataBuffer dataBuf = new DataBuffer(inMessage.getMessageIsUnicode());

    // writeFileInfo returns a negative value for levels it does not write, which maps to the same
    // unknown-level error used elsewhere.
    if (writeFileInfo(smbFile, sLevel, dataBuf) < 0)
      return new SmbMessage(smbMessage, 1, 124);

    // Levels 259 and 263 get a 2-byte parameter block and unaligned offsets; other levels above
    // 256 get the parameter block with alignment, and levels up to 256 get no parameter block.
    boolean align = true;
    if (sLevel == 259) {
      paramBuf = new DataBuffer(inMessage.getMessageIsUnicode());
      paramBuf.addShort(0);
      align = false;
    }
    // For level 259 this test fails, so the else branch replaces the buffer with another 2-byte
    // one while align stays false.
    if (sLevel == 263) {
      paramBuf = new DataBuffer(inMessage.getMessageIsUnicode());
      paramBuf.addShort(0);
      align = false;
    } else if (sLevel > 256) {
      paramBuf = new DataBuffer(inMessage.getMessageIsUnicode());
      paramBuf.addShort(0);
    }

    return gatherTransMsg(paramBuf, dataBuf, true, align);
  }

  /**
   * the TRANS2_QFILEINFO subCommand
   *
   * @param inMessage
   *          The current request
   * @param maxDataCnt
   */
  public SmbMessage trans2QueryFileInfo(final SmbMessage inMessage, final int maxDataCnt) throws Exception {
    // Parameters are the file id and information level; no path is read.
    final int fid = inMessage.getMessageDataBuf().readShort();
    final int level = inMessage.getMessageDataBuf().readShort();

    final SmbTree smbTree = SmbTree.lookupTree(userConnection, inMessage.getMessageTreeId());

    // A missing tree is logged with the fid and level before the error reply.
    if (smbTree == null) {
      Log.log(Log.Severity.WARNING, "trans2QueryFileInfo: tree not found ! fid=" + fid + ", level=" + level);
      return new SmbMessage(inMessage, 1, 6);
    }

    // The fid must name an item already open in this tree.
    final SmbFile smbFile = smbTree.getItemById(userConnection, fid);

    if (smbFile == null)
      return new SmbMessage(smbMessage, 1, 6);

    final DataBuffer paramBuf = new DataBuffer(inMessage.getMessageIsUnicode());
    final DataBuffer dataBuf = new DataBuffer(inMessage.getMessageIsUnicode());

    // Write out the file information details

    paramBuf.addShort(0);
    // The parameter block is a single zero word; the information itself goes in the data block.
    if (writeFileInfo(smbFile, level, dataBuf) < 0)
      return new SmbMessage(smbMessage, 1, 124);

    return gatherTransMsg(paramBuf, dataBuf, true);

  }

  /**
   * the TRANS2_SETFILEINFO subCommand
   *
   * @param inMessage
   *          The current request
   * @param maxDataCnt
   * @param dataOffset
   */
  public SmbMessage trans2SetFileInfo(final SmbMessage inMessage, final int maxDataCnt, final int dataOffset) throws Exception {
    // Always true, so the date updates below are applied when their values are positive.
    final boolean levelEnabled = true;
    // The handle and level are read from the parameter block, then the pointer jumps to the data
    // block where the values for the level start.
    final int handle = smbMessage.getMessageDataBuf().readShort();
    final int level = smbMessage.getMessageDataBuf().readShort();

    final SmbTree smbTree = SmbTree.lookupTree(userConnection, smbMessage.getMessageTreeId());
    final SmbFile smbFile = smbTree.getItemById(userConnection, handle);

    if (smbFile == null)
      return new SmbMessage(inMessage, 1, 6);

    DataBuffer paramBuf = new DataBuffer(smbMessage.getMessageIsUnicode());
    DataBuffer dataBuf = new DataBuffer(smbMessage.getMessageIsUnicode());
    smbMessage.getMessageDataBuf().setDataPointer(dataOffset);

    // The file's modify-date flag is read before any change, and the finally block calls
    // restoreModifyDateFlag when it was set, on every exit from the try, including the early
    // returns.
    final boolean modifyFlagSet = smbFile.getModifyDateFlag();

    try {
      switch (level) {
        case 257: {
          // Determine which date/times have been set
          final long createDate = smbMessage.getMessageDataBuf().readLong();
          final long accessDate = smbMessage.getMessageDataBuf().readLong();
          final long writeDate = smbMessage.getMessageDataBuf().readLong();
          // Four 64-bit times then a 32-bit attribute mask, in the order create, access, write,
          // modified.
          long modifiedDate = smbMessage.getMessageDataBuf().readLong();
          final int fileAttr = smbMessage.getMessageDataBuf().readInt();

          // Precedence for the new modification date: access time beats write time, which beats
          // the modified field. With write 500, access 700 and modified 300, the file gets 700.
          if (writeDate > 0) {
            modifiedDate = writeDate;
          }
          if (accessDate > 0) {
            modifiedDate = accessDate;
          }
          // Update the file modification date, create date and file attributes
          smbFile.flush(userConnection);
          // A zero attribute mask leaves the attributes untouched, and a zero or negative time
          // leaves that date untouched.
          if (fileAttr != 0) {
            smbFile.setFileAttributes(userConnection, fileAttr);
          }

          if (modifiedDate > 0) {
            final Date date = userConnection.getSmbDate().toDate(modifiedDate);
            if (levelEnabled) {
              smbFile.setModDate(userConnection, date);
            }
          }
          if (createDate > 0) {
            final Date date = userConnection.getSmbDate().toDate(createDate);
            if (levelEnabled) {
              smbFile.setCreateDate(userConnection, date);
            }
          }
          break;
        }

        case 258: {
          // read the file disposition/delete flag

          final byte b = (byte) smbMessage.getMessageDataBuf().readByte();
          // Any nonzero byte marks the file for deletion; zero cancels an earlier mark.
          final boolean deleteFile = b != 0;

          // Either set or clear the delete on close flag for the file
          if (deleteFile) {
            try {
              smbFile.deleteRemember(userConnection, false);
            } catch (final Exception e) {
              e.printStackTrace(System.err);
              // A failure while marking the file for deletion is printed to standard error and
              // turned into an error reply instead of being thrown.
              return new SmbMessage(smbMessage, 3, 29);
            }
          } else {
            smbFile.unDeleteRemember(userConnection, false);
          }
          break;
        }

        case 259: {
          // read the new file allocation size

          final long allocSize = smbMessage.getMessageDataBuf().readLong();

          // Truncate/extend the file allocation size
          try {
            // Allocation size and end-of-file (below) both go through setLength, so either one
            // truncates or extends the file.
            smbFile.setLength(userConnection, allocSize);
          } catch (final Exception e) {
            return new SmbMessage(smbMessage, 1, 5);
          }
          break;
        }

        case 260: {
          // read the new end of file position

          final long eof = smbMessage.getMessageDataBuf().readLong();

          // Truncate/extend the file
          try {
            smbFile.setLength(userConnection, eof);
          } catch (final Exception e) {
            return new SmbMessage(smbMessage, 1, 5);
          }

          // Build the reply parameter block
          final SmbMessage reply = new SmbMessage(smbMessage, true, 10);
          reply.getMessageDataBuf().setDataOffset(reply.getDataOffset());
          final int pLen = 2;
          final int dOffset = 60;
          final int pOffset = 56;
          final int dLen = 0;

          paramBuf = new DataBuffer(smbMessage.getMessageIsUnicode());
          dataBuf = new DataBuffer(smbMessage.getMessageIsUnicode());

          // addBuffer dummy information

          paramBuf.addByte(8);
          paramBuf.addByte(0);
          paramBuf.addByte(0);
          paramBuf.addByte(0);
          paramBuf.addByte(1);

          reply.getMessageDataBuf().addDataBuf(paramBuf);

          reply.setIsLongName();
          reply.setWordVal(0, pLen); // Total parameter bytes
          reply.setWordVal(1, dLen); // Total data bytes
          reply.setWordVal(2, 0); // Reserved
          reply.setWordVal(3, pLen); // parameter bytes sent this buffer
          reply.setWordVal(4, pOffset); // offset to parameter bytes
          reply.setWordVal(5, 0); // parameter displacement
          reply.setWordVal(6, dLen); // data bytes sent this buffer
          reply.setWordVal(7, dOffset); // offset to data bytes
          reply.setWordVal(8, 0); // data displacement
          reply.setWordVal(9, 0); // setup words

          if (paramBuf != null) {
            paramBuf.release();
          }
          if (dataBuf != null) {
            dataBuf.release();
          }
          return reply;

        }

        // Levels other than 257 to 260 get the unknown-level error.
        default: {
          return new SmbMessage(smbMessage, 1, 124);
        }
      }
    } catch (final SmbError smbE) {
      return new SmbMessage(inMessage, smbE);
    } finally {
      if (modifyFlagSet) {
        smbFile.restoreModifyDateFlag();
      }
    }

    // Levels 257, 258 and 259 reach here and send an empty 2-word-free reply from the freshly
    // created buffers.
    return gatherTransMsg(paramBuf, dataBuf, true);
  }

  /**
   * the TRANS2_SET_PATH_INFO subCommand
   *
   * @param inMessage
   *          The current request
   * @param maxDataCnt
   * @param dataOffset
   */
  public SmbMessage trans2SetPathInfo(final SmbMessage inMessage, final int maxDataCnt, final int dataOffset) throws Exception {
    // Always true, so positive dates are applied.
    final boolean levelEnabled = true;
    // Parameters: level, a skipped 32-bit field, then the file name, which is encoded like every
    // other path here.
    final int level = smbMessage.getMessageDataBuf().readShort();
    smbMessage.getMessageDataBuf().readInt();
    String fileName = smbMessage.getMessageDataBuf().readString();
    final FileCodingUtils fcu = new FileCodingUtils();
    fileName = fcu.encodeName(fileName);

    final SmbTree smbTree = SmbTree.lookupTree(userConnection, smbMessage.getMessageTreeId());
    // The item is looked up by path; if none is found, the reply carries an error.
    final SmbFile smbFile = smbTree.getItemByPath(userConnection, fileName);

    if (smbFile == null)
      return new SmbMessage(inMessage, 1, 6);

    DataBuffer paramBuf = new DataBuffer(smbMessage.getMessageIsUnicode());
    DataBuffer dataBuf = new DataBuffer(smbMessage.getMessageIsUnicode());

    // The values for the level are read from the data block, so the pointer moves there after the
    // name is read.
    smbMessage.getMessageDataBuf().setDataPointer(dataOffset);

    try {
      switch (level) {
        case 257: {
          // Determine which date/times have been set

          final long createDate = smbMessage.getMessageDataBuf().readLong();
          final long accessDate = smbMessage.getMessageDataBuf().readLong();
          final long writeDate = smbMessage.getMessageDataBuf().readLong();
          long modifiedDate = smbMessage.getMessageDataBuf().readLong();
          final int fileAttr = smbMessage.getMessageDataBuf().readInt();

          // Same precedence as trans2SetFileInfo: a positive access time wins over the write time,
          // which wins over the modified field.
          if (writeDate > 0) {
            modifiedDate = writeDate;
          }
          if (accessDate > 0) {
            modifiedDate = accessDate;
          }

          // Update the file modification date, create date and file attributes
          smbFile.flush(userConnection);
          if (fileAttr != 0) {
            smbFile.setFileAttributes(userConnection, fileAttr);
          }

          if (modifiedDate > 0) {
            final Date date = userConnection.getSmbDate().toDate(modifiedDate);

            if (levelEnabled) {
              smbFile.setModDate(userConnection, date);
            }
          }
          if (createDate > 0) {
            final Date date = userConnection.getSmbDate().toDate(createDate);
            if (levelEnabled) {
              smbFile.setCreateDate(userConnection, date);
            }
          }
          break;
        }

        case 258: {
          // read the file disposition/delete flag

          final byte b = (byte) smbMessage.getMessageDataBuf().readByte();
          final boolean deleteFile = b != 0;
          // Either set or clear the delete on close flag for the file

          if (deleteFile) {
            try {
              smbFile.deleteRemember(userConnection, false);
            } catch (final Exception e) {
              e.printStackTrace(System.err);
              // A failure to mark the file for deletion is printed and answered with an error
              // reply.
              return new SmbMessage(smbMessage, 3, 29);
            }
          } else {
            smbFile.unDeleteRemember(userConnection, false);
          }
          break;
        }

        case 259: {
          // read the new file allocation size

          final long allocSize = smbMessage.getMessageDataBuf().readLong();

          // Truncate/extend the file allocation size

          try {
            // Allocation size and end-of-file both call setLength, so both can truncate or extend.
            smbFile.setLength(userConnection, allocSize);
          } catch (final Exception e) {
            return new SmbMessage(smbMessage, 1, 5);
          }
          break;
        }

        case 260: {
          // read the new end of file position

          final long eof = smbMessage.getMessageDataBuf().readLong();

          // Truncate/extend the file

          try {
            smbFile.setLength(userConnection, eof);
          } catch (final Exception e) {
            return new SmbMessage(smbMessage, 1, 5);
          }

          // Build the reply parameter block
          final SmbMessage reply = new SmbMessage(smbMessage, true, 10);
          reply.getMessageDataBuf().setDataOffset(reply.getDataOffset());
          final int pLen = 2;
          final int dOffset = 60;
          final int pOffset = 56;
          final int dLen = 0;

          paramBuf = new DataBuffer(smbMessage.getMessageIsUnicode());
          dataBuf = new DataBuffer(smbMessage.getMessageIsUnicode());

          // addBuffer dummy information

          paramBuf.addByte(8);
          paramBuf.addByte(0);
          paramBuf.addByte(0);
          paramBuf.addByte(0);
          paramBuf.addByte(1);

          reply.getMessageDataBuf().addDataBuf(paramBuf);

          reply.setIsLongName();
          reply.setWordVal(0, pLen); // Total parameter bytes
          reply.setWordVal(1, dLen); // Total data bytes
          reply.setWordVal(2, 0); // Reserved
          reply.setWordVal(3, pLen); // parameter bytes sent this buffer
          reply.setWordVal(4, pOffset); // offset to parameter bytes
          reply.setWordVal(5, 0); // parameter displacement
          reply.setWordVal(6, dLen); // data bytes sent this buffer
          reply.setWordVal(7, dOffset); // offset to data bytes
          reply.setWordVal(8, 0); // data displacement
          reply.setWordVal(9, 0); // setup words

          if (paramBuf != null) {
            paramBuf.release();
          }
          if (dataBuf != null) {
            dataBuf.release();
          }
          return reply;

        }

        default: {
          return new SmbMessage(smbMessage, 1, 124);
        }

      }
    } catch (final SmbError smbE) {
      return new SmbMessage(inMessage, smbE);
    }
    return gatherTransMsg(paramBuf, dataBuf, true);

  }

  // ////////////////////////////////////////////////////////
  // some helper - methods
  // ////////////////////////////////////////////////////////

  private static boolean isWithinData(final SmbMessage msg, final long offset, final long count) {
    // Offsets and counts are longs, so the sum cannot wrap around; e.g. offset 10 with count 20
    // against 25 bytes of data gives 30 > 25 and fails.
    return offset >= 0 && count >= 0 && offset + count <= msg.getDataLength();
  }

  private SmbMessage gatherTransMsg(final DataBuffer paramBuf, final DataBuffer dataBuf, final boolean align) {
    // The short form pads the blocks, which is what most Transaction2 replies use.
    return gatherTransMsg(paramBuf, dataBuf, align, true);
  }

  private SmbMessage gatherTransMsg(final DataBuffer paramBuf, final DataBuffer dataBuf, final boolean align,
                                    final boolean align2) {
    // Offsets stay 0 and lengths stay 0 for a block that is absent or empty, so the client sees no
    // block there.
    int dLen = 0;
    int dOffset = 0;
    int pLen = 0;
    int pOffset = 0;
    // A Transaction2 reply has 10 parameter words, filled at the end once the block positions are
    // known.
    final SmbMessage reply = new SmbMessage(smbMessage, true, 10);
    // The reply's data buffer is told where the data area starts, so the offsets it returns count
    // from the start of the message.
    reply.getMessageDataBuf().setDataOffset(reply.getDataOffset());

    // With align2 a 2-byte pad precedes the parameter block.
    if (align2) {
      reply.getMessageDataBuf().fill(2);
    }

    if (paramBuf != null && paramBuf.length() > 0) {
      if (align) {
        // alignToShort pads to an even position and returns the offset the parameter block starts
        // at; the unaligned path uses the raw write position.
        pOffset = reply.getMessageDataBuf().alignToShort();
      } else {
        pOffset = reply.getDataOffset() + reply.getMessageDataBuf().getDataPointer();
      }
      pLen = paramBuf.length();
      reply.getMessageDataBuf().addDataBuf(paramBuf);

    }

    if (dataBuf != null && dataBuf.length() > 0) {

      if (align) {
        // The data block is aligned to 4 bytes, then with align2 moved 2 further bytes; e.g. an
        // aligned offset of 60 becomes 62.
        dOffset = reply.getMessageDataBuf().alignToInt();
        if (align2) {
          reply.getMessageDataBuf().fill(2);
          dOffset += 2;
        }
      } else {
        dOffset = reply.getDataOffset() + reply.getMessageDataBuf().getDataPointer();
      }
      dLen = dataBuf.length();
      reply.getMessageDataBuf().addDataBuf(dataBuf);
    }
    reply.setIsLongName();
    // Parameter and data blocks are always sent whole, so the total and sent counts match and both
    // displacements are 0.
    reply.setWordVal(0, pLen); // Total parameter bytes
    reply.setWordVal(1, dLen); // Total data bytes
    reply.setWordVal(2, 0); // Reserved
    reply.setWordVal(3, pLen); // parameter bytes sent this buffer
    reply.setWordVal(4, pOffset); // offset to parameter bytes
    reply.setWordVal(5, 0); // parameter displacement
    reply.setWordVal(6, dLen); // data bytes sent this buffer
    reply.setWordVal(7, dOffset); // offset to data bytes
    reply.setWordVal(8, 0); // data displacement
    reply.setWordVal(9, 0); // setup words

    // The buffers are released once copied into the reply; callers must not use them after this
    // call.
    if (paramBuf != null) {
      paramBuf.release();
    }
    if (dataBuf != null) {
      dataBuf.release();
    }

    return reply;
  }

  private SmbMessage gatherNtTransMessage(final DataBuffer paramBuf, final DataBuffer dataBuf) {
    // Success reply without setup words.
    return gatherNtTransMessage(paramBuf, dataBuf, 0, 0, false, (byte) 0, (byte) 0, (byte) 0);
  }

  private SmbMessage gatherNtTransMessage(final DataBuffer paramBuf, final DataBuffer dataBuf, final int errorClass,
                                          final int errorCode, final boolean ntError, final byte setupCount, final byte setupCodeHi,
                                          final byte setupCodeLo) {
    int dLen = 0;
    int dOffset = 0;
    int pLen = 0;
    int pOffset = 0;

    SmbMessage reply = null;
    // NT transaction replies have 18 words, or 19 when one setup word is returned.
    if (setupCount == 0) {
      reply = new SmbMessage(smbMessage, true, 18);
    } else {
      reply = new SmbMessage(smbMessage, true, 19);
    }

    // ntError chooses an NT status instead of the class/code pair for the same two numbers.
    if (ntError) {
      reply.setNTError(errorClass, errorCode);
    } else {
      reply.setError(errorClass, errorCode);
    }

    reply.getMessageDataBuf().setDataOffset(reply.getDataOffset());

    if (paramBuf != null && paramBuf.length() > 0) {

      // Both blocks start on 4-byte positions in NT replies, and there is no optional pad as in
      // gatherTransMsg.
      pOffset = reply.getMessageDataBuf().alignToInt();
      pLen = paramBuf.length();
      reply.getMessageDataBuf().addDataBuf(paramBuf);

    }

    if (dataBuf != null && dataBuf.length() > 0) {
      dOffset = reply.getMessageDataBuf().alignToInt();
      dLen = dataBuf.length();
      reply.getMessageDataBuf().addDataBuf(dataBuf);
    }
    reply.setIsLongName();

    // The word area is written as raw bytes: three reserved bytes, eight 32-bit fields from byte 3
    // to 34, the setup count at byte 35, and at most one setup word at bytes 36 and 37.
    reply.getMessageWordVals()[0] = 0x00; // Reserved
    reply.getMessageWordVals()[1] = 0x00; // Reserved
    reply.getMessageWordVals()[2] = 0x00; // Reserved
    SmbUtils.intToByte(reply.getMessageWordVals(), 3, pLen); // Total parameter bytes
    SmbUtils.intToByte(reply.getMessageWordVals(), 7, dLen); // Total data bytes
    SmbUtils.intToByte(reply.getMessageWordVals(), 11, pLen); // parameter bytes sent this buffer
    SmbUtils.intToByte(reply.getMessageWordVals(), 15, pOffset); // offset to parameter bytes
    SmbUtils.intToByte(reply.getMessageWordVals(), 19, 0L); // parameter displacement
    SmbUtils.intToByte(reply.getMessageWordVals(), 23, dLen); // data bytes sent this buffer
    SmbUtils.intToByte(reply.getMessageWordVals(), 27, dOffset); // offset to data bytes
    SmbUtils.intToByte(reply.getMessageWordVals(), 31, 0L); // data displacement
    // setupCount is used both as the count written and as the switch for the two setup bytes; only
    // one setup word fits the 19-word reply.
    reply.getMessageWordVals()[35] = setupCount; // setup words
    if (setupCount != 0) {
      reply.getMessageWordVals()[36] = setupCodeHi;
      reply.getMessageWordVals()[37] = setupCodeLo;
    }
    // Both buffers are released after copying, so callers must not reuse them.
    if (paramBuf != null) {
      paramBuf.release();
    }
    if (dataBuf != null) {
      dataBuf.release();
    }
    return reply;
  }

  /**
   * Write the file information for a directory listing entry and return the end position of the entry, or -1 if the
   * level is not supported
   *
   * @param smbFile
   *          The current file e.g. Root or anything else
   * @param infoLevel
   * @param buf
   */
  private int writeFileInfoForList(final SmbFile smbFile, final int infoLevel, final boolean requiresResumeKey, final int resumeKey,
                                   final DataBuffer buf, final boolean hasMore) {
    // start marks where this entry begins so its next-entry offset can be written once its end is
    // known.
    final int start = buf.getDataPointer();
    int end = -1;
    int nameLen;
    final SmbDate smbDate = userConnection.getSmbDate();

    String name = null;

    // Levels 1 and 2 use 16-bit date and time pairs, and the other listing levels use 64-bit times
    // with a next-entry offset at the front.
    switch (infoLevel) {
      case 1:
      case 2:
        // Create date/time
        buf.addShort(smbDate.toSmbDate(smbFile.getCreateTime()));
        buf.addShort(smbDate.toSmbTime(smbFile.getCreateTime()));
        // Last access date/time
        buf.addShort(smbDate.toSmbDate(smbFile.getAccessTime()));
        buf.addShort(smbDate.toSmbTime(smbFile.getAccessTime()));
        // Last write (modify) data/time
        buf.addShort(smbDate.toSmbDate(smbFile.getChangeTime()));
        buf.addShort(smbDate.toSmbTime(smbFile.getChangeTime()));
        // Data size, allocation size
        buf.addInt((int) smbFile.getFileSize());
        buf.addInt((int) smbFile.getAllocSize());
        // DOS attributes
        buf.addShort(smbFile.getAttributes(userConnection));
        // Filename
        name = (userConnection.getDialect() < 3) ? smbFile.getShortName() : smbFile.getFileName();
        // Dialects below 3 get the short name, the others the full name; the length byte counts
        // bytes, so it doubles for Unicode, e.g. 7 characters give 14.
        nameLen = name.length();
        if (smbMessage.getMessageIsUnicode())
          nameLen *= 2;
        buf.addByte(nameLen);
        buf.addString(name);
        // Add EA size(s)
        if (infoLevel == 2) {
          buf.addInt(0);
        }
        break;

      case 3:
      case 258:
        // Offset for next file
        buf.addInt(0);
        // The second 32-bit value is the file index, written as 0.
        buf.addInt(0);
        // Create, access, write, and change date/times
        buf.addLong(smbDate.toTime64(smbFile.getCreateTime()));
        buf.addLong(smbDate.toTime64(smbFile.getAccessTime()));
        buf.addLong(smbDate.toTime64(smbFile.getWriteTime()));
        buf.addLong(smbDate.toTime64(smbFile.getChangeTime()));
        // Size
        buf.addLong(smbFile.getFileSize());
        // Allocation size
        buf.addLong(smbFile.getAllocSize());
        // Attributes
        buf.addInt(smbFile.getAttributes(userConnection));
        // Name length
        nameLen = smbFile.getFileName().length();
        if (smbMessage.getMessageIsUnicode())
          nameLen *= 2;
        buf.addInt(nameLen);
        // EA list length
        buf.addInt(0);
        // Filename
        buf.addString(smbFile.getFileName());
        // Entries are padded to 8 bytes, then the pointer goes back to the entry start to write
        // the real next-entry offset over the placeholder, and finally returns to the end. An
        // entry ending 94 bytes after start is padded to 96, and 96 is written.
        buf.alignToLong();
        end = buf.getDataPointer();
        buf.setPointer(start);
        // The last entry of a reply gets 0, which tells the client no further entry follows.
        if (hasMore)
          buf.addInt(end - start);
        else
          buf.addInt(0);
        buf.setPointer(end);
        break;
      // Level 257 is the same as level 258 without the 32-bit extended attribute length.
      case 257:
        // Offset for next file
        buf.addInt(0);
        buf.addInt(0);
        // Create, access, write, and change date/times
        buf.addLong(smbDate.toTime64(smbFile.getCreateTime()));
        buf.addLong(smbDate.toTime64(smbFile.getAccessTime()));
        buf.addLong(smbDate.toTime64(smbFile.getWriteTime()));
        buf.addLong(smbDate.toTime64(smbFile.getChangeTime()));
        // Size
        buf.addLong(smbFile.getFileSize());
        // Allocation size
        buf.addLong(smbFile.getAllocSize());
        // Attributes
        buf.addInt(smbFile.getAttributes(userConnection));
        // Name length
        nameLen = smbFile.getFileName().length();
        if (smbMessage.getMessageIsUnicode())
          nameLen *= 2;
        buf.addInt(nameLen);
        // Filename
        buf.addString(smbFile.getFileName());
        buf.alignToLong();
        end = buf.getDataPointer();
        buf.setPointer(start);
        if (hasMore)
          buf.addInt(end - start);
        else
          buf.addInt(0);
        buf.setPointer(end);
        break;
      // Level 259 carries only the next offset, index, name length and name.
      case 259:
        buf.addInt(0);
        buf.addInt(0);
        nameLen = smbFile.getFileName().length();
        if (smbMessage.getMessageIsUnicode())
          nameLen *= 2;
        buf.addInt(nameLen);
        buf.addString(smbFile.getFileName());
        buf.alignToLong();
        end = buf.getDataPointer();
        buf.setPointer(start);
        if (hasMore)
          buf.addInt(end - start);
        else
          buf.addInt(0);
        buf.setPointer(end);
        break;
      // Level 260 adds a short name length byte, a reserved byte and a zeroed 24-byte short name
      // area to the level 258 layout.
      case 260:
        // Offset for next file
        buf.addInt(0);
        buf.addInt(0);
        // Create, access, write, and change date/times
        buf.addLong(smbDate.toTime64(smbFile.getCreateTime()));
        buf.addLong(smbDate.toTime64(smbFile.getAccessTime()));
        buf.addLong(smbDate.toTime64(smbFile.getWriteTime()));
        buf.addLong(smbDate.toTime64(smbFile.getChangeTime()));
        // Size
        buf.addLong(smbFile.getFileSize());
        // Allocation size
        buf.addLong(smbFile.getAllocSize());
        // Attributes
        buf.addInt(smbFile.getAttributes(userConnection));
        // Name length
        nameLen = smbFile.getFileName().length();
        if (smbMessage.getMessageIsUnicode())
          nameLen *= 2;
        buf.addInt(nameLen);
        // EA list length
        buf.addInt(0);
        // Short filename length
        buf.addByte(0);
        // Reserved
        buf.addByte(0);
        // Short filename
        final int p1 = buf.getDataPointer();
        buf.fill(24);
        final int p2 = buf.getDataPointer();
        // p2 minus p1 is the size just filled, and this tops the area up to 24 bytes.
        buf.fill(24 - (p2 - p1));
        // Filename
        buf.addString(smbFile.getFileName());
        buf.alignToLong();
        end = buf.getDataPointer();
        buf.setPointer(start);
        if (hasMore)
          buf.addInt(end - start);
        else
          buf.addInt(0);
        buf.setPointer(end);
        break;
      default:
        Log.log(Log.Severity.ERROR, "writeFileInfoForList: Info Level not supported: " + infoLevel);
        return -1;
    }

    return end;
  }

  /**
   * Writes the information to a buffer
   *
   * @param smbFile
   * @param infoLevel
   * @param buf
   */
  private int writeFileInfo(final SmbFile smbFile, final int infoLevel, final DataBuffer buf) {
    // Writes one file's information for a query and returns 1, or -1 for a level it does not
    // write, which the query handlers turn into an error reply.
    final SmbDate smbDate = userConnection.getSmbDate();

    String streamName;
    int streamNameLen;

    switch (infoLevel) {
      case 1:
      case 2:
        // Create date/time
        buf.addShort(smbDate.toSmbDate(smbFile.getCreateTime()));
        buf.addShort(smbDate.toSmbTime(smbFile.getCreateTime()));
        // Last access date/time
        buf.addShort(smbDate.toSmbDate(smbFile.getAccessTime()));
        buf.addShort(smbDate.toSmbTime(smbFile.getAccessTime()));
        // Last write (modify) data/time
        buf.addShort(smbDate.toSmbDate(smbFile.getChangeTime()));
        buf.addShort(smbDate.toSmbTime(smbFile.getChangeTime()));
        // Data size, allocation size
        buf.addInt((int) smbFile.getFileSize());
        buf.addInt((int) smbFile.getAllocSize());
        // DOS attributes
        buf.addShort(smbFile.getAttributes(userConnection));
        // Add EA size(s)
        if (infoLevel == 2) {
          buf.addInt(0);
        }
        break;
      // Level 4 only writes a zero 32-bit value.
      case 4:
        buf.addInt(0);
        break;
      // Four 64-bit times then the attributes as a 32-bit value.
      case 257:
        buf.addLong(smbDate.toTime64(smbFile.getCreateTime()));
        buf.addLong(smbDate.toTime64(smbFile.getAccessTime()));
        buf.addLong(smbDate.toTime64(smbFile.getWriteTime()));
        buf.addLong(smbDate.toTime64(smbFile.getChangeTime()));
        buf.addInt(smbFile.getAttributes(userConnection));
        break;
      // Allocation size, file size and link count, then two flag bytes: delete pending, which is
      // always false, and whether the item is a directory.
      case 258:
        buf.addLong(smbFile.getAllocSize());
        buf.addLong(smbFile.getFileSize());
        buf.addInt(smbFile.getLinkCount());
        buf.addBoolean(false); // delete pending
        buf.addBoolean(smbFile.isDirectory());
        break;
      // Level 259 writes a zero 32-bit value.
      case 259:
        buf.addInt(0);
        break;
      // The name length is in bytes, so it doubles for Unicode messages.
      case 260:
        int nameLen = smbFile.getFileName().length();
        if (smbMessage.getMessageIsUnicode())
          nameLen *= 2;
        buf.addInt(nameLen);
        buf.addString(smbFile.getFileName());
        break;
      // The stream entry lists the file name as the stream name, and its reported allocation is
      // the larger of the allocation size and the file size, e.g. size 5000 with allocation 4096
      // reports 5000.
      case 1265:
        buf.addInt(0);
        streamName = smbFile.getFileName();
        streamNameLen = streamName.length();
        if (smbMessage.getMessageIsUnicode())
          streamNameLen *= 2;
        buf.addInt(streamNameLen);
        buf.addLong(smbFile.getFileSize());
        if (smbFile.getAllocSize() < smbFile.getFileSize())
          buf.addLong(smbFile.getFileSize());
        else
          buf.addLong(smbFile.getAllocSize());
        buf.addString(streamName);
        break;
      // Level 264 answers with 26 zero bytes.
      case 264:
        buf.fill(26);
        break;
      // Level 263 combines the time, attribute, size and name layouts; the attributes are 16 bits
      // followed by 6 fill bytes.
      case 263:
        buf.addLong(smbDate.toTime64(smbFile.getCreateTime()));
        buf.addLong(smbDate.toTime64(smbFile.getAccessTime()));
        buf.addLong(smbDate.toTime64(smbFile.getWriteTime()));
        buf.addLong(smbDate.toTime64(smbFile.getChangeTime()));

        buf.addShort(smbFile.getAttributes(userConnection));
        buf.fill(6);
        buf.addLong(smbFile.getAllocSize());
        buf.addLong(smbFile.getFileSize());
        buf.addInt(smbFile.getLinkCount());
        buf.addBoolean(false); // delete pending
        buf.addBoolean(smbFile.isDirectory());
        buf.fill(2);

        buf.addInt(0);
        final String name = smbFile.getFileName();
        nameLen = name.length();
        if (smbMessage.getMessageIsUnicode())
          nameLen *= 2;
        buf.addInt(nameLen);
        // The name is written as UTF-16 even when the message is not Unicode, while nameLen is
        // doubled only for Unicode messages.
        buf.addUnicode(name);
        break;
      default:
        Log.log(Log.Severity.ERROR, "writeFileInfo: Info Level not supported: " + infoLevel);
        return -1;
    }

    return 1;
  }

  /**
   * command: NT_TRANSACT
   *
   * @throws Exception
   */
  public SmbMessage handleNtTransactionCommand() throws Exception {
    // An NT transaction needs at least 19 words; shorter requests are rejected before any field is
    // read.
    if (smbMessage.getMessageWordCount() < 19) {
      return new SmbMessage(smbMessage, 2, 64);
    }

    final int maxSetupCnt = smbMessage.getMessageWordVals()[0];
    // The word area is read as raw bytes: after the setup count byte and two reserved bytes, the
    // 32-bit counts and offsets start at byte 3 and follow every 4 bytes.
    long totalParamCnt = SmbUtils.byteToInt(smbMessage.getMessageWordVals(), 3);
    long totalDataCnt = SmbUtils.byteToInt(smbMessage.getMessageWordVals(), 7);
    long maxParamCnt = SmbUtils.byteToInt(smbMessage.getMessageWordVals(), 11);
    long maxDataCnt = SmbUtils.byteToInt(smbMessage.getMessageWordVals(), 15);

    final long paramCnt = SmbUtils.byteToInt(smbMessage.getMessageWordVals(), 19);

    // As with Transaction2, offsets are made relative to the data area, and a zero count gives
    // offset 0.
    final long paramOffset = (paramCnt != 0) ? SmbUtils.byteToInt(smbMessage.getMessageWordVals(),
      23) - smbMessage.getDataOffset() : 0;
    final long dataCnt = SmbUtils.byteToInt(smbMessage.getMessageWordVals(), 27);
    smbMessage.getWordVal(11);
    final long dataOffset = (dataCnt != 0) ? SmbUtils.byteToInt(smbMessage.getMessageWordVals(),
      31) - smbMessage.getDataOffset() : 0;

    final int setupCnt = smbMessage.getMessageWordVals()[35];
    // The function code is the 16-bit setup word starting at byte 36.
    final int function = SmbUtils.byteToShort(smbMessage.getMessageWordVals(), 36);

    // Both blocks are bounds-checked against the received data before the pointer is moved.
    if (!isWithinData(smbMessage, paramOffset, paramCnt) || !isWithinData(smbMessage, dataOffset, dataCnt)) {
      Log.log(Log.Severity.ERROR, "NtTransaction: parameter or data block outside of message");
      return new SmbMessage(smbMessage, 2, 64);
    }

    String command = null;

    // Sub-handlers read their parameters from the start of the parameter block.
    smbMessage.getMessageDataBuf().setDataPointer((int) paramOffset);

    switch (function) {
      case 1: {
        return ntTransCreate(smbMessage, maxDataCnt);
      }
      case 2: {
        // Function 2 is answered only with an NT status error.
        SmbMessage ret = new SmbMessage(smbMessage, 49152, 2);
        ret.setNTError(2, 49152);
        return ret;
      }
      case 4: {
        Log.log(Log.Severity.WARNING, "Notify change not implemented");
        // Function 4 is logged and answered with an error; handleNotifyChange is not reached from
        // here.
        return new SmbMessage(smbMessage, 2, 65535);
      }
      case 6: {
        return ntTransactQuerySecurityDesc(smbMessage, maxDataCnt);
      }
    }

    // Function codes other than 1, 2, 4 and 6 fall through to this logged error.
    Log.log(Log.Severity.ERROR, "transacted create command: (not implemented)" + function);
    return new SmbMessage(smbMessage, 2, 65535);

  }

  public SmbMessage ntTransCreate(final SmbMessage smbMessage, final long maxDataCnt) throws Exception {
    int smbCreateOptions;
    int smbFileAttributes;
    int smbCreateDisposition;

    // Parameter layout: flags, root fid, access mask as two 16-bit halves, a 64-bit allocation,
    // attributes, share access, disposition, create options, two more 32-bit values, name length,
    // impersonation level and a security flags byte, then the name.
    final int flags = smbMessage.getMessageDataBuf().readInt();
    final int rootFid = smbMessage.getMessageDataBuf().readInt();
    final int accessLow = smbMessage.getMessageDataBuf().readShort();
    smbMessage.getMessageDataBuf().readShort();
    smbMessage.getMessageDataBuf().readLong();
    smbFileAttributes = smbMessage.getMessageDataBuf().readInt();
    smbMessage.getMessageDataBuf().readInt();
    smbCreateDisposition = smbMessage.getMessageDataBuf().readInt();
    smbCreateOptions = smbMessage.getMessageDataBuf().readInt();
    smbMessage.getMessageDataBuf().readInt();
    smbMessage.getMessageDataBuf().readInt();
    final int nameLen = smbMessage.getMessageDataBuf().readInt();
    final int fileImpLevel = smbMessage.getMessageDataBuf().readInt();
    smbMessage.getMessageDataBuf().readByte();
    // The name length is checked against the size of the whole data area before the name is read
    // with that length.
    if (!isWithinData(smbMessage, 0, nameLen)) {
      return new SmbMessage(smbMessage, 2, 64);
    }
    String pathname = smbMessage.getMessageDataBuf().readString(nameLen);
    final FileCodingUtils fcu = new FileCodingUtils();
    pathname = fcu.encodeName(pathname);

    // requested oplocks are not granted
    boolean hasOpLock = false;
    if ((flags & 4) != 0 || (flags & 2) != 0) {
      hasOpLock = false;
    }

    final SmbTree smbTree = SmbTree.lookupTree(userConnection, smbMessage.getMessageTreeId());

    // A nonzero root fid makes the name relative: it must name an open directory, whose folder
    // path is joined to the name with a backslash.
    if (rootFid != 0) {
      final SmbFile smbFile = smbTree.getItemById(userConnection, rootFid);
      if (smbFile == null || !smbFile.isDirectory()) {
        return new SmbMessage(smbMessage, 1, 3);
      }
      pathname = smbFile.getAnyFolderPath() + "\\" + pathname;
    }

    final boolean deleteFileOnClose = (smbCreateOptions & 0x1000) != 0;
    final boolean fileShouldBeDirectory = (smbCreateOptions & 1) != 0;
    final boolean nameIsEightDotThree = (smbCreateOptions & 0x400) != 0;
    // Only a low access word of exactly 4 is treated as append-only.
    final boolean appendOnly = accessLow == 4;

    // Traced through the expression: dispositions 0, 2, 3 and 5 allow creation, while 1 and 4 do
    // not.
    boolean createIfNotExistant = false;

    // dispositions 1 and 4 only work on an existing file
    createIfNotExistant = smbCreateDisposition != 2 && smbCreateDisposition != 1 && smbCreateDisposition != 4
        || smbCreateDisposition == 2;

    // Dispositions 4 and 5 overwrite, 0 supersedes and 2 fails if the file exists; the tree
    // applies these flags.
    final boolean overwrite = (smbCreateDisposition == 4 || smbCreateDisposition == 5);

    final boolean supersede = (smbCreateDisposition == 0);

    final boolean failIfExists = (smbCreateDisposition == 2);

    SmbFile smbFile = null;
    try {
      // The tree resolves or creates the item from all the disposition and option flags in one
      // call.
      smbFile = smbTree.getItemByPathIntern(userConnection, smbTree, pathname, fileShouldBeDirectory, createIfNotExistant,
        overwrite, supersede, failIfExists, appendOnly, deleteFileOnClose, smbFileAttributes, null, 0);

    } catch (final Exception e) {
      // SmbError is rethrown for the caller to turn into a reply, while any other failure becomes
      // an error reply here.
      if (e instanceof SmbError) {
        // Throw the exception back up the stack

        throw e;
      } else {
        return new SmbMessage(smbMessage, 1, 3);
      }
    }

    // A null result means the file was not found and not created.
    if (smbFile == null)
      return new SmbMessage(smbMessage, 1, 2);

    final DataBuffer dataBuffer = new DataBuffer(smbMessage.getMessageIsUnicode());
    final SmbDate smbDate = userConnection.getSmbDate();

    // The oplock byte is 1 only when oplocks are enabled globally and the file reports holding
    // one.
    if (SmbConstants.getOpLocksEnabled() && (hasOpLock || smbFile.hasOpLock())) {
      // Oplocked
      dataBuffer.addByte(1);
    } else {
      dataBuffer.addByte(0);
    }
    dataBuffer.addByte(0); // Reserved

    // Handle, then the create action from getFileAction, then a zero 32-bit value before the four
    // 64-bit times.
    dataBuffer.addShort(smbFile.getMyHandle());
    dataBuffer.addInt(smbFile.getFileAction());

    // Time information

    dataBuffer.addInt(0);
    dataBuffer.addLong(smbDate.toTime64(smbFile.getCreateTime()));
    dataBuffer.addLong(smbDate.toTime64(smbFile.getAccessTime()));
    dataBuffer.addLong(smbDate.toTime64(smbFile.getWriteTime()));
    dataBuffer.addLong(smbDate.toTime64(smbFile.getChangeTime()));

    dataBuffer.addInt(smbFile.getAttributes(userConnection));
    dataBuffer.addLong(smbFile.getAllocSize());
    dataBuffer.addLong(smbFile.getFileSize());

    // Two 16-bit words (1 for directories, then 0) and a directory byte end the create response.
    dataBuffer.addShort((smbFile.isDirectory()) ? 1 : 0);
    dataBuffer.addShort(0);
    dataBuffer.addByte((byte) ((smbFile.isDirectory()) ? 1 : 0));

    // The create response is sent as the parameter block, with no data block.
    final SmbMessage reply = gatherNtTransMessage(dataBuffer, null);
    // A chained read or write request is answered with the new handle and appended to this reply.
    handleChainedRead(reply, smbFile.getMyHandle());
    return reply;
  }

  /**
   * Same request parsing and file resolution as ntTransCreate, but the answer is written into a
   * 34-word reply without transaction blocks.
   */
  public SmbMessage ntTransCreateOld(final SmbMessage smbMessage, final long maxDataCnt) throws Exception {
    int smbCreateOptions;
    int smbFileAttributes;
    int smbCreateDisposition;

    final int flags = smbMessage.getMessageDataBuf().readInt();
    final int rootFid = smbMessage.getMessageDataBuf().readInt();
    final int accessLow = smbMessage.getMessageDataBuf().readShort();
    final int accessHigh = smbMessage.getMessageDataBuf().readShort();
    @SuppressWarnings("unused")
    final long allocation = smbMessage.getMessageDataBuf().readLong();
    smbFileAttributes = smbMessage.getMessageDataBuf().readInt();
    final int shareMode = smbMessage.getMessageDataBuf().readInt();
    smbCreateDisposition = smbMessage.getMessageDataBuf().readInt();
    smbCreateOptions = smbMessage.getMessageDataBuf().readInt();
    @SuppressWarnings("unused")
    final int dataPos = smbMessage.getMessageDataBuf().readInt();
    @SuppressWarnings("unused")
    final int dataLen = smbMessage.getMessageDataBuf().readInt();
    final int nameLen = smbMessage.getMessageDataBuf().readInt();
    final int fileImpLevel = smbMessage.getMessageDataBuf().readInt();
    @SuppressWarnings("unused")
    final byte securityFlags = (byte) smbMessage.getMessageDataBuf().readByte();
    if (!isWithinData(smbMessage, 0, nameLen)) {
      return new SmbMessage(smbMessage, 2, 64);
    }
    String pathname = smbMessage.getMessageDataBuf().readString(nameLen);
    final FileCodingUtils fcu = new FileCodingUtils();
    pathname = fcu.encodeName(pathname);

    // requested oplocks are not granted
    boolean hasOpLock = false;
    if ((flags & 4) != 0 || (flags & 2) != 0) {
      hasOpLock = false;
    }

    final SmbTree smbTree = SmbTree.lookupTree(userConnection, smbMessage.getMessageTreeId());

    if (rootFid != 0) {
      final SmbFile smbFile = smbTree.getItemById(userConnection, rootFid);
      if (smbFile == null || !smbFile.isDirectory()) {
        return new SmbMessage(smbMessage, 1, 3);
      }
      pathname = smbFile.getAnyFolderPath() + "\\" + pathname;
    }

    final boolean deleteFileOnClose = (smbCreateOptions & 0x1000) != 0;
    final boolean fileShouldBeDirectory = (smbCreateOptions & 1) != 0;
    final boolean nameIsEightDotThree = (smbCreateOptions & 0x400) != 0;
    final boolean appendOnly = accessLow == 4;

    boolean createIfNotExistant = false;

    // dispositions 1 and 4 only work on an existing file
    createIfNotExistant = smbCreateDisposition != 2 && smbCreateDisposition != 1 && smbCreateDisposition != 4
        || smbCreateDisposition == 2;

    final boolean overwrite = (smbCreateDisposition == 4 || smbCreateDisposition == 5);

    final boolean supersede = (smbCreateDisposition == 0);

    final boolean failIfExists = (smbCreateDisposition == 2);

    SmbFile smbFile = null;
    try {
      smbFile = smbTree.getItemByPathIntern(userConnection, smbTree, pathname, fileShouldBeDirectory, createIfNotExistant,
        overwrite, supersede, failIfExists, appendOnly, deleteFileOnClose, smbFileAttributes, null, 0);

    } catch (final Exception e) {
      if (e instanceof SmbError) {
        // Throw the exception back up the stack
        throw e;
      } else {
        return new SmbMessage(smbMessage, 1, 3);
      }
    }

    if (smbFile == null)
      return new SmbMessage(smbMessage, 1, 2);

    // Fields are written at fixed byte positions in the word area: oplock byte at 4, handle at 5,
    // action at 7, times from 11 every 8 bytes, attributes at 43, sizes at 47 and 55, and the
    // directory byte at 67.
    final SmbMessage reply = new SmbMessage(smbMessage, true, 34);
    final SmbDate smbDate = userConnection.getSmbDate();

    if (SmbConstants.getOpLocksEnabled() && (hasOpLock || smbFile.hasOpLock())) {
      // Oplocked
      reply.getMessageWordVals()[4] = 1;
    } else {
      reply.getMessageWordVals()[4] = 0;
    }

    SmbUtils.shortToByte(reply.getMessageWordVals(), 5, smbFile.getMyHandle());
    SmbUtils.shortToByte(reply.getMessageWordVals(), 7, smbFile.getFileAction());

    SmbUtils.shortToByte(reply.getMessageWordVals(), 11, (int) smbDate.toTime64(smbFile.getCreateTime()));
    SmbUtils.shortToByte(reply.getMessageWordVals(), 19, (int) smbDate.toTime64(smbFile.getAccessTime()));
    SmbUtils.shortToByte(reply.getMessageWordVals(), 27, (int) smbDate.toTime64(smbFile.getWriteTime()));
    SmbUtils.shortToByte(reply.getMessageWordVals(), 35, (int) smbDate.toTime64(smbFile.getChangeTime()));

    SmbUtils.shortToByte(reply.getMessageWordVals(), 43, smbFile.getAttributes(userConnection));
    SmbUtils.longToByte(reply.getMessageWordVals(), 47, smbFile.getAllocSize());
    SmbUtils.longToByte(reply.getMessageWordVals(), 55, smbFile.getFileSize());

    SmbUtils.shortToByte(reply.getMessageWordVals(), 63, 0x0); // resource type
    SmbUtils.shortToByte(reply.getMessageWordVals(), 65, 0x0); // NMPipe status
    reply.getMessageWordVals()[67] = (byte) ((smbFile.isDirectory()) ? 1 : 0);
    handleChainedRead(reply, smbFile.getMyHandle());
    return reply;
  }

  /**
   * Handles one request chained behind this one, giving it the handle just opened.
   */
  private void handleChainedRead(final SmbMessage reply, final int fileHandle) throws Exception {
    // Check if the request contained a ChainedAndX request
    final SmbMessage nextMsg = smbMessage.getLink();
    if (nextMsg != null) {
      switch (nextMsg.getMessageCommand()) {
        // For a chained command 10 the handle goes in word 0 before the request is processed and
        // its reply appended.
        case 10:
          nextMsg.setWordVal(0, fileHandle);
          reply.appendReply(handleSmbMessage(userConnection, nextMsg, outputStream, isNetbiosBridge));
          break;
        // For a chained command 46 the handle goes in word 2.
        case 46:
          nextMsg.setWordVal(2, fileHandle);
          final SmbMessage chainMsg = handleSmbMessage(userConnection, nextMsg, outputStream, isNetbiosBridge);
          int dataOffset = chainMsg.getWordVal(6);
          // The chained reply's data offset is moved past this reply's body: one word count byte,
          // the words, a 2-byte byte count and the data. With 34 words and no data that adds 71.
          dataOffset += 1 + (reply.getMessageWordCount() * 2) + 2 + reply.getDataLength();
          chainMsg.setWordVal(6, dataOffset);
          reply.appendReply(chainMsg);
          break;
      }
    }
  }

  /**
   * Starts a thread for the request with the output stream, stores it on the connection under the
   * request, and marks the immediate reply as not sent.
   */
  public SmbMessage handleNotifyChange(final SmbMessage smbMessage) throws Exception {
    final NtNotifyThread notifyThread = new NtNotifyThread(userConnection, smbMessage, outputStream);
    notifyThread.start();
    userConnection.storeNotifyThread(smbMessage, notifyThread);
    final SmbMessage reply = new SmbMessage(smbMessage, true);
    reply.setSendAnswer(false);
    return reply;
  }

  /**
   * Stops the notify thread for the request
   *
   * @throws Exception
   */
  public SmbMessage handleNTCancel(final SmbMessage smbMessage) throws Exception {
    // The notify thread stored for this request is stopped, and an empty reply is built.
    userConnection.stopNotifyThread(smbMessage);
    final SmbMessage reply = new SmbMessage(smbMessage, true);
    return reply;
  }

  public SmbMessage ntTransactQuerySecurityDesc(final SmbMessage smbMessage, final long maxDataCnt) throws Exception {
    // The data limit is compared to the length of the larger canned descriptor, whichever
    // descriptor is then chosen.
    if (maxDataCnt >= dummyDescriptor.length) {
      // The two skipped 16-bit values come before the 32-bit security information field.
      smbMessage.getMessageDataBuf().readShort();
      smbMessage.getMessageDataBuf().readShort();
      final long securityInformation = smbMessage.getMessageDataBuf().readInt();

      byte[] secDescriptor = null;

      if (securityInformation == 1L)
        secDescriptor = dummyOwnerDescriptor;
      else
        secDescriptor = dummyDescriptor;
      final DataBuffer paramBuf = new DataBuffer(smbMessage.getMessageIsUnicode());
      final DataBuffer dataBuf = new DataBuffer(smbMessage.getMessageIsUnicode());
      // The parameter block holds the descriptor's length and the data block holds the descriptor
      // bytes.
      paramBuf.addInt(secDescriptor.length);
      dataBuf.setMessageDataBuffer(secDescriptor);
      return gatherNtTransMessage(paramBuf, dataBuf);
    } else {
      // buffer too small: report the required size
      final DataBuffer paramBuf = new DataBuffer(smbMessage.getMessageIsUnicode());
      paramBuf.addInt(dummyDescriptor.length);
      // When the client's data limit is too small, the reply carries only the required length and
      // an NT status error.
      return gatherNtTransMessage(paramBuf, null, 35, 49152,
        true, (byte) 0, (byte) 0, (byte) 0);
    }
  }

  /**
   * Returns the canned IO control data with one setup word and an empty parameter block.
   */
  public SmbMessage ntTransactIOCtl(final SmbMessage smbMessage, final long maxDataCnt) throws Exception {
    final DataBuffer paramBuf = new DataBuffer(smbMessage.getMessageIsUnicode());
    final DataBuffer dataBuf = new DataBuffer(smbMessage.getMessageIsUnicode());
    dataBuf.setMessageDataBuffer(dummyIOCTL);
    return gatherNtTransMessage(paramBuf, dataBuf, 0, 0, false, (byte) 1, (byte) 0x40, (byte) 0x00);
  }

  /**
   * Handles transaction command protocol methods
   *
   * @exception Exception
   *              If an error occurs
   */
  public SmbMessage handleTransactionCommand() throws Exception {
    // Plain transactions must have 14 or 16 words.
    if (smbMessage.getMessageWordCount() != 14 && smbMessage.getMessageWordCount() != 16) {
      // Send error response
      return new SmbMessage(smbMessage, 2, 64);
    }

    smbMessage.getWordVal(0);
    smbMessage.getWordVal(1);
    smbMessage.getWordVal(2);
    smbMessage.getWordVal(3);
    // Word values are read in request order; only the counts, offsets and setup count affect the
    // reply.
    final int maxSetupCnt = smbMessage.getMessageWordVals()[8];
    smbMessage.getWordVal(5);
    @SuppressWarnings("unused")
    int timeout = 0;
    final int paramCnt = smbMessage.getWordVal(9);
    final int paramOffset = (paramCnt != 0) ? smbMessage.getWordVal(10) - smbMessage.getDataOffset() : 0;
    final int dataCnt = smbMessage.getWordVal(11);
    final int dataOffset = (dataCnt != 0) ? smbMessage.getWordVal(12) - smbMessage.getDataOffset() : 0;
    final int setupCnt = smbMessage.getMessageWordVals()[26];

    // Setup counts other than 0 or 2 get no reply at all.
    if (setupCnt != 0 && setupCnt != 2) {
      Log.log(Log.Severity.ERROR, "Transaction: invalid setup count of " + setupCnt);
      return null;
    }

    if (!isWithinData(smbMessage, paramOffset, paramCnt) || !isWithinData(smbMessage, dataOffset, dataCnt)) {
      Log.log(Log.Severity.ERROR, "Transaction: parameter or data block outside of message");
      return new SmbMessage(smbMessage, 2, 64);
    }

    // The transaction name is read from the current buffer position, before the pointer moves to
    // the parameter block.
    final String transName = smbMessage.getMessageDataBuf().readString();

    // Only the two pipe names are served; any other name gets an error reply.
    if (!transName.equals("\\PIPE\\LANMAN") && !transName.equals("\\PIPE\\")) {
      Log.log(Log.Severity.ERROR, "Transaction: transname not known " + transName);
      return new SmbMessage(smbMessage, 2, 4);
    }

    final SmbTree smbTree = SmbTree.lookupTree(userConnection, smbMessage.getMessageTreeId());

    if (smbTree == null) {
      return new SmbMessage(smbMessage, 1, 6);
    }

    // The share list is fetched before the function is known, since two of the functions need it.
    final Vector shares = smbTree.listSharePoints(userConnection);

    final DataBuffer paramBuf = new DataBuffer(smbMessage.getMessageIsUnicode());
    final DataBuffer dataBuf = new DataBuffer(smbMessage.getMessageIsUnicode());
    // Each function starts with a 16-bit function number and two ASCII descriptor strings, which
    // select the layout.
    smbMessage.getMessageDataBuf().setDataPointer(paramOffset);
    final int fn = smbMessage.getMessageDataBuf().readShort();
    final String paramDesc = smbMessage.getMessageDataBuf().readAscii();
    final String retDesc = smbMessage.getMessageDataBuf().readAscii();

    switch (fn) {
      case 0:
        // Share Enumeration
        if (paramDesc.equals("WrLeh")) {
          // Counting starts at 1 to make room for the IPC$ entry appended after the visible
          // shares.
          int entries = 1;

          // Calculate the number of entries that will be returned
          final int len = shares.size();
          int ii;

          for (ii = 0; ii < len; ii++) {
            final ShareInfo shareInfo = (ShareInfo) shares.elementAt(ii);
            if (shareInfo.getIsVisible())
              entries++;
          }

          // Calculate the maximum size available for share name/comment strings
          final int entrySz = getNetShareEntrySize(1);
          // Strings are packed after all fixed entries: with two visible shares there are 3
          // entries, so the heap starts at 3 × 20 = 60.
          int heapPtr = entries * entrySz;

          // Build the formatted buffer for the share information
          for (ii = 0; ii < len; ii++) {
            final ShareInfo shareInfo = (ShareInfo) shares.elementAt(ii);

            if (shareInfo.getIsVisible()) {
              heapPtr = formatNetShare(shareInfo.getName(), shareInfo.getComment(), 0, heapPtr, 1, dataBuf);
            }
          }
          // IPC$ is always listed last, with share type 3.
          heapPtr = formatNetShare("IPC$", "IPC Service", 0x0003, heapPtr, 1, dataBuf);

          // Build the return parameter block for the request
          paramBuf.addShort(0);
          paramBuf.addShort(0);
          // After status and converter words the entry count is sent twice, as returned and as
          // available.
          paramBuf.addShort(entries);
          paramBuf.addShort(entries);

          // align false with the default align2 keeps the 2-byte leading pad but takes both
          // offsets straight from the write position.
          return gatherTransMsg(paramBuf, dataBuf, false);
        }
        break;
      case 1:
        // Share Info
        if (paramDesc.equals("zWrLh")) {
          // The share name and level come from the parameters; the following 16-bit value is
          // skipped.
          final String netname = smbMessage.getMessageDataBuf().readAscii();
          final int sLevel = smbMessage.getMessageDataBuf().readShort();
          smbMessage.getMessageDataBuf().readShort();

          // Check if the level is valid
          if (sLevel >= 2) {
            // Levels of 2 or more break out to the unsupported-function error below.
            Log.log(Log.Severity.ERROR, "Level invalid " + sLevel);
            break;
          }

          // The comment string is placed on the heap right after the single fixed entry.
          int heapPtr = getNetShareEntrySize(sLevel);

          // Find the required share
          if (netname.equalsIgnoreCase("IPC$") == false) {
            // Search for the required share in the user defined shares list
            final int len = shares.size();

            for (int ii = 0; ii < len; ii++) {
              final ShareInfo shareInfo = (ShareInfo) shares.elementAt(ii);

              if (netname.equalsIgnoreCase(shareInfo.getName())) {
                // The first share whose name matches, ignoring case, is formatted; when none
                // matches, nothing is written and the reply reports the bare entry size.
                heapPtr = formatNetShare(shareInfo.getName(), shareInfo.getComment(), 0, heapPtr, sLevel,
                  dataBuf);
                break;
              }
            }
          } else {
            heapPtr = formatNetShare("IPC$", "IPC Service", 0x0003, heapPtr, sLevel, dataBuf);
          }
          // Build the return parameter block for the request
          paramBuf.addShort(0);
          paramBuf.addShort(0);
          // The third parameter word is the heap end, that is, the total size of the returned
          // data.
          paramBuf.addShort(heapPtr);
          return gatherTransMsg(paramBuf, dataBuf, false);
        }
        break;
      case 13:
        // Server Information
        if (paramDesc.equals("WrLh")) {
          final int sLevel = smbMessage.getMessageDataBuf().readShort();
          final int dataLen = smbMessage.getMessageDataBuf().readShort();

          // 26 and 16 are the sizes of the fixed level 1 and level 0 server records; the comment
          // string goes on the heap after them.
          int heapPtr = sLevel != 0 ? 26 : 16;

          // The server record is always packed at level 1, with type 2 and version bytes 0x51 and
          // 0x04.
          heapPtr = formatNetServer(SmbConstants.getServerName(), SmbConstants.getServerComment(), 0x0002, 0x51, 0x04, heapPtr, 1,
            dataBuf);

          paramBuf.addShort(0);
          paramBuf.addShort(0);
          // The third parameter word echoes the data length the client gave, not the size written.
          paramBuf.addShort(dataLen);

          return gatherTransMsg(paramBuf, dataBuf, false);
        }
        break;
      case 63:
        // Workstation Information
        if (paramDesc.equals("WrLh")) {
          final int sLevel = smbMessage.getMessageDataBuf().readShort();
          final int dataLen = smbMessage.getMessageDataBuf().readShort();
          // Only level 10 is served; other levels fall to the unsupported-function error.
          if (sLevel != 10) {
            Log.log(Log.Severity.ERROR, "Invalid Level " + sLevel);
            break;
          }

          // 22 is the fixed level 10 record: five 32-bit string pointers and two version bytes.
          int heapPtr = 22;
          // The lan group and logon domain both use the primary domain, and the list of other
          // domains is empty.
          heapPtr = formatWkstaInfo(SmbConstants.getServerName(), userConnection.getUserName(), SmbConstants.getPrimaryDomain(),
            0x51, 0x04, SmbConstants.getPrimaryDomain(), "", heapPtr, 1, dataBuf);

          // Build the return parameter block for the request
          paramBuf.addShort(0);
          paramBuf.addShort(0);
          paramBuf.addShort(dataLen);

          return gatherTransMsg(paramBuf, dataBuf, false);
        }
        break;
      case 56:
        // User Information
        Log.log(Log.Severity.ERROR, "not implemented: NetUserGetInfo");
        break;
    }

    // Reached for unknown functions, unknown descriptors and the invalid levels that break out
    // above.
    Log.log(Log.Severity.ERROR, "handleTransactionCommand: unsupported function " + fn);
    return new SmbMessage(smbMessage, 1, 124);
  }

  /**
   * Return the byte size of a share information entry for the required data level.
   *
   * @param infoLevel
   *          int
   * @return int
   */
  private static int getNetShareEntrySize(final int infoLevel) {
    // Fixed entry sizes: 14 bytes at level 0, 20 at level 1 and 48 for any other level.
    int size = 0;

    // Determine the size of the share entry
    switch (infoLevel) {
      case 0:
        size = 14;
        break;
      case 1:
        size = 20;
        break;
      default:
        size = 48;
        break;
    }
    return size;
  }

  /**
   * Format a NetShare information entry into the specified buffer
   *
   * @param shareName
   *          String
   * @param shareInfo
   *          String
   * @param shareType
   *          int
   * @param heapPtr
   *          int
   * @param infoLevel
   *          int
   * @param buf
   *          DataBuffer
   * @return int
   */
  private static int formatNetShare(String shareName, final String shareInfo, final int shareType, int heapPtr,
                                    final int infoLevel, final DataBuffer buf) {
    // Pack the share information details
    if (infoLevel == 0) {
      // Level 0 writes only the name inline; the comment is still placed on the heap.
      buf.addAscii(shareName);
      heapPtr = writeToHeap(shareInfo, heapPtr, buf);
    } else if (infoLevel == 1) {
      // Level 1 names are cut to 12 characters, e.g. a 15-character name keeps its first 12.
      if (shareName.length() > 12)
        shareName = shareName.substring(0, 12);

      buf.addAscii(shareName);
      // The name field is padded to a fixed width so every level 1 entry has the same size.
      buf.fill(12 - shareName.length());
      buf.addByte(0);
      buf.addShort(shareType);
      // The entry stores where its comment will sit in the heap, and writeToHeap then writes it
      // there.
      buf.addInt(heapPtr);

      heapPtr = writeToHeap(shareInfo, heapPtr, buf);
    }
    return heapPtr;
  }

  /**
   * Write a string to the data buffer heap and update the heap pointer
   *
   * @param text
   *          String
   * @param heapPtr
   *          int
   * @param buf
   *          DataBuffer
   * @return int
   */
  private static int writeToHeap(final String text, final int heapPtr, final DataBuffer buf) {
    // Save the current position in the response buffer
    int mark = buf.getDataPointer();
    // Move to the heap
    buf.setDataPointer(heapPtr);
    // Pack the buffer on the heap (the strings of the LANMAN pipe are ASCII, also in a Unicode session)
    buf.addAscii(text);
    // Get the new heap pointer
    final int newHeap = buf.getDataPointer();
    // Set the data pointer back to the previous point
    buf.setDataPointer(mark);
    // The main write position is left where it was, so fixed records and their heap strings can be
    // written in turn; the returned value is where the next heap string starts.
    return newHeap;
  }

  /**
   * Pack a level 0 or level 1 server information buffer
   *
   * @param serverName
   *          String
   * @param serverComment
   *          String
   * @param infoLevel
   *          int
   * @param buf
   *          DataBuffer
   */
  private static int formatNetServer(final String serverName, final String serverComment, final int serverType,
                                     final int majorVer, final int minorVer, int heapPtr, final int infoLevel, final DataBuffer buf) {
    // Pack the server name, padded with null pad char
    buf.addAscii(serverName);
    // The name is padded so the type and pointer fields always sit at the same offset.
    buf.fill(15 - serverName.length());

    // Pack the level 1 data
    if (infoLevel == 1) {
      // Only level 1 adds versions, type and the comment pointer; level 0 returns the heap pointer
      // unchanged.
      buf.addByte(majorVer);
      buf.addByte(minorVer);
      buf.addInt(serverType);
      buf.addInt(heapPtr);
      heapPtr = writeToHeap(serverComment, heapPtr, buf);
    }
    return heapPtr;
  }

  /**
   * Pack a Workstation server information response
   *
   * @param computerName
   *          name of the local computer
   * @param username
   *          name of the logged on user
   * @param lanGroup
   *          Name of the local domain
   * @param majorVer
   *          Major OS version (only low byte returned)
   * @param minorVer
   *          Minor OS version (only low byte returned)
   * @param logonDomain
   *          Domain the user is logged on to
   * @param othDomains
   *          Any other domains in the network
   * @param heapPtr
   *          offset of the next byte in the data return buffer
   * @param infoLevel
   *          Information level requested
   * @param buf
   *          DataBuffer
   */
  private static int formatWkstaInfo(final String computerName, final String username, final String lanGroup, final int majorVer,
                                     final int minorVer, final String logonDomain, final String othDomains, int heapPtr, @SuppressWarnings("unused") final int infoLevel,
                                     final DataBuffer buf) {
    // Build the return data, level 10 workstation information
    // 100 UINT computer name (char *)
    // 101 UINT user name (char *)
    // 102 UINT lan group (char *)
    // 50 UCHAR major version number
    // 51 UCHAR minor version number
    // 104 UINT logon domain (char *)
    // 105 UINT other domains (char *)
    buf.addInt(heapPtr);
    // Each string field is a 32-bit heap pointer written inline, then the string itself is put at
    // that pointer and the pointer moves past it.
    heapPtr = writeToHeap(computerName, heapPtr, buf);
    buf.addInt(heapPtr);
    heapPtr = writeToHeap(username, heapPtr, buf);
    buf.addInt(heapPtr);
    heapPtr = writeToHeap(lanGroup, heapPtr, buf);
    buf.addByte(majorVer);
    buf.addByte(minorVer);
    buf.addInt(heapPtr);
    heapPtr = writeToHeap(logonDomain, heapPtr, buf);
    buf.addInt(heapPtr);
    heapPtr = writeToHeap(othDomains, heapPtr, buf);

    // The returned heap end equals the total size of the record and its strings.
    return heapPtr;
  }

  /**
   * Handles the TRANS2_FIND_CLOSE2 command. This command closes a search started with the
   * TRANS2_FIND_FIRST2 command.
   *
   * @exception Exception
   *              If an error occurs
   */
  public SmbMessage handleFindClose2Protocol() throws Exception {
    // Build the close search request
    final int searchId = smbMessage.getWordVal(0);

    // Get the required tree connection

    final SmbTree smbTree = SmbTree.lookupTree(userConnection, smbMessage.getMessageTreeId());

    // The search id sits in word 0; an unknown tree gets an error reply and no search is closed.
    if (smbTree == null) {
      return new SmbMessage(smbMessage, 1, 6);
    }
    smbTree.closeQuery(userConnection, searchId);
    // A successful close answers with a reply that has no words.
    return (new SmbMessage(smbMessage, true, 0));
  }

}
