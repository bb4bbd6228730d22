/*
 * Maps integer codes 0 through 5 to entry/exit states; valueOf(int) scans all constants and
 * returns null for any other code, such as 6.
 */
package jp.fenroria.maritime.ui.operations;

public enum EntryExit {
	OutSide(0),
	StartIn(1),
	Start(2),
	StopIn(3),
	Stop(4),
	Passed(5);
	private final int id;
	private EntryExit(int value)
	{
		this.id = value;
	}
	private int getId() {
		return this.id;
	}
	public static EntryExit valueOf(int value)
	{
		for(EntryExit entryExit: EntryExit.values())
		{
			if (entryExit.getId() == value)
			{
				return entryExit;
			}
		}
		return null;
	}
}
