/*
 * Tests the main menu through the Phone harness: moving over its items, opening and leaving their
 * pages, quitting, continuing a saved game, and the screens that switchScreen shows. Each test
 * starts its own MIDlet held on the main menu.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The main menu and its pages, continue, and the screens switchScreen offers. */
public class MenuTest {
	private Phone phone = Phone.startGame();
	/**
	 * Reassigned whenever a test reaches a new menu object, since state and selectedItem are read
	 * from it.
	 */
	private Object menu = phone.screen();

	private int state() {
		return Phone.num(menu, "state");
	}

	/**
	 * Presses DOWN until the item is selected; the loop has no cap, so item must be one of the
	 * seven, 0 to 6.
	 */
	private void select(int item) {
		while (Phone.num(menu, "selectedItem") != item) {
			phone.press(Phone.DOWN);
		}
	}

	@Test
	public void menuMovesOverItsSevenItemsAndOpensTheirPages() {
		phone.press(Phone.UP);
		assertEquals("up wraps to the last item", 6, Phone.num(menu, "selectedItem"));
		// RIGHT and LEFT also move over the items: RIGHT from 6 wraps to 0, then LEFT goes back to
		// 6 and DOWN to 0 again.
		phone.press(Phone.RIGHT);
		assertEquals(0, Phone.num(menu, "selectedItem"));
		phone.press(Phone.LEFT);
		phone.press(Phone.DOWN);
		assertEquals(0, Phone.num(menu, "selectedItem"));

		// Pairs of a menu item and the state its page sets; RIGHT_SOFT returns each one to state
		// 0.
		int[][] pages = { { 0, 8 }, { 2, 1 }, { 4, 2 }, { 5, 3 }, { 6, 4 } };
		for (int[] page : pages) {
			select(page[0]);
			phone.press(Phone.LEFT_SOFT);
			assertEquals("item " + page[0], page[1], state());
			phone.paint();
			phone.press(Phone.RIGHT_SOFT);
			assertEquals("back from item " + page[0], 0, state());
		}

		select(4);
		// After FIRE on item 4, LEFT flips the music on or off.
		phone.press(Phone.FIRE);
		boolean music = (Boolean) Phone.call(phone.game(), "isMusicPlaying");
		phone.press(Phone.LEFT);
		assertEquals("the music page toggles the music", !music, Phone.call(phone.game(), "isMusicPlaying"));
		phone.press(Phone.RIGHT_SOFT);
	}

	@Test
	public void exitConfirmsThenTheMoreGamesPageQuits() {
		select(6);
		phone.press(Phone.LEFT_SOFT);
		phone.press(Phone.LEFT_SOFT);
		assertEquals("more games", 6, state());
		phone.press(Phone.RIGHT_SOFT);
		// RIGHT_SOFT on that page quits; the loop waits up to 2 seconds for the game canvas to be
		// dropped.
		for (int i = 0; i < 100 && Phone.get(phone.midlet, "gameCanvas") != null; i++) {
			phone.pause(20);
		}
		assertNull("the loop ended and MainMidlet.quit ran", Phone.get(phone.midlet, "gameCanvas"));
		phone.awaitEnd();
	}

	@Test
	public void gameChannelLinkEndsTheMidlet() {
		select(3);
		phone.press(Phone.LEFT_SOFT);
		phone.press(Phone.LEFT_SOFT);
		phone.awaitEnd();
	}

	@Test
	public void continueWithoutASaveSaysSo() {
		select(1);
		phone.press(Phone.LEFT_SOFT);
		assertEquals("无存储记录", 7, state());
		phone.paint();
		phone.press(Phone.FIRE);
		assertEquals(0, state());
	}

	@Test
	public void continueLoadsTheSavedStageAndCharacter() {
		phone.newGame();
		phone.beatWave();
		phone.untilIdle();
		// Switching to the second combo set before the gate lets the continue below show that the
		// saved character keeps it.
		phone.press('0');
		phone.walkToGate();
		phone.untilPlay();
		// RIGHT_SOFT opens the in-game menu and UP reaches its return-to-main-menu item, whose
		// confirmation comes up within 20 turns.
		phone.press(Phone.RIGHT_SOFT);
		phone.press(Phone.UP);
		phone.press(Phone.LEFT_SOFT);
		Object startMenu = Phone.get(phone.screen(), "screen");
		for (int i = 0; i < 20 && Phone.num(startMenu, "confirmMode") == 0; i++) {
			phone.tick();
		}
		phone.press(Phone.LEFT_SOFT);
		menu = phone.screen();
		assertEquals("MenuScreen", menu.getClass().getSimpleName());

		select(1);
		phone.press(Phone.LEFT_SOFT);
		phone.untilPlay();
		assertEquals("stage 2", 2, Phone.num(phone.game(), "savedLevel"));
		Object player = phone.player();
		assertSame("the second combo set, as saved", Phone.get(player, "secondaryKeys"), Phone.get(player, "activeKeys"));
	}

	@Test
	public void switchScreenOffersTheMusicQuestionAndTheRegionMap() {
		Object game = phone.game();
		Phone.call(game, "switchScreen", 0);
		assertEquals("SoundScreen", phone.screen().getClass().getSimpleName());
		phone.paint();
		phone.press(Phone.LEFT_SOFT);
		assertTrue((Boolean) Phone.call(game, "isMusicPlaying"));

		Phone.call(game, "switchScreen", 3);
		menu = phone.screen();
		Phone.call(game, "switchScreen", 5);
		assertEquals("MapScreen", phone.screen().getClass().getSimpleName());
		phone.paint();
		assertEquals(0, Phone.num(game, "savedLevel"));
		phone.press(Phone.UP);
		phone.press(Phone.UP);
		// Only the first two regions are open, so the second UP leaves savedLevel at 1.
		assertEquals("the first two regions are open", 1, Phone.num(game, "savedLevel"));
		phone.press(Phone.DOWN);
		assertEquals(0, Phone.num(game, "savedLevel"));
		phone.press(Phone.LEFT_SOFT);
		assertSame("back through 6", menu, phone.screen());
	}
}
