/*
 * Holds a rectangle's position and size, narrowing each int argument to a short.
 */
package unnamed;

public class Spawn
{

	public short posX;
	public short posY;
	public short width;
	public short height;

	public Spawn(int posX, int posY, int width, int height)
	{
		this.posX = (short) posX;
		this.posY = (short) posY;
		this.width = (short) width;
		this.height = (short) height;
	}

	public Spawn()
	{
	}
}
