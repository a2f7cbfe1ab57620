/*
 * Runs a fixed pool of 40 projectiles. spawnFromTemplate and spawnWithDamage fill a slot through
 * spawnEntity. updateAll, once per call, animates each live slot, tests hits with checkHits and
 * moves it with updateFlight; advance then switches it to its hit action, and destroy frees the
 * slot. Per-slot state lives in stats: [0] slot index or -1 when free, [1] phase (0 flying, 1
 * hit), [2] flags, [3] sprite, [4] action, [5] hit action, [6]/[7] position, [8] height, [9]/[10]
 * velocity, [11] launch term of the height curve, [14] damage, [16] fuse. Each projectile's cell
 * is also marked on map layer 3.
 */
import javax.microedition.lcdui.Graphics;

//弹药处理模块
public final class Projectile {
    public int[] stats = new int[17];
    private Actor owner;
    /**
     * Fuse countdown in 50 ms frames after the final landing; -1 means no countdown is running.
     */
    private int delayFrames;
    /**
     * Set to 1 only for projectiles spawned with the name "grenade"; this lets updateFlight keep
     * applying the height curve at zero gravity while height is above 0.
     */
    private int isGrenade;
    /**
     * Set at the first landing, so a projectile bounces once and its second landing starts the
     * fuse.
     */
    private boolean hasBounced;
    public short[] animState = new short[2];

    /**
     * Added to the base hit action of whatever is struck (23 for allies, 13 for enemies); filled
     * from template column 7.
     */
    public int hitReaction = 0;

    //每行：当前动作、命中后动作、水平速度、纵向速度、重力、引爆时间、附加值
    public static final byte[][] templates = {
        {0, 1, 12, 0, 0, -1, 127, 2},
        {2, 3, 12, 0, 0, -1, 0, 0},
        {4, 5, 12, 0, 0, -1, 0, 0},
        {6, 7, 12, 0, 4, 0, 20, 6},
        {8, 9, 12, 0, 0, -1, 0, 2}
    };

    /**
     * Fixed pool: when no slot is free, a spawn returns null instead of allocating.
     */
    public static Projectile[] pool = new Projectile[40];
    /**
     * Lowest free slot index, or 40 when the pool is full; spawnEntity moves it forward and
     * destroy moves it back.
     */
    private static int nextFreeSlot = 0;
    public static int liveCount = 0;

    public int age;
    public int nextX;
    public int nextY;

    static {
        for (int i = 0; i < 40; i++) {
            pool[i] = new Projectile();
            pool[i].stats[0] = -1;
        }
    }

    /**
     * Frees every live slot, which leaves nextFreeSlot at the lowest freed index.
     */
    public static final void destroyAll() {
        for (int i = 0; i < 40; i++) {
            if (pool[i].stats[0] >= 0) {
                pool[i].destroy();
            }
        }
    }

    /**
     * owner must be non-null, since its stats[6] plus 5 becomes the damage. Enemies get flags 21
     * (allies, destructibles), players get 25 (enemies, destructibles) and any other owner gets 29
     * (all three); bit 1 in each lets the projectile move without terrain checks. Flipping negates
     * the template's horizontal speed and sets 0x20 for mirrored drawing.
     */
    public static final Projectile spawnFromTemplate(
            String name,
            int templateIndex,
            boolean flipped,
            int x,
            int y,
            int height,
            Actor owner) {
        //命中标志：4=同伴，8=敌人，16=可破坏物，0x20=水平翻转
        int hitFlags = 0;

        if (owner instanceof Enemy) {
            hitFlags = 21;
        } else if (owner instanceof Player) {
            hitFlags = 25;
        } else {
            hitFlags = 29;
        }

        Projectile projectile = spawnWithDamage(
                name,
                flipped ? (hitFlags | 0x20) : hitFlags,
                GameCanvas.bulletSpriteIndex,
                templates[templateIndex][0],
                templates[templateIndex][1],
                x,
                y,
                height,
                flipped ? -templates[templateIndex][2] : templates[templateIndex][2],
                templates[templateIndex][3],
                templates[templateIndex][4],
                templates[templateIndex][5],
                owner,
                owner.stats[6] + 5);
        if (projectile != null) {
            projectile.hitReaction = templates[templateIndex][7];
        }

        return projectile;
    }

    public static final Projectile spawnWithDamage(
            String name,
            int flags,
            int spriteIndex,
            int action,
            int hitAction,
            int x,
            int y,
            int height,
            int vx,
            int vy,
            int gravity,
            int lifeTime,
            Actor owner,
            int damage) {
        // name must be non-null because of the equals test below.
        Projectile projectile = spawnEntity(
                name,
                flags,
                spriteIndex,
                action,
                hitAction,
                x,
                y,
                height,
                vx,
                vy,
                gravity,
                lifeTime,
                owner);

        if (projectile != null) {
            projectile.stats[14] = damage;
            projectile.stats[15] = 1;
            projectile.isGrenade = 0;
            projectile.hasBounced = false;

            if (name.equals("grenade")) {
                projectile.isGrenade = 1;
            }
        }

        return projectile;
    }

    public static final Projectile spawnEntity(
            String name,
            int flags,
            int spriteIndex,
            int action,
            int hitAction,
            int x,
            int y,
            int height,
            int vx,
            int vy,
            int gravity,
            int lifeTime,
            Actor owner) {
        if (nextFreeSlot == 40) {
            return null;
        }

        // With flag 2, spawning fails where map layer 1 holds a tile (any value above -1).
        if ((flags & 2) == 2) {
            int obstacle = GameCanvas.map.getTile((byte)1, x, y);
            if (obstacle > -1) {
                return null;
            }
        }

        Projectile projectile = pool[nextFreeSlot];
        projectile.stats[0] = nextFreeSlot;
        projectile.stats[1] = 0;
        projectile.stats[2] = flags;
        projectile.stats[3] = spriteIndex;
        projectile.stats[4] = action;
        projectile.stats[5] = hitAction;
        projectile.stats[6] = x;
        projectile.stats[7] = y;

        // Also resets age to 0, which restarts the height curve.
        projectile.setMotion(height, vx, vy, gravity);

        projectile.stats[16] = lifeTime;
        projectile.owner = owner;
        projectile.delayFrames = -1;

        // Scans forward from the slot after the one just taken, bumping nextFreeSlot past each
        // live slot. Example: taking slot 3 while 4 and 5 are live and 6 is free leaves
        // nextFreeSlot at 6, or at 40 if no free slot follows.
        nextFreeSlot++;
        for (int slot = nextFreeSlot; slot < 40; slot++) {
            if (pool[slot].stats[0] < 0) {
                nextFreeSlot = slot;
                break;
            }

            nextFreeSlot++;
        }

        liveCount++;
        return projectile;
    }

    /**
     * A hit action of -1 frees the slot at once; otherwise the projectile takes its hit action and
     * enters phase 1, where updateAll no longer moves it.
     */
    public final void advance() {
        if (stats[5] == -1) {
            destroy();
            return;
        }

        stats[4] = stats[5];
        stats[1] = 1;
    }

    private void destroy() {
        // Keeps nextFreeSlot at the lowest free slot; a negative index means the slot was already
        // free and is reported on the console.
        if (stats[0] < nextFreeSlot) {
            nextFreeSlot = stats[0];
            if (stats[0] < 0) {
                System.out.println("destroy(): error!");
            }
        }

        stats[0] = -1;
        owner = null;
        liveCount--;

        GameCanvas.map.setTile((byte)3, stats[6], stats[7], (byte)0);
    }

    private boolean isStopped() {
        // In phase 1 the hit animation counts as finished once the sprite update leaves both
        // entries at 0.
        if (animState[0] == 0 && animState[1] == 0) {
            return true;
        }

        return false;
    }

    private void updateAnimation() {
        GameCanvas.sprites[stats[3]].update((short)stats[4], animState);
    }

    public final void render(Graphics g, int x, int y) {
        int screenY = y - stats[8];

        GameCanvas.sprites[stats[3]].draw(g, stats[4], animState[0], x, screenY, (stats[2] & 0x20) == 32);


        if (delayFrames >= 0) {
            g.setColor(0xFF0000);
            // Shows the remaining fuse in whole seconds, e.g. 60 frames × 50 / 1000 = 3; anchor 33
            // is HCENTER|BOTTOM, 10 px above the sprite.
            g.drawString(String.valueOf(delayFrames * 50 / 1000), x, screenY - 10, 33);
        }
    }

    private void setMotion(int height, int vx, int vy, int gravity) {
        stats[8] = height;
        stats[9] = vx;
        stats[10] = vy;
        stats[11] = gravity;
        age = 0;
    }

    /**
     * Writes the next ground position to nextX/nextY without committing it, then applies the
     * height curve; returns true on landing.
     */
    private boolean updateFlight() {
        nextX = stats[6];
        nextY = stats[7];
        age++;

        if (stats[9] != 0) {
            nextX += stats[9];
        }

        if (stats[10] != 0) {
            nextY += stats[10];
        }

        if (stats[11] != 0 || (stats[8] > 0 && isGrenade > 0)) {
            // Height changes by stats[11]·age − 4·age² per call; for the bounce (height 30, launch
            // 3) it goes 30 → 29 → 19, then lands at age 3 when it would reach -8.
            stats[8] += stats[11] * age + (-8 * age * age >> 1);

            // The second test adds the same change again as a look-ahead, so landing is reported
            // one call early if the next step would reach 0.
            if (stats[8] <= 0
                || stats[8]
                    + (stats[11] * age + (-8 * age * age >> 1))
                <= 0) {
                setMotion(0, 0, 0, 0);
                return true;
            }
        }

        return false;
    }

    /**
     * Visits every live slot from 39 down to 0.
     */
    public static final void updateAll() {
        for (int slot = 39; slot >= 0; slot--) {
            if (pool[slot].stats[0] < 0) {
                continue;
            }

            Projectile projectile = pool[slot];
            projectile.updateAnimation();

            // A running fuse freezes the projectile in place; when it reaches -1, advance switches
            // to the hit action.
            if (projectile.delayFrames >= 0) {
                projectile.delayFrames--;
                if (projectile.delayFrames == -1) {
                    projectile.advance();
                }
            } else if (projectile.stats[1] == 1) {
                checkHits(projectile);

                if (projectile.isStopped()) {
                    projectile.destroy();
                }
            } else {
                if (checkHits(projectile)) {
                    projectile.advance();
                } else {
                    if (projectile.updateFlight()) {
                        // The first landing always bounces with fixed values: height 30, vx 2, vy
                        // 2, launch 3.
                        if (!projectile.hasBounced) {
                            projectile.hasBounced = true;
                            projectile.setMotion(30, 2, 2, 3);
                        } else if (projectile.stats[16] == -1) {
                            projectile.advance();
                            continue;
                        } else {
                            projectile.delayFrames = projectile.stats[16] * 1000 / 50;
                        }
                    }

                    // Leaving mapBounds or hitting a blocked cell ends flight through advance; a
                    // move needs flag 1, or flag 2 with an unblocked cell.
                    if (!Collision.contains(projectile.nextX, projectile.nextY, GameCanvas.mapBounds)) {
                        projectile.advance();
                    } else if ((projectile.stats[2] & 1) == 1
                        || ((projectile.stats[2] & 2) == 2 && !GameCanvas.map.isBlocked(projectile.nextX, projectile.nextY))) {
                        // Moves the layer 3 marker: clears the old cell, then writes -127 plus the
                        // slot index at the new one (slot 5 writes -122).
                        GameCanvas.map.setTile((byte)3, projectile.stats[6], projectile.stats[7], (byte)0);

                        projectile.stats[6] = projectile.nextX;
                        projectile.stats[7] = projectile.nextY;

                        GameCanvas.map.setTile((byte)3, projectile.stats[6], projectile.stats[7], (byte)(-127 + projectile.stats[0]));
                    } else {
                        projectile.advance();
                    }
                }
            }
        }
    }

    /**
     * Uses hit boxes of box type 2 from the current sprite frame, shifted to the world position
     * with the height subtracted from y. A target also has to lie within half a row of the
     * projectile's y. Every overlapping ally is hit, but only the first overlapping enemy, and the
     * first destructible returns true at once.
     */
    private static boolean checkHits(Projectile projectile) {
        boolean hit = false;

        short[] projectileBoxes = GameCanvas.sprites[projectile.stats[3]].getBoxes((byte)2, projectile.stats[4], projectile.animState[0]);
        Collision.translate(projectileBoxes, projectile.stats[6], projectile.stats[7] - projectile.stats[8]);

        if ((projectile.stats[2] & 4) == 4) {
            for (int i = 0; i < GameCanvas.allies.length; i++) {
                short[] bounds = GameCanvas.allies[i].getBounds();

                if (Math.abs(GameCanvas.allies[i].coords[9] - projectile.stats[7]) < GameCanvas.map.rowHeight >> 1
                    && Collision.intersects(projectileBoxes, bounds)
                    && GameCanvas.allies[i].isHittable()) {
                    // Targets turn by the projectile's direction: facingFor(1) when it moves
                    // right, facingFor(0) otherwise.
                    if (projectile.stats[9] > 0) {
                        GameCanvas.allies[i].facing = GameCanvas.allies[i].facingFor((short)1);
                    } else {
                        GameCanvas.allies[i].facing = GameCanvas.allies[i].facingFor((short)0);
                    }

                    GameCanvas.allies[i].setAction((short)(23 + projectile.hitReaction));
                    GameCanvas.allies[i].hitBy(projectile.owner, projectile.stats[14]);
                    hit = true;
                }
            }
        }

        if ((projectile.stats[2] & 8) == 8) {
            Actor target = null;

            for (int i = 0; i < GameCanvas.activeActorCount; i++) {
                // Skips null slots, actors with flag 8192, actors that are not hittable, other
                // rows, actors without overlap and anything that is not an Enemy.
                if ((target = GameCanvas.actors[GameCanvas.activeActorIndices[i]]) == null
                    || target.hasFlag(8192)
                    || !target.isHittable()
                    || Math.abs(target.coords[9] - projectile.stats[7]) >= GameCanvas.map.rowHeight >> 1
                    || !Collision.intersects(projectileBoxes, target.getBounds())
                    || !(target instanceof Enemy)) {
                    continue;
                }

                if (projectile.stats[9] > 0) {
                    target.facing = target.facingFor((short)1);
                } else {
                    target.facing = target.facingFor((short)0);
                }

                target.setAction((short)(13 + projectile.hitReaction));
                target.hitBy(projectile.owner, projectile.stats[14]);
                hit = true;
                break;
            }
        }

        if ((projectile.stats[2] & 16) == 16) {
            Actor target = null;

            for (int i = 0; i < GameCanvas.activeActorCount; i++) {
                if ((target = GameCanvas.actors[GameCanvas.activeActorIndices[i]]) == null
                    || target.hasFlag(8192)
                    || !target.isHittable()
                    || Math.abs(target.coords[9] - projectile.stats[7]) >= GameCanvas.map.rowHeight >> 1
                    || !Collision.intersects(projectileBoxes, target.getBounds())
                    || !(target instanceof Destructible)) {
                    continue;
                }

                if (projectile.stats[9] > 0) {
                    target.facing = target.facingFor((short)1);
                } else {
                    target.facing = target.facingFor((short)0);
                }

                // Destructibles take damage but get no hit action.
                target.hitBy(projectile.owner, projectile.stats[14]);
                return true;
            }

            return hit;
        }

        return hit;
    }
}
