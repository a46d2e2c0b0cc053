/*
 * Keeps 28 x/y pairs with a position and speed: reset zeroes every pair and sets speed 1 and
 * position 0, while fill sets every pair to the same point.
 */
package unnamed;

// Holds slot data (positions, states).
public class SlotTable {
    public int[] xs = new int[28];
    public int[] ys = new int[28];
    public int position;
    public int speed;

    public SlotTable() {
        this.position = 0;
        this.reset();
    }

    public void reset() {
        this.speed = 1;
        this.position = 0;
        for (int i = 0; i < 28; ++i) {
            this.xs[i] = 0;
            this.ys[i] = 0;
        }
    }

    public void fill(int x, int y) {
        for (int i = 0; i < 28; ++i) {
            this.xs[i] = x;
            this.ys[i] = y;
        }
    }
}
