/*
 * Asks whether to play music, then on a yes or no key starts the game thread and shows the game
 * canvas, recording a yes in the static musicOn flag.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import main.MainMidlet;

// 启动界面：询问是否开启音乐，回答后启动游戏线程并显示游戏画布
public final class IntroScreen {
	public static boolean musicOn;

	private MainMidlet midlet;
	private GameCanvas game;
	private Thread gameThread;
	private int yesKey;
	private int noKey;
	private int width;
	private int height;

	public IntroScreen(MainMidlet midlet, GameCanvas game, Thread gameThread, int yesKey, int noKey, int width, int height, String musicType) {
		this.midlet = midlet;
		this.game = game;
		this.gameThread = gameThread;
		this.yesKey = yesKey;
		this.noKey = noKey;
		this.width = width;
		this.height = height;
	}

	public final void paint(Graphics g) {
		g.setColor(0x00);
		g.fillRect(0, 0, width, height);
		game.textRenderer.drawAligned(g, "是否开启音乐", width >> 1, (height >> 1) - 10, 1);
		game.textRenderer.drawAligned(g, "是", 10, height - 40, 0);
		game.textRenderer.drawAligned(g, "否", width - 22, height - 40, 0);
	}

	public final void keyPressed(int keyCode) {
		if (keyCode == yesKey) {
			musicOn = true;
		} else if (keyCode != noKey) {
			return;
		}
		gameThread.start();
		midlet.display.setCurrent(game);
	}
}
