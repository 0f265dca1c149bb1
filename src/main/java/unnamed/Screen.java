/*
 * Contract through which GameCanvas forwards paint, key, update and hide calls.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public interface Screen{
    abstract void keyPressed(int keyCode);// 显示相关接口

    abstract void paint(Graphics g);

    abstract void update();// 显示相关接口

    abstract void keyReleased(int keyCode);// 显示相关接口

    abstract void onHide();

    // static method
    static boolean preloadFont() {
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        return true;
    }

    /**
     * Interface fields are static constants, so this runs preloadFont once when the interface is
     * initialised.
     */
    boolean fontReady = preloadFont();

}
