//按键模块：每个键一位，上一帧以来按下的键可查询
public final class Keys {
    private static int pending;//两帧之间按下的键
    private static int pressed;//本帧可查询的键
    public static int held;//正按住的键

    /**
     * Called from input events; pending keeps the press even if it is released before the next
     * poll.
     */
    public static final synchronized void press(int mask) {
        pending |= mask;
        held |= mask;
    }

    public static final synchronized void release(int mask) {
        held &= ~mask;
    }

    //每帧开始时调用：取出上一帧以来按下的键
    public static final synchronized void poll() {
        // Swaps the buffers, so each press shows in isPressed for exactly one frame.
        pressed = pending;
        pending = 0;
    }

    public static final boolean isPressed(int mask) {
        return (pressed & mask) != 0;
    }

    public static final boolean isAnyKeyPressed() {
        return pressed != 0;
    }
}
