/*
 * Screen whose methods all do nothing, so showing it draws nothing and ignores every key and
 * update.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class BlankScreen extends BaseGraphics {
    public BlankScreen() {
    }

    public final void onHide() {
    }

    public final void keyPressed(int i) {
    }

    public final void keyReleased(int i) {
    }

    public final void update() {
    }

    public final void paint(Graphics g) {
    }
}
