/*
 * Cross-shaped bomb blast: start measures how far it spreads along four horizontal directions, and
 * update re-marks those cells as kind 2 in World for 17 ticks and clears type-6 blocks once.
 * blastDirection tells an actor which arm of the cross it is on.
 */
package unnamed;

public class Flame {
	public Flame(World world) {
		this.world = world;
		active = false;
	}

	public void start(int sx, int sy, int sz, int r) {
		x = sx;
		y = sy;
		z = sz;
		step = 0;
		active = true;
		reach = r;
		// calculate the extent of the bomb blast toward the 4 cardinal
		// directions.
		// this iteratively checks if the distance is equal or beyond the
		// range.
		extentNegZ = 0;
		extentPosZ = 0;
		extentNegX = 0;
		extentPosX = 0;
		extentNegX = 0;
		// Each do-while counts at least 1 and stops at the first solid cell or at reach, so the
		// extent includes the solid cell it hit: with reach 3 and a wall at sx-2, extentNegX is 2.
		do {
			extentNegX++;
		} while (!world.isSolid(sx - extentNegX, sy, sz) && extentNegX < reach);
		extentPosX = 0;
		do {
			extentPosX++;
		} while (!world.isSolid(sx + extentPosX, sy, sz) && extentPosX < reach);
		extentNegZ = 0;
		do {
			extentNegZ++;
		} while (!world.isSolid(sx, sy, sz - extentNegZ) && extentNegZ < reach);
		extentPosZ = 0;
		do {
			extentPosZ++;
		} while (!world.isSolid(sx, sy, sz + extentPosZ) && extentPosZ < reach);
	}

	public void update() {
		// Clears over the full reach, not the extents, so every mark from the previous tick is
		// gone before re-adding.
		for (int i = 0; i <= reach; i++) {
			world.removeObject(x + i, y, z, 2);
			world.removeObject(x - i, y, z, 2);
			world.removeObject(x, y, z + i, 2);
			world.removeObject(x, y, z - i, 2);
		}
		step++;
		// Steps 1 to 17 keep the cross marked; the update that reaches step 18 leaves it cleared
		// and deactivates the flame.
		if (step < 18) {
			for (int i = 0; i <= reach; i++) {
				if (i <= extentPosX)
					world.addObject(x + i, y, z, 2);
				if (i <= extentNegX)
					world.addObject(x - i, y, z, 2);
				if (i <= extentPosZ)
					world.addObject(x, y, z + i, 2);
				if (i <= extentNegZ)
					world.addObject(x, y, z - i, 2);
				// On step 4 only, type-6 blocks at the centre and within the extents become 0,
				// including a block that stopped an extent.
				if (step == 4) {
					if (world.getBlock(x, y, z) == 6)
						world.blocks[y][z][x] = 0;
					if (i <= extentPosX) {
						if (world.getBlock(x + i, y, z) == 6)
							world.blocks[y][z][x + i] = 0;
					}
					if (i <= extentNegX) {
						if (world.getBlock(x - i, y, z) == 6)
							world.blocks[y][z][x - i] = 0;
					}
					if (i <= extentPosZ) {
						if (world.getBlock(x, y, z + i) == 6)
							world.blocks[y][z + i][x] = 0;
					}
					if (i <= extentNegZ) {
						if (world.getBlock(x, y, z - i) == 6)
							world.blocks[y][z - i][x] = 0;
					}
				}
			}
		} else
			active = false;
	}

	// get the direction of the cell that contains the flame.
	public int blastDirection(int sx, int sy, int sz) {
		// Returns 5 at the centre, 1 or 3 on the +X or -X arm, 2 or 4 on the +Z or -Z arm, and 0
		// elsewhere; arms are bounded by reach, not by the measured extents.
		if (y == sy) {
			if (z == sz) {
				if (x == sx) {
					return 5;
				} else if (sx >= x - reach && sx < x) {
					return 3;
				} else if (sx <= x + reach && sx > x) {
					return 1;
				}
				return 0;
			} else if (x == sx) {
				if (sz >= z - reach && sz < z) {
					return 4;
				} else if (sz <= z + reach && sz > z) {
					return 2;
				}
				return 0;
			}
		}
		return 0;
	}

	public int x, y, z, step, reach, extentPosX, extentNegX, extentNegZ,
			extentPosZ;
	public World world;
	public boolean active = false;
}
