/*
 * Actor models one battle character: its combat stats, its map and screen position, and the
 * animation state shown through a sprite owned by the GameScreen. setStats derives every combat
 * value from level and power, and takeDamage lowers hp using the actor's range as a threshold. The
 * frame, animation and mode stored here are pushed onto the sprite by refresh before each draw,
 * because view() hands back a screen-owned sprite rather than one held by the actor. Subclasses
 * supply the behaviour through setCommand, reset and chooseCommand, which are empty or constant
 * here.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Actor {
	int level			= 1;
	private int power	= 0;

	int hp				= 100;
	int maxHp			= 100;

	int attack			= 5;
	private int defense	= 5;
	int experience			= 500;
	int range			= 5;
	int reach			= 5;
	int extraStat		= 0;

	int unusedCounter	= 0;

	int state			= 0;

	int pauseDuration	= 60;
	int pauseTimer		= pauseDuration;

	private int side;
	int bonusRate		= 0;
	boolean enabled		= true;

	private int frameDelay	= 11;
	boolean dead	= false;
	public byte mode	= 0;
	public byte command	= 0;

	int attackType		= 0;
	GameScreen screen;
	byte animation		= 0;
	private byte lastAnimation = 0;

	byte frame			= 0;
	private boolean visible = true;
	
	int posX;
	int posY;
	int targetX;
	int targetY;

	private int screenX;
	private int screenY;
	private boolean skipNextAdvance;

	private boolean locked = false;

	private byte lastCommand = 0;
	private byte lastMode	= 0;
	
	private int weaponX;
	private int weaponY;
	private byte extraLives = 0;
	private int lastDamage = 0;
	private boolean lastCritical = false;

	public Actor(byte side, GameScreen stage) {
		this.screen = stage;
		this.side = side;
	}
	
	/**
	 * Side -1 selects the screen's manSprite and any other side selects the enemySprite, so actors
	 * with the same kind of side draw through one shared instance.
	 */
	public final Sprite view() {
		switch (side) {
			case -1 :
				return screen.manSprite;

			default : 
				return screen.enemySprite;
		}
	}

	/**
	 * Integer division runs before the multiplications. For example, level 2 and power 10 give
	 * maxHp and hp 500+10*2*3=560, attack 20+2*6=32, defense 20+2*6=32 (10/4 is 2), range
	 * 10+1*6=16, reach 10+0=10, experience 6+1+2=9 and bonusRate 0.
	 */
	public final void setStats(int level,int power) {
		this.power = power;
		this.level = level;

		setMaxHp(500 + power * level * (level + 1));
		setHp(500 + power * level * (level + 1));

		attack	= 20 + power / 5 * level * (level + 1);
		defense	= 20 + power / 4 * level * (level + 1);
		range	= 10 + power / 10 * level * (level + 1);
		reach	= level * 5 + power / 20;
		experience	= (level * 3) + (power / 8) + level;
		bonusRate = level / 6;
	}

	public final int getLevel() {
		return level;
	}

	/**
	 * The result can be zero or negative once playerLevel reaches the experience value set by
	 * setStats.
	 */
	public final int getExperienceReward(int playerLevel) {
		return experience - playerLevel;
	}

	/**
	 * Damage passes through unchanged while attackValue is at most the range. Beyond that, the
	 * excess is added, and a critical hit also scales the sum by 3/2. With range 16, attackValue
	 * 20 and damage 10, a normal hit deals 14 and a critical one deals 3*14/2=21. lastDamage and
	 * lastCritical keep the result for later reads.
	 */
	public final void takeDamage(int attackValue, int damage, boolean critical) {
		if (critical) {
			if (attackValue <= getRange()) {
				hp -= damage;
				lastDamage = damage;
			} else {
				lastDamage = 3 * (damage + attackValue - getRange()) / 2;
				hp -= lastDamage;
			}
		} else {
			if (attackValue <= getRange()) {
				hp -= damage;
				lastDamage = damage;
			} else {
				hp -= damage + attackValue - getRange();
				lastDamage = damage + attackValue - getRange();
			}
		}
		lastCritical = critical;
	}

	public final boolean wasCritical() {
		return lastCritical;
	}

	public final int getLastDamage() {
		return lastDamage;
	}

	public final int getHp() {
		return hp;
	}

	public void setHp(int hp) {
		this.hp = hp;
	}

	public int getAttack() {
		return attack;
	}

	public final int getSpeed() {
		return defense;
	}

	public int getRange() {
		return range;
	}

	public final void setPosX(int posX1) {
		posX = posX1;
	}


	public final void setPosY(int posY1) {
		posY = posY1;
	}

	public final int getPosX() {
		return posX;
	}

	public final int getPosY() {
		return posY;
	}

	public final void moveX(int inc) {
		posX += inc;
	}

	public final void moveY(int inc) {
		posY += inc;
	}

	public final void setDead(boolean dead) {
		this.dead = dead;
	}

	/**
	 * Requesting state 8 grants one extra life, which useExtraLife later spends, and stores state
	 * 1 instead of 8.
	 */
	public void setState(int state) {
		switch (state) {
			case 8 : 
				extraLives++;
			state = 1;
		}
		this.state = state;
	}

	public final int getState() {
		return state;
	}

	public final boolean isDead() {
		return dead;
	}

	public final byte getCommand() {
		return command;
	}

	public final void setDirection(byte mode) {
		this.mode = mode;
		view().setDirection(this.mode);
	}

	/**
	 * The sprite shows only two directions: 2 when mode is 2, and 0 for every other mode value.
	 */
	public final void syncMode() {
		if (mode == 2) {
			if (view().getDirection() != 2) {
				view().setDirection(2);
			}
		} else if (view().getDirection() != 0) {
			view().setDirection(0);
		}
	}

	public final void setBounds(int targetX, int targetY, int posX, int posY) {
		this.targetX = targetX;
		this.targetY = targetY;

		this.posX = posX;
		this.posY = posY;
	}

	public byte chooseCommand() {
		return 0;
	}

	public final void setSide(int time) {
		side = 0;
	}

	public final int getSide() {
		return side;
	}

	public void setMaxHp(int maxHp) {
		this.maxHp = maxHp;
	}

	public int getMaxHp() {
		return maxHp;
	}

	public final void setScreenPosition(int x,int y) {
		screenX = x;
		screenY = y;
		refresh();
	}

	public final int getScreenX() {
		return screenX;
	}

	public final int getScreenY() {
		return screenY;
	}

	public final int getBoxCount() {
		return view().getBoxCount();
	}

	public final int getAnimation() {
		return animation;
	}

	/**
	 * A nonzero animation restarts at frame 0 and sets skipNextAdvance, so the next advanceFrame
	 * call leaves frame 0 on screen for one more tick. Animation 0 keeps the current frame and
	 * flag.
	 */
	public final void setAnimation(byte ani) {
		if (ani != 0) {
			animation = 0;
			frame = 0;
			skipNextAdvance = true;
		}
		animation = ani;
	}

	public final byte getFrame() {
		return frame;
	}

	public final void draw(Graphics graphics) {
		refresh();
		if (visible) {
			view().draw(graphics);
		}
	}
	
	/**
	 * Because the sprite may be shared, its position, action, direction and frame are all
	 * reapplied here. A frame left past the end of a shorter action is clamped back to 0 before
	 * being shown.
	 */
	public final void refresh() {
		view().setPosition(screenX,screenY);
		view().playAction(animation);
		view().setDirection(mode);
		if (frame > (byte) (view().frameCount() - 1)) {
			frame = 0;
		}
		view().setFrame(frame);
		syncMode();
	}

	public final byte getMode() {
		return mode;
	}

	public final int getBoxX(int box) {
		return view().getBoxX(box);
	}

	public final int getBoxWidth(int box) {
		return view().getBoxWidth(box);
	}

	public final int getBoxHeight(int box) {
		return view().getBoxHeight(box);
	}

	public final int getBoxY(int box) {
		return view().getBoxY(box);
	}

	public final int getFrameCount() {
		return view().frameCount();
	}

	public final void setVisible(boolean visible) {
		this.visible = visible;
	}

	public final boolean isVisible() {
		return visible;
	}

	/**
	 * The frame wraps modulo the sprite's frame count, so a count of zero would throw
	 * ArithmeticException.
	 */
	public final void advanceFrame() {
		if (!skipNextAdvance) {
			frame++;
			frame %= view().frameCount();
			return;
		}
		skipNextAdvance = false;
	}

	/**
	 * Spending a life calls setStats again with the stored level and power, which restores hp to
	 * maxHp, and then returns to state 1. It returns false and changes nothing when no lives
	 * remain.
	 */
	protected final boolean useExtraLife() {
		if (extraLives > 0) {
			extraLives--;
			setStats(level, power);
			setState(1);
			return true;
		}
		return false;
	}

	public void setCommand(byte command) {
	}

	public void reset() {
	}

	public final boolean hasWeapon() {
		return false;
	}

	public final void setWeaponPosition(int x,int y) {
		weaponX = x;
		weaponY = y;

		getWeapon().setPosition(weaponX,weaponY);
		getWeapon().playAction(0);
		getWeapon().setFrame(0);
		getWeapon().setPosition(weaponX,weaponY);
		getWeapon().setFrame(0);
		getWeapon().setDirection(0);
	}

	public final int getWeaponY() {
		return 0;
	}

	public final int getWeaponX() {
		return 0;
	}

	public final Sprite getWeapon() {
		switch (side) {
			case 0 :
				return null;

			case 1 :
				return null;

			case 2 :
				return null;

			case 3 :
				return null;

			case 4 :
				return null;

			case 5 :
				return null;

			case 6 :
				return null;

			case 7 :
				return null;

			case 8 :
				return null;

			case 9 :
				return null;

			case 10 :
				return null;

			case 11 :
				return null;
		}
		return screen.manSprite;
	}
}
