/*
 * Runs the title menu as a small state machine in which state decides what keyPressed does with
 * each key flag and what paint draws. The home page cycles selectedItem over seven entries. It
 * either opens a sub-page or hands off to game screen 4 for a new or loaded game. Sub-pages go
 * back home on flag 4096. The two link pages call openWebsite, which asks the platform to open the
 * address from buildUrl and then ends the MIDlet.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen extends BaseGraphics implements Screen
{
	private GameCanvas game;

	private Image menuPanel;

	private Image menuBackground;

	private Image leftArrow;

	private Image rightArrow;

	private Image stripeImage;

	private Image backgroundImage;
	private int state;
	private static final int HOME_PAGE = 0;
	private static final int INFO_PAGE = 1;
	private static final int SOUND_PAGE = 2;
	private static final int ABOUT_PAGE = 3;
	private static final int EXIT_SCREEN = 4;
	private static final int LINK_SCREEN = 5;
	private static final int LINK_SCREEN_2 = 6;
	private static final int INVALID_DATA = 7;
	private static final int NEW_GAME_SCREEN = 8;
	/**
	 * Home-page entry from 0 to itemCount-1; it also picks which row of menuPanel paint shows.
	 */
	private byte selectedItem;
	private byte itemCount;
	private Image aboutImage;

	public MenuScreen(GameCanvas game)
	{
		this.state = HOME_PAGE;

		this.selectedItem = 0;

		this.itemCount = 7;

		this.game = game;

		aboutImage = loadImage("/menu/about.png");
		menuBackground = loadImage("/menu/imageMenub.png");
		menuPanel = loadImage("/menu/menu.png");
		loadImage("/menu/imagel1.png");
		leftArrow = loadImage("/menu/imagel2.png");
		loadImage("/menu/imager1.png");
		rightArrow = loadImage("/menu/imager2.png");
		stripeImage = loadImage("/menu/imagelr1.png");
		backgroundImage = loadImage("/menu/back.png");
	}

	public final void onHide()
	{
	}

	public final void keyPressed(int keyCode)
	{
		int key = keyToFlag(keyCode);
		heldKeys |= key;

		switch (state)
		{
		case HOME_PAGE:
			switch (key)
			{
			case 1:
			case 4:
				// Wraps upward: from 0 the value becomes -1 and is reset to 6.
				selectedItem -= 1;
				if (selectedItem < 0)
					selectedItem = (byte) (itemCount - 1);
				break;
			case 2:
			case 8:
				// Wraps downward: 6 + 1 = 7, and 7 % 7 = 0.
				selectedItem += 1;
				selectedItem %= itemCount;
				break;
			case 2048:
			case 262144:
				switch (selectedItem)
				{
				case 0:
					state = NEW_GAME_SCREEN;
					break;
				case 1:
					// Only a successful load switches to screen 4 with setLoadingSave(true).
					// Otherwise the no-record message stays up until the next key.
					if (game.loadProgress())
					{
						game.setLoadingSave(true);
						game.switchScreen(4);
					}
					else
					{
						state = INVALID_DATA;
					}
					break;
				case 2:
					state = INFO_PAGE;
					break;
				case 3:
					state = LINK_SCREEN;
					break;
				case 4:
					state = SOUND_PAGE;
					break;
				case 5:
					state = ABOUT_PAGE;
					break;
				case 6:
					state = EXIT_SCREEN;
				}

				break;
			}

			break;
		case INFO_PAGE:
			switch (key)
			{
			case 4096:
				state = HOME_PAGE;
				break;
			}
			break;

		// Every direction or confirm flag toggles music; only 4096 goes back.
		case SOUND_PAGE:
			switch (key)
			{
			case 1:
			case 2:
			case 4:
			case 8:
			case 2048:
			case 262144:
				game.setMusicPlaying(!game.isMusicPlaying());
				break;
			case 4096:
				state = HOME_PAGE;
			}
			break;

		case ABOUT_PAGE:
			switch (key)
			{
			case 4096:
				state = HOME_PAGE;
			}
			break;
		case EXIT_SCREEN:
			switch (key)
			{
			case 2048:
			case 262144:
				state = LINK_SCREEN_2;
				break;

			case 4096:
				state = HOME_PAGE;
			}
			break;
		case LINK_SCREEN:
			switch (key)
			{
			case 2048:
			case 262144:
				openWebsite();
				break;
			case 4096:
				state = HOME_PAGE;
			}
			break;
		case LINK_SCREEN_2:
			switch (key)
			{
			case 2048:
			case 262144:
				openWebsite();
				break;
			// On the second link page, 4096 clears game.running instead of returning home.
			case 4096:
				game.running = false;
			}
			break;
		case INVALID_DATA:
			state = HOME_PAGE;
			break;
		case NEW_GAME_SCREEN:
			switch (key)
			{
			case 2048:
			case 262144:
				// savedLevel and progress[0] are reset only after switchScreen(4) returns, so code
				// run inside that call still sees the old values.
				game.setLoadingSave(false);
				game.switchScreen(4);
				game.savedLevel = 1;
				GameCanvas.progress[0] = 0;
				break;
			case 4096:
				state = HOME_PAGE;
				break;
			}
			break;
		default:
			state = HOME_PAGE;
		}

	}

	public final void keyReleased(int keyCode)
	{
		int key = keyToFlag(keyCode);
		// key ^ 0xffffffff equals ~key, so only that key's bit is cleared; for example, 2048
		// clears bit 11 and leaves the other held bits set.
		heldKeys &= (key ^ 0xffffffff);
	}

	public final void update()
	{
	}

	public final void paint(Graphics g)
	{
		// Left x that centres the menu strip on the 176-px screen; for example, width 120 gives
		// 28.
		int xx = (176 - menuPanel.getWidth()) >> 1;

		switch (state)
		{
		case 0:
			if (menuBackground != null)
			{
				drawImage(g, menuBackground, 0, 0, 0);
			}

			// 20 tiles placed 9 px apart cover 180 px, enough to span the 176-px width.
			for (int i = 0; i < 20; i++)
			{
				g.drawImage(stripeImage, (i * 9), 173, 0);
			}

			g.drawImage(leftArrow, 0, (177), 0);
			g.drawImage(rightArrow, (176 - rightArrow.getWidth()), (177), 0);

			// The clip shows one row of the seven-row panel, and the panel is shifted up by
			// selectedItem × height / 7. With height 140 and item 3 it draws at y 118, so row 3
			// lands in the window.
			g.setClip(xx, 178, menuPanel.getWidth(),
					menuPanel.getHeight() / itemCount);

			drawImage(g, menuPanel, xx, (178 - selectedItem
					* menuPanel.getHeight() / itemCount), 0);

			g.setClip(0, 0, 176, 208);

			break;
		case 1:
			drawPanel(g);
			// Keeps the help text out of the bottom 20 px, where drawPanel puts its back label.
			g.setClip(0, 0, 176, 188);
			game.drawHelp(g);
			g.setClip(0, 0, 176, 208);
			break;
		case 2:
			drawPanel(g);
			g.setColor(16777215);
			if (game.isMusicPlaying())
			{
				g.drawString("音乐  开", 38, 94, 0);
			}
			else
			{
				g.drawString("音乐  关", 38, 94, 0);
			}
			break;
		case 3:
			drawPanel(g);
			drawImage(g, aboutImage, 0, 0, 0);
			break;
		case 4:
			g.setClip(0, 0, 176, 208);
			g.setColor(0);
			g.fillRect(0, 0, 176, 208);
			g.setColor(16777215);
			g.setFont(GameCanvas.font);
			// Anchor 17 is HCENTER|TOP, while 36 and 40 place the soft-key labels at the
			// bottom-left and bottom-right corners.
			g.drawString("是否退出", 88, 104, 17);
			g.drawString("是", 0, 208, 36);
			g.drawString("否", 176, 208, 40);
			break;
		case 5:
			g.setClip(0, 0, 176, 208);
			g.setColor(0);
			g.fillRect(0, 0, 176, 208);
			g.setColor(16777215);
			g.drawImage(backgroundImage, 0, 0, 0);
			g.setFont(GameCanvas.font);
			g.drawString("你确定要访问", 88, 104 - GameCanvas.fontHeight - 5, 17);
			g.drawString("游戏频道并", 88, 104, 17);
			g.drawString("退出游戏吗?", 88, 104 + GameCanvas.fontHeight + 5, 17);
			g.drawString("确定", 0, 208, 36);
			g.drawString("返回", 176, 208, 40);
			break;
		case 6:
			g.setClip(0, 0, 176, 208);
			g.setColor(0);
			g.fillRect(0, 0, 176, 208);
			g.setColor(16777215);
			g.setFont(GameCanvas.font);
			g.drawImage(backgroundImage, 0, 0, 0);
			g.drawString("更多精彩游戏", 88, 104 - GameCanvas.fontHeight - 2, 17);
			g.drawString("尽在游戏频道", 88, 104, 17);
			g.drawString("wap.gamechannel.example", 88, 104 + GameCanvas.fontHeight + 2, 17);
			g.drawString("确定", 0, 208, 36);
			g.drawString("退出", 176, 208, 40);
			break;
		case 7:
			// Draws only a black band with the message in it, on top of whatever the previous
			// frame left.
			g.setColor(0);
			g.fillRect(0, 50, 176, 40);
			g.setColor(16777215);
			g.drawString("无存储记录", 88, 55, 17);
			break;
		case 8:
			g.setClip(0, 0, 176, 208);
			g.setColor(0);
			g.fillRect(0, 0, 176, 208);
			g.setColor(16777215);
			g.setFont(GameCanvas.font);
			g.drawString("开始一个新的游戏", 88, 104 - GameCanvas.fontHeight - 2, 17);
			g.drawString("将覆盖记录", 88, 104, 17);
			g.drawString("是", 0, 208, 36);
			g.drawString("否", 176, 208, 40);
		}
	}

	/**
	 * Fills the screen white, then paints a black inner rectangle that leaves a 2-px white border,
	 * and adds a back label anchored bottom-right.
	 */
	private static void drawPanel(Graphics g)
	{
		g.setColor(16777215);
		g.fillRect(0, 0, 176, 208);
		g.setColor(0);
		g.fillRect(2, 2, 172, 204);
		g.setColor(16777215);
		g.drawString("返回", 171, 203, 40);
	}

	/**
	 * Returns the base address plus an optional UTF string read from the /u resource. If the
	 * resource is absent or readUTF fails, the base comes back unchanged, because the append
	 * happens only after the read succeeds.
	 */
	private String buildUrl()
	{

		String url = "http://games.example/gamecms/go/jpgd";
		InputStream stream = null;
		DataInputStream dataStream = null;
		try
		{
			// optional suffix stored in the "/u" resource
			stream = getClass().getResourceAsStream("/u");
			if (stream != null)
			{
				dataStream = new DataInputStream(stream);
				String key = dataStream.readUTF();
				url += key;
			}
		}
		catch (IOException ex1)
		{
			ex1.printStackTrace();
		}
		finally
		{
			if (dataStream != null)
			{
				try
				{
					dataStream.close();
				}
				catch (IOException ex)
				{
					ex.printStackTrace();
				}
			}
		}
		return url;
	}

	private void openWebsite()
	{
		try
		{
			// If platformRequest throws, notifyDestroyed is skipped and the MIDlet keeps running;
			// the exception is only printed.
			game.midlet.platformRequest(this.buildUrl());
			game.midlet.notifyDestroyed();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
}
