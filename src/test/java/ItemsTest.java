/*
 * Exercises the bag, shop, warehouse, exchange, prize draw and battle rewards through real key
 * presses on a fresh game. Each test reads a count or value before acting and compares it
 * afterwards against the hero's item and equipment tables, gold, stats, and the FrameManager
 * fields that the screens set. Fixed numbers such as the 500 starting gold, the starting stacks
 * and the cell positions of the camp's stalls come from the new game that GameDriver builds before
 * each test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

//物品：背包、商店、仓库、兑换、抽奖、战斗奖励
public class ItemsTest extends GameDriver {
    //物品总数加装备件数
    private static int pieces(Player hero) {
        // Each equipment piece counts as one and each item adds its stack size from data[2]; for
        // example, 3 pieces plus stacks of 2 and 4 give 9.
        int total = hero.equips.size();
        for (java.util.Enumeration e = hero.items.elements(); e.hasMoreElements();) {
            total += ((Item) e.nextElement()).data[2];
        }
        return total;
    }

    private static int count(Player hero, int itemId) {
        // Items are keyed by their template id as a string; a missing entry counts as 0.
        Item item = (Item) hero.items.get(String.valueOf(itemId));
        return item == null ? 0 : item.data[2];
    }

    //菜单→背包→第tab个分类的第一格
    private static void openBagTab(int tab) {
        // SOFT_LEFT opens the menu on its first tab and '3' steps one tab on, which StartTest
        // shows going from frame 1 to frame 2.
        press(SOFT_LEFT);
        press('3');
        press(FIRE);
        presses(RIGHT, tab);
        press(FIRE);
    }

    @Test
    public void bagUsesAndDiscardsAConsumable() {
        run(() -> {
            // Health-like stats are lowered so the consumable has room to raise them; the item's
            // effect type in itemData[id][3] picks stat 2 when it is 1 and stat 4 otherwise.
            hero.stats[2] = 50;
            hero.stats[4] = 10;
        });
        openBagTab(0);
        Item item = FrameManager.selectedItem;
        int id = item.getTemplateId();
        int held = item.data[2];
        int stat = Tables.itemData[id][3] == 1 ? 2 : 4;
        int before = hero.stats[stat];
        // FIRE opens the item's action list, and its second entry uses the item.
        press(FIRE);
        press(DOWN);
        press(FIRE);
        assertTrue(hero.stats[stat] > before);
        // useResults is indexed by the effect type minus one, so type 1 reads entry 0.
        assertEquals(Messages.useResults[Tables.itemData[id][3] - 1], FrameManager.messageText);
        assertEquals(held - 1, count(hero, id));
        // Dismiss the message, reopen the actions, and take the third entry with a confirm to
        // discard one more.
        press(FIRE);
        press(FIRE);
        presses(DOWN, 2);
        press(FIRE);
        press(FIRE);
        assertEquals("discarded", held - 2, count(hero, id));
    }

    @Test
    public void bagEquipsShowsSourceAndRefusesToDiscardWornEquipment() {
        openBagTab(1);
        Item bow = FrameManager.selectedItem;
        // Equipment is listed by template, so the starting bow, template 0, comes first.
        assertEquals("the list starts with the lowest template", 0, bow.getTemplateId());
        press(FIRE);
        press(DOWN);
        press(FIRE);
        assertEquals(Messages.equipResults[0], FrameManager.messageText);
        // After equipping, data[6] is 1, stats[22] holds the piece's key and stats[6] reaches 15.
        assertEquals(1, bow.data[6]);
        assertEquals(bow.getKey(), hero.stats[22]);
        assertEquals(15, hero.stats[6]);
        press(FIRE);
        press(FIRE);
        presses(DOWN, 2);
        press(FIRE);
        press(FIRE);
        assertEquals(Item.resultTexts[0], FrameManager.messageText);
        press(FIRE);
        press(FIRE);
        // The fourth entry is the discard, which must refuse while the bow is worn.
        presses(DOWN, 3);
        press(FIRE);
        press(FIRE);
        assertEquals("\u4e0d\u80fd\u4e22\u5f03\u5df2\u88c5\u5907\u7684\u7269\u54c1!", FrameManager.messageText);
        assertNotNull(hero.equips.get(String.valueOf(bow.getKey())));
    }

    @Test
    public void bagOpensABoxIntoEquipmentFromItsPool() {
        int pieces = hero.equips.size();
        openBagTab(1);
        // The box sits right after all equipment pieces, so moving right once per piece lands on
        // it.
        presses(RIGHT, pieces);
        assertEquals(5, FrameManager.selectedItem.getTemplateId());
        press(FIRE);
        press(DOWN);
        press(FIRE);
        // While bagAction is 3 the box is opening; the 62-tick wait comes before the FIRE that
        // takes the result.
        assertEquals("open", 3, FrameManager.bagAction);
        waitTicks(62);
        press(FIRE);
        assertEquals(0, count(hero, 5));
        assertEquals(pieces + 1, hero.equips.size());
        boolean fromBox = false;
        for (java.util.Enumeration e = hero.equips.elements(); e.hasMoreElements();) {
            // A piece made from the box has result index 1, and at least one must exist.
            fromBox |= ((Item) e.nextElement()).getResultIndex() == 1;
        }
        assertTrue(fromBox);
    }

    @Test
    public void bagPagesPastSixteenCells() {
        run(() -> {
            // Twenty extra bows plus the starting equipment are more than the 16 cells of one
            // page.
            for (int i = 0; i < 20; i++) {
                hero.addEquip(Item.create((short) 0, (short) 1), false);
            }
        });
        openBagTab(1);
        assertTrue(screen().contains("1/2"));
        // Two DOWN presses move from cell 0 to cell 16, so each row holds 8 cells and the cursor
        // crosses onto page 2.
        presses(DOWN, 2);
        assertEquals(16, FrameManager.bagCursor);
        assertTrue("page 2 is shown", screen().contains("2/2"));
    }

    @Test
    public void shopBuysWithAQuantityAndRefusesWhenGoldIsShort() {
        // Cell (5, 10) is in front of the shop; FIRE opens frame 22 and the next FIRE opens buying
        // in frame 14.
        toCamp(5, 10);
        press(FIRE);
        assertEquals(22, FrameManager.currentFrame);
        press(FIRE);
        assertEquals(14, FrameManager.currentFrame);
        press(FIRE);
        int id = FrameManager.tradeItem.getTemplateId();
        int held = count(hero, id);
        // The price is computed as base price times the shop rate times 10 over 100, with integer
        // division last; a base of 20 and a rate of 50 give 100.
        int price = Tables.itemData[id][2] * Tables.shopInfo[0][0] * 10 / 100;
        press(FIRE);
        // RIGHT raises the quantity to 2 before buying.
        press(RIGHT);
        press(FIRE);
        assertEquals(held + 2, count(hero, id));
        assertEquals(500 - 2 * price, hero.gold);
        press(FIRE);
        // Gold is set to exactly one unit price from the test thread before the next purchase is
        // attempted.
        run(() -> hero.gold = price);
        press(FIRE);
        press(FIRE);
        assertEquals("\u5bf9\u4e0d\u8d77,\u4f60\u7684\u91d1\u5e01\u4e0d\u8db3!", FrameManager.messageText);
        assertEquals(held + 2, count(hero, id));
    }

    @Test
    public void shopSellsForHalfThePriceButNotWornEquipment() {
        toCamp(5, 10);
        press(FIRE);
        // DOWN chooses selling instead of buying.
        press(DOWN);
        press(FIRE);
        press(FIRE);
        Item item = FrameManager.tradeItem;
        int held = item.data[2];
        press(FIRE);
        press(FIRE);
        assertEquals(held - 1, item.data[2]);
        // The sale pays half of getPrice, with integer division.
        assertEquals(500 + item.getPrice() / 2, hero.gold);
        press(FIRE);
        // Equip the bow from the test thread, then go back and move right to the equipment list.
        run(() -> hero.equip(bow(hero)));
        press(BACK);
        press(RIGHT);
        press(FIRE);
        press(FIRE);
        press(FIRE);
        assertEquals("\u4e0d\u80fd\u51fa\u552e\u6b63\u5728\u4f7f\u7528\u7684\u88c5\u5907\uff01", FrameManager.messageText);
    }

    /**
     * Returns the first equipment of template 0, or null when the hero has none.
     */
    private static Item bow(Player hero) {
        for (java.util.Enumeration e = hero.equips.elements(); e.hasMoreElements();) {
            Item item = (Item) e.nextElement();
            if (item.getTemplateId() == 0) {
                return item;
            }
        }
        return null;
    }

    @Test
    public void warehouseStoresAndGivesBackItemsAndEquipment() {
        // Cell (12, 10) is the warehouse, which opens menuVariant 1 of the same trade menu.
        toCamp(12, 10);
        press(FIRE);
        assertEquals(1, FrameManager.menuVariant);
        press(FIRE);
        press(FIRE);
        int id = FrameManager.tradeItem.getTemplateId();
        int held = count(hero, id);
        press(FIRE);
        press(FIRE);
        assertEquals(held - 1, count(hero, id));
        // Stored items use the same template-id string key as the hero's items.
        assertEquals(1, ((Item) Inventory.storedItems.get(String.valueOf(id))).data[2]);
        press(FIRE);
        press(BACK);
        press(RIGHT);
        press(FIRE);
        Item piece = FrameManager.tradeItem;
        press(FIRE);
        press(FIRE);
        assertNull(hero.equips.get(String.valueOf(piece.getKey())));
        assertTrue(Inventory.storedEquips.contains(piece));
        press(FIRE);
        // Two BACK presses return to the warehouse menu, where DOWN chooses taking things out.
        presses(BACK, 2);
        press(FIRE);
        press(DOWN);
        press(FIRE);
        press(FIRE);
        press(FIRE);
        press(FIRE);
        assertEquals(held, count(hero, id));
        assertTrue(Inventory.storedItems.isEmpty());
        press(FIRE);
        press(BACK);
        press(RIGHT);
        press(FIRE);
        press(FIRE);
        press(FIRE);
        assertTrue(hero.equips.contains(piece));
        assertTrue(Inventory.storedEquips.isEmpty());
    }

    @Test
    public void exchangeTradesTenMaterialsForGoldAndFailsWithFewer() {
        // Cell (19, 10) is the exchange in frame 16; the fresh game holds enough of material 10
        // for exactly one trade, leaving 2 and raising gold from 500 to 800.
        toCamp(19, 10);
        press(FIRE);
        assertEquals(16, FrameManager.currentFrame);
        press(FIRE);
        assertEquals("\u5151\u6362\u6210\u529f", FrameManager.messageText);
        assertEquals(2, count(hero, 10));
        assertEquals(800, hero.gold);
        press(FIRE);
        // A second attempt with only 2 left must fail and leave gold at 800.
        press(FIRE);
        assertEquals("\u5151\u6362\u5931\u8d25\uff0c\u7d20\u6750\u4e0d\u591f", FrameManager.messageText);
        assertEquals(800, hero.gold);
        press(FIRE);
        press(BACK);
        assertEquals("back returns to the field", 4, GameCanvas.gameState);
    }

    @Test
    public void prizeDrawGivesTheFlickeringPrizeOnConfirm() {
        int before = pieces(hero);
        // Cell (26, 10) opens the draw in frame 60; after 62 ticks FIRE takes the prize, which
        // adds either one equipment piece or one item to the count.
        toCamp(26, 10);
        press(FIRE);
        assertEquals(60, FrameManager.currentFrame);
        waitTicks(62);
        press(FIRE);
        assertEquals(4, GameCanvas.gameState);
        assertEquals(before + 1, pieces(hero));
    }

    //打倒全部敌人，等到选奖励
    private static void winBattle() {
        // Deals 9999 damage from the hero to every Enemy in actors, then waits 60 ticks, presses
        // FIRE and waits 14 more ticks for the reward screen.
        run(() -> {
            for (int i = 0; i < GameCanvas.actors.length; i++) {
                if (GameCanvas.actors[i] instanceof Enemy) {
                    GameCanvas.actors[i].hitBy(GameCanvas.hero, 9999);
                }
            }
        });
        waitTicks(60);
        press(FIRE);
        waitTicks(14);
    }

    @Test
    public void battleRewardGivesGoldOrTheDrop() {
        winBattle();
        assertEquals(17, FrameManager.currentFrame);
        // The first choice takes the gold shown.
        int gold = FrameManager.rewardGold;
        press(FIRE);
        assertEquals(500 + gold, hero.gold);
        press(FIRE);
        assertEquals(4, GameCanvas.gameState);
        //只掉物品，打到掉出兑换素材为止
        run(() -> hero.stats[32] = -20);
        short itemId = -1;
        for (int i = 0; i < 20 && (itemId == -1 || Tables.itemData[itemId][1] != 4); i++) {
            run(() -> GameCanvas.enterScene(0, (short) -1, (short) -1, 0, false));
            winBattle();
            itemId = FrameManager.rewardItemId;
        }
        assertEquals("a material drops", 4, Tables.itemData[itemId][1]);
        int before = count(hero, itemId);
        // RIGHT picks the item instead of the gold.
        press(RIGHT);
        press(FIRE);
        assertEquals(before + 1, count(hero, itemId));
    }
}
