/*
 * Entry point that builds the game, splash and pause canvases once and picks which one the display
 * shows when the app starts or resumes. The first start shows the splash. After the game canvas is
 * hidden it calls dismissSplash, so later resumes show the pause screen instead.
 */
package main;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.GameCanvas;
import unnamed.PauseCanvas;
import unnamed.SplashCanvas;

//MIDlet类
public class MainMidlet extends MIDlet {

	public GameCanvas gameCanvas;
	public Display display;
    private SplashCanvas splash;
    private boolean showSplash = true;
    public PauseCanvas pauseCanvas;



	public MainMidlet()// 构造方法
	{
		display = Display.getDisplay(this);// 创建 Display 对象//Display类代表显示设备

        // This must run before the splash is built, because SplashCanvas reads midlet.gameCanvas
        // in its constructor.
        gameCanvas = new GameCanvas(this);// 创建游戏界面对象
		splash = new SplashCanvas(this);// 创建启动界面对象
		pauseCanvas = new PauseCanvas(this);
	}

	protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
	}

	protected void pauseApp() {//来电话等等
	}

	protected void startApp()//游戏启动
    {
		if(showSplash) {
			display.setCurrent(splash);
		}else{
			display.setCurrent(pauseCanvas);
		}

    }

	public final void quit() {
		gameCanvas = null;
		notifyDestroyed();
		try
		{
			destroyApp(false);
		}
		catch(MIDletStateChangeException ex)
		{
			ex.printStackTrace();
		}
	}

    public final void dismissSplash(boolean dismiss) {
        showSplash = false;
    }
}
