/*
 * Loads the UI layout from /layout.txt once, when the class is first used. Each frame holds
 * numbered tiles with a rectangle, a look and an optional caption. Drawing subtracts the shared
 * origin x, y from every tile position. readText and split are also used by Animation to parse the
 * sprite text. Tiles are drawn by look, highlighted as cursors or used as text boxes; callers pick
 * them by frame and tile number.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

//界面布局：每个界面(frame)的区块(tile)，读自layout.txt
public final class Layout {
    //tiles[frame][tile] = {x, y, w, h, 外观}；外观：0无，1面板，2框，3按钮，4标签，5标题
    public static short[][][] tiles;
    /**
     * captions[frame][tile] is null when the line has no seventh field.
     */
    public static String[][] captions;
    //设计坐标的原点在屏幕上的位置
    public static int x;
    public static int y;
    //外观1-3的底色与边框色
    private static final int[] lookColors = {1320512, 7311304, 727600, 4876954, 2903168, 10139880};

    static {
        // Runs once, the first time Layout is used.
        load();
    }

    //格式：frame行开始一个界面，其后每行"区块号 x y w h 外观 [文字]"
    private static void load() {
        // Room for frames 0 to 29; each frame starts with no tiles.
        tiles = new short[30][0][];
        captions = new String[30][0];
        String text = readText("/layout.txt");
        int frame = 0;
        int start = 0;
        while (start < text.length()) {
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            String line = text.substring(start, end).trim();
            start = end + 1;
            if (line.length() == 0 || line.charAt(0) == '#') {
                continue;
            }
            String[] parts = split(line);
            // A frame line sets the frame for the tile lines that follow.
            if (parts[0].equals("frame")) {
                frame = Integer.parseInt(parts[1]);
                continue;
            }
            int tile = Integer.parseInt(parts[0]);
            // The array grows to the highest tile number seen. Example: tile 3 first gives 4
            // slots, and tiles 0 to 2 stay zero-filled with look 0.
            if (tile >= tiles[frame].length) {
                short[][] grown = new short[tile + 1][];
                String[] grownCaptions = new String[tile + 1];
                System.arraycopy(tiles[frame], 0, grown, 0, tiles[frame].length);
                System.arraycopy(captions[frame], 0, grownCaptions, 0, captions[frame].length);
                for (int i = tiles[frame].length; i < grown.length; i++) {
                    grown[i] = new short[5];
                }
                tiles[frame] = grown;
                captions[frame] = grownCaptions;
            }
            for (int i = 0; i < 5; i++) {
                tiles[frame][tile][i] = Short.parseShort(parts[i + 1]);
            }
            // The line is split on spaces, so a caption is only the one field after the look.
            captions[frame][tile] = parts.length > 6 ? parts[6] : null;
        }
    }

    public static final String readText(String name) {
        try {
            InputStream in = Layout.class.getResourceAsStream(name);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            // Reads in 1 KB chunks until read returns 0 or -1.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            in.close();
            // The text is decoded as UTF-8.
            return new String(out.toByteArray(), "UTF-8");
        } catch (Exception e) {
            // Any failure, including a missing resource, gives an empty string, and the callers
            // then parse nothing.
            return "";
        }
    }

    //按空格分开一行
    public static final String[] split(String line) {
        int count = 0;
        // length / 2 + 1 is the most fields a line can have, with one-char fields between single
        // spaces.
        String[] parts = new String[line.length() / 2 + 1];
        int start = 0;
        while (start < line.length()) {
            int end = line.indexOf(' ', start);
            if (end < 0) {
                end = line.length();
            }
            // Repeated spaces make empty fields, and those are skipped.
            if (end > start) {
                parts[count++] = line.substring(start, end);
            }
            start = end + 1;
        }
        String[] result = new String[count];
        System.arraycopy(parts, 0, result, 0, count);
        return result;
    }

    public static final void reset() {
        x = 0;
        y = 0;
    }

    public static final short[] rect(int frame, int tile) {
        short[] t = tiles[frame][tile];
        return new short[]{t[0], t[1], t[2], t[3]};
    }

    public static final void drawTile(Graphics g, int frame, int tile) {
        drawTileAt(g, frame, tile, 0, 0);
    }

    public static final void drawTileAt(Graphics g, int frame, int tile, int offsetX, int offsetY) {
        short[] t = tiles[frame][tile];
        // The design position plus the offset, minus the origin, gives the screen position.
        int left = t[0] + offsetX - x;
        int top = t[1] + offsetY - y;
        if (t[4] >= 1 && t[4] <= 3) {//面板、框、按钮：填色加边框
            // Looks 1 to 3 use lookColors[2n-2] as fill and lookColors[2n-1] as border.
            g.setColor(lookColors[t[4] * 2 - 2]);
            g.fillRect(left, top, t[2], t[3]);
            g.setColor(lookColors[t[4] * 2 - 1]);
            g.drawRect(left, top, t[2] - 1, t[3] - 1);
        }
        if (captions[frame][tile] != null) {
            // The caption is centred vertically with (h - 15) / 2. Labels (look 4) use TOP|LEFT
            // (20); all others use TOP|HCENTER (17).
            TextRenderer.drawWrappedText(g, captions[frame][tile], (t[3] - 15) / 2, left + 3, top, t[2] - 6, t[3],
                    t[4] == 4 ? 20 : 17, t[4] == 5 ? 16765024 : 14739711, -1);
        }
    }

    //高亮一个区块
    public static final void showCursor(Graphics g, int frame, int tile) {
        showCursorOffset(g, frame, tile, 0, 0);
    }

    //高亮一个区块，位置以另一界面的区块为原点
    public static final void showCursorAt(Graphics g, int frame, int tile, int anchorFrame, int anchorTile) {
        short[] anchor = tiles[anchorFrame][anchorTile];
        showCursorOffset(g, frame, tile, anchor[0], anchor[1]);
    }

    public static final void showCursorOffset(Graphics g, int frame, int tile, int offsetX, int offsetY) {
        short[] t = tiles[frame][tile];
        // A translucent fill first, then an outline one pixel inside the tile.
        Util.fillTranslucentRect(g, t[0] + offsetX - x, t[1] + offsetY - y, t[2], t[3], 822083583);
        g.setColor(16752688);
        g.drawRect(t[0] + offsetX - x, t[1] + offsetY - y, t[2] - 1, t[3] - 1);
    }

    public static final void drawText(Graphics g, String text, int frame, int tile, int anchor, int color, int size,
            int offsetY) {
        short[] t = tiles[frame][tile];
        // An anchor of 0 means TOP|LEFT (20); the text gets 3 px inner margins.
        TextRenderer.drawWrappedText(g, text, offsetY + 2, t[0] + 3 - x, t[1] - y, t[2] - 6, t[3],
                anchor == 0 ? 20 : anchor, color, size);
    }

    public static final void drawLabel(Graphics g, String text, int frame, int tile, int anchor, int color, int size) {
        // Centres one line vertically with (h - 19) / 2.
        drawText(g, text, frame, tile, anchor, color, size, (tiles[frame][tile][3] - 19) / 2);
    }
}
