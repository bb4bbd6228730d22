/*
 * Maps integer codes 0, 100, 110 and 120 to directions; valueOf(int) scans all constants and
 * returns null for any other code.
 */
package jp.fenroria.maritime.ui.operations;

public enum Direction {
	Unknown(0),
	Via(100),
	Departure(110),
	Arrival(120);
	private final int id;
	private Direction(int value)
	{
		this.id = value;
	}
	private int getId() {
		return this.id;
	}
	public static Direction valueOf(int value)
	{
		for(Direction direction: Direction.values())
		{
			if (direction.getId() == value)
			{
				return direction;
			}
		}
		return null;
	}
}
