/*
 * Tests the hero's skill page and the companion skill page through the menu, checking learning,
 * viewing, resetting, casting in the field, and enabling or disabling companion skills. Point
 * costs are read from Tables.skillData so the checks follow the table: hero skills spend stats[11]
 * and companion skills spend stats[33], both starting at 3 in a fresh game. Companion skill 0 uses
 * skillData row 40, and enabling it raises skills.stats[6] from 8 by that row's value.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

//技能：主角的四个技能与援护的二十二个技能
public class SkillTest extends GameDriver {
    private static void openSkills() {
        press(SOFT_LEFT);
        // Two '3' presses go from frame 1 through 2 to frame 4, the hero skill page.
        presses('3', 2);
        assertEquals(4, FrameManager.currentFrame);
        press(FIRE);
    }

    //菜单→援护页→第一个技能→开启
    private static void enableFirstCompanionSkill() {
        press(SOFT_LEFT);
        // The touch at (140, 10) is the companion tab, frame 5 in StartTest.
        touch(140, 10);
        press(FIRE);
        press(FIRE);
        press(DOWN);
        press(FIRE);
    }

    @Test
    public void learningCostsPointsAndIsRefusedWhenShort() {
        openSkills();
        press(FIRE);
        assertEquals("asks to learn", 2, FrameManager.skillMenuState);
        press(FIRE);
        assertEquals(" \u5b66\u4e60\u6210\u529f,\u8be5\u6280\u80fd\u5df2\u5f00\u542f", FrameManager.messageText);
        assertTrue(hero.skillSlots[0].learned);
        // A fresh game has 3 points, and learning slot 0 costs skillData[0][6].
        assertEquals(3 - Tables.skillData[0][6], hero.stats[11]);
        press(FIRE);
        // Slot 3's cost is more than the points left, so nothing changes.
        presses(DOWN, 3);
        press(FIRE);
        press(FIRE);
        assertEquals("\u4f60\u7684\u6280\u80fd\u70b9\u4e0d\u591f!", FrameManager.messageText);
        assertFalse(hero.skillSlots[3].learned);
        assertEquals(3 - Tables.skillData[0][6], hero.stats[11]);
    }

    @Test
    public void aLearnedSkillIsViewedExplainedAndReset() {
        run(() -> {
            hero.stats[11] = 10;
            hero.skillSlots[0].learn();
            hero.skillSlots[1].learn();
            // Level 3 gives the reset something to undo; after it the level is 1, and a second
            // reset is refused.
            hero.skillSlots[0].level = 3;
        });
        openSkills();
        press(FIRE);
        press(FIRE);
        assertEquals("\u67e5\u770b", 1, FrameManager.skillAction);
        // Only two skills are learned, so two RIGHT presses stop on slot 1 and its description is
        // shown.
        presses(RIGHT, 2);
        press(BACK);
        press(DOWN);
        press(FIRE);
        assertEquals("right stopped at the last learned skill", SkillTexts.descriptions[1], FrameManager.messageText);
        press(FIRE);
        press(UP);
        press(FIRE);
        presses(DOWN, 2);
        press(FIRE);
        assertEquals("asks first", 3, FrameManager.skillAction);
        press(FIRE);
        assertEquals(1, hero.skillSlots[0].level);
        press(FIRE);
        presses(DOWN, 2);
        press(FIRE);
        assertEquals("\u5f53\u524d\u7b49\u7ea7\u4e3a1,\u4e0d\u80fd\u6d17\u70b9!", FrameManager.messageText);
    }

    @Test
    public void aLearnedSkillFiresInTheFieldAndGainsLevels() {
        run(() -> {
            hero.skillSlots[0].learn();
            for (int i = 0; i < GameCanvas.actors.length; i++) {
                GameCanvas.actors[i].cooldown = 9999;
            }
        });
        int stamina = hero.stats[4];
        // '1' casts slot 0: the hero's action becomes 11, one projectile is live, and stamina
        // drops by skillData[0][2].
        press('1');
        assertEquals(11, hero.action);
        assertEquals(1, Projectile.liveCount);
        assertEquals(stamina - Tables.skillData[0][2], hero.stats[4]);
        // Two more casts, 10 ticks apart, bring the skill to level 2.
        for (int i = 0; i < 2; i++) {
            waitTicks(10);
            press('1');
        }
        assertEquals(2, hero.skillSlots[0].level);
    }

    @Test
    public void companionSkillsOpenAndCloseForPoints() {
        enableFirstCompanionSkill();
        assertTrue(hero.skills.enabled[0]);
        assertEquals(3 - Tables.skillData[40][6], hero.stats[33]);
        assertEquals(8 + Tables.skillData[40][4], hero.skills.stats[6]);
        press(FIRE);
        press(FIRE);
        press(DOWN);
        press(FIRE);
        assertEquals("\u8be5\u6280\u80fd\u5df2\u7ecf\u5f00\u542f,\u4e0d\u7528\u91cd\u590d\u5f00\u542f!", FrameManager.messageText);
        press(FIRE);
        press(FIRE);
        presses(DOWN, 2);
        press(FIRE);
        assertFalse(hero.skills.enabled[0]);
        // Disabling refunds the points back to 3 and removes the stat bonus.
        assertEquals(3, hero.stats[33]);
        assertEquals(8, hero.skills.stats[6]);
        press(FIRE);
        presses(DOWN, 2);
        press(FIRE);
        assertEquals("\u8be5\u6280\u80fd\u5c1a\u672a\u5f00\u542f,\u4e0d\u7528\u5173\u95ed!", FrameManager.messageText);
        press(FIRE);
        // With no companion points left, enabling is refused.
        run(() -> hero.stats[33] = 0);
        press(FIRE);
        press(DOWN);
        press(FIRE);
        assertEquals("\u6280\u80fd\u70b9\u4e0d\u8db3,\u4e0d\u80fd\u5f00\u542f\u8be5\u6280\u80fd!", FrameManager.messageText);
        press(FIRE);
        press(FIRE);
        press(FIRE);
        assertEquals("\u67e5\u770b", 1, FrameManager.companionAction);
        press(BACK);
        assertEquals(0, FrameManager.skillSubPhase);
    }

    @Test
    public void withoutACompanionItsSkillsSaySo() {
        // Without a companion, both enabling and the fourth entry answer with messages instead of
        // acting.
        run(() -> hero.skills = null);
        enableFirstCompanionSkill();
        assertEquals("\u4f60\u5c1a\u65e0\u63f4\u62a4!", FrameManager.messageText);
        press(FIRE);
        press(FIRE);
        presses(DOWN, 2);
        press(FIRE);
        assertEquals("\u5f53\u524d\u573a\u6240\u65e0\u6cd5\u4f7f\u7528!", FrameManager.messageText);
    }
}
