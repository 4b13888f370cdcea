package Prilavel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import org.junit.Test;

public class BookmarkTest {

	static int num(Object target, String field) throws Exception {
		return ((Number) Emulator.get(target, field)).intValue();
	}

	/** Keys for a list of the main menu's menuController, each once the list has stopped moving. */
	static void listKeys(int... keys) throws Exception {
		for (int key : keys) {
			// Each key waits until menuController's hidden is false, so no key is lost while the
			// list moves.
			Emulator.waitFor("the list to stop", () -> !(Boolean) Emulator.get(Emulator.get(Emulator.get(Emulator.midlet(), "mainMenu"), "menuController"), "hidden"));
			Emulator.key(key);
		}
	}

	/**
	 * Main menu, chapter list, chapter 2 and the option of its sub-menu: 1 chapter text (EditorScreen),
	 * 2 translation 1 (ToolScreen), 3 translation 2 (DialogPanel), 4 commentary (ToolScreen); then
	 * the go-to box with verse 130 (-8 clears the box, which today also takes the '5' that opens it).
	 */
	static Object openChapterTwoAtVerse130(int option, String screen, String loadFlag) throws Exception {
		Emulator.openMenuItem(3);
		Emulator.waitForScreen("InfoScreen", "loading");
		listKeys(Emulator.DOWN, Emulator.FIRE);
		for (int i = 1; i < option; i++) {
			listKeys(Emulator.DOWN);
		}
		listKeys(Emulator.FIRE);
		Emulator.waitForScreen(screen, loadFlag);
		Object s = Emulator.current();
		Emulator.keys('5', -8, -8, '1', '3', '0', Emulator.FIRE);
		return s;
	}

	static void backToMainMenu() throws Exception {
		// FIRE and SOFT_LEFT leave the text for the chapter list.
		Emulator.keys(Emulator.FIRE, Emulator.SOFT_LEFT);
		Emulator.waitForScreen("InfoScreen", "loadStarted");
		Emulator.key(Emulator.SOFT_LEFT);
		Emulator.waitFor("the main menu", () -> "MainMenu".equals(Emulator.currentName()));
	}

	static byte[] table(int n) throws Exception {
		// Each entry of table n is four bytes.
		return (byte[]) Emulator.callStatic("ResourceTextUtil", "loadTrimmedTable", (byte) n);
	}

	/** Restarts with the saved store after an exit through main menu item 2. */
	static void exitAndRestart() throws Exception {
		Object run = Emulator.midlet();
		Emulator.openMenuItem(2);
		// The exit counts as done once the midlet is replaced, no screen is current, or the main
		// menu has gone.
		Emulator.waitFor("the exit", () -> Emulator.midlet() != run || Emulator.current() == null
				|| !"MainMenu".equals(Emulator.currentName()));
		Emulator.start(false);
		Emulator.passSplash();
		Emulator.waitFor("the main menu", () -> "MainMenu".equals(Emulator.currentName()));
	}

	@Test
	public void keyFourBookmarksTheVerseAndTheListReopensItAfterARestart() throws Exception {
		Emulator.startToMainMenu();
		// verse 130, past the 127 that one byte of the stored pair can hold
		Object editor = openChapterTwoAtVerse130(1, "EditorScreen", "loadPending");
		assertEquals(2, num(editor, "surahNumber"));
		// the bookmark takes the verse whose end comes first on the top line
		int top = ((Number) Emulator.call(editor, "readVerseNumber")).intValue();
		int line = num(Emulator.get(editor, "reader"), "currentLine");
		assertTrue(top >= 127);
		Emulator.key('4');
		// A verse is stored as verse / 127 and verse % 127: verse 130 gives bytes 1 and 3.
		assertArrayEquals(new byte[] {0, 2, (byte) (top / 127), (byte) (top % 127)}, table(1));
		backToMainMenu();
		exitAndRestart();

		Emulator.openMenuItem(5);
		Emulator.waitForScreen("AboutScreen", "loading");
		Object list = Emulator.current();
		assertEquals(1, num(list, "sectionCount1"));
		assertEquals(0, num(list, "sectionCount2") + num(list, "sectionCount3") + num(list, "sectionCount4"));
		Emulator.key(Emulator.FIRE);
		int[][] entries = (int[][]) Emulator.get(list, "itemBounds");
		// The list entry reads back as chapter 2 and the bookmarked verse.
		assertArrayEquals(new int[] {2, top}, entries[0]);
		Emulator.key(Emulator.FIRE);
		Emulator.waitForScreen("EditorScreen", "loadPending");
		Object reopened = Emulator.current();
		assertEquals(2, num(reopened, "surahNumber"));
		assertEquals(top, num(reopened, "verseIndex"));
		// the verse opens at the top, under the line that holds the previous verse's end
		int shift = line - num(Emulator.get(reopened, "reader"), "currentLine");
		// The reopened verse may sit one line lower than the old top line.
		assertTrue("lines moved: " + shift, shift == 0 || shift == 1);
	}

	@Test
	public void translationAndCommentaryBookmarksFillTheirSectionsAndReopen() throws Exception {
		Emulator.startToMainMenu();
		// translation 1 through its menu item (third of the full menu), the page of the top line
		Object tool = openChapterTwoAtVerse130(2, "ToolScreen", "initialLoad");
		int page1 = ((Number) Emulator.call(tool, "findPageForPosition")).intValue();
		Emulator.key(Emulator.FIRE);
		listKeys(Emulator.DOWN, Emulator.DOWN, Emulator.FIRE);
		// Translation 1 stores the page number, using the same /127 and %127 pair.
		assertArrayEquals(new byte[] {0, 2, (byte) (page1 / 127), (byte) (page1 % 127)}, table(2));
		backToMainMenu();
		// translation 2 (Unicode) and the commentary with key 4
		openChapterTwoAtVerse130(3, "DialogPanel", "loadPending");
		Emulator.key('4');
		backToMainMenu();
		openChapterTwoAtVerse130(4, "ToolScreen", "initialLoad");
		Emulator.key('4');
		backToMainMenu();
		// Verse 130 is stored as 1 and 3 in both tables.
		assertArrayEquals(new byte[] {0, 2, 1, 3}, table(3));
		assertArrayEquals(new byte[] {0, 2, 1, 3}, table(4));

		Emulator.openMenuItem(5);
		Emulator.waitForScreen("AboutScreen", "loading");
		Object list = Emulator.current();
		assertEquals(0, num(list, "sectionCount1"));
		// Sections follow in the order translation 1, translation 2, commentary; DialogPanel names
		// its fields differently.
		String[][] opened = {{"ToolScreen", "chapterIndex", "verseIndex"}, {"DialogPanel", "surahNumber", "pageNumber"},
				{"ToolScreen", "chapterIndex", "verseIndex"}};
		// Translation 1 bookmarks a page; the other two bookmark verse 130.
		int[] verses = {page1, 130, 130};
		for (int section = 0; section < 3; section++) {
			// DOWN moves to the next section and FIRE opens it; each section holds one entry.
			Emulator.keys(Emulator.DOWN, Emulator.FIRE);
			assertEquals(1, ((int[][]) Emulator.get(list, "itemBounds")).length);
			Emulator.key(Emulator.FIRE);
			Object screen = Emulator.current();
			assertEquals(opened[section][0], Emulator.currentName());
			assertEquals(2, num(screen, opened[section][1]));
			assertEquals(verses[section], num(screen, opened[section][2]));
			String loadFlag = section == 1 ? "loadPending" : "initialLoad";
			Emulator.waitFor("the text", () -> !(Boolean) Emulator.get(screen, loadFlag));
			// Two SOFT_LEFT presses go back to the section list.
			Emulator.keys(Emulator.SOFT_LEFT, Emulator.SOFT_LEFT);
			Emulator.waitFor("the sections", () -> list == Emulator.current() && !(Boolean) Emulator.get(list, "inSubView"));
		}
	}

	/** After the second entry of a section is opened and closed, Down and Select go on to its third. */
	@Test
	public void afterAnEntryIsOpenedAndClosedDownAndSelectStayInItsSection() throws Exception {
		Emulator.startToMainMenu();
		Object loader = Emulator.get(Emulator.midlet(), "loader");
		for (int verse = 1; verse <= 3; verse++) {
			Emulator.call(loader, "appendTableEntry", (byte) 1, (short) 1, (short) verse);
		}
		Emulator.openMenuItem(5);
		Object list = Emulator.waitForScreen("AboutScreen", "loading");
		// FIRE opens section 1, DOWN selects verse 2, and FIRE opens it.
		Emulator.keys(Emulator.FIRE, Emulator.DOWN, Emulator.FIRE);
		Emulator.waitForScreen("EditorScreen", "loadPending");
		Emulator.key(Emulator.SOFT_LEFT);
		Emulator.waitFor("the entries", () -> list == Emulator.current() && !(Boolean) Emulator.get(list, "refreshPending"));
		Emulator.keys(Emulator.DOWN, Emulator.FIRE);
		assertEquals(3, num(Emulator.waitForScreen("EditorScreen", "loadPending"), "verseIndex"));
	}

	@Test
	public void aSixthEntryDropsTheOldestAndVersesFrom127ReadBackInTheList() throws Exception {
		Emulator.startToMainMenu();
		Object loader = Emulator.get(Emulator.midlet(), "loader");
		// Six entries go in; the oldest, verse 100, is dropped.
		int[] verses = {100, 126, 127, 128, 254, 286};
		for (int verse : verses) {
			Emulator.call(loader, "appendTableEntry", (byte) 1, (short) 2, (short) verse);
		}
		// 126 → 0, 126; 127 → 1, 0; 128 → 1, 1; 254 → 2, 0; 286 → 2, 32, five entries of four
		// bytes.
		byte[] kept = {0, 2, 0, 126, 0, 2, 1, 0, 0, 2, 1, 1, 0, 2, 2, 0, 0, 2, 2, 32};
		assertArrayEquals(kept, table(1));
		byte[] stored = SettingsTest.record(2);
		// Record 2 of the store begins with the same 20 bytes.
		assertArrayEquals(kept, java.util.Arrays.copyOf(stored, kept.length));

		Emulator.openMenuItem(5);
		Emulator.waitForScreen("AboutScreen", "loading");
		Object list = Emulator.current();
		// Five entries stay in the section.
		assertEquals(5, num(list, "sectionCount1"));
		Emulator.key(Emulator.FIRE);
		assertArrayEquals(new int[][] {{2, 126}, {2, 127}, {2, 128}, {2, 254}, {2, 286}}, (int[][]) Emulator.get(list, "itemBounds"));
	}
}
