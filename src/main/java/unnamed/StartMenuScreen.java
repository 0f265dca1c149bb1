/*
 * Runs the start menu as a state machine keyed on game.getMenuItem(). keyPressed moves between
 * items 0 to 4 and can hand control to higher items. paint plays the sprite action whose index
 * matches the current item and acts when that action reaches its last frame. Items 5 to 8 set mode
 * 2 or 12 and hide the sprite, while item 9 turns on a confirm view. In the confirm view, paint
 * draws a prompt with two labels and keyPressed either switches the outer screen or returns to the
 * menu. The three private helpers only forward to the game screen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class StartMenuScreen implements Screen {


    private GameScreen game;
    /**
     * 0 shows the animated menu and 1 shows the confirm view. The end of item 9's animation sets
     * it to 1, and key 4096 in the confirm view sets it back to 0.
     */
    private int confirmMode;
    private Image menuImage;
    /**
     * The sprite's action index always equals the current menu item. Its position is set once to
     * (-32, -60), and it is hidden when items 5 to 8 finish.
     */
    private Sprite menuSprite;

    public StartMenuScreen(GameScreen gameScreen) {
        this.confirmMode = 0;
        this.game = gameScreen;
        // The image is loaded before the sprite because the sprite is built from it.
        this.menuImage = BaseGraphics.loadImage("/menuStart.png");
        this.menuSprite = BaseGraphics.createSprite("/menuStart.sprite", this.menuImage, true);
        this.menuSprite.setPosition(-32, -60);
    }

    public final void update() {
    }

    /**
     * Each item follows a play-then-act pattern. While the sprite's animation differs from the
     * item, the matching action is started. On later calls, items 5 to 9 act only when
     * currentCell() equals frameCount() - 1. For example, a six-frame action for item 7 acts when
     * the cell is 5.
     */
    public final void paint(Graphics graphics) {
        if (this.confirmMode == 0) {
            switch (this.game.getMenuItem()) {
                case 0:
                    if (this.menuSprite.getAnimation() != 0) {
                        this.menuSprite.playAction(0);
                        break;
                    }
                    break;
                case 1:
                    if (this.menuSprite.getAnimation() != 1) {
                        this.menuSprite.playAction(1);
                        break;
                    }
                    break;
                case 2:
                    if (this.menuSprite.getAnimation() != 2) {
                        this.menuSprite.playAction(2);
                        break;
                    }
                    break;
                case 3:
                    if (this.menuSprite.getAnimation() != 3) {
                        this.menuSprite.playAction(3);
                        break;
                    }
                    break;
                case 4:
                    if (this.menuSprite.getAnimation() != 4) {
                        this.menuSprite.playAction(4);
                        break;
                    }
                    break;
                case 5:
                    if (this.menuSprite.getAnimation() != 5) {
                        this.menuSprite.playAction(5);
                        break;
                    } else if (this.menuSprite.currentCell() == this.menuSprite.frameCount() - 1) {
                        // setMode(2) is skipped if the game is already in mode 2. The sprite is
                        // then hidden, and nothing in this class makes it visible again, before
                        // the item is moved through advanceMenuItem(-5).
                        if (this.game.getMode() != 2) {
                            openScene(2);
                        }
                        this.menuSprite.setVisible(false);
                        showScene(-5);
                        break;
                    }
                    break;
                case 6:
                    if (this.menuSprite.getAnimation() != 6) {
                        this.menuSprite.playAction(6);
                        break;
                    } else if (this.menuSprite.currentCell() == this.menuSprite.frameCount() - 1) {
                        if (this.game.getMode() != 2) {
                            openScene(2);
                        }
                        this.menuSprite.setVisible(false);
                        showScene(-5);
                        break;
                    }
                    break;
                case 7:
                    if (this.menuSprite.getAnimation() != 7) {
                        this.menuSprite.playAction(7);
                        break;
                    } else if (this.menuSprite.currentCell() == this.menuSprite.frameCount() - 1) {
                        if (this.game.getMode() != 2) {
                            openScene(2);
                        }
                        this.menuSprite.setVisible(false);
                        showScene(-5);
                        break;
                    }
                    break;
                case 8:
                    if (this.menuSprite.getAnimation() != 8) {
                        this.menuSprite.playAction(8);
                        break;
                    } else if (this.menuSprite.currentCell() == this.menuSprite.frameCount() - 1) {
                        // Item 8 is the only item that opens mode 12 instead of 2.
                        if (this.game.getMode() != 12) {
                            openScene(12);
                        }
                        this.menuSprite.setVisible(false);
                        showScene(-5);
                        break;
                    }
                    break;
                case 9:
                    if (this.menuSprite.getAnimation() != 9) {
                        this.menuSprite.playAction(9);
                        break;
                    } else if (this.menuSprite.currentCell() == this.menuSprite.frameCount() - 1) {
                        // Item 9 keeps the sprite visible and turns on the confirm view instead of
                        // opening a mode.
                        showScene(-5);
                        this.confirmMode = 1;
                        break;
                    }
                    break;
            }
            // The frame step and the draw come after the switch, so a newly started action is
            // drawn in the same call. A hidden sprite still advances its frames but is not drawn.
            if (this.menuSprite != null) {
                this.menuSprite.nextFrame();
                if (this.menuSprite.visible) {
                    this.menuSprite.draw(graphics);
                    return;
                }
                return;
            }
            return;
        }
        // The confirm view fills a 176 by 208 area with black, then draws the prompt in white
        // (16777215 is 0xFFFFFF). Anchor 17 is HCENTER | TOP in MIDP, so the prompt is centred on
        // x 88. The two labels go near the bottom edge at x 10 and x 166 through textRenderer.
        graphics.setColor(0);
        graphics.fillRect(0, 0, 176, 208);
        graphics.setColor(16777215);
        graphics.drawString("\u662f\u5426\u8fd4\u56de\u4e3b\u83dc\u5355", 88, 104, 17);
        this.game.game.textRenderer.drawAligned(graphics, "\u662f", 10, 188, 1);
        this.game.game.textRenderer.drawAligned(graphics, "\u5426", 166, 188, 1);
    }

    /**
     * Items 0 to 4 form a ring in which keys 1 and 2 move between neighbours. From any of them,
     * key 4096 calls setMode with game.lastMode.
     */
    public final void keyPressed(int key) {
        if (this.confirmMode == 0) {
            switch (this.game.getMenuItem()) {
                case 0:
                    switch (key) {
                        case 1:
                            selectOption(4);
                            return;
                        // Items 1 and 2 share one slot. Item 1 is chosen while isMusicPlaying() is
                        // true and item 2 otherwise, so the highlighted item matches the music
                        // setting.
                        case 2:
                            if (this.game.game.isMusicPlaying()) {
                                selectOption(1);
                                return;
                            } else {
                                selectOption(2);
                                return;
                            }
                        // Keys 2048 and 262144 behave the same and pass 5 to advanceMenuItem.
                        // paint then plays the resulting item's action and acts at its end.
                        case 2048:
                        case 262144:
                            this.game.advanceMenuItem(5);
                            return;
                        case 4096:
                            openScene(this.game.lastMode);
                            return;
                        default:
                            return;
                    }
                case 1:
                    switch (key) {
                        case 1:
                            selectOption(0);
                            return;
                        case 2:
                            selectOption(3);
                            return;
                        case 4:
                        case 8:
                            // Keys 4 and 8 turn music off and move to item 2, keeping the item and
                            // the setting paired. Item 2 below reverses both.
                            this.game.game.setMusicPlaying(false);
                            selectOption(2);
                            return;
                        case 4096:
                            openScene(this.game.lastMode);
                            return;
                        default:
                            return;
                    }
                case 2:
                    switch (key) {
                        case 1:
                            selectOption(0);
                            return;
                        case 2:
                            selectOption(3);
                            return;
                        case 4:
                        case 8:
                            selectOption(1);
                            this.game.game.setMusicPlaying(true);
                            return;
                        case 4096:
                            openScene(this.game.lastMode);
                            return;
                        default:
                            return;
                    }
                case 3:
                    switch (key) {
                        case 1:
                            if (this.game.game.isMusicPlaying()) {
                                selectOption(1);
                                return;
                            } else {
                                selectOption(2);
                                return;
                            }
                        case 2:
                            selectOption(4);
                            return;
                        case 4:
                            return;
                        case 8:
                            return;
                        case 2048:
                        case 262144:
                            showScene(5);
                            return;
                        case 4096:
                            openScene(this.game.lastMode);
                            return;
                        default:
                            return;
                    }
                case 4:
                    switch (key) {
                        case 1:
                            selectOption(3);
                            return;
                        case 2:
                            selectOption(0);
                            return;
                        case 2048:
                        case 262144:
                            showScene(5);
                            return;
                        case 4096:
                            openScene(this.game.lastMode);
                            return;
                        default:
                            return;
                    }
                // Items 5 to 9 ignore keys, so the action started in paint can run to its last
                // frame. In this class, only paint moves the menu off these items.
                case 5:
                    return;
                case 6:
                    return;
                case 7:
                    return;
                case 8:
                    return;
                case 9:
                    return;
                default:
                    return;
            }
        } else {
            // Key 2048 asks the outer game to switch to screen 3. Key 4096 returns to the menu
            // view and leaves the menu item alone; paint has already moved it by -5.
            switch (key) {
                case 2048:
                    this.game.game.switchScreen(3);
                    return;
                case 4096:
                    this.confirmMode = 0;
                    return;
                default:
                    return;
            }
        }
    }

    public final void keyReleased(int key) {
    }

    /**
     * selectOption sets the item directly and showScene passes its offset (5 or -5 here) to
     * advanceMenuItem. openScene sets the game mode.
     */
    private void selectOption(int i) {
        this.game.setMenuItem(i);
    }

    private void showScene(int i) {
        this.game.advanceMenuItem(i);
    }

    private void openScene(int i) {
        this.game.setMode(i);
    }

    public final void onHide() {
    }
}
