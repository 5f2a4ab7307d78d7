// A node of the game's state tree
public final class StateInfo {
	private final StateInfo parent;

	public StateInfo(StateInfo parent) {
		this.parent = parent;
	}

	public static StateInfo parentOf(StateInfo s) {
		return s.parent;
	}
}
