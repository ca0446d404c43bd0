/*
 * Computes the floor of an integer square root, bit by bit, without floating point.
 */
package unnamed;

public class FixedMath {
	// integer square root
	public static int sqrt(int n) {
		int r = 0;
		// Keeps each bit from 2^15 down while the square stays at most n, so n=10 gives 3 and
		// negative n gives 0.
		for (int b = 1 << 15; b > 0; b >>= 1)
			if ((long) (r + b) * (r + b) <= n)
				r += b;
		return r;
	}
}
