/*
 * Asks whether to enable music: key flag 2048 turns it on and any other key turns it off, and both
 * then go on to screen 2. paint centres the question using drawAligned mode 1 and places the two
 * answers near the bottom corners.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SoundScreen extends BaseGraphics implements Screen
{
	private GameCanvas game;

	public SoundScreen(GameCanvas game)
	{
		this.game = game;
	}

	public final void onHide()
	{
	}

	public final void keyPressed(int keyCode)
	{
		int key = keyToFlag(keyCode);
		heldKeys |= key;
		if (key == 2048)
		{
			game.setMusicPlaying(true);
			game.switchScreen(2);
		}
		else
		{
			game.setMusicPlaying(false);
			game.switchScreen(2);
		}

		return;
	}

	public final void keyReleased(int keyCode)
	{
	}

	public final void update()
	{
	}

	public final void paint(Graphics g)
	{
		g.setColor(0x00);
		g.fillRect(0, 0, 176, 208);
		g.setColor(0xFFFFFF);
		game.textRenderer.drawAligned(g, "是否开启音乐", 88, 94,
				1);
		game.textRenderer.drawAligned(g, "是", 10, 168,
				0);
		game.textRenderer.drawAligned(g, "否", 154, 168,
				0);
	}
}
