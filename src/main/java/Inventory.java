/*
 * Storage for items and equipment kept apart from the hero's pack, plus a scrolling help page.
 * Items stack by template id; equipment is stored one piece per serial. The help page is a picture
 * in GameCanvas.helpView: start sets it, update scrolls or closes it by key, and draw clips it to
 * a 270 px view.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//仓库(存放的物品与装备)与帮助页
public final class Inventory {
    /**
     * Keyed by the template id as a string; the Item holds the stacked count.
     */
    public static Hashtable storedItems = new Hashtable();
    /**
     * Keyed by the equipment serial as a string.
     */
    public static Hashtable storedEquips = new Hashtable();
    private static int scroll;//帮助页滚动位置

    //存入count个物品，同种叠放
    public static final void storeItem(Item item, int count) {
        String key = String.valueOf(item.getKey());
        Item stored = (Item) storedItems.get(key);
        if (stored == null) {
            // The first Item stored for a template becomes the stack itself, so the caller's
            // object is kept and its count is reset before count is added.
            item.data[2] = 0;
            storedItems.put(key, stored = item);
        }
        stored.data[2] += count;
    }

    public static final void storeEquip(Item item) {
        // Storing a piece with the same serial again replaces the entry.
        storedEquips.put(String.valueOf(item.getKey()), item);
    }

    public static final void clear() {
        storedItems.clear();
        storedEquips.clear();
    }

    //打开帮助页
    public static final void start(Image page) {
        GameCanvas.helpView = page;
        scroll = 0;
    }

    //上下键滚动，返回键关闭
    public static final void update() {
        if (Keys.isPressed(1)) {
            scroll = Math.max(0, scroll - 15);
        } else if (Keys.isPressed(2) && GameCanvas.helpView != null) {
            // The scroll stops at image height minus the 270 px view; a shorter image cannot
            // scroll down.
            scroll = Math.min(Math.max(0, GameCanvas.helpView.getHeight() - 270), scroll + 15);
        } else if (Keys.isPressed(131072)) {
            FrameManager.helpOpen = false;
            GameCanvas.helpView = null;
        }
    }

    public static final void draw(Graphics g) {
        g.setColor(1320512);
        g.fillRect(0, 0, 240, 320);
        FontRenderer.drawString(g, "\u5e2e\u52a9", 120, 4, 17, 16765024);
        if (GameCanvas.helpView != null) {
            // Clips drawing to the view below the title; the full screen clip is restored
            // afterwards.
            g.setClip(0, 24, 240, 270);
            g.drawImage(GameCanvas.helpView, 0, 24 - scroll, 20);
            g.setClip(0, 0, 240, 320);
        }
        FontRenderer.drawString(g, "\u4e0a\u4e0b\u952e\u6eda\u52a8  \u8fd4\u56de\u952e\u5173\u95ed", 120, 316,
                33, 12634336);
    }
}
