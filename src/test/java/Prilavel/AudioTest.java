package Prilavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * Recitation (the chapter text menu's first item, ReaderCanvas) and translation audio (the
 * translation menu's first item, MainCanvas), driven with keys from a fresh start. The clips are
 * the one-second AMR files under mth.au (verse 7's recitation lasts 38 s: its text spans pages and
 * scrolls); the player is the timing-only stand-in in stubs/.
 */
public class AudioTest {

	/**
	 * Positions in the recitation's button row, compared with selectedButton.
	 */
	private static final int STOP = 0, BACK = 1, PLAY = 2, FORWARD = 3, REPEAT = 4;

	@Test
	public void recitationRepeatsAVerseAsOftenAsTheSettingSaysThenPlaysTheNext() throws Exception {
		Object reader = openRecitation(1);
		assertEquals(1, Emulator.get(reader, "pageIndex"));
		// The reader starts with the repeat count from the stored settings.
		byte repeats = (Byte) Emulator.getStatic("ScreenConfig", "repeatCount");
		assertEquals(repeats, Emulator.get(reader, "repeatCount"));
		Object holder = Emulator.get(reader, "playerController");

		Emulator.key(Emulator.FIRE);
		assertEquals(true, Emulator.get(reader, "playing"));
		// most is repeats + 1, so one clip too many shows up as a wrong count instead of a wait
		// that never ends.
		assertEquals("clips of verse 1", repeats, clipsWhileOn(reader, holder, repeats + 1));
		assertEquals(2, Emulator.get(reader, "pageIndex"));
		assertEquals(repeats, Emulator.get(reader, "repeatCount"));
		assertEquals(true, Emulator.get(reader, "playing"));
		// The next verse starts a new player on the same holder.
		Emulator.waitFor("the next verse's player", () -> player(holder) != null);
	}

	@Test
	public void translationAudioPlaysEachPageOnceAndMovesToTheNext() throws Exception {
		Object canvas = openTranslationAudio(1);
		assertEquals(1, Emulator.get(canvas, "pageIndex"));
		Object holder = Emulator.get(canvas, "player");
		Emulator.key(Emulator.FIRE);
		assertEquals(true, Emulator.get(canvas, "playing"));
		// Each translation page plays exactly one clip.
		assertEquals("clips of page 1", 1, clipsWhileOn(canvas, holder, 2));
		assertEquals(2, Emulator.get(canvas, "pageIndex"));
		assertEquals(true, Emulator.get(canvas, "playing"));
		Emulator.waitFor("the next page's player", () -> player(holder) != null);
	}

	@Test
	public void recitationButtonsKeepWithinTheChapterAndPlaybackEndsAfterTheLastVerse() throws Exception {
		Object reader = openRecitation(1);
		Object holder = Emulator.get(reader, "playerController");
		select(reader, BACK);
		assertEquals("no verse before the first", 1, Emulator.get(reader, "pageIndex"));
		// BACK on the first verse starts no player.
		assertNull(player(holder));

		// REPEAT turns off autoPlay and sets the repeat count to 1.
		select(reader, REPEAT);
		assertEquals(false, Emulator.get(reader, "autoPlay"));
		assertEquals((byte) 1, Emulator.get(reader, "repeatCount"));
		select(reader, FORWARD);
		// The selection stays on FORWARD, so FORWARD and four more presses move from verse 1 to
		// verse 6.
		Emulator.keys(Emulator.FIRE, Emulator.FIRE, Emulator.FIRE, Emulator.FIRE);
		assertEquals(6, Emulator.get(reader, "pageIndex"));
		assertEquals(true, Emulator.get(reader, "playing"));
		Emulator.waitFor("the last verse", () -> (Integer) Emulator.get(reader, "pageIndex") == 7);
		assertScrollsLineByLineToTheEnd(reader);
		Emulator.waitFor("the end of the last verse", () -> !(Boolean) Emulator.get(reader, "playing"));
		assertEquals(7, Emulator.get(reader, "pageIndex"));
		// 1.5 s is longer than a one-second clip, so any move to a next page would already have
		// happened.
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

	@Test
	public void theLongVerseScrollsInTheNextFontSizeAndAgainFromTheTopWhenRepeated() throws Exception {
		Object reader = openRecitation(1);
		select(reader, FORWARD);
		// FORWARD and five more presses reach verse 7.
		Emulator.keys(Emulator.FIRE, Emulator.FIRE, Emulator.FIRE, Emulator.FIRE, Emulator.FIRE);
		select(reader, STOP);
		// '*' switches the text to the next font size.
		Emulator.key('*');
		Object text = Emulator.get(reader, "textFont");
		// more lines than the clip has seconds: the period once came out zero
		assertTrue((Integer) Emulator.get(text, "maxLines") > 38);
		select(reader, PLAY);
		assertEquals(true, Emulator.get(reader, "playing"));
		Object task = Emulator.get(reader, "pageTimerTask");
		assertNotNull(task);
		byte repeats = (Byte) Emulator.get(reader, "repeatCount");
		int top = 0;
		// Runs until the repeat count changes, at most 60 s.
		for (long end = System.currentTimeMillis() + 60000; (Byte) Emulator.get(reader, "repeatCount") == repeats
				&& System.currentTimeMillis() < end; Thread.sleep(50)) {
			top = Math.max(top, (Integer) Emulator.get(text, "currentLine"));
		}
		assertTrue("the text moved down", top > 0);
		// the repeat starts at the top with a new task (rescheduling the old one threw)
		Emulator.waitFor("the repeat at the top", () -> (Integer) Emulator.get(text, "currentLine") == 0
				&& Emulator.get(reader, "pageTimerTask") != null && Emulator.get(reader, "pageTimerTask") != task);
		assertEquals(7, Emulator.get(reader, "pageIndex"));
	}

	/**
	 * Follows the playing verse 7: its top line moves down one line at a time until the last
	 * line shows, then stays there while the clip plays on, its PageTimerTask cancelled by itself.
	 */
	private static void assertScrollsLineByLineToTheEnd(Object reader) throws Exception {
		Object text = Emulator.get(reader, "textFont");
		// last is the top line at which the final line shows: 50 lines at 12 per page give 38.
		int last = (Integer) Emulator.get(text, "maxLines") - ((Number) Emulator.get(text, "linesPerPage")).intValue();
		assertTrue("the verse spans pages", last > 10);
		int top = 0;
		for (long end = System.currentTimeMillis() + 60000; top < last && System.currentTimeMillis() < end; Thread.sleep(50)) {
			int now = (Integer) Emulator.get(text, "currentLine");
			if (now != top) {
				assertEquals("one line a tick", top + 1, now);
				top = now;
			}
		}
		assertEquals(last, top);
		// 2.5 s with no movement shows that scrolling has ended.
		Thread.sleep(2500);
		assertEquals(last, Emulator.get(text, "currentLine"));
		assertEquals(true, Emulator.get(text, "atEnd"));
		assertEquals(true, Emulator.get(reader, "playing"));
		// TimerTask.cancel returns false when no run is left pending, that is, when the task has
		// already cancelled itself.
		assertEquals("cancelled already", false, Emulator.call(Emulator.get(reader, "pageTimerTask"), "cancel"));
	}

	/** Moves the recitation's button selection with the arrows to button, then presses it. */
	private static void select(Object reader, int button) throws Exception {
		// Each arrow press moves the selection by one button until it matches.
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
		// The player already present counts as the first clip.
		players.add(player(holder));
		while ((Integer) Emulator.get(screen, "pageIndex") == page && players.size() <= most) {
			Object now = player(holder);
			// Only a new player object counts as a new clip; null gaps between clips are not
			// counted.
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
		// The next FIRE is sent only once the sub-menu shows.
		Emulator.waitFor("the chapter's sub-menu", () -> !(Boolean) Emulator.call(Emulator.get(list, "pageView"), "isHidden"));
		Emulator.key(Emulator.FIRE);
		Emulator.waitForScreen("EditorScreen", "loadPending");
		// SOFT_RIGHT opens the menu, and FIRE picks its first item.
		Emulator.key(Emulator.SOFT_RIGHT);
		Emulator.key(Emulator.FIRE);
		return Emulator.waitForScreen("ReaderCanvas", "loading");
	}

	/** From a fresh start through the chapter list and the first translation to its audio. */
	static Object openTranslationAudio(int chapter) throws Exception {
		Object list = openChapterList(chapter);
		Emulator.key(Emulator.FIRE);
		Emulator.waitFor("the chapter's sub-menu", () -> !(Boolean) Emulator.call(Emulator.get(list, "pageView"), "isHidden"));
		// DOWN moves from the chapter text to the first translation.
		Emulator.keys(Emulator.DOWN, Emulator.FIRE);
		Emulator.waitForScreen("ToolScreen", "initialLoad");
		Emulator.keys(Emulator.SOFT_RIGHT, Emulator.FIRE);
		return Emulator.waitForScreen("MainCanvas", "isLoading");
	}

	private static Object openChapterList(int chapter) throws Exception {
		Emulator.startToMainMenu();
		Emulator.openMenuItem(3);
		Object list = Emulator.waitForScreen("InfoScreen", "loading");
		// Chapter 1 needs no DOWN.
		for (int i = 1; i < chapter; i++) {
			Emulator.key(Emulator.DOWN);
		}
		return list;
	}

}
