/*
 * Checks TextRenderer's scrolling text, whose position persists between calls for the same text,
 * and alignRect, which turns an anchor into a top-left corner. The drawing goes into GameDriver's
 * Recorder, which keeps the last x and the clip that was active when the text was drawn.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

//文字：滚动文字与按锚点换算区块
public class TextRendererTest extends GameDriver {
    @Test
    public void scrollingTextAndAnchoredRects() {
        Rect rect = new Rect();
        rect.x = 10;
        rect.y = 20;
        rect.width = 100;
        rect.height = 16;
        Recorder g = new Recorder();
        TextRenderer.drawScrollingText(g, "", rect, 16777215, -1);
        assertEquals("nothing for an empty text", 0, g.text.length());
        TextRenderer.drawScrollingText(g, "\u6eda\u52a8\u7684\u6587\u5b57", rect, 16777215, -1);
        // The first draw starts at x plus half the width plus 1: 10 + 50 + 1 = 61.
        assertEquals("starts half the width in", 10 + 50 + 1, g.lastX);
        assertArrayEquals("clipped to the rect", new int[]{10, 20, 97, 16}, g.drawClip);
        // The clip must be restored after drawing.
        assertArrayEquals("the clip as it was",
                new int[]{0, 0, 240, 320}, new int[]{g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight()});
        TextRenderer.drawScrollingText(g, "\u6eda\u52a8\u7684\u6587\u5b57", rect, 16777215, -1);
        // Each later call with the same text moves it 3 px left, from 61 to 58.
        assertEquals("3 px a call", 61 - 3, g.lastX);
        TextRenderer.drawScrollingText(g, "\u65b0\u6587\u5b57", rect, 16777215, -1);
        assertEquals("a new text starts over", 61, g.lastX);

        short[] base = {10, 20, 40, 30};
        run(() -> {
            Camera.x = 5;
            Camera.y = 7;
            // Anchors are MIDP Graphics flags: 20 is TOP|LEFT, 33 is BOTTOM|HCENTER, giving (10 +
            // 40/2, 20 + 30) = (30, 50), and 24 is TOP|RIGHT, giving 10 + 40 = 50; with true the
            // camera (5, 7) is subtracted, so 50 - 5 = 45 and 20 - 7 = 13.
            assertArrayEquals("top-left", new short[]{10, 20}, TextRenderer.alignRect(base, 20, false));
            assertArrayEquals("bottom, centre", new short[]{30, 50}, TextRenderer.alignRect(base, 33, false));
            assertArrayEquals("right", new short[]{50, 20}, TextRenderer.alignRect(base, 24, false));
            assertArrayEquals("screen space", new short[]{45, 13}, TextRenderer.alignRect(base, 24, true));
        });
    }
}
