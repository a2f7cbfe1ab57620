//滚动文字的区域
public final class Rect {
    /**
     * Plain public fields with no methods, so callers read and write them directly.
     */
    public int x;
    public int y;
    public int width;
    public int height;
}
