/*
 * Draws an on-screen letter picker: the letters a to z in a 7-column, 4-row grid inside the
 * left/top/right/bottom box, a rectangle around the cell at cursorCol/cursorRow, and a label
 * followed by the renderer's current text. The constructor empties textRenderer.text, and paint
 * then reads that text together with the renderer's labels, glyph sizes and currentIndex, so the
 * renderer's state is shared. No shown method moves the cursor, so it stays at the first cell
 * unless those fields are changed.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class GridPainter {
	/**
	 * Bounds of the grid in screen pixels; each cell is one seventh of the width and one quarter
	 * of the height.
	 */
	int left;
	int top;
	int right;
	int bottom;
	private int cursorCol = 0;
	private int cursorRow = 0;
	private int screenWidth;
	private int screenHeight;
	private Sprite sprite = null;
	private int mode;
	private TextRenderer textRenderer;
	/**
	 * Position of the label and of the text that follows it.
	 */
	int labelX;
	int labelY;
	public GridPainter(int width, int height, int left, int top, int right, int bottom, int labelX, int labelY, TextRenderer textDrawer, String title, int mode) {
		this.textRenderer = textDrawer;
		this.textRenderer.text = "";
		this.screenWidth = width;
		this.screenHeight = height;
		this.mode = mode;
		this.left = left;
		this.right = right;
		this.top = top;
		this.bottom = bottom;
		this.labelX = labelX;
		this.labelY = labelY;
		
	}
	public void paint(Graphics g) {
		int width = this.right - this.left;
		int height = this.bottom - this.top;
		int letter = 97;
		int cellSize = width / 7;
		// Centres a glyph in the first cell; for example, a width of 140 gives cellSize 20, and a
		// glyph width of 8 gives x = left + 6. Integer division can leave a few pixels unused at
		// the right and bottom.
		int x = this.left + (cellSize / 2 - this.textRenderer.baseWidths[this.textRenderer.currentIndex] / 2);
		int rowHeight = height / 4;
		int y = this.top + (rowHeight / 2 - this.textRenderer.baseHeights[this.textRenderer.currentIndex] / 2);

		// letters a..z, seven per row; the last row holds five letters
		for (int j = 0; j < 4; j++) {
			for (int i = 0; i < 7; i++) {
				// Rows 0 to 2 take 7 letters each and row 3 takes 5, so 26 letters are drawn, from
				// 'a' (97) to 'z' (122).
				if (i < 5 || j < 3) {
					this.textRenderer.drawChar(g, x + i * cellSize, y + j * rowHeight, (char)letter);
					letter++;
				}
			}
		}
		// Uses the two spare cells at the end of the last row, shifted 2 pixels left.
		this.textRenderer.drawLabel(g, x + 5 * cellSize - 2, y + 3 * rowHeight, 56);
		// 关键：恢复到屏幕全尺寸，清除之前的裁剪
		g.setClip(0, 0, this.screenWidth, this.screenHeight); 
		g.setColor(0, 0, 0);
		// the last two cells of the bottom row form one double-width cell
		if ((this.cursorCol == 5 || this.cursorCol == 6) && this.cursorRow == 3) {
			// Columns 5 and 6 give the same box, so the cursor there outlines a cell two cells
			// wide.
			g.drawLine(this.left + 5 * cellSize, this.top + this.cursorRow * rowHeight, this.left + 5 * cellSize, this.top + this.cursorRow * rowHeight + rowHeight);
			g.drawLine(this.left + 5 * cellSize, this.top + this.cursorRow * rowHeight, this.left + 5 * cellSize + cellSize * 2, this.top + this.cursorRow * rowHeight);
			g.drawLine(this.left + 5 * cellSize + cellSize * 2, this.top + this.cursorRow * rowHeight, this.left + 5 * cellSize + cellSize * 2, this.top + this.cursorRow * rowHeight + rowHeight);
			g.drawLine(this.left + 5 * cellSize, this.top + this.cursorRow * rowHeight + rowHeight, this.left + 5 * cellSize + cellSize * 2, this.top + this.cursorRow * rowHeight + rowHeight);
		} else {
			// Left, top, right and bottom edges of the cursor cell, each one cellSize wide and one
			// rowHeight tall.
			g.drawLine(this.left + this.cursorCol * cellSize, this.top + this.cursorRow * rowHeight, this.left + this.cursorCol * cellSize, this.top + this.cursorRow * rowHeight + rowHeight);
			
			g.drawLine(this.left + this.cursorCol * cellSize, this.top + this.cursorRow * rowHeight, this.left + this.cursorCol * cellSize + cellSize, this.top + this.cursorRow * rowHeight);
			g.drawLine(this.left + this.cursorCol * cellSize + cellSize, this.top + this.cursorRow * rowHeight, this.left + this.cursorCol * cellSize + cellSize, this.top + this.cursorRow * rowHeight + rowHeight);
			g.drawLine(this.left + this.cursorCol * cellSize, this.top + this.cursorRow * rowHeight + rowHeight, this.left + this.cursorCol * cellSize + cellSize, this.top + this.cursorRow * rowHeight + rowHeight);
		}

		this.textRenderer.drawLabel(g, this.labelX, this.labelY, 55);
		// The text starts one glyph width past the length of labels[0]; a 4-character label with a
		// glyph width of 8 puts it at labelX + 40.
		this.textRenderer.drawText(g, this.labelX + (this.textRenderer.labels[0].length() + 1) * this.textRenderer.baseWidths[this.textRenderer.currentIndex], this.labelY, this.textRenderer.text);
		this.textRenderer.drawItemAligned(g, 0, 0, 53, 32);
		this.textRenderer.drawItemAligned(g, 0, 0, 54, 40);
	}

}
