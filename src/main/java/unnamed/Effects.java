package unnamed;

import CysaTec.CysaTecMain;

// sound and vibration for the actors
public class Effects {
	public static void playSound(int effect) {
		GameCanvas.playEffect(effect);
	}

	public static void vibrate(int strength, long ms) {
		if (CysaTecMain.effectsOn)
			CysaTecMain.display.vibrate((int) ms);
	}
}
