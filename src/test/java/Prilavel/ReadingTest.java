package Prilavel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;


import org.junit.Test;

/** The reading jobs of the main menu, driven with keys (and a tap) from a fresh start. */
public class ReadingTest {

	@Test
	public void helpPagesTurnWithTheArrowsAndATapOnTheLeftLabelGoesBack() throws Exception {
		Emulator.startToMainMenu();
		Object menu = Emulator.current();
		Emulator.openMenuItem(0);
		Object help = Emulator.waitForScreen("ReaderScreen", "loadingPending");
		// Help opens on its first page.
		assertEquals(1, Emulator.get(help, "currentPage"));
		Emulator.key(Emulator.RIGHT);
		assertEquals(2, Emulator.get(help, "currentPage"));
		assertArrayEquals(helpEntry(2), (byte[]) Emulator.get(help, "originalData"));
		// Two Lefts from page 2 stop at page 1, not page 0.
		Emulator.keys(Emulator.LEFT, Emulator.LEFT);
		assertEquals(1, Emulator.get(help, "currentPage"));
		assertArrayEquals(helpEntry(1), (byte[]) Emulator.get(help, "originalData"));
		// Five pixels above the bottom of the 320-pixel screen, at the left, where the left soft
		// label is.
		Emulator.tap(20, 320 - 5);
		// Identity: Back returns to the same menu object, not a new one.
		assertTrue(Emulator.current() == menu);
	}

	@Test
	public void theCarouselTakesOneSlideAtATimeAndADragSlidesAfterADiagonal() throws Exception {
		Emulator.startToMainMenu();
		Object menu = Emulator.current();
		// a held Right: its repeats come while the first slide runs and are not taken
		Emulator.display().keyPressed(Emulator.RIGHT);
		Emulator.display().keyRepeated(Emulator.RIGHT);
		Emulator.display().keyRepeated(Emulator.RIGHT);
		Emulator.display().keyReleased(Emulator.RIGHT);
		Emulator.waitFor("the carousel", () -> !(Boolean) Emulator.get(menu, "animating"));
		// Gives any late repeat time to show before the index is checked.
		Thread.sleep(500);
		assertEquals((byte) 4, Emulator.get(menu, "selectedIndex"));
		assertEquals((byte) 2, Emulator.get(menu, "startIndex"));
		// a drag down to the right (a diagonal), then on to the right: the second part slides
		Emulator.display().pointerPressed(60, 120);
		Emulator.settle();
		// First move is 40 right and 40 down, the diagonal; the second is 60 right and 5 down.
		Emulator.display().pointerDragged(100, 160);
		Emulator.settle();
		Emulator.display().pointerDragged(160, 165);
		Emulator.settle();
		Emulator.display().pointerReleased(160, 165);
		Emulator.waitFor("the carousel", () -> !(Boolean) Emulator.get(menu, "animating"));
		assertEquals((byte) 5, Emulator.get(menu, "selectedIndex"));
	}

	@Test
	public void aboutShowsTheWholeFileOnOnePageThatTheArrowsDoNotTurn() throws Exception {
		Emulator.startToMainMenu();
		Emulator.openMenuItem(1);
		Object about = Emulator.waitForScreen("ReaderScreen", "loadingPending");
		byte[] file = Emulator.resource("/mth.ba");
		assertArrayEquals(file, (byte[]) Emulator.get(about, "originalData"));
		Emulator.key(Emulator.RIGHT);
		assertArrayEquals(file, (byte[]) Emulator.get(about, "originalData"));
	}

	@Test
	public void chapterListBrowsesAndGoesToTheTypedNumber() throws Exception {
		Object list = openChapterList();
		Object names = Emulator.get(list, "pageView");
		assertEquals(114, ((byte[][]) Emulator.get(names, "items")).length);
		Emulator.keys(Emulator.DOWN, Emulator.DOWN);
		// Rows are 1-based, so two Downs from the first row give 3.
		assertEquals(3, selected(names));
		goTo(list, "42");
		assertEquals(42, selected(names));
		goTo(list, "999");
		// A number past the last chapter lands on 114.
		assertEquals(114, selected(names));
	}

	@Test
	public void chapterSubMenuOpensTheTextTheTranslationsTheCommentaryAndHelp() throws Exception {
		Object list = openChapterList();
		// Indexed by option - 1; option 5 is not opened here, so its slot is null.
		String[] screens = {"EditorScreen", "ToolScreen", "DialogPanel", "ToolScreen", null, "ReaderScreen"};
		for (int option : new int[] {1, 2, 3, 4, 6}) {
			Emulator.key(Emulator.FIRE);
			chooseMenuRow(Emulator.get(list, "pageView"), option);
			String screen = screens[option - 1];
			Emulator.waitFor(screen, () -> screen.equals(Emulator.currentName()));
			// Some screens need more than one Back; 40 presses bound the wait.
			for (int tries = 0; tries < 40 && Emulator.current() != list; tries++) {
				Emulator.key(Emulator.SOFT_LEFT);
			}
			Emulator.waitFor("the chapter list", () -> Emulator.current() == list && !(Boolean) Emulator.get(list, "loading"));
		}
	}

	@Test
	public void chapterTextScrollsTurnsChaptersGoesToAVerseAndChangesSizeAndSide() throws Exception {
		Object list = openChapterList();
		// The first FIRE opens the sub-menu, the second takes its first row, the text.
		Emulator.keys(Emulator.FIRE, Emulator.FIRE);
		Object text = Emulator.waitForScreen("EditorScreen", "loadPending");
		Object font = Emulator.get(text, "reader");
		Emulator.key(Emulator.RIGHT);
		assertEquals(2, Emulator.get(text, "surahNumber"));
		Emulator.key(Emulator.DOWN);
		assertEquals(1, Emulator.get(font, "currentLine"));
		Emulator.key(Emulator.UP);
		assertEquals(0, Emulator.get(font, "currentLine"));

		Emulator.keys('5', '1', '0', '0', Emulator.FIRE);
		byte[] chars = (byte[]) Emulator.get(font, "text");
		int top = (Integer) Emulator.get(font, "lineStart");
		int lineEnd = top;
		while (chars[lineEnd] != 94) {
			lineEnd++;
		}
		// Verse 100 begins after the 99th end mark (92). It is on the top line when at most 99
		// marks come before the line's start and at least 99 before its break.
		assertTrue("verse 100 starts on the top line", verseEnds(chars, top) <= 99 && verseEnds(chars, lineEnd) >= 99);

		int perPage = ((Number) Emulator.get(font, "linesPerPage")).intValue();
		byte size = (Byte) Emulator.getStatic("ScreenConfig", "qFontSize");
		Emulator.key('*');
		// Size cycles 0, 1, 2, so after 2 comes 0.
		assertEquals((byte) ((size + 1) % 3), Emulator.getStatic("ScreenConfig", "qFontSize"));
		assertNotEquals(perPage, ((Number) Emulator.get(font, "linesPerPage")).intValue());
		Emulator.key('#');
		assertEquals(true, Emulator.getStatic("ScreenConfig", "landscape"));
		// Pressed twice, so the rest of the test runs in the portrait layout again.
		Emulator.key('#');
		assertEquals(false, Emulator.getStatic("ScreenConfig", "landscape"));

		Emulator.key(Emulator.LEFT);
		assertEquals(1, Emulator.get(text, "surahNumber"));
		Emulator.key(Emulator.SOFT_LEFT);
		assertTrue(Emulator.current() == list);
	}

	@Test
	public void rightInTheChapterTextStopsAtTheLastDemoChapter() throws Exception {
		Object text = openChapterText("3");
		Emulator.key(Emulator.RIGHT);
		assertEquals(3, Emulator.get(text, "surahNumber"));
	}

	@Test
	public void autoScrollFromTheMenuMovesTheTextDown() throws Exception {
		Object text = openChapterText("2");
		Object font = Emulator.get(text, "reader");
		// The auto-scroll menu is the main menu's controller, held by the MIDlet.
		Object menu = Emulator.get(Emulator.get(Emulator.midlet(), "mainMenu"), "menuController");
		Emulator.key(Emulator.FIRE);
		chooseMenuRow(menu, 7);
		assertEquals(true, Emulator.get(text, "autoScroll"));
		// Two steps within 20 s show that scrolling runs by itself.
		Emulator.waitFor("two auto-scroll steps", () -> (Integer) Emulator.get(font, "currentLine") >= 2);
	}

	@Test
	public void chapterFourIsRefusedWithTheDemoMessage() throws Exception {
		Object list = openChapterList();
		goTo(list, "4");
		Emulator.keys(Emulator.FIRE, Emulator.FIRE);
		assertTrue(Emulator.current() == list);
		assertEquals(true, Emulator.get(list, "overlayShown"));
		// The list stays current, and overlay mode 2 is shown.
		assertEquals((byte) 2, Emulator.get(list, "overlayMode"));
	}

	@Test
	public void randomVerseOpensAVerseOfTheFirstThreeChapters() throws Exception {
		Emulator.startToMainMenu();
		Emulator.openMenuItem(6);
		Emulator.waitForScreen("ExerciseCanvas2", "loadingPending");
		Emulator.key(Emulator.FIRE);
		Object text = Emulator.waitForScreen("EditorScreen", "loadPending");
		int chapter = (Integer) Emulator.get(text, "surahNumber");
		int verse = (Integer) Emulator.get(text, "verseIndex");
		assertTrue("chapter " + chapter, chapter >= 1 && chapter <= 3);
		// Verse counts of chapters 1 to 3.
		assertTrue("verse " + verse, verse >= 1 && verse <= new int[] {7, 286, 200}[chapter - 1]);
		Object font = Emulator.get(text, "reader");
		// The verse must start below the top line's start: fewer end marks than its number come
		// before it.
		assertTrue(verseEnds((byte[]) Emulator.get(font, "text"), (Integer) Emulator.get(font, "lineStart")) < verse);
	}

	/** From a fresh start to the loaded chapter list. */
	private static Object openChapterList() throws Exception {
		Emulator.startToMainMenu();
		Emulator.openMenuItem(3);
		return Emulator.waitForScreen("InfoScreen", "loading");
	}

	/** From a fresh start to the loaded text of the chapter with the given number. */
	private static Object openChapterText(String number) throws Exception {
		Object list = openChapterList();
		goTo(list, number);
		Emulator.keys(Emulator.FIRE, Emulator.FIRE);
		return Emulator.waitForScreen("EditorScreen", "loadPending");
	}

	/** Types a number into the chapter list's go-to box (opened with 5) and confirms it. */
	private static void goTo(Object list, String number) throws Exception {
		Emulator.key('5');
		Emulator.waitFor("the go-to box", () -> !(Boolean) Emulator.get(list, "loading"));
		for (char c : number.toCharArray()) {
			Emulator.key(c);
		}
		Emulator.key(Emulator.FIRE);
		// FIRE must close the box; a box still open would swallow the next keys.
		assertFalse((Boolean) Emulator.get(list, "overlayShown"));
	}

	/** Moves an open menu's cursor down to row (1-based; keys are ignored while it slides in), then selects. */
	private static void chooseMenuRow(Object menu, int row) throws Exception {
		int first = selected(menu);
		// Down until the cursor first moves, since keys are dropped while the menu slides in.
		for (int tries = 0; tries < 40 && selected(menu) == first; tries++) {
			Emulator.key(Emulator.DOWN);
		}
		for (int tries = 0; tries < 40 && selected(menu) != row; tries++) {
			Emulator.key(selected(menu) > row ? Emulator.UP : Emulator.DOWN);
		}
		// Fails here if row was not reached in 40 presses.
		assertEquals(row, selected(menu));
		Emulator.key(Emulator.FIRE);
	}

	private static int selected(Object menu) throws Exception {
		// The row on screen plus the rows scrolled past gives the 1-based row in the whole menu.
		return (Integer) Emulator.get(menu, "cursorRow") + (Integer) Emulator.get(menu, "scrollOffset");
	}

	private static int verseEnds(byte[] text, int before) {
		int count = 0;
		for (int i = 0; i < before; i++) {
			// Byte 92 ends a verse.
			if (text[i] == 92) {
				count++;
			}
		}
		return count;
	}

	/** Entry k of the help file, cut straight from its slot table (little-endian ints). */
	private static byte[] helpEntry(int k) throws Exception {
		byte[] file = Emulator.resource("/mth.hl/mth.1");
		int n = leInt(file, 0);
		// The data area follows the count and n four-byte slots: with n = 3 it starts at byte 16.
		// Slots k-1 and k give entry k's start and end within it.
		int data = 4 + 4 * n;
		int from = leInt(file, 4 + 4 * (k - 1));
		int to = leInt(file, 4 + 4 * k);
		byte[] entry = new byte[to - from];
		System.arraycopy(file, data + from, entry, 0, entry.length);
		return entry;
	}

	private static int leInt(byte[] b, int at) {
		return (b[at] & 255) | (b[at + 1] & 255) << 8 | (b[at + 2] & 255) << 16 | (b[at + 3] & 255) << 24;
	}
}
