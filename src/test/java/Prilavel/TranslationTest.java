package Prilavel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.util.Arrays;

import org.junit.Test;

/**
 * The translations (ToolScreen in the app's codes, DialogPanel in Unicode) and the commentary,
 * reached from the chapter list's sub-menu (options 2, 3, 4) or the chapter text's menu.
 */
public class TranslationTest {
	/**
	 * Short aliases keep the key sequences readable; BACK is the left soft key.
	 */
	private static final int DOWN = Emulator.DOWN, UP = Emulator.UP, LEFT = Emulator.LEFT, RIGHT = Emulator.RIGHT,
			FIRE = Emulator.FIRE, BACK = Emulator.SOFT_LEFT;

	@Test
	public void translationInAppCodesScrollsChangesFontTurnsAndAutoScrolls() throws Exception {
		Object screen = openFromChapterList(2, 2, "ToolScreen");
		Object view = Emulator.get(screen, "pageView");
		assertEquals("/mth.tr/1/1/", Emulator.get(pageCache(), "basePath"));
		// Only the length is compared: the screen holds all of 2.dat after the header.
		assertEquals(fileText("/mth.tr/1/1/2.dat").length, ((byte[]) Emulator.get(screen, "pageData")).length);
		Emulator.keys(DOWN, DOWN);
		assertEquals(2, Emulator.get(view, "currentLine"));
		Emulator.key(UP);
		assertEquals(1, Emulator.get(view, "currentLine"));

		// The font size is read before '*', so any change to it passes. '#' turns the screen
		// sideways and a second '#' turns it back.
		Object mode = Emulator.getStatic("ScreenConfig", "nFontSize");
		Emulator.key('*');
		assertNotEquals(mode, Emulator.getStatic("ScreenConfig", "nFontSize"));
		Emulator.key('#');
		assertEquals(true, Emulator.getStatic("ScreenConfig", "landscape"));
		Emulator.key('#');
		assertEquals(false, Emulator.getStatic("ScreenConfig", "landscape"));

		// menu row 5 (the full list: audioTranslations of translation 1 is 1) starts the timer, scrollInterval seconds
		Emulator.keys(FIRE, DOWN, DOWN, DOWN, DOWN, FIRE);
		// The line is read before the wait, so only a real scroll step past it ends the wait.
		int line = (Integer) Emulator.get(view, "currentLine");
		Emulator.waitFor("an auto-scroll step", () -> (Integer) Emulator.get(view, "currentLine") > line);
		Emulator.key(FIRE);
		Emulator.key(BACK);
		assertEquals("ToolScreen", Emulator.currentName());
	}

	@Test
	public void unicodeTranslationScrollsChangesFontTurnsAndStopsAtTheLastDemoChapter() throws Exception {
		Object panel = openFromChapterList(3, 3, "DialogPanel");
		Object layout = Emulator.get(panel, "textLayout");
		assertTrue(text(layout).startsWith("Translation two, chapter 3, verse 1:"));
		// laid out again with a selection begun: the same lines, and no selection left to paint
		char[] once = ((char[]) Emulator.get(layout, "text")).clone();
		Emulator.call(layout, "startSelection", 0);
		Emulator.call(layout, "relayout");
		assertArrayEquals(once, (char[]) Emulator.get(layout, "text"));
		// Painting after relayout must not fail now that the selection is gone.
		Emulator.call(layout, "paint");
		Emulator.keys(DOWN, DOWN);
		assertEquals(2, Emulator.get(layout, "currentLine"));

		Object lineHeight = Emulator.get(layout, "lineHeight");
		Emulator.key('*');
		assertNotEquals(lineHeight, Emulator.get(layout, "lineHeight"));
		Emulator.key('#');
		assertEquals(true, Emulator.getStatic("ScreenConfig", "landscape"));
		Emulator.key('#');
		assertEquals(false, Emulator.getStatic("ScreenConfig", "landscape"));

		// the next chapter's file is missing (demo data ends at 3): the panel stays and still answers
		Emulator.key(RIGHT);
		assertEquals(3, Emulator.get(panel, "surahNumber"));
		// Left still works after the failed turn, and the text is reloaded for chapter 2.
		Emulator.key(LEFT);
		assertEquals(2, Emulator.get(panel, "surahNumber"));
		assertTrue(text(layout).startsWith("Translation two, chapter 2, verse 1:"));
	}

	@Test
	public void goToTypedOnTheOnScreenKeypadOpensThatPage() throws Exception {
		Object panel = openFromChapterList(2, 3, "DialogPanel");
		// '5' opens the go-to box with an empty field.
		Emulator.key('5');
		assertEquals(true, Emulator.get(panel, "dialogActive"));
		Object field = Emulator.get(panel, "numberField");
		assertEquals("", Emulator.call(field, "getText", 0));

		// Taps 2 pixels inside the icon's top-left corner, which opens the on-screen keypad.
		Emulator.tap(((Number) Emulator.get(panel, "iconX")).intValue() + 2, ((Number) Emulator.get(panel, "iconY")).intValue() + 2);
		Object keypad = Emulator.get(panel, "keypad");
		// Index 4 is '5' and index 9 is '0' (keys 1..9 first), so the field reads "50".
		tapKey(keypad, 4);
		tapKey(keypad, 9);
		assertEquals("50", Emulator.call(field, "getText", 0));
		Emulator.key(FIRE);
		assertEquals(false, Emulator.get(panel, "dialogActive"));
		Object layout = Emulator.get(panel, "textLayout");
		// The first 120 characters from the page start must hold the verse's mark.
		String page = text(layout).substring((Integer) Emulator.call(layout, "getPageStart")).substring(0, 120);
		assertTrue(page, page.contains("verse 50:"));
	}

	@Test
	public void commentaryPagesWithItsCounterAndGoesToATypedPage() throws Exception {
		Object screen = openFromChapterList(2, 4, "ToolScreen");
		assertEquals("/mth.tf/1/", Emulator.get(pageCache(), "basePath"));
		assertEquals(286, Emulator.get(screen, "pageCount"));
		Emulator.key(RIGHT);
		// Right from page 1 gives page 2, whose bytes must match that page's range in the file
		// header.
		assertEquals(2, Emulator.get(screen, "currentPage"));
		assertArrayEquals(page("/mth.tf/1/2.dat", 2), (byte[]) Emulator.get(screen, "pageData"));
		Emulator.keys(RIGHT, LEFT);
		assertEquals(2, Emulator.get(screen, "currentPage"));

		// '5' opens the go-to box; the next three keys type "120".
		Emulator.keys('5', '1', '2', '0');
		assertEquals("120", Emulator.call(Emulator.get(screen, "numberField"), "getText", 0));
		Emulator.key(FIRE);
		assertEquals(120, Emulator.get(screen, "currentPage"));
		assertArrayEquals(page("/mth.tf/1/2.dat", 120), (byte[]) Emulator.get(screen, "pageData"));
	}

	@Test
	public void descriptionOpensFromTheTranslationMenuAndGoesBack() throws Exception {
		Object screen = openFromChapterList(1, 2, "ToolScreen");
		Emulator.keys(FIRE, DOWN, DOWN, DOWN, FIRE);
		Emulator.waitFor("the description", () -> "ReaderScreen".equals(Emulator.currentName())
				&& !(Boolean) Emulator.get(Emulator.current(), "loadingPending"));
		// The description is the "com" file of the translation's chapter folder, byte for byte.
		assertArrayEquals(Emulator.resource("/mth.tr/1/2/com"), (byte[]) Emulator.get(Emulator.current(), "pageData"));
		Emulator.key(BACK);
		// The check is by identity: Back must return to the same screen object, not a new one.
		Emulator.waitFor("the translation", () -> Emulator.current() == screen);
	}

	@Test
	public void chapterTextMenuOpensTheUnicodeTranslationAndComesBack() throws Exception {
		Object editor = openFromChapterList(2, 1, "EditorScreen");
		Emulator.keys(FIRE, DOWN, DOWN, FIRE);
		Emulator.waitFor("the translation", () -> "DialogPanel".equals(Emulator.currentName())
				&& !(Boolean) Emulator.get(Emulator.current(), "loadPending"));
		assertEquals(2, Emulator.get(Emulator.current(), "surahNumber"));
		Emulator.key(BACK);
		Emulator.waitFor("the chapter text", () -> Emulator.current() == editor);
	}

	/** Opened again from the text after its description, the Unicode translation lands on the text's verse. */
	@Test
	public void unicodeTranslationFromTheTextLandsOnItsVerseAfterTheDescription() throws Exception {
		Object editor = openFromChapterList(2, 1, "EditorScreen");
		Object panel = openMenuRow(3, "DialogPanel");
		Emulator.keys(FIRE, DOWN, DOWN, FIRE);
		descriptionAndBack(panel);
		backTo(editor);
		// '5' opens the go-to box, "150" is typed and FIRE confirms it, which moves the text to a
		// new verse before the translation is opened again.
		Emulator.keys('5', '1', '5', '0', FIRE);
		openMenuRow(3, "DialogPanel");
		Object layout = Emulator.get(panel, "textLayout");
		String page = text(layout).substring((Integer) Emulator.call(layout, "getPageStart")).substring(0, 120);
		// The expected verse is read from the editor rather than taken as 150.
		assertTrue(page, page.contains("verse " + Emulator.get(editor, "verseIndex") + ":"));
	}

	/** Opened again from the text after its description, the translation in app codes lands on the text's verse. */
	@Test
	public void translationInAppCodesFromTheTextLandsOnItsVerseAfterTheDescription() throws Exception {
		Object editor = openFromChapterList(2, 1, "EditorScreen");
		Object screen = openMenuRow(2, "ToolScreen");
		Emulator.keys(FIRE, DOWN, DOWN, DOWN, FIRE);
		descriptionAndBack(screen);
		backTo(editor);
		Emulator.keys('5', '1', '5', '0', FIRE);
		openMenuRow(2, "ToolScreen");
		// the top line holds the verse's start, or the end of the one before it
		int verse = (Integer) Emulator.get(editor, "verseIndex"), shown = ((Number) Emulator.call(screen, "findPageForPosition")).intValue();
		// verse > 140 shows that the go-to moved the text; shown may be one less when the earlier
		// verse ends on the top line.
		assertTrue(verse + " " + shown, verse > 140 && (shown == verse || shown == verse - 1));
	}

	/** A search result on the last page: its highlight range ends where that page ends (GAPS §6). */
	@Test
	public void searchResultOnTheLastPageOfTheUnicodeTranslationOpens() throws Exception {
		Emulator.startToMainMenu();
		// Set before openTextPage so that the panel reads translation two.
		Emulator.setStatic("ScreenConfig", "currentTranslation", (byte) 2);
		Object panel = Emulator.get(Emulator.get(Emulator.midlet(), "mainMenu"), "dialogPanel");
		Emulator.call(panel, "openTextPage", 2, 286, 0, "garden");
		// The panel is shown directly, with no menu on the way.
		Emulator.display().setCurrent((javax.microedition.lcdui.Displayable) panel);
		Emulator.waitFor("the result", () -> !(Boolean) Emulator.get(panel, "loadPending"));
		Object layout = Emulator.get(panel, "textLayout");
		assertEquals(0, ((Number) Emulator.get(layout, "highlightIndex")).intValue());
	}

	/** Sideways and back from the description, the Unicode translation keeps its sideways background; the next chapter opens at the typed verse. */
	@Test
	public void unicodeTranslationSidewaysAfterTheDescriptionKeepsItsBackgroundAndTurnsToTheTypedVerse() throws Exception {
		Object panel = openFromChapterList(2, 3, "DialogPanel");
		Emulator.keys('#', FIRE, DOWN, DOWN, FIRE);
		descriptionAndBack(panel);
		// After the description, the background must still be as wide as the sideways screen.
		assertEquals(Emulator.getStatic("ScreenConfig", "screenWidth"), Emulator.call(Emulator.get(panel, "background"), "getWidth"));
		// sideways, Down turns to the next chapter
		Emulator.keys('5', '1', '5', '0', FIRE, DOWN);
		assertEquals(3, Emulator.get(panel, "surahNumber"));
		Object layout = Emulator.get(panel, "textLayout");
		String page = text(layout).substring((Integer) Emulator.call(layout, "getPageStart")).substring(0, 120);
		assertTrue(page, page.contains("verse 150:"));
	}

	/** A tap on the top-left corner, where the go-to box's keypad icon sits before the box is first opened, shows no keypad. */
	@Test
	public void aTapOnTheTopLeftCornerShowsNoKeypadWhileNoGoToBoxIsOpen() throws Exception {
		cornerTap(openFromChapterList(2, 1, "EditorScreen"), "keypadVisible");
		Emulator.key(BACK);
		// Waits for the chapter list to finish loading so the tap hits a settled screen.
		Emulator.waitFor("the chapter list", () -> "InfoScreen".equals(Emulator.currentName()) && !(Boolean) Emulator.get(Emulator.current(), "loading"));
		cornerTap(Emulator.current(), "keypadVisible");
		cornerTap(openMenuRow(2, "ToolScreen"), "keypadVisible");
		Emulator.key(BACK);
		Emulator.waitFor("the chapter list", () -> "InfoScreen".equals(Emulator.currentName()) && !(Boolean) Emulator.get(Emulator.current(), "loading"));
		cornerTap(openMenuRow(3, "DialogPanel"), "keypadVisible");
	}

	// --- helpers

	/** Opens the current screen's menu with the centre key and takes row (1-based); returns the screen it opens. */
	private static Object openMenuRow(int row, String screen) throws Exception {
		Emulator.key(FIRE);
		// The menu opens on row 1, so row - 1 Downs reach the wanted row.
		for (int i = 1; i < row; i++) {
			Emulator.key(DOWN);
		}
		Emulator.key(FIRE);
		// The name changes before the content is loaded, so both must hold.
		Emulator.waitFor(screen, () -> screen.equals(Emulator.currentName()) && loaded(Emulator.current()));
		return Emulator.current();
	}

	private static void descriptionAndBack(Object screen) throws Exception {
		Emulator.waitFor("the description", () -> "ReaderScreen".equals(Emulator.currentName())
				&& !(Boolean) Emulator.get(Emulator.current(), "loadingPending"));
		backTo(screen);
	}

	private static void backTo(Object screen) throws Exception {
		Emulator.key(BACK);
		Emulator.waitFor("the screen behind", () -> Emulator.current() == screen && loaded(screen));
	}

	/** Main menu item 3, chapter, then sub-menu option (1 text, 2 translation 1, 3 translation 2, 4 commentary). */
	private static Object openFromChapterList(int chapter, int option, String screen) throws Exception {
		Emulator.startToMainMenu();
		Emulator.openMenuItem(3);
		Emulator.waitFor("the chapter list", () -> "InfoScreen".equals(Emulator.currentName())
				&& !(Boolean) Emulator.get(Emulator.current(), "loading"));
		// The list opens on chapter 1, so chapter - 1 Downs reach the wanted chapter.
		for (int i = 1; i < chapter; i++) {
			Emulator.key(DOWN);
		}
		return openMenuRow(option, screen);
	}

	private static boolean loaded(Object screen) throws Exception {
		// Each screen class names its loading flag differently; any other screen must have both
		// loadPending and loading.
		switch (screen.getClass().getSimpleName()) {
		case "ToolScreen":
			return !(Boolean) Emulator.get(screen, "initialLoad");
		case "DialogPanel":
			return !(Boolean) Emulator.get(screen, "loadPending");
		default:
			return !(Boolean) Emulator.get(screen, "loadPending") && !(Boolean) Emulator.get(screen, "loading");
		}
	}

	/** The text a TextLayout holds, its line marks (wraps written over spaces) read as spaces. */
	private static String text(Object layout) throws Exception {
		// Each mark is replaced by exactly one space, so the length and any offset from
		// getPageStart stay valid.
		return new String((char[]) Emulator.get(layout, "text")).replace('\n', ' ').replace('\t', ' ');
	}

	private static Object pageCache() throws Exception {
		return Emulator.get(Emulator.get(Emulator.midlet(), "mainMenu"), "pageCache");
	}

	private static void cornerTap(Object screen, String keypadShown) throws Exception {
		Emulator.tap(2, 2);
		// The message names the screen class, so a failure shows which screen it was.
		assertEquals(screen.getClass().getSimpleName(), false, Emulator.get(screen, keypadShown));
	}

	/** Taps key index of the on-screen keypad's grid (mode 4: 1..9, 0, backspace). */
	private static void tapKey(Object keypad, int index) throws Exception {
		int left = (Integer) Emulator.get(keypad, "left"), top = (Integer) Emulator.get(keypad, "top");
		int width = (Integer) Emulator.get(keypad, "keyWidth"), height = (Integer) Emulator.get(keypad, "keyHeight");
		// The grid is the keypad's bottom two rows. Key index 10, backspace, is row 1, column 0.
		int gridTop = top + (Integer) Emulator.get(keypad, "height") - 2 * height; // 11 keys, 10 a row
		Emulator.tap(left + (index % 10) * width + width / 2, gridTop + (index / 10) * height + height / 2);
	}

	/** The text after a page file's header. */
	private static byte[] fileText(String path) throws Exception {
		byte[] all = Emulator.resource(path);
		// The header is an int page count followed by 8 bytes per page. With 3 pages the text
		// starts at 4 + 24 = 28.
		int pages = new DataInputStream(new java.io.ByteArrayInputStream(all)).readInt();
		return Arrays.copyOfRange(all, 4 + 8 * pages, all.length);
	}

	/** Page p (1-based) of a page file, by its header. */
	static byte[] page(String path, int p) throws Exception {
		byte[] all = Emulator.resource(path);
		DataInputStream in = new DataInputStream(new java.io.ByteArrayInputStream(all));
		in.readInt();
		// Each entry is an offset counted from the file's start, then a length. p = 2 skips the
		// first 8 bytes.
		in.skip(8 * (p - 1));
		int offset = in.readInt();
		return Arrays.copyOfRange(all, offset, offset + in.readInt());
	}

}
