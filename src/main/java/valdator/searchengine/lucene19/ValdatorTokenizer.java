/*
 * Splits text from a Reader into lower-cased tokens for a Lucene analyzer. A character counts as a
 * token character if it falls in a static table of inclusive (from, to) ranges or in the
 * configured special characters. initChars rebuilds that table under syncObject when the
 * configuration changes and publishes it through the volatile nonTokenCharsArray, which all
 * instances share. next reads input in chunks, asks isNoToken about each char given its
 * neighbours, and returns each run of accepted chars with its offsets. Special characters stay
 * inside a token only when token characters surround them.
 */
package valdator.searchengine.lucene19;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.org.apache.lucene19.analysis.Token;
import valdator.org.apache.lucene19.analysis.Tokenizer;
import valdator.roi.ejb.common.SessionController;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

public class ValdatorTokenizer extends Tokenizer
{
    private SessionController sessionController = null;

    /**
     * Counts chars consumed across all next calls; token start offsets are derived from it.
     */
    private int offset;
    /**
     * bufferIndex is the next unread position in ioBuffer; dataLen is how many chars the last read
     * filled, or -1 at end of input.
     */
    private int bufferIndex;
    private int dataLen;
    /**
     * A longer run is cut at 255 chars, and the following chars start a new token on the next
     * call.
     */
    private static final int MAX_WORD_LEN = 255;
    private static final int IO_BUFFER_SIZE = 65535;

    public ValdatorTokenizer(Reader input, SessionController sessionController)
    {
	super(input);
	this.sessionController = sessionController;
	initChars();
    }

    private final char[] buffer = new char[MAX_WORD_LEN];
    private final char[] ioBuffer = new char[IO_BUFFER_SIZE];
    List<String> specialToken = new ArrayList<String>();

    // pairs of (from, to) character ranges that belong to a token
    private static char[] NON_TOKEN_CHAR_RANGES = new char[] { 'A', 'Z', 'a', 'z', 'À', 'Ö', 'Ø', 'ö', 'ø', 'ÿ', 'Ā',
	    '῿', '぀', '㆏', '㌀', '㍿', '㐀', '\u3d2d', '一', '鿿', '豈', '﫿',

	    // digits of various scripts
	    '0', '9', '\u0660', '\u0669', '\u06f0', '\u06f9', '\u0966', '\u096f', '\u09e6', '\u09ef', '\u0a66',
	    '\u0a6f', '\u0ae6', '\u0aef', '\u0b66', '\u0b6f', '\u0be7', '\u0bef', '\u0c66', '\u0c6f', '\u0ce6',
	    '\u0cef', '\u0d66', '\u0d6f', '\u0e50', '\u0e59', '\u0ed0', '\u0ed9', '\u1040', '\u1049' };

    public static List<Character> nonTokenChars = null;

    public static Object syncObject = new Object();

    public static volatile char[] nonTokenCharsArray;

    private static char[] SPECIAL_CHARS = null;
    /**
     * Used when SPECIAL_CHARS is still unset or the MetaDb lookup throws.
     */
    private static char[] SPECIAL_CHARS_DEFAULT = new char[] { '.', '-', '_', '@', ',', '%' };

    public static String lastSpecialChars = null;

    private void initChars()
    {
	synchronized (syncObject)
	{
	    String specialChars = null;
	    // Without a controller, the static SPECIAL_CHARS left by an earlier instance is kept.
	    if (sessionController != null)
	    {
		try
		{
		    MetaDb metaDb = sessionController.getMetaDbInstance();
		    specialChars = metaDb
			    .getSimplePropertyValue("MAIN_MODULE_MANAGEMENT/textindexservice/control/syncdata/indexer/LuceneAnalyzerTokenChars")[0];
		    SPECIAL_CHARS = specialChars.toCharArray();
		}
		catch (Throwable t)
		{
		    lastSpecialChars = "";
		    SPECIAL_CHARS = SPECIAL_CHARS_DEFAULT;
		}
	    }

	    if (SPECIAL_CHARS == null)
	    {
		SPECIAL_CHARS = SPECIAL_CHARS_DEFAULT;
	    }

	    // Rebuilds when nothing is built yet or the configured string differs from the last one; a
	    // null specialChars, from no controller or a failed lookup, always rebuilds.
	    if (nonTokenChars == null || specialChars == null || lastSpecialChars == null
		    || lastSpecialChars.equals(specialChars) == false)
	    {
		lastSpecialChars = specialChars;
		nonTokenChars = new ArrayList<Character>();
		int len = NON_TOKEN_CHAR_RANGES.length;
		for (int i = 0; i < len; i++)
		{
		    nonTokenChars.add(new Character(NON_TOKEN_CHAR_RANGES[i]));
		}

		// each special char is added as a range of its own
		len = SPECIAL_CHARS.length;
		for (int i = 0; i < len; i++)
		{
		    nonTokenChars.add(new Character(SPECIAL_CHARS[i]));
		    nonTokenChars.add(new Character(SPECIAL_CHARS[i]));
		}

		len = nonTokenChars.size();
		char[] chars = new char[len];
		for (int i = 0; i < len; i++)
		{
		    chars[i] = nonTokenChars.get(i);
		}
		// The finished array is assigned in one step, so isNoToken can read the volatile reference
		// without taking the lock.
		nonTokenCharsArray = chars;
	    }
	}
    }

    /**
     * Lower-cases the given character.
     */
    protected char normalize(char c)
    {
	return Character.toLowerCase(c);
    }

    /**
     * Returns true when c belongs to a token. It does if it lies in any range. A special char,
     * being its own range, is then dropped at the end of data, before whitespace, or when the char
     * before or after lies outside every range. Example: in "john.doe" the '.' has 'n' before and
     * 'd' after, both in ranges, so it stays; in "end. " the following space drops it.
     */
    private boolean isNoToken(char c, char cNext, char cPre, boolean hasNext)
    {
	boolean isNot = true;
	c = Character.toLowerCase(c);
	cNext = Character.toLowerCase(cNext);
	cPre = Character.toLowerCase(cPre);

	// The volatile field is read once, so the whole scan uses one array.
	final char[] nonTokenCharsArray = ValdatorTokenizer.nonTokenCharsArray;
	final int len = nonTokenCharsArray.length;

	char rangeFrom;
	char rangeTo;

	isNot = false;
	for (int i = 0; i < len; i = i + 2)
	{
	    rangeFrom = nonTokenCharsArray[i];
	    rangeTo = nonTokenCharsArray[i + 1];
	    if (c >= rangeFrom && c <= rangeTo)
	    {
		isNot = true;
		break;
	    }
	}

	// the dummy 'X' and '.' leave the previous char marked as separator
	boolean isSepPre = true;
	if (cPre != 'X' && cPre != '.')
	{
	    for (int i = 0; i < len; i = i + 2)
	    {
		rangeFrom = nonTokenCharsArray[i];
		rangeTo = nonTokenCharsArray[i + 1];
		if (cPre >= rangeFrom && cPre <= rangeTo)
		{
		    isSepPre = false;
		    break;
		}
	    }
	}

	if (isNot == true || Character.isWhitespace(cPre) == true || isSepPre == true)
	{
	    boolean isSepNext = true;

	    // With no next char, or a '.' after, isSepNext stays true.
	    if (hasNext == true && cNext != '.')
	    {
		for (int i = 0; i < len; i = i + 2)
		{
		    rangeFrom = nonTokenCharsArray[i];
		    rangeTo = nonTokenCharsArray[i + 1];
		    if (cNext >= rangeFrom && cNext <= rangeTo)
		    {
			isSepNext = false;
			break;
		    }
		}

	    }

	    int lenS = SPECIAL_CHARS.length;
	    boolean isSpecialChar = false;
	    for (int i = 0; i < lenS; i++)
	    {
		if (SPECIAL_CHARS[i] == c)
		{
		    isSpecialChar = true;
		    break;
		}
	    }

	    if (isSpecialChar == true)
	    {
		if (isSpecialChar == true && hasNext == false)
		{
		    isNot = false;
		}
		else if (hasNext == true
			&& (Character.isWhitespace(cNext) == true || isSepPre == true || isSepNext == true))
		{
		    isNot = false;
		}
		else if (hasNext == true && (Character.isWhitespace(cPre) || isSepPre))
		{
		    isNot = false;
		}
	    }
	}

	return isNot;
    }

    int specialStart = 0;

    /**
     * Returns the next token in the stream, or null at EOS.
     */
    public final Token next() throws IOException
    {
	int length = 0;
	int start = offset;
	char c = 'X';
	char cNext = 'X';
	char cPre = 'X';
	char[] buffer = this.buffer;

	// Entries queued in specialToken are returned before any more input is read.
	if (specialToken.size() == 0)
	{
	    while (true)
	    {
		boolean hasNext = false;
		offset++;
		// Refills once the chunk is used up; a read may fill fewer chars than ioBuffer holds.
		if (bufferIndex >= dataLen)
		{
		    dataLen = input.read(ioBuffer);
		    bufferIndex = 0;
		}

		if (dataLen == -1)
		{
		    if (length > 0)
			break;
		    else
			return null;
		}

		cPre = c;
		c = ioBuffer[bufferIndex++];
		// The look-ahead stays inside the current chunk, so the last char of a chunk is judged
		// with hasNext false.
		if (bufferIndex < dataLen)
		{
		    hasNext = true;
		    cNext = ioBuffer[bufferIndex];
		}
		else
		    hasNext = false;

		// From the second char of a chunk on, cPre is the real previous char; at a chunk start it
		// is this call's previous c or the 'X' placeholder.
		if (bufferIndex - 1 > 0)
		    cPre = ioBuffer[bufferIndex - 2];

		if (isNoToken(c, cNext, cPre, hasNext))
		{
		    // offset was already incremented, so offset - 1 is this char's position.
		    if (length == 0) // start of token
			start = offset - 1;
		    buffer[length++] = normalize(c); // buffer it

		    if (length == MAX_WORD_LEN) // buffer overflow!
			break;

		}
		else if (length > 0) // at non-token char w/ chars
		    break; // return 'em
	    }

	    String s = new String(buffer, 0, length);
	    // The end offset is start + length, both counted in chars consumed.
	    Token token = new Token(s, start, start + length);

	    return token;
	}

	String s = specialToken.get(0);
	specialToken.remove(0);

	Token token = new Token(s, specialStart, specialStart + s.length());
	// Advances past the token length plus one separating position.
	specialStart += s.length() + 1;

	return token;
    }

    /**
     * Prints each token with its offsets for a sample string; with no controller, the default
     * special chars apply unless an earlier instance set others.
     */
    public static void main(String[] args)
    {
	String s = "dies ist ein test john.doe@mail.example blablabla dfijeij";
	Reader r = new StringReader(s);
	ValdatorTokenizer at = new ValdatorTokenizer(r, null);
	Token t = null;
	try
	{
	    while ((t = at.next()) != null)
	    {
		System.out.println("Token: " + t.termText() + ", " + t.startOffset() + ", " + t.endOffset());
	    }
	}
	catch (Exception ex)
	{

	}
    }
}
