/*
 * Holds up to eight popup animations by slot. show replaces a slot with a new popup whose sprite
 * comes from GameCanvas.sprites. draw paints the current frame and any text, then advances the
 * sprite and counts loops toward zero.
 */
import javax.microedition.lcdui.Graphics;

//弹出动画：成就提示、地图标记等，按槽位存放
public final class Popups {
    public static Popups[] items = new Popups[8];
    private Animation sprite;
    private short action;
    private int x;
    private int y;
    private String text;
    private byte loops;//剩余播放次数，-1为一直播放
    private short[] state = new short[2];
    public short frame;

    public static final void show(byte slot, int spriteId, short action, int x, int y, String text, byte loops) {
        Popups popup = new Popups();
        popup.sprite = GameCanvas.sprites[spriteId];
        popup.action = action;
        popup.x = x;
        popup.y = y;
        popup.text = text;
        popup.loops = loops;
        items[slot] = popup;
    }

    public final boolean isFinished() {
        return loops == 0;
    }

    //画一帧并前进
    public final void draw(Graphics g) {
        if (loops == 0) {
            return;
        }
        sprite.draw(g, action, state[0], x, y, false);
        if (text != null) {
            FontRenderer.drawString(g, text, x, y, 33, 16777215);
        }
        sprite.update(action, state);
        frame = state[0];
        // A loop counts once both state words return to zero; a negative loops value is never
        // decremented, so that popup never finishes.
        if (frame == 0 && state[1] == 0 && loops > 0) {
            loops--;
        }
    }
}
