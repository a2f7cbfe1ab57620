/*
 * Holds the frames of one sprite and plays them. loadAll parses the whole sprite text into one
 * Animation per sprite. update moves a caller-owned {frame, ticks} pair forward, and draw paints a
 * frame as coloured rectangles, mirrored when asked. getBoxes gives the body box or the attack box
 * of a frame for collision tests. An action with no frames falls back to action 0.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

//精灵动画：动作由帧组成，每帧有持续帧数、受击盒和几个色块(占位美术)
public final class Animation {
    //actions[动作][帧] = {持续帧数, 受击盒x, y, w, h, 颜色, x, y, w, h, 颜色, x, y, w, h ...}
    private int[][][] actions = new int[100][][];

    //读sprites.txt：sprite行开始一个精灵，action行列出其后各帧所属的动作，其余每行一帧
    public static final Animation[] loadAll(String name) {
        // Frames collect in a Vector until the next sprite or action line, or the end of the text,
        // hands them to the current target actions.
        String text = Layout.readText(name);
        Vector sprites = new Vector();
        Vector frames = new Vector();
        int[] targets = new int[0];
        Animation sprite = null;
        int start = 0;
        while (start < text.length()) {
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            String[] parts = Layout.split(text.substring(start, end).trim());
            start = end + 1;
            // Blank lines and lines starting with '#' are skipped.
            if (parts.length == 0 || parts[0].charAt(0) == '#') {
                continue;
            }
            if (parts[0].equals("sprite") || parts[0].equals("action")) {
                if (sprite != null) {
                    // The previous header's frames are flushed first. A group read before any
                    // action line has no targets and is dropped.
                    sprite.finish(targets, frames);
                }
                // A sprite line resets the targets to none. An action line's numbers become the
                // action ids for the frames that follow.
                targets = new int[parts[0].equals("sprite") ? 0 : parts.length - 1];
                for (int i = 0; i < targets.length; i++) {
                    targets[i] = Integer.parseInt(parts[i + 1]);
                }
                if (parts[0].equals("sprite")) {
                    sprite = new Animation();
                    sprites.addElement(sprite);
                }
                continue;
            }
            int[] frame = new int[parts.length];
            for (int i = 0; i < parts.length; i++) {
                // Columns 5, 10, 15 and so on are colours and are read as hex; all other columns
                // are decimal. Example: "3 -8 -30 16 30 ff0000 -8 -30 16 30" gives duration 3,
                // then a box, then one red block.
                frame[i] = Integer.parseInt(parts[i], i % 5 == 0 && i > 0 ? 16 : 10);
            }
            frames.addElement(frame);
        }
        // Flushes the last group, which no header follows.
        sprite.finish(targets, frames);
        Animation[] result = new Animation[sprites.size()];
        sprites.copyInto(result);
        return result;
    }

    //把读到的帧交给各个目标动作
    private void finish(int[] targets, Vector frames) {
        // Every target action gets this one array, so actions listed on one line share their
        // frames.
        int[][] done = new int[frames.size()][];
        frames.copyInto(done);
        for (int i = 0; i < targets.length; i++) {
            // Action ids must be below 100, the size of actions.
            actions[targets[i]] = done;
        }
        frames.removeAllElements();
    }

    //没有的动作用动作0
    private int[][] frames(int action) {
        // Falls back to action 0 when the id is out of range or has no frames.
        return action >= 0 && action < actions.length && actions[action] != null ? actions[action] : actions[0];
    }

    //state: [0]当前帧 [1]本帧已过的帧数；播完回到{0, 0}
    public final void update(short action, short[] state) {
        int[][] f = frames(action);
        // A frame index left over from a longer action is reset before it is used.
        if (state[0] >= f.length) {
            state[0] = 0;
            state[1] = 0;
        }
        // After the frame's duration in ticks, play moves to the next frame and wraps to {0, 0}
        // after the last. Example: durations 3 and 2 take 5 ticks per loop.
        if (++state[1] >= f[state[0]][0]) {
            state[1] = 0;
            if (++state[0] >= f.length) {
                state[0] = 0;
            }
        }
    }

    public final void draw(Graphics g, int action, int frame, int x, int y, boolean flip) {
        int[][] f = frames(action);
        // The modulo maps any frame index onto this action's frames.
        int[] d = f[frame % f.length];
        // Blocks come in groups of five (colour, x, y, w, h) from column 5; a partial group at the
        // end is not drawn.
        for (int i = 5; i + 4 < d.length; i += 5) {
            // When mirrored, the block is reflected around x: its right edge lands at x - dx.
            int left = flip ? x - d[i + 1] - d[i + 3] : x + d[i + 1];
            g.setColor(d[i]);
            g.fillRect(left, y + d[i + 2], d[i + 3], d[i + 4]);
            // Only the first block, the body, gets a black outline.
            if (i == 5) {
                g.setColor(0);
                g.drawRect(left, y + d[i + 2], d[i + 3] - 1, d[i + 4] - 1);
            }
        }
    }

    //mirror为true时按方向(1向左)翻转
    public final void draw(Graphics g, int action, int frame, int x, int y, boolean mirror, int direction) {
        draw(g, action, frame, x, y, mirror && direction == 1);
    }

    //画当前帧并前进
    public final void drawAction(Graphics g, int action, short[] state, int x, int y, boolean flip) {
        draw(g, action, state[0], x, y, flip);
        update((short) action, state);
    }

    //type 1身体(第一个色块)，type 2攻击盒；{x, y, w, h}，相对于脚下
    public final short[] getBoxes(byte type, int action, int frame) {
        int[][] f = frames(action);
        int[] d = f[frame % f.length];
        // The attack box is columns 1 to 4. The body box is the geometry of the first colour
        // block, columns 6 to 9.
        int at = type == 2 ? 1 : 6;
        return new short[]{(short) d[at], (short) d[at + 1], (short) d[at + 2], (short) d[at + 3]};
    }
}
