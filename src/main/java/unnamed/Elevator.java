/*
 * Shuttles a platform one 48-unit step per update along a vertical run of type-17 blocks,
 * reversing when the next cell is not 17, and keeps itself registered in World as kind 4 at its
 * current tile.
 */
package unnamed;

// the elevator moves up and down along a column of elevator blocks (type 17).
public class Elevator {
	public int fixedX;
	public int fixedY;
	public int fixedZ;
	public int tileX;
	public int tileY;
	public int tileZ;
	public int direction;
	public World world;

	public Elevator(World world, int x, int y, int z) {
		this.world = world;
		direction = 0;
		tileX = x;
		tileY = y;
		tileZ = z;
		fixedX = (x << 10) + 512;
		fixedY = (y << 10) + 512;
		fixedZ = (z << 10) + 512;
	}

	/**
	 * Direction 0 climbs while the cell just past the top edge plus 48 is type 17, and direction 1
	 * descends; when the test fails, only the direction flips that tick.
	 */
	public void update() {
		final int speed = 48;
		world.removeObject(tileX, tileY, tileZ, 4);
		switch (direction) {
		case 0:
			if (world.getBlock(fixedX >> 10, (fixedY + 512 + speed) >> 10,
					fixedZ >> 10) == 17)
				fixedY += speed;
			else
				direction = 1;
			break;
		case 1:
			if (world.getBlock(fixedX >> 10, (fixedY - 512 + speed) >> 10,
					fixedZ >> 10) == 17)
				fixedY -= speed;
			else
				direction = 0;
			break;
		default:
			break;
		}
		tileX = fixedX >> 10;
		tileY = fixedY >> 10;
		tileZ = fixedZ >> 10;
		world.addObject(tileX, tileY, tileZ, 4);
	}
}
