/*
 * Holds a short array whose length is fixed at construction, plus a flag word and an enabled
 * switch.
 */
package unnamed;

public class WaveData
{

	int valueCount;
	short[] values;
	int flags;
	boolean enabled;

	public WaveData(int count)
	{
		this.valueCount = count;
		this.values = new short[this.valueCount];
		this.flags = 0;
		this.enabled = false;
	}
}
