/*
 * Loads frames and animations from an integer list and draws the frame that the current animation
 * and frame index select, at the sprite's position and mirrored when facing left. playAction,
 * nextFrame and setFrame move through an animation. draw and the box getters read the same record
 * through cell, so the boxes match what is drawn.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 精灵：画面、动画与碰撞框
// .sprite 文件：逗号分隔的整数，第一个记号为名字（跳过）
// 帧数，然后每帧：图片x, 图片y, 宽, 高, 偏移x, 偏移y, 框数, 每框（x, y, 宽, 高），偏移与框都相对精灵位置
// 动画数，然后每个动画：帧数, 各帧编号
public final class Sprite {
	public boolean active	= false;
	public boolean visible	= true;
	public boolean looping	= false;

	private Image image;
	private int[][] frames;
	private int[][] animations;

	private int x;
	private int y;
	private int animation	= 0;
	private int frame		= 0;
	private int direction	= 0;

	public Sprite(String spriteFile, String imageFile) {
		this(spriteFile, BaseGraphics.loadImage(imageFile));
	}

	public Sprite(String spriteFile, Image image) {
		this.image = image;
		int[] data = GameScreen.parseIntList(spriteFile);
		int p = 0;
		frames = new int[data[p++]][];
		for (int i = 0; i < frames.length; i++) {
			// A frame record is its seven fixed values plus four per box, with the box count at
			// index 6: a frame with 2 boxes takes 7 + 2 * 4 = 15 integers.
			frames[i] = new int[7 + data[p + 6] * 4];
			System.arraycopy(data, p, frames[i], 0, frames[i].length);
			p += frames[i].length;
		}
		animations = new int[data[p++]][];
		for (int i = 0; i < animations.length; i++) {
			animations[i] = new int[data[p++]];
			System.arraycopy(data, p, animations[i], 0, animations[i].length);
			p += animations[i].length;
		}
	}

	private int[] cell() {
		// An animation holds frame-record indices, so the frame index selects one of those rather
		// than a record directly.
		return frames[animations[animation][frame]];
	}

	public final void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public final int getX() {
		return x;
	}

	// 换动画时回到第 0 帧
	public final void playAction(int action) {
		if (action != animation) {
			animation = action;
			frame = 0;
		}
	}

	public final int getAnimation() {
		return animation;
	}

	public final void setFrame(int frame) {
		this.frame = frame;
	}

	public final int currentCell() {
		return frame;
	}

	public final int frameCount() {
		return animations[animation].length;
	}

	public final void nextFrame() {
		// At the last frame the sprite stays there unless looping is set, in which case it wraps
		// to frame 0.
		if (frame < frameCount() - 1) {
			frame++;
		} else if (looping) {
			frame = 0;
		}
	}

	// 2 朝左（镜像），0 朝右
	public final void setDirection(int direction) {
		this.direction = direction;
	}

	public final int getDirection() {
		return direction;
	}

	public final void setVisible(boolean visible) {
		this.visible = visible;
	}

	public final void draw(Graphics g) {
		if (visible) {
			int[] c = cell();
			if (direction == 2) {
				// Mirrored, the offset is reflected about x: with offset 3 and width 20 at x 100
				// the image spans 77 to 97, against 103 to 123 when facing right.
				g.drawRegion(image, c[0], c[1], c[2], c[3], javax.microedition.lcdui.game.Sprite.TRANS_MIRROR,
						x - c[4] - c[2], y + c[5], Graphics.TOP | Graphics.LEFT);
			} else {
				g.drawRegion(image, c[0], c[1], c[2], c[3], javax.microedition.lcdui.game.Sprite.TRANS_NONE,
						x + c[4], y + c[5], Graphics.TOP | Graphics.LEFT);
			}
		}
	}

	// 当前帧的碰撞框数：0 身体，1 攻击
	public final int getBoxCount() {
		return cell()[6];
	}

	public final int getBoxX(int i) {
		return x + cell()[7 + i * 4];
	}

	public final int getBoxY(int i) {
		return y + cell()[8 + i * 4];
	}

	public final int getBoxWidth(int i) {
		return cell()[9 + i * 4];
	}

	public final int getBoxHeight(int i) {
		return cell()[10 + i * 4];
	}
}
