/*
 * Drives a running game through GameDriver to check achievements and the settings frame: progress
 * rules per kind, unlocks with one-time rewards and queued pop-ups, the statistics and achievement
 * lists, the combo and music switches, help, return to the title, and touch input. Each test
 * starts on the field from freshGame, with every actor's cooldown pushed far beyond the few dozen
 * ticks any test waits. Direct changes to game state go through run.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

//成就、设置、帮助与提示
public class AchievementTest extends GameDriver {
    @Before
    public void freshGame() {
        super.freshGame();
        run(() -> {
            for (int i = 0; i < GameCanvas.actors.length; i++) {
                GameCanvas.actors[i].cooldown = 99999;
            }
        });
    }

    private static void openSettings() {
        // Left soft opens the menu and '1' turns it to frame 7; FIRE then opens the settings list.
        press(SOFT_LEFT);
        press('1');
        assertEquals(7, FrameManager.currentFrame);
        press(FIRE);
    }

    @Test
    public void playTimeUnlocksOnceAndThePopupsQueueUntilConfirmed() {
        // 60 ms short of the threshold: each field tick adds 50 ms, so within the three ticks the
        // first play-time achievement unlocks, and its reward lifts stats[11] from 3 to 5.
        run(() -> hero.achievementProgress[0] = 1500000 - 60);
        waitTicks(3);
        assertTrue(hero.achievementUnlocked[0]);
        assertEquals(5, hero.stats[11]);
        // The next threshold is crossed the same way while the first pop-up is still queued; 30
        // ticks let it show.
        run(() -> hero.achievementProgress[0] = 10800000 - 60);
        waitTicks(30);
        String popup = screen();
        assertTrue(popup, popup.contains("\u8bd5\u73a9\u8005(\u5df2\u8fbe\u6210)"));
        assertTrue(popup.contains("\u6280\u80fd\u70b9\u589e\u52a02\u70b9"));
        int x = hero.coords[0];
        // Walking is blocked while a pop-up waits for confirm.
        hold(RIGHT, 4);
        assertEquals("input waits for the pop-up", x, hero.coords[0]);
        press(FIRE);
        assertEquals("the next one in the queue", 1, FrameManager.currentAchievement);
        waitTicks(30);
        press(FIRE);
        assertEquals(-1, FrameManager.currentAchievement);
        // 8 = 3 + 2 + 3: both rewards are counted once, even though each pop-up showed.
        assertEquals("each reward once", 3 + 2 + 3, hero.stats[11]);
        hold(RIGHT, 4);
        assertTrue(hero.coords[0] > x);
    }

    @Test
    public void aComboOfFiftyAndAQuickBattleUnlockFromTheResult() {
        run(() -> {
            // A combo of 60 and an instant win are judged from the battle result after the enemies
            // fall; 60 ticks give the result time to come.
            hero.comboCount = 60;
            for (int i = 0; i < GameCanvas.actors.length; i++) {
                if (GameCanvas.actors[i] instanceof Enemy) {
                    GameCanvas.actors[i].hitBy(hero, 9999);
                }
            }
        });
        waitTicks(60);
        assertTrue(hero.achievementUnlocked[8]);
        assertTrue(hero.achievementUnlocked[3]);
        assertFalse(hero.achievementUnlocked[9]);
        assertEquals(60, hero.achievementProgress[1]);
        // The reward item is the last one added to equips, keyed by Item.lastKey.
        assertEquals("the title is in the bag", 9, ((Item) hero.equips.get(String.valueOf(Item.lastKey))).getTemplateId());
    }

    @Test
    public void attackOf150GrantsItsRewardOnceWithAPopup() {
        run(() -> {
            hero.stats[6] = 150;
            // Refreshing twice checks the reward does not stack: attack 150 plus 15 once is 165,
            // not 180.
            hero.refreshStats();
            hero.refreshStats();
        });
        assertTrue(hero.achievementUnlocked[5]);
        assertEquals(165, hero.stats[6]);
        waitTicks(3);
        // The pop-up for achievement 5 comes up within three ticks.
        assertEquals(5, FrameManager.currentAchievement);
    }

    @Test
    public void statisticsAndTheAchievementList() {
        run(() -> {
            hero.achievementProgress[1] = 12;
            hero.achievementProgress[4] = 345;
            // Worked times: 3723000 ms is 3723 s, 1 h 2 min 3 s; 7384000 ms is 7384 s, 2 h 3 min 4
            // s. The screen must show both in that form.
            hero.achievementProgress[0] = 7384000;
            hero.playTime = 3723000;
            hero.achievementUnlocked[0] = true;
        });
        openSettings();
        press(FIRE);
        String stats = screen();
        assertTrue(stats, stats.contains("\u6700\u9ad8\u8fde\u51fb\uff1a12"));
        assertTrue(stats.contains("\u6700\u9ad8\u4f24\u5bb3:345"));
        assertTrue(stats.contains("\u6e38\u620f\u65f6\u95f4\uff1a1\u65f62\u52063\u79d2"));
        assertTrue(stats.contains("\u603b\u6e38\u620f\u65f6\u95f4\uff1a2\u65f63\u52064\u79d2"));
        // Back to the settings list, one item down, into the achievement list.
        press(FIRE);
        press(DOWN);
        press(FIRE);
        String list = screen();
        assertTrue(list.contains("\u8bd5\u73a9\u8005(\u5df2\u8fbe\u6210)"));
        assertTrue(list.contains("\u624b\u673a\u72c2\u4eba(\u672a\u8fbe\u6210)"));
        // Five steps down scroll the first entry off and show the description of the entry under
        // the cursor.
        presses(DOWN, 5);
        list = screen();
        assertTrue("scrolled", list.contains("\u52c7\u51a0\u4e09\u519b(\u672a\u8fbe\u6210)"));
        assertFalse(list.contains("\u8bd5\u73a9\u8005"));
        assertTrue("the one under the cursor", list.contains("\u52a015\u70b9\u653b\u51fb"));
        press(BACK);
        assertEquals(0, FrameManager.settingsSubState);
    }

    @Test
    public void theComboAndMusicSwitches() {
        openSettings();
        presses(DOWN, 2);
        // RIGHT then FIRE twice switches combo off; the same steps two rows lower switch music
        // off.
        press(RIGHT);
        press(FIRE);
        press(FIRE);
        presses(DOWN, 2);
        press(RIGHT);
        press(FIRE);
        press(FIRE);
        assertFalse(GameCanvas.comboEnabled);
        assertFalse(GameCanvas.musicOn);
        press(BACK);
        press(BACK);
        run(() -> hero.combo = 5);
        // With combo off, the HUD hides the count even at 5.
        assertFalse(screen().contains("5\u8fde\u51fb"));
        press(SOFT_LEFT);
        press('1');
        press(FIRE);
        // Repeating the rows without RIGHT turns both back on, as the asserts require.
        presses(DOWN, 2);
        press(FIRE);
        press(FIRE);
        presses(DOWN, 2);
        press(FIRE);
        press(FIRE);
        assertTrue(GameCanvas.musicOn);
        press(BACK);
        press(BACK);
        run(() -> hero.combo = 5);
        assertTrue(screen().contains("5\u8fde\u51fb"));
    }

    @Test
    public void helpOpensScrollsAndClosesFromSettingsAndStatus() {
        openSettings();
        // Item 6 opens the help image; one tick is waited so it shows.
        presses(DOWN, 6);
        press(FIRE);
        waitTicks(1);
        assertNotNull(GameCanvas.helpView);
        assertTrue(screen().contains("\u4e0a\u4e0b\u952e\u6eda\u52a8"));
        press(DOWN);
        press(BACK);
        assertNull(GameCanvas.helpView);
        assertEquals(0, FrameManager.settingsSubState);
        press(BACK);
        // From the menu, '3' turns the page and '0' opens help there too, which BACK closes back
        // to frame 1.
        press('3');
        press('0');
        assertTrue(FrameManager.helpOpen);
        assertTrue(screen().contains("\u4e0a\u4e0b\u952e\u6eda\u52a8"));
        press(BACK);
        assertFalse(FrameManager.helpOpen);
        assertEquals(1, FrameManager.currentFrame);
    }

    @Test
    public void returningToTheTitleAsksFirst() {
        openSettings();
        // Item 7 asks first: BACK leaves the game running in state 6, while FIRE on the item and
        // FIRE on the question go to the title.
        presses(DOWN, 7);
        press(FIRE);
        assertTrue(screen().contains("\u8fd4\u56de\u4e3b\u83dc\u5355?"));
        press(BACK);
        assertEquals(6, GameCanvas.gameState);
        press(FIRE);
        press(FIRE);
        assertEquals(2, GameCanvas.gameState);
        assertNull(GameCanvas.hero);
        // resetGame put the marker back at 78, 186.
        assertEquals("the marker stands beside 新游戏 again", 78, Widgets.markerX[0]);
        assertEquals(186, Widgets.markerY[0]);
    }

    @Test
    public void settingsAnswerTouches() {
        // Touch points are pixels of the 240 x 320 canvas; some rows need two touches before they
        // act.
        press(SOFT_LEFT);
        touch(220, 10);
        assertEquals(7, FrameManager.currentFrame);
        touch(120, 60);
        touch(120, 60);
        assertEquals("统计 opened", 6, FrameManager.settingsSubState);
        touch(60, 204);
        assertEquals(0, FrameManager.settingsSubState);
        touch(190, 112);
        touch(190, 112);
        touch(60, 204);
        assertFalse(GameCanvas.comboEnabled);
        touch(210, 308);
        touch(210, 308);
        // Two touches at the bottom right return to the field, state 4.
        assertEquals(4, GameCanvas.gameState);
    }

    @Test
    public void progressRulesPerKind() {
        run(() -> {
            // Kind 1 keeps only a higher value and rejects 0, kind 2 keeps only a lower one, kind
            // 4 keeps the maximum, and kind 0 is fed play time.
            assertFalse(Achievements.recordProgress((byte) 1, 0));
            assertTrue(Achievements.recordProgress((byte) 1, 30));
            assertFalse("a lower combo is not kept", Achievements.recordProgress((byte) 1, 20));
            assertEquals(30, hero.achievementProgress[1]);
            assertTrue(Achievements.recordProgress((byte) 2, 50));
            assertFalse("a slower battle is not kept", Achievements.recordProgress((byte) 2, 60));
            assertTrue(Achievements.recordProgress((byte) 2, 40));
            assertEquals(40, hero.achievementProgress[2]);
            assertFalse(hero.achievementUnlocked[3]);
            Achievements.recordProgress((byte) 4, 900);
            Achievements.recordProgress((byte) 4, 100);
            assertEquals(900, hero.achievementProgress[4]);
            // Jumping straight to 18000000 ms unlocks only achievement 2, the highest time passed,
            // whose reward gives stats[5] 200.
            Achievements.recordProgress((byte) 0, 18000000);
            assertTrue(hero.achievementUnlocked[2]);
            assertFalse("only the highest time reached", hero.achievementUnlocked[0]);
            assertEquals(200, hero.stats[5]);
            // Unlocking and granting again leave stats[5] at 200, so a reward is paid once.
            Achievements.unlockAchievement(hero, (byte) 2);
            Achievements.grantReward(hero, (byte) 2);
            assertEquals("granted once", 200, hero.stats[5]);
        });
    }
}
