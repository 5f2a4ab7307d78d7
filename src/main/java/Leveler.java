// Holds the Battler the game uses
public final class Leveler {
	/**
	 * This must be set before LoadingScreen.begin, because the load thread calls through it.
	 */
	static Battler battler;

	static void setBattler(Battler b) {
		battler = b;
	}
}
