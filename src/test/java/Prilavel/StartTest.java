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
}
