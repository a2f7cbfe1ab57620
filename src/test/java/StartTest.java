/*
 * Walks the start-up path from the title through the slot screen to the field, then steps through
 * every menu tab with keys and touches, checking game state, frame numbers and painted text. It
 * also checks that the title menu wraps and that "continue" opens the slots in load mode.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

//启动：标题、存档位、战场、菜单各页
public class StartTest extends GameDriver {
    @Test
    public void titleNewGameFieldAndEveryMenuTab() {
        toTitle();
        assertEquals(2, GameCanvas.gameState);
        // The three title entries are painted one per line in this order.
        assertTrue(screen().contains("\u65b0\u6e38\u620f\n\u7ee7\u7eed\u6e38\u620f\n\u9000\u51fa\u6e38\u620f"));
        press(FIRE);
        assertEquals(6, GameCanvas.gameState);
        assertEquals(27, FrameManager.currentFrame);
        assertEquals(0, FrameManager.slotMode);
        waitTicks(12);
        String slots = screen();
        assertTrue(slots, slots.contains("1. \u7a7a\u5b58\u6863") && slots.contains("0\u952e\u5220\u9664\u5b58\u6863"));
        press(BACK);
        assertEquals("back from the slots is the title", 2, GameCanvas.gameState);
        press(FIRE);
        waitTicks(12);
        press(FIRE);
        waitTicks(2);
        assertEquals("an empty slot starts the field", 4, GameCanvas.gameState);
        // A new game's hero is the first of GameCanvas.players.
        assertTrue(GameCanvas.hero == GameCanvas.players[0]);

        press(SOFT_LEFT);
        assertEquals(6, GameCanvas.gameState);
        assertEquals(1, FrameManager.currentFrame);
        assertTrue(screen().contains("\u4eba\u7269\u72b6\u6001"));
        // '3' steps through frames 1, 2, 4 and 7 and then wraps back to 1.
        int[] next = {2, 4, 7, 1};
        String[] captions = {"\u6d88\u8017", "\u4e3b\u89d2\u6280\u80fd", "\u7cfb\u7edf\u8bbe\u7f6e", "\u4eba\u7269\u72b6\u6001"};
        for (int i = 0; i < next.length; i++) {
            press('3');
            assertEquals(next[i], FrameManager.currentFrame);
            assertTrue(screen().contains(captions[i]));
        }
        // '1' steps back from 1 to 7 and LEFT from 7 to 4; the tab touches at y 10 reach frames 5
        // and 1, and RIGHT goes from 5 to 24.
        press('1');
        assertEquals(7, FrameManager.currentFrame);
        press(LEFT);
        assertEquals(4, FrameManager.currentFrame);
        touch(140, 10);
        assertEquals("the 援护 tab by touch", 5, FrameManager.currentFrame);
        press(RIGHT);
        assertEquals(24, FrameManager.currentFrame);
        touch(20, 10);
        assertEquals(1, FrameManager.currentFrame);
        press(BACK);
        assertEquals("back returns to the field", 4, GameCanvas.gameState);
    }

    @Test
    public void titleMenuWrapsAndContinueOpensTheSlotsToLoad() {
        toTitle();
        // UP wraps from the first entry to the last, the next DOWN wraps back to the first, and
        // one more DOWN reaches "continue", which sets slotMode 1.
        press(UP);
        press(DOWN);
        press(DOWN);
        press(FIRE);
        assertEquals(27, FrameManager.currentFrame);
        assertEquals(1, FrameManager.slotMode);
    }
}
