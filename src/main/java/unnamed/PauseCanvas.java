/*
 * Pause screen shown by GameCanvas.hideNotify, drawing two centred lines on black. Any key
 * switches back to the game canvas, turns its updates back on and restarts music only if it was on
 * before the pause.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

import main.MainMidlet;

public final class PauseCanvas extends Canvas {
    private MainMidlet midlet;

    public PauseCanvas(MainMidlet m) {
        midlet = m;
        setFullScreenMode(true);
    }

    protected final void paint(Graphics g) {
        g.setColor(0x0);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(0xffffff);
        // The two lines sit 30 pixels above and below the vertical centre.
        g.drawString("游戏暂停", getWidth() >> 1, (getHeight() >> 1) - 30, Graphics.TOP | Graphics.HCENTER);
        g.drawString("按任意键恢复", getWidth() >> 1, (getHeight() >> 1) + 30, Graphics.TOP | Graphics.HCENTER);
    }

    public final void keyPressed(int keyCode) {
        midlet.display.setCurrent(midlet.gameCanvas);
        midlet.gameCanvas.setUpdating(true);
        midlet.gameCanvas.setMusicPlaying(midlet.gameCanvas.isMusicPlaying());
    }
}
