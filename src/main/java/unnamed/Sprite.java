/*
 * Draws a PNG resource that is treated as a grid of equal frames, columns by rows. Every paint
 * method first retries load when an earlier load failed, and draws nothing while the image is
 * still missing. Most methods set a clip for the draw and then reset it to the full GameScreen
 * area. paintFrame picks one grid cell by index, and paintAligned places the image against the
 * screen edges according to bit flags.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite
{

	public int frameWidth;
	public int frameHeight;
	public int width = 0;
	public int height = 0;
	public int columns = 1;
	public int rows = 1;
	public Image image;
	public boolean loaded;
	private String imagePath;
	private int frameColumn;
	private int frameRow;
	private int drawX;
	private int drawY;

	/**
	 * i is the column count and j the row count. Loading starts at once, and if it fails the frame
	 * size stays 1 by 1 and loaded stays false.
	 */
	public Sprite(String path, int i, int j)
	{
		this.frameWidth = 1;
		this.frameHeight = 1;
		this.imagePath = path;
		this.columns = i;
		this.rows = j;
		this.image = null;
		this.loaded = false;
		this.load();
	}

	public boolean load()
	{
		try
		{
			this.image = Image.createImage(this.imagePath);
			this.width = this.image.getWidth();
			this.height = this.image.getHeight();
			// The integer division drops the remainder. For example, a 100-pixel-wide image with 3
			// columns gives 33-pixel frames, and the last pixel column never appears in a frame.
			this.frameWidth = this.width / this.columns;
			this.frameHeight = this.height / this.rows;
			this.loaded = true;
		}
		catch (Exception ex)
		{
			System.out.println("读取图片失败: " + this.imagePath);
			this.loaded = false;
		}
		return this.loaded;
	}

	public void paintAligned(Graphics graphics, int n, int n2, int n3)
	{
		if (!this.loaded)
		{
			this.load();
		}
		if (this.loaded)
		{
			int n4 = 0;
			int n5 = 0;
			// Bit 0x20 aligns to the bottom, 0x8 to the right, 0x2 centres horizontally and 0x1
			// centres vertically. A later check overrides an earlier one on the same axis. For
			// example, a 240-pixel screen, a 40-pixel frame and flag 0x2 give x = 100, and n and
			// n2 are then added as offsets.
			if ((n3 & 0x20) != 0x0)
			{
				n5 = GameScreen.screenHeight - this.frameHeight;
			}
			if ((n3 & 0x8) != 0x0)
			{
				n4 = GameScreen.screenWidth - this.frameWidth;
			}
			if ((n3 & 0x2) != 0x0)
			{
				n4 = (GameScreen.screenWidth - this.frameWidth) / 2;
			}
			if ((n3 & 0x1) != 0x0)
			{
				n5 = (GameScreen.screenHeight - this.frameHeight) / 2;
			}

			this.paint(graphics, n4 + n, n5 + n2);
		}
	}

	public void paint(Graphics graphics, int n, int n2)
	{
		if (!this.loaded)
		{
			this.load();
		}
		if (this.loaded)
		{
			// The clip covers the whole image rather than one frame, so the full sheet is drawn.
			graphics.setClip(n, n2, this.width, this.height);
			graphics.drawImage(this.image, n, n2, 0);
			graphics.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
		}
	}

	/**
	 * Draws the whole image at n, n2 without changing the clip. Anchor 0 is treated by lcdui as
	 * top-left.
	 */
	public void paintImage(Graphics graphics, int n, int n2, boolean b)
	{
		if (!this.loaded)
		{
			this.load();
		}
		if (this.loaded)
		{
			graphics.drawImage(this.image, n, n2, 0);
		}
	}

	/**
	 * Shifting by half the frame size (>> 1 rounds down) puts the frame's centre at n, n2.
	 */
	public void paintCenteredFrame(Graphics graphics, int n, int n2, int n3, boolean b)
	{
		this.paintFrame(graphics, n - (this.frameWidth >> 1), n2 - (this.frameHeight >> 1), n3, b);
	}

	public void paintCentered(Graphics graphics, int n, int n2)
	{
		this.paint(graphics, n - (this.frameWidth >> 1), n2 - (this.frameHeight >> 1));
	}

	/**
	 * n3 is an lcdui drawRegion transform code applied to the whole image, which is drawn with its
	 * top-left corner at n, n2.
	 */
	public void paintTransformed(Graphics graphics, int n, int n2, int n3)
	{
		if (!this.loaded)
		{
			this.load();
		}
		if (this.loaded)
		{
			graphics.setClip(n, n2, this.width, this.height);
			graphics.drawRegion(this.image, 0, 0, this.width, this.height, n3, n, n2, Graphics.TOP | Graphics.LEFT);
			graphics.drawRegion(this.image, 0, 0, this.width, this.height, n3, n, n2, Graphics.TOP | Graphics.LEFT);
			graphics.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
		}
	}

	public void paintFrame(Graphics graphics, int n, int n2, int n3, boolean b)
	{
		if (!this.loaded)
		{
			this.load();
		}
		if (this.loaded)
		{
			graphics.setClip(n, n2, this.frameWidth, this.frameHeight);
			// The index becomes a grid cell. For example, with 4 columns, index 6 gives column 2
			// and row 1, so the sheet is drawn shifted left by 2 frame widths and up by 1 frame
			// height, and the clip leaves only that cell visible.
			this.frameColumn = n3 % this.columns;
			this.frameRow = n3 / this.columns;
			if (this.frameRow < 0)
			{
				this.frameRow = -this.frameRow;
			}
			this.drawX = n - this.frameColumn * this.frameWidth;
			this.drawY = n2 - this.frameRow * this.frameHeight;

			// When b is true, drawRegion copies only the cell with transform 2, the MIDP
			// TRANS_MIRROR value, which flips the frame horizontally.
			if (!b)
			{
				graphics.drawImage(this.image, this.drawX, this.drawY, 0);
			}
			else
			{
				graphics.drawRegion(this.image, this.frameColumn * this.frameWidth, this.frameRow * this.frameHeight, this.frameWidth, this.frameHeight, 2, n, n2, Graphics.TOP | Graphics.LEFT);
			}
		}
		// The clip is reset even when the image could not be loaded.
		graphics.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
	}
}
