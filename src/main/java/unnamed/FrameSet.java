/*
 * Holds n entries as parallel short arrays, where index i gives one entry's row, column, transform
 * and x/y offset, alongside two Spawn boxes and a flag.
 */
package unnamed;

public class FrameSet {
    int count;
    short[] rows;
    short[] cols;
    short[] transforms;
    short[] offsetsX;
    short[] offsetsY;
    public Spawn bounds;
    public Spawn outerBounds;
    public boolean flagged;

    /**
     * A negative n makes the array allocation throw NegativeArraySizeException, and every array
     * starts zero-filled.
     */
    public FrameSet(int n) {
        this.count = n;
        this.rows = new short[n];
        this.cols = new short[n];
        this.transforms = new short[n];

        this.offsetsX = new short[n];
        this.offsetsY = new short[n];

        // Both boxes get the same constant values in every instance, whatever n is.
        this.bounds = new Spawn(0, -20, 15, 15);
        this.outerBounds = new Spawn(-3, -25, 20, 20);

        this.flagged = false;
    }
}
