// Scene loading and fight set-up, implemented by BattleScene
public interface Battler {
	Actor applyLevel(Actor actor, int level, boolean useRandomness);

	void layoutFight();

	/**
	 * LoadingScreen calls this and loadMap on its own thread, not on the frame thread.
	 */
	void loadGameData();

	void loadMap();
}
