/*
 * TileMap loads a tile map from the text resource "<name>.sup", which is split into tokens at
 * commas and semicolons. Header keys take their value from the token that follows them. Each row
 * is a "<basename>_<layer>" label followed by mapWidth tile numbers, stored one lower in
 * layers[layer][x][y]. Each "mapAnimation" entry takes three numbers, and grid cells that equal an
 * entry's second number are replaced by that entry's id, counting up from 1001.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public final class TileMap {
	public int[][][] layers;
	public int[][] animations;

	private int layerCount;

	public int mapWidth;
	public int mapHeight;
	public int tileWidth;
	public int tileHeight;
	
	private int readOffset	= 0;
	private int chunkSize	= 15000;
	
	private boolean eof = false;
	
	public TileMap(String mapName) {
		parseMap(mapName);
	}

	/**
	 * Each pass reopens the resource, skips to readOffset and copies up to chunkSize bytes.
	 * Reaching the end of the stream sets eof, which ends the loop.
	 */
	private String[] readTokens(String fileName) {
		int size = 0;
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		String[] tokens = null;
		try {
			while (!eof) {
				InputStream inputStream = getClass().getResourceAsStream(fileName);
				inputStream.skip(readOffset);
				for (int i = readOffset; i < readOffset + chunkSize; i++) {
					if (i == readOffset + chunkSize - 1) {
						readOffset = i;
					}
					int data = 0;
					if ((data = inputStream.read()) != -1) {
						outputStream.write(data);
					} else {
						readOffset = i;
						eof = true;
						break;
					}
				}
				byte[] data = outputStream.toByteArray();
				outputStream.reset();
				// Contar Tokens
				for (int i = 0; i < data.length; i++) {
					// CR and LF become spaces so that trim removes them. The token count is one
					// per comma and two per semicolon, since the semicolon itself becomes a ";"
					// token.
					if (data[i] == 13 || data[i] == 10) {
						data[i] = 32;
					}
					if (data[i] == 44) {
						size++;
					}
					if (data[i] == 59) {
						size += 2;
					}
				}
				
				tokens = new String[size];
				size = 0;
				// For example, "a,b;" gives "a", "b" and ";". Text after the last comma or
				// semicolon is never stored as a token.
				for (int i = 0; i < data.length; i++) {
					if (data[i] == 44) {
						size++;
						tokens[size - 1] = new String(outputStream.toByteArray(), "UTF-8").trim();
						outputStream.reset();
					} else {
						if (data[i] == 59) {
							size++;
							tokens[size - 1] = new String(outputStream.toByteArray(), "UTF-8").trim();
							size++;
							tokens[size - 1] = ";";
							outputStream.reset();
						} else {
							outputStream.write(data[i]);
						}
					}
				}
				inputStream.close();
				outputStream.close();
				outputStream = null;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		System.gc();
		return tokens;
	}

	private void parseMap(String mapName) {
		String[] sup = readTokens(mapName + ".sup");
		int animatedTileCount = 0;
		for (int i = 0; i < sup.length; i++) {
			if (sup[i].equals("layerNum")) {
				layerCount = Integer.parseInt(sup[i + 1]);
			}
			if (sup[i].equals("mapWidth")) {
				mapWidth = Integer.parseInt(sup[i + 1]);
			}
			if (sup[i].equals("mapHeight")) {
				mapHeight = Integer.parseInt(sup[i + 1]);
			}
			if (sup[i].equals("tileWidth")) {
				tileWidth = Integer.parseInt(sup[i + 1]);
			}
			if (sup[i].equals("tileHeight")) {
				tileHeight = Integer.parseInt(sup[i + 1]);
			}
			if (sup[i].equals("mapAnimation")) {
				animatedTileCount++;
			}
		}
		layers = new int[layerCount][mapWidth][mapHeight];
		animations = new int[animatedTileCount][4];
		String trimmedName = mapName.substring(lastIndexOf(mapName, '/', false) + 1,mapName.length());
		int end = 0;
		int t = -1;
		for (int l = 0; l < layerCount; l++) {
			int tY = 0;
			int tX;
			// Labels are matched in token order, and each match fills the next y row from the
			// following mapWidth tokens. Matching stops once mapHeight rows are read, and end
			// records the index of the last label matched.
			for (int i = 0; i < sup.length && tY != mapHeight; i++) {
				if (sup[i].equals(trimmedName + "_" + l)) {
					for (tX = i; tX < mapWidth + i; tX++) {
						layers[l][tX - i][tY] = Integer.parseInt(sup[tX + 1]) - 1;
					}
					tY++;
					end = i;
				}
			}
		}
		// animated tiles get ids counting up from 1001
		int tileId = 1000;
		// Animation entries are searched only from the last row label onward. Each entry stores
		// the three following tokens, plus its assigned id in slot 3.
		for (int a = end; a < sup.length; a++) {
			if (sup[a].equals("mapAnimation")) {
				t++;
				tileId++;
				animations[t][0] = Integer.parseInt(sup[a + 1]);
				animations[t][1] = Integer.parseInt(sup[a + 2]);
				animations[t][2] = Integer.parseInt(sup[a + 3]);
				animations[t][3] = tileId;
			}
		}
		// Every cell of every layer is compared with each entry's slot 1, and a match is
		// overwritten with that entry's id.
		for (int l = 0; l < layerCount; l++) {
			for (int tX = 0; tX < mapWidth; tX++) {
				for (int tY = 0; tY < mapHeight; tY++) {
					for (int a = 0; a < animations.length; a++) {
						if (animations[a][1] == layers[l][tX][tY]) {
							layers[l][tX][tY] = animations[a][3];
						}
					}
				}
			}
		}
		System.gc();
	}

	/**
	 * Returns the index of the last '/' in the string, or -1 when there is none. For example,
	 * "maps/level1" gives 4, which trims the name to "level1".
	 */
	private static int lastIndexOf(String string, char character,boolean case1) {
		int bars = -1;
		for (int i = 0; i < string.length(); i++) {
			if (string.charAt(i) == '/') {
				bars = i;
			}
		}
		return bars;
	}
}
