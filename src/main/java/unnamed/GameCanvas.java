/*
 * Main game canvas that owns the current Screen and forwards paint, key and update calls to it
 * from its own frame loop. switchScreen replaces the current screen by number, and the map screen
 * remembers the previous screen so that a later switch can return to it. Music is one looping MIDI
 * player that is started and stopped with the pause flow. Progress and level data are kept as ints
 * in the "mandata" record store, with record 1 holding progress and record 2 holding level data.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

import main.MainMidlet;

public final class GameCanvas extends Canvas implements Screen, Runnable {//implements 一个接口
	private long frameStart;
	private long totalFrameTime;
	Thread gameThread;
	private Screen screen;
	/**
	 * Screen saved by switchScreen(5) and restored by switchScreen(6). It is never cleared, so it
	 * keeps pointing to the screen saved last.
	 */
	private Screen last;
	private boolean isMusic = false;
	private Player music;
	private VolumeControl vol;


	public MainMidlet midlet;//本类属于MainMidlet的对象

	private String[] help = {"数字键2,4,6,8：", "控制主角4方向行走。", "数字键5：攻击,连击", "数字键1,3,7,9：", "对应魔法热键", "数字键0：切换连续技", "左软键：确定", "右软键：返回", "过关后自动保存"};

	public TextRenderer textRenderer;
	public int savedLevel = 0;
	public int regionLimit = 2;

    public static int[] progress = new int[5];

    /**
     * Four values stored in record 1 after the level. They are set to 1 each time a GameCanvas is
     * built, until loadProgress replaces them.
     */
    private static int[] cry = new int[4];
	private boolean canUpdate = true;
	private boolean loadingSave = true;
	public static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public static final int fontHeight = font.getHeight();
	public boolean running = true;

	static {
		font.charWidth('好');
	}


	public GameCanvas(MainMidlet midlet)//构造函数
	{
        progress[0] = 0;//progress[0] = 0; 设置第一个元素的值为 0。
        for (int i = 0; i < cry.length; i++)// length表示吧cry数组容量count给i做比较
        {
            cry[i] = 1;
        }

		this.midlet = midlet;// 保存MIDlet引用
		// The thread is only created here and started elsewhere; for example, IntroScreen receives
		// it from SplashCanvas.
		gameThread = new Thread(this);//创建线程
        setFullScreenMode(true);
		switchScreen(3);
		try
		{
			// Any failure here, including a missing resource, leaves music or vol unset and is
			// only printed. controlMusic then does nothing when music is null.
			InputStream is = this.getClass().getResourceAsStream("/musi.mid");
			music = Manager.createPlayer(is, "audio/midi");
			music.realize();
			music.prefetch();
			music.setLoopCount(-1);
			vol = (VolumeControl)music.getControl("VolumeControl");
			vol.setLevel(40);
			is.close();
		}
		catch(Exception e1){
			e1.printStackTrace();
		}
        textRenderer = new TextRenderer();
	}//文本渲染

	public final void setLoadingSave(boolean value)
	{
		loadingSave = value;
	}

	public final boolean isLoadingSave()
	{
		return loadingSave;
	}

	/**
	 * Unknown numbers return early and leave the current screen in place. The menu and sound
	 * screens are rebuilt each time and followed by a GC hint.
	 */
	public final void switchScreen(int screenType)
	{
		Screen nextScreen = null;

		switch(screenType)
		{
		case 0:// 声音设置界面
			nextScreen = new SoundScreen(this);
			System.gc();//本地方法
			break;
		case 3:// 游戏主菜单界面
			nextScreen = new MenuScreen(this);
			System.gc();
			break;
		case 4:// 游戏界面
			nextScreen = createGameScreen();
			break;
		case 5:// 地图界面，记住当前界面
			if(screen != null)
				last = screen;
			nextScreen = new MapScreen(this);
			break;
		case 6:// 返回记住的界面
			// With nothing remembered, a new game screen stands in, so 6 works even before any map
			// screen was opened.
			nextScreen = last != null ? last : createGameScreen();
			break;
		default:
			return;
		}
		screen = nextScreen;// 获得下一个物品（屏幕）设为主屏幕
	}

	private Screen createGameScreen()
	{
		Screen screen = new GameScreen(this);
		System.gc();
		return screen;
	}

	public final void setUpdating(boolean value)// 是否更新参数
	{
		canUpdate = value;
	}

	public final void run()
	{
		setMusicPlaying(IntroScreen.musicOn);
		
		while(running)// running 直到游戏进程关闭后停止循环
		{
			frameStart = System.currentTimeMillis();//线程计时函数
			update();// 更新游戏信息
			// Only update is timed; painting after it is not counted, so a frame takes at least 31
			// ms plus drawing time.
			totalFrameTime = System.currentTimeMillis() - frameStart;
			repaint();// 重绘 repaint() 方法产生一个低优先级的 paint() 函数调用请求，表示显示内容需要更新
			this.serviceRepaints();// 立即处理重绘请求
			// Sleeps for the rest of the budget, e.g. an update of 12 ms gives a 19 ms sleep.
			// Updates of 31 ms or more run the next frame at once.
			if (totalFrameTime < 31){
				long delay = 31 - totalFrameTime;
				try
				{
					Thread.sleep(delay);//休眠
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
			}
		}
		midlet.quit();
	}

	public final void keyPressed(int keyCode)
	{
		if(screen != null)
			screen.keyPressed(keyCode);
	}

	public final void keyReleased(int keyCode)
	{
		if(screen != null)
			screen.keyReleased(keyCode);
	}

	public final void paint(Graphics g)
	{
		if(screen != null)
			screen.paint(g);

	}

	public final void onHide()
	{
	}

	public final void update()
	{
		// Skipped while canUpdate is false, which hideNotify sets and showNotify or the pause
		// canvas clears.
		if(screen != null && canUpdate)
			screen.update();// 更新当前界面
	}

	private void controlMusic(boolean isPlay)
	{
		if(music == null)
			return;
		try
		{
			if(isPlay) {
                music.start();//那么就执行music.start()开始播放音乐
            }
			else{
                music.stop();//否则执行music.stop()停止播放音乐
            }
		}
		catch(IllegalStateException ex)
		{
			ex.printStackTrace();
		}
		catch(MediaException ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Keeps the wish apart from the player state: hideNotify stops the player without touching
	 * isMusic, so the pause canvas can restore music only when it was on.
	 */
	public final void setMusicPlaying(boolean b) {
		isMusic = b;
		controlMusic(b);
	}

	public final boolean isMusicPlaying() {
		return isMusic;
	}

	public final void drawHelp(Graphics g)//帮助界面
	{
		for(int i = 0; i < help.length; i++)
			textRenderer.drawAligned(g, help[i], 16, 5 + i * 18, 0);
	}

	// 离开游戏界面，进入暂停界面
	public final void hideNotify()
	{
        screen.onHide();
        controlMusic(false);
        canUpdate = false;// 停止更新
        // Marks the splash as done, so that startApp on the next resume shows the pause canvas
        // rather than the splash.
        midlet.dismissSplash(false);
        midlet.display.setCurrent(midlet.pauseCanvas);
	}

    public final void showNotify() {
        canUpdate = true;
    }

	// 储存关卡数据
	public static void saveLevelData(int values[]) {
		// Writes the values as consecutive ints to record 2. The data is added as a new record
		// only when exactly one record exists and overwrites record 2 when two exist; with no
		// record or more than two, nothing is stored.
		RecordStore rs = null;
		System.out.println("ssa");
		try {
			rs = RecordStore.openRecordStore("mandata", true);// 创建存储数据的位置
			ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();//流实例化
			DataOutputStream dataoutputstream = new DataOutputStream(bytearrayoutputstream);//流实例化
			for (int i = 0; i < values.length; i++)
				dataoutputstream.writeInt(values[i]);// 写入数据

			// 把数据从输出流到byte数组，返回byte数组
			byte data[] = bytearrayoutputstream.toByteArray();// 存储的数据
			if (rs.getNumRecords() == 1)
				rs.addRecord(data, 0, data.length);// 创建record
			else if (rs.getNumRecords() == 2)
				rs.setRecord(2, data, 0, data.length);// 保存record

			dataoutputstream.close();
			rs.closeRecordStore();// 关闭rms
		} catch (Exception exception1) {
			System.out.println("write save is Error:");
			exception1.printStackTrace();
		}
	}

	// 读取关卡数据
	public static int[] loadLevelData() {
		System.out.println("load");
		RecordStore rs = null;//这里虽然被初始化为空值，但是是声明了一个类的变量，并非对象
		// Always reads 124 ints, so record 2 must hold at least 496 bytes; a shorter record ends
		// in an exception and a null result.
		int values[] = new int[31 * 4];// 数组容量124
		try {
			rs = RecordStore.openRecordStore("mandata", true);// 打开保存的位置
			if (rs.getNumRecords() < 2)// 没有数据
			{
				rs.closeRecordStore();
				return null;
			}
			byte data[] = rs.getRecord(2);// 获取数据
			DataInputStream datainputstream = new DataInputStream(new ByteArrayInputStream(data));
			for (int i = 0; i < values.length; i++) {
				values[i] = datainputstream.readInt();// 读入数据
			}
			// 关闭数据流
			datainputstream.close();// 关闭rm
			rs.closeRecordStore();
			System.gc();//调用gc ()是向虚拟机建议尽快执行下GC而不能强制保证，实际上可能马上也可能不马上去GC呢。
		} catch (Exception e) {
			System.out.println("load save is Error:");
			e.printStackTrace();
			return null;
		}
		return values;//返回存储的数据
	}

	// 读取游戏信息
	public final boolean loadProgress()
	{
		RecordStore rs = null;
		try
		{
			rs = RecordStore.openRecordStore("mandata", true);// 打开保存的位置
			// An empty store means no progress was saved; the method returns false and leaves the
			// fields as they are.
			if (rs.getNumRecords() == 0)
			{
				rs.closeRecordStore();
				return false;
			}
			// Record 1 holds 24 bytes in all: progress[0], savedLevel, then the four cry values,
			// matching the order saveProgress writes.
			byte data[] = rs.getRecord(1);
			DataInputStream datainputstream = new DataInputStream(new ByteArrayInputStream(data));
			progress[0] = datainputstream.readInt();
			savedLevel = datainputstream.readInt();
			for(int i = 0; i < cry.length; i++)
				cry[i] = datainputstream.readInt();

			datainputstream.close();// 关闭rm
			rs.closeRecordStore();
			System.gc();
		}
		catch(Exception e)
		{
			System.out.println("load save is Error:");
			e.printStackTrace();
			return false;
		}
		return true;
	}

	// 储存游戏数据
	public final void saveProgress() {
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore("mandata", true);// 创建存储数据的位置
			ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();//实例化流
			DataOutputStream dataoutputstream = new DataOutputStream(bytearrayoutputstream);//把流储存在流中
			dataoutputstream.writeInt(progress[0]);
			dataoutputstream.writeInt(savedLevel);
			for(int i = 0; i < cry.length; i++)
				dataoutputstream.writeInt(cry[i]);

            byte data[] = bytearrayoutputstream.toByteArray();// 转换为数组
			if(rs.getNumRecords() == 0)
                rs.addRecord(data, 0, data.length);//把 byte数组data[] 中，0 到data.length 的内容，向 Recordstore 存储空间中插入一条新的记录 data。
			else{
                rs.setRecord(1, data, 0, data.length);// 用新的数据覆盖数据库中已经存在的数据。
            }
			dataoutputstream.close();
			rs.closeRecordStore();
		}
		catch(Exception exception)
		{
			System.out.println("write save is Error:");
			exception.printStackTrace();
		}
	}
}
