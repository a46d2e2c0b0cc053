/*
 * Tracks which keys are held and draws strings in black at aligned points inside a fixed area.
 * setKeyDown and setKeyUp map key codes, sign ignored, onto held flags through keyCodes, and the
 * characters '0' to '9' go to digitPressed. Every drawing method ends in Graphics.drawString,
 * after alignment flags shift the point using the metric set chosen by currentIndex. An index
 * stored by setPending is handed to onIndexChanged by applyPending.
 */
package unnamed;

import game.WarForce;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

public class TextRenderer {
    public int areaWidth;
    public int areaHeight;
    public boolean active = true;
    public boolean enabled;
    public boolean visible;
    public int currentIndex;
    /**
     * Three metric sets indexed by currentIndex; drawNumber uses baseWidths as the width of one
     * digit and adds digitSpacing for each further digit.
     */
    public int[] baseWidths = new int[3];
    public int[] baseHeights = new int[3];
    public int[] digitSpacing = new int[3];
    /**
     * -1 means nothing is pending; applyPending does not clear it, so each later call reports the
     * same index again.
     */
    public int pendingIndex = -1;
    public int[] offsets = new int[3];
    public String[] labels;
    public String text = "";

    private int itemLimit;
    public boolean locked = true;
    boolean upHeld = false;
    private int scrollOffset = 0;
    private int[][] itemWidths;

    int[] altKeyCodes = { 52, 54, 50, 56, 52, 54, 50, 56 };
    int[] padKeyCodes = { 50, 52, 56, 54, 54, 56, 52, 50, 53 };
    /**
     * Codes matched after Math.abs: entries 0 to 5 set up, down, left, right, star and pound,
     * entry 6 select, 7 left soft and 8 right soft.
     */
    int[] keyCodes = { 1, 6, 2, 5, 42, 35, 20, 21, 22 };
    InputStream[] streams;

    boolean downHeld = false;
    boolean leftHeld = false;
    boolean rightHeld = false;
    boolean rightSoftHeld = false;
    boolean leftSoftHeld = false;
    boolean[] digitPressed = new boolean[10];
    boolean selectHeld;
    boolean starHeld;
    boolean poundHeld;

    int cursor = 0;
    int rowCount = 0;

    public static int MAX_ITEMS = 350;
    public static String locale = null;

    /**
     * The locale comes from WarForce.locale, then the microedition.locale system property, then
     * "en"; labels and itemWidths are sized from MAX_ITEMS as it stands when the constructor runs.
     */
    public TextRenderer(int areaWidth, int areaHeight, int itemLimit) {
        this.areaWidth = areaWidth;
        this.areaHeight = areaHeight;
        this.itemLimit = itemLimit;
        this.labels = new String[MAX_ITEMS];

        // Try to get the system language
        locale = WarForce.locale;
        if (locale == null) {
            locale = System.getProperty("microedition.locale");
        }
        if (locale == null) {
            locale = "en";
        }

        this.itemWidths = new int[4][MAX_ITEMS];
        this.reset();
        this.streams = new InputStream[4];
        System.gc();
    }

    public void drawText(Graphics g, int x, int y, String text) {
        this.drawString(g, x, y, text);
    }

    /**
     * Comparing absolute values lets a negative code and its positive twin set the same flag; the
     * character codes of '0' to '9' also mark digitPressed.
     */
    public void setKeyDown(int keyCode) {
        int absKey = Math.abs(keyCode);
        if (absKey == this.keyCodes[0]) this.upHeld = true;
        if (absKey == this.keyCodes[1]) this.downHeld = true;
        if (absKey == this.keyCodes[2]) this.leftHeld = true;
        if (absKey == this.keyCodes[3]) this.rightHeld = true;
        if (absKey == this.keyCodes[4]) this.starHeld = true;
        if (absKey == this.keyCodes[5]) this.poundHeld = true;
        
        if (absKey >= '0' && absKey <= '9') {
            this.digitPressed[absKey - '0'] = true;
        }
        
        if (absKey == this.keyCodes[7]) this.leftSoftHeld = true;
        if (absKey == this.keyCodes[8]) this.rightSoftHeld = true;
        if (absKey == this.keyCodes[6]) this.selectHeld = true;
    }

    public void setKeyUp(int keyCode) {
        int absKey = Math.abs(keyCode);
        if (absKey == this.keyCodes[0]) this.upHeld = false;
        if (absKey == this.keyCodes[1]) this.downHeld = false;
        if (absKey == this.keyCodes[2]) this.leftHeld = false;
        if (absKey == this.keyCodes[3]) this.rightHeld = false;
        if (absKey == this.keyCodes[4]) this.starHeld = false;
        if (absKey == this.keyCodes[5]) this.poundHeld = false;

        if (absKey >= '0' && absKey <= '9') {
            this.digitPressed[absKey - '0'] = false;
        }

        if (absKey == this.keyCodes[8]) this.rightSoftHeld = false;
        if (absKey == this.keyCodes[7]) this.leftSoftHeld = false;
        if (absKey == this.keyCodes[6]) this.selectHeld = false;

        if (absKey >= '0' && absKey <= '9') {
            this.digitPressed[absKey - '0'] = false;
        }
    }

    /**
     * Right (8) and bottom (32) alignment place the item against the far edge of the area;
     * horizontal centre (2) and vertical centre (1) are checked later, so they win when combined
     * with those. Example: areaWidth 100 and an item width of 40 give xOffset 60 for right and 30
     * for centre.
     */
    public void drawItemAligned(Graphics g, int x, int y, int index, int alignment) {
        if (index >= MAX_ITEMS) return;

        int xOffset = 0;
        int yOffset = 0;

        if ((alignment & 8) != 0) {
            xOffset = this.areaWidth - this.itemWidths[this.currentIndex][index];
        }
        if ((alignment & 32) != 0) {
            yOffset = this.areaHeight - this.baseHeights[this.currentIndex];
        }
        if ((alignment & 2) != 0) {
            xOffset = (this.areaWidth - this.itemWidths[this.currentIndex][index]) >> 1;
        }
        if ((alignment & 1) != 0) {
            yOffset = (this.areaHeight - this.baseHeights[this.currentIndex]) >> 1;
        }

        this.drawLabel(g, xOffset + x, yOffset + y, index);
    }

    /**
     * Indexes at or beyond MAX_ITEMS are ignored, and a null label draws nothing.
     */
    public void drawLabel(Graphics g, int x, int y, int index) {
        if (index < MAX_ITEMS) {
            this.drawString(g, x, y, this.labels[index]);
        }
    }

    /**
     * The colour is set to black (0) even when text is null; MIDP treats anchor 0 as top-left.
     */
    private void drawString(Graphics g, int x, int y, String text) {
        g.setColor(0);
        if (text != null) {
            g.drawString(text, x, y, 0);
        }
    }

    public void drawChar(Graphics g, int x, int y, char c) {
        this.drawString(g, x, y, "" + c);
    }

    /**
     * Width grows by one digitSpacing for each division by 10 until the value is 9 or less: for
     * 345 the loop sees 345, then 34, ending at 3, so two spacings are added to the base width.
     * Negative numbers get the base width only.
     */
    public void drawNumber(Graphics g, int x, int y, int number, int alignment) {
        int xOffset = 0;
        int yOffset = 0;
        int temp = number;
        int totalWidth = this.baseWidths[this.currentIndex];

        while (temp > 9) {
            temp /= 10;
            totalWidth += this.digitSpacing[this.currentIndex];
        }

        if ((alignment & 8) != 0) {
            xOffset = this.areaWidth - totalWidth; // right
        }
        if ((alignment & 32) != 0) {
            yOffset = this.areaHeight - this.baseHeights[this.currentIndex]; // bottom
        }
        if ((alignment & 2) != 0) {
            xOffset = (this.areaWidth - totalWidth) >> 1; // center
        }
        if ((alignment & 1) != 0) {
            yOffset = (this.areaHeight - this.baseHeights[this.currentIndex]) >> 1; // middle
        }

        this.drawText(g, xOffset + x, yOffset + y, "" + number);
    }

    /**
     * Clears digits, directions and both soft keys; select, star and pound keep their held state.
     */
    public void reset() {
        for (int i = 0; i < 10; i++) {
            this.digitPressed[i] = false;
        }
        this.upHeld = false;
        this.downHeld = false;
        this.leftHeld = false;
        this.rightHeld = false;
        this.rightSoftHeld = false;
        this.leftSoftHeld = false;
    }

    /**
     * Ignores the current index, negative values and anything at or above itemLimit.
     */
    public void setIndex(int index) {
        if (index == this.currentIndex || index < 0 || index >= this.itemLimit) {
            return;
        }
        this.currentIndex = index;
    }
    
    void setPending(int index) {
        this.pendingIndex = index;
        if (index >= 3) return;
    }
    
    void applyPending() {
        if (pendingIndex != -1) {
            onIndexChanged(pendingIndex);
        }
    }
    
    // Called by applyPending; empty here.
    public void onIndexChanged(int index) {
    }
}
