/*
 * Plays one tone at a time through Manager.playTone at volume 80; a request made before the
 * previous tone's duration ends is dropped, and a failed tone clears the timer so the next request
 * is tried.
 */
import javax.microedition.media.Manager;

//音效：用playTone播放短音，设备无声时忽略
public final class Sound {
    private static long playingUntil;//当前音结束的时刻

    public static final void play(int note, int ms) {
        long now = System.currentTimeMillis();
        if (now < playingUntil) {//上一个音未完，不叠加
            return;
        }
        playingUntil = now + ms;
        try {
            Manager.playTone(note, ms, 80);
        } catch (Exception e) {
            playingUntil = 0;
        }
    }

    //停止：忘记正在播放的音，之后不再等它
    public static final void stopAll() {
        playingUntil = 0;
    }
}
