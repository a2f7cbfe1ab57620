/*
 * Draws companion sprite actions as skill previews inside a layout tile; it also holds the switch
 * for whether the companion fights.
 */
import javax.microedition.lcdui.Graphics;

//技能预览动画；supportEnabled为援护是否参战
public final class Icons {
    public static boolean supportEnabled = true;

    //在区块里播放援护精灵的第icon个动作
    public static final void draw(Graphics g, int icon, short[] state, int frame, int tile) {
        short[] r = Layout.rect(frame, tile);
        // The sprite is centred horizontally in the tile with its feet 10 px above the tile's
        // bottom, in Layout origin space.
        GameCanvas.sprites[5].drawAction(g, icon, state, r[0] + r[2] / 2 - Layout.x, r[1] + r[3] - 10 - Layout.y, false);
    }
}
