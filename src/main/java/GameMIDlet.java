/*
 * MIDlet entry point: the first startApp builds the canvas, shows it and runs it on its own
 * thread; destroyApp clears the running flag.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

//程序入口：创建画布并启动主循环
public final class GameMIDlet extends MIDlet {
    private GameCanvas canvas;

    protected void startApp() {
        // startApp can be called again after a pause; the null check keeps one canvas and one
        // thread.
        if (canvas == null) {
            canvas = new GameCanvas(this);
            Display.getDisplay(this).setCurrent(canvas);
            new Thread(canvas).start();
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        // Only clears GameCanvas.running; nothing else is released here.
        GameCanvas.running = false;
    }
}
