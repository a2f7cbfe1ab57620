/*
 * Drives the field through GameDriver: walking and the camera, bullets against enemies and
 * objects, enemy and companion fire, a grenade's arc, the battle result and the exit, death, the
 * map frame and the projectile pool. The only helper swaps the scene's actors for a given list and
 * restarts the battle on them, and place moves an actor inside run.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

//战场：行走、射击、敌人、援护、战斗结束、死亡、大营、地图
public class FieldTest extends GameDriver {
    //场景里只留这些角色
    private static void only(Actor[] actors) {
        run(() -> {
            // activeActorIndices is resized with the list, since updateField writes actor indices
            // into it, and BattleScene restarts after the swap, as in enterScene.
            GameCanvas.actors = actors;
            GameCanvas.activeActorIndices = new int[actors.length];
            BattleScene.start();
        });
    }

    private void place(Actor actor, int x, int y) {
        run(() -> {
            actor.coords[0] = (short) x;
            actor.coords[9] = (short) y;
        });
    }

    @Test
    public void heroWalksStopsAtObstaclesAndEdgesAndTheViewFollows() {
        assertEquals(0, GameCanvas.mapIndex);
        only(new Actor[0]);
        int x = hero.coords[0];
        // 40 ticks at 4 px can move 160 px, so more than 100 shows free walking; the camera keeps
        // the hero 120 px from its left edge.
        hold(RIGHT, 40);
        assertTrue(hero.coords[0] > x + 100);
        assertEquals("the view follows", hero.coords[0] - 120, Camera.x);
        // 40 ticks at 3 px is 120 px, enough to reach the top of the walkable area and stop within
        // 4 px of it.
        hold(UP, 40);
        assertTrue("the top edge of the walkable area", hero.coords[9] >= GameCanvas.mapBounds[1]);
        assertTrue(hero.coords[9] < GameCanvas.mapBounds[1] + 4);
        // Column 8 centre is 8 * 16 + 8 = 136; walking right stops 4 px further, at 140.
        place(hero, 8 * 16 + 8, 8 * 16 + 8);
        hold(RIGHT, 10);
        assertEquals("stopped by the rocks at column 9", 8 * 16 + 12, hero.coords[0]);
        place(hero, 40, 200);
        hold(LEFT, 20);
        assertEquals(0, hero.coords[0]);
        assertEquals(0, Camera.x);
    }

    @Test
    public void bulletsHitEnemiesAndObjectsAndLeaveAtTheEdge() {
        Enemy enemy = new Enemy(0, hero.coords[0] + 60, hero.coords[9]);
        Destructible crate = new Destructible(hero.coords[0] - 40, hero.coords[9]);
        enemy.cooldown = 9999;
        only(new Actor[]{enemy, crate});
        run(() -> Icons.supportEnabled = false);
        press(FIRE);
        waitTicks(8);
        // The enemy starts at 60 HP, so one hit leaves 46, or 31 when critical.
        assertTrue("hit once, twice if critical", enemy.stats[2] == 60 - 14 || enemy.stats[2] == 60 - 29);
        for (int i = 0; i < 3; i++) {
            press(LEFT);
            press(FIRE);
            waitTicks(8);
        }
        assertTrue("broken", crate.hasFlag(8192));
        // The flag 8192 marks the crate broken, and every bullet has left by the edge.
        assertEquals("bullets leave at the edge", 0, Projectile.liveCount);
        run(() -> enemy.stats[2] = 5);
        press(RIGHT);
        press(FIRE);
        waitTicks(8);
        assertTrue("down at 0 HP", enemy.hasFlag(8192));
        // At 5 HP one more hit downs the enemy, with flag 8192 and action 30.
        assertEquals(30, enemy.action);
    }

    @Test
    public void enemiesCloseInAndShootBackAndTheCompanionFights() {
        Enemy enemy = new Enemy(0, hero.coords[0] + 180, hero.coords[9]);
        only(new Actor[]{enemy});
        run(() -> {
            hero.stats[7] = 0;
            hero.stats[8] = 0;
            hero.skills.stats[6] = 0;
            hero.skills.stats[7] = 100;
        });
        waitTicks(120);
        assertTrue("closed in", enemy.coords[0] < hero.coords[0] + 100);
        assertTrue(hero.stats[2] < 200);
        assertEquals(200 - hero.stats[2], hero.damageTaken);
        // Every hit on the hero comes in steps of 8, and those on the enemy in steps of 9 (5 x 2 -
        // 1), so the two sources can be told apart.
        assertEquals("only the enemy's shots (8) hit the hero", 0, (200 - hero.stats[2]) % 8);
        assertTrue("the companion hit it", enemy.stats[2] < 60);
        assertEquals("every hit critical by the companion's own 暴击: 5 x 2 - 1", 0, (60 - enemy.stats[2]) % 9);
        // The companion stays within 31 px of the hero.
        assertTrue(Math.abs(hero.skills.coords[0] - hero.coords[0]) <= 31);
    }

    @Test
    public void aGrenadeArcsBouncesOnceCountsDownAndGoesOff() {
        Enemy thrower = new Enemy(1, hero.coords[0] + 80, hero.coords[9]);
        thrower.cooldown = 9999;
        only(new Actor[]{thrower});
        run(() -> hero.skills = null);
        int[] heights = new int[12];
        Projectile[] grenade = new Projectile[1];
        run(() -> {
            thrower.facing = 1;
            grenade[0] = thrower.fire("grenade", 3, thrower);
        });
        // The height stats[8] is sampled once a tick for 12 ticks; exactly one rise between
        // samples means one bounce.
        for (int i = 0; i < heights.length; i++) {
            waitTicks(1);
            heights[i] = grenade[0].stats[8];
        }
        int rises = 0;
        for (int i = 1; i < heights.length; i++) {
            rises += heights[i] > heights[i - 1] ? 1 : 0;
        }
        assertEquals("one bounce", 1, rises);
        assertEquals("went off", 7, grenade[0].stats[4]);
    }

    @Test
    public void winningGivesExpTheResultTheRewardAndOpensTheExit() {
        int companionExp = hero.skills.stats[15];
        run(() -> {
            for (int i = 0; i < GameCanvas.actors.length; i++) {
                if (GameCanvas.actors[i] instanceof Enemy) {
                    // 9999 damage downs every enemy at once.
                    GameCanvas.actors[i].hitBy(hero, 9999);
                }
            }
        });
        waitTicks(2);
        // Within two ticks the result frame 17 opens and both the hero and the companion gain exp
        // or a level.
        assertEquals(17, FrameManager.currentFrame);
        assertTrue(BattleScene.finished);
        assertTrue(hero.exp > 0 || hero.stats[0] > 1);
        assertTrue(hero.skills.stats[15] != companionExp || hero.skills.stats[0] > 1);
        assertEquals(hero.stats[0], FrameManager.rewardLevel);
        waitTicks(60);
        press(FIRE);
        waitTicks(14);
        press(FIRE);
        // The result is confirmed and closed, which returns to the field and clears finished.
        press(FIRE);
        assertEquals(4, GameCanvas.gameState);
        assertFalse(BattleScene.finished);
        // The exit at x 28 * 16 = 448, y 200 leads to the camp, scene 3, which has no enemies.
        place(hero, 28 * 16, 12 * 16 + 8);
        hold(RIGHT, 3);
        assertEquals("the exit leads to the camp", 3, GameCanvas.mapIndex);
        assertEquals(0, BattleScene.enemiesLeft());
        place(hero, 40, 12 * 16 + 8);
        hold(LEFT, 3);
        assertEquals(0, GameCanvas.mapIndex);
        // Back in scene 0, enterScene rebuilt its actors, so its 4 enemies return.
        assertEquals("its enemies are back", 4, BattleScene.enemiesLeft());
    }

    @Test
    public void deathTakesATenthAndReturnsToTheCamp() {
        run(() -> {
            hero.gold = 1000;
            hero.exp = 50;
            hero.stats[2] = 1;
            // A blow of 500 at 1 HP kills, and updateField opens frame 29.
            hero.hitBy(GameCanvas.actors[0], 500);
        });
        waitTicks(2);
        assertEquals(29, FrameManager.currentFrame);
        press(FIRE);
        assertEquals(4, GameCanvas.gameState);
        assertEquals(3, GameCanvas.mapIndex);
        // A tenth is taken: 1000 gold becomes 900 and 50 exp 45; HP is refilled, and the hero
        // stands at (296, 232) in camp scene 3.
        assertEquals(900, hero.gold);
        assertEquals(45, hero.exp);
        assertEquals(hero.stats[3], hero.stats[2]);
        assertEquals(18 * 16 + 8, hero.coords[0]);
        assertEquals(14 * 16 + 8, hero.coords[9]);
    }

    @Test
    public void theMapMarksTheScene() {
        press(SOFT_LEFT);
        touch(180, 10);
        assertEquals(24, FrameManager.currentFrame);
        Image shot = Image.createImage(240, 320);
        // Painting into an offscreen 240 x 320 image lets the test read the marker pixel, offset
        // (52, 78) from its position.
        run(() -> canvas.paint(shot.getGraphics()));
        int[] pixel = new int[1];
        shot.getRGB(pixel, 0, 1, FrameManager.mapMarkerPos[GameCanvas.mapIndex * 2] + 52,
                FrameManager.mapMarkerPos[GameCanvas.mapIndex * 2 + 1] + 78, 1, 1);
        int color = pixel[0] & 16777215;
        assertTrue("the marker (its two frames) stands on the scene", color == 16719904 || color == 16752800);
        press(BACK);
        assertNull(Popups.items[7]);
    }

    @Test
    public void aFlyingBulletMarksItsTileAndThePoolHoldsForty() {
        only(new Actor[0]);
        Projectile[] shot = new Projectile[1];
        run(() -> shot[0] = Projectile.spawnFromTemplate("bullet", 0, false, 100, 200, 18, hero));
        waitTicks(1);
        run(() -> {
            assertTrue("it flew", shot[0].stats[6] > 100);
            // The live bullet marks its tile on layer 3 as -127 plus its pool index.
            assertEquals(-127 + shot[0].stats[0], GameCanvas.map.getTile((byte) 3, shot[0].stats[6], shot[0].stats[7]));
        });
        waitTicks(40);
        assertEquals(0, Projectile.liveCount);
        for (int i = 0; i < GameCanvas.map.layers[3].length; i++) {
            assertEquals("the marks are cleared", 0, GameCanvas.map.layers[3][i]);
        }
        run(() -> {
            Enemy enemy = new Enemy(0, 100, 200);
            Projectile first = Projectile.spawnFromTemplate("bullet", 1, true, 100, 200, 18, enemy);
            // The flags differ by owner: 21 | 0x20 = 53 for an enemy, 25 for the hero, 29 for the
            // companion.
            assertEquals("enemy: allies, objects, flying", 21 | 0x20, first.stats[2]);
            assertEquals(25, Projectile.spawnFromTemplate("bullet", 0, false, 100, 200, 18, hero).stats[2]);
            assertEquals(29, Projectile.spawnFromTemplate("bullet", 4, false, 100, 200, 18, hero.skills).stats[2]);
            Projectile.destroyAll();
            for (int i = 0; i < 40; i++) {
                assertNotNull(Projectile.spawnFromTemplate("bullet", 0, false, 100, 200, 18, hero));
            }
            // The pool holds 40; a 41st spawn gets null, and after destroyAll the first slot is
            // handed out again.
            assertNull("forty at most", Projectile.spawnFromTemplate("bullet", 0, false, 100, 200, 18, hero));
            Projectile.destroyAll();
            assertTrue("the first slot is used again",
                    Projectile.spawnFromTemplate("bullet", 0, false, 100, 200, 18, hero) == first);
            Projectile.destroyAll();
        });
        Enemy target = new Enemy(0, 200, 200);
        target.cooldown = 9999;
        only(new Actor[]{target});
        waitTicks(1);
        run(() -> {
            place(target, 200, 200);
            Projectile bullet = Projectile.spawnFromTemplate("bullet", 0, false, 100, 200, 18, hero);
            Projectile.spawnFromTemplate("bullet", 1, false, 100, 300, 18, target);
            for (int i = 1; i <= 3; i++) {
                Projectile.updateAll();
                // A bullet moves 12 px every tick: 112, 124, then 136.
                assertEquals("the same speed every tick", 100 + 12 * i, bullet.stats[6]);
            }
            for (int i = 0; i < 10 && target.isHittable(); i++) {
                Projectile.updateAll();
            }
            // The target reacts with action 15 from the hero bullet's template, although the
            // enemy's own bullet was spawned after it.
            assertEquals("the reaction of its own template (13 + 2), not the last spawned", 15, target.action);
            Projectile.destroyAll();
        });
    }
}
