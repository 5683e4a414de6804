package ca.syberia.packet;

/**
 * Names instruments by their id.
 */
public class Instrument
{
	private Instrument() {
	}

	/** Gets a printable name for an instrument id, made from the id alone. */
	public static String getNameOf(int id)
	{
		return "Inst" + (id & 0xffff);
	}
}
