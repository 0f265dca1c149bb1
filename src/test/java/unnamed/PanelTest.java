/*
 * Tests the panels shown over a game in play: the status panel, the in-game menu with resume,
 * music, help and return to the main menu, and the pause when another displayable hides the game.
 * Each test starts on stage 1 in play.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The status panel, the in-game menu and the pause. */
public class PanelTest {
	private Phone phone = Phone.startGame();
	private Object game = phone.newGame();

	/**
	 * The panel is read from the GameScreen's own screen field, not from the canvas.
	 */
	private String panel() {
		return Phone.get(game, "screen").getClass().getSimpleName();
	}

	private int selected() {
		return Phone.intCall(game, "getMenuItem");
	}

	/** Turns (each one paints the menu, which plays its animation) while the in-game menu stays. */
	private void untilMenuLeaves() {
		// Stops once the mode leaves 4 or the panel is no longer the in-game menu, capped at 20
		// turns.
		for (int i = 0; i < 20 && phone.mode() == 4 && "StartMenuScreen".equals(panel()); i++) {
			phone.tick();
		}
	}

	@Test
	public void leftSoftShowsTheStatusPanelAndRightSoftReturns() {
		phone.press(Phone.LEFT_SOFT);
		assertEquals(5, phone.mode());
		assertEquals("StatusPanel", panel());
		phone.tick();
		assertEquals("its face picture", 0x2a3a4a, phone.pixel(5, 100));
		phone.press(Phone.RIGHT_SOFT);
		assertEquals(2, phone.mode());
	}

	@Test
	public void inGameMenuResumesTogglesMusicShowsHelpAndReturnsToTheMainMenu() {
		phone.press(Phone.RIGHT_SOFT);
		assertEquals(4, phone.mode());
		assertEquals("StartMenuScreen", panel());
		assertEquals("resume", 0, selected());
		phone.press(Phone.LEFT_SOFT);
		untilMenuLeaves();
		assertEquals("resumed", 2, phone.mode());

		phone.press(Phone.RIGHT_SOFT);
		phone.press(Phone.DOWN);
		// Selected item 1 is music on and 2 is music off, so LEFT and RIGHT switch the music along
		// with the item.
		assertEquals("music, on (as answered at the start)", 1, selected());
		phone.press(Phone.LEFT);
		assertEquals(2, selected());
		assertFalse((Boolean) Phone.call(phone.game(), "isMusicPlaying"));
		phone.press(Phone.RIGHT);
		assertEquals(1, selected());
		assertTrue((Boolean) Phone.call(phone.game(), "isMusicPlaying"));

		phone.press(Phone.DOWN);
		assertEquals("help", 3, selected());
		phone.press(Phone.LEFT_SOFT);
		untilMenuLeaves();
		assertEquals(12, phone.mode());
		phone.press(Phone.RIGHT_SOFT);
		assertEquals(4, phone.mode());

		phone.press(Phone.DOWN);
		assertEquals("return to the main menu", 4, selected());
		phone.press(Phone.LEFT_SOFT);
		Object menu = Phone.get(game, "screen");
		for (int i = 0; i < 20 && Phone.num(menu, "confirmMode") == 0; i++) {
			phone.tick();
		}
		phone.paint();
		boolean prompt = false;
		// Any non-black pixel in this band shows that the confirmation question was drawn.
		for (int x = 40; x < 136; x++) {
			for (int y = 104; y < 120; y++) {
				prompt |= phone.pixel(x, y) != 0;
			}
		}
		assertTrue("the question is seen on the black page", prompt);
		phone.press(Phone.RIGHT_SOFT);
		// RIGHT_SOFT answers no, so the confirmation closes and the game stays; a second LEFT_SOFT
		// reopens it for the yes below.
		assertEquals("no", 0, Phone.num(menu, "confirmMode"));
		phone.press(Phone.LEFT_SOFT);
		for (int i = 0; i < 20 && Phone.num(menu, "confirmMode") == 0; i++) {
			phone.tick();
		}
		phone.press(Phone.LEFT_SOFT);
		assertEquals("MenuScreen", phone.screen().getClass().getSimpleName());
	}

	@Test
	public void hiddenGamePausesAndAnyKeyResumesIt() {
		// Hiding the canvas brings up PauseCanvas with updates stopped.
		phone.display.setCurrent(new javax.microedition.lcdui.Form("来电")); // the phone hides the game
		phone.waitFor("PauseCanvas");
		assertFalse((Boolean) Phone.get(phone.game(), "canUpdate"));
		phone.paint();
		assertEquals(0x000000, phone.pixel(5, 5));
		// Any key, here 8, brings the game back with updates on.
		phone.press('8');
		phone.waitFor("GameCanvas");
		assertTrue((Boolean) Phone.get(phone.game(), "canUpdate"));
	}
}
