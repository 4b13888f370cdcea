package Prilavel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SettingsTest {

	/** Record n of the settings store, read through a SettingStore of the running app. */
	static byte[] record(int n) throws Exception {
		// Built on the running midlet, so it opens the app's own record store. The finally closes
		// it even when the read throws.
		Object store = Emulator.appClass("SettingStore").getConstructor(Emulator.appClass("HablolMatin")).newInstance(Emulator.midlet());
		try {
			return (byte[]) Emulator.call(store, "readRecord", n);
		} finally {
			Emulator.call(store, "close");
		}
	}

	static int setting(String name) throws Exception {
		// Read as Number because the settings fields need not all be int.
		return ((Number) Emulator.getStatic("ScreenConfig", name)).intValue();
	}

	@Test
	public void changedSettingsAreSavedOnBackAndHoldAfterARestart() throws Exception {
		Emulator.startToMainMenu();
		Emulator.openMenuItem(7);
		Emulator.waitForScreen("TrackListCanvas", "isLoading");
		// volume 5 -> 6, repeat count 5 -> 4, scroll speed 2 -> 4 (each in its slider popup)
		Emulator.keys(Emulator.FIRE, Emulator.RIGHT, Emulator.FIRE);
		Emulator.keys(Emulator.DOWN, Emulator.FIRE, Emulator.LEFT, Emulator.FIRE);
		Emulator.keys(Emulator.DOWN, Emulator.FIRE, Emulator.RIGHT, Emulator.RIGHT, Emulator.FIRE);
		// keypad layout: the second option
		Emulator.key(Emulator.DOWN);
		BookmarkTest.listKeys(Emulator.FIRE, Emulator.DOWN, Emulator.FIRE);
		// first translation 1 -> 3, second translation 2 -> 1 (names from /mth.tr/N/1/mth.n)
		Emulator.keys(Emulator.DOWN, Emulator.FIRE);
		assertEquals(3, ((byte[][]) Emulator.get(Emulator.current(), "items")).length);
		// From the first row, two Downs pick translation 3.
		Emulator.keys(Emulator.DOWN, Emulator.DOWN, Emulator.FIRE);
		// Down to the second translation row; Up from its current 2 picks 1.
		Emulator.keys(Emulator.DOWN, Emulator.FIRE, Emulator.UP, Emulator.FIRE);
		Emulator.key(Emulator.SOFT_LEFT);
		Emulator.waitFor("the main menu", () -> "MainMenu".equals(Emulator.currentName()));
		// One byte per setting, in the order of names below. Against the first-run record it
		// changes keypad layout, volume, repeat count, scroll speed, both translations and the
		// last byte.
		byte[] saved = {0, 1, 0, 6, 4, 4, 0, 0, 3, 1, 0};
		assertArrayEquals(saved, record(1));

		BookmarkTest.exitAndRestart();
		String[] names = {"nFontSize", "keypadLayout", "saveDrive", "volume", "repeatCount", "scrollInterval", "qFontSize", "oFontSize", "firstTranslation", "secondTranslation", "soundLevel"};
		for (int i = 0; i < names.length; i++) {
			assertEquals(names[i], saved[i], setting(names[i]));
		}
		// the chapter list's first translation is now translation 3
		Emulator.openMenuItem(3);
		Emulator.waitForScreen("InfoScreen", "loading");
		BookmarkTest.listKeys(Emulator.FIRE, Emulator.DOWN, Emulator.FIRE);
		Emulator.waitForScreen("ToolScreen", "initialLoad");
		assertEquals("/mth.tr/3/1/", Emulator.get(Emulator.get(Emulator.get(Emulator.midlet(), "mainMenu"), "pageCache"), "basePath"));
	}

	/** A start that cannot read the bookmark record (record 2) keeps the saved settings, with no bookmarks. */
	@Test
	public void aStartWithoutTheBookmarkRecordOpensTheMainMenu() throws Exception {
		Emulator.startToMainMenu();
		Object store = Emulator.appClass("SettingStore").getConstructor(Emulator.appClass("HablolMatin")).newInstance(Emulator.midlet());
		// Deletes record 2, the bookmark record.
		Emulator.call(Emulator.get(store, "recordStore"), "deleteRecord", 2);
		Emulator.call(store, "close");
		// the restart reads record 1 and goes past the activation to the main menu
		BookmarkTest.exitAndRestart();
		// The bookmarks come back as 20 zero bytes.
		assertArrayEquals(new byte[20], (byte[]) Emulator.getStatic("ScreenConfig", "verseBookmarks"));
	}

	@Test
	public void theVolumeSliderStopsOnItsLastCell() throws Exception {
		Emulator.startToMainMenu();
		Emulator.openMenuItem(7);
		Emulator.waitForScreen("TrackListCanvas", "isLoading");
		// volume 5 and six Rights: the ninth cell (value 9) is the last
		Emulator.keys(Emulator.FIRE, Emulator.RIGHT, Emulator.RIGHT, Emulator.RIGHT, Emulator.RIGHT, Emulator.RIGHT, Emulator.RIGHT, Emulator.FIRE);
		assertEquals(9, setting("volume"));
	}

	@Test
	public void theFirstRunWritesTheDefaultsAsRecordsOneAndTwo() throws Exception {
		Emulator.start(true);
		Emulator.passSplash();
		Emulator.waitFor("the activation screen", () -> "QuranCanvas".equals(Emulator.currentName()));
		// record 1: the eleven settings in store order, the last one (1) asking for the activation
		assertArrayEquals(new byte[] {0, 0, 0, 5, 5, 2, 0, 0, 1, 2, 1}, record(1));
		// record 2: the four bookmark tables, empty
		assertArrayEquals(new byte[80], record(2));
	}
}
