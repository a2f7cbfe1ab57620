//援护：跟随主角、向同一行的敌人射击；22个援护技能加成它的属性
public final class Companion extends Actor {
    /**
     * One flag per companion skill, indexed like the skill rows from 40 up.
     */
    public boolean[] enabled = new boolean[22];
    private short mode;//1为停止攻击

    public Companion() {
        super(5);
        stats[0] = 1;
        stats[6] = 8;
        stats[7] = 3;
        stats[16] = 60;
    }

    //开启技能i，加上它在技能表中的属性加成
    public final void enable(int i) {
        enabled[i] = true;
        // Each skill row names a stat index (column 3) and an amount (column 4).
        stats[Tables.skillData[40 + i][3]] += Tables.skillData[40 + i][4];
    }

    public final void disable(int i) {
        enabled[i] = false;
        // Subtracts without checking enabled[i], so enable and disable have to stay paired.
        stats[Tables.skillData[40 + i][3]] -= Tables.skillData[40 + i][4];
    }

    public final void setMode(short newMode) {
        mode = newMode;
    }

    //升级时主角得一点援护技能点
    public final void addExp(int amount) {
        stats[15] += amount;
        // One large gain can level up several times. Example: with 60 needed, 130 gives one level
        // (next threshold 100) with 70 left over.
        while (stats[15] >= stats[16]) {
            stats[15] -= stats[16];
            stats[16] += 40;
            stats[0]++;
            stats[6] += 2;
            GameCanvas.hero.stats[33]++;
        }
    }

    public final void update() {
        super.update();
        Player hero = GameCanvas.hero;
        // The target spot is 28 px behind the hero, on the side opposite its facing.
        int dx = hero.coords[0] + (hero.facing == 1 ? 28 : -28) - coords[0];
        int dy = hero.coords[9] - coords[9];
        // Movement is capped at 3 px per axis per tick, so the companion catches up over several
        // frames.
        walk(Math.max(-3, Math.min(3, dx)), Math.max(-3, Math.min(3, dy)));
        // The companion still follows while firing is off, paused or cooling down.
        if (!Icons.supportEnabled || mode == 1 || cooldown > 0) {
            return;
        }
        Actor target = nearestEnemy(160);
        if (target != null) {
            facing = (byte) (target.coords[0] < coords[0] ? 1 : 0);
            //伤害与暴击按援护自己；去掉命中同伴的标志，弹药不伤主角
            Projectile projectile = fire("bullet", 4, this);
            if (projectile != null) {
                projectile.stats[2] &= ~4;
            }
            // 30 ticks between shots.
            cooldown = 30;
        }
    }
}
