package valdator.searchengine.lucene4;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.roi.ejb.common.SessionController;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import org.apache.lucene.analysis.Tokenizer;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.apache.lucene.analysis.tokenattributes.OffsetAttribute;
import org.apache.lucene.analysis.tokenattributes.PositionIncrementAttribute;
import org.apache.lucene.analysis.tokenattributes.TypeAttribute;

/**
 * a Tokenizer for Lucene
 * 
 */
public class ValdatorTokenizer extends Tokenizer {

	/**
	 * SessionController
	 */
	private SessionController sessionController = null;

	/**
	 * CharTermAttribute
	 */
	CharTermAttribute charAttr = addAttribute(CharTermAttribute.class);

	/**
	 * TypeAttribute
	 */
	TypeAttribute typeAttr = addAttribute(TypeAttribute.class);

	/**
	 * OffsetAttribute
	 */
	OffsetAttribute offsetAttr = addAttribute(OffsetAttribute.class);

	/**
	 * PositionIncrementAttribute
	 */
	PositionIncrementAttribute posIncrAttr = addAttribute(PositionIncrementAttribute.class);

	/**
	 * offset
	 */
	private int offset;

	/**
	 * bufferIndex
	 */
	private int bufferIndex;

	/**
	 * dataLen
	 */
	private int dataLen;

	/**
	 * finalOffset
	 */
	private int finalOffset;

	/**
	 * MAX_WORD_LEN
	 */
	private static final int MAX_WORD_LEN = 255;

	/**
	 * IO_BUFFER_SIZE
	 */
	private static final int IO_BUFFER_SIZE = 1024 * 64 - 1;

	/**
	 * ValdatorTokenizer-Constructor
	 * 
	 * @param input
	 * @param sessionController
	 */
	public ValdatorTokenizer(Reader input, SessionController sessionController) {
		
		super(input);

		// Must be assigned before initChars, which reads the special chars from MetaDb through it.
		this.sessionController = sessionController;
		initChars();
	}

	/**
	 * buffer
	 */
	private final char[] buffer = new char[MAX_WORD_LEN];

	/**
	 * ioBuffer
	 */
	private final char[] ioBuffer = new char[IO_BUFFER_SIZE];
	
	/**
	 * specialToken
	 */
	List<String> specialToken = new ArrayList<>();

	/**
	 * NON_TOKEN_CHAR_RANGES from to to
	 */
	private static char[] NON_TOKEN_CHAR_RANGES = new char[] { 'A', 'Z', 'a', 'z', '\u00C0', '\u00D6', '\u00D8',
			'\u00F6', '\u00F8', '\u00FF', '\u0100', '\u1FFF', '\u3040', '\u318F', '\u3300', '\u337F', '\u3400',
			'\u3D2D', '\u4E00', '\u9FFF', '\uF900', '\uFAFF', '0', '9', '\u0660', '\u0669', '\u06F0', '\u06F9',
			'\u0966', '\u096F', '\u09E6', '\u09EF', '\u0A66', '\u0A6F', '\u0AE6', '\u0AEF', '\u0B66', '\u0B6F',
			'\u0BE7', '\u0BEF', '\u0C66', '\u0C6F', '\u0CE6', '\u0CEF', '\u0D66', '\u0D6F', '\u0E50', '\u0E59',
			'\u0ED0', '\u0ED9', '\u1040', '\u1049' };

	/**
	 * nonTokenChars
	 */
	public static List<Character> nonTokenChars;

	/**
	 * syncObject
	 */
	public static Object syncObject = new Object();

	/**
	 * nonTokenCharsArray
	 */
	public static volatile char[] nonTokenCharsArray;

	/**
	 * Specialchars that will be used as a part of the word (e.g. dotted names)
	 * is a . a special char it will only be used as a special char if followed
	 * or preceded by not whitespace - e.g. "test.test" would be one token, as
	 * well "test.test." would be "test.test" on token and "." another token
	 */
	private static char[] SPECIAL_CHARS;

	/**
	 * default special chars
	 */
	private static char[] SPECIAL_CHARS_DEFAULT = new char[] { '.', '-', '_', '@', ',', '%' };

	/**
	 * last special chars
	 */
	public static String lastSpecialChars = null;

	/**
	 * initChars
	 */
	private void initChars() {

		// The tables built below are static and shared by every tokenizer, so rebuilds are
		// serialized on one lock.
		synchronized (syncObject) {

			String specialChars = null;
			
			if(sessionController!=null) {
				try {
					MetaDb metaDb = sessionController.getMetaDbInstance();
					specialChars = metaDb.getSimplePropertyValue("MAIN_MODULE_MANAGEMENT/textindexservice/control/syncdata/indexer/LuceneAnalyzerTokenChars")[0];
					SPECIAL_CHARS = specialChars.toCharArray();
				}catch(Throwable t) {
					// On failure the defaults are used. specialChars stays null here, so the check
					// below always rebuilds the tables.
					lastSpecialChars = "";
					SPECIAL_CHARS = SPECIAL_CHARS_DEFAULT;	
				}
			}
			
			if(SPECIAL_CHARS == null) {
				SPECIAL_CHARS = SPECIAL_CHARS_DEFAULT;
			}

			// Rebuilds when no table exists yet or the configured chars differ from the last
			// build. With no session controller, specialChars is null and the table is rebuilt on
			// every construction.
			if (nonTokenChars == null || specialChars == null || lastSpecialChars == null ||
			    !lastSpecialChars.equals(specialChars)) {
				
				lastSpecialChars = specialChars;
				
				nonTokenChars = new ArrayList<Character>();

				// The range table is a flat list of from/to pairs, and isNoToken steps through it
				// two at a time, so its length must stay even.
				int len = NON_TOKEN_CHAR_RANGES.length;

				for (int i = 0; i < len; i++) {
					nonTokenChars.add(new Character(NON_TOKEN_CHAR_RANGES[i]));
				}
				
				// each special char is added as a single-char range (from == to)
				len = SPECIAL_CHARS.length;
				for (int i = 0; i < len; i++) {
					nonTokenChars.add(new Character(SPECIAL_CHARS[i]));
					nonTokenChars.add(new Character(SPECIAL_CHARS[i]));
				}

				// With the 52 built-in entries (26 pairs) and the six default special chars, the
				// array holds 52 + 12 = 64 chars.
				len = nonTokenChars.size();
				char[] chars = new char[len];

				for (int i = 0; i < len; i++) {
					chars[i] = nonTokenChars.get(i).charValue();
				}
				nonTokenCharsArray = chars;
			}

		}

	}

	/**
	 * normalize
	 * 
	 * @param c the character
	 */
	protected char normalize(char c) {
		return Character.toLowerCase(c);
	}

	/**
	 * this method is the one responsible for how to separate the words in
	 * tokens
	 * 
	 * @param c
	 *            the character
	 * @param cNext
	 *            the next character
	 * @param cPre
	 *            the previous character
	 * @param hasNext
	 *            flag if has next
	 * @return boolean
	 */
	private boolean isNoToken(char c, char cNext, char cPre, boolean hasNext) {

		boolean isNot = true;
		// Uppercase input is compared after lowercasing, so it matches the 'a'..'z' pair.
		c = Character.toLowerCase(c);
		cNext = Character.toLowerCase(cNext);
		cPre = Character.toLowerCase(cPre);

		char[] nonTokenCharsArray = ValdatorTokenizer.nonTokenCharsArray;
		int len = nonTokenCharsArray.length;

		isNot = false;

		char rangeFrom, rangeTo;

		// c counts as a token char when it lies in any from/to pair. Special chars match their own
		// single-char pair.
		for (int i = 0; i < len; i = i + 2) {
			rangeFrom = nonTokenCharsArray[i];
			rangeTo = nonTokenCharsArray[i + 1];

			if (c >= rangeFrom && c <= rangeTo) {
				isNot = true;
				break;
			}
		}

		boolean isSepPre = true;

		if (cPre == 'X' || cPre == '.') {
			isSepPre = true;
		} else {
			for (int i = 0; i < len; i = i + 2) {
				rangeFrom = nonTokenCharsArray[i];
				rangeTo = nonTokenCharsArray[i + 1];

				if (cPre >= rangeFrom && cPre <= rangeTo) {
					isSepPre = false;
					break;
				}
			}
		}

		// Result for a special char: it stays inside a token only when a next char exists in the
		// buffer, neither neighbour is whitespace or '.', and both neighbours lie in the ranges.
		// Examples: "test.test" stays one token; a trailing '.' acts as a separator.
		if (isNot || Character.isWhitespace(cPre) || isSepPre == true) {

			boolean isSepNext = true;

			if (!hasNext || cNext == '.') {
				isSepNext = true;
			} else {
				for (int i = 0; i < len; i = i + 2) {
					rangeFrom = nonTokenCharsArray[i];
					rangeTo = nonTokenCharsArray[i + 1];

					if (cNext >= rangeFrom && cNext <= rangeTo) {
						isSepNext = false;
						break;
					}
				}
			}

			int lenS = SPECIAL_CHARS.length;
			boolean isSpecialChar = false;
			for (int i = 0; i < lenS; i++) {
				if (SPECIAL_CHARS[i] == c) {
					isSpecialChar = true;
					break;
				}
			}

			if (isSpecialChar == true) {
				if (isSpecialChar == true && hasNext == false) {
					isNot = false;
				} else if (hasNext == true && (Character.isWhitespace(cNext) == true || isSepPre == true || isSepNext == true)) {
					isNot = false;
				} else if (hasNext == true && (Character.isWhitespace(cPre) == true || isSepPre == true)) {
					isNot = false;
				}
			}

		}

		return isNot;
	}

	int specialStart = 0;

	/**
	 * this method overrides the parent class and implements the abstract method
	 * of the parent
	 * 
	 * @return boolean true or false
	 */
	@Override
	public final boolean incrementToken() throws IOException {
		
		int length = 0;
		int start = offset;
		boolean hasNext = false; // true if there is one or more characters unparsed
		char c = 'X';
		char cNext = 'X';
		char cPre = 'X';
		clearAttributes();

		String s = null;
		// Entries queued in specialToken are returned one per call, before any further input is
		// read.
		if (specialToken.size() == 0) {
			while (true) {
				// offset counts every consumed char, separators included. Example: for "ab cd",
				// 'c' raises offset to 4, so start = 3.
				offset++;
				// Refills ioBuffer once it is consumed. read returns -1 at end of input.
				if (bufferIndex >= dataLen) {
					dataLen = input.read(ioBuffer);
					bufferIndex = 0;
				}
				// At end of input, a pending partial token is still emitted; otherwise there are
				// no more tokens.
				if (dataLen == -1) {
					if (length > 0)
						break;
					else
						return false;
				}

				cPre = c;
				c = ioBuffer[bufferIndex++];
				// hasNext is false for the last char in ioBuffer even when the reader has more
				// input.
				if (bufferIndex < dataLen) {
					hasNext = true;
					cNext = ioBuffer[bufferIndex];
				} else
					hasNext = false;
				
				// For the first char of a buffer, cPre falls back to the previous c of this call,
				// or to 'X' at the start of a call.
				if ((bufferIndex - 1) > 0) {
					cPre = ioBuffer[bufferIndex - 2];
				} 

				if (isNoToken(c, cNext, cPre, hasNext)) {
					if (length == 0)
						start = offset - 1;

					buffer[length++] = normalize(c);
					// Words longer than 255 chars are cut, and the remainder begins the next
					// token.
					if (length == MAX_WORD_LEN) // buffer is full
						break;
				} else if (length > 0)
					break;
			}

			s = new String(buffer, 0, length);

			// finalOffset records the end of the last token for end().
			offsetAttr.setOffset(start, finalOffset = start + length);
			posIncrAttr.setPositionIncrement(1);
			charAttr.setEmpty();

			charAttr.resizeBuffer(length);

			charAttr.append(s);

			return true;
		} else {
			s = specialToken.get(0);
			specialToken.remove(0);
			offsetAttr.setOffset(specialStart, finalOffset = specialStart + s.length());
			posIncrAttr.setPositionIncrement(1);
			charAttr.setEmpty();
			charAttr.resizeBuffer(s.length());
			charAttr.append(s);
			// The next queued token is placed one char after this one. Example: "ab" at 0 puts the
			// next token at 3.
			specialStart = specialStart + s.length() + 1;
            return true;
		}

	}

	/**
	 * sets the final offset
	 * 
	 * @throws IOException
	 */
	@Override
	public final void end() throws IOException {
		super.end();
		// Reports the end offset of the last emitted token, not the total number of chars read.
		offsetAttr.setOffset(finalOffset, finalOffset);
	}

	@Override
	public void close() throws IOException {
		super.close();
	}

	/**
	 * reset
	 */
	@Override
	public void reset() throws IOException {
		super.reset();
		// Only the read position is rewound. specialToken, specialStart and finalOffset keep their
		// values.
		this.offset = 0;
		this.bufferIndex = 0;
		this.dataLen = 0;
	}
}
