/*
 * Thin helpers that draw a string with a chosen font, colour and anchor, and measure a string's
 * width.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

//字体输出与度量
public final class FontRenderer {
    public static final void drawString(Graphics g, String text, int x, int y, int anchor, int color) {
        drawString(g, text, x, y, anchor, color, -1);
    }

    //size为-1时用默认字体，否则为Font的字号
    public static final void drawString(Graphics g, String text, int x, int y, int anchor, int color, int size) {
        g.setFont(size == -1 ? Font.getDefaultFont() : Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, size));
        g.setColor(color);
        g.drawString(text, x, y, anchor);
    }

    public static final int stringWidth(String text) {
        // Measures with the default font only, so the result matches text drawn with size -1.
        return Font.getDefaultFont().stringWidth(text);
    }
}
