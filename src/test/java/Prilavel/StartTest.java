package Prilavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

public class StartTest {

	@Test
	public void firstRunSendsTheActivationSmsAndOpensTheMainMenu() throws Exception {
		Emulator.startToMainMenu();
		List<String> sms = Files.readAllLines(Emulator.SMS_LOG.toPath());
		assertEquals(1, sms.size());
		// Only the destination before the tab is checked, so the rest of the log line may change
		// freely.
		assertTrue(sms.get(0), sms.get(0).startsWith("sms://09000000000:38532\t"));
	}

	/** The activation screen shows no dialog while sending, so a second send press must not send again. */
	@Test
	public void aSecondSendPressSendsTheActivationSmsOnce() throws Exception {
		Emulator.start(true);
		Emulator.passSplash();
		Emulator.typeOnTheActivationScreen("09123456789");
		// Both presses come back to back with no wait, so the second lands while the first send is
		// still under way.
		Emulator.display().keyPressed(Emulator.SOFT_RIGHT);
		Emulator.display().keyPressed(Emulator.SOFT_RIGHT);
		Emulator.waitFor("the main menu", () -> "MainMenu".equals(Emulator.currentName()));
		// A second send arriving late would still reach the log within this second, so the count
		// of 1 means it never happened.
		Thread.sleep(1000);
		assertEquals(1, Files.readAllLines(Emulator.SMS_LOG.toPath()).size());
	}

	@Test
	public void aKeyWhileASplashPageWipesInAndANumberOfTheWrongFormAreRefused() throws Exception {
		Emulator.start(true);
		Object splash = Emulator.current();
		// a key pressed while the second page still wipes in does not turn it
		Emulator.waitFor("splash page 0", () -> (Boolean) Emulator.get(splash, "ready"));
		Emulator.keys('5', '5');
		// The first '5' turned page 0 to page 1; the second came during the wipe-in and left it
		// there.
		assertEquals((short) 1, Emulator.get(splash, "pageIndex"));
		for (int page = 1; page < 3; page++) {
			Emulator.waitFor("splash page " + page, () -> (Boolean) Emulator.get(splash, "ready"));
			Emulator.key('5');
		}
		// This differs from the accepted number above only in its first digit, and must be
		// refused.
		Emulator.typeOnTheActivationScreen("19123456789");
		Emulator.key(Emulator.SOFT_RIGHT);
		assertTrue((Boolean) Emulator.get(Emulator.current(), "alertOpen"));
		// Waits out the alert; after that the screen must be QuranCanvas and no SMS file may
		// exist.
		Thread.sleep(3500);
		assertEquals("QuranCanvas", Emulator.currentName());
		assertFalse(Emulator.SMS_LOG.exists());
	}

	@Test
	public void exitSavesTheSettingsAndTheNextStartSkipsTheActivation() throws Exception {
		Emulator.startToMainMenu();
		Object firstRun = Emulator.midlet();
		Emulator.openMenuItem(2);
		// Any one of the three signs counts as the exit having happened.
		Emulator.waitFor("the exit", () -> Emulator.midlet() != firstRun || Emulator.current() == null
				|| !"MainMenu".equals(Emulator.currentName()));
		Emulator.start(false);
		Emulator.passSplash();
		Emulator.waitFor("the main menu", () -> "MainMenu".equals(Emulator.currentName()));
		// The second start sent no SMS; the one line is from the first run.
		assertEquals(1, Files.readAllLines(Emulator.SMS_LOG.toPath()).size());
	}
}
