/*
 * Runs the in-game menu screens as a static state machine keyed by currentFrame.
 * updateCurrentFrame, drawCurrentFrame and handleFrameTouch pass each tick to the handlers of the
 * active frame. switchFrame runs exitFrame on the old frame and enterFrame on the new one. Touch
 * handlers mostly replay key codes through canvas.keyPressed, so taps reuse the key logic. Draw
 * methods also write state that update methods read, such as tradeItem, selectedItem,
 * selectedExchangeId and the progress counters, so a draw must run between a cursor move and a
 * confirmation. Most frames share one modal message that swallows input until it is dismissed.
 */
import java.util.Enumeration;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Holds every screen's cursor, tab and sub-state in static fields, so values survive between ticks
 * and between frames unless an exit hook clears them; an instance carries no state of its own.
 */
public final class FrameManager {

    /**
     * Frame that was active before the last switchFrame; compared with currentFrame so that
     * exitFrame runs only when the frame really changes.
     */
    private static int prevFrame;
    /**
     * Save screen phase: 0 plays the opening button animation in drawSaveMenu, 1 shows the slot
     * list; updateSaveMenu and the touch handler act only in phase 1.
     */
    public static byte menuState;
    /**
     * Highlighted save slot, 0 to 2; updateSaveMenu copies selectedIndex + 1 into the one-based
     * SaveSlots.index on every tick.
     */
    private static byte selectedIndex;
    /**
     * Selects the save screen's behaviour: 0 offers deletion and starts a new game on an empty
     * slot, while any other value loads an occupied slot.
     */
    public static byte slotMode;
    /**
     * Prompt drawn in the confirm overlay while confirmPending is set; it is set and cleared
     * together with that flag.
     */
    public static String confirmText = null;
    /**
     * While true the slot cursor is frozen, slot taps are ignored, and code 327680 deletes the
     * selected slot instead of starting or loading.
     */
    public static boolean confirmPending;
    /**
     * Map screen phase; updateMapFrame and drawMapFrame handle only 0.
     */
    public static byte mapState;
    /**
     * Screen position of the centre of tile 6 in layout 24, computed once in enterMapFrame and
     * used as the centred anchor for mapImage.
     */
    private static int mapOffsetX;
    private static int mapOffsetY;
    /**
     * Loaded on entering the map frame and set to null on exit, so the image is held only while
     * the map is shown.
     */
    public static Image mapImage;
    /**
     * Marker coordinates as x,y pairs indexed by GameCanvas.mapIndex * 2. A 0,0 pair, as at map
     * index 1, shows no marker. For map index 2 the pair 80,96 places the popup at 132 - Layout.x,
     * 174 - Layout.y after the +52 and +78 offsets added in enterMapFrame.
     */
    public static final int[] mapMarkerPos = {80, 96, 0, 0, 80, 96, 80, 96, 80, 96, 58, 44, 58, 44, 76, 68, 58, 44, 76,
            68, 76, 68, 76, 68, 58, 44, 100, 20, 100, 20, 100, 20, 109, 55, 100, 20, 91, 50, 80, 96, 35, 86, 35, 86, 35,
            86, 91, 50, 91, 50, 91, 50, 91, 50, 109, 55, 109, 55, 100, 20, 100, 20, 100, 20, 100, 20, 100, 20};
    /**
     * Companion skill screen focus: 0 is the shared tab bar, 1 the 22-cell skill grid.
     */
    public static byte skillPhase;
    /**
     * Inside the grid, 0 browses cells and 1 opens the option popup for the selected cell.
     */
    public static byte skillSubPhase;
    /**
     * Popup step: 0 picks an option and is then replaced by companionOption + 1, so 1 shows
     * details, 2 enables and 3 disables the selected skill.
     */
    public static byte companionAction;
    /**
     * Selected grid cell 0 to 21, or -1 while the tab bar has focus; it is also the offset into
     * rows 40 and up of Tables.skillData and Tables.skillNames.
     */
    private static byte skillIndex = -1;
    /**
     * Option row 0 to 2 in the skill popup; it wraps at both ends.
     */
    private static byte companionOption = -1;
    /**
     * Animation state handed to Icons.draw for the preview icon; a fresh array is assigned
     * whenever the cell changes, so the animation restarts.
     */
    private static short[] skillIconState = new short[2];
    /**
     * Trade screen focus: 0 the six tabs, 1 the item grid, 2 the quantity or confirm dialog.
     */
    public static byte tradeState;
    /**
     * Value 0 to 3, set by updateStoreMenu before the frame is entered. It picks the list source
     * in buildTradeLists, the price rule and the label taken from tradeActionNames.
     */
    public static byte tradeMode;
    /**
     * Indexed by tradeMode to build success messages and dialog titles.
     */
    private static final String[] tradeActionNames = {"\u4e70\u5165", "\u5356\u51fa", "\u5b58\u5165", "\u53d6\u51fa"};
    /**
     * Trade tab 0 to 5: tab 0 holds consumables and tabs 1 to 5 hold equipment grouped by the
     * value in Tables.equipData[id][3].
     */
    public static int tradeTab;
    /**
     * Absolute index into tradeLists[tradeTab] across pages of 24 cells; -1 means the grid has no
     * focus. It can rest past the end of the list on an empty cell.
     */
    public static int tradeCursor = -1;
    /**
     * Item under the trade cursor. drawTradeFrame resolves it on every draw, and updateTradeFrame
     * reads it when a trade is confirmed.
     */
    public static Item tradeItem = null;
    /**
     * Units in the pending trade; it starts at 1 and changes only on the consumable tab.
     */
    private static short tradeQuantity;
    /**
     * Six lists of table ids or inventory keys, rebuilt by buildTradeLists on entry and after each
     * confirmed trade.
     */
    private static short[][] tradeLists = new short[6][];
    /**
     * Shop row used by buildTradeLists in buy mode for Tables.shopItems, shopEquips and shopInfo;
     * it is read on frame entry, so it is set before the switch.
     */
    public static byte shopId;
    /**
     * Buy price percentage, ten times the shop's Tables.shopInfo value; at rate 120 a base price
     * of 50 costs 60.
     */
    public static short priceRate;
    /**
     * Row in the two-entry store menu; added to the trade mode on confirmation.
     */
    private static byte storeMenuCursor;
    /**
     * A value of 1 switches the store menu to layout 23 and shifts the chosen trade mode by 2; it
     * is reset to 0 when the store menu is left.
     */
    public static byte menuVariant;
    /**
     * Reward screen phase: 0 opening button, 1 battle stats reveal, 3 second button, 4
     * gold-or-item choice, 5 result.
     */
    private static byte rewardState;
    /**
     * Set by drawRewardFrame once every stat line is shown; updateRewardFrame ignores confirmation
     * until then.
     */
    private static boolean rewardReady = false;
    /**
     * Counts draw calls in phase 1; the stat lines appear after 10, 20, 30 and 40 draws.
     */
    public static short rewardTick;
    /**
     * 0 takes rewardGold and 1 takes the item or equipment; code 4 or code 8 toggles it.
     */
    private static byte rewardChoice;
    /**
     * Item granted in phase 5; when it is non-null, drawRewardFrame shows it instead of the gold
     * message.
     */
    private static Item rewardItem = null;
    /**
     * Level printed on the last stat line of the reward screen; exitRewardFrame zeroes it.
     */
    public static short rewardLevel;
    /**
     * Consumable reward id; -1 means none, and it is tried before rewardEquipId when choice 1 is
     * confirmed.
     */
    public static short rewardItemId;
    public static short rewardEquipId;
    public static short rewardGold;
    /**
     * While true, the status frame hands both update and draw to Inventory, which serves as the
     * help view here.
     */
    public static boolean helpOpen = false;
    /**
     * Animation state of the hero sprite on the status frame, advanced by each drawStatusFrame;
     * replaced by exitSaveMenu and when the skill grid gains focus.
     */
    public static short[] heroAnimState = new short[2];
    /**
     * Bag focus: 0 the shared tab bar, 1 inside the bag.
     */
    public static byte bagState;
    /**
     * Inside the bag: 0 bag tabs, 1 item grid, 2 the option menu or a dialog for the selected
     * item; the frame and tab shortcuts are blocked while it is 2.
     */
    public static byte bagSubState;
    /**
     * Dialog shown in sub-state 2: 0 the option list, 1 a result view, 2 item details, 3 opening
     * an entry's pool, 4 discard confirmation.
     */
    public static byte bagAction;
    /**
     * Bag tab 0 to 3, or -1 before the bag gains focus; tab 1 lists equipment followed by the
     * entries of bagLists[4].
     */
    public static int bagTab = -1;
    /**
     * Absolute cell index across pages of 16, or -1 with no cell selected.
     */
    public static int bagCursor = -1;
    /**
     * Row in the item option menu: 3 rows on tab 0 or when the item's kind() is 1, otherwise 4.
     */
    public static int bagOption = -1;
    /**
     * Item under the bag cursor. drawBagFrame assigns it while drawing cells, and updateBagFrame
     * and handleBagTouch read it.
     */
    public static Item selectedItem;
    /**
     * Random prize shown while an entry opens; it is re-picked on each draw until openProgress
     * reaches the bar width, then granted on confirmation.
     */
    private static Item openedPrize;
    /**
     * Opening progress in pixels of GameCanvas.progressBar, one pixel per draw.
     */
    private static int openProgress;
    /**
     * Five key lists: 0 category 0 items, 1 equipment keys ordered by sortEquipKeys, 2 category 4,
     * 3 category 1 and 4 category 2 items.
     */
    private static int[][] bagLists = new int[5][];
    /**
     * Page bookkeeping shared by the trade and bag grids; each draw recomputes pageCount for the
     * list shown, and both exit hooks zero the pair.
     */
    private static int pageCount;
    private static int pageIndex;
    /**
     * Skill slot screen focus: 0 tab bar, 1 the four slots, 2 the learn prompt.
     */
    public static byte skillMenuState;
    /**
     * With a slot selected, 0 browses slots and 1 shows the option popup or the dialog chosen by
     * skillAction.
     */
    public static byte skillMenuSubState;
    /**
     * 0 option popup, 1 detail view, 3 reset-level confirmation.
     */
    public static byte skillAction;
    /**
     * Selected slot 0 to 3, or -1 with none; moving up from slot 0 returns focus to the tab bar.
     */
    private static byte skillCursor = -1;
    private static byte skillOption = -1;
    /**
     * Modal message shared by most frames; while it is true, their update methods only wait for
     * code 131072 or 327680, and their draw methods overlay messageText.
     */
    public static boolean messageActive;
    public static String messageText = "";
    /**
     * Animation state of the hero's skill preview on the skill slot screen; replaced when the
     * option changes and when the frame is exited.
     */
    private static short[] skillActionState = new short[2];
    /**
     * Settings focus: 0 tab bar, 1 the entry list; settingsSubState then picks the list itself, a
     * confirm overlay or a sub-screen.
     */
    public static byte settingsState;
    public static byte settingsSubState;
    /**
     * Index into settingsTiles rather than a tile id; -1 with no entry selected.
     */
    private static byte settingsCursor = -1;
    /**
     * Layout 7 tile for each settings entry. The negative entries at indices 4 and 5 are skipped
     * by codes 1 and 2. Indices 2/3, 4/5 and 6/7 form pairs that codes 4 and 8 move within.
     */
    private static byte[] settingsTiles = {11, 12, 18, 19, -15, -16, 7, 8, 20, 9};
    /**
     * Exchange materials from pool 7, one per price row; filled on entry and set to null on exit.
     */
    public static Item[] exchangeItems;
    private static String exchangeSuccessText = "\u5151\u6362\u6210\u529f";
    private static String exchangeFailText = "\u5151\u6362\u5931\u8d25\uff0c\u7d20\u6750\u4e0d\u591f";
    /**
     * Gold paid for ten of the material in the same row; the list shows eight rows at a time over
     * these nine entries.
     */
    private static final short[] exchangePrices = {300, 300, 600, 400, 400, 800, 800, 500, 500};
    /**
     * Visible-row cursor and scroll offset shared by the exchange and achievement lists; the
     * selected entry is listOffset + listCursor.
     */
    private static int listCursor = 0;
    private static int listOffset = 0;
    /**
     * Rows shown at once in the exchange list; with nine prices, listOffset tops out at 1.
     */
    private static int exchangeRows = 8;
    /**
     * Key of the material under the exchange cursor, written by drawExchange and used by
     * updateExchange on confirmation.
     */
    private static int selectedExchangeId;
    /**
     * Rows shown at once in the achievement list.
     */
    private static int achievementRows = 3;
    /**
     * Up to five achievement ids waiting to be shown; -1 marks a free slot.
     */
    public static byte[] achievementQueue = {-1, -1, -1, -1, -1};
    /**
     * Achievement shown through popup slot 4, or -1 when none is up.
     */
    public static byte currentAchievement = -1;
    /**
     * True from showAchievement until the first popup draw, which plays the second sound; closing
     * is refused while it is set.
     */
    public static boolean achievementPending = false;
    /**
     * Scratch text that the achievement list reuses for each row and that the stats sub-screen
     * uses for its whole page.
     */
    private static String detailText;
    /**
     * Pool id for the prize frame; enterPrizeFrame reads it, so it is set before switching to
     * frame 60.
     */
    public static byte prizePoolId;
    /**
     * Prize roll progress in pixels of GameCanvas.progressBar; it is reset to 0 only after a prize
     * is granted.
     */
    private static int prizeProgress;
    private static Item[] prizePool;
    private static Item prizeItem;
    /**
     * Frame ids that switchFrame recognises. Entries 1 to 6 double as the targets of tab-bar tiles
     * 2 to 7 in layout 0, that is frames 1, 2, 4, 5, 24 and 7.
     */
    private static int[] frameIds = {0, 1, 2, 4, 5, 24, 7, 22, 14, 17, 27, 16, 14, 25, 29, 28, 50, 60};
    /**
     * Starts at 1, so the constructor's enterFrame(1) matches the active frame.
     */
    public static int currentFrame = 1;

    /**
     * Runs only the status frame's entry hook; because currentFrame already holds 1, no exit hook
     * is involved.
     */
    public FrameManager() {
        enterFrame(1);
    }

    /**
     * Entry hook per frame id; ids without a case, including 29, need no setup. switchFrame calls
     * it after currentFrame is updated, so these hooks run with the new frame already active.
     */
    private static void enterFrame(int frameId) {
        switch (frameId) {
            case 0:
                enterTitleFrame();
                return;
            case 1:
                updateMarkerPosition();
                return;
            case 2:
                buildBagLists();
                return;
            case 4:
                enterSkillMenu();
                return;
            case 5:
                return;
            case 7:
                enterSettings();
                return;
            case 14:
                buildTradeLists();
                return;
            case 16:
                enterExchange();
                return;
            case 17:
                enterRewardFrame();
                return;
            case 22:
                enterStoreMenu();
                return;
            case 24:
                enterMapFrame();
                return;
            case 27:
                enterSaveMenu();
                return;
            case 60:
                enterPrizeFrame();
                break;
            default:
                break;
        }
    }

    /**
     * Starts at phase 0 so drawSaveMenu plays the opening button before listing the slots, and
     * refreshes SaveSlots so that labels and the slots array are current.
     */
    public static final void enterSaveMenu() {
        selectedIndex = 0;
        menuState = 0;
        SaveSlots.refresh();
    }

    /**
     * Restarts the status-screen hero animation whenever the save menu is left.
     */
    public static final void exitSaveMenu() {
        heroAnimState = new short[2];
    }

    /**
     * Runs the slot list in phase 1. It moves the cursor, asks before deleting, starts a new game
     * on an empty slot in mode 0, and otherwise loads an occupied slot. Code 131072 leaves by
     * switching GameCanvas to frame 2.
     */
    public static final void updateSaveMenu() {
        // An open message swallows every key until code 131072 or 327680 clears it; the other
        // frames repeat this guard.
        if (messageActive) {
            if (Keys.isPressed(131072) || Keys.isPressed(327680)) {
                messageActive = false;
                messageText = "";
            }
            return;
        }
        // Recomputed before any key is read so that SaveSlots.index always matches the cursor;
        // slots is zero-based, hence the - 1 in the checks below.
        SaveSlots.index = (byte) (selectedIndex + 1);
        switch (menuState) {
            case 1:
                if (Keys.isPressed(1) && !confirmPending) {
                    // Adding 2 and taking the result mod 3 steps back with wrap: 0 goes to 2, and
                    // 2 goes to 1.
                    selectedIndex += 2;
                    selectedIndex %= 3;
                    return;
                }
                if (Keys.isPressed(2) && !confirmPending) {
                    selectedIndex++;
                    selectedIndex %= 3;
                    return;
                }
                // Code 16 asks for confirmation only in mode 0 on an occupied slot; otherwise it
                // falls out of the switch with no effect.
                if (Keys.isPressed(16)) {
                    if (slotMode == 0 && SaveSlots.slots[SaveSlots.index - 1] != null) {
                        confirmText = "\u786e\u8ba4\u5220\u9664\u8be5\u5b58\u6863?";
                        confirmPending = true;
                        return;
                    }
                    break;
                }
                if (Keys.isPressed(327680)) {
                    if (slotMode == 0) {
                        // A second confirmation while the prompt is up deletes the slot and closes
                        // the prompt.
                        if (confirmPending) {
                            SaveSlots.delete(SaveSlots.index);
                            confirmText = null;
                            confirmPending = false;
                            return;
                        }
                        // An empty slot in mode 0 starts a new game: Inventory is cleared, the map
                        // index is reset, the shared record is written, and GameCanvas moves to
                        // frame 15 with delayTicks set to 50.
                        if (SaveSlots.slots[SaveSlots.index - 1] == null) {
                            Inventory.clear();
                            GameCanvas.mapIndex = 0;
                            SaveSlots.write("RMS_SJL_PUB", 1);
                            GameCanvas.delayTicks = 50L;
                            GameCanvas.switchFrame((byte) 15);
                            return;
                        }
                        messageText = "\u6b64\u5b58\u6863\u5df2\u7ecf\u4f7f\u7528\uff01";
                        messageActive = true;
                        return;
                    }
                    // In load mode an empty slot only shows a message. An occupied slot has its
                    // two records written with its index, the shared record set to 1, and play
                    // continues through GameCanvas.menuAction at the current map index.
                    if (SaveSlots.slots[SaveSlots.index - 1] == null) {
                        messageText = "\u5f53\u524d\u5b58\u6863\u4e3a\u7a7a\uff01";
                        messageActive = true;
                        return;
                    }
                    Inventory.clear();
                    SaveSlots.write("RMS_SJL_SEN", SaveSlots.index);
                    SaveSlots.write("RMS_SJL_ROL", SaveSlots.index);
                    SaveSlots.write("RMS_SJL_PUB", 1);
                    GameCanvas.menuAction(GameCanvas.mapIndex);
                    return;
                }
                // Code 131072 first cancels a pending delete prompt; without one, both modes clear
                // Inventory and switch GameCanvas to frame 2.
                if (Keys.isPressed(131072)) {
                    if (slotMode == 0) {
                        if (confirmPending) {
                            confirmText = null;
                            confirmPending = false;
                            return;
                        }
                        Inventory.clear();
                        GameCanvas.switchFrame((byte) 2);
                        return;
                    }
                    Inventory.clear();
                    GameCanvas.switchFrame((byte) 2);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Maps taps onto key codes so that the key handler does the work. Any tap dismisses a message.
     * Tiles 5 and 7 and a fixed rectangle send their own codes. Slot tiles select on the first tap
     * and confirm on the second.
     */
    public static final void handleSaveMenuTouch(GameCanvas canvas, int x, int y) {
        if (messageActive) {
            canvas.keyPressed(5);
            return;
        }
        switch (menuState) {
            case 1:
                if (Widgets.hit(27, 5, x, y)) {
                    canvas.keyPressed(6);
                    return;
                }
                if (Widgets.hit(27, 7, x, y)) {
                    canvas.keyPressed(7);
                    return;
                }
                // This rectangle is given in absolute screen coordinates, unlike the layout tile
                // hits around it.
                if (Util.hit(x, y, new short[]{78, 220, 170, 244})) {
                    canvas.keyPressed(48);
                    return;
                }
                for (byte i = 0; i < 3; i++) {
                    // Slot taps are ignored while a delete prompt is open, matching the frozen
                    // cursor in updateSaveMenu.
                    if (Widgets.hit(27, 2 + i, x, y) && !confirmPending) {
                        if (selectedIndex == i) {
                            canvas.keyPressed(5);
                            return;
                        }
                        selectedIndex = i;
                        return;
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Phase 0 repeats the opening button until Widgets.drawButton reports it finished, then flips
     * to phase 1, so the slot list appears from the next draw.
     */
    public static final void drawSaveMenu(Graphics graphics) {
        switch (menuState) {
            case 0:
                if (Widgets.drawButton(graphics, 27, 0, 0, 0, 11)) {
                    menuState = 1;
                    return;
                }
                break;
            case 1:
                drawFrameLayers(graphics, 27);
                Layout.showCursor(graphics, 27, 2 + selectedIndex);
                for (int i = 0; i < 3; i++) {
                    short[] rect = Layout.rect(27, 2 + i);
                    // Each label is wrapped inside its slot tile; the highlighted slot uses colour
                    // 60159 and the others 32896.
                    TextRenderer.drawWrappedText(graphics, SaveSlots.labels[i], 10, rect[0] - Layout.x,
                            rect[1] - Layout.y, rect[2], rect[3], 17, selectedIndex == i ? 60159 : 32896, -1);
                }
                // The delete hint and its prompt overlay appear only in mode 0, the only mode that
                // can set confirmPending.
                if (slotMode == 0) {
                    Layout.drawLabel(graphics, "0\u952e\u5220\u9664\u5b58\u6863", 27, 8, 17, 16711680, -1);
                    if (confirmPending) {
                        drawFrameLayers(graphics, 29);
                        Layout.drawText(graphics, confirmText, 29, 4, 17, 62203, -1, 0);
                    }
                }
                if (messageActive) {
                    Widgets.drawMessage(graphics, messageText);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Loads the map image, caches the centre of tile 6 of layout 24 as its anchor, and opens popup
     * slot 7 at the current map's marker unless its table pair is 0,0.
     */
    private static void enterMapFrame() {
        mapImage = Util.loadImage("map", mapImage);
        short[] rect = Layout.rect(24, 6);
        mapOffsetX = rect[0] + rect[2] / 2 - Layout.x;
        mapOffsetY = rect[1] + rect[3] / 2 - Layout.y;
        // Either coordinate being non-zero counts as a marker, so only the exact 0,0 pair is
        // skipped.
        if (mapMarkerPos[GameCanvas.mapIndex * 2] != 0 || mapMarkerPos[GameCanvas.mapIndex * 2 + 1] != 0) {
            Popups.show((byte) 7, GameCanvas.interfaceSpriteIndex, (short) 95,
                    mapMarkerPos[GameCanvas.mapIndex * 2] + 52 - Layout.x,
                    mapMarkerPos[GameCanvas.mapIndex * 2 + 1] + 78 - Layout.y, null, (byte) -1);
        }
    }

    /**
     * Freeing popup slot 7 matters because drawMapFrame draws that slot whenever it is non-null.
     */
    private static void exitMapFrame() {
        mapImage = null;
        Popups.items[7] = null;
    }

    /**
     * Only tab navigation is live: code 131072 returns to GameCanvas.backFrame, codes 4 and 32
     * switch to frame 4, codes 8 and 128 switch to frame 7, and codes 2 and 327680 do nothing.
     */
    public static final void updateMapFrame() {
        if (messageActive) {
            if (Keys.isPressed(131072) || Keys.isPressed(327680)) {
                messageActive = false;
                messageText = "";
            }
            return;
        }
        switch (mapState) {
            case 0:
                if (!Keys.isPressed(2)) {
                    if (Keys.isPressed(327680)) {
                        return;
                    }
                    if (Keys.isPressed(131072)) {
                        GameCanvas.switchFrame(GameCanvas.backFrame);
                        return;
                    }
                    if (!Keys.isPressed(4) && !Keys.isPressed(32)) {
                        if (!Keys.isPressed(8) && !Keys.isPressed(128)) {
                            break;
                        }
                        switchFrame(7);
                        break;
                    }
                    switchFrame(4);
                    return;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Tile 5 of layout 24 replays code 6 and tile 2 replays code 7.
     */
    private static void handleMapTouch(GameCanvas canvas, int x, int y) {
        if (Widgets.hit(24, 5, x, y)) {
            canvas.keyPressed(6);
            return;
        }
        if (Widgets.hit(24, 2, x, y)) {
            canvas.keyPressed(7);
        }
    }

    /**
     * Draws the map layout, then the shared tab bar of layout 0 with tab 6 marked, then the map
     * centred on its cached anchor (anchor 3 is HCENTER | VCENTER), the gold total and the marker
     * popup.
     */
    public static final void drawMapFrame(Graphics graphics) {
        drawFrameLayers(graphics, 24);
        drawFrameLayers(graphics, 0);
        Layout.showCursor(graphics, 0, 6);
        graphics.drawImage(mapImage, mapOffsetX, mapOffsetY, 3);
        Widgets.drawNumber(graphics, GameCanvas.players[0].gold, 24, 7, true);
        if (Popups.items[7] != null) {
            Popups.items[7].draw(graphics);
        }
        switch (mapState) {
            case 0:
                Widgets.drawCursor(graphics, 0, 6);
                break;
            default:
                break;
        }
    }

    /**
     * Exit hook of frame 5; the next visit starts with cell 0 marked while focus is still on the
     * tab bar.
     */
    private static void resetSkillState() {
        skillIndex = 0;
        skillPhase = 0;
        skillIconState = new short[2];
    }

    /**
     * With tab-bar focus this handles frame navigation; with grid focus it moves over 22 cells in
     * rows of 8; the popup then runs the chosen action. Enable and disable settle on the tick
     * after the option is confirmed, without waiting for another key.
     */
    public static final void updateSkillFrame() {
        if (messageActive) {
            if (Keys.isPressed(131072) || Keys.isPressed(327680)) {
                messageActive = false;
                messageText = "";
            }
            return;
        }
        switch (skillPhase) {
            case 0:
                // Codes 2 and 327680 give the grid focus at cell 0 and restart the hero animation;
                // codes 4/32 and 8/128 switch to frames 4 and 24 instead.
                if (!Keys.isPressed(2) && !Keys.isPressed(327680)) {
                    if (Keys.isPressed(131072)) {
                        GameCanvas.switchFrame(GameCanvas.backFrame);
                        return;
                    }
                    if (!Keys.isPressed(4) && !Keys.isPressed(32)) {
                        if (!Keys.isPressed(8) && !Keys.isPressed(128)) {
                            break;
                        }
                        switchFrame(24);
                        return;
                    }
                    switchFrame(4);
                    return;
                }
                skillPhase = 1;
                skillSubPhase = 0;
                heroAnimState = new short[2];
                skillIndex = 0;
                return;
            case 1:
                switch (skillSubPhase) {
                    case 0:
                        if (Keys.isPressed(32)) {
                            switchFrame(4);
                            return;
                        }
                        if (Keys.isPressed(128)) {
                            switchFrame(24);
                            return;
                        }
                        if (Keys.isPressed(4)) {
                            if (skillIndex > 0) {
                                skillIndex--;
                            }
                            skillIconState = new short[2];
                            return;
                        }
                        if (Keys.isPressed(8)) {
                            // Single-cell moves clamp at 0 and 21 rather than wrapping, and they
                            // restart the preview animation.
                            if (skillIndex < 21) {
                                skillIndex++;
                            }
                            skillIconState = new short[2];
                            return;
                        }
                        if (Keys.isPressed(2)) {
                            // A row move is taken only if it stays inside the grid: 13 goes to 21,
                            // while 15 would reach 23 and so stays put.
                            if (skillIndex + 8 < 22) {
                                skillIndex += 8;
                                return;
                            }
                            break;
                        }
                        if (Keys.isPressed(327680)) {
                            skillSubPhase = 1;
                            companionAction = 0;
                            companionOption = 0;
                            return;
                        }
                        if (Keys.isPressed(131072)) {
                            skillPhase = 0;
                            skillIndex = -1;
                            return;
                        }
                        if (Keys.isPressed(1)) {
                            // Cells 0 to 5 hand focus back to the tab bar; cells 6 and 7 step to
                            // -2 and -1 and are clamped to 0; higher cells move up one row.
                            if (skillIndex < 6) {
                                skillPhase = 0;
                                skillIndex = -1;
                                return;
                            }
                            skillIndex -= 8;
                            if (skillIndex < 0) {
                                skillIndex = 0;
                                return;
                            }
                        }
                        break;
                    case 1:
                        switch (companionAction) {
                            case 0:
                                if (Keys.isPressed(1)) {
                                    companionOption--;
                                    if (companionOption == -1) {
                                        companionOption = 2;
                                        return;
                                    }
                                    break;
                                }
                                if (Keys.isPressed(2)) {
                                    companionOption++;
                                    if (companionOption == 3) {
                                        companionOption = 0;
                                        return;
                                    }
                                    break;
                                }
                                if (Keys.isPressed(131072)) {
                                    skillSubPhase = 0;
                                    return;
                                }
                                if (Keys.isPressed(327680)) {
                                    // Options 0, 1 and 2 become actions 1, 2 and 3.
                                    companionAction = (byte) (1 + companionOption);
                                    return;
                                }
                                break;
                            case 1:
                                if (Keys.isPressed(4)) {
                                    // The detail view browses all 22 skills with wrap, for example
                                    // from 0 back to 21.
                                    skillIndex--;
                                    if (skillIndex == -1) {
                                        skillIndex = 21;
                                        return;
                                    }
                                    break;
                                }
                                if (Keys.isPressed(8)) {
                                    skillIndex++;
                                    if (skillIndex == 22) {
                                        skillIndex = 0;
                                        return;
                                    }
                                    break;
                                }
                                if (Keys.isPressed(131072)) {
                                    skillSubPhase = 0;
                                    return;
                                }
                                break;
                            case 2:
                                // Enabling costs Tables.skillData[40 + skillIndex][6] points from
                                // hero.stats[33]; with 5 points and a cost of 3, the skill is
                                // enabled and 2 points remain. Every branch shows a message and
                                // returns to browsing.
                                if (GameCanvas.hero.skills == null) {
                                    messageText = "\u4f60\u5c1a\u65e0\u63f4\u62a4!";
                                } else if (GameCanvas.hero.skills.enabled[skillIndex]) {
                                    messageText = "\u8be5\u6280\u80fd\u5df2\u7ecf\u5f00\u542f,\u4e0d\u7528\u91cd\u590d\u5f00\u542f!";
                                } else if (GameCanvas.hero.stats[33] >= Tables.skillData[40 + skillIndex][6]) {
                                    GameCanvas.hero.skills.enable(skillIndex);
                                    GameCanvas.hero.stats[33] -= Tables.skillData[40 + skillIndex][6];
                                    messageText = "\u6280\u80fd\u5f00\u542f\u6210\u529f!";
                                } else {
                                    messageText = "\u6280\u80fd\u70b9\u4e0d\u8db3,\u4e0d\u80fd\u5f00\u542f\u8be5\u6280\u80fd!";
                                }
                                messageActive = true;
                                skillSubPhase = 0;
                                return;
                            case 3:
                                // Disabling refunds the same cost; success shows no message, and
                                // either failure shows one.
                                if (GameCanvas.hero.skills == null) {
                                    messageText = "\u5f53\u524d\u573a\u6240\u65e0\u6cd5\u4f7f\u7528!";
                                    messageActive = true;
                                } else if (!GameCanvas.hero.skills.enabled[skillIndex]) {
                                    messageText = "\u8be5\u6280\u80fd\u5c1a\u672a\u5f00\u542f,\u4e0d\u7528\u5173\u95ed!";
                                    messageActive = true;
                                } else {
                                    GameCanvas.hero.skills.disable(skillIndex);
                                    GameCanvas.hero.stats[33] += Tables.skillData[40 + skillIndex][6];
                                }
                                skillSubPhase = 0;
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Draws the skill layout and tab bar and the 22 icons, with a lock over each cell whose skill
     * is not enabled. Then come the companion stats, the selected skill's preview and text, and
     * the popup for the current step.
     */
    public static final void drawSkillFrame(Graphics graphics) {
        drawFrameLayers(graphics, 5);
        drawFrameLayers(graphics, 0);
        Layout.showCursor(graphics, 0, 5);
        Widgets.drawNumber(graphics, GameCanvas.players[0].gold, 5, 71, true);
        if (skillPhase == 0) {
            Widgets.drawCursor(graphics, 0, 5);
        }
        Layout.showCursor(graphics, 5, 17 + skillIndex);
        for (int i = 0; i < 22; i++) {
            Widgets.drawIcon(graphics, 5, 17 + i, Tables.skillData[40 + i][0]);
            if (GameCanvas.hero.skills == null || !GameCanvas.hero.skills.enabled[i]) {
                short[] rect = Layout.rect(5, 17 + i);
                graphics.drawImage(GameCanvas.lockIcon, rect[0] + rect[2] / 2 - Layout.x,
                        rect[1] + rect[3] / 2 - Layout.y, 3);
            }
        }
        if (GameCanvas.hero.skills != null) {
            Widgets.drawNumber(graphics, GameCanvas.hero.skills.stats[0], 5, 64, true);
            Widgets.drawNumber(graphics, GameCanvas.hero.stats[33], 5, 65, true);
            Widgets.drawNumber(graphics, GameCanvas.hero.skills.stats[6], 5, 66, true);
            Widgets.drawNumber(graphics, GameCanvas.hero.skills.stats[7], 5, 68, true);
            // The bar fills stats[15] of stats[16] across 125 pixels, so 30 of 60 draws 62 pixels.
            Widgets.drawBar(graphics, 5, 70, 125,
                    GameCanvas.hero.skills.stats[15] * 125 / GameCanvas.hero.skills.stats[16], 1572608, 937480, 5,
                    true);
            Widgets.drawText(graphics, new StringBuffer().append(GameCanvas.hero.skills.stats[15]).append("/")
                    .append(GameCanvas.hero.skills.stats[16]).toString(), 5, 69);
        }
        if (skillIndex != -1) {
            // Cells 6, 7, 14 and 15 use icon 11 + index % 6, giving 11, 12, 13 and 14; cells 0 and
            // 1 use icons 6 and 7; all others use icon 0.
            if (skillIndex == 6 || skillIndex == 7 || skillIndex == 14 || skillIndex == 15) {
                Icons.draw(graphics, 11 + skillIndex % 6, skillIconState, 5, 62);
            } else if (skillIndex == 0 || skillIndex == 1) {
                Icons.draw(graphics, 6 + skillIndex, skillIconState, 5, 62);
            } else {
                Icons.draw(graphics, 0, skillIconState, 5, 62);
            }
            StringBuffer buffer = new StringBuffer();
            buffer.append(Tables.skillNames[40 + skillIndex][0]);
            buffer.append("&");
            // The cost line is added only while the skill is not enabled; the name, the optional
            // cost and the description are joined with '&'.
            if (GameCanvas.hero.skills == null || !GameCanvas.hero.skills.enabled[skillIndex]) {
                buffer.append("\u5f00\u542f\u6d88\u8017");
                buffer.append(Tables.skillData[40 + skillIndex][6]);
                buffer.append("\u70b9\u6280\u80fd\u70b9&");
            }
            buffer.append(Tables.skillNames[40 + skillIndex][1]);
            Layout.drawText(graphics, buffer.toString(), 5, 63, 20, 62203, -1, 0);
        }
        switch (skillPhase) {
            case 1:
                switch (skillSubPhase) {
                    case 0:
                        // While browsing, the cursor sits on tile 40 + skillIndex, although the
                        // highlight above uses 17 + skillIndex.
                        Widgets.drawCursor(graphics, 5, 40 + skillIndex);
                        break;
                    case 1:
                        switch (companionAction) {
                            case 0:
                                // The popup is anchored on tile 18 + skillIndex, one past the
                                // cell's own tile, except for cells 5, 13 and 21, which use tiles
                                // 44, 52 and 60.
                                drawFrameAtTile(graphics, 13, 5, skillIndex != 5 && skillIndex != 13 && skillIndex != 21
                                        ? 18 + skillIndex : 41 + skillIndex - 2);
                                Layout.showCursorAt(graphics, 13, 2 + companionOption, 5,
                                        skillIndex != 5 && skillIndex != 13 && skillIndex != 21 ? 18 + skillIndex
                                        : 41 + skillIndex - 2);
                                break;
                            case 1:
                                drawFrameLayers(graphics, 21);
                                Widgets.drawIcon(graphics, 21, 3, Tables.skillData[40 + skillIndex][0]);
                                Layout.drawText(graphics, Tables.skillNames[40 + skillIndex][0], 21, 4, 17, 62203, -1, 0);
                                Layout.drawText(graphics, Tables.skillNames[40 + skillIndex][1], 21, 5, 20, 62203, -1, 0);
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        if (messageActive) {
            Widgets.drawMessage(graphics, messageText);
        }
    }

    // List 0 holds consumables, lists 1-5 hold equipment grouped by slot type
    private static void buildTradeLists() {
        // A fresh array on every call, so lists from the previous mode never survive.
        tradeLists = new short[6][];
        switch (tradeMode) {
            case 0:
                {
                    tradeLists[0] = Tables.shopItems[shopId];
                    // Buy mode lists table ids from the shop's tables; the rate is the shop value
                    // times ten and is later read as a percentage.
                    priceRate = Tables.shopInfo[shopId][0];
                    priceRate *= 10;
                    // Each group row is sized for the shop's whole equipment list so that any
                    // group can hold every id; counts records how many each group used before the
                    // rows are trimmed.
                    short[][] grouped = new short[5][Tables.shopEquips[shopId].length];
                    short[] counts = new short[5];
                    for (int i = 0; i < grouped[0].length; i++) {
                        short equipId = Tables.shopEquips[shopId][i];
                        // Column 3 of Tables.equipData gives the group 0 to 4, which becomes trade
                        // tab group + 1.
                        short slot = Tables.equipData[equipId][3];
                        grouped[slot][counts[slot]++] = equipId;
                    }
                    for (int i = 0; i < 5; i++) {
                        tradeLists[i + 1] = new short[counts[i]];
                        System.arraycopy(grouped[i], 0, tradeLists[i + 1], 0, counts[i]);
                    }
                    return;
                }
            case 1:
            case 2:
                {
                    // Sell and deposit modes list the player's own keys: category 0 items on tab
                    // 0, and every equipment key on tabs 1 to 5.
                    int count = 0;
                    tradeLists[0] = new short[GameCanvas.players[0].items.size()];
                    Enumeration items = GameCanvas.players[0].items.elements();
                    while (items.hasMoreElements()) {
                        Item item = (Item) items.nextElement();
                        if (item.getCategory() == 0) {
                            tradeLists[0][count++] = item.getKey();
                        }
                    }
                    // Java evaluates arguments left to right, so the old array is read as the
                    // source before the same field is replaced by the trimmed array that serves as
                    // the destination.
                    System.arraycopy(tradeLists[0], 0, tradeLists[0] = new short[count], 0, count);
                    short[][] grouped = new short[5][GameCanvas.players[0].equips.size()];
                    short[] counts = new short[5];
                    Enumeration equips = GameCanvas.players[0].equips.elements();
                    while (equips.hasMoreElements()) {
                        Item item = (Item) equips.nextElement();
                        short slot = Tables.equipData[item.getTemplateId()][3];
                        grouped[slot][counts[slot]++] = item.getKey();
                    }
                    for (int i = 0; i < 5; i++) {
                        tradeLists[i + 1] = new short[counts[i]];
                        System.arraycopy(grouped[i], 0, tradeLists[i + 1], 0, counts[i]);
                    }
                    return;
                }
            case 3:
                {
                    // Mode 3 builds the same lists from the stored tables in Inventory.
                    int count = 0;
                    tradeLists[0] = new short[Inventory.storedItems.size()];
                    Enumeration items = Inventory.storedItems.elements();
                    while (items.hasMoreElements()) {
                        Item item = (Item) items.nextElement();
                        if (item.getCategory() == 0) {
                            tradeLists[0][count++] = item.getKey();
                        }
                    }
                    System.arraycopy(tradeLists[0], 0, tradeLists[0] = new short[count], 0, count);
                    short[][] grouped = new short[5][Inventory.storedEquips.size()];
                    short[] counts = new short[5];
                    Enumeration equips = Inventory.storedEquips.elements();
                    while (equips.hasMoreElements()) {
                        Item item = (Item) equips.nextElement();
                        short slot = Tables.equipData[item.getTemplateId()][3];
                        grouped[slot][counts[slot]++] = item.getKey();
                    }
                    for (int i = 0; i < 5; i++) {
                        tradeLists[i + 1] = new short[counts[i]];
                        System.arraycopy(grouped[i], 0, tradeLists[i + 1], 0, counts[i]);
                    }
                    break;
                }
            default:
                break;
        }
    }

    /**
     * Exit hook of frame 14: clears paging, mode, tab and the resolved item.
     */
    private static void resetTradeState() {
        pageCount = 0;
        pageIndex = 0;
        tradeMode = 0;
        tradeItem = null;
        tradeTab = 0;
    }

    /**
     * Steps the trade screen from the tab row to a 24-cell grid in rows of 8, then to the quantity
     * or confirm dialog; every confirmation in the dialog rebuilds the lists.
     */
    public static final void updateTradeFrame() {
        if (messageActive) {
            if (Keys.isPressed(131072) || Keys.isPressed(327680)) {
                messageActive = false;
                messageText = "";
            }
            return;
        }
        switch (tradeState) {
            case 0:
                if (!Keys.isPressed(2) && !Keys.isPressed(327680)) {
                    if (Keys.isPressed(131072)) {
                        GameCanvas.switchFrame(GameCanvas.backFrame);
                        return;
                    }
                    // Tabs wrap at both ends: adding 5 mod 6 steps back, so tab 0 goes to 5.
                    if (!Keys.isPressed(4) && !Keys.isPressed(32)) {
                        if (!Keys.isPressed(8) && !Keys.isPressed(128)) {
                            break;
                        }
                        tradeTab++;
                        tradeTab %= 6;
                        return;
                    }
                    tradeTab += 5;
                    tradeTab %= 6;
                    return;
                }
                tradeState = 1;
                tradeCursor = 0;
                return;
            case 1:
                // From the grid, codes 32 and 128 change tab and drop focus back to the tab row.
                if (Keys.isPressed(32)) {
                    tradeTab += 5;
                    tradeTab %= 6;
                    tradeState = 0;
                    tradeCursor = -1;
                    return;
                }
                if (Keys.isPressed(128)) {
                    tradeTab++;
                    tradeTab %= 6;
                    tradeState = 0;
                    tradeCursor = -1;
                    return;
                }
                if (Keys.isPressed(4)) {
                    if (tradeCursor > 0) {
                        tradeCursor--;
                    }
                    // Moving below the first index of the page turns to the previous page.
                    if (tradeCursor < pageIndex * 24 && pageIndex > 0) {
                        pageIndex--;
                        return;
                    }
                    break;
                }
                if (Keys.isPressed(8)) {
                    // The cursor advances unless it already sits at or past the list length in the
                    // last cell of a page; reaching the next page's first index turns the page.
                    if (tradeCursor < tradeLists[tradeTab].length || tradeCursor % 24 != 23) {
                        tradeCursor++;
                    }
                    if (tradeCursor >= (pageIndex + 1) * 24) {
                        pageIndex++;
                        return;
                    }
                    break;
                }
                if (Keys.isPressed(1)) {
                    if (tradeCursor < 8) {
                        tradeState = 0;
                        tradeCursor = -1;
                        return;
                    }
                    tradeCursor -= 8;
                    if (tradeCursor < pageIndex * 24 && pageIndex > 0) {
                        pageIndex--;
                        return;
                    }
                    break;
                }
                if (Keys.isPressed(2)) {
                    // A row move off the bottom row is allowed only when another page exists. With
                    // 30 entries, index 20 on page 0 moves to 28 on page 1, because 25 <= 30.
                    if ((tradeCursor / 24 + 1) * 24 + 1 <= tradeLists[tradeTab].length || tradeCursor % 24 < 16) {
                        tradeCursor += 8;
                    }
                    if (tradeCursor >= (pageIndex + 1) * 24 && pageIndex < pageCount) {
                        pageIndex++;
                    }
                    return;
                }
                if (Keys.isPressed(327680)) {
                    // Confirmation needs a real entry and an item resolved for it by
                    // drawTradeFrame; the dialog starts at one unit.
                    if (tradeCursor < tradeLists[tradeTab].length && tradeItem != null) {
                        tradeState = 2;
                        tradeQuantity = 1;
                        return;
                    }
                    break;
                }
                if (Keys.isPressed(131072)) {
                    tradeState = 0;
                    tradeCursor = -1;
                    return;
                }
                break;
            case 2:
                if (Keys.isPressed(327680)) {
                    switch (tradeMode) {
                        case 0:
                            {
                                // Buying needs strictly more gold than the total: at rate 100, two
                                // units priced 50 need at least 101 gold.
                                int price = tradeItem.getPrice() * priceRate / 100;
                                if (GameCanvas.players[0].gold > price * tradeQuantity) {
                                    for (int i = 0; i < tradeQuantity; i++) {
                                        // Consumables are added as new items built from
                                        // tradeItem.data[1], one per unit; equipment adds the same
                                        // tradeItem object each time.
                                        if (tradeTab == 0) {
                                            Item bought = Item.create((short) 1, tradeItem.data[1]);
                                            GameCanvas.players[0].addItem(bought, false);
                                        } else {
                                            GameCanvas.players[0].addEquip(tradeItem, false);
                                        }
                                    }
                                    GameCanvas.players[0].addGold(-price * tradeQuantity);
                                    messageText = new StringBuffer().append(tradeActionNames[tradeMode])
                                            .append("\u6210\u529f!").toString();
                                    messageActive = true;
                                    tradeState = 1;
                                    break;
                                }
                                messageText = "\u5bf9\u4e0d\u8d77,\u4f60\u7684\u91d1\u5e01\u4e0d\u8db3!";
                                messageActive = true;
                                tradeState = 1;
                                break;
                            }
                        case 1:
                            // The quantity is checked against data[2]. If removeEquip returns
                            // false, the dialog stays open with a message and the lists are not
                            // rebuilt.
                            if (tradeItem.data[2] >= tradeQuantity) {
                                if (tradeTab == 0) {
                                    GameCanvas.players[0].removeItem(tradeItem, tradeQuantity);
                                } else if (!GameCanvas.players[0].removeEquip(tradeItem, tradeQuantity)) {
                                    messageActive = true;
                                    messageText = "\u4e0d\u80fd\u51fa\u552e\u6b63\u5728\u4f7f\u7528\u7684\u88c5\u5907\uff01";
                                    return;
                                }
                                // Selling pays half price, rounded down: three units priced 75
                                // give 225 >> 1 = 112 gold.
                                GameCanvas.players[0].addGold(tradeItem.getPrice() * tradeQuantity >> 1);
                                messageText = new StringBuffer().append(tradeActionNames[tradeMode])
                                        .append("\u6210\u529f!").toString();
                                messageActive = true;
                                tradeState = 1;
                                break;
                            }
                            messageText = "\u5bf9\u4e0d\u8d77,\u6570\u91cf\u4e0d\u8db3!";
                            messageActive = true;
                            break;
                        case 2:
                            // Depositing moves a freshly built consumable, or the equipment object
                            // itself, into the store kept by Inventory.
                            if (tradeItem.data[2] >= tradeQuantity) {
                                if (tradeTab == 0) {
                                    GameCanvas.players[0].removeItem(tradeItem, tradeQuantity);
                                    Inventory.storeItem(Item.create((short) 1, tradeItem.data[1]), tradeQuantity);
                                } else {
                                    if (!GameCanvas.players[0].removeEquip(tradeItem, tradeQuantity)) {
                                        messageActive = true;
                                        messageText = "\u4e0d\u80fd\u5b58\u5165\u6b63\u5728\u4f7f\u7528\u7684\u88c5\u5907\uff01\uff01";
                                        return;
                                    }
                                    Inventory.storeEquip(tradeItem);
                                }
                                messageText = new StringBuffer().append(tradeActionNames[tradeMode])
                                        .append("\u6210\u529f!").toString();
                                messageActive = true;
                                tradeState = 1;
                                break;
                            }
                            messageText = "\u5bf9\u4e0d\u8d77,\u4f60\u7684\u88c5\u5907\u6570\u91cf\u4e0d\u8db3!";
                            messageActive = true;
                            break;
                        case 3:
                            // Withdrawing lowers the stored count, removes the stored entry once
                            // the count reaches zero, and adds the created item once per unit.
                            if (tradeItem.data[2] >= tradeQuantity) {
                                if (tradeTab == 0) {
                                    tradeItem.data[2] -= tradeQuantity;
                                    if (tradeItem.data[2] <= 0) {
                                        Inventory.storedItems.remove(String.valueOf(tradeItem.getKey()));
                                    }
                                    Item taken = Item.create((short) 1, tradeItem.data[1]);
                                    for (int i = 0; i < tradeQuantity; i++) {
                                        GameCanvas.players[0].addItem(taken, false);
                                    }
                                } else {
                                    Inventory.storedEquips.remove(String.valueOf(tradeItem.getKey()));
                                    GameCanvas.players[0].addEquip(tradeItem, false);
                                }
                                messageText = new StringBuffer().append(tradeActionNames[tradeMode])
                                        .append("\u6210\u529f!").toString();
                                messageActive = true;
                                tradeState = 1;
                            }
                            break;
                        default:
                            break;
                    }
                    // Rebuilding keeps the grid in step with the changed counts; tradeCursor is
                    // left as it is, and drawTradeFrame checks it against the new length before
                    // use.
                    buildTradeLists();
                    return;
                }
                if (Keys.isPressed(131072)) {
                    tradeState = 1;
                    return;
                }
                // Quantity changes only on the consumable tab, so equipment trades move one unit.
                if (tradeTab == 0 && Keys.isPressed(4)) {
                    if (tradeQuantity > 1) {
                        tradeQuantity--;
                    }
                    return;
                }
                if (tradeTab == 0 && Keys.isPressed(8)) {
                    // Outside buy mode the quantity is capped by the owned count in data[2]; when
                    // buying, only the gold check on confirmation limits it.
                    if (tradeMode != 0) {
                        short available = tradeItem.data[2];
                        if (tradeQuantity < available) {
                            tradeQuantity++;
                        }
                        return;
                    }
                    tradeQuantity++;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Draws the trade grid and resolves tradeItem from the cursor on every draw; updateTradeFrame
     * depends on that value when a trade is confirmed.
     */
    public static final void drawTradeFrame(Graphics graphics) {
        drawFrameLayers(graphics, 14);
        Widgets.drawNumber(graphics, GameCanvas.players[0].gold, 14, 41, true);
        if (tradeTab != -1) {
            Layout.showCursor(graphics, 14, 9 + tradeTab);
            if (tradeCursor != -1) {
                Layout.showCursor(graphics, 14, 15 + tradeCursor % 24);
                if (tradeCursor < tradeLists[tradeTab].length) {
                    // Buy mode builds a new item from the table id, kind 1 on tab 0 and 0
                    // otherwise; the other modes look up the key as a String in the player's or
                    // the stored tables. Past the end of the list, tradeItem keeps its last value.
                    if (tradeMode == 0) {
                        tradeItem = Item.create(tradeTab == 0 ? (short) 1 : (short) 0, tradeLists[tradeTab][tradeCursor]);
                    } else if (tradeMode != 1 && tradeMode != 2) {
                        if (tradeMode == 3) {
                            tradeItem = (Item) (tradeTab == 0
                                    ? Inventory.storedItems.get(String.valueOf(tradeLists[tradeTab][tradeCursor]))
                                    : Inventory.storedEquips.get(String.valueOf(tradeLists[tradeTab][tradeCursor])));
                        }
                    } else {
                        tradeItem = (Item) (tradeTab == 0
                                ? GameCanvas.players[0].items.get(String.valueOf(tradeLists[tradeTab][tradeCursor]))
                                : GameCanvas.players[0].equips.get(String.valueOf(tradeLists[tradeTab][tradeCursor])));
                    }
                    if (tradeItem != null) {
                        int price;
                        // Shown unit price: the shop rate when buying, half when selling, and the
                        // base price when moving items to or from storage.
                        switch (tradeMode) {
                            case 0:
                                price = tradeItem.getPrice() * priceRate / 100;
                                break;
                            case 1:
                                price = tradeItem.getPrice() >> 1;
                                break;
                            default:
                                price = tradeItem.getPrice();
                                break;
                        }
                        Widgets.drawNumber(graphics, price, 14, 39, true);
                        if (tradeMode == 0 && shopId == 8) {
                            Layout.drawText(graphics, tradeItem.getName(), 14, 40, 20, 62203, -1, 0);
                        } else {
                            Layout.drawText(graphics,
                                    new StringBuffer()
                                    .append(tradeTab != 0 ? new StringBuffer().append(" ").append(tradeItem.getName())
                                            .append("&").toString() : "")
                                    .append(tradeItem.describe(true)).toString(), 14, 40, 20, 62203, -1, 0);
                        }
                    }
                }
            }
            // Page count is the list length divided by 24, rounded up: 50 entries give 3 pages, 48
            // give 2, and an empty list gives 0.
            pageCount = tradeLists[tradeTab].length % 24 == 0 ? tradeLists[tradeTab].length / 24
                    : tradeLists[tradeTab].length / 24 + 1;
            if (pageCount > 1) {
                Widgets.drawPageIndicator(graphics, 14, 43, pageIndex, pageCount);
            }
            // Only the current page's 24 entries are drawn, into tiles 15 to 38 by index % 24.
            for (int i = pageIndex * 24; i < tradeLists[tradeTab].length && i < (pageIndex + 1) * 24; i++) {
                short icon = -1;
                Item item = null;
                if (tradeMode == 0) {
                    icon = tradeTab == 0 ? Tables.itemData[tradeLists[tradeTab][i]][0]
                            : Tables.equipData[tradeLists[tradeTab][i]][0];
                } else if (tradeMode == 3) {
                    item = (Item) (tradeTab == 0
                            ? Inventory.storedItems.get(String.valueOf(tradeLists[tradeTab][i]))
                            : Inventory.storedEquips.get(String.valueOf(tradeLists[tradeTab][i])));
                } else if (tradeMode == 1 || tradeMode == 2) {
                    item = (Item) (tradeTab == 0
                            ? GameCanvas.players[0].items.get(String.valueOf(tradeLists[tradeTab][i]))
                            : GameCanvas.players[0].equips.get(String.valueOf(tradeLists[tradeTab][i])));
                }
                if (item != null) {
                    short itemIcon = item.getIcon();
                    int tile = 15 + i % 24;
                    // A non-zero data[7] paints a background in colour 16764536 inside the cell
                    // border; data[6] equal to 1 adds the equipped marker at the cell's bottom
                    // right, with anchor 40 being BOTTOM | RIGHT.
                    if (item.data[7] != 0) {
                        short[] rect = Layout.rect(14, tile);
                        graphics.setColor(16764536);
                        graphics.fillRect(rect[0] + 1 - Layout.x, rect[1] + 1 - Layout.y, rect[2] - 2, rect[3] - 2);
                    }
                    Widgets.drawIcon(graphics, 14, tile, itemIcon);
                    if (tradeTab == 0) {
                        Widgets.drawText(graphics, String.valueOf(item.data[2]), 14, tile);
                    }
                    if (item.data[6] == 1) {
                        short[] rect = Layout.rect(14, tile);
                        graphics.drawImage(GameCanvas.equippedIcon, rect[0] + rect[2] - Layout.x,
                                rect[1] + rect[3] - Layout.y, 40);
                    }
                } else {
                    Widgets.drawIcon(graphics, 14, 15 + i % 24, icon);
                }
            }
            if (tradeState == 0) {
                Widgets.drawCursor(graphics, 14, 9 + tradeTab);
            } else if (tradeState == 1) {
                Widgets.drawCursor(graphics, 14, 15 + tradeCursor % 24);
            }
        }
        switch (tradeState) {
            case 2:
                // Consumables get the quantity dialog with the total for the current quantity;
                // equipment gets a plain confirm overlay.
                if (tradeTab == 0) {
                    int unitPrice;
                    switch (tradeMode) {
                        case 0:
                            unitPrice = tradeItem.getPrice() * priceRate / 100;
                            break;
                        case 1:
                            unitPrice = tradeItem.getPrice() >> 1;
                            break;
                        default:
                            unitPrice = tradeItem.getPrice();
                            break;
                    }
                    drawFrameLayers(graphics, 15);
                    Layout.drawText(graphics, tradeActionNames[tradeMode], 15, 4, 17, 62203, -1, 0);
                    Layout.drawText(graphics, tradeItem.getName(), 15, 5, 17, 62203, -1, 0);
                    Layout.drawText(graphics, String.valueOf(tradeQuantity), 15, 6, 17, 62203, -1, 0);
                    Layout.drawText(graphics, String.valueOf(unitPrice * tradeQuantity), 15, 7, 17, 62203, -1, 0);
                    break;
                }
                drawFrameLayers(graphics, 29);
                Layout.drawText(graphics,
                        new StringBuffer().append("\u662f\u5426\u786e\u8ba4").append(tradeActionNames[tradeMode])
                        .append("\u8be5\u7269\u54c1?").toString(), 29, 4, 17, 62203, -1, 0);
                break;
            default:
                break;
        }
        if (messageActive) {
            Widgets.drawMessage(graphics, messageText);
        }
    }

    /**
     * Entry hook of frame 22: the cursor starts on the first row.
     */
    private static void enterStoreMenu() {
        storeMenuCursor = 0;
    }

    /**
     * Exit hook of frame 22; resetting menuVariant means the next visit defaults to layout 22 and
     * modes 0 and 1.
     */
    private static void exitStoreMenu() {
        storeMenuCursor = 0;
        menuVariant = 0;
    }

    /**
     * Two-row menu with wrap. Confirming sets tradeMode before switching to frame 14, so the entry
     * hook's buildTradeLists already sees the new mode.
     */
    public static final void updateStoreMenu() {
        if (messageActive) {
            if (Keys.isPressed(131072) || Keys.isPressed(327680)) {
                messageActive = false;
                messageText = "";
            }
            return;
        }
        if (Keys.isPressed(1)) {
            storeMenuCursor--;
            if (storeMenuCursor == -1) {
                storeMenuCursor = 1;
                return;
            }
        } else if (Keys.isPressed(2)) {
            storeMenuCursor++;
            if (storeMenuCursor == 2) {
                storeMenuCursor = 0;
                return;
            }
        } else {
            if (Keys.isPressed(327680)) {
                // Variant 0 yields modes 0 and 1; variant 1 yields modes 2 and 3.
                tradeMode = storeMenuCursor;
                if (menuVariant == 1) {
                    tradeMode += 2;
                }
                switchFrame(14);
                return;
            }
            if (Keys.isPressed(131072)) {
                GameCanvas.switchFrame(GameCanvas.backFrame);
            }
        }
    }

    /**
     * Layout 23 for variant 1 and 22 otherwise, with the row highlight at tile 2 +
     * storeMenuCursor.
     */
    public static final void drawStoreMenu(Graphics graphics) {
        drawFrameLayers(graphics, menuVariant == 1 ? 23 : 22);
        Layout.showCursor(graphics, menuVariant == 1 ? 23 : 22, 2 + storeMenuCursor);
        if (messageActive) {
            Widgets.drawMessage(graphics, messageText);
        }
    }

    /**
     * Per-tick dispatch to the active frame's update method. Frame 29 has update and draw methods
     * but no entry or exit hook, and ids without a case are not updated.
     */
    public static final void updateCurrentFrame() {
        switch (currentFrame) {
            case 0:
                updateTitleFrame();
                return;
            case 1:
                updateStatusFrame();
                return;
            case 2:
                updateBagFrame();
                return;
            case 4:
                updateSkillMenu();
                return;
            case 5:
                updateSkillFrame();
                return;
            case 7:
                updateSettings();
                return;
            case 14:
                updateTradeFrame();
                return;
            case 16:
                updateExchange();
                return;
            case 17:
                updateRewardFrame();
                return;
            case 22:
                updateStoreMenu();
                return;
            case 24:
                updateMapFrame();
                return;
            case 27:
                updateSaveMenu();
                return;
            case 29:
                updateDeathNotice();
                return;
            case 60:
                updatePrizeFrame();
                break;
            default:
                break;
        }
    }

    /**
     * Tab-bar hits are tested first, so they switch frames from any frame; other taps go to the
     * active frame's handler, and frames without a handler ignore them.
     */
    public static final void handleFrameTouch(GameCanvas canvas, int x, int y) {
        if (messageActive) {
            canvas.keyPressed(5);
            return;
        }
        // Tiles 2 to 7 of layout 0 map to frameIds[1] to frameIds[6].
        for (int i = 0; i < 6; i++) {
            if (Widgets.hit(0, 2 + i, x, y)) {
                switchFrame(frameIds[i + 1]);
                return;
            }
        }
        switch (currentFrame) {
            case 1:
                handleStatusTouch(canvas, x, y);
                return;
            case 2:
                handleBagTouch(canvas, x, y);
                return;
            case 4:
                handleSkillMenuTouch(canvas, x, y);
                return;
            case 5:
                return;
            case 7:
                handleSettingsTouch(canvas, x, y);
                break;
            case 24:
                handleMapTouch(canvas, x, y);
                return;
            default:
                break;
        }
    }

    /**
     * Mirror of updateCurrentFrame for drawing, with the same set of frame ids.
     */
    public static final void drawCurrentFrame(Graphics graphics) {
        switch (currentFrame) {
            case 0:
                drawTitleFrame(graphics);
                return;
            case 1:
                drawStatusFrame(graphics);
                return;
            case 2:
                drawBagFrame(graphics);
                return;
            case 4:
                drawSkillMenu(graphics);
                return;
            case 5:
                drawSkillFrame(graphics);
                return;
            case 7:
                drawSettings(graphics);
                return;
            case 14:
                drawTradeFrame(graphics);
                return;
            case 16:
                drawExchange(graphics);
                return;
            case 17:
                drawRewardFrame(graphics);
                return;
            case 22:
                drawStoreMenu(graphics);
                return;
            case 24:
                drawMapFrame(graphics);
                return;
            case 27:
                drawSaveMenu(graphics);
                return;
            case 29:
                drawDeathNotice(graphics);
                return;
            case 60:
                drawPrizeFrame(graphics);
                break;
            default:
                break;
        }
    }

    /**
     * Resets Layout, then draws every tile of the given layout in order; most draw methods call it
     * for their background layout and again for the tab bar.
     */
    public static final void drawFrameLayers(Graphics graphics, int frame) {
        Layout.reset();
        int tileCount = Layout.tiles[frame].length;
        for (int i = 0; i < tileCount; i++) {
            Layout.drawTile(graphics, frame, i);
        }
    }

    /**
     * Draws a whole layout offset to the rectangle origin of a tile in another layout, which is
     * how popups appear next to a grid cell.
     */
    public static final void drawFrameAtTile(Graphics graphics, int frame, int tileFrame, int tileIndex) {
        Layout.reset();
        short[] pos = Layout.rect(tileFrame, tileIndex);
        drawFrameTiles(graphics, frame, pos[0], pos[1]);
    }

    public static final void drawFrameTiles(Graphics graphics, int frame, int offsetX, int offsetY) {
        Layout.reset();
        for (int i = 0; i < Layout.tiles[frame].length; i++) {
            Layout.drawTileAt(graphics, frame, i, offsetX, offsetY);
        }
    }

    /**
     * Records the old frame and switches. The exit hook runs only if the id changed, but the entry
     * hook runs every time, so switching to the active frame re-enters it without an exit.
     */
    public static final void switchFrame(int frameId) {
        boolean found = false;
        for (int i = 0; i < frameIds.length; i++) {
            if (frameIds[i] == frameId) {
                found = true;
                prevFrame = currentFrame;
                currentFrame = frameId;
                break;
            }
        }
        // Unknown ids print a console warning but are still switched to.
        if (!found) {
            System.out.println(new StringBuffer().append("frameManager\u4e2d\u4e0d\u542b\u503c\u4e3a").append(frameId)
                    .append("\u7684Frame,\u8bf7\u68c0\u67e5!").toString());
            prevFrame = currentFrame;
            currentFrame = frameId;
        }
        if (prevFrame != currentFrame) {
            exitFrame(prevFrame);
        }
        enterFrame(currentFrame);
    }

    /**
     * Exit hook per frame id; frames 0, 1 and 7 have nothing to clear.
     */
    private static void exitFrame(int frameId) {
        switch (frameId) {
            case 0:
                return;
            case 1:
                return;
            case 2:
                resetBagState();
                return;
            case 4:
                resetSkillAnimation();
                return;
            case 5:
                resetSkillState();
                return;
            case 7:
                return;
            case 14:
                resetTradeState();
                return;
            case 16:
                exitExchange();
                break;
            case 17:
                exitRewardFrame();
                return;
            case 22:
                exitStoreMenu();
                return;
            case 24:
                exitMapFrame();
                return;
            case 27:
                exitSaveMenu();
                return;
            default:
                break;
        }
    }

    /**
     * Entry hook of frame 17: starts with the opening button and a zero reveal count.
     */
    private static void enterRewardFrame() {
        rewardState = 0;
        rewardTick = 0;
    }

    /**
     * Exit hook of frame 17: clears BattleScene.finished and every reward value, so each reward
     * screen needs them set again before entry.
     */
    private static void exitRewardFrame() {
        BattleScene.finished = false;
        rewardLevel = 0;
        rewardItemId = 0;
        rewardEquipId = 0;
        rewardGold = 0;
        rewardChoice = 0;
        rewardReady = false;
        rewardItem = null;
    }

    /**
     * Advances the reward screen: confirmation after the reveal, toggling the choice, granting it,
     * then returning to GameCanvas.backFrame.
     */
    private static void updateRewardFrame() {
        switch (rewardState) {
            case 1:
                // Confirmation is ignored until drawRewardFrame has shown every line; phase 3 then
                // plays the second button in drawRewardFrame, which moves on to phase 4.
                if (rewardReady && Keys.isPressed(327680)) {
                    rewardState = 3;
                    return;
                }
                break;
            case 4:
                if (!Keys.isPressed(4) && !Keys.isPressed(8)) {
                    if (Keys.isPressed(327680)) {
                        // Choice 0 grants gold with a message; choice 1 grants the item if
                        // rewardItemId is set, otherwise the equipment if rewardEquipId is set.
                        if (rewardChoice == 0) {
                            messageText = new StringBuffer().append("\u4f60\u5df2\u83b7\u5f97").append(rewardGold)
                                    .append("\u91d1\u5e01").toString();
                            GameCanvas.players[0].addGold(rewardGold);
                            messageActive = true;
                        } else if (rewardItemId != -1) {
                            rewardItem = Item.create((short) 1, rewardItemId);
                            GameCanvas.players[0].addItem(rewardItem, true);
                        } else if (rewardEquipId != -1) {
                            rewardItem = Item.create((short) 0, rewardEquipId);
                            GameCanvas.players[0].addEquip(rewardItem, true);
                        }
                        rewardState = 5;
                        return;
                    }
                    break;
                }
                rewardChoice++;
                rewardChoice %= 2;
                return;
            case 5:
                // With a message up, any key both dismisses it and leaves; without one, only code
                // 327680 leaves.
                if (messageActive) {
                    if (Keys.isAnyKeyPressed()) {
                        messageActive = false;
                        messageText = "";
                        GameCanvas.switchFrame(GameCanvas.backFrame);
                        return;
                    }
                    break;
                }
                if (Keys.isPressed(327680)) {
                    GameCanvas.switchFrame(GameCanvas.backFrame);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Draws each phase; phases 0 and 3 advance themselves when their button animation ends.
     */
    private static void drawRewardFrame(Graphics graphics) {
        switch (rewardState) {
            case 0:
                if (Widgets.drawButton(graphics, 17, 0, 0, 0, 10)) {
                    rewardState = 1;
                    return;
                }
                break;
            case 1:
                drawFrameLayers(graphics, 17);
                // rewardTick counts draws, so lines appear from the 11th, 21st, 31st and 41st
                // draw; the achievement progress calls repeat on every later draw.
                rewardTick++;
                if (rewardTick > 10) {
                    Layout.drawText(graphics, new StringBuffer().append(GameCanvas.players[0].comboCount)
                            .append("\u8fde\u51fb").toString(), 17, 2, 20, 62203, -1, 0);
                    Achievements.recordProgress((byte) 1, GameCanvas.players[0].comboCount);
                }
                if (rewardTick > 20) {
                    // Battle length is frames times GameCanvas.delayTicks divided by 1000: 1200
                    // frames at 50 give 60, printed as 1 and 0 through the / 60 and % 60 split.
                    int seconds = (int) (GameCanvas.players[0].battleFrames * GameCanvas.delayTicks / 1000L);
                    Layout.drawText(graphics,
                            new StringBuffer().append(seconds / 60).append("\u5206").append(seconds % 60)
                            .append("\u79d2").toString(), 17, 3, 20, 62203, -1, 0);
                    Achievements.recordProgress((byte) 2, seconds);
                }
                if (rewardTick > 30) {
                    // When no damage was taken, a fixed label is drawn instead of 0.
                    if (GameCanvas.players[0].damageTaken == 0) {
                        Layout.drawText(graphics, "\u65e0\u4f24", 17, 4, 20, 62203, -1, 0);
                    } else {
                        Layout.drawText(graphics, String.valueOf(GameCanvas.players[0].damageTaken), 17, 4, 20, 62203,
                                -1, 0);
                    }
                }
                if (rewardTick > 40) {
                    Layout.drawText(graphics, new StringBuffer().append("\u7b49\u7ea7").append(rewardLevel).toString(),
                            17, 5, 20, 62203, -1, 0);
                    rewardReady = true;
                    return;
                }
                break;
            case 3:
                if (Widgets.drawButton(graphics, 18, 0, 0, 13, 0)) {
                    rewardState = 4;
                    return;
                }
                break;
            case 4:
                drawFrameLayers(graphics, 18);
                Layout.showCursor(graphics, 18, 2 + rewardChoice);
                return;
            case 5:
                // A granted item is shown in layout 25; the gold choice shows its message instead.
                if (rewardItem != null) {
                    drawFrameLayers(graphics, 25);
                    Layout.drawText(graphics, "\u83b7\u5f97\u5956\u52b1", 25, 3, 17, 62203, -1, 0);
                    Layout.drawText(graphics, rewardItem.describe(true), 25, 4, 20, 62203, -1, 0);
                    return;
                }
                if (messageActive) {
                    Widgets.drawMessage(graphics, messageText);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Resets every menu marker to 69,78 without the Layout offset that updateMarkerPosition
     * applies to marker 0.
     */
    public static final void enterTitleFrame() {
        for (int i = 0; i < Widgets.menuItems.length; i++) {
            Widgets.markerX[i] = 69;
            Widgets.markerY[i] = 78;
        }
    }

    /**
     * Frame 0 stays active for one tick only before moving to the status frame.
     */
    public static final void updateTitleFrame() {
        switchFrame(1);
    }

    public static final void drawTitleFrame(Graphics graphics) {
        drawFrameLayers(graphics, 0);
    }

    /**
     * Entry hook of frame 1: places marker 0 at 69,78 minus the Layout offset.
     */
    public static final void updateMarkerPosition() {
        Widgets.markerX[0] = 69 - Layout.x;
        Widgets.markerY[0] = 78 - Layout.y;
    }

    /**
     * While helpOpen is set, the help view takes over. Otherwise codes 4 and 32 go to frame 7,
     * codes 8 and 128 to frame 2, and code 131072 to GameCanvas.backFrame. Code 48 opens the help
     * view with GameCanvas.images[0].
     */
    public static final void updateStatusFrame() {
        if (helpOpen) {
            Inventory.update();
            return;
        }
        if (!Keys.isPressed(4) && !Keys.isPressed(32)) {
            if (!Keys.isPressed(8) && !Keys.isPressed(128)) {
                if (Keys.isPressed(131072)) {
                    GameCanvas.switchFrame(GameCanvas.backFrame);
                    return;
                }
                if (Keys.isPressed(48)) {
                    Inventory.start(GameCanvas.images[0]);
                    helpOpen = true;
                }
                return;
            }
            switchFrame(2);
            return;
        }
        switchFrame(7);
    }

    /**
     * Tile 19 of layout 1 replays code 7.
     */
    private static void handleStatusTouch(GameCanvas canvas, int x, int y) {
        if (Widgets.hit(1, 19, x, y)) {
            canvas.keyPressed(7);
        }
    }

    /**
     * Refreshes the hero's stats, then draws experience, two stat bars, the numeric stats,
     * defence, gold, the tab bar and the animated hero sprite.
     */
    public static final void drawStatusFrame(Graphics graphics) {
        if (helpOpen) {
            Inventory.draw(graphics);
            return;
        }
        drawFrameLayers(graphics, 1);
        GameCanvas.hero.refreshStats();
        // Experience bar of 128 pixels: 30 of 120 fills 32.
        Widgets.drawBar(graphics, 1, 22, 128, GameCanvas.hero.exp * 128 / GameCanvas.hero.nextExp, 1572608, 937480, 5,
                true);
        Widgets.drawText(graphics, new StringBuffer().append("      ").append(GameCanvas.hero.exp).append("/")
                .append(GameCanvas.hero.nextExp).toString(), 1, 22);
        // stats[2] over stats[3] and stats[4] over stats[5] are drawn as 62-pixel bars with their
        // values.
        Widgets.drawBar(graphics, 1, 23, 62, GameCanvas.players[0].stats[2] * 62 / GameCanvas.players[0].stats[3],
                16718135, 7341844, 5, true);
        Widgets.drawText(graphics, new StringBuffer().append(GameCanvas.players[0].stats[2]).append("/")
                .append(GameCanvas.players[0].stats[3]).toString(), 1, 23);
        Widgets.drawBar(graphics, 1, 24, 62, GameCanvas.players[0].stats[4] * 62 / GameCanvas.players[0].stats[5],
                16695627, 8213508, 5, true);
        Widgets.drawText(graphics, new StringBuffer().append(GameCanvas.players[0].stats[4]).append("/")
                .append(GameCanvas.players[0].stats[5]).toString(), 1, 24);
        Widgets.drawNumber(graphics, GameCanvas.players[0].stats[6], 1, 25, true);
        Widgets.drawNumber(graphics, GameCanvas.players[0].stats[7], 1, 26, true);
        Widgets.drawNumber(graphics, GameCanvas.players[0].bonusStats[7], 1, 27, true);
        short defense = GameCanvas.hero.stats[8];
        // Below half health the companion adds its bonus
        if (GameCanvas.hero.stats[2] * 100 / GameCanvas.hero.stats[3] <= 50 && GameCanvas.hero.skills != null) {
            // The percentage is computed with integer division, so 50 of 100 gives 50 and
            // qualifies, and so does 101 of 200, which also gives 50.
            defense += GameCanvas.hero.skills.stats[27];
        }
        Widgets.drawNumber(graphics, defense, 1, 28, true);
        Widgets.drawNumber(graphics, GameCanvas.players[0].stats[0], 1, 29, true);
        Widgets.drawNumber(graphics, GameCanvas.players[0].gold, 1, 30, true);
        drawFrameLayers(graphics, 0);
        Layout.showCursor(graphics, 0, 2);
        Widgets.drawCursor(graphics, 0, 2);
        short[] rect = Layout.rect(1, 32);
        // The sprite is drawn at the bottom of tile 32, 20 pixels in from its right edge, and
        // heroAnimState is then advanced for the next draw.
        GameCanvas.players[0].getSprite().draw(graphics, 0, heroAnimState[0], rect[0] + rect[2] - 20 - Layout.x,
                rect[1] + rect[3] - Layout.y, true, GameCanvas.players[0].direction);
        GameCanvas.players[0].getSprite().update((short) 0, heroAnimState);
        FontRenderer.drawString(graphics, "\u63090\u952e\u67e5\u770b\u5e2e\u52a9", 120, 315, 33, 16711680);
    }

    /**
     * Rebuilds the five bag lists from the player's item and equipment tables, parsing their
     * String keys as ints. It also resets bagState to 0, so callers that stay in the bag set
     * bagState back to 1 afterwards.
     */
    public static final void buildBagLists() {
        int consumableCount = 0;
        bagState = 0;
        bagLists = new int[5][];
        Enumeration consumableKeys = GameCanvas.players[0].items.keys();
        // Each list first fills a scratch array sized for the whole table, then is copied out
        // trimmed to its count.
        int[] consumables = new int[GameCanvas.players[0].items.size()];
        while (consumableKeys.hasMoreElements()) {
            String key = (String) consumableKeys.nextElement();
            if (((Item) GameCanvas.players[0].items.get(key)).getCategory() == 0) {
                consumables[consumableCount++] = Integer.parseInt(key);
            }
        }
        bagLists[0] = new int[consumableCount];
        System.arraycopy(consumables, 0, bagLists[0], 0, consumableCount);
        int equipCount = 0;
        Enumeration equipKeys = GameCanvas.players[0].equips.keys();
        int[] equips = new int[GameCanvas.players[0].equips.size()];
        while (equipKeys.hasMoreElements()) {
            String key = (String) equipKeys.nextElement();
            equips[equipCount++] = Integer.parseInt(key);
        }
        bagLists[1] = new int[equipCount];
        System.arraycopy(equips, 0, bagLists[1], 0, equipCount);
        // Only the equipment list is sorted; the other lists keep the order the tables enumerate
        // their keys in.
        sortEquipKeys(bagLists[1]);
        int materialCount = 0;
        Enumeration materialKeys = GameCanvas.players[0].items.keys();
        int[] materials = new int[GameCanvas.players[0].items.size()];
        while (materialKeys.hasMoreElements()) {
            String key = (String) materialKeys.nextElement();
            if (((Item) GameCanvas.players[0].items.get(key)).getCategory() == 4) {
                materials[materialCount++] = Integer.parseInt(key);
            }
        }
        bagLists[2] = new int[materialCount];
        System.arraycopy(materials, 0, bagLists[2], 0, materialCount);
        int questCount = 0;
        Enumeration questKeys = GameCanvas.players[0].items.keys();
        // This scratch array serves lists 3 and 4; reusing it works because list 3 is copied out
        // before list 4 overwrites it.
        int[] scratch = new int[GameCanvas.players[0].items.size()];
        while (questKeys.hasMoreElements()) {
            String key = (String) questKeys.nextElement();
            if (((Item) GameCanvas.players[0].items.get(key)).getCategory() == 1) {
                scratch[questCount++] = Integer.parseInt(key);
            }
        }
        bagLists[3] = new int[questCount];
        System.arraycopy(scratch, 0, bagLists[3], 0, questCount);
        int boxCount = 0;
        Enumeration boxKeys = GameCanvas.players[0].items.keys();
        while (boxKeys.hasMoreElements()) {
            String key = (String) boxKeys.nextElement();
            if (((Item) GameCanvas.players[0].items.get(key)).getCategory() == 2) {
                scratch[boxCount++] = Integer.parseInt(key);
            }
        }
        bagLists[4] = new int[boxCount];
        System.arraycopy(scratch, 0, bagLists[4], 0, boxCount);
    }

    /**
     * Exit hook of frame 2: clears tab, cursor, option, selection, opening progress and paging.
     */
    public static final void resetBagState() {
        bagTab = -1;
        bagCursor = -1;
        bagOption = -1;
        selectedItem = null;
        openedPrize = null;
        openProgress = 0;
        pageCount = 0;
        pageIndex = 0;
    }

    /**
     * Runs the bag: frame shortcuts, tab choice, a 16-cell grid in rows of 8, and the per-item
     * option menu with its dialogs.
     */
    public static final void updateBagFrame() {
        if (messageActive) {
            if (Keys.isPressed(131072) || Keys.isPressed(327680)) {
                messageActive = false;
                messageText = "";
            }
            return;
        }
        // Outside the item menu, codes 32 and 128 leave for frames 1 and 4, resetting the bag
        // sub-states first.
        if (bagSubState != 2 && Keys.isPressed(32)) {
            resetBagMenu();
            switchFrame(1);
            return;
        }
        if (bagSubState != 2 && Keys.isPressed(128)) {
            resetBagMenu();
            switchFrame(4);
            return;
        }
        switch (bagState) {
            case 0:
                if (!Keys.isPressed(2) && !Keys.isPressed(327680)) {
                    if (Keys.isPressed(131072)) {
                        GameCanvas.switchFrame(GameCanvas.backFrame);
                        return;
                    }
                    if (!Keys.isPressed(4) && !Keys.isPressed(32)) {
                        if (!Keys.isPressed(8) && !Keys.isPressed(128)) {
                            break;
                        }
                        switchFrame(4);
                        return;
                    }
                    switchFrame(1);
                    return;
                }
                bagState = 1;
                bagTab = 0;
                return;
            case 1:
                // Codes 2048 and 8192 switch bag tab from the grid as well, clamped to 0..3, and
                // clear the cursor.
                if (bagSubState != 2 && Keys.isPressed(2048)) {
                    bagSubState = 0;
                    bagCursor = -1;
                    if (bagTab > 0) {
                        bagTab--;
                    }
                    return;
                }
                if (bagSubState != 2 && Keys.isPressed(8192)) {
                    bagSubState = 0;
                    bagCursor = -1;
                    if (bagTab < 3) {
                        bagTab++;
                    }
                    return;
                }
                switch (bagSubState) {
                    case 0:
                        if (!Keys.isPressed(4) && !Keys.isPressed(2048)) {
                            if (!Keys.isPressed(8) && !Keys.isPressed(8192)) {
                                if (!Keys.isPressed(327680) && !Keys.isPressed(2)) {
                                    if (!Keys.isPressed(1) && !Keys.isPressed(131072)) {
                                        break;
                                    }
                                    bagState = 0;
                                    bagTab = -1;
                                    return;
                                }
                                bagSubState = 1;
                                pageIndex = 0;
                                bagCursor = 0;
                                return;
                            }
                            if (bagTab < 3) {
                                bagTab++;
                            }
                            return;
                        }
                        if (bagTab > 0) {
                            bagTab--;
                        }
                        return;
                    case 1:
                        bagAction = 0;
                        if (Keys.isPressed(4)) {
                            if (bagCursor > 0) {
                                bagCursor--;
                            }
                            if (bagCursor < pageIndex * 16 && pageIndex > 0) {
                                pageIndex--;
                                return;
                            }
                            break;
                        }
                        if (Keys.isPressed(8)) {
                            // On tab 1 the grid counts equipment plus bagLists[4], whose entries
                            // are drawn after the equipment.
                            int count = bagTab == 1 ? bagLists[1].length + bagLists[4].length : bagLists[bagTab].length;
                            // Same rule as the trade grid with 16 cells: no advance from the last
                            // cell of a page once the cursor is at or past the count.
                            if (bagCursor < count || bagCursor % 16 != 15) {
                                bagCursor++;
                            }
                            if (bagCursor >= (pageIndex + 1) * 16) {
                                pageIndex++;
                            }
                            return;
                        }
                        if (Keys.isPressed(1)) {
                            if (bagCursor < 8) {
                                bagSubState = 0;
                                bagCursor = -1;
                                return;
                            }
                            bagCursor -= 8;
                            if (bagCursor < pageIndex * 16 && pageIndex > 0) {
                                pageIndex--;
                                return;
                            }
                            break;
                        }
                        if (Keys.isPressed(2)) {
                            int count = bagTab == 1 ? bagLists[1].length + bagLists[4].length : bagLists[bagTab].length;
                            // A row move is taken from the top row of a page, or from the bottom
                            // row when another page exists: with 20 entries, index 10 moves to 18
                            // and the page turns to 1.
                            if (bagCursor % 16 < 8 || (pageIndex + 1) * 16 < count) {
                                bagCursor += 8;
                            }
                            if (bagCursor >= (pageIndex + 1) * 16) {
                                pageIndex++;
                            }
                            return;
                        }
                        if (Keys.isPressed(327680)) {
                            int count = bagTab == 1 ? bagLists[1].length + bagLists[4].length : bagLists[bagTab].length;
                            // Tabs 2 and 3 are view-only; the menu opens on tabs 0 and 1 for a
                            // real entry.
                            if (bagTab != 2 && bagTab != 3 && bagCursor < count) {
                                bagSubState = 2;
                                bagAction = 0;
                                bagOption = 0;
                            }
                            return;
                        }
                        if (Keys.isPressed(131072)) {
                            bagSubState = 0;
                            bagCursor = -1;
                            pageIndex = 0;
                            return;
                        }
                        break;
                    case 2:
                        {
                            // Three options on tab 0 or when the selected item's kind() is 1; four
                            // for other entries.
                            int optionCount = bagTab == 0 || selectedItem.kind() == 1 ? 3 : 4;
                            switch (bagAction) {
                                case 0:
                                    if (Keys.isPressed(1)) {
                                        bagOption--;
                                        if (bagOption == -1) {
                                            bagOption = optionCount - 1;
                                            return;
                                        }
                                        break;
                                    }
                                    if (Keys.isPressed(2)) {
                                        bagOption++;
                                        if (bagOption == optionCount) {
                                            bagOption = 0;
                                            return;
                                        }
                                        break;
                                    }
                                    if (Keys.isPressed(131072)) {
                                        bagSubState = 1;
                                        bagOption = -1;
                                        return;
                                    }
                                    if (Keys.isPressed(327680)) {
                                        // Tab 0: option 0 shows details, 1 uses the item with a
                                        // result message and a list rebuild, and 2 asks to
                                        // discard.
                                        if (bagTab == 0) {
                                            switch (bagOption) {
                                                case 0:
                                                    bagAction = 2;
                                                    break;
                                                case 1:
                                                    messageText = Messages.useResults[GameCanvas.players[0]
                                                            .useItem(selectedItem)];
                                                    messageActive = true;
                                                    buildBagLists();
                                                    bagState = 1;
                                                    bagSubState = 1;
                                                    break;
                                                case 2:
                                                    bagAction = 4;
                                                    break;
                                                default:
                                                    break;
                                            }
                                            return;
                                        }
                                        // On tab 1, an entry with kind() 1 and category 2 offers
                                        // details, opening and discard as actions 2, 3 and 4.
                                        if (selectedItem.kind() == 1 && selectedItem.getCategory() == 2) {
                                            bagAction = (byte) (bagOption == 0 ? 2 : bagOption == 1 ? 3 : 4);
                                            return;
                                        }
                                        // Other tab 1 entries: option 0 shows details, 1 equips
                                        // with a result message, 2 opens the action 1 view, and 3
                                        // asks to discard.
                                        if (bagTab == 1) {
                                            switch (bagOption) {
                                                case 0:
                                                    bagAction = 2;
                                                    break;
                                                case 1:
                                                    messageText = Messages.equipResults[GameCanvas.players[0]
                                                            .equip(selectedItem)];
                                                    messageActive = true;
                                                    bagSubState = 1;
                                                    break;
                                                case 2:
                                                    bagAction = 1;
                                                    break;
                                                case 3:
                                                    bagAction = 4;
                                                    break;
                                                default:
                                                    break;
                                            }
                                            return;
                                        }
                                    }
                                    break;
                                case 1:
                                    if (Keys.isPressed(327680)) {
                                        // Confirmation shows the text picked by getResultIndex and
                                        // rebuilds the lists.
                                        messageText = Item.resultTexts[selectedItem.getResultIndex()];
                                        messageActive = true;
                                        buildBagLists();
                                        bagState = 1;
                                        bagSubState = 1;
                                        return;
                                    }
                                    if (Keys.isPressed(131072)) {
                                        bagSubState = 1;
                                        return;
                                    }
                                    break;
                                case 2:
                                    {
                                        // Details keep browsing with wrap over the whole tab; with
                                        // 5 entries, the previous code from cursor 0 goes to 4,
                                        // and drawBagFrame picks up the new selectedItem.
                                        int total = bagTab == 0
                                                ? bagLists[0].length
                                                : GameCanvas.players[0].equips.size() + bagLists[4].length;
                                        if (Keys.isPressed(4)) {
                                            bagCursor--;
                                            if (bagCursor == -1) {
                                                bagCursor = total - 1;
                                                return;
                                            }
                                            break;
                                        }
                                        if (Keys.isPressed(8)) {
                                            bagCursor++;
                                            if (bagCursor == total) {
                                                bagCursor = 0;
                                                return;
                                            }
                                            break;
                                        }
                                        if (Keys.isPressed(131072)) {
                                            bagSubState = 1;
                                            return;
                                        }
                                        break;
                                    }
                                case 3:
                                    // Opening completes only once drawBagFrame has filled the bar.
                                    // The shown prize then takes its source id from the entry's
                                    // content id and is added with addEquip, and one unit of the
                                    // entry is removed.
                                    if (openProgress == GameCanvas.progressBar.getWidth() && Keys.isPressed(327680)) {
                                        openProgress = 0;
                                        openedPrize.setSourceId(Integer.parseInt(selectedItem.getContentId()));
                                        GameCanvas.players[0].addEquip(openedPrize, false);
                                        GameCanvas.players[0].removeItem(selectedItem, 1);
                                        buildBagLists();
                                        bagState = 1;
                                        bagSubState = 1;
                                        return;
                                    }
                                    break;
                                case 4:
                                    if (Keys.isPressed(327680)) {
                                        // Discard removes one unit through removeItem or
                                        // removeEquip, according to kind(); a false result shows a
                                        // message. The lists are rebuilt either way.
                                        if (selectedItem.kind() == 1) {
                                            if (GameCanvas.players[0].removeItem(selectedItem, 1)) {
                                                bagSubState = 1;
                                                selectedItem = null;
                                            } else {
                                                messageText = "\u4e0d\u80fd\u4e22\u5f03\u5df2\u88c5\u5907\u7684\u7269\u54c1!";
                                                messageActive = true;
                                                bagSubState = 1;
                                            }
                                        } else if (GameCanvas.players[0].removeEquip(selectedItem, 1)) {
                                            bagSubState = 1;
                                            selectedItem = null;
                                        } else {
                                            messageText = "\u4e0d\u80fd\u4e22\u5f03\u5df2\u88c5\u5907\u7684\u7269\u54c1!";
                                            messageActive = true;
                                            bagSubState = 1;
                                        }
                                        buildBagLists();
                                        bagState = 1;
                                        return;
                                    }
                                    if (Keys.isPressed(131072)) {
                                        bagSubState = 1;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            break;
                        }
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Called before the frame shortcuts switch away, so the next visit starts at the tab bar.
     */
    private static void resetBagMenu() {
        bagState = 0;
        bagSubState = 0;
        bagAction = 0;
    }

    /**
     * Taps select bag tabs and cells and pick or confirm menu options at the same anchor
     * drawBagFrame uses. They also press dialog buttons, then fall back to tiles 36 and 38 of
     * layout 2.
     */
    private static void handleBagTouch(GameCanvas canvas, int x, int y) {
        // Tab hits are skipped only while a dialog other than the option list is open.
        if (bagAction == 0 || bagSubState != 2) {
            for (int i = 0; i < 4; i++) {
                if (Widgets.hit(2, 16 + i, x, y)) {
                    bagState = 1;
                    bagSubState = 0;
                    bagCursor = -1;
                    bagTab = i;
                    return;
                }
            }
        }
        if (bagState == 1 && bagSubState != 2) {
            for (int i = 0; i < 16; i++) {
                if (Widgets.hit(2, 56 + i, x, y)) {
                    bagSubState = 1;
                    // The first tap on a cell selects it; a second tap on the same cell replays
                    // code 5.
                    if (bagCursor != i + pageIndex * 16) {
                        bagCursor = i + pageIndex * 16;
                        return;
                    }
                    canvas.keyPressed(5);
                    return;
                }
            }
        }
        if (bagSubState == 2 && bagAction == 0) {
            int optionCount = bagTab == 0 ? 3
                    : selectedItem.kind() == 1 && selectedItem.getCategory() == 2 ? 3 : 4;
            // The anchor tile and the menu layout match drawBagFrame, so the hit areas line up
            // with the drawn menu.
            int anchorTile = 56 + bagCursor % 16 + 1;
            int menuFrame;
            if (selectedItem.kind() == 1 && selectedItem.getCategory() == 2) {
                menuFrame = 20;
            } else {
                menuFrame = bagTab == 0 ? 9 : 8;
            }
            for (int i = 0; i < optionCount; i++) {
                if (Widgets.hitAt(menuFrame, 2 + i, 2, anchorTile, x, y)) {
                    // The first tap moves the option cursor; a second tap on the same row replays
                    // code 6.
                    if (bagOption == i) {
                        canvas.keyPressed(6);
                        return;
                    }
                    bagOption = i;
                    return;
                }
            }
        }
        switch (bagAction) {
            case 1:
                if (Widgets.hit(3, 2, x, y)) {
                    canvas.keyPressed(6);
                    return;
                }
                if (Widgets.hit(3, 3, x, y)) {
                    canvas.keyPressed(7);
                    return;
                }
                break;
            case 2:
                if (Widgets.hit(21, 2, x, y)) {
                    canvas.keyPressed(7);
                    return;
                }
                break;
            case 3:
                if (openProgress == GameCanvas.progressBar.getWidth() && Widgets.hit(19, 6, x, y)) {
                    canvas.keyPressed(5);
                    return;
                }
                break;
            case 4:
                if (Widgets.hit(29, 2, x, y)) {
                    canvas.keyPressed(6);
                    return;
                }
                if (Widgets.hit(29, 3, x, y)) {
                    canvas.keyPressed(7);
                    return;
                }
                break;
            default:
                break;
        }
        if (Widgets.hit(2, 36, x, y)) {
            canvas.keyPressed(6);
            return;
        }
        if (Widgets.hit(2, 38, x, y)) {
            canvas.keyPressed(7);
        }
    }

    /**
     * Draws the bag and, as a side effect, selects the item under the cursor; updateBagFrame uses
     * that selection when an option is chosen.
     */
    public static final void drawBagFrame(Graphics graphics) {
        drawFrameLayers(graphics, 2);
        drawFrameLayers(graphics, 0);
        Layout.showCursor(graphics, 0, 3);
        // The flag passed to drawItemInfo is false only for a tab 1 equipment entry under the
        // cursor that has data[0] equal to 0 and data[6] not equal to 1.
        boolean notWornEquip = bagTab != 1 || bagCursor == -1 || bagCursor >= GameCanvas.players[0].equips.size()
                || selectedItem == null || selectedItem.data[0] != 0;
        boolean worn = selectedItem != null && selectedItem.data[6] == 1;
        Widgets.drawItemInfo(graphics, selectedItem, 2, 39, notWornEquip | worn);
        Widgets.drawNumber(graphics, GameCanvas.players[0].gold, 2, 73, true);
        // stats[22] to stats[26] hold the worn equipment key per slot, the same values
        // sortEquipKeys moves to the front.
        Widgets.drawEquipSlot(graphics, 2, 51, GameCanvas.players[0].stats[22]);
        Widgets.drawEquipSlot(graphics, 2, 52, GameCanvas.players[0].stats[23]);
        Widgets.drawEquipSlot(graphics, 2, 53, GameCanvas.players[0].stats[24]);
        Widgets.drawEquipSlot(graphics, 2, 54, GameCanvas.players[0].stats[25]);
        Widgets.drawEquipSlot(graphics, 2, 55, GameCanvas.players[0].stats[26]);
        // While the tab bar has focus, the grid is dimmed and the selection cleared.
        if (bagState == 0) {
            short[] rect = Layout.rect(2, 8);
            Util.fillTranslucentRect(graphics, rect[0] - Layout.x, rect[1] - Layout.y + 5, 172, 85, -1728053248);
            selectedItem = null;
        } else {
            Layout.showCursor(graphics, 2, 16 + bagTab);
            if (bagCursor != -1) {
                Layout.showCursor(graphics, 2, 20 + bagCursor % 16);
            }
            if (bagTab != 1) {
                // Length divided by 16, rounded up: 17 entries give 2 pages.
                pageCount = bagLists[bagTab].length % 16 == 0 ? bagLists[bagTab].length / 16
                        : bagLists[bagTab].length / 16 + 1;
                if (pageCount > 1) {
                    Widgets.drawPageIndicator(graphics, 2, 75, pageIndex, pageCount);
                }
                for (int i = pageIndex * 16; i < bagLists[bagTab].length && i < (pageIndex + 1) * 16; i++) {
                    Item item = (Item) GameCanvas.players[0].items.get(String.valueOf(bagLists[bagTab][i]));
                    int tile = 56 + i % 16;
                    Widgets.drawIcon(graphics, 2, tile, item.getIcon());
                    Widgets.drawText(graphics, String.valueOf(item.data[2]), 2, tile);
                    if (bagCursor == i) {
                        selectedItem = item;
                        // The short description is hidden while the detail view or the action 1
                        // view is up.
                        if (bagAction != 2 && bagAction != 1) {
                            Layout.drawText(graphics, item.describe(false), 2, 72, 20, 62203, -1, 0);
                        }
                    }
                }
            } else {
                pageCount = (bagLists[1].length + bagLists[4].length) % 16 == 0
                        ? (bagLists[1].length + bagLists[4].length) / 16
                        : (bagLists[1].length + bagLists[4].length) / 16 + 1;
                if (pageCount > 1) {
                    Widgets.drawPageIndicator(graphics, 2, 75, pageIndex, pageCount);
                }
                // Tab 1 draws equipment first and the category 2 items after them: with 10
                // equipment pieces and 3 such items, the items take indices 10 to 12, which are
                // tiles 66 to 68 on page 0.
                for (int i = pageIndex * 16; i < bagLists[1].length && i < (pageIndex + 1) * 16; i++) {
                    Item item = (Item) GameCanvas.players[0].equips.get(String.valueOf(bagLists[1][i]));
                    if (item.data[7] != 0) {
                        short[] rect = Layout.rect(2, 56 + i % 16);
                        graphics.setColor(16764536);
                        graphics.fillRect(rect[0] - Layout.x, rect[1] - Layout.y, rect[2], rect[3]);
                    }
                    Widgets.drawIcon(graphics, 2, 56 + i % 16, item.getIcon());
                    if (item.data[6] == 1) {
                        short[] rect = Layout.rect(2, 56 + i % 16);
                        graphics.drawImage(GameCanvas.equippedIcon, rect[0] + rect[2] - Layout.x,
                                rect[1] + rect[3] - Layout.y, 40);
                    }
                    if (bagCursor == i) {
                        selectedItem = item;
                        int color = 62203;
                        if (selectedItem.kind() == 0 && selectedItem.data[7] != 0) {
                            color = 16764536;
                        }
                        if (bagSubState != 2 || bagAction != 2) {
                            Layout.drawText(graphics, item.describe(false), 2, 72, 20, color, -1, 0);
                        }
                    }
                }
                for (int i = 0; i < bagLists[4].length; i++) {
                    // Only entries whose combined index falls on the current page are drawn.
                    if (bagLists[1].length + i >= pageIndex * 16 && bagLists[1].length + i < (pageIndex + 1) * 16) {
                        Item item = (Item) GameCanvas.players[0].items.get(String.valueOf(bagLists[4][i]));
                        Widgets.drawIcon(graphics, 2, 56 + (bagLists[1].length + i) % 16, item.getIcon());
                        if (bagCursor == bagLists[1].length + i) {
                            selectedItem = item;
                            Layout.drawText(graphics, item.describe(false), 2, 72, 20, 62203, -1, 0);
                        }
                    }
                }
            }
            if (bagSubState == 2) {
                switch (bagAction) {
                    case 0:
                        // Category 2 entries of kind 1 use layout 20 for their option menu; others
                        // use layout 9 on tab 0 or layout 8 on tab 1. Each is anchored one tile
                        // past the selected cell.
                        if (selectedItem.kind() == 1 && selectedItem.getCategory() == 2) {
                            drawFrameAtTile(graphics, 20, 2, 56 + bagCursor % 16 + 1);
                            Layout.showCursorAt(graphics, 20, 2 + bagOption, 2, 56 + bagCursor % 16 + 1);
                            break;
                        }
                        drawFrameAtTile(graphics, bagTab == 0 ? 9 : 8, 2, 56 + bagCursor % 16 + 1);
                        Layout.showCursorAt(graphics, bagTab == 0 ? 9 : 8, 2 + bagOption, 2,
                                56 + bagCursor % 16 + 1);
                        break;
                    case 1:
                        drawFrameLayers(graphics, 3);
                        Widgets.drawIcon(graphics, 3, 4, selectedItem.getIcon());
                        Layout.drawText(graphics, selectedItem.getName(), 3, 5, 17, 62203, -1, 0);
                        Layout.drawText(graphics, selectedItem.getDetail(), 3, 6, 17, 62203, -1, 0);
                        Layout.drawText(graphics, selectedItem.getUsage(), 3, 7, 17, 62203, -1, 0);
                        break;
                    case 2:
                        {
                            drawFrameLayers(graphics, 21);
                            Widgets.drawIcon(graphics, 21, 3, selectedItem.getIcon());
                            int color = 62203;
                            if (selectedItem.kind() == 0 && selectedItem.data[7] != 0) {
                                color = 16764536;
                            }
                            Widgets.drawTitle(graphics, selectedItem.getName(), 21, 4, color, -1);
                            Layout.drawText(graphics, selectedItem.getDescription(), 21, 5, 20, color, -1, 0);
                            break;
                        }
                    case 3:
                        {
                            int poolId = Integer.parseInt(selectedItem.getContentId());
                            // Each draw before the bar is full adds a pixel and re-rolls a prize
                            // from a newly built pool. The last roll stays once the bar is full,
                            // so a 100-pixel bar takes 100 draws.
                            if (openProgress < GameCanvas.progressBar.getWidth()) {
                                openProgress++;
                                Item[] pool = Item.createPool((byte) poolId);
                                openedPrize = pool[Util.randomInt(pool.length)];
                            }
                            drawFrameLayers(graphics, 19);
                            Layout.drawText(graphics,
                                    openProgress < GameCanvas.progressBar.getWidth()
                                    ? new StringBuffer().append("\u6b63\u5728\u5f00\u542f")
                                            .append(selectedItem.getName()).toString()
                                    : "\u4f60\u5df2\u83b7\u5f97", 19, 2, 0, 62203, -1, 0);
                            Widgets.drawIcon(graphics, 19, 3, openedPrize.getIcon());
                            short[] rect = Layout.rect(19, 4);
                            // Only the first openProgress pixels of the bar image are drawn.
                            graphics.drawRegion(GameCanvas.progressBar, 0, 0, openProgress,
                                    GameCanvas.progressBar.getHeight(), 0, rect[0] - Layout.x, rect[1] - Layout.y, 0);
                            Layout.drawText(graphics, openedPrize.getName(), 19, 5, 17, 62203, -1, 0);
                            break;
                        }
                    case 4:
                        drawFrameLayers(graphics, 29);
                        Layout.drawText(graphics, "\u662f\u5426\u786e\u8ba4\u4e22\u5f03\u8be5\u7269\u54c1?", 29, 4, 17,
                                62203, -1, 0);
                        break;
                    default:
                        break;
                }
            }
        }
        // The focus cursor follows the deepest active level: tab bar, bag tab or grid cell.
        if (bagState == 0) {
            Widgets.drawCursor(graphics, 0, 3);
        } else if (bagSubState == 0 && bagTab != -1) {
            Widgets.drawCursor(graphics, 2, 16 + bagTab);
        } else if (bagSubState == 1) {
            Widgets.drawCursor(graphics, 2, 20 + bagCursor % 16);
        }
        if (messageActive) {
            Widgets.drawMessage(graphics, messageText);
        }
    }

    // Sorts equipment keys by template id, then moves the worn pieces to the front
    private static void sortEquipKeys(int[] keys) {
        // templateIds is kept parallel to keys, so each swap in the sort moves both.
        int[] templateIds = new int[keys.length];
        for (int i = 0; i < templateIds.length; i++) {
            templateIds[i] = ((Item) GameCanvas.players[0].equips.get(String.valueOf(keys[i]))).getTemplateId();
        }
        // Bubble sort from the end, ascending by template id; equal ids keep their relative order.
        for (int i = 1; i < keys.length; i++) {
            for (int j = keys.length - 1; j >= i; j--) {
                if (templateIds[j] < templateIds[j - 1]) {
                    int swapId = templateIds[j - 1];
                    templateIds[j - 1] = templateIds[j];
                    templateIds[j] = swapId;
                    int swapKey = keys[j - 1];
                    keys[j - 1] = keys[j];
                    keys[j] = swapKey;
                }
            }
        }
        int front = 0;
        // Worn keys are then swapped to the front in slot order. With keys 7, 3, 9, slot 0 wearing
        // 9 and slot 2 wearing 7, the result is 9, 7, 3. The swaps can displace unworn keys from
        // template order, as with 3 here.
        for (int slot = 0; slot < 5; slot++) {
            if (GameCanvas.players[0].stats[22 + slot] != -1) {
                for (int j = keys.length - 1; j >= front; j--) {
                    if (keys[j] == GameCanvas.players[0].stats[22 + slot]) {
                        int swapKey = keys[front];
                        keys[front++] = keys[j];
                        keys[j] = swapKey;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Entry hook of frame 4: focus is on the tab bar with nothing selected.
     */
    public static final void enterSkillMenu() {
        skillMenuState = 0;
        skillMenuSubState = 0;
        skillAction = 0;
        skillCursor = -1;
        skillOption = -1;
    }

    /**
     * Exit hook of frame 4.
     */
    public static final void resetSkillAnimation() {
        skillActionState = new short[2];
    }

    /**
     * Runs the skill slot screen: tab bar, four slots, an option popup with detail and reset
     * dialogs, and a learn prompt for slots not yet learned.
     */
    public static final void updateSkillMenu() {
        if (messageActive) {
            if (Keys.isPressed(131072) || Keys.isPressed(327680)) {
                messageActive = false;
            }
            return;
        }
        switch (skillMenuState) {
            case 0:
                if (!Keys.isPressed(327680) && !Keys.isPressed(2)) {
                    if (Keys.isPressed(131072)) {
                        GameCanvas.switchFrame(GameCanvas.backFrame);
                        return;
                    }
                    if (!Keys.isPressed(4) && !Keys.isPressed(32)) {
                        if (!Keys.isPressed(8) && !Keys.isPressed(128)) {
                            break;
                        }
                        switchFrame(7);
                        return;
                    }
                    switchFrame(2);
                    return;
                }
                skillMenuState = 1;
                skillCursor = 0;
                return;
            case 1:
                switch (skillMenuSubState) {
                    case 0:
                        if (Keys.isPressed(32)) {
                            switchFrame(2);
                            return;
                        }
                        if (Keys.isPressed(128)) {
                            switchFrame(7);
                            return;
                        }
                        if (Keys.isPressed(327680)) {
                            // A slot at level 0 that is not learned goes to the learn prompt
                            // instead of the options.
                            if (GameCanvas.players[0].skillSlots[skillCursor].level == 0
                                    && !GameCanvas.players[0].skillSlots[skillCursor].learned) {
                                skillMenuState = 2;
                                break;
                            }
                            skillMenuSubState = 1;
                            skillAction = 0;
                            skillOption = 0;
                            break;
                        }
                        if (Keys.isPressed(1)) {
                            // Moving up from slot 0 returns focus to the tab bar, with skillCursor
                            // left at -1.
                            if (--skillCursor == -1) {
                                skillMenuState = 0;
                            }
                            break;
                        }
                        if (Keys.isPressed(2)) {
                            if (skillCursor < 3) {
                                skillCursor++;
                            }
                            break;
                        }
                        if (Keys.isPressed(131072)) {
                            skillMenuState = 0;
                            skillCursor = -1;
                        }
                        break;
                    case 1:
                        switch (skillAction) {
                            case 0:
                                if (Keys.isPressed(1)) {
                                    if (skillOption > 0) {
                                        skillOption--;
                                    }
                                    skillActionState = new short[2];
                                    break;
                                }
                                if (Keys.isPressed(2)) {
                                    if (skillOption < 2) {
                                        skillOption++;
                                    }
                                    skillActionState = new short[2];
                                    break;
                                }
                                if (Keys.isPressed(327680)) {
                                    // Option 0 opens the detail view; option 1 shows the text
                                    // chosen by the slot's textIndex; option 2 refuses at level 1
                                    // and otherwise asks for confirmation.
                                    switch (skillOption) {
                                        case 0:
                                            skillAction = 1;
                                            break;
                                        case 1:
                                            messageText = SkillTexts.descriptions[GameCanvas.players[0]
                                                    .skillSlots[skillCursor].textIndex()];
                                            messageActive = true;
                                            skillMenuSubState = 0;
                                            break;
                                        case 2:
                                            if (GameCanvas.players[0].skillSlots[skillCursor].level == 1) {
                                                messageText = "\u5f53\u524d\u7b49\u7ea7\u4e3a1,\u4e0d\u80fd\u6d17\u70b9!";
                                                messageActive = true;
                                                skillMenuSubState = 0;
                                                break;
                                            }
                                            skillAction = 3;
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                }
                                if (Keys.isPressed(131072)) {
                                    skillMenuSubState = 0;
                                }
                                break;
                            case 1:
                                if (Keys.isPressed(4)) {
                                    // The detail view moves only to neighbouring slots that are
                                    // learned.
                                    if (skillCursor > 0 && GameCanvas.players[0].skillSlots[skillCursor - 1].learned) {
                                        skillCursor--;
                                    }
                                    break;
                                }
                                if (Keys.isPressed(8)) {
                                    if (skillCursor < 3 && GameCanvas.players[0].skillSlots[skillCursor + 1].learned) {
                                        skillCursor++;
                                    }
                                    break;
                                }
                                if (Keys.isPressed(131072)) {
                                    skillAction = 0;
                                }
                                break;
                            case 3:
                                if (Keys.isPressed(327680)) {
                                    GameCanvas.players[0].skillSlots[skillCursor].resetLevel();
                                    skillMenuSubState = 0;
                                    break;
                                }
                                if (Keys.isPressed(131072)) {
                                    skillMenuSubState = 0;
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                return;
            case 2:
                if (Keys.isPressed(327680)) {
                    // learn() decides success; either way focus returns to the slots with a
                    // message.
                    if (GameCanvas.players[0].skillSlots[skillCursor].learn()) {
                        messageText = " \u5b66\u4e60\u6210\u529f,\u8be5\u6280\u80fd\u5df2\u5f00\u542f";
                    } else {
                        messageText = "\u4f60\u7684\u6280\u80fd\u70b9\u4e0d\u591f!";
                    }
                    skillMenuState = 1;
                    messageActive = true;
                    return;
                }
                if (Keys.isPressed(131072)) {
                    skillMenuState = 1;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Dialog buttons are mapped first, according to state; then tiles 4 and 3 of layout 4 replay
     * codes 6 and 7.
     */
    private static void handleSkillMenuTouch(GameCanvas canvas, int x, int y) {
        switch (skillMenuState) {
            case 1:
                switch (skillMenuSubState) {
                    case 1:
                        switch (skillAction) {
                            case 1:
                                if (Widgets.hit(21, 2, x, y)) {
                                    canvas.keyPressed(7);
                                    return;
                                }
                                break;
                            case 3:
                                if (Widgets.hit(29, 2, x, y)) {
                                    canvas.keyPressed(6);
                                    return;
                                }
                                if (Widgets.hit(29, 3, x, y)) {
                                    canvas.keyPressed(7);
                                    return;
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 2:
                if (Widgets.hit(29, 2, x, y)) {
                    canvas.keyPressed(6);
                    return;
                }
                if (Widgets.hit(29, 3, x, y)) {
                    canvas.keyPressed(7);
                    return;
                }
                break;
            default:
                break;
        }
        if (Widgets.hit(4, 4, x, y)) {
            canvas.keyPressed(6);
            return;
        }
        if (Widgets.hit(4, 3, x, y)) {
            canvas.keyPressed(7);
        }
    }

    public static final void drawSkillMenu(Graphics graphics) {
        drawFrameLayers(graphics, 4);
        drawFrameLayers(graphics, 0);
        Layout.showCursor(graphics, 0, 4);
        // The description and the preview animation are hidden while the detail view is open.
        if (skillCursor != -1 && skillAction != 1) {
            Layout.showCursor(graphics, 4, 7 + skillCursor);
            Layout.drawText(graphics, GameCanvas.players[0].skillSlots[skillCursor].getDescription(), 4, 11, 20, 62203,
                    -1, 0);
            short[] rect = Layout.rect(4, 17);
            GameCanvas.hero.getSprite().drawAction(graphics, 11 + skillCursor, skillActionState,
                    rect[0] + rect[2] / 2 - Layout.x, rect[1] + rect[3] - Layout.y, false);
        }
        for (int i = 0; i < 4; i++) {
            Widgets.drawIcon(graphics, 4, 13 + i, GameCanvas.players[0].skillSlots[i].getIcon());
            // The lock is judged from GameCanvas.hero's slots, while the icon and level come from
            // players[0]'s slots.
            if (!GameCanvas.hero.skillSlots[i].learned) {
                short[] rect = Layout.rect(4, 13 + i);
                graphics.drawImage(GameCanvas.lockIcon, rect[0] - Layout.x, rect[1] - Layout.y, 0);
            } else {
                short[] rect = Layout.rect(4, 13 + i);
                // Two-digit levels shift 7 pixels left so the number stays centred: level 12 gives
                // an offset of 2 - 7.
                Widgets.drawLevel(graphics, GameCanvas.players[0].skillSlots[i].level,
                        rect[0] + rect[2] / 2 + 2 - GameCanvas.players[0].skillSlots[i].level / 10 * 7 - Layout.x,
                        rect[1] + rect[3] / 2 - Layout.y);
            }
        }
        Widgets.drawNumber(graphics, GameCanvas.hero.stats[11], 4, 12, true);
        switch (skillMenuState) {
            case 0:
                Widgets.drawCursor(graphics, 0, 4);
                break;
            case 1:
                switch (skillMenuSubState) {
                    case 0:
                        if (skillCursor != -1) {
                            Widgets.drawCursor(graphics, 4, 13 + skillCursor);
                        }
                        break;
                    case 1:
                        switch (skillAction) {
                            case 0:
                                {
                                    short[] rect = Layout.rect(4, 13 + skillCursor);
                                    // The option popup sits 16 pixels right of the selected slot's
                                    // tile.
                                    drawFrameTiles(graphics, 10, rect[0] + 16, rect[1]);
                                    Layout.showCursorOffset(graphics, 10, 2 + skillOption, rect[0] + 16, rect[1]);
                                    break;
                                }
                            case 1:
                                drawFrameLayers(graphics, 21);
                                Widgets.drawIcon(graphics, 21, 3, GameCanvas.players[0].skillSlots[skillCursor].getIcon());
                                Layout.drawText(graphics, GameCanvas.players[0].skillSlots[skillCursor].getName(), 21, 4,
                                        17, 62203, -1, 0);
                                Layout.drawText(graphics, GameCanvas.players[0].skillSlots[skillCursor].getDescription(),
                                        21, 5, 20, 62203, -1, 0);
                                break;
                            case 3:
                                drawFrameLayers(graphics, 29);
                                Layout.drawText(graphics,
                                        "\u662f\u5426\u91cd\u7f6e\u8be5\u6280\u80fd\u7b49\u7ea7 &\u91cd\u7f6e\u4ee5\u540e\u5c06\u6062\u590d\u5230\u4e00\u7ea7\u3002",
                                        29, 4, 17, 62203, -1, 0);
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 2:
                drawFrameLayers(graphics, 29);
                Layout.drawText(graphics,
                        new StringBuffer()
                        .append("\u662f\u5426\u5b66\u4e60\u6b64\u6280\u80fd?&\u5b66\u4e60\u5c06\u6d88\u8017")
                        .append(GameCanvas.players[0].skillSlots[skillCursor].getCost())
                        .append("\u70b9\u6280\u80fd\u70b9").toString(), 29, 4, 17, 62203, -1, 0);
                break;
            default:
                break;
        }
        if (messageActive) {
            Widgets.drawMessage(graphics, messageText);
        }
    }

    /**
     * Entry hook of frame 7: focus is on the tab bar with no entry selected.
     */
    public static final void enterSettings() {
        settingsState = 0;
        settingsSubState = 0;
        settingsCursor = -1;
    }

    /**
     * Runs the settings list and its sub-screens. settingsSubState picks the confirm overlay (1
     * musicOn, 2 Icons.supportEnabled, 3 comboEnabled, 4 game reset), the achievement list (5),
     * the stats page (6) or the help view (7).
     */
    public static final void updateSettings() {
        if (messageActive) {
            if (Keys.isPressed(131072) || Keys.isPressed(327680)) {
                messageActive = false;
            }
            return;
        }
        switch (settingsState) {
            case 0:
                if (!Keys.isPressed(327680) && !Keys.isPressed(2)) {
                    if (Keys.isPressed(131072)) {
                        GameCanvas.switchFrame(GameCanvas.backFrame);
                        return;
                    }
                    if (!Keys.isPressed(4) && !Keys.isPressed(32)) {
                        if (!Keys.isPressed(8) && !Keys.isPressed(128)) {
                            break;
                        }
                        switchFrame(1);
                        return;
                    }
                    switchFrame(4);
                    return;
                }
                settingsState = 1;
                settingsSubState = 0;
                settingsCursor = 0;
                return;
            case 1:
                switch (settingsSubState) {
                    case 0:
                        if (Keys.isPressed(32)) {
                            switchFrame(4);
                            return;
                        }
                        if (Keys.isPressed(128)) {
                            switchFrame(1);
                            return;
                        }
                        // Stepping up from entry 6 passes the negative entries 5 and 4 and lands
                        // on 3; stepping up from 0 returns focus to the tab bar.
                        if (Keys.isPressed(1)) {
                            settingsCursor--;
                            if (settingsCursor == -1) {
                                settingsState = 0;
                            }
                            // Skip entries whose tile id is negative
                            while (settingsCursor != -1 && settingsTiles[settingsCursor] < 0) {
                                settingsCursor--;
                                if (settingsCursor == -1) {
                                    settingsState = 0;
                                }
                            }
                            break;
                        }
                        // Stepping down from entry 3 likewise skips to 6.
                        if (Keys.isPressed(2)) {
                            if (settingsCursor < settingsTiles.length - 1) {
                                settingsCursor++;
                            }
                            while (settingsTiles[settingsCursor] < 0) {
                                if (settingsCursor < settingsTiles.length - 1) {
                                    settingsCursor++;
                                }
                            }
                            break;
                        }
                        // Entries 2/3, 4/5 and 6/7 form pairs; codes 8 and 4 move only within a
                        // pair.
                        if (Keys.isPressed(8)) {
                            if (settingsCursor != 2 && settingsCursor != 4 && settingsCursor != 6) {
                                break;
                            }
                            settingsCursor++;
                            return;
                        }
                        if (Keys.isPressed(4)) {
                            if (settingsCursor != 3 && settingsCursor != 5 && settingsCursor != 7) {
                                break;
                            }
                            settingsCursor--;
                            return;
                        }
                        if (Keys.isPressed(327680)) {
                            // Both entries of a pair open the same confirm overlay, and which of
                            // the two is selected decides the value applied.
                            switch (settingsCursor) {
                                case 0:
                                    settingsSubState = 6;
                                    buildStatsText();
                                    break;
                                case 1:
                                    settingsSubState = 5;
                                    enterAchievementList();
                                    break;
                                case 2:
                                case 3:
                                    settingsSubState = 3;
                                    break;
                                case 4:
                                case 5:
                                    settingsSubState = 2;
                                    break;
                                case 6:
                                case 7:
                                    settingsSubState = 1;
                                    break;
                                case 8:
                                    settingsSubState = 7;
                                    break;
                                case 9:
                                    settingsSubState = 4;
                                    break;
                                default:
                                    break;
                            }
                            return;
                        }
                        if (Keys.isPressed(131072)) {
                            settingsState = 0;
                            settingsCursor = -1;
                            return;
                        }
                        break;
                    case 1:
                        if (Keys.isPressed(327680)) {
                            if (settingsCursor == 6) {
                                // Entry 6 turns music on; entry 7 turns it off and stops every
                                // playing sound.
                                GameCanvas.musicOn = true;
                                settingsSubState = 0;
                                return;
                            }
                            if (settingsCursor == 7) {
                                GameCanvas.musicOn = false;
                                Sound.stopAll();
                                settingsSubState = 0;
                                return;
                            }
                            break;
                        }
                        if (Keys.isPressed(131072)) {
                            settingsSubState = 0;
                            return;
                        }
                        break;
                    case 2:
                        if (Keys.isPressed(327680)) {
                            if (settingsCursor == 4) {
                                Icons.supportEnabled = true;
                                settingsSubState = 0;
                                return;
                            }
                            if (settingsCursor == 5) {
                                // Turning support off also sets the hero's companion skills to
                                // mode 1 when they exist.
                                Icons.supportEnabled = false;
                                if (GameCanvas.hero.skills != null) {
                                    GameCanvas.hero.skills.setMode((short) 1);
                                }
                                settingsSubState = 0;
                                return;
                            }
                            break;
                        }
                        if (Keys.isPressed(131072)) {
                            settingsSubState = 0;
                            return;
                        }
                        break;
                    case 3:
                        if (Keys.isPressed(327680)) {
                            if (settingsCursor == 2) {
                                GameCanvas.comboEnabled = true;
                                settingsSubState = 0;
                                return;
                            }
                            if (settingsCursor == 3) {
                                GameCanvas.comboEnabled = false;
                                settingsSubState = 0;
                                return;
                            }
                            break;
                        }
                        if (Keys.isPressed(131072)) {
                            settingsSubState = 0;
                            return;
                        }
                        break;
                    case 4:
                        if (Keys.isPressed(327680)) {
                            // Resets the game, then switches GameCanvas to frame 2.
                            GameCanvas.resetGame();
                            GameCanvas.switchFrame((byte) 2);
                            return;
                        }
                        if (Keys.isPressed(131072)) {
                            settingsSubState = 0;
                            return;
                        }
                        break;
                    case 5:
                        updateAchievementList();
                        return;
                    case 6:
                        updateStatsText();
                        return;
                    case 7:
                        // The help view handles its own input; only code 131072 leaves it.
                        Inventory.update();
                        if (Keys.isPressed(131072)) {
                            settingsSubState = 0;
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Entry taps work when no sub-screen is open: the first tap selects and focuses the list, and
     * a second tap replays code 5. Overlays and the achievement list map their own tiles.
     */
    private static void handleSettingsTouch(GameCanvas canvas, int x, int y) {
        if (settingsState != 1 || settingsSubState == 0) {
            for (byte i = 0; i < settingsTiles.length; i++) {
                if (Widgets.hit(7, settingsTiles[i], x, y)) {
                    if (settingsCursor == i) {
                        canvas.keyPressed(5);
                        return;
                    }
                    settingsCursor = i;
                    settingsState = 1;
                    return;
                }
            }
        }
        switch (settingsSubState) {
            case 1:
            case 3:
            case 4:
                if (Widgets.hit(29, 2, x, y)) {
                    canvas.keyPressed(6);
                    return;
                }
                if (Widgets.hit(29, 3, x, y)) {
                    canvas.keyPressed(7);
                    return;
                }
                break;
            case 5:
                // Achievement rows set the visible cursor directly, without scrolling.
                for (byte i = 0; i < 3; i++) {
                    if (Widgets.hit(6, 15 + i, x, y)) {
                        listCursor = i;
                        return;
                    }
                }
                if (Widgets.hit(6, 7, x, y)) {
                    canvas.keyPressed(6);
                    return;
                }
                if (Widgets.hit(6, 10, x, y)) {
                    canvas.keyPressed(7);
                    return;
                }
                break;
            case 6:
                if (Widgets.hit(29, 2, x, y)) {
                    canvas.keyPressed(6);
                    return;
                }
                if (Widgets.hit(29, 3, x, y)) {
                    canvas.keyPressed(7);
                    return;
                }
                break;
            default:
                break;
        }
        if (Widgets.hit(7, 2, x, y)) {
            canvas.keyPressed(6);
            return;
        }
        if (Widgets.hit(7, 6, x, y)) {
            canvas.keyPressed(7);
        }
    }

    /**
     * The achievement list draws over the whole screen, so the base layout and tab bar are skipped
     * for it.
     */
    public static final void drawSettings(Graphics graphics) {
        if (settingsSubState != 5) {
            drawFrameLayers(graphics, 7);
            drawFrameLayers(graphics, 0);
            Layout.showCursor(graphics, 0, 7);
            Widgets.drawNumber(graphics, GameCanvas.players[0].gold, 7, 10, true);
        }
        switch (settingsState) {
            case 0:
                Widgets.drawCursor(graphics, 0, 7);
                return;
            case 1:
                Layout.showCursor(graphics, 7, settingsTiles[settingsCursor]);
                switch (settingsSubState) {
                    case 0:
                        Widgets.drawCursor(graphics, 7, settingsTiles[settingsCursor]);
                        return;
                    case 1:
                        drawFrameLayers(graphics, 29);
                        Layout.drawText(graphics,
                                settingsCursor == 6 ? "\u786e\u8ba4\u6253\u5f00\u97f3\u4e50?"
                                : "\u786e\u8ba4\u5173\u95ed\u97f3\u4e50?", 29, 4, 17, 62203, -1, 0);
                        return;
                    case 2:
                        drawFrameLayers(graphics, 29);
                        Layout.drawText(graphics,
                                settingsCursor == 4 ? "\u786e\u8ba4\u6253\u5f00\u63f4\u62a4?"
                                : "\u786e\u8ba4\u5173\u95ed\u63f4\u62a4?", 29, 4, 17, 62203, -1, 0);
                        return;
                    case 3:
                        drawFrameLayers(graphics, 29);
                        Layout.drawText(graphics,
                                settingsCursor == 2 ? "\u786e\u8ba4\u6253\u5f00\u8fde\u51fb\u5f00\u5173?"
                                : "\u786e\u8ba4\u5173\u95ed\u8fde\u51fb\u5f00\u5173?", 29, 4, 17, 62203, -1, 0);
                        return;
                    case 4:
                        drawFrameLayers(graphics, 29);
                        Layout.drawText(graphics, "\u8fd4\u56de\u4e3b\u83dc\u5355?", 29, 4, 17, 62203, -1, 0);
                        return;
                    case 5:
                        drawAchievementList(graphics);
                        return;
                    case 6:
                        drawStatsText(graphics);
                        return;
                    case 7:
                        // The help view is started lazily when GameCanvas.helpView is null.
                        if (GameCanvas.helpView == null) {
                            Inventory.start(GameCanvas.images[0]);
                        }
                        Inventory.draw(graphics);
                        return;
                    default:
                        return;
                }
            default:
                break;
        }
    }

    /**
     * Runs the active frame's exit hook without entering another, resets the shared list position
     * and clears GameCanvas.pendingOverlay; currentFrame keeps its value.
     */
    public static final void leaveCurrentFrame() {
        exitFrame(currentFrame);
        listCursor = 0;
        listOffset = 0;
        GameCanvas.pendingOverlay = null;
    }

    /**
     * Entry hook of frame 16: builds the material pool and scrolls to the top.
     */
    public static final void enterExchange() {
        exchangeItems = Item.createPool((byte) 7);
        listCursor = 0;
        listOffset = 0;
    }

    /**
     * Also called directly when code 131072 leaves, before the frame switch can run the exit hook
     * again.
     */
    public static final void exitExchange() {
        exchangeItems = null;
        listCursor = 0;
        listOffset = 0;
    }

    /**
     * Scrolls eight visible rows and trades ten of the selected material for the row's price.
     */
    public static final void updateExchange() {
        if (messageActive) {
            if (Keys.isPressed(131072) || Keys.isPressed(327680)) {
                messageActive = false;
                messageText = "";
            }
            return;
        }
        // Code 131072 leaves, but the other keys of the same tick are still checked.
        if (Keys.isPressed(131072)) {
            exitExchange();
            GameCanvas.switchFrame(GameCanvas.backFrame);
        }
        // The cursor moves inside the visible rows, and at an edge the offset scrolls, clamped to
        // 0 and to 9 - 8 = 1. From row 7 at offset 0, code 2 scrolls to 1, and a further press is
        // clamped back to 1.
        if (Keys.isPressed(1)) {
            if (listCursor > 0) {
                listCursor--;
                return;
            }
            listOffset--;
            if (listOffset < 0) {
                listOffset = 0;
                return;
            }
        } else if (Keys.isPressed(2)) {
            if (listCursor < exchangeRows - 1) {
                listCursor++;
                return;
            }
            listOffset++;
            if (listOffset + exchangeRows > exchangePrices.length) {
                listOffset = exchangePrices.length - exchangeRows;
                return;
            }
        } else if (Keys.isPressed(327680)) {
            // Uses the key that drawExchange stored for the row under the cursor.
            Item material = (Item) GameCanvas.hero.items.get(String.valueOf(selectedExchangeId));
            if (material == null) {
                messageActive = true;
                messageText = exchangeFailText;
                return;
            }
            // Ten pieces of the material are traded for the listed gold
            if (material.data[2] >= 10) {
                // With 23 pieces, row 0 leaves 13 and pays 300 gold; the entry is removed from
                // hero.items at zero.
                material.data[2] -= 10;
                GameCanvas.hero.addGold(exchangePrices[listOffset + listCursor]);
                if (material.data[2] <= 0) {
                    GameCanvas.hero.items.remove(String.valueOf(selectedExchangeId));
                }
                messageActive = true;
                messageText = exchangeSuccessText;
                return;
            }
            messageActive = true;
            messageText = exchangeFailText;
        }
    }

    /**
     * Draws rows, prices, the owned count and gold, and records the selected material's key for
     * updateExchange.
     */
    public static final void drawExchange(Graphics graphics) {
        drawFrameLayers(graphics, 16);
        // Scroll positions run from 0 to 9 - 8, so the indicator is given 2 positions.
        Widgets.drawPageIndicator(graphics, 16, 49, listOffset, exchangePrices.length - exchangeRows + 1);
        Layout.showCursor(graphics, 16, 7 + listCursor);
        Layout.drawTile(graphics, 16, 41 + listCursor);
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < exchangeRows; i++) {
            buffer.delete(0, buffer.length());
            buffer.append(exchangeItems[i + listOffset].getName());
            buffer.append("x10");
            Widgets.drawIcon(graphics, 16, 15 + i, exchangeItems[i + listOffset].getIcon());
            short[] rect = Layout.rect(16, i + 23);
            // Anchor 33 is BOTTOM | HCENTER, so text is centred on the bottom edge of its tile.
            FontRenderer.drawString(graphics, buffer.toString(), rect[0] + (rect[2] >> 1) - Layout.x,
                    rect[1] + rect[3] - Layout.y, 33, 16777215);
            buffer.delete(0, buffer.length());
            buffer.append(exchangePrices[i + listOffset]);
            short[] priceRect = Layout.rect(16, i + 31);
            FontRenderer.drawString(graphics, buffer.toString(), priceRect[0] + (priceRect[2] >> 1) - Layout.x,
                    priceRect[1] + priceRect[3] - Layout.y, 33, 16777215);
        }
        buffer.delete(0, buffer.length());
        selectedExchangeId = exchangeItems[listCursor + listOffset].getKey();
        buffer.append(selectedExchangeId);
        Item material = (Item) GameCanvas.hero.items.get(buffer.toString());
        // A material missing from hero.items shows 0 owned.
        short owned = 0;
        if (material != null) {
            owned = material.data[2];
        }
        short[] ownedRect = Layout.rect(16, 39);
        buffer.delete(0, buffer.length());
        buffer.append(owned);
        FontRenderer.drawString(graphics, buffer.toString(), ownedRect[0] + (ownedRect[2] >> 1) - Layout.x,
                ownedRect[1] + ownedRect[3] - Layout.y, 33, 16777215);
        short[] goldRect = Layout.rect(16, 40);
        buffer.delete(0, buffer.length());
        buffer.append(GameCanvas.hero.gold);
        FontRenderer.drawString(graphics, buffer.toString(), goldRect[0] + (goldRect[2] >> 1) - Layout.x,
                goldRect[1] + goldRect[3] - Layout.y, 33, 16777215);
        if (messageActive) {
            Widgets.drawMessage(graphics, messageText);
        }
    }

    /**
     * Entry hook of the achievement sub-screen; it shares listCursor and listOffset with the
     * exchange list.
     */
    private static void enterAchievementList() {
        detailText = null;
        listCursor = 0;
        listOffset = 0;
    }

    private static void exitAchievementList() {
        detailText = null;
        listCursor = 0;
        listOffset = 0;
    }

    /**
     * Scrolls three visible rows over Achievements.achievementTexts; with 10 texts, listOffset
     * stops at 7. Code 131072 closes the list, and the same tick's movement keys still run.
     */
    private static void updateAchievementList() {
        if (Keys.isPressed(131072)) {
            settingsSubState = 0;
            exitAchievementList();
        }
        if (Keys.isPressed(1)) {
            if (listCursor > 0) {
                listCursor--;
                return;
            }
            listOffset--;
            if (listOffset < 0) {
                listOffset = 0;
                return;
            }
        } else if (Keys.isPressed(2)) {
            if (listCursor >= achievementRows - 1) {
                listOffset++;
                if (listOffset + achievementRows > Achievements.achievementTexts.length) {
                    listOffset = Achievements.achievementTexts.length - achievementRows;
                    return;
                }
            } else {
                listCursor++;
            }
        }
    }

    private static void drawAchievementList(Graphics graphics) {
        drawFrameLayers(graphics, 6);
        // The page indicator is given a fixed 9 positions, whatever the text count.
        Widgets.drawPageIndicator(graphics, 6, 21, listOffset, 9);
        Widgets.drawNumber(graphics, GameCanvas.players[0].gold, 2, 73, true);
        Layout.showCursor(graphics, 6, 12 + listCursor);
        for (int i = 0; i < achievementRows; i++) {
            // detailText is reused for each row, then for the selected entry's description and
            // reward.
            detailText = Achievements.getTitleWithStatus((byte) (i + listOffset));
            short[] rect = Layout.rect(6, 15 + i);
            TextRenderer.drawWrappedText(graphics, detailText, 2, rect[0] - Layout.x, rect[1] - Layout.y, rect[2],
                    rect[3], 20, 62203, -1);
        }
        detailText = Achievements.getDescription((byte) (listCursor + listOffset));
        Layout.drawText(graphics, detailText, 6, 18, 20, 62203, -1, 0);
        detailText = Achievements.getRewardText((byte) (listCursor + listOffset));
        Layout.drawText(graphics, detailText, 6, 19, 20, 62203, -1, 0);
    }

    /**
     * Puts the id in the first free slot; when all five slots are taken, the id is dropped.
     */
    public static final void queueAchievement(byte achievementId) {
        for (int i = 0; i < achievementQueue.length; i++) {
            if (achievementQueue[i] == -1) {
                achievementQueue[i] = achievementId;
                return;
            }
        }
    }

    /**
     * Shows one queued achievement when none is up, GameCanvas.gameState is 4 and no Dialog is
     * showing. Slots are scanned in array order, not arrival order: after A in slot 0 is shown, a
     * new C fills slot 0 and comes out before B in slot 1.
     */
    public static final void pollAchievements() {
        if (currentAchievement < 0 && GameCanvas.gameState == 4 && !Dialog.showing) {
            for (int i = 0; i < achievementQueue.length; i++) {
                if (achievementQueue[i] > -1) {
                    showAchievement(achievementQueue[i]);
                    achievementQueue[i] = -1;
                    return;
                }
            }
        }
    }

    /**
     * Opens popup slot 4 at 120,160 and plays sound 3; drawAchievementPopup takes over once that
     * popup reaches frame 0 or is gone.
     */
    public static final void showAchievement(byte achievementId) {
        currentAchievement = achievementId;
        achievementPending = true;
        Popups.show((byte) 4, GameCanvas.interfaceSpriteIndex, (short) 76, 120, 160, null, (byte) 1);
        GameCanvas.playSound(3, 200);
    }

    /**
     * Frees the popup so that pollAchievements can show the next queued id.
     */
    public static final void closeAchievement() {
        currentAchievement = -1;
        achievementPending = false;
    }

    /**
     * Called while drawing, so it also polls the queue. While popup slot 4 is on a non-zero frame,
     * nothing is drawn here. After that, the first draw shows layout 25 shifted up by 100, plays
     * sound 5 and clears the pending flag, and later draws show the title and reward.
     */
    public static final void drawAchievementPopup(Graphics graphics) {
        pollAchievements();
        if (currentAchievement < 0) {
            return;
        }
        if (Popups.items[4] == null || Popups.items[4].frame == 0) {
            if (achievementPending) {
                drawFrameTiles(graphics, 25, 0, -100);
                achievementPending = false;
                GameCanvas.playSound(5, 400);
                return;
            }
            drawFrameLayers(graphics, 25);
            Layout.drawText(graphics, Achievements.getTitleWithStatus(currentAchievement), 25, 3, 17, 62203, -1, 0);
            Layout.drawText(graphics, new StringBuffer().append("\u83b7\u5f97\u5956\u52b1:&")
                    .append(Achievements.getRewardText(currentAchievement)).toString(), 25, 4, 20, 62203, -1, 0);
        }
    }

    /**
     * Returns true while an achievement is up and its popup animation has finished; returns false
     * with none up or while popup slot 4 still animates. Code 327680 closes it only after the
     * first popup draw has cleared achievementPending.
     */
    public static final boolean updateAchievementPopup() {
        if (currentAchievement < 0) {
            return false;
        }
        if (Popups.items[4] != null && !Popups.items[4].isFinished()) {
            return false;
        }
        if (Keys.isPressed(327680) && !achievementPending) {
            closeAchievement();
        }
        return true;
    }

    /**
     * Builds the stats page. It takes two values from hero.achievementProgress, then two times,
     * each split into three parts by Util.timePart with selectors 2, 1 and 0, from hero.playTime
     * and hero.achievementProgress[0]. The parts are joined with '&'.
     */
    private static void buildStatsText() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("\u6700\u9ad8\u8fde\u51fb\uff1a").append(GameCanvas.hero.achievementProgress[1])
                .append("&\u6700\u9ad8\u4f24\u5bb3:").append(GameCanvas.hero.achievementProgress[4])
                .append("&\u6e38\u620f\u65f6\u95f4\uff1a").append(Util.timePart((byte) 2, GameCanvas.hero.playTime))
                .append("\u65f6").append(Util.timePart((byte) 1, GameCanvas.hero.playTime)).append("\u5206")
                .append(Util.timePart((byte) 0, GameCanvas.hero.playTime)).append("\u79d2");
        buffer.append("&\u603b\u6e38\u620f\u65f6\u95f4\uff1a").append(Util.timePart((byte) 2, GameCanvas.hero.achievementProgress[0]))
                .append("\u65f6").append(Util.timePart((byte) 1, GameCanvas.hero.achievementProgress[0])).append("\u5206")
                .append(Util.timePart((byte) 0, GameCanvas.hero.achievementProgress[0])).append("\u79d2");
        detailText = buffer.toString();
    }

    private static void clearDetailText() {
        detailText = null;
    }

    /**
     * Either code 131072 or 327680 closes the stats page and drops its text.
     */
    private static void updateStatsText() {
        if (Keys.isPressed(131072) || Keys.isPressed(327680)) {
            settingsSubState = 0;
            clearDetailText();
        }
    }

    private static void drawStatsText(Graphics graphics) {
        drawFrameLayers(graphics, 29);
        Layout.drawText(graphics, detailText, 29, 4, 20, 62203, -1, 0);
    }

    public static final void drawDeathNotice(Graphics graphics) {
        drawFrameLayers(graphics, 25);
        Layout.drawText(graphics, "\u6b7b\u4ea1\u56de\u57ce", 25, 3, 17, 62203, -1, 0);
        Layout.drawText(graphics,
                "\u60a8\u5df2\u7ecf\u8d1f\u4f24,\u73b0\u8fd4\u56de\u5434\u56fd\u5927\u8425\u3002 &\u7ecf\u9a8c-10% &\u91d1\u94b1-10%",
                25, 4, 20, 62203, -1, 0);
    }

    /**
     * On code 327680 the hero loses 10 percent of gold and of experience, truncated toward zero,
     * so 95 gold costs 9. Health is restored to stats[3], and scene 3 is entered at the centre of
     * tile column 18, row 14; with 16-pixel tiles that is 296, 232.
     */
    public static final void updateDeathNotice() {
        if (Keys.isPressed(327680)) {
            GameCanvas.hero.addGold(-GameCanvas.hero.gold * 10 / 100);
            GameCanvas.hero.addExp(-GameCanvas.hero.exp * 10 / 100);
            GameCanvas.hero.stats[2] = GameCanvas.hero.stats[3];
            GameCanvas.enterScene(3, (short) (18 * GameCanvas.map.tileWidth + (GameCanvas.map.tileWidth >> 1)),
                    (short) (14 * GameCanvas.map.tileHeight + (GameCanvas.map.tileHeight >> 1)), 1, true);
        }
    }

    /**
     * Entry hook of frame 60: builds the prize pool from prizePoolId.
     */
    private static void enterPrizeFrame() {
        prizePool = Item.createPool(prizePoolId);
    }

    private static void updatePrizeFrame() {
        // Granting waits for the bar to fill; progress is reset before the grant, and the prize
        // goes through addEquip for kind 0 and addItem otherwise.
        if (prizeProgress == GameCanvas.progressBar.getWidth() && Keys.isPressed(327680)) {
            prizeProgress = 0;
            if (prizeItem.kind() == 0) {
                GameCanvas.players[0].addEquip(prizeItem, false);
            } else {
                GameCanvas.players[0].addItem(prizeItem, false);
            }
            GameCanvas.switchFrame(GameCanvas.backFrame);
        }
    }

    private static void drawPrizeFrame(Graphics graphics) {
        // Cycles through random prizes while the progress bar fills
        if (prizeProgress < GameCanvas.progressBar.getWidth()) {
            // Each draw adds one pixel and re-rolls; the roll made on the last draw before the bar
            // fills is the prize that updatePrizeFrame grants.
            prizeProgress++;
            prizeItem = prizePool[Util.randomInt(prizePool.length)];
        }
        drawFrameLayers(graphics, 19);
        Layout.drawText(graphics,
                prizeProgress < GameCanvas.progressBar.getWidth() ? "\u8bf7\u7b49\u5f85"
                : new StringBuffer().append("\u4f60\u5df2\u83b7\u5f97").append(prizeItem.getName()).toString(), 19, 2,
                0, 62203, -1, 0);
        Widgets.drawIcon(graphics, 19, 3, prizeItem.getIcon());
        short[] rect = Layout.rect(19, 4);
        graphics.drawRegion(GameCanvas.progressBar, 0, 0, prizeProgress, GameCanvas.progressBar.getHeight(), 0,
                rect[0] - Layout.x, rect[1] - Layout.y, 0);
        Layout.drawText(graphics, prizeItem.getName(), 19, 5, 17, 62203, -1, 0);
    }
}
