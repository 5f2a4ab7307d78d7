/*
 * Chapters hold a name, a state, goals kept as flat string pairs, an end-of-chapter script and
 * reward lists, and the static helpers find them in ResourceLoader.chapters. refresh moves a
 * started chapter to complete (state 2) once every goal is met by held effects. A later refresh
 * ends it (state 3): it removes the goal effects, hands "end" script rows to their speakers, and
 * stores the chapter in rewardChapter while setting Actor.rewardsPending. buildRewardTable and
 * applyRewards then read rewardChapter, so they depend on that refresh having run first.
 */
import java.util.Vector;

public final class Chapter implements Layout
{
    String name        	= null;
    int    unitIndex   	= -1;
    String description	= null;
    // -1 invalid, 0 no, 1 begin, 2 complete, 3 end (see parseState)
    int    state       	= 0;
    Vector requirements	= new Vector(4);
    Vector goals       	= new Vector(8);
    /**
     * Each row is read as: columns 0 to 2 are copied into the speaker's rawScript, column 1 is
     * parsed as the speaker's unit index, and column 4 is matched against "end".
     */
    String[][] script;

    Vector rawScript     	= new Vector(40);

    Vector moneyRewards   	= new Vector(1);
    Vector expRewards     	= new Vector(1);
    Vector itemRewards    	= new Vector(8);

    private static Chapter rewardChapter;

    public Chapter()
{
	
}

        
    /**
     * Scans the whole list without stopping, so the last chapter with a matching name wins;
     * returns null when none matches.
     */
    public static Chapter findByName(String name){
	int i;
	Chapter currentChapter = null;

	for(i = 0; i < ResourceLoader.chapters.size(); i++){
	    if(((Chapter)ResourceLoader.chapters.
		elementAt(i)).name.equals(name)){
		currentChapter = (Chapter)ResourceLoader.chapters.elementAt(i);
	    }
	}
	return currentChapter;
    }

    public static Chapter getByIndex(int index){
	return (Chapter)ResourceLoader.chapters.elementAt(index);
    }

    /**
     * Keeps list order, and keeps any state other than -1, 0 and 3, not only 1 and 2.
     */
    public static Chapter[] getInProgress(){
	int i;
	Vector visibleChapters = new Vector(20);
	Chapter currentChapter = null;

	for(i = 0; i < ResourceLoader.chapters.size(); i++){
	    currentChapter = (Chapter)ResourceLoader.chapters.elementAt(i);
	    // skip invalid, unseen and ended chapters
	    if(currentChapter.state != -1 &&
	       currentChapter.state != 0 &&
	       currentChapter.state != 3)
		visibleChapters.addElement(currentChapter);
	}

	Chapter[] rtn = new Chapter[visibleChapters.size()];
	for(i = 0; i < visibleChapters.size(); i++){
	    rtn[i] = (Chapter)visibleChapters.elementAt(i);
	}

	return rtn;
    }

    public static int getState(Chapter chapter){
	return chapter.state;
    }

    public static void setState(Chapter chapter, int state){
	chapter.state = state;
    }

    public static String getName(Chapter chapter){
	return chapter.name;
    }

    public static String getDescription(Chapter chapter){
	return chapter.description;
    }

    //Goals look like: [[effect index, ammount],...]
    public final int[][] getGoals(){
	int[][] rtn = null;
        // goals alternates effect index and amount as strings; integer division drops an odd
        // trailing element, so ["5","3","7"] gives [[5,3]].
        rtn = new int[this.goals.size()/2][2];
	for(int i = 0; i < this.goals.size()/2; i++){
	    rtn[i][0] = Integer.parseInt((String)this.goals.elementAt(2*i));
	    rtn[i][1] = Integer.parseInt((String)this.goals.elementAt(2*i+1));
	}
	return rtn;
    }

    //Rewards lists look like: [[type,data],...]
    public static int[][] buildRewardTable(){
	// Row type codes are 0 for experience, 1 for money and 2 for items, and items take one row per
	// index/quantity pair. For example, one exp entry and four item entries give three rows.
	int[][] rewards = new int[
	    Chapter.rewardChapter.expRewards.size() +
	    Chapter.rewardChapter.moneyRewards.size() +
	    Chapter.rewardChapter.itemRewards.size()/2][3];
	// Starting at -1 lets each pre-increment fill row 0 first.
	int i, count = -1;
	if(Chapter.rewardChapter.expRewards.size() != 0){
	    rewards[++count][0] = 0;
	    rewards[count][1] = GameUtil.unboxInt((Integer)Chapter.rewardChapter.expRewards.elementAt(0));
	}
	if(Chapter.rewardChapter.moneyRewards.size() != 0){
	    rewards[++count][0] = 1;
	    rewards[count][1] = GameUtil.unboxInt((Integer)Chapter.rewardChapter.moneyRewards.elementAt(0));
	}
	if(Chapter.rewardChapter.itemRewards.size() != 0){
	    for(i = 0; i < Chapter.rewardChapter.itemRewards.size(); i+=2){
		rewards[++count][0] = 2;
		rewards[count][1] = GameUtil.unboxInt((Integer)Chapter.rewardChapter.itemRewards.elementAt(i));
		rewards[count][2] = GameUtil.unboxInt((Integer)Chapter.rewardChapter.itemRewards.elementAt(i+1));
	    }
	}
	
	return rewards;
    }

    public static void applyRewards(){
	//Apply experience
	if(Chapter.rewardChapter.expRewards.size() != 0){
	    int amt = GameUtil.unboxInt((Integer)Chapter.rewardChapter.expRewards.elementAt(0));
	    String memberName = null;
	    for(int i = 0; i < Actor.roster.size(); i++){
		memberName = (String)Actor.roster.elementAt(i);
		// Every roster member gets the full amount, and levelUp runs after each addition.
		Actor.setIntAttribute(Actor.findByName(memberName),"nowexp", Actor.getIntAttribute(Actor.findByName(memberName),"nowexp") + amt);
		Actor.levelUp(memberName);
	    }
	}

	//Apply money
	if(Chapter.rewardChapter.moneyRewards.size() != 0){
	    int amt = Actor.getIntAttribute(
		ResourceLoader.units[0],"money");
	    amt = amt + GameUtil.unboxInt((Integer)Chapter.rewardChapter.moneyRewards.elementAt(0));
	    // Money is capped, so 99990 plus a reward of 20 is stored as 99999.
	    if (amt > 99999){
		amt = 99999;
	    }
	    Actor.setIntAttribute(ResourceLoader.units[0],"money", amt);
	}
	
	// The local reference keeps the item pairs usable after the fields are set to null below.
	Vector items = Chapter.rewardChapter.itemRewards;

	//Dereference rewards lists

	Chapter.rewardChapter.expRewards = null;
	Chapter.rewardChapter.moneyRewards = null;
	Chapter.rewardChapter.itemRewards = null;
	for(int i = 0; i < items.size(); i+=2)
	    Actor.addGlobalEffects(Effect.getByIndex(GameUtil.unboxInt((Integer)items.elementAt(i))), GameUtil.unboxInt((Integer)items.elementAt(i+1)));
    }

    static void refresh(Chapter chapter){
	int i,finishedCount;
	Effect goalItem;
	Vector heldItems;
	int count;
	int[][] goals;

	// Unstarted (0) and invalid (-1) chapters are left unchanged.
	if(chapter.state <= 0) return;

	// A chapter with no goals ends at once. Otherwise, state 2 set by an earlier refresh ends the
	// chapter on this call.
	if(chapter.goals.size() == 0 || chapter.state == 2){
	    chapter.state = 3;
	    goals = chapter.getGoals();
	    int speakerIndex = -1;

	    for(i = 0; i < goals.length; i++){
		// Takes each goal's required amount of its effect back from the global effects.
		Actor.removeGlobalEffects(Effect.getByIndex(goals[i][0]),
					  goals[i][1]);
	    }
	    for(i = 0; i < chapter.script.length; i++){
		if(chapter.script[i][4].equals("end")){
		    speakerIndex = Integer.parseInt(chapter.script[i][1]);
		    // The speaker index comes from the row's column 1.
		    Actor.addOffset(ResourceLoader.units[speakerIndex]);
		    ResourceLoader.units[speakerIndex].rawScript.
			addElement(chapter.script[i][0]);

		    ResourceLoader.units[speakerIndex].rawScript.
			addElement(chapter.script[i][1]);
		    ResourceLoader.units[speakerIndex].rawScript.
			addElement(chapter.script[i][2]);
		    Actor.buildScript(ResourceLoader.units[speakerIndex]);
		}
	    }


	    // Rewards are only flagged when at least one reward list is non-empty.
	    if(chapter.moneyRewards.size() != 0 ||
	       chapter.expRewards.size() != 0 ||
	       chapter.itemRewards.size() != 0){

		Chapter.rewardChapter = chapter;
		Actor.rewardsPending = true;
	    }

	    chapter.script = null;
	    chapter.description = null;
	    chapter.requirements = null;
	    chapter.goals = null;
	    return;
	}
	else{
	    finishedCount = 0;
	    goals = chapter.getGoals();
	    for(i = 0; i < goals.length; i++){
		goalItem = Effect.getByIndex(goals[i][0]);
		// Element 1 of the returned vector is read as the held count; an empty result counts as 0.
		heldItems = Actor.getEffectsByName(Effect.getStringAttribute(goalItem, "name"));
		count = 0;
		if(heldItems.size() != 0) count = GameUtil.unboxInt
				       ((Integer)heldItems.elementAt(1));
		if(count >= goals[i][1]) finishedCount++;
	    }
	    // Only when every goal's held count reaches its amount does the state become 2; for
	    // example, holding 2 of a goal that needs 3 keeps it unchanged.
	    if(finishedCount >= goals.length)
		chapter.state = 2;
	}
    }

    /**
     * Any unrecognised string maps to -1, the invalid state.
     */
    static int parseState(String state){
	if (state.equals("no")) return 0;
	if (state.equals("begin")) return 1;
	if (state.equals("complete")) return 2;
	if (state.equals("end")) return 3;
	return -1;
    }
}
