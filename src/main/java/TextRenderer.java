/*
 * Draws text inside clipped boxes: line-wrapped blocks, a marquee that scrolls a little on each
 * call, and anchor points for rectangles. saveClip and restoreClip share one saved clip in static
 * fields, so each drawing method puts back the caller's clip before returning, and the pair cannot
 * be nested.
 */
import javax.microedition.lcdui.Graphics;

//文本显示模块
public final class TextRenderer {
	private static int clipX;
	private static int clipY;
	private static int clipWidth;
	private static int clipHeight;
	private static short xOffset = 0;
	private static String scrollingText = "";

	public static final void saveClip(Graphics g) {
		clipX = g.getClipX();
		clipY = g.getClipY();
		clipWidth = g.getClipWidth();
		clipHeight = g.getClipHeight();
	}

	public static final void restoreClip(Graphics g) {
		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}
	
	/**
	 * Width is estimated at 12 px per character and lines sit 15 px apart; returns the height
	 * used. Example: width 60 fits five characters; the sixth makes 72, so i steps back and that
	 * character starts the next line. Only anchors 17 and 20 draw, but other anchors still advance
	 * y.
	 */
	public static final int drawWrappedText(Graphics g, String text,int offsetY, int x, int y, int width, int height,
			int anchor, int color, int size) {//自动换行文字输出
		int currentY = y;//记录当前Y坐标
		saveClip(g);//保存当前剪裁，底层操作
		int currentX = x;//当前X坐标
		int lineWidth = 0;//当前行宽度
		int startIndex = 0;//当前行起始索引
		String line = null;//每行的文字区块
		for (int i = 0; i < text.length(); i++) {
			lineWidth += 12;//每个字符按12像素宽计算
			// '&' forces a line break and is not drawn.
			if (text.charAt(i) == '&') {
				line = text.substring(startIndex, i);
				startIndex = i + 1;
				lineWidth = 0;
			} else if (lineWidth > width) {
				i--;
				line = text.substring(startIndex, i + 1);
				lineWidth = 0;
				startIndex = i + 1;
			} else if (i == text.length() - 1) {
				line = text.substring(startIndex, i + 1);
				lineWidth = 0;
			}
			if (line != null) {
				g.setClip(x, y, width, height);
				switch (anchor) {
					case 17 :
						currentX = x + (width >> 1);
						FontRenderer.drawString(g, line, currentX, currentY + offsetY,anchor, color, size);
						break;
					case 20 :
						FontRenderer.drawString(g, line, currentX, currentY + offsetY, anchor, color, size);
						break;
					default:
						break;
				}
				currentY += 15;//行高15像素
				line = null;
			}
		}
		restoreClip(g);
		return currentY - y;
	}

	public static final void drawScrollingText(Graphics g, String text, Rect rect,int color, int size) {
		if (text == null || text.length() == 0)
			return;
		// The last text is remembered so the offset carries over between calls. New text starts at
		// mid-box and moves 3 px left per call; once the offset passes the string width, it
		// restarts at the right edge.
		if (!TextRenderer.scrollingText.equals(text)) {//换了新文字则从头滚动
			xOffset = (short) -(rect.width / 2);
			TextRenderer.scrollingText = text;
		}
		saveClip(g);//保存当前剪裁
		g.setClip(rect.x, rect.y, rect.width - 3, rect.height);
		FontRenderer.drawString(g, text, rect.x - xOffset + 1, rect.y,20, color, size);
		xOffset += 3;
		if (xOffset > FontRenderer.stringWidth(text)) {//字符串像素宽度
			xOffset = (short) -rect.width;
		}
		restoreClip(g);
	}

	/**
	 * baseRect holds x, y, width, height; the result is the anchor point. Example: {10, 20, 40,
	 * 16} with 0x21 gives {30, 36}.
	 */
	public static final short[] alignRect(short[] baseRect, int align, boolean screenSpace) {//根据锚点参考坐标系转换区块坐标
		short[] rect = new short[2];
		rect[0] = baseRect[0];
		rect[1] = baseRect[1];
		if ((align & 0x20) != 0) {//底部对齐
			rect[1] += baseRect[3];
		}
		if ((align & 0x01) != 0) {
			rect[0] += baseRect[2] >> 1;
		} else if ((align & 0x08) != 0) {
			rect[0] += baseRect[2];
		}
		if (screenSpace) {//转屏幕坐标系区块坐标
			rect[0] -= Camera.x;
			rect[1] -= Camera.y;
		}
		return rect;
	}
}
