package unnamed;

import java.util.Random;

// the cells of a board, what stands in them and the rules the actors ask for.
public class World {
	// block types, blocks[y][z][x]
	public byte[][][] blocks;
	// which kinds of objects stand in each cell, one bit a kind
	public byte[][][] objects;
	public int frame;
	// bombs alive
	public int explosionCount;
	// the elevators
	public Elevator[] elevators;
	public int elevatorCount;
	// the pieces of the broken player
	public Actor[] pieces = new Actor[6];
	public int[] pieceTimers = new int[6];
	public Random random = new Random();

	/**
	 * Every layer and row is taken to have the size of layer 0, row 0.
	 */
	public boolean inside(int x, int y, int z) {
		return y >= 0 && y < blocks.length && z >= 0 && z < blocks[0].length
				&& x >= 0 && x < blocks[0][0].length;
	}

	public int getBlock(int x, int y, int z) {
		// Cells off the board read as empty, so the edges and the space below are open and actors
		// can fall out.
		return inside(x, y, z) ? blocks[y][z][x] : 0;
	}

	// what an actor can stand on and what stops a blast
	public boolean isSolid(int x, int y, int z) {
		int c = getBlock(x, y, z);
		// Blocks 1 to 6 and 18 bear weight; items and the shaft (17) do not.
		return (c >= 1 && c <= 6) || c == 18;
	}

	// top of the highest floor at or below the point, in fixed point
	public int floorHeight(int x, int y, int z) {
		// -1 << 20 means no floor, and the scan stops at the first solid block. A point at y =
		// 2600 over solid tile 1 gives (1 + 1) << 10 = 2048.
		int tx = x >> 10, tz = z >> 10, f = -1 << 20;
		for (int ty = y >> 10; ty >= 0 && f < 0; ty--)
			if (isSolid(tx, ty, tz))
				f = (ty + 1) << 10;
		for (int i = 0; i < elevatorCount; i++) {
			Elevator e = elevators[i];
			int top = e.fixedY + 512;
			// An elevator counts only if its top is at or below the point and above the block
			// floor already found.
			if (e.tileX == tx && e.tileZ == tz && top <= y && top > f)
				f = top;
		}
		return f;
	}

	// the block under the actor's cell
	public int surfaceType(int x, int y, int z) {
		return getBlock(x >> 10, (y >> 10) - 1, z >> 10);
	}

	public void addObject(int x, int y, int z, int kind) {
		// The kind picks a bit, so kinds 0 to 7 fit the byte. Cells off the board are ignored.
		if (inside(x, y, z))
			objects[y][z][x] |= 1 << kind;
	}

	public void removeObject(int x, int y, int z, int kind) {
		if (inside(x, y, z))
			objects[y][z][x] &= ~(1 << kind);
	}

	public boolean hasObject(int x, int y, int z, int kind) {
		return inside(x, y, z) && (objects[y][z][x] & (1 << kind)) != 0;
	}

	// the player breaks: its pieces fly off from where it was
	public void onPlayerShocked(Player p) {
		for (int i = 0; i < pieces.length; i++) {
			pieces[i] = new Actor();
			pieces[i].kind = 5;
			pieces[i].copyFrom(p);
			// % keeps the sign, so sideways speeds run from -199 to 199 and upward speeds from 150
			// to 299.
			pieces[i].velX = random.nextInt() % 200;
			pieces[i].velY = 150 + Math.abs(random.nextInt() % 150);
			pieces[i].velZ = random.nextInt() % 200;
			pieceTimers[i] = 0;
		}
	}
}
