package Prilavel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

/**
 * Runs the MIDlet inside MicroEmulator in this JVM with no display, the way its Headless class
 * does (Common.initParams, initMIDlet), and presses keys through MIDletBridge's DisplayAccess.
 * The app's classes are loaded by MicroEmulator's MIDlet class loader, so its state is read by
 * reflection. Record stores are files under user.home (set by the build), so a restart sees what
 * the last run saved; start() with a fresh store removes them first.
 */
public final class Emulator {
	/**
	 * Arrows, fire and the soft keys are negative codes; digit, star and pound keys are passed as
	 * their character, as in key('5').
	 */
	public static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

	public static final File HOME = new File(System.getProperty("user.home"));
	public static final File SMS_LOG = new File(HOME, "sms.log");

	private Emulator() {
	}

	/** Starts the MIDlet; freshStore drops the saved record stores and the SMS log first. */
	public static void start(boolean freshStore) throws Exception {
		if (freshStore) {
			// Removing the saved record stores makes the app start as on a first run, so the
			// activation screen comes back.
			delete(new File(HOME, ".microemulator"));
			SMS_LOG.delete();
		}
		// Points the property at the same file that start(true) deletes, so each fresh run begins
		// with no log.
		System.setProperty("sms.log", SMS_LOG.getPath());
		Headless headless = new Headless();
		// The Common that Headless builds is read from its private field, so initParams and
		// initMIDlet can be called on it here.
		Field field = Headless.class.getDeclaredField("emulator");
		field.setAccessible(true);
		Common common = (Common) field.get(headless);
		// Record stores go in files, so they outlive a restart. The 240x320 screen is what the
		// tests' tap coordinates assume. The MIDlet class comes last.
		List<String> params = new ArrayList<String>(Arrays.asList("--rms", "file", "--impl",
				"org.microemu.cldc.file.FileSystem", "--resizableDevice", "240", "320", "Prilavel.HablolMatin"));
		common.initParams(params, new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
				J2SEDevice.class);
		common.initMIDlet(true);
		waitFor("the splash", () -> "TransitionCanvas".equals(currentName()));
	}

	/** From a fresh start through the three splash pages and the first-run SMS to the main menu. */
	public static void startToMainMenu() throws Exception {
		start(true);
		passSplash();
		typeOnTheActivationScreen("09123456789");
		key(SOFT_RIGHT);
		waitFor("the main menu", () -> "MainMenu".equals(currentName()));
	}

	/** Slides the main menu's carousel until item is centred, then opens it with the centre key. */
	public static void openMenuItem(int item) throws Exception {
		Object menu = current();
		int direction = RIGHT;
		// At most 16 slides; if item is not reached by then, FIRE still opens whatever is centred.
		for (int step = 0; step < 16 && ((Number) get(menu, "selectedIndex")).intValue() != item; step++) {
			int before = ((Number) get(menu, "selectedIndex")).intValue();
			key(direction);
			// The index is read only after the slide ends, because keys pressed during a slide are
			// not all taken.
			waitFor("the carousel", () -> !(Boolean) get(menu, "animating"));
			int after = ((Number) get(menu, "selectedIndex")).intValue();
			// Turn round when a slide moved away from item or did not move at all. Example: item 0
			// and index 2; Right gives 3, and |3 - 0| > |2 - 0|, so the next slides go Left.
			if (Math.abs(after - item) > Math.abs(before - item) || after == before) {
				direction = direction == RIGHT ? LEFT : RIGHT;
			}
		}
		key(FIRE);
	}

	/** Waits for the first run's activation screen, then types the number on its keys. */
	public static void typeOnTheActivationScreen(String number) throws Exception {
		waitFor("the activation screen", () -> "QuranCanvas".equals(currentName()) && !(Boolean) get(current(), "loadingInProgress"));
		for (char c : number.toCharArray()) {
			key(c);
		}
	}

	public static void passSplash() throws Exception {
		for (int page = 0; page < 3; page++) {
			// Each of the three pages is passed with 5, and only once that page reports ready.
			waitFor("splash page " + page, () -> "TransitionCanvas".equals(currentName()) && (Boolean) get(current(), "ready"));
			key('5');
		}
	}

	public static MIDlet midlet() {
		return MIDletBridge.getCurrentMIDlet();
	}

	public static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	public static Displayable current() {
		return display().getCurrent();
	}

	public static String currentName() {
		Displayable d = current();
		// Null while nothing is shown; the callers compare with a constant's equals, so null
		// simply fails the test.
		return d == null ? null : d.getClass().getSimpleName();
	}

	/** Presses and releases one key, then lets the screen repaint. */
	public static void key(int code) throws Exception {
		display().keyPressed(code);
		display().keyReleased(code);
		settle();
	}

	public static void keys(int... codes) throws Exception {
		for (int code : codes) {
			key(code);
		}
	}

	public static void settle() throws Exception {
		// Tests read app fields straight after key() or tap(), so each gives the app 150 ms and a
		// flushed repaint first.
		Thread.sleep(150);
		display().serviceRepaints();
	}

	public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			try {
				// An exception, such as a missing field or a null flag unboxed, counts as "not
				// yet" until the 20 s run out.
				if (condition.call()) {
					return;
				}
			} catch (Exception e) {
				// not there yet
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what + "; screen: " + currentName());
			}
			Thread.sleep(50);
		}
	}

	/** A field of an app object, searched up its class chain. */
	public static Object get(Object target, String name) throws Exception {
		// The first match up the chain wins, so a subclass field hides one of the same name above
		// it.
		for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(target);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new NoSuchFieldException(name);
	}

	/** Calls a method of an app object, found by name and argument count up its class chain. */
	public static Object call(Object target, String name, Object... args) throws Exception {
		for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
			for (Method m : c.getDeclaredMethods()) {
				// Matched only by name and count. Arguments must already be the parameter's boxed
				// type: invoke will not narrow an Integer to a short, hence the (short) casts in
				// the tests.
				if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
					m.setAccessible(true);
					// An exception thrown by the app comes back wrapped in
					// InvocationTargetException.
					return m.invoke(target, args);
				}
			}
		}
		throw new NoSuchMethodException(name);
	}

	/** Waits for the screen, then until its loading flag is cleared; returns the screen. */
	public static Object waitForScreen(String name, String loadingFlag) throws Exception {
		waitFor(name, () -> name.equals(currentName()) && !(Boolean) get(current(), loadingFlag));
		settle();
		return current();
	}

	/** A pointer press and release at one point of the screen. */
	public static void tap(int x, int y) throws Exception {
		display().pointerPressed(x, y);
		display().pointerReleased(x, y);
		settle();
	}

	/** A resource file of the app, whole. */
	public static byte[] resource(String path) throws Exception {
		try (InputStream in = Emulator.class.getResourceAsStream(path)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// read returns -1 at the end, and never 0 for a non-empty buffer.
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		}
	}

	/** A static field of an app class, as the app's class loader sees it. */
	public static Object getStatic(String simpleName, String name) throws Exception {
		Field f = appClass(simpleName).getDeclaredField(name);
		f.setAccessible(true);
		return f.get(null);
	}

	public static void setStatic(String simpleName, String name, Object value) throws Exception {
		Field f = appClass(simpleName).getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	/** Calls a static method of an app class with the given arguments (found by name and count). */
	public static Object callStatic(String simpleName, String name, Object... args) throws Exception {
		for (Method m : appClass(simpleName).getDeclaredMethods()) {
			if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
				m.setAccessible(true);
				return m.invoke(null, args);
			}
		}
		throw new NoSuchMethodException(name);
	}

	public static Class<?> appClass(String simpleName) throws ClassNotFoundException {
		// Loaded through the MIDlet's loader: the class of the same name on the test classpath is
		// a different class with its own statics, which the running app never sees.
		return Class.forName("Prilavel." + simpleName, true, midlet().getClass().getClassLoader());
	}

	public static void delete(File f) {
		// listFiles gives null for a plain file or a missing path, which ends the recursion.
		// Children go first, since a directory is only deleted once empty.
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				delete(c);
			}
		}
		f.delete();
	}
}
