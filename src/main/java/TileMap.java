/*
 * Builds a tile map from a scene block in /scenes.txt and answers tile queries on it. load finds
 * the scene header, then reads one character per tile and splits each character's position in
 * marks into ground, blocking, spot, start and spawn data. getTile, setTile and isBlocked turn
 * pixels into tiles by integer division. draw paints only the tiles in view, and createActors
 * turns the recorded spawns into actors.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

//场景地图：各层地块，读自scenes.txt
public final class TileMap {
    public int tileWidth = 16;
    public int tileHeight = 16;
    public int rowHeight = 24;//纵向相差不到一半才算同一行
    public int cols;
    public int rows;
    //0地面 1障碍(-1可走) 2地点(1出口 2商店 3仓库 4兑换 5抽奖) 3弹药标记
    public byte[][] layers = new byte[4][];
    public String name;
    public int exitScene;//出口通往的场景
    public short startX;
    public short startY;
    public short[] bounds;//可走的区域{x, y, w, h}
    public Vector spawns = new Vector();//{字符, x, y}
    /**
     * A tile's meaning comes from its index in this string, so reordering the characters changes
     * every loaded map.
     */
    private static final String marks = ".,#~hXSWEPabo";
    private static final int[] groundColors = {10127962, 8022600, 4865068, 3231866};
    private static final String[] spotNames = {null, "\u51fa\u53e3", "\u5546\u5e97", "\u4ed3\u5e93", "\u5151\u6362",
        "\u62bd\u5956"};

    //scene行"scene 编号 列 行 出口通往 名称"，其后每行一行地块
    public static final TileMap load(int scene) {
        String text = Layout.readText("/scenes.txt");
        // The trailing space keeps scene 1 from matching scene 10.
        int at = text.indexOf(new StringBuffer("scene ").append(scene).append(' ').toString());
        int lineEnd = text.indexOf('\n', at);
        String[] header = Layout.split(text.substring(at, lineEnd).trim());
        TileMap map = new TileMap();
        map.cols = Integer.parseInt(header[2]);
        map.rows = Integer.parseInt(header[3]);
        map.exitScene = Integer.parseInt(header[4]);
        map.name = header[5];
        for (int i = 0; i < 4; i++) {
            map.layers[i] = new byte[map.cols * map.rows];
        }
        int left = map.cols;
        int top = map.rows;
        int right = 0;
        int bottom = 0;
        for (int r = 0; r < map.rows; r++) {
            int start = lineEnd + 1;
            lineEnd = text.indexOf('\n', start);
            for (int c = 0; c < map.cols; c++) {
                int mark = marks.indexOf(text.charAt(start + c));
                int i = r * map.cols + c;
                // Marks 0-3 set the ground and every other mark gets ground 0; marks 2 and 3 block
                // (0) while the rest are walkable (-1); marks 5-9 become spots 1-5.
                map.layers[0][i] = (byte) (mark < 4 ? mark : 0);
                map.layers[1][i] = (byte) (mark == 2 || mark == 3 ? 0 : -1);
                map.layers[2][i] = (byte) (mark >= 5 && mark <= 9 ? mark - 4 : 0);
                // Positions are tile centres: column 2 gives x = 2 * 16 + 8 = 40.
                short x = (short) (c * map.tileWidth + map.tileWidth / 2);
                short y = (short) (r * map.tileHeight + map.tileHeight / 2);
                if (mark == 4) {
                    map.startX = x;
                    map.startY = y;
                } else if (mark >= 10) {
                    map.spawns.addElement(new short[]{(short) mark, x, y});
                }
                // Bounds cover every tile whose mark is not 3: if such tiles lie only in columns
                // 1-4, x is 16 and the width is 64.
                if (mark != 3) {
                    left = Math.min(left, c);
                    top = Math.min(top, r);
                    right = Math.max(right, c + 1);
                    bottom = Math.max(bottom, r + 1);
                }
            }
        }
        map.bounds = new short[]{(short) (left * map.tileWidth), (short) (top * map.tileHeight),
            (short) ((right - left) * map.tileWidth), (short) ((bottom - top) * map.tileHeight)};
        return map;
    }

    //场景里的敌人与可破坏物
    public final Actor[] createActors() {
        Actor[] actors = new Actor[spawns.size()];
        for (int i = 0; i < actors.length; i++) {
            short[] spawn = (short[]) spawns.elementAt(i);
            // Mark 12 is a Destructible; marks 10 and 11 become enemy types 0 and 1.
            actors[i] = spawn[0] == 12 ? (Actor) new Destructible(spawn[1], spawn[2])
                    : new Enemy(spawn[0] - 10, spawn[1], spawn[2]);
        }
        return actors;
    }

    //像素坐标处的地块，地图外为0
    public final byte getTile(byte layer, int x, int y) {
        int c = x / tileWidth;
        int r = y / tileHeight;
        // The sign checks matter because division truncates toward zero, so x = -5 would otherwise
        // land in column 0.
        if (x < 0 || y < 0 || c >= cols || r >= rows) {
            return 0;
        }
        return layers[layer][r * cols + c];
    }

    public final void setTile(byte layer, int x, int y, byte value) {
        int c = x / tileWidth;
        int r = y / tileHeight;
        if (x >= 0 && y >= 0 && c < cols && r < rows) {
            layers[layer][r * cols + c] = value;
        }
    }

    public final boolean isBlocked(int x, int y) {
        // Off-map points return 0, which is above -1, so they count as blocked.
        return getTile((byte) 1, x, y) > -1;
    }

    //画视野内的地块与地点；出口只在开放时画出
    public final void draw(Graphics g, boolean exitOpen) {
        for (int r = Camera.y / tileHeight; r < rows && r * tileHeight < Camera.y + 320; r++) {
            for (int c = Camera.x / tileWidth; c < cols && c * tileWidth < Camera.x + 240; c++) {
                int i = r * cols + c;
                int spot = layers[2][i];
                int x = c * tileWidth - Camera.x;
                int y = r * tileHeight - Camera.y;
                g.setColor(spot > 1 || (spot == 1 && exitOpen) ? 4169567 : groundColors[layers[0][i]]);
                g.fillRect(x, y, tileWidth, tileHeight);
                //地点的左上角写名字
                if (spot > 1 || (spot == 1 && exitOpen)) {
                    // Names only the top-left tile of each spot block, where the left and upper
                    // neighbours differ; the c == 0 and r == 0 tests keep i - 1 and i - cols in
                    // range.
                    if ((c == 0 || layers[2][i - 1] != spot) && (r == 0 || layers[2][i - cols] != spot)) {
                        FontRenderer.drawString(g, spotNames[spot], x, y, 36, 16777215);
                    }
                }
            }
        }
    }
}
