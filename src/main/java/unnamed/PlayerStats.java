/*
 * Declares what the game needs from an on-screen fighter. The fighter has a world position changed
 * by moveX and moveY and a separate screen position. It has state, command, mode and direction
 * values, an optional weapon sprite with its own coordinates, and hit boxes read by index. It also
 * has hit points changed through takeDamage, and a draw call onto an LCDUI Graphics.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract interface PlayerStats
{
  public abstract int getLevel();

  public abstract byte getFrame();

  public abstract void setDirection(byte mode);

  public abstract byte chooseCommand();

  public abstract int getSpeed();

  public abstract void moveX(int inc);

  public abstract int getPosY();

  public abstract boolean hasWeapon();

  public abstract int getScreenX();

  public abstract int getSide();

  public abstract void setStats(int level, int power);

  public abstract void reset();

  public abstract void setWeaponPosition(int x, int y);

  public abstract boolean isVisible();

  public abstract void setVisible(boolean visible);

  public abstract void setBounds(int targetX, int targetY, int posX, int posY);

  public abstract int getAnimation();

  /**
   * Takes the player's level as input, so the reward returned may depend on who defeated this
   * fighter.
   */
  public abstract int getExperienceReward(int playerLevel);

  public abstract int getBoxX(int box);

  public abstract int getBoxHeight(int box);

  public abstract int getBoxY(int box);

  /**
   * Gives how many hit boxes there are; the four getBox accessors each take a box index.
   */
  public abstract int getBoxCount();

  public abstract void draw(Graphics graphics);

  public abstract int getState();

  public abstract void setSide(int time);

  public abstract void setState(int state);

  public abstract int getWeaponX();

  public abstract int getAttack();

  public abstract int getScreenY();

  public abstract int getHp();

  /**
   * Takes the attack value and the damage amount as separate arguments, plus a flag for a critical
   * hit; wasCritical is the matching query.
   */
  public abstract void takeDamage(int attackValue, int damage, boolean critical);

  public abstract boolean wasCritical();

  public abstract void moveY(int inc);

  public abstract int getPosX();

  public abstract int getMaxHp();

  public abstract void setCommand(byte command);

  public abstract byte getCommand();

  public abstract int getBoxWidth(int box);

  public abstract byte getMode();

  public abstract void setDead(boolean dead);

  public abstract Sprite getWeapon();

  public abstract void setScreenPosition(int x, int y);

  public abstract boolean isDead();

  public abstract int getFrameCount();

  public abstract int getWeaponY();
}
