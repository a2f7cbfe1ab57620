/*
 * Runs the save-slot flows from the title: newGame has already written slot 1, so each test leaves
 * through the system menu and opens the slot screen in either new-game or continue mode. Results
 * are read from SaveSlots' labels, slots and index, from the message and confirm fields of
 * FrameManager, and from the player that a load puts into GameCanvas.hero. Continue tests save by
 * entering a scene with its last argument true, change more state afterwards, and check that only
 * the earlier state comes back.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

//存档：新游戏、继续、删除、自动存档、设置
public class SaveTest extends GameDriver {
    //系统→返回主菜单→确认
    private static void menuToTitle() {
        // '1' steps one tab back from the first tab to the system tab (frame 7 in StartTest); the
        // eighth entry plus two FIREs leaves and confirms.
        press(SOFT_LEFT);
        press('1');
        press(FIRE);
        presses(DOWN, 7);
        press(FIRE);
        press(FIRE);
    }

    //标题上选第entry项，进入存档界面
    private static void openSlots(int entry) {
        // Entry 0 opens the slots for a new game and entry 1 opens them for continuing.
        presses(DOWN, entry);
        press(FIRE);
        waitTicks(12);
    }

    @Test
    public void newGameSavesItsSlotAtOnce() {
        menuToTitle();
        assertEquals(2, GameCanvas.gameState);
        assertNull(GameCanvas.hero);
        openSlots(0);
        // Slot 1 shows the game newGame made and slot 2 shows as empty.
        assertEquals("1. \u7b49\u7ea71 \u6c5f\u8fb9\u6218\u573a", SaveSlots.labels[0]);
        assertEquals("2. \u7a7a\u5b58\u6863", SaveSlots.labels[1]);
        press(FIRE);
        assertEquals("\u6b64\u5b58\u6863\u5df2\u7ecf\u4f7f\u7528\uff01", FrameManager.messageText);
        press(FIRE);
        press(DOWN);
        press(FIRE);
        assertEquals("the second slot starts a game", 4, GameCanvas.gameState);
        // The slot index counts from 1, so the second slot is 2.
        assertEquals(2, SaveSlots.index);
    }

    @Test
    public void keyZeroDeletesAUsedSlotAfterConfirmOnly() {
        menuToTitle();
        openSlots(0);
        press(DOWN);
        // '0' on the empty second slot must not ask anything.
        press('0');
        assertFalse("an empty slot asks nothing", FrameManager.confirmPending);
        press(UP);
        press('0');
        assertEquals("\u786e\u8ba4\u5220\u9664\u8be5\u5b58\u6863?", FrameManager.confirmText);
        // BACK cancels the question and stays on the slot screen, game state 6, with slot 1 kept.
        press(BACK);
        assertFalse(FrameManager.confirmPending);
        assertNotNull(SaveSlots.slots[0]);
        assertEquals(6, GameCanvas.gameState);
        press('0');
        press(DOWN);
        press(FIRE);
        assertNull("the slot asked about, whatever the cursor did", SaveSlots.slots[0]);
        assertEquals("1. \u7a7a\u5b58\u6863", SaveSlots.labels[0]);
    }

    @Test
    public void continueBringsBackTheSavedGame() {
        // These values are set before the save; learning slot 1 takes 5 skill points down to the 3
        // checked after loading.
        run(() -> {
            hero.gold = 1234;
            hero.stats[11] = 5;
            hero.skillSlots[1].learn();
            hero.addItem(Item.create((short) 1, (short) 2), false);
            Item sword = Item.create((short) 0, (short) 2);
            hero.addEquip(sword, false);
            hero.equip(sword);
            Inventory.storeItem(Item.create((short) 1, (short) 4), 3);
            hero.skills.enable(0);
        });
        // Entering the camp with true writes the save; the gold and the stored item 0 set
        // afterwards must not come back.
        run(() -> GameCanvas.enterScene(3, (short) (10 * 16 + 8), (short) (15 * 16 + 8), 0, true));
        run(() -> {
            hero.gold = 1;
            Inventory.storeItem(Item.create((short) 1, (short) 0), 1);
        });
        menuToTitle();
        openSlots(1);
        press(FIRE);
        Player loaded = GameCanvas.hero;
        assertEquals(4, GameCanvas.gameState);
        assertEquals(3, GameCanvas.mapIndex);
        assertEquals(10 * 16 + 8, loaded.coords[0]);
        assertEquals(15 * 16 + 8, loaded.coords[9]);
        assertEquals(1234, loaded.gold);
        // The loaded session time must be below the total time carried in achievementProgress[0].
        assertTrue("游戏时间 starts again, 总游戏时间 goes on", loaded.playTime < loaded.achievementProgress[0]);
        assertTrue(loaded.skillSlots[1].learned);
        assertEquals(3, loaded.stats[11]);
        assertEquals(hero.items.size(), loaded.items.size());
        assertEquals(hero.equips.size(), loaded.equips.size());
        // The worn sword's bonus must come back from equipData, together with the same stat 6.
        assertEquals(Tables.equipData[2][4], loaded.bonusStats[6]);
        assertEquals(hero.stats[6], loaded.stats[6]);
        assertTrue(loaded.skills.enabled[0]);
        assertEquals(3, ((Item) Inventory.storedItems.get("4")).data[2]);
        assertNull("stored after the save", Inventory.storedItems.get("0"));
    }

    @Test
    public void continueOnAnEmptySlotSaysSo() {
        menuToTitle();
        openSlots(1);
        press(DOWN);
        press(FIRE);
        assertEquals("\u5f53\u524d\u5b58\u6863\u4e3a\u7a7a\uff01", FrameManager.messageText);
        assertEquals(6, GameCanvas.gameState);
    }

    @Test
    public void musicAndComboSettingsComeBackWithTheGame() {
        run(() -> {
            GameCanvas.musicOn = false;
            GameCanvas.comboEnabled = false;
        });
        run(() -> GameCanvas.enterScene(3, (short) (10 * 16 + 8), (short) (15 * 16 + 8), 0, true));
        menuToTitle();
        // Both settings are turned back on outside the game lock after leaving, so only the load
        // can switch them off again.
        GameCanvas.musicOn = true;
        GameCanvas.comboEnabled = true;
        openSlots(1);
        press(FIRE);
        assertFalse(GameCanvas.musicOn);
        assertFalse(GameCanvas.comboEnabled);
    }

    @Test
    public void slotTouchesDoWhatTheKeysDo() {
        menuToTitle();
        openSlots(0);
        // y 137 is the second slot row and y 100 the first; y 232 is the delete line, (30, 308)
        // the left button that confirms, and (210, 308) the right back button.
        touch(120, 137);
        assertEquals("a touch selects", 2, SaveSlots.index);
        touch(120, 100);
        touch(120, 232);
        assertTrue("the 0-key line asks to delete", FrameManager.confirmPending);
        touch(30, 308);
        assertNull(SaveSlots.slots[0]);
        // Slot 1 is already selected, so touching it again starts a game in the now empty slot.
        touch(120, 100);
        assertEquals("a second touch confirms", 4, GameCanvas.gameState);
        menuToTitle();
        openSlots(0);
        touch(210, 308);
        assertEquals("the back button", 2, GameCanvas.gameState);
    }
}
