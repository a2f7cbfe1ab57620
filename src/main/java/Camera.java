//战场的卷动位置
public final class Camera {
    public static int x;
    public static int y;

    //让主角居中，不超出地图
    public static final void follow(Actor actor, TileMap map) {
        // Puts the actor 120 px from the left and 200 px from the top of a 240x320 view, clamped
        // to the map. A map smaller than the view stays at 0.
        x = Math.max(0, Math.min(actor.coords[0] - 120, map.cols * map.tileWidth - 240));
        y = Math.max(0, Math.min(actor.coords[9] - 200, map.rows * map.tileHeight - 320));
    }
}
