/*
 * Models one SMB message with its fixed header fields, parameter words and data block, and reads
 * or writes it on a stream. readMessage parses the header from a stream already positioned at it,
 * then readBody walks the AndX chain: each readBodyPart fills in words and data, and
 * readChainedMessage creates the next message. Replies are built from a request with the reply
 * constructors, linked with appendReply, and written by sendMessage. Only the first message, with
 * chain count 0, gets the NetBIOS length prefix and full header, and sendMessage then recurses
 * into the chain. messageCommandLength is the running byte count that reading and writing both use
 * to compute AndX offsets.
 */
package valdator.roiprotocols.smb.service;

import valdator.commons.logging.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.Socket;

/**
 * Smb message description as class
 * 
 */
public class SmbMessage {



  
    /**
     * Size of the fixed header as read and written here: 32 header bytes plus the word count byte
     * at index 32.
     */
    public static int HEADER_SIZE = 33;

  private int messageCommand; // Smb command code - 1 byte
  /**
   * Total length of the packet this message sits in. For a received message it is the length
   * passed to readMessage, or what remains of the packet for a chained one, and getPacketLength
   * returns it unchanged. sendMessage overwrites it with the computed length.
   */
  private int messagePacketLength;

  /**
   * Running count of bytes consumed or produced, measured from the header tag. readBodyPart,
   * readChainedMessage and sendMessage add to it and compare it with AndX offsets, so every read
   * or write must keep it current.
   */
  private int messageCommandLength;
  private String messageName;

  // header data
  private int messageErrorClass; //(1-byte)
  private int messageErrorCode; //  (2 bytes)
  public  int messageFlags; // (1 Byte)
  public  int messageFlags2; // (2 bytes)
  public  int messageTreeId; // (2 bytes)
  public  int messageProcessId; // (2 bytes)
  public  int messageUserId; // (2 bytes)
  public  int messageMessageId; // (2 bytes)
  private int messageWordCount; // (1 byte)
    /**
     * Parameter words followed by the two-byte byte count, sized wordCount*2+2.
     */
    public  byte[]  messageWordVals;
    public  DataBuffer messageDataBuffer;
  public  boolean messageIsUnicode;

  // Reply Mechanism
  private boolean messageIsReply;
  private SmbMessage messageReplyMessage;
  /**
   * 0 for the first message of a packet and one more for each chained message. sendMessage and
   * getPacketLength test it against 0 to choose between the full header and a single word count
   * byte.
   */
  private int messageChainCount;

  // Chained messages
  private SmbMessage messageChainedMessage;

  /**
   * Back link set by readBodyPart and appendReply; getDataOffset follows it to place a chained
   * message's data after its parent's data.
   */
  private SmbMessage messageParentMessage;

  /**
   * Defaults to true and is only stored and returned here.
   */
  private boolean sendAnswer = true;

    /**
     * Data bytes already read by readBodyPart; readMore reads only the part of availableData
     * beyond this.
     */
    private int alreadyRead = 0;
  // various objects required to support packet assembly
    private InputStream inputStream = null;
    /**
     * Bytes that the NetBIOS length says follow the word block, computed in readBodyPart.
     */
    private int availableData = 0;
  private int nbMessageLength = 0;
    /**
     * When set and nothing is chained, sendMessage adds 16 to the AndX offset and appends 32 fixed
     * bytes, which getPacketLength also counts.
     */
    private boolean extendedResponse = false;
    /**
     * When set without a chained message, sendMessage still writes the current offset into word 1.
     */
    private boolean andxMessage = false;
    public boolean isAndxMessage() {
        return andxMessage;
    }
    public void setAndxMessage(boolean andxMessage) {
        this.andxMessage = andxMessage;
    }

  public void setNbMessageLength(final int nb) {
    nbMessageLength = nb;
  }

  /**
   * Builds a message being received. The packet length is fixed here, and Unicode starts off until
   * readBodyPart sets it from flags2.
   */
  public SmbMessage(final int commandCode, final int fixedLength) {
    messageCommand = commandCode;
    messagePacketLength = fixedLength;
    messageDataBuffer = new DataBuffer(getMessageIsUnicode());
    messageIsUnicode = false;
  }

  /**
   * Reply carrying the given error class and code; ids, flags and links come from the reply
   * constructor.
   */
  public SmbMessage(final SmbMessage replyForMessage, final int errorClass, final int errorCode) {
    this(replyForMessage, true);
    setError(errorClass, errorCode);
  }


    /**
     * @param replyForMessage the message the new one is a reply for.
     * @param error is the object/class that holds the information for the reply.
     */
  public SmbMessage(final SmbMessage replyForMessage, final SmbError error) {
    this(replyForMessage, true);
    // an error class of 0 is replaced by a generic DOS error
    if (error.getErrorClass() == 0) {
      setError(2, 1);
    } else {
      setError(error.getErrorClass(),
          error.getErrorCode());
    }
  }

    /**
     * @param replyForMessage the message the new one is a reply for.
     * @param isReply a boolean
     */
  public SmbMessage(final SmbMessage replyForMessage, final boolean isReply) {
    messageCommand = replyForMessage.getMessageCommand();

    messageDataBuffer = new DataBuffer(getMessageIsUnicode());
    messageTreeId = replyForMessage.getMessageTreeId();
    messageProcessId = replyForMessage.getMessageProcessId();
    messageUserId = replyForMessage.getMessageUserId();
    messageMessageId = replyForMessage.getMessageMessageId();
    messageChainCount = replyForMessage.getMessageChainCount();

    if (isReply == true) {
        messageFlags = 152;


      messageFlags2 = 65;

      if (replyForMessage.getMessageIsUnicode() == true) {
        messageDataBuffer.setIsUniCode(replyForMessage
            .getMessageIsUnicode());
          messageFlags2 = messageFlags2 | 0x8000;
        messageIsUnicode = true;
      }

      messageIsReply = true;
    }

    messageReplyMessage = replyForMessage;
    replyForMessage.setMessageReplyMessage(this);
  }

  /**
   * Constructs an SmbMessage object for sending a message out
   * @param replyForMessage the message this is a reply for.
   * @param isReply a boolean switch
   * @param paramCount the parameters
   */
  public SmbMessage(final SmbMessage replyForMessage, final boolean isReply, final int paramCount) {
    // The word count is set after delegating, so setWordCount sees the command copied from the
    // request and can mark an AndX reply as unchained.
    this(replyForMessage, isReply); //will construct a SmbMessage with reply
    setWordCount(paramCount);
  }



  /**
   * Reads one SMB message whose NetBIOS length is len. Returns null when the header tag does not
   * match and when any IOException occurs. That includes the InterruptedIOException thrown for a
   * short header, because it is caught below. On success, every AndX message in the chain is
   * already read and linked.
   */
  static SmbMessage readMessage(final Socket clientSocket, final InputStream inputStream, final int len, final UserConnection userConnection)
  {
    SmbMessage smbMessage = null;
    byte[] header = new byte[HEADER_SIZE];
    int br;

    try
    {
      br = SmbUtils.read(inputStream, header);
      // A short header is logged, and with at least 4 bytes the tag is checked as well so that
      // misalignment is reported.
      if (br < HEADER_SIZE)
      {
        Log.log(Log.Severity.ERROR, "Incomplete header:");
        if (br >= 4)
        {
          if (SmbUtils.compareBytes(header, 0, SmbConstants.HEADER_TAG, 0, 4) != 0)
            Log.log(Log.Severity.ERROR, "SMB header tag not aligned.");
        }

        throw new InterruptedIOException();
      }

      // The 60-second read timeout is applied only once a full header has arrived.
      clientSocket.setSoTimeout(60000);

      if (SmbUtils.compareBytes(header, 0, SmbConstants.HEADER_TAG, 0, 4) != 0)
      {
        Log.log(Log.Severity.ERROR, "SMB header tag not valid.");
        return null;
      }
      // Header layout used here: tag at 0–3, command at 4, error class at 5, error code at 7–8,
      // flags at 9, flags2 at 10–11, ids from 24 to 31 and the word count at 32.
      int cmd = header[4] & 0xff;
      smbMessage = new SmbMessage(cmd, len);
      smbMessage.setMessageErrorClass(header[5] & 0xff);
      //header[6] is reserved
      smbMessage.setMessageErrorCode(SmbUtils.byteToShort(header, 7));
      smbMessage.setMessageFlags(header[9] & 0xff);
      smbMessage.setMessageFlags2(SmbUtils.byteToShort(header, 10));
      //further header bytes have been dropped.

      // tid = tree id
      smbMessage.setMessageTreeId(SmbUtils.byteToShort(header, 24));
      //pid = process id
      smbMessage.setMessageProcessId(SmbUtils.byteToShort(header, 26));
      //uid = user id
      smbMessage.setMessageUserId(SmbUtils.byteToShort(header, 28));
      //mid = multiplex id
      smbMessage.setMessageMessageId(SmbUtils.byteToShort(header, 30));

      // The running count starts at the header size, so later AndX offsets are measured from the
      // tag.
      smbMessage.setMessageCommandLength(br);

      smbMessage.setMessageWordCount(header[32] & 0xff);
      // len serves both as the packet length and as the NetBIOS length used for availableData.
      smbMessage.setNbMessageLength(len);

      smbMessage.readBody(inputStream, userConnection);
    }
    catch (IOException e)
    {
      e.printStackTrace(System.err);
      return null;
    }
    return smbMessage;
  }

  /**
   * Reads the rest of the data block after readBodyPart: availableData minus alreadyRead bytes,
   * from the stream saved by readBodyPart. It does nothing before a body has been read, and the
   * bytes read are added to messageCommandLength.
   */
  public void readMore(final int length) throws IOException {
    if (inputStream == null) {
      return;
    }
    int count = availableData - alreadyRead;

    if (count > 0) {
        int br = messageDataBuffer.readMore(inputStream, count);
        messageCommandLength = messageCommandLength + br;
    }
  }

  /**
   * Walks the AndX chain in a loop. Each readBodyPart returns the next chained message or null, so
   * reading stops at the last command or at a part that is too short.
   */
  private void readBody(final InputStream inputStream, final UserConnection userConnection) throws IOException {
    SmbMessage current = this;
    while (current != null) {
      current = current.readBodyPart(inputStream, userConnection);
    }
  }

  /**
   * Reads this message's parameter words, byte count and data, then for AndX commands creates the
   * next message and returns it. Example: a word count of 3 gives readSz 8, which is 6 bytes of
   * words plus the 2-byte byte count.
   */
  private SmbMessage readBodyPart(final InputStream inputStream, final UserConnection userConnection) throws IOException {
    // Saved so that readMore can continue on the same stream.
    this.inputStream = inputStream;
    int len = messagePacketLength - messageCommandLength;
    // Returns null instead of throwing, so readMessage still returns the parts read so far.
    if (len < messageWordCount * 2) {
      Log.log(Log.Severity.ERROR, "SMB packet too short");
      return null;
    }
    int readSz = messageWordCount*2 + 2;
    messageWordVals = new byte[readSz];
    int br = SmbUtils.read(inputStream, messageWordVals);
    messageCommandLength = messageCommandLength + br;
    // A short read throws, which readMessage turns into a null result.
    if (br < readSz) {
      Log.log(Log.Severity.ERROR, "Packet incomplete: " + br);
      throw new InterruptedIOException();
    }

      

      // The data offset is the running count after the word block, so each chained message gets an
      // offset further into the packet.
      messageDataBuffer.setDataOffset(messageCommandLength);

      // Unicode mode follows bit 0x8000 of flags2; a chained message copies its flags2 from its
      // parent.
      messageIsUnicode = ((messageFlags2 & 0x8000) != 0);
      messageDataBuffer.setIsUniCode(messageIsUnicode);

      // Read the byte count, then the data block
      int bc = SmbUtils.byteToShort(messageWordVals, messageWordCount * 2);

      // A byte count of zero skips the data read; alreadyRead records how much of the block
      // arrived.
      if (bc > 0) {
        br = messageDataBuffer.read(inputStream, bc);
        messageCommandLength = messageCommandLength + br;
        alreadyRead = br;
        if (br < bc) {
          throw new InterruptedIOException();
        }
      }

      // Example: a NetBIOS length of 100 with readSz 8 leaves 100 - 41 = 59 bytes.
      availableData = nbMessageLength - (readSz + HEADER_SIZE);
      switch(messageCommand) {
          case 36: // LOCKING_ANDX
          case 45: // OPEN_ANDX
          case 46: // READ_ANDX
          case 115: // SESSION_SETUP_ANDX
          case 116: // LOGOFF_ANDX
          case 117: // TREE_CONNECT_ANDX
          case 162: // NT_CREATE_ANDX
          // Chaining needs words 0 and 1: byte 0 holds the next command and word 1 holds its
          // offset.
          if (messageWordCount < 2) {
            break;
          }
          int nextCommand = messageWordVals[0] & 0xFF;
          int cmdOffset = SmbUtils.byteToShort(messageWordVals, 2);
        // 0xFF ends the chain, the same marker that setWordCount writes.
        if (nextCommand != 0xFF) {
            messageChainedMessage = readChainedMessage(inputStream, nextCommand, cmdOffset, userConnection);
            // The back link lets getDataOffset place the chained message's data.
            messageChainedMessage.setMessageParentMessage(this);
        }
        break;
      default:
        break;
      }
      return messageChainedMessage;
  }

    /**
     * Creates the next message of an AndX chain. It copies ids and flags from this message, skips
     * input one byte at a time until the running count reaches offset, then reads the one-byte
     * word count. The new message's packet length is what remains of this packet, its running
     * count starts at the bytes just read, and its chain count is one higher. If offset does not
     * exceed the running count, nothing is skipped.
     */
    private SmbMessage readChainedMessage(final InputStream inputStream, final int command,
                                            final int offset, final UserConnection userConnection) throws IOException
        {
          byte[] wc = new byte[1];
          int len = messagePacketLength - messageCommandLength;

          SmbMessage smbMessage = new SmbMessage(command, len);
          smbMessage.setMessageTreeId(messageTreeId);
          smbMessage.setMessageProcessId(messageProcessId);
          smbMessage.setMessageUserId(messageUserId);
          smbMessage.setMessageMessageId(messageMessageId);
          smbMessage.setMessageFlags(messageFlags);
          smbMessage.setMessageFlags2(messageFlags2);

          // skip the bytes up to the AndX offset
          while (messageCommandLength < offset) {
            inputStream.read();
            messageCommandLength++;
          }

          int br = inputStream.read(wc);
          smbMessage.setMessageWordCount(wc[0] & 0xFF);
          smbMessage.setMessageCommandLength(br);

          smbMessage.setMessageChainCount(messageChainCount + 1);

          return smbMessage;
        }

    /**
     * Helper method to print the value of a word as a hex dump
     * @param word the Word to print
     * @return the printed word
     */
  public String printWord(final int word) {
    // Combines the word's value, its 4-digit hex form and its two raw bytes; the word index is
    // doubled to find the bytes.
    int val = getWordVal(word);
    return "Word " + word + ": " + val + " (0x"
        + SmbUtils.padHexString(val, 4) + ")  "
        + (messageWordVals[word * 2] & 0xFF) + " "
        + (messageWordVals[word * 2 +1] & 0xFF);
  }

  /**
   * offset is a word index, so word 1 means bytes 2–3 of messageWordVals.
   */
  public int getWordVal(final int offset) {
    return SmbUtils.byteToShort(messageWordVals, offset * 2);
  }
  public void setMessageWordVal(final int offset, final int value) {
    SmbUtils.shortToByte(messageWordVals, offset * 2, value);
  }
  public SmbMessage getLink() {
    return messageChainedMessage;
  }
    /**
     * Chains message as the next reply and takes over its error class, error code and flags. Tree
     * and user ids are copied only when nonzero, so a zero in the appended reply keeps this
     * message's ids. A null message changes nothing.
     */
    public void appendReply(final SmbMessage message) {
    if (message == null) {
        return;
    }

    messageChainedMessage = message;
    message.setMessageParentMessage(this);
    messageErrorClass = message.getMessageErrorClass();
    messageErrorCode = message.getMessageErrorCode();
    messageFlags = message.getMessageFlags();
    if (message.getMessageTreeId() != 0) {
        messageTreeId = message.getMessageTreeId();
    }
    if (message.getMessageUserId() != 0) {
        messageUserId = message.getMessageUserId();
    }
  }
  /**
   * Starting with pktDataSent 0 makes every AndX offset count from the first header's tag.
   */
  public int sendMessage(final OutputStream outputStream, final UserConnection uc) throws Exception {
    int sent = sendMessage(outputStream, 0, uc);
    return sent;
  }

  /**
   * Builds the name lazily; getMessageName returns null until this has run.
   */
  String getSmbName() {
    if (messageName == null) {
      messageName = "Command_" + messageCommand;
    }
    return messageName;
  }

  /**
   * Example: a reply with 2 words, 10 data bytes, no chain and chain count 0 gives 4 + 2 + 10 + 33
   * = 49. A chained reply adds 1 for its word count byte instead of 33, and an extended response
   * adds 32.
   */
  public int getPacketLength() {
    if (messageIsReply == false && messagePacketLength != 0) {
        // this is a message being received
        return messagePacketLength;
    } else {
        // this is a reply from the server
        int len = 2 * messageWordCount + 2 + messageDataBuffer.length();
        if (messageChainedMessage != null) {
            len = len + messageChainedMessage.getPacketLength();
        }
        if (messageChainCount == 0) {
            len = len + HEADER_SIZE;
        } else {
            len++;
        }
        if (extendedResponse) {
            len += 32;
        }
        return len;
   }
  }

    /**
     * Writes this message and its chained messages to the stream.
     *
     * @param outputStream the stream to write the data to.
     * @param pktDataSent  the number of bytes of this packet already sent.
     * @param uc the userConnection
     * @return the number of bytes of this packet sent so far
     * @throws Exception if the stream cannot be written
     */
  protected int sendMessage(final OutputStream outputStream, final int pktDataSent, final UserConnection uc) throws Exception {
    // Locking the stream keeps the writes of this whole message, chain included, together when
    // other threads write to the same stream.
    synchronized(outputStream)  {

      byte[] len = new byte[4];
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      byte[] header;
      if (messageChainCount == 0) {
        header = new byte[HEADER_SIZE];

          // Computed over the whole chain before the length prefix is written.
          messagePacketLength = getPacketLength();

          // NetBIOS session header with the packet length

        len[3] = (byte) (messagePacketLength & 255);
        // The prefix is a zero byte followed by a 24-bit big-endian length; a length of 49 becomes
        // 0, 0, 0, 49.
        len[2] = (byte) (messagePacketLength >> 8 & 255);
        len[1] = (byte) (messagePacketLength >> 16 & 255);
        len[0] = 0;
        baos.write(len);


        System.arraycopy(SmbConstants.HEADER_TAG, 0, header, 0, 4);
        header[4] = (byte) messageCommand;
        header[5] = (byte) messageErrorClass;
        header[6] = 0;
        SmbUtils.shortToByte(header, 7, messageErrorCode);
        header[9] = (byte) messageFlags;
        SmbUtils.shortToByte(header, 10, messageFlags2);
        SmbUtils.shortToByte(header, 24, messageTreeId);
        SmbUtils.shortToByte(header, 26, messageProcessId);
        SmbUtils.shortToByte(header, 28, messageUserId);
        SmbUtils.shortToByte(header, 30, messageMessageId);
        header[32] = (byte) messageWordCount;
        baos.write(header);
        // The 4-byte prefix is not counted, so offsets start at the header tag.
        messageCommandLength = HEADER_SIZE;
       } else {
           byte[] wc = new byte[1];
           wc[0] = (byte) messageWordCount;
           baos.write(wc);
           // A chained message writes only its word count byte instead of a header.
           messageCommandLength = 1;
       }


      boolean hasChained = false;
      // This message's full size is known before its words are written, so the next command's
      // offset can be placed in word 1. Example: chain count 0, 3 words and 10 data bytes give 33
      // + 6 + 2 + 10 = 51, so a chained command starts at offset 51.
      messageCommandLength += 2 * messageWordCount + 2 + messageDataBuffer.length();
      if (messageChainedMessage != null) {
        // Writing bytes 0–3 here expects a word array of at least two words.
        messageWordVals[0] = (byte) messageChainedMessage.getMessageCommand();
        messageWordVals[1] = (byte) 0;
        setWordVal(1, pktDataSent + messageCommandLength);
        hasChained = true;
      } else {
        if (extendedResponse == true) {
             messageWordVals[0] = (byte)0xFF;
            messageWordVals[1] = (byte) 0;
            // The net effect is the plain offset plus 16.
            setWordVal(1, pktDataSent + messageCommandLength - 16 + 32);
        } else {
                if (andxMessage && messageWordVals != null){
                    setWordVal(1, pktDataSent + messageCommandLength);
                }
        }
    }
      if (messageWordCount == 0) {
        // With zero words a fresh 2-byte array holds only the byte count, replacing any earlier
        // array.
        messageWordVals = new byte[2];
     }
     // The byte count is the data buffer's length, placed right after the words.
     SmbUtils.shortToByte(messageWordVals, messageWordCount * 2, messageDataBuffer.length());
      baos.write(messageWordVals, 0, messageWordCount * 2 + 2);

      messageDataBuffer.write(baos);

        // The offset just past this message, handed to the chained message as its pktDataSent.
        int sent = pktDataSent + messageCommandLength;

      outputStream.write(baos.toByteArray(), 0, baos.size());
      outputStream.flush();

        if (messageChainedMessage != null) {
              baos = new ByteArrayOutputStream();
              // The chained message writes into its own buffer, starting from sent, and returns
              // the new total, so every offset in the chain stays relative to the first header.
              sent = messageChainedMessage.sendMessage(baos, sent, uc);
              outputStream.write(baos.toByteArray(), 0, baos.size());
            outputStream.flush();
        } else {
            // extended response: append 32 additional bytes
            if (extendedResponse) {
                // These 32 bytes are the ones getPacketLength adds, and sent grows by the same
                // amount.
                baos = new ByteArrayOutputStream();
                baos.write(new byte[]{0, 0, 0, 0, 0, 0, 0, 0});
                baos.write(new byte[]{0, 0, 0, 0, 0, 0, 0, 0});
                baos.write(new byte[]{0, 0, 0, 0});
                baos.write(new byte[]{0, 0});
                baos.write(new byte[]{(byte) 0x9b, (byte) 0x01, (byte) 0x12, (byte) 0x00});
                baos.write(new byte[]{(byte) 0x89, (byte) 0x00, (byte) 0x12, (byte) 0x00});
                baos.write(new byte[]{0, 0});
                outputStream.write(baos.toByteArray(), 0, baos.size());
                outputStream.flush();
                sent += 32;
            }
        }
        return sent;
    }
  }

  /**
   * Releases the rest of the chain first, then this message's data buffer.
   */
  public void release() {
    if (messageChainedMessage != null) {
      messageChainedMessage.release();
    }

    messageDataBuffer.release();
  }

  void setError(final int class1, final int code) {
    messageErrorClass = class1;
    messageErrorCode = code;
  }

  /**
   * Works like setError but also sets bit 0x4000 in flags2, which nothing here clears.
   */
  void setNTError(final int err1, final int err2) {
    messageErrorClass = err1;
    messageErrorCode = err2;
    messageFlags2 = messageFlags2 | 0x4000;
  }
  /**
   * Always allocates a new word array, discarding earlier values. AndX commands with at least 2
   * words get 0xFF in byte 0 as the end-of-chain marker, which sendMessage overwrites when a reply
   * is chained.
   */
  void setWordCount(final int cnt) {
    messageWordCount = cnt;
    messageWordVals = new byte[ cnt * 2 + 2 ];
    if (cnt < 2) {
      return;
    }

    // AndX commands: mark that no further command is chained

    switch (messageCommand) {
    case 36: // LOCKING_ANDX
    case 45: // OPEN_ANDX
    case 46: // READ_ANDX
    case 47: // WRITE_ANDX
    case 115: // SESSION_SETUP_ANDX
    case 116: // LOGOFF_ANDX
    case 117: // TREE_CONNECT_ANDX
    case 162: // NT_CREATE_ANDX
          messageWordVals[0] = (byte) 0xFF;
      break;
    default:
    }
  }
  public void setWordVal(final int offset, final int value) {
    SmbUtils.shortToByte(messageWordVals, offset * 2, value);
  }
  public int getMessageCommand() {
    return messageCommand;
  }
    protected void setMessageCommand(int messageCommand) {
        this.messageCommand = messageCommand;
    }

  public int getMessagePacketLength() {
    return messagePacketLength;
  }
  public int getMessageCommandLength() {
    return messageCommandLength;
  }

  /**
   * Propagates through every message already chained at the time of the call.
   */
  void setupUnicode() {
    messageFlags2 = messageFlags2 | 0x8000;
    messageIsUnicode = true;
    messageDataBuffer.setIsUniCode(messageIsUnicode);
    if (messageChainedMessage != null) {
        messageChainedMessage.setupUnicode();
    }
  }
    /**
     * Get the command length including the chained messages
     * @return the int with the whole command length of the SmbMessage and its chained messages.
     */
  public int getAllMessageCommandLength() {
    // Sums the running counts along the chain, so it is meaningful only after reading or sending
    // has set them.
    int len = messageCommandLength;
    if (messageChainedMessage != null) {
      len = len + messageChainedMessage.getAllMessageCommandLength();
    }
    return len;
  }


  public String getMessageName() {
      return messageName;
  }

  public int getMessageErrorClass() {
    return messageErrorClass;
  }

  public int getMessageErrorCode() {
    return messageErrorCode;
  }

    public int getMessageFlags() {
        return messageFlags;
    }

    public int getMessageFlags2() {
        return messageFlags2;
    }

    public int getMessageTreeId() {
        return messageTreeId;
    }
    
    public int getMessageProcessId() {
        return messageProcessId;
    }

    public int getMessageUserId() {
        return messageUserId;
    }

    public int getMessageMessageId() {
        return messageMessageId;
    }

    public int getMessageWordCount() {
        return messageWordCount;
    }

    public byte[] getMessageWordVals() {
        return messageWordVals;
    }

    public DataBuffer getMessageDataBuf() {
        return messageDataBuffer;
    }

    public int getMessageChainCount() {
        return messageChainCount;
    }
    public void setMessageChainCount(int messageChainCount) {
        this.messageChainCount = messageChainCount;
    }

    public boolean getMessageIsUnicode() {
        return messageIsUnicode;
    }

    public void setMessageIsUnicode(boolean messageIsUnicode) {
        this.messageIsUnicode = messageIsUnicode;
    }

    public SmbMessage getMessageReplyMessage() {
        return messageReplyMessage;
    }

    public void setMessageReplyMessage(SmbMessage messageReplyMessage) {
        this.messageReplyMessage = messageReplyMessage;
    }

    public void setMessageErrorCode(int messageErrorCode) {
        this.messageErrorCode = messageErrorCode;
    }

    public void setMessageFlags(int messageFlags) {
        this.messageFlags = messageFlags;
    }

    public void setMessageFlags2(int messageFlags2) {
        this.messageFlags2 = messageFlags2;
    }

    public void setMessageErrorClass(int messageErrorClass) {
        this.messageErrorClass = messageErrorClass;
    }

    public void setMessageUserId(int messageUserId) {
        this.messageUserId = messageUserId;
    }

    public void setMessageProcessId(int messageProcessId) {
        this.messageProcessId = messageProcessId;
    }

    public void setMessageMessageId(int messageMessageId) {
        this.messageMessageId = messageMessageId;
    }

    public void setMessageCommandLength(int messageCommandLength) {
        this.messageCommandLength = messageCommandLength;
    }

    public void setMessageWordCount(int messageWordCount) {
        this.messageWordCount = messageWordCount;
    }

    public void setMessageTreeId(int messageTreeId) {
        this.messageTreeId = messageTreeId;
    }

    public SmbMessage getMessageParentMessage() {
        return messageParentMessage;
    }

    public void setMessageParentMessage(SmbMessage messageParentMessage) {
        this.messageParentMessage = messageParentMessage;
    }

    public void setMessageWordVals(byte[] messageWordVals) {
        this.messageWordVals = messageWordVals;
    }

    /**
     * Offset of this message's data block from the header tag. Without a parent it is 33 + 2*wc +
     * 2, so 2 words give 39. With a parent it is the parent's data offset plus the parent's data
     * length plus 1 word count byte, plus this message's own word block. For example, a parent
     * with data at 39, 10 data bytes and a child with 3 words give 39 + 10 + 1 + 8 = 58.
     */
    public int getDataOffset() {
        int offset = 0;
        if (messageParentMessage != null) {
                offset += messageParentMessage.getDataOffset() + messageParentMessage.getMessageDataBuf().length() + 1;
        } else { // no parent follows the regular calculation
          offset += HEADER_SIZE;
        }
        offset += 2 * messageWordCount + 2;
        return offset;
    }

    /**
     * Only sets bit 0x40 in flags2 and never clears it.
     */
    public void setIsLongName() {
        messageFlags2 = messageFlags2 | 0x40;
    }

    public int getDataLength() {
        return messageDataBuffer.length();
    }

    public boolean getSendAnswer() {
        return sendAnswer;
    }

    public void setSendAnswer(boolean sendAnswer) {
        this.sendAnswer = sendAnswer;
    }
    /**
     * Read by getPacketLength and sendMessage, which must agree for the NetBIOS length to match
     * the bytes sent.
     */
    public void setExtendedResponse(boolean extendedResponse) {
        this.extendedResponse = extendedResponse;
    }

    public boolean isExtendedResponse() {
        return this.extendedResponse;
    }

}
