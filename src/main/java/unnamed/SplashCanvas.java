/*
 * Splash canvas that repaints itself from its own thread with a 40 ms wait between frames. It
 * hands drawing and key presses to an IntroScreen that it builds on the first paint.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import main.MainMidlet;

public final class SplashCanvas extends Canvas implements Screen, Runnable {
	private GameCanvas game;
	private MainMidlet midlet;
	private IntroScreen intro;

	public SplashCanvas(MainMidlet midlet)// 带参构造方法
	{
		this.midlet = midlet;
		setFullScreenMode(true);// 可以让画布尽可能多的显示在屏幕上，最多可能为全屏
		Thread gameThread = new Thread(this);//Thread的构建方法是隐式的，所以“new Thread(类名)”会自动执行Thread的构造函数
		// The thread starts before game is read. game is non-null because MainMidlet builds
		// gameCanvas before this canvas.
		gameThread.start();// 启动线程执行run()
		game = this.midlet.gameCanvas;
		// Music starts off; GameCanvas.run reads this flag when its loop begins.
		IntroScreen.musicOn = false;
	}

	public final void keyPressed(int keyCode) {
		// Keys pressed before the first paint are dropped, because intro does not exist yet.
		if(intro != null)
			intro.keyPressed(keyCode);
	}

	public final void keyReleased(int i) {
	}

	public final void paint(Graphics g){
		// 游戏界面paint()
		if (intro == null) {
			intro = new IntroScreen(midlet, game, game.gameThread, -6, -7,176, 208,"audio/midi");
		}
		intro.paint(g);
	}

	public final void run(){
		while (true) {
			try {
				Thread.sleep(40L);
			} catch (InterruptedException ex) {
				ex.printStackTrace();
				return;
			}
			repaint();
			serviceRepaints();
		}
	}

	public final void onHide() {
	}

	public final void update() {
	}
}
