package unnamed;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs main.MainMidlet in MicroEmulator's headless host. The game's classes are loaded by
 * MicroEmulator's MIDlet class loader, so they are reached by reflection. Once the game canvas
 * is up, its own loop is held (GameCanvas.setUpdating(false)) and tick() runs one turn of it:
 * the current screen's update, then its paint into an Image.
 */
final class Phone {
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

	final Object midlet;
	final Display display;
	final Image image = Image.createImage(176, 208);

	private Phone(Object midlet) {
		this.midlet = midlet;
		this.display = (Display) get(midlet, "display");
	}

	/** Starts the MIDlet; the splash is current and shows IntroScreen's question (its first paint creates it). */
	static Phone start() {
		Headless.main(new String[] { "main.MainMidlet" });
		Phone phone = new Phone(MIDletBridge.getCurrentMIDlet());
		phone.waitFor("SplashCanvas");
		for (int i = 0; i < 100 && get(phone.current(), "intro") == null; i++) {
			phone.pause(20);
		}
		return phone;
	}

	/** Answers the music question and holds the game loop on the main menu. */
	static Phone startGame() {
		Phone phone = start();
		phone.press(LEFT_SOFT);
		phone.waitFor("GameCanvas");
		for (int i = 0; i < 100 && !((javax.microedition.lcdui.Displayable) phone.game()).isShown(); i++) {
			phone.pause(20);
		}
		phone.pause(100); // showNotify, which lets the loop update, has run
		call(phone.game(), "setUpdating", false);
		phone.pause(100);
		return phone;
	}

	/**
	 * Once the MIDlet has ended, waits until MicroEmulator has put its launcher in its place and,
	 * after a grace period, interrupted the MIDlet's threads that still run (the splash's loop ends
	 * only then), so that none of this reaches the MIDlet the next test starts. A test that does not end
	 * its MIDlet leaves it running, held.
	 */
	void awaitEnd() {
		for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() == midlet; i++) {
			pause(20);
		}
		assertTrue("the MIDlet should have ended", MIDletBridge.getCurrentMIDlet() != midlet);
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if ("MIDletThreadsTerminator".equals(thread.getName())) {
				try {
					thread.join(20000);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		}
	}

	Object game() {
		return get(midlet, "gameCanvas");
	}

	Object screen() {
		return get(game(), "screen");
	}

	Object current() {
		return display.getCurrent();
	}

	String currentName() {
		Object current = current();
		return current == null ? null : current.getClass().getSimpleName();
	}

	void waitFor(String displayable) {
		for (int i = 0; i < 100 && !displayable.equals(currentName()); i++) {
			pause(50);
		}
		assertTrue("current displayable should be " + displayable + ", is " + currentName(), displayable.equals(currentName()));
	}

	void press(int key) {
		call(current(), "keyPressed", key);
		call(current(), "keyReleased", key);
	}

	void hold(int key) {
		call(current(), "keyPressed", key);
	}

	void release(int key) {
		call(current(), "keyReleased", key);
	}

	/** One turn of GameCanvas.run: the screen's update, then the canvas's paint. */
	void tick() {
		call(screen(), "update");
		paint();
	}

	void tick(int turns) {
		for (int i = 0; i < turns; i++) {
			tick();
		}
	}

	void paint() {
		Graphics g = image.getGraphics();
		g.setClip(0, 0, 176, 208);
		call(current(), "paint", g);
	}

	int pixel(int x, int y) {
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xffffff;
	}

	// the game in play (GameScreen)

	/** Main menu -> new game -> confirm, then turns until play begins. */
	Object newGame() {
		press(LEFT_SOFT);
		press(LEFT_SOFT);
		untilPlay();
		return screen();
	}

	/** Turns through the loading bar (mode 0) and the opening (mode 10) into play (mode 2), and its first turn, which runs the stage's script. */
	void untilPlay() {
		untilMode(2, 300);
		tick();
	}

	int mode() {
		return num(screen(), "mode");
	}

	void untilMode(int mode, int turns) {
		for (int i = 0; i < turns && mode() != mode; i++) {
			tick();
		}
		assertTrue("mode should be " + mode + ", is " + mode(), mode() == mode);
	}

	Object player() {
		return get(screen(), "player");
	}

	java.util.Vector<?> enemies() {
		return (java.util.Vector<?>) get(screen(), "enemies");
	}

	/** Turns until the player's action (its command) is back to standing. */
	void untilIdle() {
		for (int i = 0; i < 100 && num(player(), "command") != 0; i++) {
			tick();
		}
		assertTrue("the player's action should end", num(player(), "command") == 0);
	}

	/** Holds a key for some turns, then lets it go. */
	void walk(int key, int turns) {
		hold(key);
		tick(turns);
		release(key);
		tick();
	}

	/** Fights the current wave until no enemy is left: closes in, faces the enemy, attacks. */
	void beatWave() {
		for (int turn = 0; turn < 20000 && !enemies().isEmpty(); turn++) {
			Object player = player();
			Object enemy = enemies().elementAt(0);
			if (num(player, "command") != 0 || num(player, "state") != 0) {
				tick();
				continue;
			}
			int dx = intCall(enemy, "getPosX") - intCall(player, "getPosX");
			int dy = intCall(enemy, "getPosY") - intCall(player, "getPosY");
			if (dy > 3 || dy < -3) {
				walk(dy > 0 ? DOWN : UP, 1);
			} else if (dx > 6 || dx < -6) {
				walk(dx > 0 ? RIGHT : LEFT, 1);
			} else if ((dx >= 0) != (num(player, "mode") == 0)) {
				walk(dx >= 0 ? RIGHT : LEFT, 1);
			} else {
				press(FIRE);
				tick();
			}
		}
		assertTrue("the wave should fall", enemies().isEmpty());
	}

	/** Walks right until the stage ends on the gate (mode 9). */
	void walkToGate() {
		hold(RIGHT);
		for (int i = 0; i < 500 && mode() == 2; i++) {
			tick();
		}
		release(RIGHT);
		assertTrue("the gate should end the stage", mode() == 9);
	}

	// reflection on the game's objects

	static Object get(Object target, String name) {
		try {
			return field(target.getClass(), name).get(target);
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}

	/** A static field of one of the game's classes, as the MIDlet's class loader holds it. */
	Object getStatic(String className, String name) {
		try {
			Field f = midlet.getClass().getClassLoader().loadClass("unnamed." + className).getDeclaredField(name);
			f.setAccessible(true);
			return f.get(null);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	static int num(Object target, String name) {
		return ((Number) get(target, name)).intValue();
	}

	static void set(Object target, String name, Object value) {
		try {
			field(target.getClass(), name).set(target, value);
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}

	static Object call(Object target, String name, Object... args) {
		for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
			for (Method m : c.getDeclaredMethods()) {
				if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
					m.setAccessible(true);
					Object[] converted = new Object[args.length];
					for (int i = 0; i < args.length; i++) {
						Class<?> type = m.getParameterTypes()[i];
						converted[i] = type == byte.class ? (Object) ((Number) args[i]).byteValue() : args[i];
					}
					try {
						return m.invoke(target, converted);
					} catch (Exception e) {
						throw new AssertionError(name, e);
					}
				}
			}
		}
		throw new AssertionError("no method " + name);
	}

	static int intCall(Object target, String name, Object... args) {
		return ((Number) call(target, name, args)).intValue();
	}

	private static Field field(Class<?> type, String name) {
		for (Class<?> c = type; c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new AssertionError("no field " + name);
	}

	void pause(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
