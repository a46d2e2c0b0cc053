package unnamed;

public class Spawn
{

	public short posX;
	public short posY;
	public short kind;
	public short variant;

	public Spawn(int posX, int posY, int kind, int variant)
	{
		this.posX = (short) posX;
		this.posY = (short) posY;
		this.kind = (short) kind;
		this.variant = (short) variant;
	}

	public Spawn()
	{
	}
}
