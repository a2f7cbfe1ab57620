/*
 * Moves the title cursor up from 0, which wraps to the exit item 2, confirms it, then waits until
 * the loop flag clears.
 */
import org.junit.Test;

//标题的"退出游戏"结束MIDlet
public class ExitTest extends GameDriver {
    //游戏循环停下即通过，停不下则超时失败
    @Test(timeout = 10000)
    public void exitEndsTheMidlet() throws Exception {
        toTitle();
        press(UP);
        canvas.keyPressed(FIRE);
        while (GameCanvas.running) {
            Thread.sleep(10);
        }
    }
}
