//游戏数据表
public final class Tables {
    //物品：图标、类别(0消耗品 1任务 2宝箱 4素材)、价格、效果(0无 1生命 2体力)、效果值、宝箱的物品池
    public static final short[][] itemData = {
        {0, 0, 30, 1, 60, 0},
        {1, 0, 80, 1, 150, 0},
        {2, 0, 200, 1, 400, 0},
        {3, 0, 40, 2, 40, 0},
        {4, 0, 100, 2, 120, 0},
        {5, 2, 100, 0, 0, 1},
        {6, 2, 300, 0, 0, 2},
        {7, 2, 800, 0, 0, 3},
        {8, 1, 0, 0, 0, 0},
        {9, 1, 0, 0, 0, 0},
        {10, 4, 20, 0, 0, 0},
        {11, 4, 20, 0, 0, 0},
        {12, 4, 40, 0, 0, 0},
        {13, 4, 30, 0, 0, 0},
        {14, 4, 30, 0, 0, 0},
        {15, 4, 60, 0, 0, 0},
        {16, 4, 60, 0, 0, 0},
        {17, 4, 40, 0, 0, 0},
        {18, 4, 40, 0, 0, 0},
        {19, 0, 300, 2, 300, 0},
        {20, 0, 500, 1, 800, 0},
        {21, 0, 60, 2, 80, 0},
        {22, 4, 100, 0, 0, 0}
    };
    //物品名与说明
    public static final String[][] itemNames = {
        {"\u91d1\u75ae\u836f", "\u6062\u590d60\u70b9\u751f\u547d"},
        {"\u6b62\u8840\u6563", "\u6062\u590d150\u70b9\u751f\u547d"},
        {"\u5927\u8fd8\u4e39", "\u6062\u590d400\u70b9\u751f\u547d"},
        {"\u4f53\u529b\u4e38", "\u6062\u590d40\u70b9\u4f53\u529b"},
        {"\u57f9\u5143\u4e39", "\u6062\u590d120\u70b9\u4f53\u529b"},
        {"\u94dc\u5b9d\u7bb1", "\u6253\u5f00\u53ef\u5f97\u4e00\u4ef6\u666e\u901a\u88c5\u5907"},
        {"\u94f6\u5b9d\u7bb1", "\u6253\u5f00\u53ef\u5f97\u4e00\u4ef6\u7cbe\u826f\u88c5\u5907"},
        {"\u91d1\u5b9d\u7bb1", "\u6253\u5f00\u53ef\u5f97\u4e00\u4ef6\u4e0a\u54c1\u88c5\u5907"},
        {"\u5b59\u6743\u624b\u4ee4", "\u5434\u4faf\u4eb2\u7b14\u7684\u519b\u4ee4\uff0c\u4efb\u52a1\u7269\u54c1"},
        {"\u5468\u745c\u4e66\u4fe1", "\u90fd\u7763\u7684\u4e66\u4fe1\uff0c\u4efb\u52a1\u7269\u54c1"},
        {"\u94c1\u77ff", "\u7d20\u6750\uff0c\u5341\u4e2a\u53ef\u6362\u91d1\u5e01"},
        {"\u94dc\u77ff", "\u7d20\u6750\uff0c\u5341\u4e2a\u53ef\u6362\u91d1\u5e01"},
        {"\u7384\u94c1", "\u7d20\u6750\uff0c\u5341\u4e2a\u53ef\u6362\u91d1\u5e01"},
        {"\u6728\u6750", "\u7d20\u6750\uff0c\u5341\u4e2a\u53ef\u6362\u91d1\u5e01"},
        {"\u517d\u76ae", "\u7d20\u6750\uff0c\u5341\u4e2a\u53ef\u6362\u91d1\u5e01"},
        {"\u4e1d\u7ef8", "\u7d20\u6750\uff0c\u5341\u4e2a\u53ef\u6362\u91d1\u5e01"},
        {"\u7389\u77f3", "\u7d20\u6750\uff0c\u5341\u4e2a\u53ef\u6362\u91d1\u5e01"},
        {"\u836f\u8349", "\u7d20\u6750\uff0c\u5341\u4e2a\u53ef\u6362\u91d1\u5e01"},
        {"\u785d\u77f3", "\u7d20\u6750\uff0c\u5341\u4e2a\u53ef\u6362\u91d1\u5e01"},
        {"\u56de\u795e\u4e39", "\u6062\u590d300\u70b9\u4f53\u529b"},
        {"\u4e5d\u8f6c\u4e39", "\u6062\u590d800\u70b9\u751f\u547d"},
        {"\u884c\u519b\u6563", "\u6062\u590d80\u70b9\u4f53\u529b"},
        {"\u9632\u5fa1\u77f3", "\u6210\u5c31\u5956\u52b1\u7684\u7d20\u6750"}
    };
    //装备：图标、价格、品质、部位(0武器 1铠甲 2头盔 3饰品 4称号)、攻击、暴击、防御、生命上限
    public static final short[][] equipData = {
        {24, 100, 0, 0, 5, 0, 0, 0},
        {25, 400, 0, 0, 12, 1, 0, 0},
        {26, 1200, 1, 0, 25, 3, 0, 0},
        {27, 120, 0, 1, 0, 0, 4, 20},
        {28, 500, 0, 1, 0, 0, 10, 50},
        {29, 80, 0, 2, 0, 0, 2, 10},
        {30, 300, 0, 2, 0, 0, 6, 20},
        {31, 200, 0, 3, 0, 3, 0, 0},
        {32, 900, 1, 3, 5, 6, 0, 0},
        {33, 0, 1, 4, 5, 2, 2, 0}
    };
    /**
     * Row i names the equipment in equipData row i: column 0 is its name, column 1 its
     * description.
     */
    public static final String[][] equipNames = {
        {"\u6728\u5f13", "\u5bfb\u5e38\u7684\u6728\u5f13"},
        {"\u94c1\u80ce\u5f13", "\u94c1\u80ce\u786c\u5f13\uff0c\u5c04\u7a0b\u66f4\u8fdc"},
        {"\u8bf8\u845b\u8fde\u5f29", "\u4e00\u6b21\u53ef\u53d1\u6570\u7bad\u7684\u5f3a\u5f29"},
        {"\u76ae\u7532", "\u517d\u76ae\u7f1d\u5236\u7684\u8f7b\u7532"},
        {"\u9c7c\u9cde\u7532", "\u94c1\u7247\u7f16\u6210\u7684\u91cd\u7532"},
        {"\u5e03\u5dfe", "\u5175\u58eb\u7684\u5e03\u5dfe"},
        {"\u94c1\u76d4", "\u6298\u51b2\u9677\u9635\u7684\u94c1\u76d4"},
        {"\u7389\u4f69", "\u968f\u8eab\u7684\u7389\u4f69"},
        {"\u864e\u7b26", "\u8c03\u5175\u7684\u4fe1\u7269"},
        {"\u5343\u91cc\u884c\u519b", "\u79f0\u53f7\uff1a\u4e09\u5341\u79d2\u5185\u7ed3\u675f\u4e00\u573a\u6218\u6597"}
    };
    /**
     * Indexed by column 3 of equipData, so each of the values 0 to 4 has a name.
     */
    public static final String[] slotNames = {"\u6b66\u5668", "\u94e0\u7532", "\u5934\u76d4", "\u9970\u54c1",
        "\u79f0\u53f7"};
    //商店：出售的物品、装备；shopInfo[商店][0]为价格倍率(十分之几)
    public static final short[][] shopItems = {{0, 1, 2, 3, 4, 5, 21}};
    /**
     * Each row lists the equipData rows a shop sells; shop 0 offers rows 0 to 8, not row 9, whose
     * price is 0.
     */
    public static final short[][] shopEquips = {{0, 1, 2, 3, 4, 5, 6, 7, 8}};
    /**
     * By the tenths rule, 12 means 1.2 times, so item 0 listed at 30 would sell for 36.
     */
    public static final short[][] shopInfo = {{12}};
    //物品池：每对为(种类, 编号)；0战斗掉落(含兑换素材) 1-3宝箱 4抽奖 7兑换素材
    public static final short[][] pools = {
        {1, 0, 1, 1, 1, 3, 1, 4, 1, 5, 1, 21, 1, 10, 1, 11, 1, 12, 1, 13, 1, 14, 1, 15, 1, 16, 1, 17, 1, 18},
        {0, 0, 0, 3, 0, 5, 0, 7},
        {0, 1, 0, 4, 0, 6, 0, 7},
        {0, 2, 0, 4, 0, 6, 0, 8},
        {1, 1, 1, 2, 1, 4, 1, 6, 0, 2, 0, 8},
        {},
        {},
        {1, 10, 1, 11, 1, 12, 1, 13, 1, 14, 1, 15, 1, 16, 1, 17, 1, 18}
    };
    //援护技能名
    private static final String[] supportTitles = {"\u5f3a\u5f13", "\u9e70\u773c", "\u62a4\u536b", "\u8fde\u73e0",
        "\u7a33\u624b", "\u94c1\u58c1", "\u75be\u98ce", "\u5fc3\u773c", "\u5b88\u671b", "\u7834\u519b", "\u795e\u5c04",
        "\u76fe\u9635", "\u72c2\u6f9c", "\u7834\u7efd", "\u4e0d\u52a8", "\u96f7\u9706", "\u6d1e\u5bdf", "\u91d1\u57ce",
        "\u6b7b\u6218", "\u65e0\u53cc", "\u94c1\u5377", "\u9738\u738b"};
    //技能：0-3主角技能，40-61援护技能
    //主角技能列：图标、伤害百分比、体力消耗、……、学习所需技能点
    //援护技能列：图标、……、加成的属性、加成值、……、开启所需技能点
    public static final short[][] skillData = new short[62][];
    /**
     * Both skill tables hold 62 rows, but the static block fills only rows 0-3 and 40-61; rows
     * 4-39 stay null.
     */
    public static final String[][] skillNames = new String[62][];

    static {
        // SkillSlot reads column 1 as damage percent, column 2 as stamina cost and column 6 as
        // learning cost, so at level 1 the first hero skill deals double attack for 10 stamina and
        // costs 1 point.
        short[][] hero = {
            {40, 200, 10, 0, 0, 0, 1},
            {41, 300, 15, 0, 0, 0, 2},
            {42, 400, 20, 0, 0, 0, 3},
            {43, 600, 30, 0, 0, 0, 4}
        };
        // Rows line up with hero by index.
        String[][] heroNames = {
            {"\u5f3a\u5c04", "\u84c4\u529b\u4e00\u7bad\uff0c\u4f24\u5bb3\u4e3a\u653b\u51fb\u7684\u4e24\u500d"},
            {"\u7834\u7532\u7bad", "\u7a7f\u900f\u94e0\u7532\uff0c\u4f24\u5bb3\u4e3a\u653b\u51fb\u7684\u4e09\u500d"},
            {"\u706b\u7bad", "\u70b9\u71c3\u7684\u7bad\uff0c\u4f24\u5bb3\u4e3a\u653b\u51fb\u7684\u56db\u500d"},
            {"\u843d\u661f\u5c04", "\u7edd\u6280\uff0c\u4f24\u5bb3\u4e3a\u653b\u51fb\u7684\u516d\u500d"}
        };
        // The 22 support rows are generated: i % 3 picks the kind, which sets both the stat index
        // and the bonus formula.
        short[][] support = new short[22][];
        String[][] supportNames = new String[22][];
        //援护技能：攻击、暴击、护主(主角半血以下时加防御)三类轮流
        String[] kinds = {"\u653b\u51fb", "\u66b4\u51fb", "\u62a4\u4e3b\u9632\u5fa1"};
        // The stat index written to column 3, chosen by kind.
        short[] statIds = {6, 7, 27};
        for (int i = 0; i < 22; i++) {
            int kind = i % 3;
            // Crit rows add 1 + i/6 and the others 2 + i/3: i = 0 gives 2, i = 7 (kind 1) gives 2,
            // and i = 20 (kind 2) gives 8.
            short value = (short) (kind == 1 ? 1 + i / 6 : 2 + i / 3);
            // The icon is 44 + i, column 4 holds the bonus and column 6 the cost 1 + i/6, so rows
            // 0-5 cost 1 and rows 18-21 cost 4.
            support[i] = new short[]{(short) (44 + i), 0, 0, statIds[kind], value, 0, (short) (1 + i / 6)};
            // supportTitles is declared above this block and static initialisers run in textual
            // order, so it is already set; the description uses the same value as column 4, so the
            // two always agree.
            supportNames[i] = new String[]{supportTitles[i],
                new StringBuffer().append(kinds[kind]).append('+').append(value).toString()};
        }
        // Hero rows go to indices 0-3 and support row i to index 40 + i, so a support skill's
        // table index is its row plus 40.
        System.arraycopy(hero, 0, skillData, 0, 4);
        System.arraycopy(heroNames, 0, skillNames, 0, 4);
        // arraycopy copies row references, so skillData[40 + i] is the same array as support[i].
        System.arraycopy(support, 0, skillData, 40, 22);
        System.arraycopy(supportNames, 0, skillNames, 40, 22);
    }

    //敌人：精灵、生命、攻击、防御、经验、金币、弹药模板
    public static final short[][] enemyData = {
        {1, 60, 3, 1, 20, 30, 1},
        {2, 80, 6, 2, 35, 50, 3}
    };
}
