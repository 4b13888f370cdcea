package Prilavel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;
import java.util.Vector;

import javax.microedition.lcdui.TextField;

import org.junit.Test;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * The search jobs of menu item 4, driven with the phone keys; every expected hit list is computed
 * from the shipped resources (word index, translation and commentary pages).
 */
public class SearchTest {
	/**
	 * The keyword as the translation pages store it. It is not the same as the joined forms the
	 * search header shows for the same typed letters.
	 */
	private static final byte[] TRANSLATION_KEYWORD = {65, 10, 35};
	/**
	 * The keyword the commentary pages are scanned for; the app's search, typed as "22225555544",
	 * must find the same pages.
	 */
	private static final byte[] COMMENTARY_KEYWORD = {42, 63, 67};

	@Test
	public void wordSearchAllAndAnyListTheIndexHitsAndAHitOpensItsVerse() throws Exception {
		Object words = openWordList();
		int first = firstWordOfLetter50(words);
		// one tap on key 5 types letter 50: the list jumps to the first word starting with it
		Emulator.key('5');
		Emulator.waitFor("the jump", () -> ((Integer) Emulator.get(words, "cursorIndex")) == first);
		assertEquals(first, Emulator.get(words, "topIndex"));
		// The first FIRE ticks the word under the cursor, three Downs move to another word, and
		// the last FIRE ticks that one too.
		Emulator.keys(Emulator.FIRE, Emulator.DOWN, Emulator.DOWN, Emulator.DOWN, Emulator.FIRE);
		// the cursor walks down the filled rows without scrolling the list away
		assertEquals(first, Emulator.get(words, "topIndex"));
		// The cursor moved three Downs between the two ticks, so the second ticked word is three
		// rows on.
		int second = first + 3;
		TreeSet<Integer> a = hitList(first), b = hitList(second);
		TreeSet<Integer> common = new TreeSet<Integer>(a);
		common.retainAll(b);
		TreeSet<Integer> either = new TreeSet<Integer>(a);
		either.addAll(b);
		// With an empty intersection the all-words search would pass on an empty list.
		assertFalse(common.isEmpty());

		// Searching all lists the verses holding both words; searching any lists the verses
		// holding either.
		search(true);
		// Entries hold four bytes per hit, in the layout hitBytes builds.
		assertArrayEquals(hitBytes(common), (byte[]) Emulator.get(Emulator.current(), "entries"));
		Emulator.key(Emulator.SOFT_LEFT);
		search(false);
		assertArrayEquals(hitBytes(either), (byte[]) Emulator.get(Emulator.current(), "entries"));

		// The cursor is on the first row, the lowest chapter and verse, because the sets are
		// sorted.
		Emulator.key(Emulator.FIRE);
		Emulator.waitFor("the chapter text", () -> "EditorScreen".equals(Emulator.currentName()));
		// A hit keeps the chapter in its high 16 bits and the verse in its low 16.
		assertEquals(either.first() >> 16, Emulator.get(Emulator.current(), "surahNumber"));
		assertEquals(either.first() & 0xFFFF, Emulator.get(Emulator.current(), "verseIndex"));
	}

	@Test
	public void wordSearchRefusesHitsPastTheDemoChaptersAndSaysWhenNothingIsFound() throws Exception {
		Object words = openWordList();
		// Only the top word is ticked, so the any search lists exactly its hits.
		Emulator.key(Emulator.FIRE);
		search(false);
		Object verses = Emulator.current();
		// Four bytes per hit row.
		int rows = ((byte[]) Emulator.get(verses, "entries")).length / 4;
		// This word's last hit lies past chapter 3, so the last row is one the demo refuses.
		assertTrue(hitList(0).last() >> 16 > 3);
		// Moves to the last row, which holds the highest chapter since the rows are sorted.
		for (int row = 1; row < rows; row++) {
			Emulator.display().keyPressed(Emulator.DOWN);
			Emulator.display().keyReleased(Emulator.DOWN);
		}
		Emulator.key(Emulator.FIRE);
		// The refusal keeps the hit list up and shows a message over it instead of opening the
		// verse.
		assertEquals("VerseCanvas", Emulator.currentName());
		assertTrue((Boolean) Emulator.get(verses, "overlayShown"));

		Emulator.waitFor("the demo message to close", () -> !(Boolean) Emulator.get(verses, "overlayShown"));
		Emulator.key(Emulator.SOFT_LEFT);
		// Ticks the second word as well; the two words share no verse, so the all search finds
		// nothing.
		Emulator.keys(Emulator.DOWN, Emulator.FIRE);
		TreeSet<Integer> common = hitList(0);
		common.retainAll(hitList(1));
		assertTrue(common.isEmpty());
		openOptions();
		// Down picks the second options row, the all search.
		Emulator.keys(Emulator.DOWN, Emulator.SOFT_RIGHT);
		assertEquals("ExerciseCanvas", Emulator.currentName());
		// With no hits the word list stays up and shows its message.
		assertTrue((Boolean) Emulator.get(words, "overlayVisible"));
	}

	/** Clear on a half-typed letter drops it before its timeout, and the next keys still type. */
	@Test
	public void clearOnAHalfTypedLetterLeavesTypingWorking() throws Exception {
		Object words = openWordList();
		Emulator.keys('5', -8);
		// Waits past the multi-tap timeout, so a timer left by the cleared letter would already
		// have fired before the next key.
		Thread.sleep(1200);
		Emulator.key('5');
		int first = firstWordOfLetter50(words);
		Emulator.waitFor("the jump", () -> ((Integer) Emulator.get(words, "cursorIndex")) == first);
	}

	@Test
	public void translationAndCommentarySearchListThePagesHoldingTheWordAndAHitOpensItsPage() throws Exception {
		Object list = openItemList();
		// The item list's second row is the translation search.
		Emulator.keys(Emulator.DOWN, Emulator.FIRE);
		Object input = typeSearch("452");
		// the header holds the typed letters in their joined forms
		assertArrayEquals(new byte[] {14, 11, 35}, Arrays.copyOf((byte[]) Emulator.get(input, "inputBytes"), 3));
		List<Integer> expected = pageHits("/mth.tr/1/1/", TRANSLATION_KEYWORD);
		runSearch(input, expected);

		// Opens the second hit. Its row is elements 3 to 5 of expected: offset, chapter, page.
		Emulator.keys(Emulator.DOWN, Emulator.FIRE);
		Emulator.waitFor("the hit's page", () -> "ToolScreen".equals(Emulator.currentName()) && !(Boolean) Emulator.get(Emulator.current(), "initialLoad"));
		Object page = Emulator.current();
		assertEquals((short) (int) expected.get(4), Emulator.get(page, "chapterId"));
		assertEquals((short) (int) expected.get(5), Emulator.get(page, "verseId"));
		// the keyword is highlighted where the hit list put it: offset into the page, after the pages before it
		int at = expected.get(3);
		for (byte[] before : pages("/mth.tr/1/1/" + expected.get(4) + ".dat").subList(0, expected.get(5) - 1)) {
			at += before.length;
		}
		Object view = Emulator.get(page, "pageView");
		assertEquals((byte) 0, Emulator.get(view, "highlightIndex"));
		assertEquals(at, ((int[][]) Emulator.get(view, "highlights"))[0][0]);
		byte[] text = (byte[]) Emulator.get(page, "pageData");
		assertArrayEquals(TRANSLATION_KEYWORD, Arrays.copyOfRange(text, at, at + 3));
		Emulator.key(Emulator.SOFT_LEFT);
		// Back returns to the same search screen object, with its hit list.
		assertEquals(input, Emulator.current());

		Emulator.key(Emulator.SOFT_LEFT);
		assertEquals(list, Emulator.current());
		// The list kept its cursor on the translation row, so two Downs reach the commentary row.
		Emulator.keys(Emulator.DOWN, Emulator.DOWN, Emulator.FIRE);
		runSearch(typeSearch("22225555544"), pageHits("/mth.tf/1/", COMMENTARY_KEYWORD));
	}

	@Test
	public void unicodeSearchFindsTheWordAndAHitOpensItsPage() throws Exception {
		Object list = openItemList();
		List<Integer> expected = searchRoad(Emulator.DOWN, Emulator.DOWN);
		Object input = Emulator.current();

		Emulator.key(Emulator.FIRE);
		Emulator.waitFor("the hit's page", () -> "DialogPanel".equals(Emulator.currentName()));
		Object page = Emulator.current();
		// Rows are (offset, chapter, page), so the first hit's chapter and page are elements 1 and
		// 2.
		assertEquals(Arrays.asList(expected.get(1), expected.get(2)), Arrays.asList(Emulator.get(page, "surahNumber"), Emulator.get(page, "pageNumber")));
		Emulator.waitFor("the hit's text", () -> !(Boolean) Emulator.get(page, "loadPending"));
		int at = (Integer) Emulator.get(page, "cursorPos");
		assertEquals("road", new String((char[]) Emulator.get(Emulator.get(page, "textLayout"), "text"), at, 4));

		// back to the item list; a typed search after the Unicode one still searches
		Emulator.key(Emulator.SOFT_LEFT);
		Emulator.waitFor("the hit list", () -> Emulator.current() == input);
		Emulator.key(Emulator.SOFT_LEFT);
		formKey(Emulator.SOFT_LEFT);
		assertEquals(list, Emulator.current());
		// The cursor is still on the Unicode row; Up reaches the translation row.
		Emulator.keys(Emulator.UP, Emulator.FIRE);
		runSearch(typeSearch("452"), pageHits("/mth.tr/1/1/", TRANSLATION_KEYWORD));
	}

	/** A hit's mark stays on its word after the selection screen (key 8), or in Unicode the description, has been over its page. */
	@Test
	public void aHitsMarkStaysAfterTheSelectionScreenHasBeenOverItsPage() throws Exception {
		Object list = openItemList();
		Emulator.keys(Emulator.DOWN, Emulator.FIRE);
		runSearch(typeSearch("452"), pageHits("/mth.tr/1/1/", TRANSLATION_KEYWORD));
		Emulator.keys(Emulator.DOWN, Emulator.FIRE);
		Emulator.waitFor("the hit's page", () -> "ToolScreen".equals(Emulator.currentName()) && !(Boolean) Emulator.get(Emulator.current(), "initialLoad"));
		Object view = Emulator.get(Emulator.current(), "pageView");
		// Cloned, so the later comparison is against the values from before the selection screen.
		int[] mark = ((int[][]) Emulator.get(view, "highlights"))[0].clone();
		Object page = Emulator.current();
		Emulator.key('8');
		Object select = Emulator.current();
		// The identity check makes sure the screen has changed before its paint flag is read.
		Emulator.waitFor("the selection screen", () -> select != page && !(Boolean) Emulator.get(select, "firstPaint"));
		Emulator.key(Emulator.SOFT_LEFT);
		Emulator.waitFor("the page", () -> Emulator.current() == page && !(Boolean) Emulator.get(page, "needsRedraw"));
		assertEquals((byte) 0, Emulator.get(view, "highlightIndex"));
		assertArrayEquals(mark, ((int[][]) Emulator.get(view, "highlights"))[0]);

		Emulator.keys(Emulator.SOFT_LEFT, Emulator.SOFT_LEFT);
		assertEquals(list, Emulator.current());
		searchRoad(Emulator.DOWN);
		Emulator.key(Emulator.FIRE);
		Emulator.waitFor("the hit's page", () -> "DialogPanel".equals(Emulator.currentName()) && !(Boolean) Emulator.get(Emulator.current(), "loadPending"));
		Object panel = Emulator.current();
		Object layout = Emulator.get(panel, "textLayout");
		// Kept to show that the return neither moves the mark nor scrolls the page.
		int at = ((int[][]) Emulator.get(layout, "highlights"))[0][0], top = (Integer) Emulator.call(layout, "getPageStart");
		// These keys open the description over the page.
		Emulator.keys(Emulator.FIRE, Emulator.DOWN, Emulator.DOWN, Emulator.FIRE);
		Emulator.waitFor("the description", () -> "ReaderScreen".equals(Emulator.currentName()) && !(Boolean) Emulator.get(Emulator.current(), "loadingPending"));
		Emulator.key(Emulator.SOFT_LEFT);
		Emulator.waitFor("the page", () -> Emulator.current() == panel && !(Boolean) Emulator.get(panel, "loadPending"));
		assertEquals(0, ((Number) Emulator.get(layout, "highlightIndex")).intValue());
		assertEquals(at, ((int[][]) Emulator.get(layout, "highlights"))[0][0]);
		assertEquals(top, Emulator.call(layout, "getPageStart"));
	}

	/** Each Unicode hit opened after another marks its own word only. */
	@Test
	public void eachUnicodeHitMarksOnlyItsOwnWord() throws Exception {
		openItemList();
		searchRoad(Emulator.DOWN, Emulator.DOWN);
		Object input = Emulator.current();
		for (int hit = 1; hit <= 2; hit++) {
			Emulator.key(Emulator.FIRE);
			Object page = Emulator.current();
			Emulator.waitFor("hit " + hit, () -> "DialogPanel".equals(Emulator.currentName()) && !(Boolean) Emulator.get(page, "loadPending"));
			// The second hit must also start at highlight 0, so no mark is carried over from the
			// first hit.
			assertEquals(0, ((Number) Emulator.get(Emulator.get(page, "textLayout"), "highlightIndex")).intValue());
			Emulator.key(Emulator.SOFT_LEFT);
			Emulator.waitFor("the hit list", () -> Emulator.current() == input);
			Emulator.key(Emulator.DOWN);
		}
	}

	/** From the item list's third row: "road" typed by multi-tap and searched; gives the expected rows. */
	private static List<Integer> searchRoad(int... toThirdRow) throws Exception {
		Emulator.keys(toThirdRow);
		Emulator.keys(Emulator.FIRE);
		Emulator.waitFor("the search form", () -> "SearchForm".equals(Emulator.currentName()));
		Object form = Emulator.current();
		// Multi-tap: 777 types r, 666 types o, 2 types a. Each letter is on a new key, so no pause
		// is needed between them.
		for (char c : "7776662".toCharArray()) {
			formKey(c);
		}
		// The last letter d is taken only after the key timeout, hence the sleep.
		formKey('3');
		Thread.sleep(1200);
		assertEquals("road", ((TextField) Emulator.get(form, "searchField")).getString());
		formKey(Emulator.SOFT_RIGHT);
		Emulator.waitFor("the search screen", () -> "TextInputCanvas".equals(Emulator.currentName()) && !(Boolean) Emulator.get(Emulator.current(), "initializing"));
		Object input = Emulator.current();
		assertTrue((Boolean) Emulator.get(input, "titleMode"));
		List<Integer> expected = new ArrayList<Integer>();
		for (int chapter = 1; chapter <= 3; chapter++) {
			List<byte[]> pages = pages("/mth.tr/2/1/" + chapter + ".dat");
			for (int p = 0; p < pages.size(); p++) {
				byte[] page = pages.get(p);
				for (int i = 0; i < page.length; i++) {
					// Translation two's pages are stored with every bit inverted; XOR with 0xFF
					// gives the ASCII back. The pages are copies, so this leaves the resource
					// bytes as they are.
					page[i] ^= (byte) 0xFF;
				}
				// The offset counts from the trimmed text, so leading whitespace is not counted.
				// Only the first match on a page is kept.
				int at = new String(page, StandardCharsets.US_ASCII).trim().indexOf("road");
				if (at >= 0) {
					expected.addAll(Arrays.asList(at, chapter, p + 1));
				}
			}
		}
		runSearch(input, expected);
		return expected;
	}

	private static int firstWordOfLetter50(Object words) throws Exception {
		byte[][] items = (byte[][]) Emulator.get(words, "items");
		int word = 0;
		// Needs a word starting with letter 50; without one the index runs off the array.
		while (items[word][0] != 50) {
			word++;
		}
		return word;
	}

	private static Object openItemList() throws Exception {
		Emulator.startToMainMenu();
		Emulator.openMenuItem(4);
		Emulator.waitFor("the search menu", () -> "ItemListCanvas".equals(Emulator.currentName()) && !(Boolean) Emulator.get(Emulator.current(), "loadingPending"));
		return Emulator.current();
	}

	private static Object openWordList() throws Exception {
		openItemList();
		Emulator.key(Emulator.FIRE);
		Emulator.waitFor("the word list", () -> "ExerciseCanvas".equals(Emulator.currentName()) && !(Boolean) Emulator.get(Emulator.current(), "loading"));
		return Emulator.current();
	}

	private static void openOptions() throws Exception {
		Emulator.key(Emulator.SOFT_RIGHT);
		Object menu = Emulator.get(Emulator.get(Emulator.midlet(), "mainMenu"), "menuController");
		Emulator.waitFor("the options menu", () -> !(Boolean) Emulator.get(menu, "hidden"));
	}

	/** Ticked words through the options menu: its first row searches any word, the second all. */
	private static void search(boolean all) throws Exception {
		openOptions();
		if (all) {
			Emulator.key(Emulator.DOWN);
		}
		Emulator.key(Emulator.SOFT_RIGHT);
		Emulator.waitFor("the hits", () -> "VerseCanvas".equals(Emulator.currentName()) && !(Boolean) Emulator.get(Emulator.current(), "loading"));
	}

	/** Multi-tap keys on the search screen; the last letter is taken after the key timeout. */
	private static Object typeSearch(String keys) throws Exception {
		Emulator.waitFor("the search screen", () -> "TextInputCanvas".equals(Emulator.currentName()) && !(Boolean) Emulator.get(Emulator.current(), "initializing"));
		Object input = Emulator.current();
		for (char c : keys.toCharArray()) {
			Emulator.key(c);
		}
		// Waits until the wait for a second press of the same key ends, so the last letter is in
		// the text.
		Emulator.waitFor("the last letter", () -> !(Boolean) Emulator.get(input, "waitingSecondKey"));
		return input;
	}

	/** Runs the search and compares the (offset, chapter, page) rows; waits out the count message. */
	private static void runSearch(Object input, List<Integer> expected) throws Exception {
		Emulator.key(Emulator.SOFT_RIGHT);
		Emulator.waitFor("the search", () -> !(Boolean) Emulator.get(input, "busy"));
		// An empty expectation would let the comparison pass without a single hit.
		assertFalse(expected.isEmpty());
		// The entries Vector is flat, three Integers per hit.
		assertEquals(expected, new ArrayList<Object>((Vector<?>) Emulator.get(input, "entries")));
		Emulator.waitFor("the count message to close", () -> !(Boolean) Emulator.get(input, "messageShown"));
	}

	/** Presses a phone key the way MicroEmulator's window does, so forms get multi-tap and commands. */
	private static void formKey(int code) throws Exception {
		// Goes through the device's input method, so forms get the same multi-tap and command
		// handling as from the window.
		J2SEInputMethod keys = (J2SEInputMethod) DeviceFactory.getDevice().getInputMethod();
		for (Object o : DeviceFactory.getDevice().getButtons()) {
			J2SEButton button = (J2SEButton) o;
			if (button.getKeyCode() == code) {
				keys.buttonPressed(button, '\0');
				keys.buttonReleased(button, '\0');
				Emulator.settle();
				return;
			}
		}
		// A code with no matching button fails the test instead of pressing nothing.
		throw new AssertionError("no button " + code);
	}

	/** The hit list of Items entry r, as chapter << 16 | verse. */
	static TreeSet<Integer> hitList(int r) throws Exception {
		// info.inf has eight bytes per entry: a little-endian offset, then a length, both into
		// search.inf.
		byte[] info = Emulator.resource("/mth.qu/info.inf"), hits = Emulator.resource("/mth.qu/search.inf");
		int offset = le(info, 8 * r, 4), length = le(info, 8 * r + 4, 4);
		TreeSet<Integer> list = new TreeSet<Integer>();
		for (int i = offset; i < offset + length; i += 4) {
			// Each hit is four bytes, chapter then verse, each a little-endian 16-bit value. Bytes
			// 02 00 05 00 give 2 << 16 | 5 = 131077. The TreeSet sorts by chapter, then verse, and
			// drops duplicates.
			list.add(le(hits, i, 2) << 16 | le(hits, i + 2, 2));
		}
		return list;
	}

	static byte[] hitBytes(TreeSet<Integer> hits) {
		byte[] bytes = new byte[4 * hits.size()];
		int i = 0;
		for (int hit : hits) {
			// Writes the search.inf layout back: chapter low byte, chapter high, verse low, verse
			// high. 131077 gives {2, 0, 5, 0}.
			bytes[i++] = (byte) (hit >> 16);
			bytes[i++] = (byte) (hit >> 24);
			bytes[i++] = (byte) hit;
			bytes[i++] = (byte) (hit >> 8);
		}
		return bytes;
	}

	private static int le(byte[] b, int at, int size) {
		int value = 0;
		// Reads size bytes little-endian, starting from the last: {0x34, 0x12} gives 0x1234.
		for (int i = size - 1; i >= 0; i--) {
			value = value << 8 | b[at + i] & 0xFF;
		}
		return value;
	}

	/** The pages of a .dat file (big-endian count, then offset and length per page). */
	private static List<byte[]> pages(String path) throws Exception {
		byte[] data = Emulator.resource(path);
		// Page offsets are absolute positions in the file.
		DataInputStream header = new DataInputStream(new java.io.ByteArrayInputStream(data));
		List<byte[]> pages = new ArrayList<byte[]>();
		for (int p = header.readInt(); p > 0; p--) {
			int offset = header.readInt();
			pages.add(Arrays.copyOfRange(data, offset, offset + header.readInt()));
		}
		return pages;
	}

	/** (offset, chapter, page) of each page of chapters 1-3 under folder holding the keyword. */
	private static List<Integer> pageHits(String folder, byte[] keyword) throws Exception {
		List<Integer> hits = new ArrayList<Integer>();
		for (int chapter = 1; chapter <= 3; chapter++) {
			List<byte[]> pages = pages(folder + chapter + ".dat");
			for (int p = 0; p < pages.size(); p++) {
				byte[] page = pages.get(p);
				// Only the first match on a page counts; a page without one adds no row.
				for (int at = 0; at + keyword.length <= page.length; at++) {
					if (Arrays.equals(keyword, Arrays.copyOfRange(page, at, at + keyword.length))) {
						hits.addAll(Arrays.asList(at, chapter, p + 1));
						break;
					}
				}
			}
		}
		return hits;
	}
}
