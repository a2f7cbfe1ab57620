/*
 * Starts the game MIDlet once per JVM inside the headless emulator and keeps its GameCanvas in a
 * static field that every test class shares. Helpers send key and pointer events straight to that
 * canvas and pace themselves by the game's static tick counter, so each step waits for real frames
 * instead of wall time. Before every test the saves are wiped, the game is forced back to the
 * title and the new-game key sequence is replayed. Changes from the test thread and screen
 * captures run under the canvas monitor, and screen text is collected by painting one frame into
 * Recorder.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

//测试用：在进程内无界面地运行真正的MIDlet，按键、触摸、等帧
public class GameDriver {
    /**
     * Arrow, fire and soft keys use these negative codes; digit keys are passed as their char
     * value, such as '3'.
     */
    public static final int UP = -1;
    public static final int DOWN = -2;
    public static final int LEFT = -3;
    public static final int RIGHT = -4;
    public static final int FIRE = -5;
    public static final int SOFT_LEFT = -6;
    public static final int BACK = -7;
    /**
     * Non-null once the MIDlet has shown its canvas; start checks it so later test classes reuse
     * the same running game.
     */
    public static GameCanvas canvas;
    /**
     * Re-read before each test because newGame builds a new player object.
     */
    protected Player hero;

    @BeforeClass
    public static void startGame() throws Exception {
        // Runs for every test class, but start returns at once after the first class has launched
        // the game.
        start();
    }

    //每个测试从新游戏的战场开始
    @Before
    public void freshGame() {
        newGame();
        hero = GameCanvas.hero;
    }

    public static void start() throws Exception {
        if (canvas != null) {
            return;
        }
        // The tests read and write the game's static fields directly, which relies on the MIDlet
        // being loaded by the system class loader.
        Headless.main(new String[]{"--usesystemclassloader", "GameMIDlet"});
        // Polls every 20 ms until the current Displayable is a GameCanvas; there is no timeout, so
        // a MIDlet that never shows one blocks here.
        while (canvas == null) {
            Thread.sleep(20);
            if (MIDletBridge.getCurrentMIDlet() != null
                    && Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() instanceof GameCanvas) {
                canvas = (GameCanvas) Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
            }
        }
        // Lets the game loop run two frames before any test input arrives.
        waitTicks(2);
    }

    public static void waitTicks(int ticks) {
        // The target is relative to the current tick, so waitTicks(0) returns at once; if the game
        // loop stops, this spins forever, and interrupts are swallowed so the wait simply
        // continues.
        int target = GameCanvas.tick + ticks;
        while (GameCanvas.tick < target) {
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * The key stays down for two ticks so that at least one whole tick runs with it pressed; the
     * release has no wait after it.
     */
    public static void press(int keyCode) {
        canvas.keyPressed(keyCode);
        waitTicks(2);
        canvas.keyReleased(keyCode);
    }

    public static void presses(int keyCode, int times) {
        for (int i = 0; i < times; i++) {
            press(keyCode);
        }
    }

    /**
     * The extra tick after the release lets the game see the key come up before the next input.
     */
    public static void hold(int keyCode, int ticks) {
        canvas.keyPressed(keyCode);
        waitTicks(ticks);
        canvas.keyReleased(keyCode);
        waitTicks(1);
    }

    /**
     * Only a press is sent, never a release.
     */
    public static void touch(int x, int y) {
        canvas.pointerPressed(x, y);
        waitTicks(2);
    }

    //丢下当前游戏、清空存档，回到标题
    public static void toTitle() {
        // The resets and store deletions happen together under the canvas monitor, the same lock
        // run and screen take.
        synchronized (canvas) {
            GameCanvas.resetGame();
            String[] stores = {"RMS_SJL_SEN", "RMS_SJL_ROL", "RMS_SJL_PUB"};
            for (int i = 0; i < stores.length; i++) {
                try {
                    // A store that does not exist throws; ignoring that lets this run on the very
                    // first test as well.
                    RecordStore.deleteRecordStore(stores[i]);
                } catch (Exception e) {
                }
            }
            // StartTest expects game state 2 right after this call, the title.
            GameCanvas.switchFrame((byte) 2);
            //界面离开时不复位的状态，上一个测试可能留下
            FrameManager.messageActive = false;
            FrameManager.confirmPending = false;
            FrameManager.bagSubState = 0;
            FrameManager.tradeState = 0;
        }
        // One tick so the game has drawn the title before the first key arrives.
        waitTicks(1);
    }

    //标题→新游戏→第一个空存档位→战场
    public static void newGame() {
        // The stores were deleted, so the first slot is empty, and FIRE on it starts a game at
        // once.
        toTitle();
        press(FIRE);
        // The slot screen needs 12 ticks before it takes input.
        waitTicks(12);
        press(FIRE);
        waitTicks(2);
    }

    //把主角放进大营的(col, row)格
    public static void toCamp(int col, int row) {
        // Each cell is 16 px, so the hero is placed at the cell's centre: cell (5, 10) becomes
        // (88, 168).
        run(() -> GameCanvas.enterScene(3, (short) (col * 16 + 8), (short) (row * 16 + 8), 0, false));
        waitTicks(1);
    }

    //在游戏线程之外改游戏的状态
    public static void run(Runnable change) {
        synchronized (canvas) {
            change.run();
        }
    }

    //画一帧，返回画出的文字(每段一行)
    public static String screen() {
        // Paints on the test thread under the lock; only drawString is recorded, so the result
        // holds the text alone.
        Recorder recorder = new Recorder();
        run(() -> canvas.paint(recorder));
        return recorder.text.toString();
    }

    //记下画出的文字(每段一行)、最后一段的x和画它时的剪裁
    public static class Recorder extends Graphics {
        public StringBuffer text = new StringBuffer();
        public int lastX;
        public int[] drawClip;
        /**
         * Starts as the full 240 x 320 screen, matching the default that TextRendererTest expects.
         */
        private int[] clip = {0, 0, 240, 320};

        public void drawString(String s, int x, int y, int anchor) {
            text.append(s).append('\n');
            lastX = x;
            // The reference is kept as it is; setClip always makes a new array, so this snapshot
            // is not changed by a later clip.
            drawClip = clip;
        }

        public void setClip(int x, int y, int w, int h) {
            clip = new int[]{x, y, w, h};
        }

        public int getClipX() {
            return clip[0];
        }

        public int getClipY() {
            return clip[1];
        }

        public int getClipWidth() {
            return clip[2];
        }

        public int getClipHeight() {
            return clip[3];
        }

        /**
         * Every other drawing call does nothing, because only text and clipping are checked.
         */
        public void setColor(int color) {
        }

        public void setFont(Font font) {
        }

        public void fillRect(int x, int y, int w, int h) {
        }

        public void drawRect(int x, int y, int w, int h) {
        }

        public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
        }

        public void drawImage(Image image, int x, int y, int anchor) {
        }

        public void drawRegion(Image image, int sx, int sy, int w, int h, int t, int x, int y, int anchor) {
        }
    }
}
