//碰撞盒{x, y, w, h}的运算
public final class Collision {
    /**
     * Half-open test: the left and top edges are inside, the right and bottom edges are not.
     */
    public static final boolean contains(int x, int y, short[] box) {
        return x >= box[0] && y >= box[1] && x < box[0] + box[2] && y < box[1] + box[3];
    }

    public static final void translate(short[] box, int dx, int dy) {
        // Moves the box in place; the caller's array is changed.
        box[0] += dx;
        box[1] += dy;
    }

    public static final boolean intersects(short[] a, short[] b) {
        // A box with zero or negative width or height never intersects, so a frame without an
        // attack box hits nothing.
        return a[2] > 0 && a[3] > 0 && b[2] > 0 && b[3] > 0
                && a[0] < b[0] + b[2] && b[0] < a[0] + a[2] && a[1] < b[1] + b[3] && b[1] < a[1] + a[3];
    }
}
