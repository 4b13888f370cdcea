/*
 * Program-wide settings and lookup tables held as public static fields, which any class reads and
 * writes directly. The initializers give only the starting values; nothing here checks ranges or
 * guards against concurrent access.
 */
package Prilavel;

import javax.microedition.lcdui.Image;

public final class ScreenConfig {
	public static byte[] unicodeTranslations;
	public static byte[] audioTranslations;
	/**
	 * The byte settings from here on hold any value from -128 to 127; the limits on them are left
	 * to the code that sets them.
	 */
	public static byte soundLevel = 1;
	public static int helpPageCount = 11;
	public static int headerHeight = 20;
	public static int footerHeight = 24;
	/**
	 * touchScreen has no initializer, so it starts false, like landscape, until another class sets
	 * it.
	 */
	public static boolean touchScreen;
	public static boolean landscape = false;
	public static byte nFontSize = 0;
	public static byte qFontSize = 0;
	public static byte oFontSize = 0;
	public static byte keypadLayout = 0;
	/**
	 * The three glyph tables have rows of differing lengths, so code that indexes them must
	 * respect each row's own length. final fixes only the array reference; the elements can still
	 * be overwritten.
	 */
	public static final byte[][] glyphTableA = { { -33, -85, -32 },
                                     { -37, -48, -50, -41, -58, -57, -52, -84, -64, -59, -65, -43, -54, -51, -47, -63,
                                     -62, -61, -60, -56, -55, -46, -45, -44, -42 },
                                     { 35, 38, 4, 42, -29, -83 }, { 0, -27, -25, 34, -31, 116, 115, -82 },
                                     { 65, 67, 70, 74, -81 }, { 10, 59, 12, 61, 63, -80 }, { 7, 48, 52, 56, -79 },
                                     { 23, 26, 28, 30, -78 }, { 93, 96, 100, 104, 108, 20, -77 }, { 78, 82, 85, 89, -76 } };
	public static final byte[][] glyphTableB = { { -33, -85, -32 },
                                     { -51, -54, -52, -43, -65, -59, -41, -48, -47, -50, -58, -57, -37, -84 },
                                     { 7, 48, 52, 56, -83 }, { 0, -27, -25, 34, 35, 38, 4, 42, -82 },
                                     { 78, 82, 85, 89, -81 }, { 65, 67, 70, 74, -80 }, { 10, 59, 12, 61, 63, -79 },
                                     { 26, 30, 116, 115, -31, -29, -78 }, { 20, 23, 28, -77 },
                                     { 93, 96, 100, 104, 108, -76 } };
	public static final byte[][] glyphTableC = { { -33, -75, -32 },
                                     { -51, -53, -42, -65, -74, -41, -59, -52, -37, -58, -57, -48, -47, -60, -50, -61,
                                     -56, -63, -55, -46, -45, -44, -64, -62, -36, -35, -43 },
                          		{ -111, -110, -109, -73 },{ -108, -107, -106, -72 },{ -105, -104, -103, -71 },
                          		{ -102, -101, -100, -70 },{ -99, -98, -97, -69 },{ -96, -95, -94, -93, -68 },
                          		{ -92, -91, -90, -67 },{ -89, -88, -87, -86, -66 }
                                   };
	public static byte saveDrive = 0;
	/**
	 * The bookmark tables, 20 bytes each: five records of a two-byte chapter and a two-byte verse
	 * or page, so at most five bookmarks fit.
	 */
	public static byte[] verseBookmarks = new byte[20];
	public static byte[] firstTranslationBookmarks = new byte[20];
	public static byte[] secondTranslationBookmarks = new byte[20];
	public static byte[] commentaryBookmarks = new byte[20];
	public static byte volume = 5;
	public static byte repeatCount = 5;
	public static byte scrollInterval = 2;
	public static byte firstTranslation = 1;
	public static byte secondTranslation = 2;
	public static byte currentTranslation = 1;
	public static boolean showTranslation = true;
	/**
	 * Static fields are initialised in the order they appear, and this one reads array elements,
	 * so it is not a compile-time constant. It must therefore stay below glyphTableA and
	 * glyphTableC: above them it would read null and class initialisation would fail. With the
	 * values shown it evaluates to 35 + (-33) + 1 = 3.
	 */
	public static final byte tableSum = (byte) (glyphTableA[2][0] + glyphTableC[0][0] + 1);
	/**
	 * Unlike the glyph tables this array is not final, so any class can replace the whole array as
	 * well as its elements.
	 */
	public static byte[] script = 
        {0,32,112,-33,2,58,16,-33,91,33,13,-33,18,88,1,108,-33,0,15,41,-51,2,13,0,
         30,-33,5,114,33,113,-33,24,66,58,113,-33,102,1,21,109,-33,24,13,20,-33,0,
         18,62,0,12,-33,2,1,-33,68,22,1,12,28,-33,5,110,95,112,-33,-84,-80,-83,-81,
         -80,-83,-82,-80,-84,-76,-85,-33,5,22,1,65,-33,54,1,72,109,-33,24,22,1,32,33,
         11,-51};
	/**
	 * AnimationTask2 passes screenHeight as the width argument of its repaint calls.
	 */
	public static int screenHeight = 240;
	public static int screenWidth = 320;
	public static String appTitle = "DemoHablolMatin";
	public static Image keypadIcon = null;
	public static byte translationCount = 2;
	public static byte recitationAudio = 1;
}
