// Runs the start-up load (job 0) or a map load (job 1) on a background thread: state 0 idle, 1 running, 2 done
public final class LoadingScreen implements Runnable {
	static int state;
	private final int job;

	private LoadingScreen(int job) {
		this.job = job;
	}

	/**
	 * Job 0 loads the game data and any other number loads a map. state is shared, so a second
	 * begin overwrites the first one's state.
	 */
	static void begin(int n) {
		state = 1;
		new Thread(new LoadingScreen(n)).start();
	}

	public void run() {
		try {
			Thread.sleep(100); // let the frame that asked for the load finish with the old map first
		} catch (InterruptedException e) {
		}
		if (job == 0) {
			Leveler.battler.loadGameData();
		} else {
			Leveler.battler.loadMap();
		}
		state = 2;
	}
}
