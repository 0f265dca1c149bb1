package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Actor {
	int level			= 1;
	private int power	= 0;

	int hp				= 100;
	int maxHp			= 100;

	int attack			= 5;
	private int defense	= 5;
	int speed			= 500;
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
	boolean selected	= false;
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

	private int tileX;
	private int tileY;
	private boolean skipNextAdvance;

	private boolean locked = false;

	private byte lastCommand = 0;
	private byte lastMode	= 0;
	
	private int destX;
	private int destY;
	private byte queuedAttacks = 0;
	private int lastDamage = 0;
	private boolean lastBlocked = false;

	public Actor(byte side, GameScreen stage) {
		this.screen = stage;
		this.side = side;
	}
	
	public final Sprite view() {
		switch (side) {
			case -1 :
				return screen.manSprite;

			default : 
				return screen.enemySprite;
		}
	}

	public final void setPosition(int level,int sp) {
		this.power = sp;
		this.level = level;

		setMaxHp(500 + sp * level * (level + 1));
		setHp(500 + sp * level * (level + 1));

		attack	= 20 + sp / 5 * level * (level + 1);
		defense	= 20 + sp / 4 * level * (level + 1);
		range	= 10 + sp / 10 * level * (level + 1);
		reach	= level * 5 + sp / 20;
		speed	= (level * 3) + (sp / 8) + level;
		bonusRate = level / 6;
	}

	public final int getGold() {
		return level;
	}

	public final int getLineLength(int distance) {
		return speed - distance;
	}

	public final void setVisible(int distance, int damage, boolean canStrike) {
		if (canStrike) {
			if (distance <= getRange()) {
				hp -= damage;
				lastDamage = damage;
			} else {
				lastDamage = 3 * (damage + distance - getRange()) / 2;
				hp -= lastDamage;
			}
		} else {
			if (distance <= getRange()) {
				hp -= damage;
				lastDamage = damage;
			} else {
				hp -= damage + distance - getRange();
				lastDamage = damage + distance - getRange();
			}
		}
		lastBlocked = canStrike;
	}

	public final boolean isReady() {
		return lastBlocked;
	}

	public final int getSkillPoints() {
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

	public final void setSp(int posX1) {
		posX = posX1;
	}


	public final void setStamina(int posY1) {
		posY = posY1;
	}

	public final int getSp() {
		return posX;
	}

	public final int getStamina() {
		return posY;
	}

	public final void setTarget(int inc) {
		posX += inc;
	}

	public final void setStage(int inc) {
		posY += inc;
	}

	public final void setLocked(boolean lock) {
		selected = lock;
	}

	public void setGold(int state) {
		switch (state) {
			case 8 : 
				queuedAttacks++;
			state = 1;
		}
		this.state = state;
	}

	public final int getFatigue() {
		return state;
	}

	public final boolean isAlive() {
		return selected;
	}

	public final byte getPage() {
		return command;
	}

	public final void setState(byte mode) {
		this.mode = mode;
		view().setDirection(this.mode);
	}

	public final void syncMode() {
		if (mode == 2) {
			if (view().getDirection() != 2) {
				view().setDirection((byte) 2);
			}
		} else if (view().getDirection() != 0) {
			view().setDirection((byte) 0);
		}
	}

	public final void setBounds(int targetX, int targetY, int posX, int posY) {
		this.targetX = targetX;
		this.targetY = targetY;

		this.posX = posX;
		this.posY = posY;
	}

	public byte getCursor() {
		return 0;
	}

	public final void setRound(int time) {
		side = 0;
	}

	public final int getTime() {
		return side;
	}

	public void setMaxHp(int maxHp) {
		this.maxHp = maxHp;
	}

	public int getMaxHp() {
		return maxHp;
	}

	public final void setSize(int rank,int wave) {
		tileX = rank;
		tileY = wave;
		refresh();
	}

	public final int getRank() {
		return tileX;
	}

	public final int getWave() {
		return tileY;
	}

	public final int getCombo() {
		return view().getPower();
	}

	public final int getAnimation() {
		return animation;
	}

	public final void setAnimation(byte ani) {
		if (ani != 0) {
			animation = 0;
			frame = 0;
			skipNextAdvance = true;
		}
		animation = ani;
	}

	public final byte getLevel() {
		return frame;
	}

	public final void drawPanel(Graphics graphics) {
		refresh();
		if (visible) {
			view().draw(graphics);
		}
	}
	
	public final void refresh() {
		view().setPosition(tileX,tileY);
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

	public final int getSkillLevel(int anim) {
		return view().getBoxX(anim);
	}

	public final int getItemCount(int status) {
		return view().getBoxWidth(status);
	}

	public final int getSkillCost(int anim) {
		return view().getBoxHeight(anim);
	}

	public final int getSkillCooldown(int anim) {
		return view().getBoxY(anim);
	}

	public final int getKills() {
		return view().frameCount();
	}

	public final void setPaused(boolean visible) {
		this.visible = visible;
	}

	public final boolean isOver() {
		return visible;
	}

	public final void advanceFrame() {
		if (!skipNextAdvance) {
			frame++;
			frame %= view().frameCount();
			return;
		}
		skipNextAdvance = false;
	}

	protected final boolean consumeQueuedAttack() {
		if (queuedAttacks > 0) {
			queuedAttacks--;
			setPosition(level, power);
			setGold(1);
			return true;
		}
		return false;
	}

	public void setCursor(byte page) {
	}

	public void reset() {
	}

	public final boolean isActive() {
		return false;
	}

	public final void setOffset(int visible,int posX) {
		destX = visible;
		destY = posX;

		getInventory().setPosition(destX,destY);
		getInventory().playAction((byte) 0);
		getInventory().setFrame((byte) 0);
		getInventory().setPosition(destX,destY);
		getInventory().setFrame((byte) 0);
		getInventory().setDirection((byte) 0);
	}

	public final int getScore() {
		return 0;
	}

	public final int getLives() {
		return 0;
	}

	public final Sprite getInventory() {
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
