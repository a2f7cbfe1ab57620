//敌人：走近主角，在同一行时开火；kind 1投掷手雷
public final class Enemy extends Actor {
    /**
     * Row in Tables.enemyData: [0] sprite, [1] life, [2] attack, [3] defense, [4]/[5] experience
     * and gold paid out in BattleScene, [6] base projectile template.
     */
    public final int kind;
    /**
     * Shots fired so far; its parity picks kind 0's template.
     */
    private int shots;

    public Enemy(int kind, int x, int y) {
        // The sprite has to be known before the object exists, so it is read from the table inside
        // the super call.
        super(Tables.enemyData[kind][0]);
        this.kind = kind;
        stats[2] = stats[3] = Tables.enemyData[kind][1];
        stats[6] = Tables.enemyData[kind][2];
        stats[8] = Tables.enemyData[kind][3];
        coords[0] = (short) x;
        coords[9] = (short) y;
        // A random first delay of 20 to 39 ticks keeps enemies spawned together from firing
        // together.
        cooldown = 20 + Util.randomInt(20);
    }

    public final void update() {
        super.update();
        if (hasFlag(8192) || hurtTicks > 0) {
            return;
        }
        Player hero = GameCanvas.hero;
        int dx = hero.coords[0] - coords[0];
        int dy = hero.coords[9] - coords[9];
        // Distance at which the enemy stops closing in: 70 for kind 1, 90 for the rest.
        int range = kind == 1 ? 70 : 90;
        facing = (byte) (dx < 0 ? 1 : 0);
        // Moves 2 px horizontally outside that range and 1 px vertically, with a 2 px dead zone so
        // it does not jitter around the hero's row.
        walk(Math.abs(dx) > range ? (dx > 0 ? 2 : -2) : 0, dy > 2 ? 1 : dy < -2 ? -1 : 0);
        // Fires when the hero is in the same row and within range plus 40 px.
        if (cooldown == 0 && Math.abs(dy) < GameCanvas.map.rowHeight >> 1 && Math.abs(dx) < range + 40) {
            //步兵轮流用两种弹药(模板1、2)，掷弹兵用手雷(模板3)
            int template = Tables.enemyData[kind][6] + (kind == 0 ? shots % 2 : 0);
            fire(kind == 1 ? "grenade" : "bullet", template, this);
            shots++;
            // 50 ticks between shots.
            cooldown = 50;
        }
    }
}
