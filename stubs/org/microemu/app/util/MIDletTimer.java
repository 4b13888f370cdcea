/*
 * Stand-in for MicroEmulator 2.0.4's own MIDletTimer, the phone's java.util.Timer as MIDlet code
 * sees it (its class loader rewrites every Timer to this class). The served one computes its next
 * wake-up before running a task, so a task that schedules a new task on the same timer (the main
 * menu's carousel, the page scrolls) waits forever. This one is a plain java.util.Timer that is
 * cancelled with its MIDlet. It must come first on the class path.
 */
package org.microemu.app.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;

public class MIDletTimer extends java.util.Timer {

	private static final Map<MIDletContext, List<MIDletTimer>> TIMERS = new WeakHashMap<MIDletContext, List<MIDletTimer>>();

	public MIDletTimer() {
		// Daemon thread, unlike java.util.Timer(), so pending tasks never keep the JVM running.
		super(true);
		MIDletContext context = MIDletBridge.getMIDletContext();
		synchronized (TIMERS) {
			List<MIDletTimer> timers = TIMERS.get(context);
			if (timers == null) {
				timers = new ArrayList<MIDletTimer>();
				TIMERS.put(context, timers);
			}
			timers.add(this);
		}
	}

	/** Called by MicroEmulator when a MIDlet ends: its timers stop. */
	public static void contextDestroyed(MIDletContext context) {
		List<MIDletTimer> timers;
		synchronized (TIMERS) {
			timers = TIMERS.remove(context);
		}
		if (timers != null) {
			for (Iterator<MIDletTimer> i = timers.iterator(); i.hasNext();) {
				i.next().cancel();
			}
		}
	}
}
