/*
 * Moves a point-sized body through a tile grid in fixed-point units, where one tile spans 1024,
 * and keeps its tile registered in World under its kind code. updatePhysics handles floor contact,
 * slide cells, friction, the trampoline and the speed clamp, then passes the new position to
 * setPosition, which here goes straight to tryMove. tryMove unregisters the actor, probes one
 * cell, then either commits the move or bounces, and re-registers it, so the tile fields always
 * match World's registry.
 */
package unnamed;

public class Actor {
	public int posX;
	public int posY;
	public int posZ;
	public int velX;
	public int velY;
	public int velZ;
	public int tileX;
	public int tileY;
	public int tileZ;
	public int kind;
	public World world;
	public boolean onGround;
	public int cellType;

	public static int maxSpeed = 300;

	public void init(World world, int x, int y, int z) {
		tileX = x;
		tileY = y;
		tileZ = z;

		// Tile index to fixed point, plus half a tile to centre the actor: tile 3 gives 3*1024+512
		// = 3584.
		posX = tileX << 10;
		posY = tileY << 10;
		posZ = tileZ << 10;

		posX += 512;
		posY += 512;
		posZ += 512;

		velX = 0;
		velY = 0;
		velZ = 0;
		this.world = world;
	}

	/**
	 * Copies tiles, position, velocity and world only; kind, onGround and cellType keep their own
	 * values.
	 */
	public void copyFrom(Actor a) {
		tileX = a.tileX;
		tileY = a.tileY;
		tileZ = a.tileZ;
		posX = a.posX;
		posY = a.posY;
		posZ = a.posZ;
		velX = a.velX;
		velY = a.velY;
		velZ = a.velZ;
		world = a.world;
	}

	public void update() {
		updatePhysics();
	}

	public void updatePhysics() {
		final int friction = 8;
		onGround = true;
		int f = world.floorHeight(posX, posY, posZ);
		cellType = world.surfaceType(posX, posY, posZ);
		// Three bands by floor height f against posY: above posY-128 bounces, below posY-512 falls
		// with gravity 48 per tick, otherwise the actor stands at f+512; with posY 2048, f 1600
		// snaps posY to 2112 and f 1400 falls.
		if (f > posY - 128) {
			velX = -velX / 2;
			velY = -velY / 2;
			velZ = -velZ / 2;
		} else if (f < posY - 512) {
			velY -= 48;
			onGround = false;
		} else {
			velY = 0;
			posY = f + 512;
		}
		// slide
		switch (cellType) {
		case 2:
			velZ += 28;
			break;
		case 3:
			velX -= 28;
			break;
		case 4:
			velZ -= 28;
			break;
		case 5:
			velX += 28;
			break;
		default:
			break;
		}
		// Friction pulls each horizontal component 8 toward zero without crossing it: 20 becomes
		// 12, 5 becomes 0.
		if (velX > 0) {
			if (velX > friction)
				velX -= friction;
			else
				velX = 0;
		}
		if (velX < 0) {
			if (velX < -friction)
				velX += friction;
			else
				velX = 0;
		}
		if (velZ > 0) {
			if (velZ > friction)
				velZ -= friction;
			else
				velZ = 0;
		}
		if (velZ < 0) {
			if (velZ < -friction)
				velZ += friction;
			else
				velZ = 0;
		}

		// Fires on 5 of every 20 frames, when frame % 20 is 0 to 4.
		if (cellType == 18 && world.frame % 20 <= 4)// trampoline
			velY += 275;
		if (velX > maxSpeed)// clip velocity
			velX = maxSpeed;
		if (velX <= -maxSpeed)
			velX = -maxSpeed;
		if (velZ > maxSpeed)
			velZ = maxSpeed;
		if (velZ <= -maxSpeed)
			velZ = -maxSpeed;
		setPosition(posX + velX, posY + velY, posZ + velZ);
	}

	public void setPosition(int x, int y, int z) {
		tryMove(x, y, z);
	}

	public boolean tryMove(int x, int y, int z) {
		boolean moved = true;
		// blocks are 1024 units wide
		// check if the character has hit an obstacle. This is
		// achieved by getting the cell of the character and one of
		// the cells that the character is moving into
		int dx = x, dy = y, dz = z;
		// if the player is not completely inside a cell, the bounding
		// box may have crossed the boundary and may have to be checked
		// for collisions.
		world.removeObject(tileX, tileY, tileZ, kind);
		// The probe point leads the target by a quarter tile along each axis with nonzero
		// velocity, chosen by the velocity's sign rather than by the move's own delta.
		if (velX > 0)
			dx += 256;
		if (velX < 0)
			dx -= 256;
		if (velY > 0)
			dy += 256;
		if (velY < 0)
			dy -= 256;
		if (velZ > 0)
			dz += 256;
		if (velZ < 0)
			dz -= 256;
		int c = world.getBlock(dx >> 10, dy >> 10, dz >> 10);
		// Empty 0, slide cells 2 to 5 and any code 7 or above let the move through; 1, 6 and
		// negative codes block it.
		if (c != 0 && !(c >= 2 && c <= 5) && c < 7) {
			velX = -velX / 2;
			velY = -velY / 2;
			velZ = -velZ / 2;
			moved = false;
			if (kind == 0) {
				Effects.vibrate(20, 10L);
				Effects.playSound(2);
			}
		} else {// no collision detected
			posX = x;
			posY = y;
			posZ = z;
		}

		// Tiles are recomputed even on a blocked move, then re-added, so the World entry matches
		// the fields again.
		tileX = posX >> 10;
		tileY = posY >> 10;
		tileZ = posZ >> 10;
		world.addObject(tileX, tileY, tileZ, kind);
		return moved;
	}

	public void applyBlasts(Flame[] f) {
		final int blastForce = 300;
		// Does nothing unless the actor's own tile carries a kind-2 object; a flame pushes only
		// during its step-1 tick, so each blast pushes once.
		if (!world.hasObject(tileX, tileY, tileZ, 2))
			return;
		for (int i = 0; i < f.length; i++) {
			if (f[i].step == 1 && f[i].active) {
				switch (f[i].blastDirection(tileX, tileY, tileZ)) {
				case 1:
					velX += blastForce;
					break;
				case 2:
					velZ += blastForce;
					break;
				case 3:
					velX -= blastForce;
					break;
				case 4:
					velZ -= blastForce;
					break;
				// The 128 lift matters: standing at f = posY-512 would hit the snap band and zero
				// velY, while after the lift f is 640 below posY, so the actor falls upward
				// instead.
				case 5:
					velY += blastForce;
					setPosition(posX, posY + 128, posZ);
					break;
				default:
					break;
				}
			}
		}
	}
}
