/*
 * Short-lived actor of kind 1: ignite places it and raises World.explosionCount, and update runs
 * physics and ages it, ending at age 49 or on a tile holding a kind-2 object.
 */
package unnamed;

public class Explosion extends Actor {
	public int age;
	public boolean active;

	public Explosion(World world) {
		init(world, 0, 0, 0);
		active = false;
		kind = 1;// metadata
	}

	public void update() {
		updatePhysics();
		age++;
		if (age >= 49 || world.hasObject(tileX, tileY, tileZ, 2)) {
			age = 49;
			active = false;
			world.explosionCount--;
		}
	}

	public boolean isFinished() {
		return age == 49;
	}

	public void setPosition(int x, int y, int z) {
		tryMove(x, y, z);
	}

	public void ignite(int x, int y, int z) {
		if (tryMove(x, y, z)) {
			age = 0;
			active = true;
			velX = 0;
			velY = 0;
			velZ = 0;
		}
		world.explosionCount++;
	}
}
