package unnamed;

// angles in 256ths of a turn, results scaled by 1024
public class Trig {
	static int[] sine = new int[256];
	static {
		for (int i = 0; i < 256; i++)
			sine[i] = (int) Math.floor(Math.sin(i * Math.PI / 128) * 1024 + 0.5);
	}

	public static int sin(int a) {
		return sine[a & 255];
	}

	public static int cos(int a) {
		return sine[(a + 64) & 255];
	}

	// the angle that points along (dx, dz)
	public static int angle(int dx, int dz) {
		int best = 0;
		long least = Long.MAX_VALUE;
		for (int a = 0; a < 256; a++) {
			long across = Math.abs((long) dz * cos(a) - (long) dx * sin(a));
			if ((long) dx * cos(a) + (long) dz * sin(a) >= 0 && across < least) {
				least = across;
				best = a;
			}
		}
		return best;
	}
}
