package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

/**
 * Parses a level blob with DataInputStream, so multi-byte values are big-endian. Sections must
 * appear in this order: spawn layers, blocks, map width and height, animations.
 */
public class LevelData
{

	int blockCount;
	int animationCount;
	int width;
	int height;
	int layerCount;
	short[] layerSizes;
	Spawn[][] layerSpawns;
	FrameSet[] blocks;
	WaveData[] animations;

	public LevelData(byte[] data)
	{
		try
		{
			ByteArrayInputStream arrayStream = new ByteArrayInputStream(data);
			DataInputStream dataStream = new DataInputStream(arrayStream);
			// Read as a signed byte, so the layer count must stay within 0..127.
			layerCount = dataStream.readByte();
			layerSizes = new short[layerCount];
			layerSpawns = new Spawn[layerCount][];

			for (int i = 0; i < layerCount; i++)
			{
				layerSizes[i] = dataStream.readShort();
				layerSpawns[i] = new Spawn[layerSizes[i]];

				for (int j = 0; j < layerSizes[i]; j++)
				{
					layerSpawns[i][j] = new Spawn();
					layerSpawns[i][j].posX = dataStream.readShort();
					layerSpawns[i][j].posY = dataStream.readShort();
					// Spawn width and height take one signed byte each in the data but are stored
					// as shorts.
					layerSpawns[i][j].width = dataStream.readByte();
					layerSpawns[i][j].height = dataStream.readByte();
				}
			}

			blockCount = dataStream.readShort();
			blocks = new FrameSet[blockCount];

			for (int j = 0; j < blockCount; j++)
			{
				byte count = dataStream.readByte();
				blocks[j] = new FrameSet(count);
				FrameSet m = blocks[j];

				for (int n = 0; n < m.count; n++)
				{
					m.rows[n] = dataStream.readByte();
					m.cols[n] = dataStream.readShort();
					m.transforms[n] = dataStream.readByte();
					m.offsetsX[n] = dataStream.readShort();
					m.offsetsY[n] = dataStream.readShort();
				}

				m.flagged = dataStream.readBoolean();

				// The bounds rectangle is present only when the flag byte is true. The outer
				// bounds rectangle always follows.
				if (m.flagged)
				{
					m.bounds.posX = dataStream.readShort();
					m.bounds.posY = dataStream.readShort();
					m.bounds.width = dataStream.readShort();
					m.bounds.height = dataStream.readShort();
				}

				m.outerBounds.posX = dataStream.readShort();
				m.outerBounds.posY = dataStream.readShort();
				m.outerBounds.width = dataStream.readShort();
				m.outerBounds.height = dataStream.readShort();
			}

			// Map width and height are single signed bytes, so each is at most 127.
			width = dataStream.readByte();
			height = dataStream.readByte();
			animationCount = dataStream.readShort();
			animations = new WaveData[animationCount];

			for (int p = 0; p < animationCount; p++)
			{
				byte byteCount = dataStream.readByte();
				animations[p] = new WaveData(byteCount);
				WaveData q = animations[p];

				for (int n = 0; n < q.valueCount; n++)
				{
					q.values[n] = dataStream.readShort();
				}

				q.flags = dataStream.readByte();
				q.enabled = dataStream.readBoolean();
			}

			dataStream.close();
			arrayStream.close();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Leaves every field at its default: counts 0, arrays null.
	 */
	public LevelData()
	{
	}
}
