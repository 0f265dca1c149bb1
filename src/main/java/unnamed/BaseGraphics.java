/*
 * Shared helpers for screens: loading images, making active sprites, drawing, and turning key
 * codes into bit flags so that a subclass can keep several held keys in one int.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 基础图形类
public abstract class BaseGraphics implements Screen {
    protected int heldKeys = 0;
    protected int releaseTimer = 0;
    protected int releaseDelay = 5;

    public BaseGraphics() {
    }

    /**
     * Returns null when the resource cannot be read, so callers must handle a missing image.
     */
    public static Image loadImage(String imageFile) {
        Image image = null;
        try {
            image = Image.createImage(imageFile);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return image;
    }

    /**
     * Gives each key its own bit so that flags can be OR-ed together. Each listed keypad digit
     * shares its bit with one negative code, e.g. 50 ('2') and -1 both yield 1, and any unlisted
     * code yields 0.
     */
    public static int keyToFlag(int key) {
        switch (key) {
            default:
                return 0;

            case -1:
            case 50: // '2'
                return 1;

            case -2:
            case 56: // '8'
                return 2;

            case -3:
            case 52: // '4'
                return 4;

            case -4:
            case 54: // '6'
                return 8;

            case -5:
            case 53: // '5'
                return 0x40000;

            case 48: // '0'
                return 16;

            case 49: // '1'
                return 32;

            case 51: // '3'
                return 64;

            case 55: // '7'
                return 128;

            case 57: // '9'
                return 256;

            case 42: // '*'
                return 512;

            case 35: // '#'
                return 1024;

            case -6: 
                return 2048;

            case -7: 
                return 4096;
        }
    }

    /**
     * New sprites come back already marked active.
     */
    public static Sprite createSprite(String spriteFile, Image image, boolean flag) {
        Sprite sprite = new Sprite(spriteFile, image);
        sprite.active = true;
        return sprite;
    }

    public static void drawImage(Graphics g, Image image, int x, int y, int anchor) {
        g.drawImage(image, x, y, 0);
    }
}
