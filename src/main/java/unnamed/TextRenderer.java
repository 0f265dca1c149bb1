/*
 * Draws white text that wraps at a pixel width. drawAligned shifts the start point by an estimate
 * of the string's size and then wraps at width 160. drawTextBlock wraps region text inside a fixed
 * box. Both go through drawWrappedLines, which sets the shared small system font and moves down by
 * lineSpacing for each line it draws.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextRenderer
{
	private int offset;
	private int width;
	private static int lineSpacing;
	private static Font font;
	static
	{
		lineSpacing = 16;
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
				Font.SIZE_SMALL);
	}

	public TextRenderer()
	{
		this.offset = 0;
		this.width = 160;
	}

	public final void drawAligned(Graphics g, String str, int x, int y, int align)
	{
		if (g.getColor() != 16777215) g.setColor(16777215);

		// Half the width of a wide character, measured with the Graphics' current font. The
		// offsets below assume every character is 2 × letterSize wide. For example, width 12 gives
		// 6, and mode 1 on six characters at x 88 starts at 52, which centres them.
		int letterSize = g.getFont().charWidth('好') / 2;

		if (str != null)
		{
			int offsetX = 0;
			int offsetY = 0;
			int strLen = str.length();

			switch (align) {
			case 0:
				offsetX = 0;
				offsetY = 0;
				break;
			case 1:
				offsetX = -letterSize * strLen;
				offsetY = 0;
				break;
			case 2:
				offsetX = (-letterSize << 1) * strLen;
				offsetY = 0;
				break;
			case 3:
				offsetX = 0;
				offsetY = -letterSize * strLen;
				break;
			case 4:
				offsetX = -letterSize * strLen;
				offsetY = -letterSize * strLen;
				break;
			case 5:
				offsetX = (-letterSize << 1) * strLen;
				offsetY = -letterSize * strLen;
				break;
			case 6:
				offsetX = (-letterSize << 1) * strLen;
				offsetY = (-letterSize << 1) * strLen;
				break;
			case 7:
				offsetX = (-letterSize << 1) * strLen;
				offsetY = (-letterSize << 1) * strLen;
				break;
			case 8:
				offsetX = (-letterSize << 1) * strLen;
				offsetY = (-letterSize << 1) * strLen;
				break;
			}

			drawWrappedLines(g, str, this.width, (x + offsetX), (y + offsetY), 0, 16777215);
		}
	}

	// the position and width arguments are ignored; fixed values are used instead
	public static void drawTextBlock(Graphics g, String str, int textX, int textY, int textWidth)
	{

		int color = 16777215;

		if (g.getColor() != color) g.setColor(color);

		int width = 190;
		int x = 22;
		int y = 235;
		int anchor = 0;

		if (str != null)
		{
			drawWrappedLines(g, str, width, x, y, anchor, color);
		}
	}

	private static void drawWrappedLines(Graphics g, String strVal, int width, int locX, int locY, int unused, int color)
	{
		g.setFont(font);
		g.setColor(16777215);

		while (true)
		{
			Font f = g.getFont();
			int w = width;
			int len = 0;
			String tmp = strVal;
			int limit = 0;

			// Finds where the line breaks. A newline ends the line just after itself; otherwise
			// the first character that pushes len past width marks the end. With 12-px characters
			// and width 160, the 14th character reaches 168, so limit is 13.
			for (int i = 0; i < tmp.length(); i++)
			{
				int charCode = tmp.charAt(i);

				if (charCode != '\n')
				{
					len += f.charWidth((char) charCode);
					if (len > w)
					{
						limit = i;
						break;
					}
				}
				else
				{
					limit = i + 1;
					break;
				}
			}

			int pos = limit;

			// limit stays 0 in two cases: the whole remainder fits with no newline, or the first
			// character alone is wider than width. In both cases the remainder is drawn as one
			// line and the loop ends.
			if (pos == 0)
			{
				g.drawString(strVal, locX, locY, 0);
				break;
			}

			String line;
			// When the break is a newline, the newline is left out of the drawn text and the
			// remainder resumes just after it.
			if (strVal.charAt(pos - 1) == '\n')
			{
				line = strVal.substring(0, pos - 1);
			}
			else line = strVal.substring(0, pos);

			g.drawString(line, locX, locY, 0);
			locY += lineSpacing;

			strVal = strVal.substring(pos, strVal.length());
		}
	}
}
