//物品与装备
public final class Item {
    //[0]种类(0装备 1物品) [1]模板编号 [2]数量 [3]装备的序号 [4]出处 [6]1为穿着中 [7]品质
    public short[] data = new short[8];
    //最后分配的装备序号
    public static short lastKey = 0;
    //装备的出处，按出处编号(宝箱的物品池)
    public static final String[] resultTexts = {
        "\u6b64\u88c5\u5907\u8d2d\u4e8e\u5546\u5e97\uff0c\u6216\u5f97\u81ea\u6218\u6597\u3001\u6210\u5c31\u3002",
        "\u6b64\u88c5\u5907\u5f00\u81ea\u94dc\u5b9d\u7bb1\u3002",
        "\u6b64\u88c5\u5907\u5f00\u81ea\u94f6\u5b9d\u7bb1\u3002",
        "\u6b64\u88c5\u5907\u5f00\u81ea\u91d1\u5b9d\u7bb1\u3002"
    };

    /**
     * A new Item counts 1. Equipment copies its quality from equipData column 2; serial data[3]
     * stays 0 until Player.addEquip gives it one.
     */
    public static final Item create(short kind, short id) {
        Item item = new Item();
        item.data[0] = kind;
        item.data[1] = id;
        item.data[2] = 1;
        if (kind == 0) {
            item.data[7] = Tables.equipData[id][2];
        }
        return item;
    }

    /**
     * Pool entries are (kind, template) pairs, so the pool holds length / 2 items.
     */
    public static final Item[] createPool(byte poolId) {
        short[] pool = Tables.pools[poolId];
        Item[] items = new Item[pool.length / 2];
        for (int i = 0; i < items.length; i++) {
            items[i] = create(pool[i * 2], pool[i * 2 + 1]);
        }
        return items;
    }

    public final short kind() {
        return data[0];
    }

    public final short getTemplateId() {
        return data[1];
    }

    //物品以模板编号为键(可叠放)，装备各有序号
    public final short getKey() {
        // Items are keyed by template and so merge; equipment is keyed by serial, which is 0
        // before addEquip.
        return data[0] == 1 ? data[1] : data[3];
    }

    //物品类别：0消耗品 1任务 2宝箱 4素材；装备为-1
    public final int getCategory() {
        return data[0] == 1 ? Tables.itemData[data[1]][1] : -1;
    }

    public final String getContentId() {
        return String.valueOf(Tables.itemData[data[1]][5]);
    }

    public final int getPrice() {
        return data[0] == 1 ? Tables.itemData[data[1]][2] : Tables.equipData[data[1]][1];
    }

    public final String getName() {
        return (data[0] == 1 ? Tables.itemNames : Tables.equipNames)[data[1]][0];
    }

    public final short getIcon() {
        return (data[0] == 1 ? Tables.itemData : Tables.equipData)[data[1]][0];
    }

    public final void setSourceId(int sourceId) {
        data[4] = (short) sourceId;
    }

    public final int getResultIndex() {
        return data[4];
    }

    //装备：加成的属性；物品：数量
    public final String getDetail() {
        StringBuffer text = new StringBuffer();
        if (data[0] == 1) {
            return text.append("\u6570\u91cf:").append(data[2]).toString();
        }
        // equipData columns 4 to 7 are attack, crit, defense and life, the same order
        // Player.refreshStats adds them.
        short[] d = Tables.equipData[data[1]];
        String[] names = {"\u653b\u51fb", "\u66b4\u51fb", "\u9632\u5fa1", "\u751f\u547d"};
        for (int i = 0; i < 4; i++) {
            // Zero bonuses are left out; each shown entry ends with a space.
            if (d[4 + i] != 0) {
                text.append(names[i]).append('+').append(d[4 + i]).append(' ');
            }
        }
        return text.toString();
    }

    //装备：部位；物品：效果
    public final String getUsage() {
        if (data[0] == 1) {
            return Tables.itemNames[data[1]][1];
        }
        return Tables.slotNames[Tables.equipData[data[1]][3]];
    }

    //简述：物品full时带名字；装备不带(由调用处写名字)
    public final String describe(boolean full) {
        if (data[0] == 1) {
            // Parts are joined with '&', as in describe's other branch and getDescription.
            return full ? new StringBuffer(getName()).append('&').append(getUsage()).toString() : getUsage();
        }
        return new StringBuffer(getDetail()).append('&').append(getUsage()).toString();
    }

    //详细说明(查看)
    public final String getDescription() {
        StringBuffer text = new StringBuffer();
        if (data[0] == 0) {
            // The marked prefix appears only when the quality field is non-zero, then comes the
            // name from column 1.
            text.append(data[7] != 0 ? "\u3010\u7cbe\u54c1\u3011" : "").append(Tables.equipNames[data[1]][1]).append('&');
        }
        return text.append(getUsage()).append('&').append(getDetail()).append("&\u552e\u4ef7:").append(getPrice())
                .toString();
    }
}
