/*
 * Plays stage 1 through the Phone harness and checks reach and facing for blows, combo chaining,
 * the energy that magic and the combo switch spend, experience for a kill and damage from enemy
 * blows.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Fights on stage 1, whose script sends one enemy five columns right of the player; it stands
 * idle for its first 20 turns.
 */
public class FightTest {
	private Phone phone;
	private Object player;
	private Object enemy;

	/**
	 * Each test starts a fresh MIDlet on a new game and keeps the player and the script's one
	 * enemy.
	 */
	private void play() {
		phone = Phone.startGame();
		phone.newGame();
		player = phone.player();
		enemy = phone.enemies().elementAt(0);
	}

	private int hp(Object actor) {
		return Phone.intCall(actor, "getHp");
	}

	private int command() {
		return Phone.num(player, "command");
	}

	@Test
	public void blowLandsOnAnEnemyInReachNotOnOneOutOfReach() {
		play();
		int full = hp(enemy);
		phone.press(Phone.FIRE);
		phone.tick(6);
		assertEquals("out of reach", full, hp(enemy));
		// Seven turns of walking right bring the player within a blow's reach of the enemy.
		phone.walk(Phone.RIGHT, 7);
		phone.press(Phone.FIRE);
		phone.tick(3);
		assertTrue("in reach, facing it", hp(enemy) < full);
		assertTrue("its head and HP bar show", Phone.num(phone.screen(), "hitTimer") > 0);
		assertEquals("the head bar is drawn", 0x303030, phone.pixel(93, 2));
	}

	@Test
	public void blowFacingLeftLandsOnTheEnemyInFrontNotBehind() {
		play();
		// Twelve turns right take the player past the enemy, so it is behind while the player
		// still faces right.
		phone.walk(Phone.RIGHT, 12);
		int full = hp(enemy);
		phone.press(Phone.FIRE);
		phone.tick(2);
		assertEquals("behind the player", full, hp(enemy));
		phone.untilIdle();
		phone.press(Phone.LEFT);
		assertEquals("turned left", 2, Phone.num(player, "mode"));
		phone.press(Phone.FIRE);
		phone.tick(3);
		assertTrue("in front of the player", hp(enemy) < full);
	}

	@Test
	public void comboChainsWhileFireIsPressedInTime() {
		play();
		byte[] keys = (byte[]) Phone.get(player, "activeKeys");
		phone.press(Phone.FIRE);
		assertEquals(7, command());
		phone.press(Phone.FIRE);
		assertEquals(8, command());
		for (int step = 9; step <= 11; step++) {
			// Each further press must come while the previous blow plays, so the loop waits, up to
			// 20 turns, for the animation that keys[step - 8] names: keys[1] before command 9, up
			// to keys[3] before command 11.
			for (int i = 0; i < 20 && Phone.intCall(player, "getAnimation") != keys[step - 8]; i++) {
				phone.tick();
			}
			phone.press(Phone.FIRE);
			assertEquals(step, command());
		}
		for (int i = 0; i < 20 && Phone.intCall(player, "getAnimation") != keys[4]; i++) {
			phone.tick();
		}
		assertEquals("the finishing blow plays", keys[4], Phone.intCall(player, "getAnimation"));
	}

	@Test
	public void killedEnemyDisappearsAndGivesExperience() {
		play();
		phone.beatWave();
		assertEquals("its worth (4 at level 1) less the player's level", 3, Phone.intCall(player, "getExperience"));
	}

	@Test
	public void magicSpendsEnergyAndHitsTheEnemiesItCovers() {
		play();
		int full = hp(enemy);
		phone.press('3');
		// Key 3 casts at once, taking 20 from the 60 that a new game starts with.
		assertEquals(60 - 20, Phone.intCall(player, "getMp"));
		phone.tick(12);
		assertTrue("out of reach of a blow, yet hit", hp(enemy) < full);
		phone.tick(10);
		assertFalse("the magic ends with its last frame", (Boolean) Phone.get(phone.screen(), "magicActiveA"));
	}

	@Test
	public void withoutEnoughEnergyNothingIsCast() {
		play();
		// These three actions together use up all the energy, so the cast below finds too little
		// and the command stays 0.
		for (int key : new int[] { '1', '9', '7' }) {
			phone.press(key);
			assertTrue(command() != 0);
			phone.untilIdle();
		}
		assertEquals(0, Phone.intCall(player, "getMp"));
		phone.press('3');
		assertEquals(0, command());
	}

	@Test
	public void zeroSwitchesTheComboSetForStamina() {
		play();
		Object primary = Phone.get(player, "primaryKeys");
		Object secondary = Phone.get(player, "secondaryKeys");
		assertSame(primary, Phone.get(player, "activeKeys"));
		phone.press('0');
		assertSame(secondary, Phone.get(player, "activeKeys"));
		// 80 is what remains after the 10 for switching and the 10 for the blow the switch starts.
		assertEquals("10 to switch, 10 for the blow it starts", 80, Phone.intCall(player, "getStamina"));
		phone.untilIdle();
		phone.press('0');
		assertSame(primary, Phone.get(player, "activeKeys"));
	}

	@Test
	public void enemyBlowsHurtThePlayer() {
		play();
		phone.walk(Phone.RIGHT, 7);
		int full = hp(player);
		// The enemy idles for its first 20 turns, so the loop runs until its first blow lands,
		// giving up after 5000 turns.
		for (int i = 0; i < 5000 && hp(player) == full; i++) {
			phone.tick();
		}
		assertTrue(hp(player) < full);
	}
}
