package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract interface PlayerStats
{
  public abstract int getLevel();

  public abstract byte getFrame();

  public abstract void setDirection(byte paramByte);

  public abstract byte chooseCommand();

  public abstract int getSpeed();

  public abstract void moveX(int paramInt);

  public abstract int getPosY();

  public abstract boolean isActive();

  public abstract int getScreenX();

  public abstract int getSide();

  public abstract void setStats(int paramInt1, int paramInt2);

  public abstract void reset();

  public abstract void setOffset(int paramInt1, int paramInt2);

  public abstract boolean isVisible();

  public abstract void setVisible(boolean paramBoolean);

  public abstract void setBounds(int paramInt1, int paramInt2, int paramInt3, int paramInt4);

  public abstract int getAnimation();

  public abstract int getExperienceReward(int paramInt);

  public abstract int getBoxX(int paramInt);

  public abstract int getBoxHeight(int paramInt);

  public abstract int getBoxY(int paramInt);

  public abstract int getBoxCount();

  public abstract void draw(Graphics paramGraphics);

  public abstract int getState();

  public abstract void setSide(int paramInt);

  public abstract void setState(int paramInt);

  public abstract int getLives();

  public abstract int getAttack();

  public abstract int getScreenY();

  public abstract int getHp();

  public abstract void takeDamage(int paramInt1, int paramInt2, boolean paramBoolean);

  public abstract boolean wasCritical();

  public abstract void moveY(int paramInt);

  public abstract int getPosX();

  public abstract int getMaxHp();

  public abstract void setCommand(byte paramByte);

  public abstract byte getCommand();

  public abstract int getBoxWidth(int paramInt);

  public abstract byte getMode();

  public abstract void setDead(boolean paramBoolean);

  public abstract Sprite getInventory();

  public abstract void setScreenPosition(int paramInt1, int paramInt2);

  public abstract boolean isDead();

  public abstract int getFrameCount();

  public abstract int getScore();
}
