//成就处理模块
public final class Achievements {
    /**
     * Each entry's index is the achievement id used below, in the form title|description||reward;
     * the getters split on the first "|" and on "||", so a title must not contain "|".
     */
    public static final String[] achievementTexts = {
        "试玩者|此存档游戏时间累积达到25分钟，奖励2点技能点。||技能点增加2点",
        "手机狂人|此存档游戏时间累积达到3小时，奖励2点技能点。||技能点增加3点",
        "手机达人|此存档游戏时间累积达到5个小时，奖励100点体力，3点技能点。||加100点体力,3点技能点",
        "争分夺秒|30秒内结束任意关卡，获得称号“千里行军”。||获得称号“千里行军”",
        "威震敌胆|累积防御曾达到100，获得称号“威震敌胆”。||获得称号“威震敌胆”,获得防御石一个",
        "勇冠三军|攻击力累积达到150，奖励15点攻击力。||加15点攻击",
        "大富翁|金钱达到5万，奖励3点掉宝率。||加掉宝率3点",
        "超富翁|金钱达到20万，获得称号“超富翁”。||获得称号“超富翁”,增加4点技能",
        "连击达人|连击数达到50以上，奖励1点技能点。||技能点增加1点",
        "连击狂人|连击数达到200以上，奖励3点掉宝率。||加掉宝率3点",
        "一击千钧|伤害值曾经达到1000以上,奖励5点掉宝率。||加掉宝率5点"
    };

    //通过成就获得的技能点
    public static byte skillPointsGained = 0;

    /**
     * Updates the hero's stored progress for one tracked value and unlocks what it reaches;
     * returns true only when case 1 or 2 stores a new record.
     */
    public static final boolean recordProgress(byte id, int amount) {
        switch (id) {
            case 0://游戏时间累计
                GameCanvas.hero.achievementProgress[id] += amount;
                // amount adds up in milliseconds: 25 min = 1,500,000, 3 h = 10,800,000, 5 h =
                // 18,000,000. The else-if chain unlocks at most one tier per call, the highest
                // reached.
                if (GameCanvas.hero.achievementProgress[id] >= 18000000) {//5小时
                    unlockAchievement(GameCanvas.hero, (byte)2);
                } else if (GameCanvas.hero.achievementProgress[id] >= 10800000) {//3小时
                    unlockAchievement(GameCanvas.hero, (byte)1);
                } else if (GameCanvas.hero.achievementProgress[id] >= 1500000) {//25分钟
                    unlockAchievement(GameCanvas.hero, (byte)0);
                }
                break;
            case 1://连击，到50,200以上
                // Keeps the best combo; the two checks are separate, so a combo of 200 unlocks ids
                // 9 and 8 together.
                if (amount > GameCanvas.hero.achievementProgress[id]) {
                    GameCanvas.hero.achievementProgress[id] = amount;
                    if (GameCanvas.hero.achievementProgress[id] >= 200) {
                        unlockAchievement(GameCanvas.hero, (byte)9);
                    }
                    if (GameCanvas.hero.achievementProgress[id] >= 50) {
                        unlockAchievement(GameCanvas.hero, (byte)8);
                    }
                    return true;
                }
                return false;
            case 2://闯关时间，30秒内
                // Keeps the shortest clear time, with 0 meaning nothing is recorded yet; e.g.
                // stored 45 and amount 28 stores 28 and unlocks id 3.
                if (amount < GameCanvas.hero.achievementProgress[id] || GameCanvas.hero.achievementProgress[id] == 0) {
                    GameCanvas.hero.achievementProgress[id] = amount;
                    if (GameCanvas.hero.achievementProgress[id] <= 30) {
                        unlockAchievement(GameCanvas.hero, (byte)3);
                    }
                    return true;
                }
                return false;
            case 4:
                // Only records the maximum; nothing is unlocked here.
                if (amount > GameCanvas.hero.achievementProgress[id]) {
                    GameCanvas.hero.achievementProgress[id] = amount;
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Rewards player, marks the id pending and queues it with FrameManager. The unlocked flag that
     * blocks repeat calls is set inside grantReward.
     */
    public static final boolean unlockAchievement(Player player, byte id) {
        if (GameCanvas.hero.achievementUnlocked[id]) {
            return false;
        }

        grantReward(player, id);
        GameCanvas.hero.achievementPending[id] = true;

        FrameManager.queueAchievement(id);
        return true;
    }

    public static final void grantReward(Player player, byte id) {
        // Unlocked state is always read from GameCanvas.hero, even when another player gets the
        // reward; ids outside 0-10 return at default without being marked.
        if (GameCanvas.hero.achievementUnlocked[id] || player == null) {
            return;
        }

        switch (id) {
            case 0:
                player.stats[11] += 2;
                // Skill-point rewards raise stats[11] and skillPointsGained together; ids 0, 1, 2,
                // 7 and 8 sum to 13, which fits in the byte.
                skillPointsGained += 2;
                break;
            case 1:
                player.stats[11] += 3;
                skillPointsGained += 3;
                break;
            case 2:
                player.stats[4] += 100;
                player.stats[5] += 100;
                player.stats[11] += 3;
                skillPointsGained += 3;
                break;
            case 3:
                player.addItem(Item.create((short)0, (short)9), true);
                break;
            case 4:
                player.addItem(Item.create((short)1, (short)22), true);
                break;
            case 5:
                player.stats[6] += 15;
                break;
            case 6:
                player.stats[32] += 3;
                break;
            case 7:
                player.stats[11] += 4;
                skillPointsGained += 4;
                break;
            case 8:
                player.stats[11] += 1;
                skillPointsGained += 1;
                break;
            case 9:
                player.stats[32] += 3;
                break;
            case 10:
                player.stats[32] += 5;
                break;
            default:
                return;
        }

        // Set only after a reward is given; this is the flag the guards here and in
        // unlockAchievement test.
        GameCanvas.hero.achievementUnlocked[id] = true;
    }

    public static final String getTitleWithStatus(byte id) {
        // Example: entry 0 gives "试玩者(未达成)" until it is unlocked.
        int i = achievementTexts[id].indexOf("|");
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(achievementTexts[id].substring(0, i));
        stringBuffer.append(GameCanvas.hero.achievementUnlocked[id] ? "(已达成)" : "(未达成)");
        return stringBuffer.toString();
    }

    public static final String getDescription(byte id) {
        int i = achievementTexts[id].indexOf("|") + 1;
        int j = achievementTexts[id].indexOf("||");
        // Takes the text between the first "|" and "||".
        return achievementTexts[id].substring(i, j);
    }

    public static final String getRewardText(byte id) {
        int i = achievementTexts[id].indexOf("||") + 2;
        int j = achievementTexts[id].length();
        return achievementTexts[id].substring(i, j);
    }

    public static final void checkPowerReward(Player player) {
        // Reads the hero's stats[6], the slot that reward 5 raises by 15.
        if (GameCanvas.hero.stats[6] >= 150) {
            unlockAchievement(player, (byte)5);
        }
    }
}
