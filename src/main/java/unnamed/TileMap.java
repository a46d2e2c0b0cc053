/*
 * Loads level data and scrolls a background image for the battle view. loadMap reads a /mapN.dat
 * resource into enemyData as flat groups of seven shorts, and entryCount gives the number of
 * groups. loadBackground picks one of three background images from BattleScene.chapter and caches
 * it in a slot. Scroll state is kept as a tile index (tileX, tileY) plus a pixel remainder
 * (offsetX, offsetY). setScrollPosition sets that state, scroll moves it upward, and
 * drawBackground uses it to place the image. Both loaders return at once when asked for the index
 * already loaded.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TileMap
{

	int tileX;
	int tileY;
	int offsetX;
	int offsetY;
	int viewWidth;
	int viewHeight;
	int tileSize;
	int tileCols;
	int tileRows;
	public short[][] tileData;
	public int currentMap;
	byte[] readBuffer;
	public int entryCount;
	Image[] backImages;
	InputStream mapStream;
	public int imageIndex;
	int imageTilesWide;
	int imageTilesHigh;
	int tileCellX;
	int tileCellY;
	int paddedWidth;
	int paddedHeight;
	/**
	 * Every flag is false, so switching slots always drops the previous background image.
	 */
	private static final boolean[] keepCached = {
		false, false, false, false, false, false, false
	};
	/**
	 * 1400 shorts hold up to 200 seven-short records.
	 */
	public short[] enemyData;
	int objectCount;
	int scrollY = 0;
	int mapType;

	/**
	 * The padded width rounds up to a whole number of tiles, and the padded height rounds (height
	 * - 1) down. For example, width 250 with 16-pixel tiles gives 256 (16 columns), and height 320
	 * gives 304 (19 rows).
	 */
	public TileMap(int width, int height, int size, GameScreen screen)
	{
		this.enemyData = new short[1400];
		this.backImages = new Image[6];
		this.imageTilesWide = 1;
		this.imageTilesHigh = 1;
		this.imageIndex = -1;
		this.readBuffer = new byte[16];
		this.currentMap = -1;

		this.viewWidth = width;
		this.viewHeight = height;
		this.tileSize = size;
		this.paddedWidth = (this.viewWidth - 1) / size + 1;
		this.paddedWidth *= size;
		this.paddedHeight = (this.viewHeight - 1) / size;
		this.paddedHeight *= size;
		this.tileCols = this.paddedWidth / size;
		this.tileRows = this.paddedHeight / size;
		this.tileData = new short[8][225];

		for (int n = 0; n < 6; ++n)
		{
			this.backImages[n] = null;
		}
	}

	/**
	 * b0 is the low byte, read unsigned, and b1 is the high byte, sign-extended. For example, b0 =
	 * -1 (0xFF) and b1 = 1 give 255 + 256 = 511, and a high byte of 0 gives a value from 0 to 255.
	 */
	public short bytesToShort(byte b0, byte b1)
	{
		int n = 0;
		if (b0 >= 0)
		{
			n = b0;
		}
		else
		{
			n = 256 + b0;
		}

		int a = b1 << 8;
		return (short) (n + a);
	}

	/**
	 * The header holds a two-byte count (high byte first), a one-byte map type, a two-byte object
	 * count and six ignored bytes, followed by nine-byte records.
	 */
	public void loadMap(int m)
	{
		if (this.currentMap == m)
		{
			return;
		}
		this.currentMap = m;
		// Index m opens resource m + 1, so m = 0 reads /map1.dat. currentMap is set before
		// reading, so a later call with the same m does not reload.
		this.mapStream = this.getClass().getResourceAsStream("/map" + (m + 1) + ".dat");
		if (null == this.mapStream)
		{
			System.out.println("Could not find map /map" + (m + 1) + ".dat !!!!!!");
		}
		try
		{
			this.mapStream.read(this.readBuffer, 0, 2);
			short enemyCount = bytesToShort(this.readBuffer[1], this.readBuffer[0]);
			System.out.println("cEnemyCount=" + enemyCount);
			this.mapStream.read(this.readBuffer, 0, 1);
			this.mapType = this.readBuffer[0];
			this.mapStream.read(this.readBuffer, 0, 2);
			this.objectCount = bytesToShort(this.readBuffer[1], this.readBuffer[0]);
			this.mapStream.read(this.readBuffer, 0, 6);
			this.entryCount = 0;
			for (int n = 0; n < enemyCount - 1; ++n)
			{
				// Each nine-byte record becomes seven shorts. Bytes 0, 3, 4, 7 and 8 are each read
				// alone as 0 to 255, and the pairs 1-2 and 5-6 are read as 16-bit values with the
				// high byte first.
				this.mapStream.read(this.readBuffer, 0, 9);
				this.enemyData[this.entryCount++] = bytesToShort(this.readBuffer[0], (byte) 0);
				this.enemyData[this.entryCount++] = bytesToShort(this.readBuffer[2], this.readBuffer[1]);
				this.enemyData[this.entryCount++] = bytesToShort(this.readBuffer[3], (byte) 0);
				this.enemyData[this.entryCount++] = bytesToShort(this.readBuffer[4], (byte) 0);
				this.enemyData[this.entryCount++] = bytesToShort(this.readBuffer[6], this.readBuffer[5]);
				this.enemyData[this.entryCount++] = bytesToShort(this.readBuffer[7], (byte) 0);
				this.enemyData[this.entryCount++] = bytesToShort(this.readBuffer[8], (byte) 0);
			}
		}
		catch (IOException ex)
		{
		}
		System.out.println("iNofLayer1111" + this.entryCount);
		// entryCount counted single shorts, so dividing by 7 gives the number of records. For
		// example, 21 shorts give 3, and an IOException keeps whatever was read up to that point.
		this.entryCount /= 7;
	}

	/**
	 * m only selects the cache slot. The image depends on chapter % 3: 0 uses back1.png, 1 uses
	 * back2.png and 2 uses back3.png. scrollY is set to paddedHeight minus 60 or minus 280.
	 */
	void loadBackground(int m)
	{
		if (this.imageIndex == m)
		{
			return;
		}
		if (this.imageIndex != -1 && !keepCached[this.imageIndex])
		{
			this.backImages[this.imageIndex] = null;
		}
		this.imageIndex = m;
		if (this.backImages[this.imageIndex] != null)
		{
			return;
		}
		try
		{
			if (BattleScene.chapter % 3 == 0)
			{
				this.backImages[this.imageIndex] = null;
				try
				{
					if (this.backImages[this.imageIndex] == null)
					{
						this.backImages[this.imageIndex] = Image.createImage("/back1.png");
						this.scrollY = this.paddedHeight - 60;
					}
				}
				catch (IOException ex)
				{
				}
			}
			else if (BattleScene.chapter % 3 == 1)
			{
				this.backImages[this.imageIndex] = null;
				try
				{
					if (this.backImages[this.imageIndex] == null)
					{
						this.backImages[this.imageIndex] = Image.createImage("/back2.png");
						this.scrollY = this.paddedHeight - 60;
					}
				}
				catch (IOException ex3)
				{
				}
			}
			else if (BattleScene.chapter % 3 == 2)
			{
				this.backImages[this.imageIndex] = null;
				try
				{
					if (this.backImages[this.imageIndex] == null)
					{
						this.backImages[this.imageIndex] = Image.createImage("/back3.png");
						this.scrollY = this.paddedHeight - 280;
						System.out.println("iScrollHe" + this.paddedHeight);
					}
				}
				catch (IOException ex4)
				{
					ex4.printStackTrace();
				}
			}
		}
		catch (Exception ex2)
		{
			System.out.println("LoadTiles Exception: " + ex2);
		}
		// Adding 10 before dividing counts a partly covered tile row. For example, a
		// 310-pixel-high image with 16-pixel tiles gives (310 + 10) / 16 = 20.
		this.imageTilesWide = this.backImages[this.imageIndex].getWidth() / this.tileSize;
		this.imageTilesHigh = (this.backImages[this.imageIndex].getHeight() + 10) / this.tileSize;
	}

	/**
	 * The image is moved up and left by the position within one wrap of the grid, and a second
	 * copy is drawn paddedHeight lower to fill the gap. For example, tileY 21 with 19 rows,
	 * 16-pixel tiles and offsetY 5 gives y = n2 - 37, and the second copy goes at n2 + 267.
	 */
	public void drawBackground(Graphics g, int n, int n2)
	{
		g.setClip(n, n2, this.viewWidth, this.viewHeight);
		int x = n + (-(this.tileX % this.tileCols) * this.tileSize - this.offsetX);
		int y = n2 + (-(this.tileY % this.tileRows) * this.tileSize - this.offsetY);
		g.drawImage(this.backImages[this.imageIndex], x, y, 0);
		y += this.paddedHeight;
		g.drawImage(this.backImages[this.imageIndex], x, y, 0);
	}

	/**
	 * Pixel coordinates are split into a tile index and a remainder. For example, i = 37 with
	 * 16-pixel tiles gives tileX 2 and offsetX 5.
	 */
	public void setScrollPosition(int i, int j)
	{
		this.offsetX = i % this.tileSize;
		this.offsetY = j % this.tileSize;
		this.tileX = i / this.tileSize;
		this.tileY = j / this.tileSize;
		this.tileCellX = i / this.tileSize;
		this.tileCellY = j / this.tileSize;
		int k = this.tileCellX % this.tileCols;
		int l = this.tileCellY % this.tileRows;
		for (int j2 = 0; j2 < this.tileRows; ++j2)
		{
			for (int i2 = 0; i2 < this.tileCols; ++i2)
			{
				++k;
				k %= this.tileCols;
			}
			++l;
			l %= this.tileRows;
		}
	}

	/**
	 * Moves the view up by n pixels. Whenever offsetY goes negative, it borrows one tile and
	 * decrements tileY. For example, offsetY 3, n = 5 and 16-pixel tiles give -2, then 14 with
	 * tileY one less. At tileY 0 the offset is held at 0.
	 */
	void scroll(int n)
	{
		this.offsetY -= n;

		while (this.offsetY < 0)
		{
			this.offsetY += this.tileSize;
			if (this.tileY > 0)
			{
				--this.tileY;
				// The first time tileY reaches 84 in chapter 0, three BattleScene tip flags are
				// set, and tipShown keeps this from happening again.
				if (this.tileY == 84 && !BattleScene.tipShown && BattleScene.chapter == 0)
				{
					BattleScene.tipShown = true;
					BattleScene.showingTip = true;
					BattleScene.holdForTip = true;
				}
			}
			else
			{
				this.offsetY = 0;
			}
		}
	}
}
