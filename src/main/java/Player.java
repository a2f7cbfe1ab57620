/*
 * Keeps the hero's stats, pack, worn equipment, companion and battle counters. Items in the pack
 * merge into one stack per template; equipment gets a serial from Item.lastKey and is stored under
 * it. Wearing a piece writes its serial into stats[22 + slot], and refreshStats then swaps the old
 * equipment bonus for the new one, so the bonus always matches what is worn. useItem and equip
 * return rows of Messages. BattleScene resets and reads the combo, frame and damage counters;
 * hitBy and countHit update them.
 */
import java.util.Hashtable;

//主角：属性、背包、装备、技能、成就进度
public final class Player extends Actor {
    public Hashtable items = new Hashtable();//物品，键为模板编号
    public Hashtable equips = new Hashtable();//装备，键为序号
    public int gold;
    public int exp;
    /**
     * Experience needed for the next level; it grows by half each level.
     */
    public int nextExp = 100;
    public short[] bonusStats = new short[34];//装备加成
    public SkillSlot[] skillSlots = new SkillSlot[4];
    public Companion skills;//援护，没有时为null
    public int playTime;//本次开始或继续以来的游戏时间(毫秒)，不存档
    //[0]累计游戏时间(毫秒) [1]最高连击 [2]最快过关(秒) [4]最高伤害
    public int[] achievementProgress = new int[5];
    public boolean[] achievementUnlocked = new boolean[11];
    public boolean[] achievementPending = new boolean[11];
    public int comboCount;//本场战斗最高连击
    public int battleFrames;//本场战斗的帧数
    public int damageTaken;//本场战斗受到的伤害
    public int combo;//当前连击
    private int comboTicks;
    /**
     * Separate from the inherited facing field.
     */
    public byte direction;

    public Player() {
        super(0);
        stats[0] = 1;
        stats[2] = stats[3] = 200;
        stats[4] = stats[5] = 100;
        stats[6] = 10;
        stats[7] = 5;
        stats[8] = 2;
        stats[11] = 3;
        stats[33] = 3;
        for (int i = 0; i < 5; i++) {
            // -1 marks an empty slot; serials start at 1, so it never matches a stored piece.
            stats[22 + i] = -1;
        }
        for (int i = 0; i < 4; i++) {
            skillSlots[i] = new SkillSlot(i);
        }
    }

    public final Animation getSprite() {
        return GameCanvas.sprites[sprite];
    }

    public final void addGold(int amount) {
        gold = Math.max(0, gold + amount);
    }

    public final void addExp(int amount) {
        exp = Math.max(0, exp + amount);
        while (exp >= nextExp) {//升级
            exp -= nextExp;
            // Integer growth: 100, 150, 225, 337 and so on. One large gain can level up several
            // times.
            nextExp = nextExp * 3 / 2;
            stats[0]++;
            stats[3] += 20;
            // Each level up fully heals to the new maximum.
            stats[2] = stats[3];
            stats[5] += 10;
            stats[6] += 2;
            stats[8] += 1;
            stats[11] += 1;
        }
    }

    //物品按模板叠放；装备转给addEquip
    public final void addItem(Item item, boolean notify) {
        if (item.kind() == 0) {
            addEquip(item, notify);
            return;
        }
        String key = String.valueOf(item.getKey());
        Item held = (Item) items.get(key);
        if (held == null) {
            // The pack keeps its own stack object, so the Item passed in is never stored; only its
            // count is added.
            held = Item.create((short) 1, item.data[1]);
            held.data[2] = 0;
            items.put(key, held);
        }
        held.data[2] += item.data[2];
        notify(item, notify);
    }

    public final void addEquip(Item item, boolean notify) {
        // A serial is given only once, so adding the same piece again keeps its key and overwrites
        // its entry.
        if (item.data[3] == 0) {
            item.data[3] = ++Item.lastKey;
        }
        equips.put(String.valueOf(item.getKey()), item);
        notify(item, notify);
    }

    private void notify(Item item, boolean notify) {
        if (notify) {
            FrameManager.messageText = new StringBuffer("\u83b7\u5f97").append(item.getName()).toString();
            FrameManager.messageActive = true;
        }
    }

    public final boolean removeItem(Item item, int count) {
        String key = String.valueOf(item.getKey());
        Item held = (Item) items.get(key);
        // If there are too few, nothing is removed and the result is false.
        if (held == null || held.data[2] < count) {
            return false;
        }
        held.data[2] -= count;
        if (held.data[2] <= 0) {
            items.remove(key);
        }
        return true;
    }

    //穿着中的装备不能移走
    public final boolean removeEquip(Item item, int count) {
        // Only the piece itself is removed; the count is not used.
        if (item.data[6] == 1) {
            return false;
        }
        equips.remove(String.valueOf(item.getKey()));
        return true;
    }

    //返回Messages.useResults的行
    public final int useItem(Item item) {
        short[] d = Tables.itemData[item.getTemplateId()];
        // Column 3 is the effect type (0 cannot be used, 1 life, 2 stamina) and column 4 the
        // amount restored.
        if (d[3] == 0) {
            return 4;
        }
        // Current and maximum are adjacent stats: life 2 and 3, stamina 4 and 5.
        int stat = d[3] == 1 ? 2 : 4;
        if (stats[stat] >= stats[stat + 1]) {
            // Type 1 gives 2 and type 2 gives 3, the "already full" messages; the item is not used
            // up.
            return d[3] + 1;
        }
        // Example: at 150/200 life, an item restoring 80 brings life to 200, and one item is used
        // up.
        stats[stat] = (short) Math.min(stats[stat + 1], stats[stat] + d[4]);
        removeItem(item, 1);
        // Type 1 gives 0 and type 2 gives 1, the success messages.
        return d[3] - 1;
    }

    //穿上；已穿着的则卸下。返回Messages.equipResults的行
    public final int equip(Item item) {
        short[] d = Tables.equipData[item.getTemplateId()];
        if (item.data[6] == 1) {
            item.data[6] = 0;
            // The slot comes from equipData column 3; taking a piece off clears that slot to -1.
            stats[22 + d[3]] = -1;
            refreshStats();
            return 1;
        }
        // Whatever is in the same slot loses its worn flag before the new piece takes its place.
        Item old = (Item) equips.get(String.valueOf(stats[22 + d[3]]));
        if (old != null) {
            old.data[6] = 0;
        }
        item.data[6] = 1;
        // The slot holds the serial, which refreshStats uses to find the piece in equips.
        stats[22 + d[3]] = item.getKey();
        refreshStats();
        return 0;
    }

    //按穿着的装备重算加成；其余的属性(升级、奖励)保留
    public final void refreshStats() {
        for (int i = 0; i < bonusStats.length; i++) {
            // The previous bonus is taken off first, so calling this again never stacks bonuses.
            // Example: attack 10 with a +5 weapon reads 15, and 10 again once it is removed.
            stats[i] -= bonusStats[i];
            bonusStats[i] = 0;
        }
        for (int slot = 0; slot < 5; slot++) {
            // An empty slot (-1) finds nothing and adds nothing.
            Item worn = (Item) equips.get(String.valueOf(stats[22 + slot]));
            if (worn != null) {
                short[] d = Tables.equipData[worn.getTemplateId()];
                // Only attack, crit, defense and maximum life get bonuses.
                bonusStats[6] += d[4];
                bonusStats[7] += d[5];
                bonusStats[8] += d[6];
                bonusStats[3] += d[7];
            }
        }
        for (int i = 0; i < bonusStats.length; i++) {
            stats[i] += bonusStats[i];
        }
        // Life is cut down when a lower maximum life bonus would leave it above the maximum.
        stats[2] = (short) Math.min(stats[2], stats[3]);
        Achievements.checkPowerReward(this);
    }

    //主角打中一次：连击加一，两秒内没打中则连击归零
    public final void countHit() {
        combo++;
        // 40 ticks until the combo resets to zero.
        comboTicks = 40;
        comboCount = Math.max(comboCount, combo);
    }

    public final void update() {
        super.update();
        // The combo is cleared only on the tick the timer reaches 0, not while it is already 0.
        if (comboTicks > 0 && --comboTicks == 0) {
            combo = 0;
        }
    }

    //新游戏的主角：援护、几样物品和一点金币
    public static final Player createNew() {
        Player hero = new Player();
        hero.skills = new Companion();
        hero.gold = 500;
        // Pairs of (item template, count): template 0 ×5, 3 ×3, 1 ×3, 5 ×1, 8 ×1, 10 ×12, 11 ×10,
        // 12 ×3.
        short[] start = {0, 5, 3, 3, 1, 3, 5, 1, 8, 1, 10, 12, 11, 10, 12, 3};
        for (int i = 0; i < start.length; i += 2) {
            Item item = Item.create((short) 1, start[i]);
            item.data[2] = start[i + 1];
            hero.addItem(item, false);
        }
        // The starting equipment gets serials but is not worn; the slots stay at -1.
        hero.addEquip(Item.create((short) 0, (short) 0), false);
        hero.addEquip(Item.create((short) 0, (short) 3), false);
        return hero;
    }
}
