//主角的技能栏：学习后在战场上按键施放，用得越多等级越高
public final class SkillSlot {
    private final int row;//技能表中的行
    public short level;
    public boolean learned;
    public short uses;//本级已施放的次数

    public SkillSlot(int row) {
        this.row = row;
    }

    //花技能点学习，技能点不够返回false
    public final boolean learn() {
        // Cost is column 6 of the skill row and is paid from hero.stats[11]; learning sets level
        // to 1 but leaves uses as it was.
        if (GameCanvas.hero.stats[11] < getCost()) {
            return false;
        }
        GameCanvas.hero.stats[11] -= getCost();
        learned = true;
        level = 1;
        return true;
    }

    public final void resetLevel() {
        level = 1;
        uses = 0;
    }

    //施放一次，每级要施放 等级x3 次才升级
    public final void use() {
        uses++;
        // At level 2 the sixth use raises the level to 3 and clears uses; level 3 then needs 9
        // uses.
        if (uses >= level * 3) {
            level++;
            uses = 0;
        }
    }

    public final short getIcon() {
        return Tables.skillData[row][0];
    }

    public final String getName() {
        return Tables.skillNames[row][0];
    }

    public final String getDescription() {
        return new StringBuffer(getName()).append(" \u7b49\u7ea7").append(level).append('&')
                .append(Tables.skillNames[row][1]).append("&\u6d88\u8017\u4f53\u529b").append(Tables.skillData[row][2])
                .toString();
    }

    public final short getCost() {
        return Tables.skillData[row][6];
    }

    public final int textIndex() {
        return row;
    }

    //伤害：攻击x百分比，每级再加一成
    public final int damage(int attack) {
        // Integer steps in order: attack 50 on a 200 percent row gives 50*200/100 = 100, then
        // 100*10/10 = 100 at level 1, or 100*12/10 = 120 at level 3.
        return attack * Tables.skillData[row][1] / 100 * (9 + level) / 10;
    }

    public final short staminaCost() {
        return Tables.skillData[row][2];
    }
}
