//可破坏物：生命打光即破碎
public final class Destructible extends Actor {
    public Destructible(int x, int y) {
        super(6);
        // Uses sprite 6 and starts with 30 of 30 life; its behaviour is only what Actor gives.
        stats[2] = stats[3] = 30;
        coords[0] = (short) x;
        coords[9] = (short) y;
    }
}
