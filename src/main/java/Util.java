/*
 * Small shared helpers: cached PNG loading with a 1x1 fallback, point-in-box testing, alpha-filled
 * rectangles, one shared Random, and splitting milliseconds into seconds, minutes or hours.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//杂项工具
public final class Util {
    private static final Random random = new Random();

    //读取资源图片，已读过的直接返回；缺图时给一张空白图
    public static final Image loadImage(String name, Image old) {
        if (old != null) {
            return old;
        }
        try {
            return Image.createImage(new StringBuffer("/").append(name).append(".png").toString());
        } catch (Exception e) {
            return Image.createImage(1, 1);
        }
    }

    //点是否落在{x1, y1, x2, y2}内
    public static final boolean hit(int x, int y, short[] box) {
        // The box holds corners, not width and height, and its right and bottom edges are
        // exclusive.
        return x >= box[0] && x < box[2] && y >= box[1] && y < box[3];
    }

    //半透明矩形，颜色为ARGB
    public static final void fillTranslucentRect(Graphics g, int x, int y, int w, int h, int argb) {
        if (w <= 0 || h <= 0) {
            return;
        }
        int[] pixels = new int[w * h];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = argb;
        }
        // Builds a new pixel array and image on every call; anchor 20 is TOP|LEFT.
        g.drawImage(Image.createRGBImage(pixels, w, h, true), x, y, 20);
    }

    public static final int randomInt(int n) {
        return random.nextInt(n);
    }

    //取时间的一部分：0秒，1分，2时
    public static final long timePart(byte part, long ms) {
        switch (part) {
            case 0:
                // 3,725,000 ms gives 5 seconds, 2 minutes and 1 hour; hours are not wrapped.
                return ms / 1000 % 60;
            case 1:
                return ms / 60000 % 60;
            default:
                return ms / 3600000;
        }
    }
}
