//对话框：显示时成就提示等待
public final class Dialog {
    /**
     * Static flag shared by every caller; it starts false, as Java zero-initialises static
     * booleans.
     */
    public static boolean showing;
}
