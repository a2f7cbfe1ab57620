//战斗：场景里的敌人全部倒下即胜利，结算经验、金币与奖励
public final class BattleScene {
    public static boolean finished;//战斗结果界面正在显示
    public static boolean running;//本场景的战斗正在进行

    //进入场景时开始计时、计连击、计受伤
    public static final void start() {
        Player hero = GameCanvas.hero;
        hero.comboCount = 0;
        hero.combo = 0;
        hero.battleFrames = 0;
        hero.damageTaken = 0;
        // A scene with no standing enemies never starts a battle, so it shows no result screen.
        running = enemiesLeft() > 0;
    }

    public static final int enemiesLeft() {
        int count = 0;
        for (int i = 0; i < GameCanvas.actors.length; i++) {
            if (GameCanvas.actors[i] instanceof Enemy && !GameCanvas.actors[i].hasFlag(8192)) {
                count++;
            }
        }
        return count;
    }

    public static final void update() {
        if (!running) {
            return;
        }
        Player hero = GameCanvas.hero;
        hero.battleFrames++;
        // Victory is checked every tick; only a scene with every enemy down goes on to the
        // rewards.
        if (enemiesLeft() > 0) {
            return;
        }
        // Clearing running first means the rewards are paid out only once.
        running = false;
        finished = true;
        int exp = 0;
        int gold = 0;
        // Experience and gold come from every Enemy in the scene, through enemyData columns 4 and
        // 5.
        for (int i = 0; i < GameCanvas.actors.length; i++) {
            if (GameCanvas.actors[i] instanceof Enemy) {
                exp += Tables.enemyData[((Enemy) GameCanvas.actors[i]).kind][4];
                gold += Tables.enemyData[((Enemy) GameCanvas.actors[i]).kind][5];
            }
        }
        hero.addExp(exp);
        if (hero.skills != null) {
            hero.skills.addExp(exp);
        }
        FrameManager.rewardLevel = hero.stats[0];
        FrameManager.rewardGold = (short) gold;
        //掉宝率越高越可能掉装备
        Item[] pool = Item.createPool((byte) (Util.randomInt(100) < 20 + hero.stats[32] ? 1 : 0));
        // Pool 1 is chosen with (20 + drop rate) percent chance; a drop rate of 10 gives 30 in
        // 100. The drop is then picked at random from that pool.
        Item drop = pool[Util.randomInt(pool.length)];
        // Exactly one of the two reward ids is set; the other is -1.
        FrameManager.rewardItemId = drop.kind() == 1 ? drop.data[1] : -1;
        FrameManager.rewardEquipId = drop.kind() == 0 ? drop.data[1] : -1;
        GameCanvas.openFrame(17, (byte) 4);
    }
}
