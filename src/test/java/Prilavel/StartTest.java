package Prilavel;

import static org.junit.Assert.assertEquals;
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
		assertTrue(sms.get(0), sms.get(0).startsWith("sms://09000000000:38532\t"));
	}

	@Test
	public void exitSavesTheSettingsAndTheNextStartSkipsTheActivation() throws Exception {
		Emulator.startToMainMenu();
		Object firstRun = Emulator.midlet();
		Emulator.openMenuItem(2);
		Emulator.waitFor("the exit", () -> Emulator.midlet() != firstRun || Emulator.current() == null
				|| !"MainMenu".equals(Emulator.currentName()));
		Emulator.start(false);
		Emulator.passSplash();
		Emulator.waitFor("the main menu", () -> "MainMenu".equals(Emulator.currentName()));
		assertEquals(1, Files.readAllLines(Emulator.SMS_LOG.toPath()).size());
	}
}
