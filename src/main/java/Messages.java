//使用物品、穿戴装备的结果提示
public final class Messages {
    /**
     * Indexed by Player.useItem: 0 and 1 restore life or stamina, 2 and 3 are already full, 4
     * cannot be used; the order must stay in step with it.
     */
    public static final String[] useResults = {
        "\u4f7f\u7528\u6210\u529f,\u751f\u547d\u6062\u590d\u4e86!",
        "\u4f7f\u7528\u6210\u529f,\u4f53\u529b\u6062\u590d\u4e86!",
        "\u751f\u547d\u5df2\u6ee1,\u65e0\u9700\u4f7f\u7528!",
        "\u4f53\u529b\u5df2\u6ee1,\u65e0\u9700\u4f7f\u7528!",
        "\u8be5\u7269\u54c1\u4e0d\u80fd\u4f7f\u7528!"
    };
    /**
     * Indexed by Player.equip: 0 when put on, 1 when taken off.
     */
    public static final String[] equipResults = {
        "\u88c5\u5907\u6210\u529f!",
        "\u5df2\u5378\u4e0b\u8be5\u88c5\u5907!"
    };
}
