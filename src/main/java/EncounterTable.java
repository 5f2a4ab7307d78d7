/*
 * Chooses what one enemy does on its turn. resetPool fills pendingQueue with name and flag pairs,
 * one pair per distinct enemy name, each flagged 1. Each pickEnemyAction call takes the first name
 * still flagged 1 and clears that flag. It then rolls against skillChance to choose either a
 * random skill (type 1) or action type 0, and picks targets from the roster. Callers read the
 * outcome through the getters after each pick, while rollEscape separately tests escapeChance.
 */
import java.util.Vector;

public final class EncounterTable implements Layout{
	private static Vector pendingQueue = new Vector();
	private static String selectedName;
	private static int actionType;
	private static int skillIndex;
	private static String[] targetNames;
	private static int skillChance;
	private static int escapeChance;
	public static void pickEnemyAction()
	{
		actionType = -1;
		selectedName = null;
		// Odd indices hold the flags, and each name sits just before its flag. When no flag is 1,
		// selectedName stays null, actionType stays -1 and the method returns early.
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
		final int roll = GameUtil.randomRange(0, 100);
		final Actor enemy = Actor.findByName(selectedName);
		Actor2[] skills = Actor.getAllSkills(enemy);
		// Type 1 needs both a non-null skill list and roll <= skillChance; any other case gives
		// type 0. For example, with skillChance 30 a roll of 30 picks a skill and a roll of 31
		// does not.
		if (skills != null && roll <= skillChance)
			{
				if (roll <= skillChance)
					{
						actionType = 1;
						skillIndex = skills[GameUtil.randomRange(0, skills.length-1)].index;
					}
			}
		else
			{
				actionType = 0;
			}
		String[] names = Actor.getRosterNames();
		if (actionType == 0)
			{
				targetNames = new String[1];
				final int targetIndex = GameUtil.randomRange(0, names.length-1);
				targetNames[0] = names[targetIndex];
			}
		if (actionType == 1)
			{
		final Actor2 skill = Actor2.byIndex(skillIndex);
				// A skill with area below 3 gets one random roster name. Any other skill targets
				// every roster name, in roster order.
				targetNames = new String[skill.area < 3 ? 1 : names.length];
				if (targetNames.length == 1)
				{
				int targetIndex = GameUtil.randomRange(0, names.length-1);
				targetNames[0] = names[targetIndex];
				return;
				}
			for (int i = 0; i < names.length; i++)
			{
				targetNames[i] = names[i];
			}
			}
	}
	public static void setSkillChance(int chance)
	{
		skillChance = chance;
	}
	public static void resetPool()
	{
		skillIndex = -1;
		actionType = -1;
		pendingQueue.removeAllElements();
		for (int i = 0; i < Actor.enemyNames.length; i++)
			{
				int index;
				// When a name appears twice in enemyNames it keeps a single pair, and the second
				// occurrence only sets that pair's flag back to 1.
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
	public static String[] getTargetNames()
	{
		return targetNames;
	}
	public static int getActionType()
	{
		return actionType;
	}
	public static Actor2 getSelectedSkill()
	{
		return Actor2.byIndex(skillIndex);
	}
	public static void setEscapeChance(int newRate)
	{
		EncounterTable.escapeChance = newRate;
	}
	public static boolean rollEscape()
	{
		boolean result = false;
		if (GameUtil.randomRange(0, 100) < escapeChance)
			{
				result = true;
			}
		// In a scripted battle this returns false whatever the roll.
		if (ScriptRunner.isScriptedBattle)
			{
				result = false;
			}
		return result;
	}
}
