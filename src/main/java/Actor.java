/*
 * Base type for every actor on the battlefield. It keeps stats and coordinates in short arrays,
 * the current action with its animation state, and three timers. Each tick, update plays the
 * sprite in GameCanvas.sprites, counts the hurt and cooldown timers down, and sends a finished
 * one-shot action back to standing. Subclasses call super.update() first and then add their own
 * behaviour. hitBy turns a hit into lost life and feeds the hero's combo and damage totals. move
 * and walk check every step against the map bounds and blocked tiles before the coordinates
 * change.
 */
import javax.microedition.lcdui.Graphics;

//战场上的角色：主角、援护、敌人、可破坏物
public class Actor {
    //[0]等级 [2]/[3]生命/上限 [4]/[5]体力/上限 [6]攻击 [7]暴击 [8]防御 [11]技能点 [22-26]各部位穿着的装备
    //[32]掉宝率 [33]援护技能点；援护另有[15]/[16]经验/升级经验 [27]护主防御
    public short[] stats = new short[34];
    //[0]x [9]地面y
    public short[] coords = new short[10];
    public byte facing;//0向右 1向左
    /**
     * Index into GameCanvas.sprites, used for drawing, animating and hit boxes.
     */
    public int sprite;
    /**
     * Action id as used here: 0 standing, 1 walking, 2 firing, 30 knocked down.
     */
    public short action;
    /**
     * Animation position as Animation.update keeps it: [0] frame, [1] ticks spent in that frame.
     */
    public short[] animState = new short[2];
    protected int flags;//8192倒下
    /**
     * Set to 4 by hitBy and counted down in update; while it is above zero, isHittable is false
     * and Enemy skips its AI.
     */
    protected int hurtTicks;
    /**
     * Counted down each update; Companion and Enemy fire only when it reaches 0.
     */
    protected int cooldown;

    public Actor(int sprite) {
        this.sprite = sprite;
    }

    /**
     * The direction value is used directly as the facing byte, so 0 means right and 1 means left
     * here too.
     */
    public final byte facingFor(short direction) {
        return (byte) direction;
    }

    /**
     * The animation restarts only on a real change, so setting the same action every tick does not
     * freeze it on frame 0.
     */
    public final void setAction(short newAction) {
        if (newAction != action) {
            action = newAction;
            animState[0] = 0;
            animState[1] = 0;
        }
    }

    public final boolean hasFlag(int flag) {
        return (flags & flag) != 0;
    }

    //受伤硬直中不再受击
    public final boolean isHittable() {
        return !hasFlag(8192) && hurtTicks == 0;
    }

    /**
     * getBoxes builds a new array, so shifting it to world position (x, ground y) leaves the
     * animation data untouched.
     */
    public final short[] getBounds() {
        short[] box = GameCanvas.sprites[sprite].getBoxes((byte) 1, action, animState[0]);
        Collision.translate(box, coords[0], coords[9]);
        return box;
    }

    /**
     * Resolves one hit. Companion defense is added while the hero is at half life or less, a crit
     * doubles the raw damage, then defense is subtracted. Example: 10 damage against defense 2
     * gives 8, or 18 on a crit.
     */
    public void hitBy(Actor attacker, int damage) {
        int defense = stats[8];
        Player hero = GameCanvas.hero;
        //主角半血以下时援护加防御
        if (this == hero && hero.skills != null && stats[2] * 2 <= stats[3]) {
            defense += hero.skills.stats[27];
        }
        if (Util.randomInt(100) < attacker.stats[7]) {//暴击双倍
            damage <<= 1;
        }
        // A hit always costs at least 1 life, however high the defense.
        damage = Math.max(1, damage - defense);
        stats[2] = (short) Math.max(0, stats[2] - damage);
        // Four ticks during which isHittable is false, so one hit box cannot land again on the
        // following frames.
        hurtTicks = 4;
        // Only non-hero actors are knocked down here; the hero at 0 life keeps its flags and
        // action.
        if (stats[2] == 0 && this != hero) {
            flags |= 8192;
            setAction((short) 30);
        }
        if (attacker == hero || attacker == hero.skills) {//援护打中也算主角的连击
            hero.countHit();
            Achievements.recordProgress((byte) 4, damage);
        }
        if (this == hero) {
            hero.damageTaken += damage;
        }
    }

    public void update() {
        GameCanvas.sprites[sprite].update(action, animState);
        if (hurtTicks > 0) {
            hurtTicks--;
        }
        if (cooldown > 0) {
            cooldown--;
        }
        //一次性的动作播完回到站立
        if (animState[0] == 0 && animState[1] == 0 && action > 1 && !hasFlag(8192)) {
            // update has already moved the frame, so {0, 0} means the last frame of the action has
            // just finished. Action 1 (walking) loops, and a downed actor stays in action 30.
            setAction((short) 0);
        }
    }

    //在可走的区域内移动，成功返回true
    public final boolean move(int dx, int dy) {
        // Target position, tested in full before either coordinate is written.
        int x = coords[0] + dx;
        int y = coords[9] + dy;
        // A zero step counts as no move. This keeps walk from showing the walking action while
        // standing still.
        if ((dx == 0 && dy == 0) || !Collision.contains(x, y, GameCanvas.mapBounds) || GameCanvas.map.isBlocked(x, y)) {
            return false;
        }
        coords[0] = (short) x;
        coords[9] = (short) y;
        return true;
    }

    //走一步(先横后竖)，并换行走/站立动作
    public final void walk(int dx, int dy) {
        // Each axis is tried on its own, so a step that is blocked on one axis still slides along
        // the other.
        boolean moved = move(dx, 0);
        // move(0, dy) comes before || so the vertical step runs even when the horizontal one
        // succeeded.
        moved = move(0, dy) || moved;
        // Only standing and walking switch here, so a firing or hurt action is not cut short by
        // movement.
        if (moved && action == 0) {
            setAction((short) 1);
        } else if (!moved && action == 1) {
            setAction((short) 0);
        }
    }

    /**
     * World position minus the camera gives the screen position; facing left mirrors the sprite.
     */
    public final void draw(Graphics g) {
        GameCanvas.sprites[sprite].draw(g, action, animState[0], coords[0] - Camera.x, coords[9] - Camera.y, facing == 1);
    }

    //同一行(纵向相近)上最近的活着的敌人，没有则为null
    public final Actor nearestEnemy(int range) {
        // Only actors of type Enemy that are not down count, and only if they are within half a
        // map row vertically.
        Actor nearest = null;
        for (int i = 0; i < GameCanvas.actors.length; i++) {
            Actor a = GameCanvas.actors[i];
            int distance = Math.abs(a.coords[0] - coords[0]);
            if (a instanceof Enemy && !a.hasFlag(8192) && distance < range
                    && Math.abs(a.coords[9] - coords[9]) < GameCanvas.map.rowHeight >> 1) {
                nearest = a;
                // The search range shrinks to the best distance so far, so each later match must
                // be strictly closer.
                range = distance;
            }
        }
        return nearest;
    }

    //按朝向发射一颗弹药
    public final Projectile fire(String name, int template, Actor owner) {
        // Switches to the firing action and spawns the shot 10 px in front of the facing side, at
        // the shooter's ground y.
        setAction((short) 2);
        return Projectile.spawnFromTemplate(name, template, facing == 1, coords[0] + (facing == 1 ? -10 : 10), coords[9],
                18, owner);
    }
}
