// Holds the Battler the game uses
public final class Leveler {
	static Battler instance;

	static void setListener(Battler b) {
		instance = b;
	}
}
