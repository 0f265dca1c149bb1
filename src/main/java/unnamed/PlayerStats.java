package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract interface PlayerStats
{
  public abstract int getGold();

  public abstract byte getLevel();

  public abstract void setState(byte paramByte);

  public abstract byte getCursor();

  public abstract int getSpeed();

  public abstract void setTarget(int paramInt);

  public abstract int getStamina();

  public abstract boolean isActive();

  public abstract int getRank();

  public abstract int getTime();

  public abstract void setPosition(int paramInt1, int paramInt2);

  public abstract void reset();

  public abstract void setOffset(int paramInt1, int paramInt2);

  public abstract boolean isOver();

  public abstract void setPaused(boolean paramBoolean);

  public abstract void setBounds(int paramInt1, int paramInt2, int paramInt3, int paramInt4);

  public abstract int getAnimation();

  public abstract int getLineLength(int paramInt);

  public abstract int getSkillLevel(int paramInt);

  public abstract int getSkillCost(int paramInt);

  public abstract int getSkillCooldown(int paramInt);

  public abstract int getCombo();

  public abstract void drawPanel(Graphics paramGraphics);

  public abstract int getFatigue();

  public abstract void setRound(int paramInt);

  public abstract void setGold(int paramInt);

  public abstract int getLives();

  public abstract int getAttack();

  public abstract int getWave();

  public abstract int getHp();

  public abstract void setVisible(int paramInt1, int paramInt2, boolean paramBoolean);

  public abstract boolean isReady();

  public abstract void setStage(int paramInt);

  public abstract int getSp();

  public abstract int getMaxHp();

  public abstract void setCursor(byte paramByte);

  public abstract byte getPage();

  public abstract int getItemCount(int paramInt);

  public abstract byte getMode();

  public abstract void setLocked(boolean paramBoolean);

  public abstract Sprite getInventory();

  public abstract void setSize(int paramInt1, int paramInt2);

  public abstract boolean isAlive();

  public abstract int getKills();

  public abstract int getScore();
}
