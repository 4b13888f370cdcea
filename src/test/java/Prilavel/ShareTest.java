package Prilavel;

import static Prilavel.Emulator.DOWN;
import static Prilavel.Emulator.FIRE;
import static Prilavel.Emulator.LEFT;
import static Prilavel.Emulator.RIGHT;
import static Prilavel.Emulator.SOFT_RIGHT;
import static Prilavel.Emulator.current;
import static Prilavel.Emulator.get;
import static Prilavel.Emulator.key;
import static Prilavel.Emulator.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import javax.microedition.lcdui.Displayable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import mailserver.MailServer;

/**
 * Sharing a passage: select it (keys '7', '8', '9' of the text screens), then save it to the memory
 * card, e-mail it through the mail stand-in, or send it by SMS.
 */
public class ShareTest {
	/**
	 * MicroEmulator's file system root; drives c: and e: are folders under it.
	 */
	private static final File CARD = new File(Emulator.HOME, ".microemulator/filesystem");
	private static final File MAIL = new File(Emulator.HOME, "mail");
	/** The multi-tap rows of the address fields' keys 0..9, as far as the addresses need them. */
	private static final String[] TAPS = { " 0", ".,?!1@", "abc", "def", "ghi", "jkl", "mno", "pqrs", "tuv", "wxyz" };
	private static final String LINK = "\n http://www.quran-app.example/";

	private static MailServer mailServer;

	@BeforeClass
	public static void startMailServer() throws Exception {
		Emulator.delete(MAIL);
		// The proxy settings send the app's HTTP to this server, which keeps each mail in MAIL.
		mailServer = MailServer.start(0, MAIL);
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", String.valueOf(mailServer.getPort()));
	}

	@AfterClass
	public static void stopMailServer() {
		mailServer.stop();
	}

	@Test
	public void savesTheSelectedPassageAsUtf16WithItsResultMessage() throws Exception {
		Displayable select = selectInTranslationTwo('9', 15);
		key(SOFT_RIGHT);
		File folder = new File(CARD, "c:/HablolMatin");
		waitFor("the saved file", () -> folder.list().length == 1);
		File saved = folder.listFiles()[0];
		// The stamp is eight digits, a dash, then six digits.
		assertTrue(saved.getName(), saved.getName().matches("Tarjomeh_Sureh1_\\d{8}-\\d{6}\\.txt"));
		// The FE FF byte-order mark, then big-endian UTF-16.
		assertArrayEquals(utf16WithBom("Translation two"), Files.readAllBytes(saved.toPath()));
		waitFor("the result message", () -> (Boolean) get(select, "dialogOpen"));
	}

	/** Selecting again after a finished selection drops its end: the right soft key waits for the new end. */
	@Test
	public void aNewSelectionIsSavedFromItsOwnEnds() throws Exception {
		selectInTranslationTwo('9', 15);
		Emulator.keys(LEFT, LEFT, LEFT, LEFT, FIRE, LEFT, LEFT, SOFT_RIGHT, FIRE, SOFT_RIGHT);
		File folder = new File(CARD, "c:/HablolMatin");
		waitFor("the saved file", () -> folder.list().length == 1);
		// The new selection saves "on", not the earlier passage.
		assertArrayEquals(utf16WithBom("on"), Files.readAllBytes(folder.listFiles()[0].toPath()));
	}

	@Test
	public void mailsTheSelectedPassageThroughTheStandIn() throws Exception {
		selectInTranslationTwo('7', 11);
		key(SOFT_RIGHT);
		Displayable form = openedForm();
		type("me@x.org");
		key(DOWN);
		type("you@y.net");
		key(SOFT_RIGHT);
		File mail = new File(MAIL, "mail-0001.txt");
		waitFor("the kept mail", mail::exists);
		// The kept mail holds both addresses, the service, a blank line and the 11 selected
		// characters.
		assertEquals("From: me@x.org\nTo: you@y.net\nService: eml_foreign.php\n\nTranslation",
				new String(Files.readAllBytes(mail.toPath()), StandardCharsets.UTF_8));
		waitFor("the accepted message", () -> (Boolean) get(form, "alertShown"));
		assertEquals((byte) 2, get(form, "uploadResult"));
	}

	/** Backing out of the part count and sending again still adds the app link once. */
	@Test
	public void sendsTheSelectedPassageBySmsWithTheLinkOnceAfterARetry() throws Exception {
		Displayable select = selectInTranslationTwo('8', 0);
		key(DOWN);
		key(FIRE);
		// The expected SMS text: the selection from the start of the text, plus the link.
		String passage = new String((char[]) get(select, "textCopy"), 0, (Integer) get(select, "selEnd")) + LINK;
		key(SOFT_RIGHT);
		Displayable sms = numberScreen();
		typeNumberAndSend();
		waitFor("the message count", () -> (Boolean) get(sms, "readyToSend"));
		// The left soft key backs out of the count.
		key(Emulator.SOFT_LEFT);
		assertFalse((Boolean) get(sms, "readyToSend"));
		key(SOFT_RIGHT);
		waitFor("the message count again", () -> (Boolean) get(sms, "readyToSend"));
		// The count is the length over 63, rounded up: 100 characters give (100 + 62) / 63 = 2.
		assertEquals((passage.length() + 62) / 63, get(sms, "chunkCount"));
		assertTrue(passage.length() > 63);
		key(SOFT_RIGHT);
		// The log has one line before the sent parts.
		waitFor("the sent part", () -> Files.readAllLines(Emulator.SMS_LOG.toPath()).size() == 2);
		// Newlines are logged as the two characters \n.
		assertEquals("sms://09121112223:38532\t" + passage.replace("\n", "\\n"),
				Files.readAllLines(Emulator.SMS_LOG.toPath()).get(1));
	}

	/** Up, as Down, puts the caret on the first character whose start is at or past its column. */
	@Test
	public void upInTheSelectionScreenKeepsTheCaretsColumnAsDownDoes() throws Exception {
		Displayable select = selectInTranslationTwo('8', 0);
		Emulator.keys(DOWN, RIGHT, RIGHT, RIGHT, RIGHT, RIGHT);
		// The second line starts one past the first line end; the column is the caret's width from
		// there.
		int start = ((short[]) get(select, "lineEnds"))[0] + 1;
		int column = width(select, start, start + (Integer) get(select, "offset"));
		key(Emulator.UP);
		int offset = (Integer) get(select, "offset");
		assertEquals(1, get(select, "line"));
		// The caret lands on the first character whose start is at or past the column.
		assertTrue(width(select, 0, offset) >= column && width(select, 0, offset - 1) < column);
	}

	/** Down from line 2 of the chapter text's selection screen measures the caret's column from that line's start. */
	@Test
	public void downInTheChapterTextsSelectionScreenKeepsTheCaretsColumn() throws Exception {
		Emulator.startToMainMenu();
		Displayable select = selectInChapterText(DOWN, FIRE, FIRE);
		Emulator.keys(DOWN, LEFT, LEFT, LEFT, LEFT, LEFT, LEFT, LEFT, LEFT);
		short[] ends = (short[]) get(select, "lineBreakIndexes");
		int column = smallWidth(select, ends[0] + 1, (Integer) get(select, "lineOffset"));
		key(DOWN);
		int offset = (Integer) get(select, "lineOffset");
		assertEquals(3, get(select, "cursorLine"));
		assertTrue(smallWidth(select, ends[1] + 1, offset) >= column && smallWidth(select, ends[1] + 1, offset - 1) < column);
	}

	/** Without drive c: the chapter text's passage goes to e:, and saveDrive keeps e: for later saves. */
	@Test
	public void savingFallsBackToDriveEWhenDriveCIsMissing() throws Exception {
		Emulator.startToMainMenu();
		// Only e: exists, so the save cannot go to c:.
		new File(CARD, "e:").mkdirs();
		Displayable select = selectInChapterText(FIRE, FIRE);
		key(FIRE);
		key(Emulator.LEFT);
		key(FIRE);
		key(SOFT_RIGHT);
		File folder = new File(CARD, "e:/HablolMatin");
		waitFor("the saved file", () -> folder.exists() && folder.list().length == 1);
		assertTrue(folder.list()[0], folder.list()[0].matches("Quran_Sureh1_\\d{8}-\\d{6}\\.txt"));
		assertFalse(new File(CARD, "c:").exists());
		waitFor("the result message", () -> (Boolean) get(select, "isShowAlert"));
		assertEquals((byte) 2, Emulator.getStatic("ScreenConfig", "saveDrive"));
	}

	/** A saved chapter text's mark code (98..117) goes around the letter before it, 117 as 116. */
	@Test
	public void savedChapterTextKeepsEachMarkCode() throws Exception {
		ResourceTextUtil util = new ResourceTextUtil(null);
		// letter 47 is '?' in the shipped table
		assertEquals("\u0650?\u064e", util.decodeVowelText(new byte[] {47, 116}));
		// The mark code's two characters go one before and one after the letter.
		assertEquals("\u064e?\u064c", util.decodeVowelText(new byte[] {47, 117}));
	}

	/** A passage over 378 characters goes out in parts of 378, the last taking the rest. */
	@Test
	public void smsSplitsALongPassageInto378CharacterParts() throws Exception {
		Displayable select = selectInTranslationTwo('8', 0);
		for (int line = 0; line < 10; line++) {
			key(DOWN);
		}
		key(FIRE);
		int end = (Integer) get(select, "selEnd");
		String passage = new String((char[]) get(select, "textCopy"), 0, end) + LINK;
		// Between 378 and 756 characters means exactly two parts.
		assertTrue(passage.length() > 378 && passage.length() < 2 * 378);
		key(SOFT_RIGHT);
		Displayable sms = numberScreen();
		typeNumberAndSend();
		waitFor("the message count", () -> (Boolean) get(sms, "readyToSend"));
		key(SOFT_RIGHT);
		// One log line comes before the two parts.
		waitFor("both parts", () -> Files.readAllLines(Emulator.SMS_LOG.toPath()).size() == 3);
		List<String> log = Files.readAllLines(Emulator.SMS_LOG.toPath());
		assertEquals("sms://09121112223:38532\t" + passage.substring(0, 378).replace("\n", "\\n"), log.get(1));
		assertEquals("sms://09121112223:38532\t" + passage.substring(378).replace("\n", "\\n"), log.get(2));
	}

	/**
	 * An address without '@' is refused by the app before sending; one the stand-in refuses ('*')
	 * gives the refused message, and no mail is kept.
	 */
	@Test
	public void mailIsRefusedByTheAppWithoutAtAndByTheServerForABadAddress() throws Exception {
		selectInTranslationTwo('7', 11);
		key(SOFT_RIGHT);
		Displayable form = openedForm();
		type("mex");
		key(DOWN);
		type("you@y.net");
		key(SOFT_RIGHT);
		// Without '@' the app shows its dialog and sends nothing.
		assertTrue((Boolean) get(form, "dialogShown"));
		assertFalse((Boolean) get(form, "submitting"));
		waitFor("the alert to close", () -> !(Boolean) get(form, "dialogShown"));
		key(Emulator.UP);
		// The first field now holds an '@', so the app sends, and the server refuses.
		type("@x");
		String[] before = MAIL.list();
		key(SOFT_RIGHT);
		waitFor("the refused message", () -> (Boolean) get(form, "alertShown"));
		assertEquals((byte) 3, get(form, "uploadResult"));
		// The refused mail leaves the mail folder as it was.
		assertArrayEquals(before, MAIL.list());
	}

	/**
	 * From a fresh start: chapter 1's second translation (Unicode text), the selection screen of
	 * key k, the caret moved right by chars and the passage marked from the start to there
	 * (chars 0: only the start is marked).
	 */
	private static Displayable selectInTranslationTwo(char k, int chars) throws Exception {
		Emulator.startToMainMenu();
		// Both drives exist, so the save goes to c:.
		new File(CARD, "c:").mkdirs();
		new File(CARD, "e:").mkdirs();
		Emulator.openMenuItem(3);
		key(FIRE);
		key(DOWN);
		key(DOWN);
		key(FIRE);
		waitFor("the translation", () -> "DialogPanel".equals(Emulator.currentName())
				&& !(Boolean) get(current(), "loadPending") && !(Boolean) get(current(), "loadingInProgress"));
		key(k);
		Displayable select = current();
		waitFor("the selection screen", () -> !(Boolean) get(select, "needsLayout"));
		key(FIRE);
		// With chars 0 only the start is marked.
		if (chars > 0) {
			for (int i = 0; i < chars; i++) {
				key(RIGHT);
			}
			key(FIRE);
		}
		return select;
	}

	/** From the main menu: the chapter list, its keys to a chapter's text, and that text's selection screen (key '9'). */
	private static Displayable selectInChapterText(int... listKeys) throws Exception {
		Emulator.openMenuItem(3);
		BookmarkTest.listKeys(listKeys);
		waitFor("the chapter text", () -> "EditorScreen".equals(Emulator.currentName())
				&& !(Boolean) get(current(), "loadPending") && !(Boolean) get(current(), "loading"));
		key('9');
		Displayable select = current();
		waitFor("the selection screen", () -> !(Boolean) get(select, "firstPaint"));
		return select;
	}

	private static int width(Displayable select, int from, int to) throws Exception {
		return (Integer) Emulator.call(get(select, "textModel"), "measureRange", get(select, "text"), from, to);
	}

	private static int smallWidth(Displayable select, int lineStart, int offset) throws Exception {
		return (Short) Emulator.call(get(Emulator.midlet(), "loader"), "measureSmallWidth", get(select, "text"), lineStart, lineStart + offset);
	}

	private static Displayable openedForm() throws Exception {
		waitFor("the address form", () -> "ReaderCanvas2".equals(Emulator.currentName())
				&& !(Boolean) get(current(), "drawableShowSplash") && !(Boolean) get(current(), "loadStart"));
		return current();
	}

	private static Displayable numberScreen() throws Exception {
		waitFor("the number screen", () -> "QuranCanvas".equals(Emulator.currentName())
				&& !(Boolean) get(current(), "initializing") && !(Boolean) get(current(), "loadingInProgress"));
		return current();
	}

	private static void typeNumberAndSend() throws Exception {
		for (char c : "09121112223".toCharArray()) {
			key(c);
		}
		key(SOFT_RIGHT);
	}

	/** Types text into the focused address field by multi-tap, pausing where a key repeats. */
	private static void type(String text) throws Exception {
		int last = -1;
		for (char c : text.toCharArray()) {
			int k = 0;
			// A character missing from TAPS runs k past the array.
			while (TAPS[k].indexOf(c) < 0) {
				k++;
			}
			// Pressing the same key again at once would cycle its letter; waiting past the timeout
			// takes the first letter first.
			if (k == last) {
				Thread.sleep(1200);
			}
			// For example, 'e' is second in "def", so it takes two taps of key 3.
			for (int tap = 0; tap <= TAPS[k].indexOf(c); tap++) {
				key('0' + k);
			}
			last = k;
		}
	}

	private static byte[] utf16WithBom(String text) {
		byte[] chars = text.getBytes(StandardCharsets.UTF_16BE);
		byte[] bytes = new byte[chars.length + 2];
		bytes[0] = (byte) 0xFE;
		bytes[1] = (byte) 0xFF;
		System.arraycopy(chars, 0, bytes, 2, chars.length);
		return bytes;
	}
}
