/*
 * Runs the game on its own thread. Each pass polls keys, advances the state chosen by gameState
 * (title, new game, field, or an interface frame run by FrameManager), then paints and sleeps out
 * the rest of delayTicks. Update, paint and touch handling all lock the canvas, so none of them
 * interleave. Key events become bit masks for Keys, and openFrame and switchFrame move between
 * states while recording backFrame. The static fields hold the scene, hero, actors and images that
 * other classes read, and enterScene rebuilds them.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//游戏画布：状态机与主循环
public final class GameCanvas extends Canvas implements Runnable {
    public static GameMIDlet midlet;
    public static boolean running;
    //2标题 15开始新游戏 4战场 6界面(由FrameManager处理)
    public static byte gameState = 2;
    /**
     * Read by paint: when it is 4 and a hero exists, the field is drawn behind the open frame.
     */
    public static byte backFrame = 2;//界面返回到的状态
    /**
     * Also the play time credited per field tick, so a slow real frame still counts as 50 ms.
     */
    public static long delayTicks = 50L;//每帧毫秒数
    /**
     * Raised once per update pass, in every state.
     */
    public static int tick;//帧计数
    public static boolean musicOn = true;
    public static boolean comboEnabled = true;
    public static int mapIndex;//当前场景
    /**
     * Read by menuAction; a negative value there puts the hero at the map start.
     */
    public static short entryX = -1;//读档得到的位置
    public static short entryY = -1;
    public static Player hero;
    public static Player[] players = new Player[1];//players[0]即hero
    public static TileMap map;
    /**
     * Copied from map.bounds on each enterScene.
     */
    public static short[] mapBounds;
    public static Animation[] sprites = Animation.loadAll("/sprites.txt");
    public static final int bulletSpriteIndex = 3;
    public static final int interfaceSpriteIndex = 4;//界面动画的精灵
    /**
     * Reset by enterScene to hold just the hero.
     */
    public static Actor[] allies = new Actor[0];
    public static Actor[] actors = new Actor[0];
    /**
     * Filled by updateField with the indices of actors near the hero; enterScene sizes it to
     * actors, so code that swaps actors must resize it too.
     */
    public static int[] activeActorIndices = new int[0];
    /**
     * Number of valid entries at the front of activeActorIndices this tick.
     */
    public static int activeActorCount;
    public static Image lockIcon;
    public static Image equippedIcon;
    public static Image progressBar;
    public static Image[] images = new Image[1];//[0]帮助页
    public static Image helpView;//打开的帮助页，关闭时为null
    public static Object pendingOverlay;
    private static byte titleCursor;
    /**
     * Masks of digit keys 1, 3, 7 and 9: maskOf turns '1' (49) into 16 << 1 = 32 and '9' into 16
     * << 9 = 8192; hero skill slot i uses skillKeys[i].
     */
    private static final int[] skillKeys = {32, 128, 2048, 8192};
    /**
     * Each entry becomes one 18 px row of the help image built in the constructor; an empty entry
     * leaves a blank row.
     */
    private static final String[] helpLines = {
        "\u3010\u6309\u952e\u3011",
        "\u65b9\u5411\u952e\uff1a\u884c\u8d70\uff0c\u79fb\u52a8\u5149\u6807",
        "\u786e\u5b9a\u952e\uff1a\u5c04\u51fb\uff0c\u786e\u5b9a",
        "\u5de6\u8f6f\u952e\uff1a\u6253\u5f00\u83dc\u5355\uff0c\u786e\u5b9a",
        "\u53f3\u8f6f\u952e\uff1a\u8fd4\u56de",
        "1\u30013\u30017\u30019\u952e\uff1a\u65bd\u653e\u6280\u80fd",
        "\u83dc\u5355\u91cc1\u30013\u952e\uff1a\u5207\u6362\u9875\u9762",
        "\u80cc\u5305\u91cc7\u30019\u952e\uff1a\u5207\u6362\u5206\u7c7b",
        "0\u952e\uff1a\u5220\u9664\u5b58\u6863\uff0c\u67e5\u770b\u5e2e\u52a9",
        "",
        "\u3010\u6e38\u620f\u3011",
        "\u51fb\u5012\u6218\u573a\u4e0a\u6240\u6709\u654c\u4eba\u5373\u83b7\u80dc\uff0c",
        "\u7136\u540e\u53f3\u8fb9\u7684\u51fa\u53e3\u901a\u5f80\u5434\u56fd\u5927\u8425\u3002",
        "\u5927\u8425\u91cc\u7ad9\u5728\u5546\u5e97\u3001\u4ed3\u5e93\u3001",
        "\u5151\u6362\u3001\u62bd\u5956\u5904\u6309\u786e\u5b9a\u952e\u3002",
        "\u6280\u80fd\u5728\u6280\u80fd\u9875\u7528\u6280\u80fd\u70b9\u5b66\u4e60\uff0c",
        "\u8d8a\u7528\u7b49\u7ea7\u8d8a\u9ad8\u3002",
        "\u63f4\u62a4\u8ddf\u968f\u4f60\u4f5c\u6218\uff0c",
        "\u5728\u63f4\u62a4\u9875\u5f00\u542f\u5b83\u7684\u6280\u80fd\u3002",
        "\u8fdb\u5165\u573a\u666f\u65f6\u81ea\u52a8\u5b58\u6863\u3002"
    };

    public GameCanvas(GameMIDlet owner) {
        midlet = owner;
        running = true;
        setFullScreenMode(true);
        lockIcon = createIcon(10, 12, 8421504, 3158064);
        equippedIcon = createIcon(8, 8, 3194928, 16777215);
        progressBar = createIcon(60, 8, 16748576, 16769152);
        // Puts the title markers beside the menu items before the first title frame is drawn.
        placeTitleMarkers();
        // The height fits every row: with 20 lines it is 20 * 18 + 8 = 368 px, and the last row
        // starts at 4 + 19 * 18 = 346; anchor 20 is TOP | LEFT.
        images[0] = Image.createImage(240, helpLines.length * 18 + 8);
        Graphics g = images[0].getGraphics();
        g.setColor(1320512);
        g.fillRect(0, 0, 240, images[0].getHeight());
        for (int i = 0; i < helpLines.length; i++) {
            FontRenderer.drawString(g, helpLines[i], 8, 4 + i * 18, 20, 14739711);
        }
    }

    //占位图：一色方块加边框
    private static Image createIcon(int w, int h, int color, int border) {
        Image image = Image.createImage(w, h);
        Graphics g = image.getGraphics();
        g.setColor(color);
        g.fillRect(0, 0, w, h);
        g.setColor(border);
        g.drawRect(0, 0, w - 1, h - 1);
        return image;
    }

    /**
     * Keeps a steady frame rate: with delayTicks 50, a pass whose update and paint take 20 ms
     * sleeps 30 ms, and one taking 70 ms sleeps only 1 ms, so a slow frame is never caught up. The
     * loop ends once running turns false, as on exit from the title.
     */
    public void run() {
        while (running) {
            long start = System.currentTimeMillis();
            // Done under the canvas lock so paint and pointerPressed, which take the same lock,
            // always see a whole frame.
            synchronized (this) {
                update();
            }
            repaint();
            // Waits for paint to finish, so paint time counts in this frame before the sleep is
            // worked out.
            serviceRepaints();
            long wait = delayTicks - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(wait > 0 ? wait : 1);
            } catch (InterruptedException e) {
            }
        }
    }

    private void update() {
        // Polled first so every state reads this tick's presses.
        Keys.poll();
        switch (gameState) {
            case 2:
                updateTitle();
                break;
            case 15:
                // Builds a new hero and enters scene 0 at its start with saving on; enterScene
                // sets the state to 4, so this case runs once.
                hero = players[0] = Player.createNew();
                enterScene(0, (short) -1, (short) -1, 0, true);
                break;
            case 4:
                updateField();
                break;
            case 6:
                FrameManager.updateCurrentFrame();
                break;
            default:
                break;
        }
        tick++;
    }

    protected void paint(Graphics g) {
        synchronized (this) {
            Layout.reset();
            g.setClip(0, 0, getWidth(), getHeight());
            g.setColor(0);
            g.fillRect(0, 0, getWidth(), getHeight());
            switch (gameState) {
                case 2:
                    drawTitle(g);
                    break;
                case 4:
                    drawWorld(g);
                    drawHud(g);
                    break;
                case 6:
                    // A frame opened from the field shows over the world; frames opened from the
                    // title, or after resetGame clears the hero, draw alone.
                    if (backFrame == 4 && hero != null) {
                        drawWorld(g);
                    }
                    FrameManager.drawCurrentFrame(g);
                    break;
                default:
                    break;
            }
        }
    }

    //设备键码与界面里模拟的键码(5确定 6左软键 7右软键 48数字0)转为按键位
    private int maskOf(int keyCode) {
        // Soft and select keys are matched by code first, both the negative device codes and the
        // positive codes frames send, and get fixed bits: left soft 65536, right soft 131072,
        // confirm 262144.
        switch (keyCode) {
            case -6:
            case 6:
                return 65536;
            case -7:
            case 7:
                return 131072;
            case -5:
            case 5:
                return 262144;
            default:
                break;
        }
        // Codes 48 to 57 get bit 16 << (code - 48), so '0' is 16 and '9' is 8192; any other code
        // starts with no bit.
        int mask = keyCode >= 48 && keyCode <= 57 ? 16 << (keyCode - 48) : 0;
        int action = 0;
        // getGameAction throws IllegalArgumentException for a code the device does not recognise;
        // the action then stays 0 and only the digit bit, if any, is returned.
        try {
            action = getGameAction(keyCode);
        } catch (Exception e) {
        }
        // A direction or fire action is added to any digit bit, so a digit the device also maps to
        // a direction sets both bits; FIRE shares the confirm bit 262144.
        switch (action) {
            case UP:
                return mask | 1;
            case DOWN:
                return mask | 2;
            case LEFT:
                return mask | 4;
            case RIGHT:
                return mask | 8;
            case FIRE:
                return mask | 262144;
            default:
                return mask;
        }
    }

    public void keyPressed(int keyCode) {
        Keys.press(maskOf(keyCode));
    }

    /**
     * Press and release use the same mapping, so Keys clears exactly the bits it set.
     */
    public void keyReleased(int keyCode) {
        Keys.release(maskOf(keyCode));
    }

    /**
     * Touches count only while a frame is open (state 6); frame 27, the slot frame the title
     * opens, has its own handler. The lock keeps a touch from landing in the middle of an update.
     */
    public void pointerPressed(int x, int y) {
        synchronized (this) {
            if (gameState != 6) {
                return;
            }
            if (FrameManager.currentFrame == 27) {
                FrameManager.handleSaveMenuTouch(this, x, y);
            } else {
                FrameManager.handleFrameTouch(this, x, y);
            }
        }
    }

    //换状态；离开界面状态时关掉当前界面
    public static final void switchFrame(byte state) {
        // Leaving state 6 lets FrameManager close its frame first; a move to 6, even from 6,
        // closes nothing.
        if (gameState == 6 && state != 6) {
            FrameManager.leaveCurrentFrame();
        }
        gameState = state;
    }

    //打开一个界面，关掉时回到back状态
    public static final void openFrame(int frame, byte back) {
        // The frame is picked before the state change, and switchFrame((byte) 6) never calls
        // leaveCurrentFrame, so the frame chosen here stays open.
        FrameManager.switchFrame(frame);
        backFrame = back;
        switchFrame((byte) 6);
    }

    //读档后在读到的场景、位置开始
    public static final void menuAction(int scene) {
        // Needs a non-null hero, as the facing comes from hero.direction; with entryX and entryY
        // still -1 the hero starts at the map start, and no save is made on this entry.
        enterScene(scene, entryX, entryY, hero.direction, false);
    }

    //丢下正在进行的游戏，回标题之前调用
    public static final void resetGame() {
        // Clears game-wide state: projectiles, the 8 pop-up slots, every queued achievement set to
        // -1, the open achievement and the battle, then drops the hero so paint stops drawing the
        // field behind frames.
        Projectile.destroyAll();
        Popups.items = new Popups[8];
        for (int i = 0; i < FrameManager.achievementQueue.length; i++) {
            FrameManager.achievementQueue[i] = -1;
        }
        FrameManager.closeAchievement();
        BattleScene.running = false;
        hero = players[0] = null;
        // The title starts back on its first item, with the markers moved back where the title
        // draws them.
        titleCursor = 0;
        placeTitleMarkers();
    }

    //标题的标记放在各项旁边；游戏中的界面会改动它们
    private static void placeTitleMarkers() {
        // Item i gets its marker at (78, 186 + 30i), 6 px below the top of its text row at 180 +
        // 30i; drawTitle draws the triangle from y - 5 to y + 5.
        for (int i = 0; i < Widgets.menuItems.length; i++) {
            Widgets.markerX[i] = 78;
            Widgets.markerY[i] = 186 + i * 30;
        }
    }

    //进入场景(x为负时在场景的起点)，save时存档到当前存档位
    public static final void enterScene(int scene, short x, short y, int direction, boolean save) {
        // Order matters: the old scene's projectiles go, the map loads before the hero is placed
        // on its start, actors are built fresh from the map (so beaten enemies return on
        // re-entry), and BattleScene starts only after actors exist. The camera follows before the
        // state switch, and the save comes last so it records the new scene.
        Projectile.destroyAll();
        mapIndex = scene;
        map = TileMap.load(scene);
        mapBounds = map.bounds;
        // coords[0] and coords[9] hold x and y; a negative x or y each fall back to the map's
        // start on their own.
        hero.coords[0] = x < 0 ? map.startX : x;
        hero.coords[9] = y < 0 ? map.startY : y;
        hero.facing = hero.direction = (byte) direction;
        hero.setAction((short) 0);
        actors = map.createActors();
        activeActorIndices = new int[actors.length];
        activeActorCount = 0;
        allies = new Actor[]{hero};
        // The companion, when there is one, is put on the hero's spot in mode 0.
        if (hero.skills != null) {
            hero.skills.coords[0] = hero.coords[0];
            hero.skills.coords[9] = hero.coords[9];
            hero.skills.setMode((short) 0);
        }
        BattleScene.start();
        Camera.follow(hero, map);
        switchFrame((byte) 4);
        if (save) {
            SaveSlots.save();
        }
    }

    /**
     * Nothing plays with music off; otherwise id 0 plays as 60 and id 3 as 66.
     */
    public static final void playSound(int id, int ms) {
        if (musicOn) {
            Sound.play(60 + id * 2, ms);
        }
    }

    private static void updateTitle() {
        if (Keys.isPressed(1)) {
            // Adding 2 mod 3 steps up with wrap: 0 goes to 2, 2 to 1.
            titleCursor = (byte) ((titleCursor + 2) % 3);
        } else if (Keys.isPressed(2)) {
            titleCursor = (byte) ((titleCursor + 1) % 3);
        } else if (Keys.isPressed(327680)) {
            if (titleCursor == 2) {
                running = false;
                midlet.notifyDestroyed();
                return;
            }
            // Item 0 or 1 becomes the slot mode of frame 27, which returns to the title state 2
            // when closed.
            FrameManager.slotMode = titleCursor;
            openFrame(27, (byte) 2);
        }
    }

    private static void drawTitle(Graphics g) {
        g.setColor(1320512);
        g.fillRect(0, 0, 240, 320);
        // Anchor 17 is TOP | HCENTER, so the text is centred at x 120 of the 240 px screen.
        FontRenderer.drawString(g, "\u4e09\u56fd\u00b7\u5434", 120, 80, 17, 16765024,
                Font.SIZE_LARGE);
        for (int i = 0; i < Widgets.menuItems.length; i++) {
            FontRenderer.drawString(g, Widgets.menuItems[i], 120, 180 + i * 30, 17,
                    i == titleCursor ? 16777024 : 12634336);
        }
        g.setColor(16777024);
        int x = Widgets.markerX[titleCursor];
        int y = Widgets.markerY[titleCursor];
        g.fillTriangle(x, y - 5, x, y + 5, x + 8, y);
    }

    private static void updateField() {
        // Play time grows by delayTicks per field tick, not by measured time: 20 ticks add 1000
        // ms.
        Achievements.recordProgress((byte) 0, (int) delayTicks);
        hero.playTime += delayTicks;
        // While updateAchievementPopup returns true the hero takes no input and the menu cannot
        // open, but the world still updates.
        if (!FrameManager.updateAchievementPopup()) {
            if (Keys.isPressed(65536)) {
                // Returns at once, so the hero and actors skip this tick.
                openFrame(1, (byte) 4);
                return;
            }
            controlHero();
        }
        hero.update();
        if (hero.skills != null) {
            hero.skills.update();
        }
        //只有主角附近的角色行动、可被击中
        activeActorCount = 0;
        for (int i = 0; i < actors.length; i++) {
            if (Math.abs(actors[i].coords[0] - hero.coords[0]) < 200) {
                activeActorIndices[activeActorCount++] = i;
                actors[i].update();
            }
        }
        Projectile.updateAll();
        BattleScene.update();
        Camera.follow(hero, map);
        // An update above may have opened a frame, so the death and exit checks run only while
        // still on the field.
        if (gameState != 4) {
            return;
        }
        // HP at zero or below opens frame 29, which returns to the field state; otherwise standing
        // on an exit tile (layer 2 value 1) with no enemies left enters map.exitScene at its start
        // and saves.
        if (hero.stats[2] <= 0) {
            openFrame(29, (byte) 4);
        } else if (map.getTile((byte) 2, hero.coords[0], hero.coords[9]) == 1 && BattleScene.enemiesLeft() == 0) {
            enterScene(map.exitScene, (short) -1, (short) -1, 0, true);
        }
    }

    //方向键行走，确定键射击或打开脚下的地点，1、3、7、9键施放技能
    private static void controlHero() {
        // A key counts when held or pressed this tick. Left beats right and up beats down; speed
        // is 4 px across and 3 px up or down per tick.
        int held = Keys.held;
        int dx = (held & 4) != 0 || Keys.isPressed(4) ? -4 : (held & 8) != 0 || Keys.isPressed(8) ? 4 : 0;
        int dy = (held & 1) != 0 || Keys.isPressed(1) ? -3 : (held & 2) != 0 || Keys.isPressed(2) ? 3 : 0;
        // Facing changes only with horizontal movement, 1 for left and 0 for right; walking
        // straight up or down keeps it.
        if (dx != 0) {
            hero.facing = hero.direction = (byte) (dx < 0 ? 1 : 0);
        }
        hero.walk(dx, dy);
        // openSpot runs only when confirm is pressed, and standing on a camp spot opens it instead
        // of shooting. A shot sets the cooldown to 6, which also blocks the skills below this
        // tick.
        if (Keys.isPressed(262144) && !openSpot() && hero.cooldown == 0) {
            hero.fire("bullet", 0, hero);
            hero.cooldown = 6;
        }
        // A skill needs its key, learning, enough stamina in stats[4] and zero cooldown. The
        // cooldown of 10 set on use stops later slots in the same loop, so at most one skill fires
        // per tick.
        for (int i = 0; i < 4; i++) {
            SkillSlot slot = hero.skillSlots[i];
            if (Keys.isPressed(skillKeys[i]) && slot.learned && hero.stats[4] >= slot.staminaCost()
                    && hero.cooldown == 0) {
                hero.stats[4] -= slot.staminaCost();
                Projectile projectile = hero.fire("bullet", 0, hero);
                if (projectile != null) {
                    // fire can return null; then no damage is set, but the stamina is still spent
                    // and the slot still counts as used.
                    projectile.stats[14] = slot.damage(hero.stats[6]);
                }
                // Slot i plays action 11 + i, so the four slots use 11 to 14.
                hero.setAction((short) (11 + i));
                slot.use();
                hero.cooldown = 10;
            }
        }
    }

    //站在大营的地点上时打开它的界面
    private static boolean openSpot() {
        // The layer 2 tile under the hero picks the spot, and each opens a frame that returns to
        // the field. Values 2 and 3 share frame 22, told apart by menuVariant; only 2 sets shopId.
        switch (map.getTile((byte) 2, hero.coords[0], hero.coords[9])) {
            case 2:
                FrameManager.menuVariant = 0;
                FrameManager.shopId = 0;
                openFrame(22, (byte) 4);
                return true;
            case 3:
                FrameManager.menuVariant = 1;
                openFrame(22, (byte) 4);
                return true;
            case 4:
                openFrame(16, (byte) 4);
                return true;
            case 5:
                FrameManager.prizePoolId = 4;
                openFrame(60, (byte) 4);
                return true;
            default:
                return false;
        }
    }

    //地图、角色(按纵向排序)、弹药
    private static void drawWorld(Graphics g) {
        // The map is told whether the enemies are all gone.
        map.draw(g, BattleScene.enemiesLeft() == 0);
        // Two extra slots for the hero and the companion, which may be null.
        Actor[] all = new Actor[actors.length + 2];
        System.arraycopy(actors, 0, all, 0, actors.length);
        all[actors.length] = hero;
        all[actors.length + 1] = hero.skills;
        // Insertion sort by y (coords[9]): nulls move to the end and smaller y comes first, so
        // actors lower on screen are drawn over those above. Equal y keeps list order.
        for (int i = 1; i < all.length; i++) {
            for (int j = i; j > 0 && (all[j - 1] == null || all[j] != null && all[j].coords[9] < all[j - 1].coords[9]); j--) {
                Actor swap = all[j];
                all[j] = all[j - 1];
                all[j - 1] = swap;
            }
        }
        for (int i = 0; i < all.length; i++) {
            if (all[i] != null) {
                all[i].draw(g);
            }
        }
        // Drawn after the actors so they show on top; a slot with stats[0] below 0 is skipped, and
        // stats[6] and stats[7] are world positions turned into screen ones by the camera.
        for (int i = 0; i < Projectile.pool.length; i++) {
            Projectile projectile = Projectile.pool[i];
            if (projectile.stats[0] >= 0) {
                projectile.render(g, projectile.stats[6] - Camera.x, projectile.stats[7] - Camera.y);
            }
        }
    }

    //生命、体力、连击、成就提示
    private static void drawHud(Graphics g) {
        g.setColor(0);
        g.fillRect(4, 4, 104, 22);
        g.setColor(16717879);
        // Each bar is 100 px when full: 150 of 200 HP gives 150 * 100 / 200 = 75 px.
        g.fillRect(6, 6, hero.stats[2] * 100 / hero.stats[3], 8);
        g.setColor(1572608);
        g.fillRect(6, 16, hero.stats[4] * 100 / hero.stats[5], 8);
        FontRenderer.drawString(g, new StringBuffer("\u7b49\u7ea7").append(hero.stats[0]).append(' ')
                .append(hero.stats[2]).append('/').append(hero.stats[3]).toString(), 112, 4, 20,
                16777215, Font.SIZE_SMALL);
        // Shown right-aligned at x 236 (anchor 24 is TOP | RIGHT), only from a combo of 2 up.
        if (comboEnabled && hero.combo > 1) {
            FontRenderer.drawString(g, new StringBuffer().append(hero.combo).append("\u8fde\u51fb").toString(), 236, 30,
                    24, 16765024, Font.SIZE_LARGE);
        }
        // Anchor 36 is BOTTOM | LEFT, so the label sits on the bottom edge at y 318.
        FontRenderer.drawString(g, "\u83dc\u5355", 4, 318, 36, 16777215);
        // The achievement pop-up is drawn after these so it stays on top.
        for (int i = 0; i < Popups.items.length; i++) {
            if (Popups.items[i] != null) {
                Popups.items[i].draw(g);
            }
        }
        FrameManager.drawAchievementPopup(g);
    }
}
