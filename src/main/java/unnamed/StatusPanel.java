/*
 * Paints a character status page over a 176 by 208 area from the current values of game.player,
 * and goes back to the previous game mode on one key. Each paint reads level, hp, mp, attack,
 * range, defense and turns, draws them as digits cut from the number strip that GameScreen
 * supplies, and draws bars for hp, mp and experience. Every position is a fixed pixel coordinate
 * shifted vertically by offsetY. drawX and drawY act as a cursor that moves 7 pixels right after
 * each digit. Nothing here is updated between frames, so update and onHide do nothing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class StatusPanel
  implements Screen
{
  /**
   * Source of the player values, the number strip and the mode switch that keyPressed uses.
   */
  private GameScreen game;
  private Image faceImage;
  private int counter = 0;
  /**
   * Added to every y coordinate in paint, so the whole panel moves by changing this one value; at
   * -26 the portrait drawn at offsetY + 29 lands at y 3.
   */
  private int offsetY;
  /**
   * Cursor for paint: it is reset to the start of each field, then advanced 7 pixels after every
   * digit so the next digit sits to its right.
   */
  private int drawX;
  private int drawY;
  
  /**
   * paint dereferences game with no null check, so the GameScreen passed here must be non-null and
   * have its player and number strip ready before the first paint.
   */
  public StatusPanel(GameScreen gameScreen)
  {
    offsetY = -26;
    String[][] arrayOfString1 = { 
      {"\u4e00\u95ea", "\u4f7f\u7528\u75be\u5982\u98ce\u7684\u5c45\u5408\u5251\u6cd5\uff0c\u77ac\u95f4\u5c06\u654c\u4eba\u524a\u6210\u70c2\u6ce5\u3002"}, 
      {"\u6254\u70b8\u5f39", "\u6295\u51fa\u7528\u9ed1\u706b\u836f\u914d\u5236\u7684\u70b8\u5f39\uff0c\u628a\u654c\u4eba\u70b8\u5f97\u7070\u98de\u70df\u706d\u3002"}, 
      {"\u65cb\u8f6c\u94c1\u9524", "\u6325\u52a8\u624b\u4e2d\u7684\u94c1\u9524\u52c7\u5f80\u76f4\u51b2\uff0c\u6740\u5165\u65e0\u4eba\u4e4b\u5883\u3002"},
      {"\u706d\u9a91\u5929\u706b", "\u4ece\u5929\u800c\u964d\u7684\u5723\u706b\uff0c\u7528\u4ee5\u4fdd\u62a4\u81ea\u8eab\u7684\u5b89\u5168\u3002"}, 
      {"\u843d\u96f7\u6668\u660e", "\u5929\u8c34\u822c\u7684\u843d\u96f7\uff0c\u7ed9\u4e88\u654c\u4eba\u8fc7\u7535\u822c\u7684\u89e6\u75db\u3002"}, 
      {"\u8d85\u4e00\u95ea", "\u7a76\u7ea7\u7684\u5c45\u5408\u5251\u6cd5\uff0c\u6740\u4eba\u4e8e\u65e0\u5f62\u3002"}, 
      {"\u8fde\u7eed\u7206\u5f39", "\u8fde\u7eed\u7684\u6b7b\u4ea1\u7206\u5f39\uff0c\u5c06\u6218\u573a\u53d8\u4e3a\u4e00\u7247\u706b\u6d77\u3002"},
      {"\u706d\u9a91\u964d\u707e", "\u7528\u6765\u81ea\u5730\u72f1\u7684\u6076\u9b54\u5217\u706b\uff0c\u628a\u4e00\u5207\u70e7\u6210\u7126\u571f\u3002"}, 
      {"\u843d\u96f7\u907f\u90aa", "\u6700\u9ad8\u7ea7\u522b\u7684\u5929\u8c34\uff0c\u6765\u81ea\u795e\u7684\u7535\u5149\u88c1\u51b3\u3002"}, 
      {"\u795e\u57df\u4e71\u821e", "\u773c\u82b1\u7f2d\u4e71\u7684\u7eda\u4e3d\u4e71\u821e\u3002"} };
    String[] arrayOfString2 = { "\u6a2a\u65a9\uff1a\u6a2a\u5411\u65a9\u51fb\u6280\u3002", 
      "\u7eb5\u65a9\uff1a\u5927\u529b\u91cd\u65a9\u3002", 
      "\u7fd4\u65a9\uff1a\u6311\u51fb\u6280\u3002", 
      "\u4fa7\u5288\uff1a\u56de\u8eab\u4fa7\u5288\u3002", 
      "\u7a7f\u523a\uff1a\u731b\u70c8\u7a81\u523a\u3002", 
      "\u65ad\u672b\u6d6e\u5c18\uff1a\u8df3\u91cd\u65a9\u3002", 
      "\u65ad\u672b\u7a81\u523a\uff1a\u4e71\u821e\u6280\u3002", 
      "\u65ad\u672b\u94c1\u9524\uff1a\u94c1\u9524\u51fb\u98de\u3002", 
      "\u65ad\u672b\u8d64\u708e\uff1a\u8d64\u708e\u7bad\u77e2\u3002" };
    String[][] arrayOfString3 = { 
      {"\u5bfb\u627e\u7075\u829d\u8349", "\u795e\u79d8\u68ee\u6797", "\u6536\u96c65\u682a\u7075\u829d\u8349\u3002", " "}, 
      {"\u5bfb\u627e\u7b2c\u4e00\u5251\u5ba2", "\u8759\u8760\u5c71\u6d1e", "\u5bfb\u627e\u5929\u4e0b\u7b2c\u4e00\u5251\u5ba2\u3002", " "}, 
      {"\u8d64\u708e\u4e4b\u5251", "\u8759\u8760\u5c71\u6d1e", "\u6536\u96c6\u795e\u5251\u6b63\u4e49\u3001\u4e91\u6bcd\u6212\u77f3\u3001\u7ea2\u6c34\u6676\u3002", "\u795e\u5251\u708e\u9b54"}, 
      {"\u5b64\u5c9b\u4e4b\u72fc", "\u5bd2\u51b0\u5b64\u5c9b", "\u83b7\u5f975\u4e2a\u72fc\u7259", "\u6218\u795e\u4e4b\u9b42"}, 
      {"\u6d88\u706d\u5927\u9b54\u738b", "\u6076\u9b54\u57ce\u5821", "\u4e0e\u5927\u9b54\u738b\u51b3\u4e00\u6b7b\u6218\u3002", " "} };
    
    game = gameScreen;
    // Kept for the portrait at the top of paint, which skips drawing if this is null.
    faceImage = BaseGraphics.loadImage("/face_s.png");
    BaseGraphics.loadImage("/face_int.png");
  }
  
  /**
   * The panel caches nothing that would need releasing on hide or refreshing each tick; paint
   * reads live values every time.
   */
  public final void onHide() {}
  
  public final void update() {}
  
  /**
   * Each numeric field draws its digits left to right and skips leading zeros by testing the value
   * against 999, 99 and 9 before drawing the thousands, hundreds and tens digits. The units digit
   * is drawn whenever the value is zero or more, so 0 shows as "0" and a negative value shows
   * nothing.
   */
  public final void paint(Graphics g)
  {
    // If faceImage is null, only the portrait is skipped; the numbers and bars still draw.
    if (faceImage != null) {
      g.drawImage(faceImage, 0, offsetY + 29, 0);
    }
    
    // The number image is a strip of 12 glyphs; each digit is drawn by clipping one glyph cell
    drawX = 118;
    drawY = 37;
    // The strip is drawn shifted left by digit times the cell width, so the clipped cell at drawX
    // shows exactly that glyph. For example, with a 120-pixel strip the cell is 10 wide; for level
    // 37 the tens digit 3 puts the strip at 118 - 30 = 88, and the clip 118 to 128 shows strip
    // pixels 30 to 39.
    if (game.player.getLevel() > 9) {
      g.setClip(
        drawX, offsetY + drawY, 
        game.getNumberImage().getWidth() / 12, 
        game.getNumberImage().getHeight());
      g.drawImage(game.getNumberImage(), 
        drawX - game.player.getLevel() % 100 / 10 * 
        (game.getNumberImage().getWidth() / 12), offsetY + drawY, 0);
      drawX += 7;
    }
    
    // The level field has only tens and units positions, so a level of 100 or more shows just its
    // last two digits.
    if (game.player.getLevel() >= 0) {
      g.setClip(
        drawX, offsetY + drawY, 
        game.getNumberImage().getWidth() / 12, 
        game.getNumberImage().getHeight());
      g.drawImage(game.getNumberImage(), 
        drawX - game.player.getLevel() % 10 * 
        (game.getNumberImage().getWidth() / 12), offsetY + drawY, 0);
      drawX += 7;
    }
    
    drawX = 108;
    drawY = 52;
    // Worked example for hp 305: the thousands test fails, then 3 is drawn at x 108, 0 at 115 and
    // 5 at 122. An inner zero is kept because each later test checks the whole value, not the
    // digit.
    if (game.player.getHp() > 999) {
      g.setClip(
        drawX, offsetY + drawY, 
        game.getNumberImage().getWidth() / 12, 
        game.getNumberImage().getHeight());
      g.drawImage(game.getNumberImage(), 
        drawX - game.player.getHp() / 1000 * 
        (game.getNumberImage().getWidth() / 12), offsetY + drawY, 0);
      drawX += 7;
    }
    
    if (game.player.getHp() > 99) {
      g.setClip(
        drawX, offsetY + drawY, 
        game.getNumberImage().getWidth() / 12, 
        game.getNumberImage().getHeight());
      g.drawImage(game.getNumberImage(), 
        drawX - game.player.getHp() % 1000 / 100 * 
        (game.getNumberImage().getWidth() / 12), offsetY + drawY, 0);
      drawX += 7;
    }
    
    if (game.player.getHp() > 9) {
      g.setClip(
        drawX, offsetY + drawY, 
        game.getNumberImage().getWidth() / 12, 
        game.getNumberImage().getHeight());
      g.drawImage(game.getNumberImage(), 
        drawX - game.player.getHp() % 100 / 10 * 
        (game.getNumberImage().getWidth() / 12), offsetY + drawY, 0);
      drawX += 7;
    }
    
    if (game.player.getHp() >= 0) {
      g.setClip(
        drawX, offsetY + drawY, 
        game.getNumberImage().getWidth() / 12, 
        game.getNumberImage().getHeight());
      g.drawImage(game.getNumberImage(), 
        drawX - game.player.getHp() % 10 * 
        (game.getNumberImage().getWidth() / 12), offsetY + drawY, 0);
      drawX += 7;
    }
    
    drawX = 80;
    drawY = 65;
    // The clip must be reset here because the last digit left it set to a single glyph cell;
    // without this reset the bar lines would be cut to that narrow box.
    g.setClip(0, 0, 176, 208);
    // The bar runs right from x 80 by the length GameScreen.scaleValue gives for hp, maxHp and 83.
    // The guard means no line is drawn at zero or negative hp, rather than a one-pixel dot.
    if (game.player.getHp() > 0) {
      g.setColor(14295809);
      g.drawLine(
        drawX, offsetY + drawY, 
        drawX + GameScreen.scaleValue(game.player.getHp(), 
        game.player.getMaxHp(), 83), offsetY + drawY);
      
      g.setColor(14295809);
      g.drawLine(
        drawX, offsetY + drawY + 1, 
        drawX + GameScreen.scaleValue(game.player.getHp(), 
        game.player.getMaxHp(), 83), offsetY + drawY + 1);
      
      // Three stacked one-pixel lines make the bar 3 pixels tall; the bottom row uses a different
      // colour from the two above it.
      g.setColor(9180160);
      g.drawLine(
        drawX, offsetY + drawY + 2, 
        drawX + GameScreen.scaleValue(game.player.getHp(), 
        game.player.getMaxHp(), 83), offsetY + drawY + 2);
    }
    
    // MP digits use the same layout and leading-zero rules as hp, one row lower.
    drawX = 108;
    drawY = 70;
    if (game.player.getMp() > 999) {
      g.setClip(
        drawX, offsetY + drawY, 
        game.getNumberImage().getWidth() / 12, 
        game.getNumberImage().getHeight());
      g.drawImage(game.getNumberImage(), 
        drawX - game.player.getMp() / 1000 * 
        (game.getNumberImage().getWidth() / 12), offsetY + drawY, 0);
      drawX += 7;
    }
    
    if (game.player.getMp() > 99) {
      g.setClip(
        drawX, offsetY + drawY, 
        game.getNumberImage().getWidth() / 12, 
        game.getNumberImage().getHeight());
      g.drawImage(game.getNumberImage(), 
        drawX - game.player.getMp() % 1000 / 100 * 
        (game.getNumberImage().getWidth() / 12), offsetY + drawY, 0);
      drawX += 7;
    }
    
    if (game.player.getMp() > 9) {
      g.setClip(
        drawX, offsetY + drawY, 
        game.getNumberImage().getWidth() / 12, 
        game.getNumberImage().getHeight());
      g.drawImage(game.getNumberImage(), 
        drawX - game.player.getMp() % 100 / 10 * 
        (game.getNumberImage().getWidth() / 12), offsetY + drawY, 0);
      drawX += 7;
    }
    
    if (game.player.getMp() >= 0) {
      g.setClip(
        drawX, offsetY + drawY, 
        game.getNumberImage().getWidth() / 12, 
        game.getNumberImage().getHeight());
      g.drawImage(game.getNumberImage(), 
        drawX - game.player.getMp() % 10 * 
        (game.getNumberImage().getWidth() / 12), offsetY + drawY, 0);
      drawX += 7;
    }
    
    drawX = 80;
    drawY = 83;
    g.setClip(0, 0, 176, 208);
    // The MP bar is scaled against getMaxEnergy rather than a max-MP value, and uses the same
    // three-row build as the hp bar.
    if (game.player.getMp() > 0) {
      g.setColor(7034605);
      g.drawLine(
        drawX, offsetY + drawY, 
        drawX + GameScreen.scaleValue(game.player.getMp(), 
        game.player.getMaxEnergy(), 83), offsetY + drawY);
      
      g.setColor(7034605);
      g.drawLine(
        drawX, offsetY + drawY + 1, 
        drawX + GameScreen.scaleValue(game.player.getMp(), 
        game.player.getMaxEnergy(), 83), offsetY + drawY + 1);
      
      g.setColor(3548822);
      g.drawLine(
        drawX, offsetY + drawY + 2, 
        drawX + GameScreen.scaleValue(game.player.getMp(), 
        game.player.getMaxEnergy(), 83), offsetY + drawY + 2);
    }
    
    // The experience bar starts further left, at x 52, and passes 112 instead of 83 to scaleValue,
    // against the player's level threshold.
    drawX = 52;
    drawY = 105;
    g.setClip(0, 0, 176, 208);
    // Nothing is drawn while experience is zero.
    if (game.player.getExperience() > 0) {
      g.setColor(10391794);
      g.drawLine(
        drawX, offsetY + drawY, 
        drawX + GameScreen.scaleValue(game.player.getExperience(), 
        game.player.getLevelThreshold(), 112), offsetY + drawY);
      
      g.setColor(10391794);
      g.drawLine(
        drawX, offsetY + drawY + 1, 
        drawX + GameScreen.scaleValue(game.player.getExperience(), 
        game.player.getLevelThreshold(), 112), offsetY + drawY + 1);
      
      g.setColor(3548822);
      g.drawLine(
        drawX, offsetY + drawY + 2, 
        drawX + GameScreen.scaleValue(game.player.getExperience(), 
        game.player.getLevelThreshold(), 112), offsetY + drawY + 2);
    }
    
    // The attack, range and defense rows below set their own clip for each digit, so the
    // full-screen clip left by the experience bar does not affect them.
    drawX = 50;
    drawY = 121;
    if (game.player.getAttack() > 999) {
      g.setClip(
        drawX, offsetY + drawY, 
        game.getNumberImage().getWidth() / 12, 
        game.getNumberImage().getHeight());
      g.drawImage(game.getNumberImage(), 
        drawX - game.player.getAttack() / 1000 * 
        (game.getNumberImage().getWidth() / 12), offsetY + drawY, 0);
      drawX += 7;
    }
    
    if (game.player.getAttack() > 99) {
      g.setClip(
        drawX, offsetY + drawY, 
        game.getNumberImage().getWidth() / 12, 
        game.getNumberImage().getHeight());
      g.drawImage(game.getNumberImage(), 
        drawX - game.player.getAttack() % 1000 / 100 * 
        (game.getNumberImage().getWidth() / 12), offsetY + drawY, 0);
      drawX += 7;
    }
    
    if (game.player.getAttack() > 9) {
      g.setClip(
        drawX, offsetY + drawY, 
        game.getNumberImage().getWidth() / 12, 
        game.getNumberImage().getHeight());
      g.drawImage(game.getNumberImage(), 
        drawX - game.player.getAttack() % 100 / 10 * 
        (game.getNumberImage().getWidth() / 12), offsetY + drawY, 0);
      drawX += 7;
    }
    
    if (game.player.getAttack() >= 0) {
      g.setClip(
        drawX, offsetY + drawY, 
        game.getNumberImage().getWidth() / 12, 
        game.getNumberImage().getHeight());
      g.drawImage(game.getNumberImage(), 
        drawX - game.player.getAttack() % 10 * 
        (game.getNumberImage().getWidth() / 12), offsetY + drawY, 0);
      drawX += 7;
    }
    
    // Range shares the row of attack at y 121, in the right-hand column starting at x 125.
    drawX = 125;
    drawY = 121;
    if (game.player.getRange() > 999) {
      g.setClip(
        drawX, offsetY + drawY, 
        game.getNumberImage().getWidth() / 12, 
        game.getNumberImage().getHeight());
      g.drawImage(game.getNumberImage(), 
        drawX - game.player.getRange() / 1000 * 
        (game.getNumberImage().getWidth() / 12), offsetY + drawY, 0);
      drawX += 7;
    }
    
    if (game.player.getRange() > 99) {
      g.setClip(
        drawX, offsetY + drawY, 
        game.getNumberImage().getWidth() / 12, 
        game.getNumberImage().getHeight());
      g.drawImage(game.getNumberImage(), 
        drawX - game.player.getRange() % 1000 / 100 * 
        (game.getNumberImage().getWidth() / 12), offsetY + drawY, 0);
      drawX += 7;
    }
    
    if (game.player.getRange() > 9) {
      g.setClip(
        drawX, offsetY + drawY, 
        game.getNumberImage().getWidth() / 12, 
        game.getNumberImage().getHeight());
      g.drawImage(game.getNumberImage(), 
        drawX - game.player.getRange() % 100 / 10 * 
        (game.getNumberImage().getWidth() / 12), offsetY + drawY, 0);
      drawX += 7;
    }
    
    if (game.player.getRange() >= 0) {
      g.setClip(
        drawX, offsetY + drawY, 
        game.getNumberImage().getWidth() / 12, 
        game.getNumberImage().getHeight());
      g.drawImage(game.getNumberImage(), 
        drawX - game.player.getRange() % 10 * 
        (game.getNumberImage().getWidth() / 12), offsetY + drawY, 0);
      drawX += 7;
    }
    
    // Defense opens the next row at y 143, in the left column.
    drawX = 50;
    drawY = 143;
    if (game.player.getDefense() > 999) {
      g.setClip(
        drawX, offsetY + drawY, 
        game.getNumberImage().getWidth() / 12, 
        game.getNumberImage().getHeight());
      g.drawImage(game.getNumberImage(), 
        drawX - game.player.getDefense() / 1000 * 
        (game.getNumberImage().getWidth() / 12), offsetY + drawY, 0);
      drawX += 7;
    }
    
    if (game.player.getDefense() > 99) {
      g.setClip(
        drawX, offsetY + drawY, 
        game.getNumberImage().getWidth() / 12, 
        game.getNumberImage().getHeight());
      g.drawImage(game.getNumberImage(), 
        drawX - game.player.getDefense() % 1000 / 100 * 
        (game.getNumberImage().getWidth() / 12), offsetY + drawY, 0);
      drawX += 7;
    }
    
    if (game.player.getDefense() > 9) {
      g.setClip(
        drawX, offsetY + drawY, 
        game.getNumberImage().getWidth() / 12, 
        game.getNumberImage().getHeight());
      g.drawImage(game.getNumberImage(), 
        drawX - game.player.getDefense() % 100 / 10 * 
        (game.getNumberImage().getWidth() / 12), offsetY + drawY, 0);
      drawX += 7;
    }
    
    if (game.player.getDefense() >= 0) {
      g.setClip(
        drawX, offsetY + drawY, 
        game.getNumberImage().getWidth() / 12, 
        game.getNumberImage().getHeight());
      g.drawImage(game.getNumberImage(), 
        drawX - game.player.getDefense() % 10 * 
        (game.getNumberImage().getWidth() / 12), offsetY + drawY, 0);
      drawX += 7;
    }
    
    // Fixed value "100"
    drawX = 125;
    drawY = 143;
    // The glyph index is hard-coded: an offset of one cell shows glyph 1, and the two draws at
    // plain drawX show glyph 0.
    g.setClip(
      drawX, offsetY + drawY, 
      game.getNumberImage().getWidth() / 12, 
      game.getNumberImage().getHeight());
    g.drawImage(game.getNumberImage(), 
      drawX - game.getNumberImage().getWidth() / 12, offsetY + drawY, 0);
    drawX += 7;
    
    g.setClip(
      drawX, offsetY + drawY, 
      game.getNumberImage().getWidth() / 12, 
      game.getNumberImage().getHeight());
    g.drawImage(game.getNumberImage(), drawX, offsetY + drawY, 0);
    drawX += 7;
    
    g.setClip(
      drawX, offsetY + drawY, 
      game.getNumberImage().getWidth() / 12, 
      game.getNumberImage().getHeight());
    g.drawImage(game.getNumberImage(), drawX, offsetY + drawY, 0);
    drawX += 7;
    
    // Turns show at most two digits, followed by a fixed glyph 0 and the strip's last cell.
    drawX = 50;
    drawY = 165;
    if (game.player.getTurns() > 9) {
      g.setClip(
        drawX, offsetY + drawY, 
        game.getNumberImage().getWidth() / 12, 
        game.getNumberImage().getHeight());
      g.drawImage(game.getNumberImage(), 
        drawX - game.player.getTurns() % 100 / 10 * 
        (game.getNumberImage().getWidth() / 12), offsetY + drawY, 0);
      drawX += 7;
    }
    
    if (game.player.getTurns() >= 0) {
      g.setClip(
        drawX, offsetY + drawY, 
        game.getNumberImage().getWidth() / 12, 
        game.getNumberImage().getHeight());
      g.drawImage(game.getNumberImage(), 
        drawX - game.player.getTurns() % 10 * 
        (game.getNumberImage().getWidth() / 12), offsetY + drawY, 0);
      drawX += 7;
    }
    
    g.setClip(
      drawX, offsetY + drawY, 
      game.getNumberImage().getWidth() / 12, 
      game.getNumberImage().getHeight());
    g.drawImage(game.getNumberImage(), drawX, offsetY + drawY, 0);
    drawX += 7;
    
    // An offset of 11 cells selects cell index 11, the final cell of the 12-cell strip.
    g.setClip(
      drawX, offsetY + drawY, 
      game.getNumberImage().getWidth() / 12, 
      game.getNumberImage().getHeight());
    g.drawImage(game.getNumberImage(), 
      drawX - 11 * (game.getNumberImage().getWidth() / 12), offsetY + drawY, 0);
    drawX += 7;
    
    // The right column of this row shows defense again, limited to two digits, and then the same
    // fixed glyph 0 and cell 11 as the turns field.
    drawX = 125;
    drawY = 165;
    if (game.player.getDefense() > 9) {
      g.setClip(
        drawX, offsetY + drawY, 
        game.getNumberImage().getWidth() / 12, 
        game.getNumberImage().getHeight());
      g.drawImage(game.getNumberImage(), 
        drawX - game.player.getDefense() % 100 / 10 * 
        (game.getNumberImage().getWidth() / 12), offsetY + drawY, 0);
      drawX += 7;
    }
    
    if (game.player.getDefense() >= 0) {
      g.setClip(
        drawX, offsetY + drawY, 
        game.getNumberImage().getWidth() / 12, 
        game.getNumberImage().getHeight());
      g.drawImage(game.getNumberImage(), 
        drawX - game.player.getDefense() % 10 * 
        (game.getNumberImage().getWidth() / 12), offsetY + drawY, 0);
      drawX += 7;
    }
    
    g.setClip(
      drawX, offsetY + drawY, 
      game.getNumberImage().getWidth() / 12, 
      game.getNumberImage().getHeight());
    g.drawImage(game.getNumberImage(), drawX, offsetY + drawY, 0);
    drawX += 7;
    
    g.setClip(
      drawX, offsetY + drawY, 
      game.getNumberImage().getWidth() / 12, 
      game.getNumberImage().getHeight());
    g.drawImage(game.getNumberImage(), 
      drawX - 11 * (game.getNumberImage().getWidth() / 12), offsetY + drawY, 0);
    drawX += 7;
    
    drawX = 50;
    drawY = 183;
  }
  
  /**
   * Only key code 4096 does anything: it hands control back to the mode stored in game.lastMode.
   * Any other code falls through the switch and is ignored.
   */
  public final void keyPressed(int keyCode)
  {
    switch (keyCode)
    {
    case 4096: 
      game.setMode(game.lastMode);
    }
  }
  
  public final void keyReleased(int keyCode) {}
}
