/*
 * Shows the world map with one region highlighted, that region's name row and a description, and
 * lets the player move the selection. The constructor caps the selection at game.regionLimit based
 * on GameCanvas.progress[0]. keyPressed moves game.savedLevel between 0 and that cap. paint reads
 * game.savedLevel to pick the highlight position, the name row and the regionTexts entry, so the
 * selection is held on GameCanvas rather than in this screen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MapScreen extends BaseGraphics implements Screen
{
	private GameCanvas game;

	private Image mapImage;

	private Image mapHighlight;

	private Image backImage;

	private Image mapTitleImage;

	private Image mapTitleWordImage;

	/**
	 * Indexed directly by game.savedLevel in paint, so it needs one entry for each level from 0 up
	 * to the highest cap, 5.
	 */
	private String[] regionTexts = { "宁静的小村庄，供玩家休息、整理装备、调养生息的场所。", "美丽迷人却又险象环生的原始森林，以气候多变而闻名。", "外人很少涉足的神秘森林，据说里面生长的可以起死回生的灵芝草。", "阴冷潮湿的漆黑山洞，常用吸血蝙蝠出没，普通人都尽而远之。", "大魔王的老巢。以人类的力量很难到达此地。", "与世隔绝的寒冷孤岛，常被作为罪犯的流放之地。" };

	public MapScreen(GameCanvas game)
	{
		this.game = game;
		mapImage = loadImage("/mapBig.png");
		mapHighlight = loadImage("/mapBig1.png");
		backImage = loadImage("/mapbigBack.png");
		mapTitleImage = loadImage("/mapbigName.png");
		mapTitleWordImage = loadImage("/mapbigNameWord.png");

		// highest selectable region depends on story progress
		switch (GameCanvas.progress[0])
		{
		// Progress 0 or 1 allows levels 0–1, progress 2 and 3 map to the same cap, 6 gives 4 and 7
		// gives 5. Any other value leaves the existing regionLimit untouched.
		case 0:
		case 1:
			this.game.regionLimit = 1;
			break;
		case 2:
			this.game.regionLimit = 2;
			break;
		case 3:
			this.game.regionLimit = 3;
			break;
		case 6:
			this.game.regionLimit = 4;
			break;
		case 7:
			this.game.regionLimit = 5;
		}
	}

	public final void onHide()
	{
	}

	public final void keyPressed(int keyCode)
	{
		int key = keyToFlag(keyCode);
		heldKeys |= key;

		// Flags 1 and 4 step the selection up to regionLimit, flags 2 and 8 step it down to 0, and
		// 2048 or 262144 leave for screen 6. This screen's keyReleased does not clear the held bit
		// set above.
		switch (key)
		{
		case 1:
		case 4:
			if (game.savedLevel < game.regionLimit)
				game.savedLevel++;
			break;
		case 2:
		case 8:
			if (game.savedLevel > 0)
				game.savedLevel--;
			break;
		case 2048:
		case 262144:
			game.switchScreen(6);
		}
	}

	public final void keyReleased(int keyCode)
	{
	}

	public final void update()
	{
	}

	public final void paint(Graphics g)
	{
		drawImage(g, mapImage, 0, 0, 0);

		// Tiles the strip 60 times at 4-pixel steps, covering 240 px, with its bottom edge at y
		// 208.
		for (int i = 0; i < 60; i++)
		{
			g.drawImage(backImage, (i << 2), (208 - backImage.getHeight()), 0);
		}

		g.drawImage(mapTitleImage, 77, 205, 0);

		// The name image holds six rows stacked vertically. Each case clips a one-row window at
		// (98, 208) and shifts the image up by row × height/6, so level 2 with a 120-px image
		// draws at y 168. Levels 4 and 5 use rows 5 and 4 respectively. The clip is then reset to
		// the full 176×208 area.
		switch (game.savedLevel)
		{
		case 0:
			drawImage(g, mapHighlight, 189, 145, 0);
			g.setClip(98, 208, mapTitleWordImage.getWidth(), mapTitleWordImage.getHeight() / 6);
			g.drawImage(mapTitleWordImage, 98, 208, 0);
			g.setClip(0, 0, 176, 208);
			break;
		case 1:
			drawImage(g, mapHighlight, 197, 91, 0);
			g.setClip(98, 208, mapTitleWordImage.getWidth(), mapTitleWordImage.getHeight() / 6);
			g.drawImage(mapTitleWordImage, 98, 208 - (mapTitleWordImage.getHeight() / 6), 0);
			g.setClip(0, 0, 176, 208);
			break;
		case 2:
			drawImage(g, mapHighlight, 83, 39, 0);
			g.setClip(98, 208, mapTitleWordImage.getWidth(), mapTitleWordImage.getHeight() / 6);
			g.drawImage(mapTitleWordImage, 98, 208 - (2 * mapTitleWordImage.getHeight() / 6), 0);
			g.setClip(0, 0, 176, 208);
			break;
		case 3:
			drawImage(g, mapHighlight, 121, 75, 0);
			g.setClip(98, 208, mapTitleWordImage.getWidth(), mapTitleWordImage.getHeight() / 6);
			g.drawImage(mapTitleWordImage, 98, 208 - (3 * mapTitleWordImage.getHeight() / 6), 0);
			g.setClip(0, 0, 176, 208);
			break;
		case 4:
			drawImage(g, mapHighlight, 37, 79, 0);
			g.setClip(98, 208, mapTitleWordImage.getWidth(), mapTitleWordImage.getHeight() / 6);
			g.drawImage(mapTitleWordImage, 98, 208 - (5 * mapTitleWordImage.getHeight() / 6), 0);
			g.setClip(0, 0, 176, 208);
			break;
		case 5:
			drawImage(g, mapHighlight, 194, 31, 0);
			g.setClip(98, 208, mapTitleWordImage.getWidth(), mapTitleWordImage.getHeight() / 6);
			g.drawImage(mapTitleWordImage, 98, 208 - (4 * mapTitleWordImage.getHeight() / 6), 0);
			g.setClip(0, 0, 176, 208);
		}

		TextRenderer.drawTextBlock(g, regionTexts[game.savedLevel], 22, 235, 190);
	}
}
