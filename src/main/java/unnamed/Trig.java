/*
 * Looks up integer sine and cosine for whole degrees by folding any angle into 0 to 90 and reading
 * a 91-entry table whose largest value is 10000.
 */
package unnamed;

public class Trig
{

	public static int[] sineTable =
	{
		0, 174, 348, 523, 697, 871, 1045, 1218, 1391, 1564, 1736, 1908, 2079, 2249, 2419, 2588,
		2756, 2923, 3090, 3255, 3420, 3583, 3746, 3907, 4067, 4226, 4383, 4539, 4694, 4848, 5000, 5150,
		5299, 5446, 5591, 5735, 5877, 6018, 6156, 6293, 6427, 6560, 6691, 6819, 6946, 7071, 7193, 7313,
		7431, 7547, 7660, 7771, 7880, 7986, 8090, 8191, 8290, 8386, 8480, 8571, 8660, 8746, 8829, 8910,
		8987, 9063, 9135, 9205, 9271, 9335, 9396, 9455, 9510, 9563, 9612, 9659, 9702, 9743, 9781, 9816,
		9848, 9876, 9902, 9925, 9945, 9961, 9975, 9986, 9993, 9998, 10000
	};

	public static int sin(int deg)
	{
		// Java's % keeps the sign, so adding 360 brings negatives into range. For -360 this gives
		// 360, which the next check reduces to 0.
		int v = (deg < 0) ? (deg % 360 + 360) : deg;
		if (v >= 360)
		{ // first norm
			v = v % 360;
		}
		int sign = 1;
		if (v >= 180)
		{ // second norm
			// Angles from 180 to 359 repeat the first half with the opposite sign. For example,
			// -30 becomes 330, then 150 with sign -1, then 30, giving -sineTable[30] = -5000.
			v = v % 180;
			sign = -1;
		}
		if (v > 90)
		{ // third norm
			v = 180 - v;
		}
		return sign * sineTable[v];
	}

	public static int cos(int deg)
	{
		int v = (deg < 0) ? (deg % 360 + 360) : deg;
		if (v >= 360)
		{ // first norm
			v = v % 360;
		}
		int sign = 1;
		if (v >= 180)
		{ // second norm
			v = v % 180;
			sign = -1;
		}
		int r;
		// Past 90 the result mirrors with a negative sign. For example, 120 gives -sineTable[30],
		// and 200 becomes 20 with sign -1, giving -sineTable[70].
		if (v > 90)
		{ // third norm
			r = -sineTable[v - 90];
		}
		else
		{
			r = sineTable[90 - v];
		}
		return sign * r;
	}
}
