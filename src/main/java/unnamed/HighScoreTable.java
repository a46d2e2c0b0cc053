/*
 * Keeps seven name entries and seven scores in ascending order, with the scores stored from index
 * 5 of a 12-slot array so that index i of the public getters maps to slot 5 + i. A new entry
 * overwrites the lowest slot and is then bubbled upward.
 */
package unnamed;

public class HighScoreTable
{

	public int slotCount = 7;
	private int nameSlots;
	private int scoreOffset = 5;
	private int nameOffset = 0;
	private int totalSlots;
	public int[] scores;
	public String[] names;

	public HighScoreTable()
	{
		totalSlots = scoreOffset + this.slotCount;
		nameSlots = nameOffset + this.slotCount;

		this.names = new String[nameSlots];
		this.scores = new int[totalSlots];
		for (int k = 0; k < nameSlots; k++)
		{
			this.names[k] = "AAA";
		}
		for (int k = 0; k < totalSlots; k++)
		{
			this.scores[k] = 0;
		}
	}

	public void clear()
	{
	}

	void insert(int i, String s)
	{
		if (!this.qualifies(i))
		{
			return;
		}
		// Overwrites the lowest entry. Names are moved in step with scores so each pair stays
		// together.
		this.scores[this.scoreOffset] = i;
		this.names[this.nameOffset] = s;
		int j = nameOffset;
		for (int k = scoreOffset; k < totalSlots - 1;
			k++, j++)
		{
			// The bubble stops at the first neighbour that is not smaller: with scores 0, 10, 20
			// in slots 5 to 7, inserting 15 swaps past 10 into slot 6 and then stops, because
			// setting k to totalSlots ends the loop.
			if (this.scores[k + 1] < this.scores[k])
			{
				int m = this.scores[k];
				this.scores[k] = this.scores[k + 1];
				this.scores[k + 1] = m;
				String s1 = this.names[j];
				this.names[j] = this.names[j + 1];
				this.names[j + 1] = s1;
			}
			else
			{
				k = totalSlots;
			}
		}
	}

	public String getName(int i)
	{
		return this.names[nameOffset + i];
	}

	public int getScore(int i)
	{
		return this.scores[scoreOffset + i];
	}

	/**
	 * Indexes the whole array, including the five slots before scoreOffset.
	 */
	int rawScore(int i)
	{
		return this.scores[i];
	}

	boolean qualifies(int i)
	{
		return false;
	}
}
