/*
 * Stand-in for MicroEmulator 2.0.4's own Manager, the class that picks the phone's player for
 * Manager.createPlayer. It answers as the served one does (sampled audio for audio/x-wav,
 * audio/basic and audio/mpeg, MIDI for audio/midi, null for anything else and for locators) and
 * adds "audio/amr", which the served one has no player for: that gets the timing-only AMR-NB
 * player org.microemu.midp.media.AmrPlayer. It must come first on the class path.
 */
package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;

import org.microemu.MIDletBridge;
import org.microemu.midp.media.AmrPlayer;
import org.microemu.midp.media.audio.PCTone;

public final class Manager {

	public static final String TONE_DEVICE_LOCATOR = "device://tone";

	private static final PCTone pcTone = new PCTone();

	public static String[] getSupportedContentTypes(String protocol) {
		return new String[0];
	}

	public static String[] getSupportedProtocols(String contentType) {
		return new String[0];
	}

	/**
	 * Any locator gives null here, unlike MMAPI, which throws MediaException when no player can be
	 * made.
	 */
	public static Player createPlayer(String locator) throws IOException, MediaException {
		return null;
	}

	public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
		if (type.equals("audio/x-wav") || type.equals("audio/basic") || type.equals("audio/mpeg")) {
			SampledAudioPlayer player = new SampledAudioPlayer();
			player.open(stream, type);
			MIDletBridge.addMediaPlayer(player);
			return player;
		}
		if (type.equals("audio/midi")) {
			MidiAudioPlayer player = new MidiAudioPlayer();
			player.open(stream, type);
			MIDletBridge.addMediaPlayer(player);
			return player;
		}
		if (type.equals("audio/amr")) {
			AmrPlayer player = new AmrPlayer(stream);
			MIDletBridge.addMediaPlayer(player);
			return player;
		}
		return null;
	}

	public static synchronized void playTone(int note, int duration, int volume) throws MediaException {
		pcTone.play(note, duration, volume);
	}
}
