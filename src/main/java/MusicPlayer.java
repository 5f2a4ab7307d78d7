/*
 * Keeps one entry of ResourceLoader.sounds playing at a time, chosen by index. It remembers the
 * current track, loop count and volume so that setVolume can restart the same track at the new
 * level. play stops and frees the previous player before configuring the next one, and exceptions
 * are swallowed, so a failure ends in silence rather than an error.
 */
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MusicPlayer {
	// Set while the volume is above zero; playback only starts when it is set
	public static boolean soundOn = false;

	/**
	 * Taken afresh from each player that is started.
	 */
	private static VolumeControl volumeControl;
	private static int volume;
	/**
	 * Starts at 0, so the first play first stops track 0.
	 */
	private static int currentTrack = 0;
	private static int loopCount = -1;

	public static void play(int index, int loops) {
		MusicPlayer.loopCount = loops;
		// This lookup sits outside the try, so a bad index throws out of play.
		Player nextPlayer = (Player) ResourceLoader.sounds.elementAt(index);

		try {
			Player oldPlayer = (Player) ResourceLoader.sounds
					.elementAt(currentTrack);
			try {
				// A separate catch, so a failure stopping the old player does not prevent the new
				// one from being set up.
				oldPlayer.stop();
				oldPlayer.deallocate();
			} catch (Exception e) {
			}

			nextPlayer.setLoopCount(loopCount);
			// Updated even while sound is off, so a later setVolume restarts the right track.
			currentTrack = index;

			if (!soundOn)
				return;

			volumeControl = (VolumeControl) nextPlayer
					.getControl("VolumeControl");
			volumeControl.setLevel(volume);
			nextPlayer.start();
		} catch (Exception e) {
		}
	}

	public static void stopAll() {
		Player player = null;
		try {
			// A single try wraps the loop, so the first failure leaves the remaining players
			// untouched.
			for (int i = 0; i < ResourceLoader.sounds.size(); i++) {
				player = (Player) ResourceLoader.sounds.elementAt(i);
				player.stop();
				player.deallocate();
			}
		} catch (Exception e) {
		}
	}

	public static void setVolume(int level) {
		volume = level;
		// Level 0 turns sound off: play then stops the current track and returns before starting
		// it.
		if (level == 0) {
			soundOn = false;
		} else {
			soundOn = true;
		}
		play(currentTrack, loopCount);
	}

	public static int getVolume() {
		return volume;
	}
}
