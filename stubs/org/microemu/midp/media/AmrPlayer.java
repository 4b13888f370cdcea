/*
 * Stand-in for the phone's AMR-NB player ("audio/amr"), which MicroEmulator 2.0.4 does not have;
 * the Manager stand-in beside it in stubs/ hands it out. It plays no sound (the machines running
 * the app have no sound device): it reads the clip's frames to learn its length (the frame size
 * follows from the frame type in each frame's first byte, and every frame is 20 ms), reports that
 * duration, keeps the volume of its VolumeControl, and tells its listeners STARTED, STOPPED,
 * END_OF_MEDIA (once the clip's time has passed while started) and CLOSED, one at a time on its
 * own event thread, as a phone's player does. Looping is not supported: it plays once.
 */
package org.microemu.midp.media;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

import org.microemu.MIDletBridge;

public final class AmrPlayer implements Player, VolumeControl {

	/** Bytes per frame, header byte included, by frame type (RFC 4867 section 5.3; 15 is NO_DATA). */
	private static final int[] FRAME_SIZES = {13, 14, 16, 18, 20, 21, 27, 32, 6, 1, 1, 1, 1, 1, 1, 1};

	private static final byte[] MAGIC = {'#', '!', 'A', 'M', 'R', '\n'};

	/** Delivers every player's events and end-of-media, in order, off the caller's thread. */
	private static final Timer EVENTS = new Timer("AMR player events", true);

	private final long duration;
	private final Vector listeners = new Vector();
	private int state = UNREALIZED;
	private long mediaTime;
	private long startedAt;
	private TimerTask endTask;
	private int level = 100;
	private boolean muted;

	/** Reads the whole clip; a stream that is not AMR-NB gets a MediaException, as on a phone. */
	public AmrPlayer(InputStream stream) throws IOException, MediaException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] chunk = new byte[1024];
		for (int n; (n = stream.read(chunk)) != -1;) {
			out.write(chunk, 0, n);
		}
		byte[] clip = out.toByteArray();
		for (int i = 0; i < MAGIC.length; i++) {
			if (i >= clip.length || clip[i] != MAGIC[i]) {
				throw new MediaException("not an AMR-NB clip");
			}
		}
		int frames = 0;
		for (int at = MAGIC.length; at < clip.length; at += FRAME_SIZES[(clip[at] >> 3) & 0x0F]) {
			frames++;
		}
		duration = frames * 20000L;
	}

	public synchronized void realize() throws MediaException {
		checkOpen();
		if (state == UNREALIZED) {
			state = REALIZED;
		}
	}

	public synchronized void prefetch() throws MediaException {
		realize();
		if (state == REALIZED) {
			state = PREFETCHED;
		}
	}

	public synchronized void start() throws MediaException {
		prefetch();
		if (state == STARTED) {
			return;
		}
		if (mediaTime >= duration) {
			mediaTime = 0;
		}
		state = STARTED;
		startedAt = System.currentTimeMillis();
		final TimerTask task = new TimerTask() {
			public void run() {
				synchronized (AmrPlayer.this) {
					if (endTask != this) {
						return;
					}
					endTask = null;
					state = PREFETCHED;
					mediaTime = duration;
				}
				notifyListeners(PlayerListener.END_OF_MEDIA, new Long(duration));
			}
		};
		endTask = task;
		post(PlayerListener.STARTED, new Long(mediaTime));
		EVENTS.schedule(task, (duration - mediaTime) / 1000);
	}

	public synchronized void stop() throws MediaException {
		checkOpen();
		if (state == STARTED) {
			halt();
			post(PlayerListener.STOPPED, new Long(mediaTime));
		}
	}

	public synchronized void deallocate() {
		checkOpen();
		if (state == STARTED) {
			halt();
		}
		if (state == PREFETCHED) {
			state = REALIZED;
		}
	}

	public synchronized void close() {
		if (state == CLOSED) {
			return;
		}
		if (state == STARTED) {
			halt();
		}
		state = CLOSED;
		MIDletBridge.removeMediaPlayer(this);
		post(PlayerListener.CLOSED, null);
	}

	public synchronized long setMediaTime(long now) throws MediaException {
		checkRealized();
		boolean running = state == STARTED;
		if (running) {
			halt();
		}
		mediaTime = Math.max(0, Math.min(now, duration));
		if (running) {
			start();
		}
		return mediaTime;
	}

	public synchronized long getMediaTime() {
		checkOpen();
		if (state == STARTED) {
			return Math.min(duration, mediaTime + (System.currentTimeMillis() - startedAt) * 1000);
		}
		return mediaTime;
	}

	public synchronized int getState() {
		return state;
	}

	public long getDuration() {
		checkOpen();
		return duration;
	}

	public String getContentType() {
		checkRealized();
		return "audio/amr";
	}

	/**
	 * The count is ignored and zero is accepted, where MMAPI throws IllegalArgumentException for
	 * zero; the clip always plays once.
	 */
	public void setLoopCount(int count) {
		checkOpen();
	}

	public void addPlayerListener(PlayerListener listener) {
		checkOpen();
		if (listener != null) {
			listeners.addElement(listener);
		}
	}

	public void removePlayerListener(PlayerListener listener) {
		checkOpen();
		listeners.removeElement(listener);
	}

	public Control getControl(String type) {
		checkRealized();
		// A null type gives NullPointerException here, where MMAPI specifies
		// IllegalArgumentException.
		if (type.equals("VolumeControl") || type.equals("javax.microedition.media.control.VolumeControl")) {
			return this;
		}
		return null;
	}

	public Control[] getControls() {
		checkRealized();
		return new Control[] {this};
	}

	public synchronized int setLevel(int level) {
		int newLevel = Math.max(0, Math.min(100, level));
		if (newLevel != this.level) {
			this.level = newLevel;
			post(PlayerListener.VOLUME_CHANGED, this);
		}
		return this.level;
	}

	public synchronized int getLevel() {
		return level;
	}

	public synchronized void setMute(boolean mute) {
		if (mute != muted) {
			muted = mute;
			post(PlayerListener.VOLUME_CHANGED, this);
		}
	}

	public synchronized boolean isMuted() {
		return muted;
	}

	/** Leaves STARTED for PREFETCHED, keeping the media time reached; the end will not come. */
	private void halt() {
		mediaTime = getMediaTime();
		endTask.cancel();
		endTask = null;
		state = PREFETCHED;
	}

	private void post(final String event, final Object data) {
		EVENTS.schedule(new TimerTask() {
			public void run() {
				notifyListeners(event, data);
			}
		}, 0);
	}

	private void notifyListeners(String event, Object data) {
		Object[] current;
		synchronized (listeners) {
			current = new Object[listeners.size()];
			listeners.copyInto(current);
		}
		for (int i = 0; i < current.length; i++) {
			try {
				((PlayerListener) current[i]).playerUpdate(this, event, data);
			} catch (RuntimeException e) {
				// a failing listener must not stop the event thread that all players share
				e.printStackTrace();
			}
		}
	}

	private void checkOpen() {
		if (state == CLOSED) {
			throw new IllegalStateException("closed");
		}
	}

	private void checkRealized() {
		checkOpen();
		if (state == UNREALIZED) {
			throw new IllegalStateException("not realized");
		}
	}
}
