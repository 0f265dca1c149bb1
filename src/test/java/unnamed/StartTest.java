/*
 * Checks both answers to the start-up music question: the left soft key sets IntroScreen.musicOn,
 * the right soft key leaves it off, and either opens the main menu with the game thread running.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The splash asks for music, then the game canvas opens the main menu. */
public class StartTest {
	/**
	 * Reads the flag through the MIDlet's class loader, which holds the game's copy of
	 * IntroScreen.
	 */
	private static boolean musicOn(Phone phone) {
		return (Boolean) phone.getStatic("IntroScreen", "musicOn");
	}

	@Test
	public void leftSoftTurnsMusicOnAndOpensTheMainMenu() {
		Phone phone = Phone.start();
		// FIRE is neither answer, so the splash stays.
		phone.press(Phone.FIRE);
		assertEquals("other keys do nothing", "SplashCanvas", phone.currentName());
		phone.paint();
		assertEquals("the question is drawn on black", 0x000000, phone.pixel(5, 5));
		phone.press(Phone.LEFT_SOFT);
		phone.waitFor("GameCanvas");
		assertTrue(musicOn(phone));
		assertEquals("MenuScreen", phone.screen().getClass().getSimpleName());
		assertTrue("the game thread runs", ((Thread) Phone.get(phone.game(), "gameThread")).isAlive());
	}

	@Test
	public void rightSoftLeavesMusicOff() {
		Phone phone = Phone.start();
		phone.press(Phone.RIGHT_SOFT);
		phone.waitFor("GameCanvas");
		assertFalse(musicOn(phone));
		assertEquals("MenuScreen", phone.screen().getClass().getSimpleName());
	}
}
