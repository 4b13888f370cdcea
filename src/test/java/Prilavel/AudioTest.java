package Prilavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * Recitation (the chapter text menu's first item, ReaderCanvas) and translation audio (the
 * translation menu's first item, MainCanvas), driven with keys from a fresh start. The clips are
 * the one-second AMR files under mth.au; the player is the timing-only stand-in in stubs/.
 */
public class AudioTest {

	private static final int STOP = 0, BACK = 1, PLAY = 2, FORWARD = 3, REPEAT = 4;

	@Test
	public void recitationRepeatsAVerseAsOftenAsTheSettingSaysThenPlaysTheNext() throws Exception {
		Object reader = openRecitation(1);
		assertEquals(1, Emulator.get(reader, "pageIndex"));
		byte repeats = (Byte) Emulator.getStatic("ScreenConfig", "stepH");
		assertEquals(repeats, Emulator.get(reader, "repeatCount"));
		Object holder = Emulator.get(reader, "playerController");

		Emulator.key(Emulator.FIRE);
		assertEquals(true, Emulator.get(reader, "playing"));
		assertEquals("clips of verse 1", repeats, clipsWhileOn(reader, holder, repeats + 1));
		assertEquals(2, Emulator.get(reader, "pageIndex"));
		assertEquals(repeats, Emulator.get(reader, "repeatCount"));
		assertEquals(true, Emulator.get(reader, "playing"));
		assertNotNull(player(holder));
	}

	@Test
	public void translationAudioPlaysEachPageOnceAndMovesToTheNext() throws Exception {
		Object canvas = openTranslationAudio(1);
		assertEquals(1, Emulator.get(canvas, "pageIndex"));
		Object holder = Emulator.get(canvas, "player");
		Emulator.key(Emulator.FIRE);
		assertEquals(true, Emulator.get(canvas, "playing"));
		assertEquals("clips of page 1", 1, clipsWhileOn(canvas, holder, 2));
		assertEquals(2, Emulator.get(canvas, "pageIndex"));
		assertEquals(true, Emulator.get(canvas, "playing"));
		assertNotNull(player(holder));
	}

	@Test
	public void recitationButtonsKeepWithinTheChapterAndPlaybackEndsAfterTheLastVerse() throws Exception {
		Object reader = openRecitation(1);
		Object holder = Emulator.get(reader, "playerController");
		select(reader, BACK);
		assertEquals("no verse before the first", 1, Emulator.get(reader, "pageIndex"));
		assertNull(player(holder));

		select(reader, REPEAT);
		assertEquals(false, Emulator.get(reader, "autoPlay"));
		assertEquals((byte) 1, Emulator.get(reader, "repeatCount"));
		select(reader, FORWARD);
		Emulator.keys(Emulator.FIRE, Emulator.FIRE, Emulator.FIRE, Emulator.FIRE);
		assertEquals(6, Emulator.get(reader, "pageIndex"));
		assertEquals(true, Emulator.get(reader, "playing"));
		Emulator.waitFor("the end of the last verse", () -> !(Boolean) Emulator.get(reader, "playing"));
		assertEquals(7, Emulator.get(reader, "pageIndex"));
		Thread.sleep(1500);
		assertEquals("nothing after the last verse", 7, Emulator.get(reader, "pageIndex"));

		select(reader, BACK);
		assertEquals(6, Emulator.get(reader, "pageIndex"));
		assertEquals(true, Emulator.get(reader, "playing"));
		select(reader, STOP);
		assertEquals(false, Emulator.get(reader, "playing"));
		Thread.sleep(1500);
		assertEquals("a stopped verse does not move on", 6, Emulator.get(reader, "pageIndex"));
		assertEquals((byte) 1, Emulator.get(reader, "repeatCount"));
	}

	@Test
	public void playbackIsRefusedWithTheDemoMessageOutsideChapterOne() throws Exception {
		Object reader = openRecitation(2);
		Emulator.key(Emulator.FIRE);
		assertEquals(true, Emulator.get(reader, "overlayVisible"));
		assertEquals(false, Emulator.get(reader, "playing"));
		assertNull(player(Emulator.get(reader, "playerController")));

		Object canvas = openTranslationAudio(2);
		Emulator.key(Emulator.FIRE);
		assertEquals(true, Emulator.get(canvas, "popupShown"));
		assertEquals(false, Emulator.get(canvas, "playing"));
		assertNull(player(Emulator.get(canvas, "player")));
	}

	/** Moves the recitation's button selection with the arrows to button, then presses it. */
	private static void select(Object reader, int button) throws Exception {
		while (((Number) Emulator.get(reader, "selectedButton")).intValue() != button) {
			Emulator.key(((Number) Emulator.get(reader, "selectedButton")).intValue() < button ? Emulator.RIGHT : Emulator.LEFT);
		}
		Emulator.key(Emulator.FIRE);
	}

	/**
	 * Counts the players (one per clip played) the screen's MediaPlayerHolder holds while the
	 * screen stays on its current page, giving up past most.
	 */
	private static int clipsWhileOn(Object screen, Object holder, int most) throws Exception {
		int page = (Integer) Emulator.get(screen, "pageIndex");
		List<Object> players = new ArrayList<Object>();
		players.add(player(holder));
		while ((Integer) Emulator.get(screen, "pageIndex") == page && players.size() <= most) {
			Object now = player(holder);
			if (now != null && now != players.get(players.size() - 1)) {
				players.add(now);
			}
			Thread.sleep(20);
		}
		return players.size();
	}

	/** The player, read off MediaPlayerHolder. */
	private static Object player(Object holder) throws Exception {
		return Emulator.get(holder, "player");
	}

	/** From a fresh start through the chapter list and the chapter's text to its recitation. */
	static Object openRecitation(int chapter) throws Exception {
		Object list = openChapterList(chapter);
		Emulator.key(Emulator.FIRE);
		Emulator.waitFor("the chapter's sub-menu", () -> !(Boolean) call(Emulator.get(list, "pageView"), "isHidden"));
		Emulator.key(Emulator.FIRE);
		waitForScreen("EditorScreen", "loadPending");
		Emulator.key(Emulator.SOFT_RIGHT);
		Emulator.key(Emulator.FIRE);
		return waitForScreen("ReaderCanvas", "loading");
	}

	/** From a fresh start through the chapter list and the first translation to its audio. */
	static Object openTranslationAudio(int chapter) throws Exception {
		Object list = openChapterList(chapter);
		Emulator.key(Emulator.FIRE);
		Emulator.waitFor("the chapter's sub-menu", () -> !(Boolean) call(Emulator.get(list, "pageView"), "isHidden"));
		Emulator.keys(Emulator.DOWN, Emulator.FIRE);
		waitForScreen("ToolScreen", "initialLoad");
		Emulator.keys(Emulator.SOFT_RIGHT, Emulator.FIRE);
		return waitForScreen("MainCanvas", "isLoading");
	}

	private static Object openChapterList(int chapter) throws Exception {
		Emulator.startToMainMenu();
		Emulator.openMenuItem(3);
		Object list = waitForScreen("InfoScreen", "loading");
		for (int i = 1; i < chapter; i++) {
			Emulator.key(Emulator.DOWN);
		}
		return list;
	}

	/** Waits for the screen, then until its loading flag is cleared. */
	private static Object waitForScreen(String name, String loadingFlag) throws Exception {
		Emulator.waitFor(name, () -> name.equals(Emulator.currentName()) && !(Boolean) Emulator.get(Emulator.current(), loadingFlag));
		Emulator.settle();
		return Emulator.current();
	}

	private static Object call(Object target, String name, Object... args) throws Exception {
		for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
			for (Method m : c.getDeclaredMethods()) {
				if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
					m.setAccessible(true);
					return m.invoke(target, args);
				}
			}
		}
		throw new NoSuchMethodException(name);
	}
}
