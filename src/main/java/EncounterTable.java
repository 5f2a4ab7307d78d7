import java.util.Vector;

public final class EncounterTable implements Layout{
	private static Vector pendingQueue = new Vector();
	private static String selectedName;
	private static int state;
	private static int selectedIndex;
	private static String[] options;
	private static int threshold;
	private static int rate;
	public static void pickEncounter()
	{
		state = -1;
		selectedName = null;
		for (int i = 1; i < pendingQueue.size(); i += 2)
			{
				if (GameUtil.unboxInt((Integer)pendingQueue.elementAt(i)) == 1)
					{
						pendingQueue.setElementAt(GameUtil.boxInt(0), i);
						selectedName = (String)pendingQueue.elementAt(i-1);
						break;
					}
			}
		if (selectedName == null)
			{
				return;
			}
		final int choiceB = GameUtil.randomRange(0, 100);
		final Actor lb = Actor.findByName(selectedName);
		Actor2[] lcs = Actor.getAllSkills(lb);
		if (lcs != null && choiceB <= threshold)
			{
				if (choiceB <= threshold)
					{
						state = 1;
						selectedIndex = lcs[GameUtil.randomRange(0, lcs.length-1)].index;
					}
			}
		else
			{
				state = 0;
			}
		String[] names = Actor.getRosterNames();
		if (state == 0)
			{
				options = new String[1];
				final int last = GameUtil.randomRange(0, names.length-1);
				options[0] = names[last];
			}
		if (state == 1)
			{
		final Actor2 lc = Actor2.byIndex(selectedIndex);
				options = new String[lc.area < 3 ? 1 : names.length];
				if (options.length == 1)
				{
				int last = GameUtil.randomRange(0, names.length-1);
				options[0] = names[last];
				return;
				}
			for (int i = 0; i < names.length; i++)
			{
				options[i] = names[i];
			}
			}
	}
	public static void setThreshold(int num)
	{
		threshold = num;
	}
	public static void resetPool()
	{
		selectedIndex = -1;
		state = -1;
		pendingQueue.removeAllElements();
		for (int i = 0; i < Actor.enemyNames.length; i++)
			{
				int index;
				if ((index = pendingQueue.indexOf(Actor.enemyNames[i])) == -1)
					{
						pendingQueue.addElement(Actor.enemyNames[i]);
						pendingQueue.addElement(GameUtil.boxInt(1));
					}
				else
					{
						pendingQueue.setElementAt(GameUtil.boxInt(1), index + 1);
					}
			}
	}
	public static String getSelectedName()
	{
		return selectedName;
	}
	public static String[] getOptions()
	{
		return options;
	}
	public static int getState()
	{
		return state;
	}
	public static Actor2 getSelectedStage()
	{
		return Actor2.byIndex(selectedIndex);
	}
	public static void setRate(int newRate)
	{
		EncounterTable.rate = newRate;
	}
	public static boolean rollEncounter()
	{
		boolean result = false;
		if (GameUtil.randomRange(0, 100) < rate)
			{
				result = true;
			}
		if (ScriptRunner.isScriptedBattle)
			{
				result = false;
			}
		return result;
	}
}
