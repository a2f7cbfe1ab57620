/*
 * Draws shared interface pieces inside tile rectangles from Layout.rect(frame, tile), moving them
 * onto the screen by subtracting Layout.x and Layout.y. hitAt tests touch points against the same
 * rectangles by adding those offsets instead. Icons are coloured placeholder squares. drawButton
 * uses a static step counter to slide a frame into place over eleven calls.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

//界面部件：数字、图标、光标、进度条、消息框等
public final class Widgets {
    public static final String[] menuItems = {"\u65b0\u6e38\u620f", "\u7ee7\u7eed\u6e38\u620f", "\u9000\u51fa\u6e38\u620f"};
    //标题菜单每一项的指示标记位置(GameCanvas.placeTitleMarkers)
    public static int[] markerX = new int[3];
    public static int[] markerY = new int[3];
    //图标占位色
    private static final int[] iconColors = {13647936, 4235328, 4223184, 13672496, 9457856, 3190960, 14708784,
        9474192, 12603520, 8437824, 6316256, 11567184};
    /**
     * Shared by every drawButton call and reset to 0 when a slide finishes.
     */
    private static int buttonStep;

    public static final boolean hit(int frame, int tile, int x, int y) {
        return hitAt(frame, tile, 0, -1, x, y);
    }

    //点是否落在区块内，区块以另一界面的区块为原点(anchorTile为-1时不偏移)
    public static final boolean hitAt(int frame, int tile, int anchorFrame, int anchorTile, int x, int y) {
        if (tile < 0) {
            return false;
        }
        short[] r = Layout.rect(frame, tile);
        if (anchorTile >= 0) {
            short[] anchor = Layout.rect(anchorFrame, anchorTile);
            r[0] += anchor[0];
            r[1] += anchor[1];
        }
        // Adds Layout.x and Layout.y to the point, the reverse of the subtraction used when
        // drawing, so hits line up with the drawn tiles.
        return Collision.contains(x + Layout.x, y + Layout.y, r);
    }

    public static final void drawNumber(Graphics g, int value, int frame, int tile, boolean alignRight) {
        short[] r = Layout.rect(frame, tile);
        // Text sits 4 pixels inside the chosen edge and is centred for 15-pixel text: a 25-high
        // tile puts it 5 pixels down.
        FontRenderer.drawString(g, String.valueOf(value), alignRight ? r[0] + r[2] - 4 - Layout.x : r[0] + 4 - Layout.x,
                r[1] + (r[3] - 15) / 2 - Layout.y, alignRight ? 24 : 20,
                16773280);
    }

    //占位图标：一色方块
    public static final void drawIcon(Graphics g, int frame, int tile, int icon) {
        if (icon < 0) {
            return;
        }
        short[] r = Layout.rect(frame, tile);
        // Centres the 16-pixel square: a 24-wide tile starts it 4 pixels in.
        int left = r[0] + (r[2] - 16) / 2 - Layout.x;
        int top = r[1] + (r[3] - 16) / 2 - Layout.y;
        // The fill colour repeats every 12 icons and the border alternates with each cycle, so
        // icons 0 and 12 share a fill but differ in border.
        g.setColor(iconColors[icon % iconColors.length]);
        g.fillRect(left, top, 16, 16);
        g.setColor(icon / iconColors.length % 2 == 0 ? 16777215 : 2105376);
        g.drawRect(left, top, 15, 15);
    }

    //当前焦点：闪烁的黄框
    public static final void drawCursor(Graphics g, int frame, int tile) {
        short[] r = Layout.rect(frame, tile);
        g.setColor(16777024);
        g.drawRect(r[0] - Layout.x, r[1] - Layout.y, r[2] - 1, r[3] - 1);
        // The inner line shows for 4 ticks and hides for 4, which makes the frame blink.
        if (GameCanvas.tick / 4 % 2 == 0) {
            g.drawRect(r[0] + 1 - Layout.x, r[1] + 1 - Layout.y, r[2] - 3, r[3] - 3);
        }
    }

    public static final void drawMessage(Graphics g, String text) {
        g.setColor(2109514);
        g.fillRect(20, 125, 200, 70);
        g.setColor(16765024);
        g.drawRect(20, 125, 199, 69);
        TextRenderer.drawWrappedText(g, text, 0, 26, 135, 188, 56, 17, 16777215, -1);
    }

    //小字带阴影，靠区块右上角
    public static final void drawText(Graphics g, String text, int frame, int tile) {
        short[] r = Layout.rect(frame, tile);
        int x = r[0] + r[2] - 2 - Layout.x;
        int y = r[1] + 1 - Layout.y;
        FontRenderer.drawString(g, text, x + 1, y + 1, 24, 0, Font.SIZE_SMALL);
        FontRenderer.drawString(g, text, x, y, 24, 16777215, Font.SIZE_SMALL);
    }

    public static final void drawTitle(Graphics g, String text, int frame, int tile, int color, int size) {
        Layout.drawLabel(g, text, frame, tile, 17, color, size);
    }

    public static final void drawPageIndicator(Graphics g, int frame, int tile, int index, int count) {
        Layout.drawLabel(g, new StringBuffer().append(index + 1).append('/').append(count).toString(), frame, tile, 17,
                12634336, -1);
    }

    public static final void drawEquipSlot(Graphics g, int frame, int tile, int key) {
        // -1 marks an empty slot; equips are looked up by the key's decimal string, the form
        // SaveSlots.readItems stores them under.
        if (key == -1) {
            return;
        }
        Item item = (Item) GameCanvas.hero.equips.get(String.valueOf(key));
        if (item != null) {
            drawIcon(g, frame, tile, item.getIcon());
        }
    }

    //进度条画在区块左下，fill为已满的宽度
    public static final void drawBar(Graphics g, int frame, int tile, int width, int fill, int color, int backColor,
            int height, boolean border) {
        short[] r = Layout.rect(frame, tile);
        int left = r[0] + 2 - Layout.x;
        // The bar sits 3 pixels above the tile's bottom and 2 pixels in from its left.
        int top = r[1] + r[3] - height - 3 - Layout.y;
        g.setColor(backColor);
        g.fillRect(left, top, width, height);
        g.setColor(color);
        // fill is clamped to 0..width, so negative or overfull values still draw inside the bar.
        g.fillRect(left, top, Math.max(0, Math.min(width, fill)), height);
        if (border) {
            g.setColor(12632256);
            g.drawRect(left - 1, top - 1, width + 1, height + 1);
        }
    }

    public static final void drawLevel(Graphics g, int level, int x, int y) {
        FontRenderer.drawString(g, String.valueOf(level), x + 1, y + 1, 20, 0,
                Font.SIZE_SMALL);
        FontRenderer.drawString(g, String.valueOf(level), x, y, 20, 16777056, Font.SIZE_SMALL);
    }

    //物品名；plain为false时(未穿的装备)再比较同部位已穿装备的攻防
    public static final void drawItemInfo(Graphics g, Item item, int frame, int tile, boolean plain) {
        if (item == null) {
            return;
        }
        StringBuffer text = new StringBuffer(item.getName());
        if (!plain) {
            short[] mine = Tables.equipData[item.getTemplateId()];
            // hero.stats[22 + part] holds the key of the item worn in that part; with nothing
            // worn, a row of zeros is used, so the differences equal this item's own values.
            Item worn = (Item) GameCanvas.hero.equips.get(String.valueOf(GameCanvas.hero.stats[22 + mine[3]]));
            short[] other = worn == null ? new short[8] : Tables.equipData[worn.getTemplateId()];
            // Equip row 1 (attack 12) against worn row 0 (attack 5) shows +7; a negative
            // difference carries its own minus sign.
            text.append("  \u653b\u51fb").append(mine[4] >= other[4] ? "+" : "").append(mine[4] - other[4]);
            text.append(" \u9632\u5fa1").append(mine[6] >= other[6] ? "+" : "").append(mine[6] - other[6]);
        }
        Layout.drawLabel(g, text.toString(), frame, tile, 20, 16777215, -1);
    }

    //界面从(x - 10dx, y - 10dy)移入(x, y)，每次调用移一步，到位时返回true
    public static final boolean drawButton(Graphics g, int frame, int x, int y, int dx, int dy) {
        // left runs from 10 down to 0, so the first call draws the frame dx * 10 and dy * 10 away
        // and the eleventh draws it in place, returns true and resets the step.
        int left = 10 - buttonStep;
        FrameManager.drawFrameTiles(g, frame, x - dx * left, y - dy * left);
        if (++buttonStep > 10) {
            buttonStep = 0;
            return true;
        }
        return false;
    }
}
