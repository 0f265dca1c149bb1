/*
 * Turns key presses and releases into player commands and into the held-key flags stored on the
 * shared game screen. The update, paint and onHide methods are empty, so all the work happens in
 * the two key callbacks. keyPressed ignores every key unless player.getState() returns 0, then
 * branches on the player's current command. In commands 0, 1 and 2, keys set movement flags or
 * spend energy on one of four magic slots. In commands 7 to 10, only key 262144, which steps the
 * command up by one, and key 512, which swaps the active key set, do anything. keyReleased clears
 * the two keyState slots that the directional presses set.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class GameKeyHandler implements Screen {

    /**
     * The shared game screen; the player, keyState and onMenuKey all live on it, so this handler
     * keeps no state of its own.
     */
    private GameScreen game;

    public GameKeyHandler(GameScreen gameScreen) {
        this.game = gameScreen;
    }

    public final void update() {
    }

    public final void paint(Graphics graphics) {
    }

    /**
     * Branches on player.command. Any value other than 0, 1, 2, 7, 8, 9 or 10 reaches default and
     * the key has no effect.
     */
    public final void keyPressed(int key) {
        // This checks getState(), not the player.state field tested further down. Any non-zero
        // result drops the key before any flag or command changes.
        if (this.game.player.getState() != 0) return;
        switch (this.game.player.command) {
            case 0:
                // keyState[0] records which of keys 2 and 1 is held: 2, 1, or 0 for neither. The
                // compare before each write leaves a matching value untouched. Either key also
                // sets command 2.
                if (key == 2) {
                    if (this.game.keyState[0] != 2) {
                        this.game.keyState[0] = 2;
                    }
                    this.game.player.setCommand((byte) 2);
                } else if (key == 1) {
                    if (this.game.keyState[0] != 1) {
                        this.game.keyState[0] = 1;
                    }
                    this.game.player.setCommand((byte) 2);
                }
                // This if chain is separate from the one above, so keys 2 and 1 still fall through
                // to onMenuKey at the end. Key 8 calls setDirection(0) when player.state is 2. In
                // any other state it stores 2 in keyState[1] and sets command 2 instead.
                if (key == 8) {
                    if (this.game.player.state == 2) {
                        this.game.player.setDirection((byte) 0);
                    } else {
                        if (this.game.keyState[1] != 2) {
                            this.game.keyState[1] = 2;
                        }
                        this.game.player.setCommand((byte) 2);
                    }
                } else if (key == 4) {
                    if (this.game.player.state == 0) {
                        this.game.player.setDirection((byte) 2);
                    } else {
                        if (this.game.keyState[1] != 1) {
                            this.game.keyState[1] = 1;
                        }
                        this.game.player.setCommand((byte) 2);
                    }
                } else if (key == 32) {
                    if (this.game.player.spendEnergy(this.game.player.magicCost1)) {
                        this.game.player.setCommand(this.game.player.magicCode1);
                    }
                } else if (key == 64) {
                    if (this.game.player.spendEnergy(this.game.player.magicCost2)) {
                        this.game.player.setCommand(this.game.player.magicCode2);
                    }
                } else if (key == 128) {
                    if (this.game.player.spendEnergy(this.game.player.magicCost3)) {
                        this.game.player.setCommand(this.game.player.magicCode3);
                    }
                } else if (key == 256) {
                    if (this.game.player.spendEnergy(this.game.player.magicCost4)) {
                        this.game.player.setCommand(this.game.player.magicCode4);
                    }
                } else if (key == 262144) {
                    if (this.game.player.command != 7) {
                        this.game.player.setCommand((byte) 7);
                    }
                } else if (key == 16) {
                    if (this.game.player.activeKeys == this.game.player.primaryKeys) {
                        if (this.game.player.spendStamina(10)) {
                            this.game.player.activeKeys = this.game.player.secondaryKeys;
                            this.game.player.setCommand((byte) 7);
                        }
                    } else if (this.game.player.spendStamina(10)) {
                        this.game.player.activeKeys = this.game.player.primaryKeys;
                        this.game.player.setCommand((byte) 7);
                    }
                }
                // In command 0 every key reaches onMenuKey, including keys the branches above have
                // already acted on.
                this.game.onMenuKey(key);
                return;
            // Command 1 reacts to keys like command 0, with three differences. Keys 8 and 4 update
            // keyState[1] and set command 2 even after turning the player. Key 16 and onMenuKey
            // are not used. Each handled branch returns at once.
            case 1:
                if (key == 2) {
                    if (this.game.keyState[0] != 2) {
                        this.game.keyState[0] = 2;
                    }
                    this.game.player.setCommand((byte) 2);
                } else if (key == 1) {
                    if (this.game.keyState[0] != 1) {
                        this.game.keyState[0] = 1;
                    }
                    this.game.player.setCommand((byte) 2);
                }
                if (key == 8) {
                    if (this.game.player.state == 2) {
                        this.game.player.setDirection((byte) 0);
                    }
                    if (this.game.keyState[1] != 2) {
                        this.game.keyState[1] = 2;
                    }
                    this.game.player.setCommand((byte) 2);
                    return;
                } else if (key == 4) {
                    if (this.game.player.state == 0) {
                        this.game.player.setDirection((byte) 2);
                    }
                    if (this.game.keyState[1] != 1) {
                        this.game.keyState[1] = 1;
                    }
                    this.game.player.setCommand((byte) 2);
                    return;
                } else if (key == 32) {
                    if (this.game.player.spendEnergy(this.game.player.magicCost1)) {
                        this.game.player.setCommand(this.game.player.magicCode1);
                        return;
                    }
                    return;
                } else if (key == 64) {
                    if (this.game.player.spendEnergy(this.game.player.magicCost2)) {
                        this.game.player.setCommand(this.game.player.magicCode2);
                        return;
                    }
                    return;
                } else if (key == 128) {
                    if (this.game.player.spendEnergy(this.game.player.magicCost3)) {
                        this.game.player.setCommand(this.game.player.magicCode3);
                        return;
                    }
                    return;
                } else if (key == 256) {
                    if (this.game.player.spendEnergy(this.game.player.magicCost4)) {
                        this.game.player.setCommand(this.game.player.magicCode4);
                        return;
                    }
                    return;
                } else if (key != 262144) {
                    if (key != 512) {
                        return;
                    }
                } else if (this.game.player.command != 7) {
                    this.game.player.setCommand((byte) 7);
                    return;
                } else {
                    return;
                }
                break;
            // Command 2 mostly tracks held keys. Keys 2 and 1 update keyState[0] without setting a
            // command. Keys 8 and 4 may turn the player and always update keyState[1]. The magic
            // keys and 262144 act as in command 1.
            case 2:
                if (key == 2) {
                    if (this.game.keyState[0] != 2) {
                        this.game.keyState[0] = 2;
                        return;
                    }
                    return;
                } else if (key == 1) {
                    if (this.game.keyState[0] != 1) {
                        this.game.keyState[0] = 1;
                        return;
                    }
                    return;
                } else if (key == 8) {
                    if (this.game.player.state == 2) {
                        this.game.player.setDirection((byte) 0);
                    }
                    if (this.game.keyState[1] != 2) {
                        this.game.keyState[1] = 2;
                        return;
                    }
                    return;
                } else if (key == 4) {
                    if (this.game.player.state == 0) {
                        this.game.player.setDirection((byte) 2);
                    }
                    if (this.game.keyState[1] != 1) {
                        this.game.keyState[1] = 1;
                        return;
                    }
                    return;
                } else if (key == 32) {
                    if (this.game.player.spendEnergy(this.game.player.magicCost1)) {
                        this.game.player.setCommand(this.game.player.magicCode1);
                        return;
                    }
                    return;
                } else if (key == 64) {
                    if (this.game.player.spendEnergy(this.game.player.magicCost2)) {
                        this.game.player.setCommand(this.game.player.magicCode2);
                        return;
                    }
                    return;
                } else if (key == 128) {
                    if (this.game.player.spendEnergy(this.game.player.magicCost3)) {
                        this.game.player.setCommand(this.game.player.magicCode3);
                        return;
                    }
                    return;
                } else if (key == 256) {
                    if (this.game.player.spendEnergy(this.game.player.magicCost4)) {
                        this.game.player.setCommand(this.game.player.magicCode4);
                        return;
                    }
                    return;
                } else if (key == 262144) {
                    if (this.game.player.command != 7) {
                        this.game.player.setCommand((byte) 7);
                        return;
                    }
                    return;
                } else {
                    if (key != 512) {
                        return;
                    }
                }
                break;
            // Command 7 begins the chain. Key 262144 moves to command 8 with no check. Key 512
            // swaps activeKeys and sets command 7 again, and no stamina is spent, unlike key 16 in
            // command 0.
            case 7:
                if (key == 262144) {
                    this.game.player.setCommand((byte) 8);
                    return;
                } else if (key == 512) {
                    if (this.game.player.activeKeys == this.game.player.primaryKeys) {
                        this.game.player.activeKeys = this.game.player.secondaryKeys;
                        this.game.player.setCommand((byte) 7);
                        return;
                    }
                    this.game.player.activeKeys = this.game.player.primaryKeys;
                    this.game.player.setCommand((byte) 7);
                    return;
                } else {
                    return;
                }
            // Moving from 8 to 9 needs the current animation to equal activeKeys[1] and chained to
            // be true; otherwise the press is dropped. Example: with activeKeys pointing at
            // secondaryKeys, getAnimation() returning secondaryKeys[1] and chained set, the
            // command becomes 9.
            case 8:
                if (key == 262144) {
                    if (this.game.player.getAnimation() == this.game.player.activeKeys[1] && this.game.player.chained) {
                        this.game.player.setCommand((byte) 9);
                        return;
                    }
                    return;
                } else if (key == 512) {
                    if (this.game.player.activeKeys == this.game.player.primaryKeys) {
                        this.game.player.activeKeys = this.game.player.secondaryKeys;
                        this.game.player.setCommand((byte) 7);
                        return;
                    }
                    this.game.player.activeKeys = this.game.player.primaryKeys;
                    this.game.player.setCommand((byte) 7);
                    return;
                } else {
                    return;
                }
            // The same rule one step later: 9 becomes 10 only while the animation equals
            // activeKeys[2] and chained holds.
            case 9:
                if (key == 262144) {
                    if (this.game.player.getAnimation() == this.game.player.activeKeys[2] && this.game.player.chained) {
                        this.game.player.setCommand((byte) 10);
                        return;
                    }
                    return;
                } else if (key == 512) {
                    if (this.game.player.activeKeys == this.game.player.primaryKeys) {
                        this.game.player.activeKeys = this.game.player.secondaryKeys;
                        this.game.player.setCommand((byte) 7);
                        return;
                    }
                    this.game.player.activeKeys = this.game.player.primaryKeys;
                    this.game.player.setCommand((byte) 7);
                    return;
                } else {
                    return;
                }
            // The last link: 10 becomes 11 when the animation equals activeKeys[3] and chained
            // holds. Command 11 has no case, so later presses do nothing until the command changes
            // elsewhere.
            case 10:
                if (key == 262144) {
                    if (this.game.player.getAnimation() == this.game.player.activeKeys[3] && this.game.player.chained) {
                        this.game.player.setCommand((byte) 11);
                        return;
                    }
                    return;
                } else if (key == 512) {
                    if (this.game.player.activeKeys == this.game.player.primaryKeys) {
                        this.game.player.activeKeys = this.game.player.secondaryKeys;
                        this.game.player.setCommand((byte) 7);
                        return;
                    }
                    this.game.player.activeKeys = this.game.player.primaryKeys;
                    this.game.player.setCommand((byte) 7);
                    return;
                } else {
                    return;
                }
            default:
                return;
        }
    }

    /**
     * Releases skip the getState() check, so they always count. A slot is cleared only if it still
     * holds the value its own key set. Example: press 8 (keyState[1] = 2), press 4 (now 1),
     * release 8: the slot stays 1 until 4 is released.
     */
    public final void keyReleased(int key) {
        switch (key) {
            case 8:
                if (this.game.keyState[1] == 2) {
                    this.game.keyState[1] = 0;
                    return;
                }
                return;
            case 4:
                if (this.game.keyState[1] == 1) {
                    this.game.keyState[1] = 0;
                    return;
                }
                return;
            case 2:
                if (this.game.keyState[0] == 2) {
                    this.game.keyState[0] = 0;
                    return;
                }
                return;
            default:
                // The default branch handles only key 1; any other unmatched key returns here.
                if (key != 1) return;
                if (this.game.keyState[0] == 1) {
                    this.game.keyState[0] = 0;
                    return;
                }
                return;
        }
    }

    public final void onHide() {
    }
}
