/*
 * Tests stages through the Phone harness: a new game loading stage 1, walking against walls with
 * the view following, losing at zero HP and retrying, and clearing every gate up to the last stage
 * while progress is saved.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The stages, walking over them, losing and clearing them. */
public class StageTest {
	private Phone phone = Phone.startGame();

	/**
	 * Columns are 4 pixels wide and rows 8 high, so posX 14 is column 3 and posY 50 is row 6.
	 */
	private int col() {
		return Phone.intCall(phone.player(), "getPosX") >> 2;
	}

	private int row() {
		return Phone.intCall(phone.player(), "getPosY") >> 3;
	}

	private int viewX() {
		return ((int[]) Phone.get(phone.screen(), "viewPos"))[0];
	}

	@Test
	public void newGameLoadsStageOneAndPlaysOnTheStartTile() {
		phone.press(Phone.LEFT_SOFT);
		phone.press(Phone.LEFT_SOFT);
		assertEquals("GameScreen", phone.screen().getClass().getSimpleName());
		assertEquals("loading", 0, phone.mode());
		// Ten turns into loading, the bar's red fill has reached x 40.
		phone.tick(10);
		assertEquals("the loading bar", 0xff0000, phone.pixel(40, 138));
		phone.untilMode(10, 100);
		phone.untilMode(2, 100);
		assertEquals(1, Phone.num(phone.game(), "savedLevel"));
		int[][][] layers = (int[][][]) Phone.get(Phone.get(phone.screen(), "map"), "layers");
		// Layer 1 marks the player's start with tile 9.
		assertEquals("the start tile", 9, layers[1][col()][row()]);
	}

	@Test
	public void playerWalksTurnsIsStoppedByWallsAndTheMapScrolls() {
		phone.newGame();
		Object player = phone.player();
		int col = col();
		phone.walk(Phone.RIGHT, 4);
		assertTrue(col() > col);
		assertEquals("faces right", 0, Phone.num(player, "mode"));
		col = col();
		phone.walk(Phone.LEFT, 4);
		assertTrue(col() < col);
		assertEquals("faces left", 2, Phone.num(player, "mode"));
		int row = row();
		phone.walk(Phone.DOWN, 4);
		assertTrue(row() > row);
		// Forty turns up would go far past, but a wall stops the player at row 6.
		phone.walk(Phone.UP, 40);
		assertEquals("the wall above row 6 stops it", 6, row());
		phone.beatWave();
		int view = viewX();
		phone.walk(Phone.RIGHT, 20);
		assertTrue("the view follows", viewX() > view);
	}

	private void loseTheStage() {
		// Standing in the enemy's reach, the player takes blows until its HP runs out, within
		// 30000 turns.
		phone.walk(Phone.RIGHT, 7);
		for (int i = 0; i < 30000 && phone.mode() == 2; i++) {
			phone.tick();
		}
		assertEquals("lost", 6, phone.mode());
		assertEquals(0, Phone.intCall(phone.player(), "getHp"));
		phone.paint();
		assertEquals("the lost screen", 0x902020, phone.pixel(88, 60));
	}

	@Test
	public void atNoHpTheLostScreenRetriesTheStageOrReturnsToTheMainMenu() {
		phone.newGame();
		loseTheStage();
		phone.press(Phone.LEFT_SOFT);
		phone.untilPlay();
		assertEquals("stage 1 again", 1, Phone.num(phone.game(), "savedLevel"));
		// A retry resets the player to column 3 and brings back the one enemy.
		assertEquals("from the start tile", 3, col());
		assertEquals("with its wave", 1, phone.enemies().size());
		assertTrue(Phone.intCall(phone.player(), "getHp") > 0);
		loseTheStage();
		phone.press(Phone.RIGHT_SOFT);
		assertEquals("MenuScreen", phone.screen().getClass().getSimpleName());
	}

	@Test
	public void gatesLoadTheNextStagesAndSaveUntilTheLastIsCleared() {
		phone.newGame();
		for (int stage = 1; stage < 10; stage++) {
			phone.beatWave();
			phone.walkToGate();
			phone.untilPlay();
			assertEquals(stage + 1, Phone.num(phone.game(), "savedLevel"));
			int[] character = (int[]) Phone.call(phone.game(), "loadLevelData");
			assertNotNull("the character is saved", character);
			assertEquals(Phone.intCall(phone.player(), "getLevel"), character[0]);
			// Clearing savedLevel first makes loadProgress prove the level was stored, not just
			// kept in the field.
			Phone.set(phone.game(), "savedLevel", 0);
			assertTrue((Boolean) Phone.call(phone.game(), "loadProgress"));
			assertEquals("the progress is saved", stage + 1, Phone.num(phone.game(), "savedLevel"));
		}
		assertTrue("experience has raised the level", Phone.intCall(phone.player(), "getLevel") > 1);
		assertTrue("and the stats", Phone.intCall(phone.player(), "getMaxHp") > 120);
		phone.beatWave();
		// Beating the tenth stage's wave ends the game in mode 11 within 10 turns; key 5 then
		// returns to the main menu.
		phone.untilMode(11, 10);
		phone.paint();
		phone.press('5');
		assertEquals("MenuScreen", phone.screen().getClass().getSimpleName());
	}
}
