/*
 * Helper routines for a MIDP application. They load images whose leading bytes are shifted by a
 * key byte, cut image sheets into frames, measure byte-coded text against the application's fonts,
 * and turn byte codes into Unicode text through lookup tables read from resources. They also
 * reorder that text so left-to-right runs read correctly inside right-to-left text, and keep four
 * fixed-size bookmark tables stored in ScreenConfig. Instance methods reach the fonts and the
 * settings through the HablolMatin object given to the constructor; static methods work only on
 * their arguments or on ScreenConfig. decodeVowelText always finishes through reorderRtlText, and
 * decodeBytesToText does so only when isVowel is true.
 */
package Prilavel;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class ResourceTextUtil {
	/**
	 * Supplies n_font, t_font and q_font to the measuring and seeking methods, and is passed to
	 * SettingStore when a table is saved.
	 */
	private HablolMatin midlet;

	public ResourceTextUtil(HablolMatin m) {
		this.midlet = m;
	}


	/**
	 * Returns null when reading or decoding fails, after printing the stack trace and trying to
	 * close the stream; a resource that getResourceAsStream cannot find also ends in that catch
	 * block.
	 */
	public final Image loadImage(String resource) {
		Image img = null;
		// One-byte buffer so that read(byte[]) can fill the key.
		byte[] key = {0};
		InputStream is = getClass().getResourceAsStream(resource);

		try {
			// The key byte is read separately, then the rest of the stream into the byte array
			// image.
			is.read(key);
			byte[] image = readAll(is);
			is.close();

			// Only the first key[0] bytes are adjusted; a key of zero or a negative key leaves the
			// data unchanged.
			for(int i = 0; i < key[0]; i++)
				image[i] -= key[0];

			// With a key of 3, bytes 0 to 2 are each lowered by 3 before decoding (a stored 140
			// becomes 137), and every later byte passes through unchanged.
			img = Image.createImage(image, 0, image.length);
		}
		catch(Exception ex) {
			ex.printStackTrace();
			try {
				is.close();
			} catch(Exception ee) {
				ee.printStackTrace();
			}
		}

		return img;
	}

	/**
	 * Sums n_font glyph widths for text[start..end-1], reading each byte as unsigned 0..255 so
	 * that byte -20 counts as 236. Codes 233 and above add no width. The total is cast to short,
	 * so sums above 32767 wrap.
	 */
	public final short measureNormalWidth(byte[] text, int start, int end) {
		int length = 0;
		int code;
		for(int i = start; i < end; i++) {
			if(text[i] >= 0)
				code = text[i];
			else
				code =  256 + text[i];

			if(code < 233)
				length += midlet.n_font.glyphWidth(code);
		}
		return (short) length;
	}

	/**
	 * Uses the same scheme as measureNormalWidth, but with t_font.charWidth; codes 233 and above
	 * still add nothing.
	 */
	public final short measureTitleWidth(byte[] text, int start, int end) {
		int length = 0;
		int code;
		for(int i = start; i < end; i++) {
			if(text[i] >= 0)
				code = text[i];
			else
				code = 256 + text[i];

			if(code < 233)
				length += midlet.t_font.charWidth(code);
		}
		return (short)length;
	}

	/**
	 * Uses q_font and skips codes 84 through 91 and every code from 97 up. Because of that, every
	 * byte stored as negative (128..255 once converted) adds no width.
	 */
	public final short measureSmallWidth(byte[] text, int start, int end)
	{
		int width = 0;
		int index;
		for (int i = start; i < end; i++)
		{
			if (text[i] >= 0)
				index = text[i];
			else
				index = 256 + text[i];

			if (index >= 97 || (index >= 84 && index <= 91))
				continue;
			width += midlet.q_font.glyphWidth(index);
		}
		return (short)width;
	}
	
	
	/**
	 * Cuts the loaded image into frameSlices equal strips, stacked top to bottom when
	 * verticalStrip is true and left to right otherwise. frameSlices must be positive because it
	 * divides both dimensions. Pixels left over from the integer division are dropped: a width of
	 * 100 in 3 slices gives 33-pixel frames, and the last column is ignored.
	 */
	public final Image[] loadImageFrames(String resource, int frameSlices, boolean verticalStrip) {
		Image src = loadImage(resource);
		Image[] result = new Image[frameSlices];
		int sliceWidth = src.getWidth() / frameSlices;
		int sliceHeight = src.getHeight() / frameSlices;
		int srcW = src.getWidth();
		int srcH = src.getHeight();
		for (byte i = 0; i < result.length; i++) {
			if (verticalStrip)
				result[i] = Image.createImage(src, 0, i * sliceHeight, srcW, sliceHeight, Sprite.TRANS_NONE);
			else
				result[i] = Image.createImage(src, i * sliceWidth, 0, sliceWidth, srcH, Sprite.TRANS_NONE);
		}
		return result;
	}

	/**
	 * Each frame is a quarter of the sheet width and its full height. For example, a 64-pixel-wide
	 * sheet gives frames of 16 pixels starting at x = 0, 16, 32 and 48.
	 */
	public static Image[] splitImageFrames(Image sheet, int frameSlices, boolean verticalStrip) {
		// Always cuts the sheet into four horizontal frames.
		Image[] frames = new Image[4];

		int sliceWidth = sheet.getWidth() / 4;
		int srcH = sheet.getHeight();
		for (byte i = 0; i < frames.length; i++) {
			frames[i] = Image.createImage(sheet, i * sliceWidth, 0, sliceWidth, srcH, Sprite.TRANS_NONE);
		}

		return frames;
	}

	/**
	 * Reads len bytes into b from off, call after call, as a stream may give fewer bytes a call;
	 * stops early only at the end of the stream.
	 */
	public static void readFully(InputStream in, byte[] b, int off, int len) throws java.io.IOException {
		for (int n = 0, r; n < len && (r = in.read(b, off + n, len - n)) > 0; n += r) {
		}
	}

	/** Reads the stream to its end, whatever available() reports, as it may count fewer bytes. */
	public static byte[] readAll(InputStream in) throws java.io.IOException {
		java.io.ByteArrayOutputStream all = new java.io.ByteArrayOutputStream();
		byte[] chunk = new byte[1024];
		// read returns -1 at end of stream, which ends the loop; the ByteArrayOutputStream grows
		// as chunks arrive.
		for (int r; (r = in.read(chunk, 0, chunk.length)) > 0;) {
			all.write(chunk, 0, r);
		}
		return all.toByteArray();
	}

	/** Skips count bytes, call after call, as a stream may skip fewer a call. */
	public static void skipFully(InputStream in, long count) throws java.io.IOException {
		// A skip that returns 0 also ends the loop, so fewer than count bytes can be skipped
		// without any error.
		for (long s; count > 0 && (s = in.skip(count)) > 0; count -= s) {
		}
	}

	/**
	 * Little-endian: low = 0x34 and high = 0x12 give 0x1234 (4660). Masking with 0xFF stops a
	 * negative low byte from setting the upper bits.
	 */
	public static short bytesToShort(byte low, byte high) {
		return (short) (((high & 0xFF) << 8) | (low & 0xFF));
	}

	/**
	 * Reads bytes[0..3] as little-endian, so {1,0,0,0} gives 1 and {0,0,0,-128} gives
	 * Integer.MIN_VALUE. The array needs at least four bytes.
	 */
	public static int bytesToInt(byte[] bytes) {
		int val0 = bytes[0];
		int val1 = bytes[1];
		int val2 = bytes[2];
		int val3 = bytes[3];
		return ((val3 & 0xff) << 24) | ((val2 & 0xff) << 16)
				| ((val1 & 0xff) << 8)  |  (val0 & 0xff);
	}

	/**
	 * Draws source through a Sprite with the given transform into a new image whose width and
	 * height are swapped, a shape that fits the 90- and 270-degree rotations. A mutable image made
	 * by createImage(w, h) starts filled with white.
	 */
	public static Image rotateImage(Image source, int rotationTransform) {
		// Destination buffer with width and height swapped.
		Image buffer = Image.createImage(source.getHeight(), source.getWidth());

		Sprite sprite = new Sprite(source);
		sprite.setTransform(rotationTransform);
		Graphics g = buffer.getGraphics();
		g.setColor(0xFFFFFF);
		// Placed after setTransform because setTransform moves the sprite to keep its reference
		// pixel fixed. Setting the position afterwards puts the transformed frame's top-left
		// corner at the buffer origin.
		sprite.setPosition(0, 0);
		sprite.paint(g);

		return buffer;
	}

	/**
	 * First steps back while the target is below the font position, then advances until the position
	 * reaches the target or the font has no more lines.
	 */
	public final void seekFontPosition(int target) {
		while (target < midlet.n_font.getLineStart())
			midlet.n_font.previousLine();

		do {
			int current = midlet.n_font.getLineStart();

			if (target == current)
				break;

			// If the target was passed, one line back is taken before stopping.
			if (target <= current) {
				midlet.n_font.previousLine();
				break;
			}
		} while (midlet.n_font.nextLine());
	}
	

	/**
	 * Writes the decimal digits of value in reverse order, then lowers each byte by 133 with byte
	 * wraparound. For example, 12 gives the digits '2','1' (50, 49), which become -83 and -84. For
	 * a negative value the '-' (45, giving -88) ends up last.
	 */
	public static byte[] encodeIntAsBytes(int value) {
		byte[] buf = Integer.toString(value).getBytes();
		for (short i = 0; i < (buf.length / 2); i++) {
			byte tmp;
			// Reverse array
			tmp = buf[i];
			buf[i] = buf[buf.length - i - 1];
			buf[buf.length - i - 1] = tmp;
		}

		for (short i = 0; i < buf.length; i++)
			buf[i] -= 133;

		return buf;
	}

	/**
	 * Output length equals input length. Characters not in alphabet, other than '"' and '\\', become
	 * -33.
	 */
	public static byte[] encodeTextBytes(String text) {
		String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789!#$%&'()*+،,-./:;<=>؟?@[]_{}~ ";
		byte[] map = { 119, 120, 121, 122, 123, 124, 125, 126,
				127,-128,-127,-126,-125,-124,-123,-122,-121,-120,-119,-118,-117,-116,-115,-114,-113,
				-112,-111,-110,-109,-108,-107,-106,-105,-104,-103,-102,-101,-100,-99,-98,-97,-96,-95,
				-94,-93,-92,-91,-90,-89,-88,-87,-86,-85,-84,-83,-82,-81,-80,-79,-78,-77,-76,-65,-63,
				-62,-61,-60,-59,-58,-57,-56,-55,-54,-53,-52,-51,-50,-48,-47,-46,-45,-44,-43,-42,-41,
				-40,-38,-37,-36,-35,-34,-33,-32 };

		// One output byte per char. For "ab", 'a' is written to buf[1] and 'b' to buf[0].
		byte[] buf = new byte[text.length()];

		int i = text.length();
		int x = 0;
		// Characters are read from the front and written from the back, reversing the text.
		while(i > 0) {
			byte code = -33;
			int index;

			// alphabet and map line up by index; indexOf needs every alphabet character to have an entry in
			// map.
			if((index = alphabet.indexOf(text.charAt(x))) != -1)
				code = map[index];
			else if(text.charAt(x) == '"')
				code = -64;
			else if(text.charAt(x) == '\\')
				code = -39;
			buf[i - 1] = code;
			i--;
			x++;
		}
		return buf;
	}

	/**
	 * Each char is cast to byte, which keeps only its low eight bits: 'A' becomes 65, and a char
	 * above 255 loses its high byte.
	 */
	public static byte[] stringBufferToBytes(StringBuffer sb) {
		byte[] result = new byte[sb.length() + 1];
		for (int i = 0; i < result.length - 1; i++)
			result[i] = (byte) sb.charAt(i);

		// The last byte stays zero as a terminator
		return result;
	}

	/**
	 * Loads a table of ints from a resource and builds a string from it. Codes below 98 append
	 * table entries: code 44 appends nothing, and 55, 56 and 57 append two entries each. Codes 98
	 * to 117 wrap two marks around the last character already built. Codes above 117 add nothing.
	 * Bytes are taken as signed here, not converted to 0..255.
	 */
	public final String decodeVowelText(byte[] text) {
		int j;
		
		
		////////////////////////////////////////////////////////////////////////////
		//LoadUnicodes 
		///////////////////////////////////////////////////////////////////////////
		int[] faunicode = null;
		String fileName = "/mth.fo/mth.qf/mth.uni";

		try {
			InputStream is = getClass().getResourceAsStream(fileName);
			DataInputStream dis = new DataInputStream(is);

			// The table holds one entry per four bytes that available() reports, read with
			// readInt; if loading throws, faunicode keeps whatever state it reached.
			faunicode = new int[dis.available() / 4];
			for (j = 0; j < faunicode.length; j++)
				faunicode[j] = dis.readInt();
			System.out.println(" faunicode : "+faunicode.length);
			is.close();
		}
		catch (Exception ee) {
			ee.printStackTrace();
		}

		// Map each code to its Unicode character
		String resStr = "";
		int length = text.length;
		for(j = 0; j < length; j++) {
			int code = text[j];

			String last = "";
			String marks = "";
			String joined = "";
			
			
			
			if (code < 98){
			    switch (code){

					// Codes 55, 56 and 57 expand to entry 20 followed by entry 41, 40 or 42
					// respectively.
					case 55:
						resStr = resStr + (char)faunicode[20];
						resStr = resStr + (char)faunicode[41];
						break;
					case 56:
						resStr = resStr + (char)faunicode[20];
						resStr = resStr + (char)faunicode[40];
						break;
					case 57:
						resStr = resStr + (char)faunicode[20];
						resStr = resStr + (char)faunicode[42];
						break;
					case 44:
						break;
					default:
						//normal Char
						resStr = resStr + (char)faunicode[code];
						break;
			    }

			}
			else if(code <= 117) {
				switch (code) {
					case 98:
						marks = ""+(char)0x64E+(char)0x652;break;
					case 99:
						marks = ""+(char)0x650+(char)0x652;break;
					case 100:
						marks = ""+(char)0x650+(char)0x650;break;
					case 101:
						marks = ""+(char)0x64E+(char)0x64E;break;
					case 102:
						marks = ""+(char)0x650+(char)0x64E;break;
					case 103:
						marks = ""+(char)0x64E+(char)0x650;break;
					case 104:
						marks = ""+(char)0x650+(char)0x652;break;
					case 105:
						marks = ""+(char)0x652+(char)0x64E;break;
					case 106:
						marks = ""+(char)0x652+(char)0x650;break;
					case 107:
						marks = ""+(char)0x64F+(char)0x652;break;
					case 108:
						marks = ""+(char)0x64F+(char)0x64E;break;
					case 109:
						marks = ""+(char)0x64F+(char)0x650;break;
					case 110:
						marks = ""+(char)0x64F+(char)0x64F;break;
					case 111: 
						marks = ""+(char)0x64E+(char)0x64F;break;
					case 112:
						marks = ""+(char)0x650+(char)0x64F;break;
					case 113:
						marks = ""+(char)0x652+(char)0x64F;break;
					case 114:
						marks = ""+(char)0x64E+(char)0x652;break;
					case 115:
						marks = ""+(char)0x64E+(char)0x64E;break;
					case 116:
						marks = ""+(char)0x64E+(char)0x650;break;
					case 117:
						marks = ""+(char)0x64C+(char)0x64E;break;
	
					}
	
						// A mark code needs at least one character before it. The last character C
						// is replaced by marks[1], C, marks[0]; for example, code 98 after "..X"
						// gives "..", 0x652, X, 0x64E.
						last =  ""+(resStr.charAt(resStr.length() - 1));
	
						joined = resStr.substring(0, resStr.length() - 1);
	
						joined = joined + marks.charAt(1);
						joined = joined + last;
						joined = joined + marks.charAt(0);
						resStr = joined;
				}
			} 

		System.out.println(" resStr : "+resStr);

		//////////////////////////////////////////////////////////////////
		//	Right-to-left reordering
		//////////////////////////////////////////////////////////////////
		resStr=reorderRtlText(resStr);
	
		return resStr;
	}

	/**
	 * Linear scan over the 32 ASCII punctuation characters. Since every entry lies between 33 and
	 * 126, a char above 126 never matches.
	 */
	private static boolean isPunctuation(int chr) {
		byte[] punct = {
				'!', '"', '#', '$', '%', '&', '\'', '(',
				')', '*', '+', ',', '-', '.', '/', ':',
				';', '<', '=', '>', '?', '@', '[','\\',
				']', '^', '_', '`', '{', '|', '}', '~' };

		for(byte i = 0; i < punct.length; i++)
			if(punct[i] == chr)
				return true;
		return false;
	}

	/**
	 * Linear scan over the 62 ASCII digits and letters; no other character matches.
	 */
	private static boolean isAlphanumeric(int chr) {
		byte[] alphanum = {
				'0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
				'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J',
				'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T',
				'U', 'V', 'W', 'X', 'Y', 'Z','a', 'b', 'c', 'd',
				'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n',
				'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z'
		};

		for(byte i = 0; i < alphanum.length; i++)
			if(alphanum[i] == chr)
				return true;
		return false;
	}

	/**
	 * Makes two passes over one char array. The first swaps each bracket for its mirror; the
	 * second reverses, in place, each run that starts at an ASCII letter or digit, so the run
	 * reads left to right once the whole text is laid out right to left.
	 */
	private String reorderRtlText(String str) {
		/////////////////////////////////////
		// Punctuation mirroring
		////////////////////////////////////
		char[] chars = str.toCharArray();
		int length = str.length();
		for(int i = 0; i < length; i++) {
			boolean mirror = true;;

			// A punctuation mark between two alphanumerics, such as the '(' in "a(b", keeps its
			// form. A bracket in the first or last position is always mirrored, because the i > 0
			// and i < length - 1 tests fail there.
			if((i < length - 1) && (i > 0)
					&& (isPunctuation(chars[i]))
					&& (isAlphanumeric(chars[i - 1]))
					&& (isAlphanumeric(chars[i + 1])))
				mirror = false;

			if(mirror) {
				if(chars[i] == ']')
					chars[i] = '[';
				else if(chars[i] == '[')
					chars[i] = ']';
				else if(chars[i] == ')')
					chars[i] = '(';
				else if(chars[i] == '(')
					chars[i] = ')';
				else if(chars[i] == '<')
					chars[i] = '>';
				else if(chars[i] == '>')
					chars[i] = '<';
				else if(chars[i] == '}')
					chars[i] = '{';
				else if(chars[i] == '{')
					chars[i] = '}';
			}
		}


////////////////////////////////////////////////
// Strings mirroring
////////////////////////////////////////////////


		for(int i = 0; i < length; i++) {
			if(isAlphanumeric(chars[i])) {
				int start = i;
				// Stays true until a letter is seen. Until then a space ends the run, so "12 34"
				// gives the separate runs "12" and "34"; after a letter, spaces join words, as in
				// "ab cd".
				boolean beforeLetter = true;

				// Once a letter is seen, spaces no longer end the run
				while((i < length) && (chars[i] >= 32) && (chars[i] <= 126) && !(beforeLetter && (chars[i] == 32))) {
					char sc = chars[i];

					byte[] letters = { 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J',
							'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T',
							'U', 'V', 'W', 'X', 'Y', 'Z','a', 'b', 'c', 'd',
							'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n',
							'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x',
							'y', 'z' };

					for(byte ii = 0; ii < letters.length; ii++)
						if(letters[ii] == sc) {
							beforeLetter = false;
							break;
						}
					i++;
				}
				int end = i - 1;

				// Trailing punctuation and spaces are left out of the reversal so they keep their
				// place. The run began at an alphanumeric, so end never moves below start.
				while(isPunctuation(chars[end]) || (chars[end] == ' '))
					end--;

				// For example, "ab cd." forms one run, the '.' is trimmed off, and "ab cd" becomes
				// "dc ba".
				while(start <= end) {
					char tmp;
					tmp = chars[start];
					chars[start] = chars[end];
					chars[end] = tmp;

					end--;
					start++;
				}
				// Steps back one because the outer for loop adds one, so the character that ended
				// the run is examined next.
				i--;
			}
		}
		String resStr = new String(chars);

		return resStr;
	}
	/**
	 * Uses the same table approach as decodeVowelText, but with 2-byte entries, read with
	 * readShort, from another resource. Each byte is read as unsigned; codes below 241 each add
	 * one table char, and codes 241 to 255 add nothing.
	 */
	public final String decodeBytesToText(byte[] text, boolean isVowel) {
		int j;

		////////////////////////////////////////////////////////////////////////////
		//LoadUnicodes 
		///////////////////////////////////////////////////////////////////////////
		short[] faunicode = null;
		String fileName = "/mth.fo/mth.nf/mth.uni";
		try {
			InputStream is = getClass().getResourceAsStream(fileName);
			DataInputStream dis = new DataInputStream(is);
			faunicode = new short[dis.available() / 2];
			for (j = 0; j < faunicode.length; j++)
				faunicode[j] = dis.readShort();
			System.out.println(" faunicode : "+faunicode.length);
			is.close();
		}
		catch (Exception ee) {
			ee.printStackTrace();
		}
		// ------------------------------------------------
		// read and replace Unicode
		// ------------------------------------------------
		//////////////////////////////////////////////////////////////////
		// use constant from file (unicode)
		//////////////////////////////////////////////////////////////////
		String resStr = "";
		short code;
		int length = text.length;
		for(j = 0; j < length; j++) {
			code = text[j];

			if(code < 0) {
				// For example, byte -16 becomes 240 and is mapped, while -15 becomes 241 and is
				// skipped.
				code += 256;
			}
			if(code < 241) {
				resStr = resStr + (char)faunicode[code];
			}
		}
		//////////////////////////////////////////////////////////////////
		//	Right-to-left reordering
		//////////////////////////////////////////////////////////////////
		if (isVowel==true)
			resStr=reorderRtlText(resStr);
		return resStr;
	}

	/**
	 * Each table is a series of 4-byte records: a two-byte key followed by a two-byte value. The
	 * first record whose first two bytes are both zero marks the end, and a copy of the records
	 * before it is returned. For example, a 40-byte table with 3 filled records returns 12 bytes.
	 */
	public static byte[] loadTrimmedTable(byte tableType) {
		byte[] data = null;

		switch (tableType) {
			case VERSE_BOOKMARKS:
				data = ScreenConfig.verseBookmarks;
				break;

			case FIRST_TRANSLATION_BOOKMARKS:
				data = ScreenConfig.firstTranslationBookmarks;
				break;

			case SECOND_TRANSLATION_BOOKMARKS:
				data = ScreenConfig.secondTranslationBookmarks;
				break;

			case COMMENTARY_BOOKMARKS:
				data = ScreenConfig.commentaryBookmarks;
				break;

		}
		int maxNum = data.length / 4;
		int i;
		for (i = 0; i < maxNum; i++) {
			if (data[i<<2] == 0 && data[(i<<2)+1] == 0) {
				maxNum = i;
				break;
			}
		}
		byte[] realData = new byte[maxNum << 2];
		System.arraycopy(data, 0, realData, 0, realData.length);
		return realData;
	}

	/**
	 * Selectors for loadTrimmedTable and appendTableEntry; each one picks one ScreenConfig byte
	 * array.
	 */
	final static byte VERSE_BOOKMARKS = 1;
	final static byte FIRST_TRANSLATION_BOOKMARKS = 2;

	final static byte SECOND_TRANSLATION_BOOKMARKS = 3;
	final static byte COMMENTARY_BOOKMARKS = 4;

	/**
	 * Writes key and value into the first empty record. When no record is empty, it moves every
	 * record one slot toward the start, dropping record 0, and writes to the last slot. The
	 * ScreenConfig array is changed in place, then saved and closed through a new SettingStore.
	 */
	public final void appendTableEntry(byte tableType, short key, short value) {
		byte[] data = null;

		switch (tableType) {
			case VERSE_BOOKMARKS:
				data = ScreenConfig.verseBookmarks;
				break;

			case FIRST_TRANSLATION_BOOKMARKS:
				data = ScreenConfig.firstTranslationBookmarks;
				break;

			case SECOND_TRANSLATION_BOOKMARKS:
				data = ScreenConfig.secondTranslationBookmarks;
				break;

			case COMMENTARY_BOOKMARKS:
				data = ScreenConfig.commentaryBookmarks;
				break;

		}

		byte[] pair;

		int maxNum = data.length / 4;
		int i;
		for (i = 0; i < maxNum; i++) {
			// A key of 0 is stored as two zero bytes, so later scans treat that record as the end
			// marker.
			if (data[i<<2] == 0 && data[(i<<2)+1] == 0) {
				break;
			}
		}
		// When the table is full, drop the oldest entry and append at the end
		if (i == maxNum) {
			// With 3 slots all full, records 1 and 2 move to slots 0 and 1, and the new entry
			// fills slot 2.
			for (int k = 1; k < maxNum; k++) {
				data[(k-1)<<2] = data[k<<2];
				data[((k-1)<<2)+1] = data[(k<<2)+1];
				data[((k-1)<<2)+2] = data[(k<<2)+2];
				data[((k-1)<<2)+3] = data[(k<<2)+3];
			}
			pair = shortToPair(key);
			data[(maxNum-1)<<2] = pair[0];
			data[((maxNum-1)<<2)+1] = pair[1];
			pair = shortToPair(value);
			data[((maxNum-1)<<2)+2] = pair[0];
			data[((maxNum-1)<<2)+3] = pair[1];
		} else {
			pair = shortToPair(key);
			data[i<<2] = pair[0];
			data[(i<<2)+1] = pair[1];
			pair = shortToPair(value);
			data[(i<<2)+2] = pair[0];
			data[(i<<2)+3] = pair[1];
		}

		SettingStore settings = new SettingStore(midlet);
		settings.save();
		settings.close();
	}

	/**
	 * Splits value in base 127, not 256: 300 gives 2 and 46, since 2*127+46 = 300. Java division
	 * truncates toward zero, so -5 gives 0 and -5.
	 */
	private static byte[] shortToPair(short value) {
		byte[] pair = new byte[2];
		pair[0] = (byte) (value/127);
		pair[1] = (byte) (value%127);

		return pair;
	}
}
