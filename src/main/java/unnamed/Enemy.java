/*
 * Walking hazard built on Actor physics: update steers along one of four axis directions, turns at
 * walls or ledges, then runs updatePhysics. handlePlayerCollision pulls or bounces the player and
 * applies the effect for its type.
 */
package unnamed;

import java.util.Random;

public class Enemy extends Actor {
	public int type;
	public int direction;
	public int moveTicks;
	public Random r;

	public Enemy(World world, int sx, int sy, int sz, int t) {
		init(world, sx, sy, sz);
		this.kind = 3; // metadata
		type = t;
		direction = 2;
		moveTicks = 0;
		r = new Random();
	}

	// the update phase takes care to move the enemy to a pseudorandom
	// direction
	public void update() {
		// Directions 0 to 3 are +X, +Z, -X, -Z; speed grows by 10 per tick up to maxSpeed/4 = 75
		// while the cross axis halves, and nx/nz end half a tile ahead in fixed point.
		int nx = tileX, nz = tileZ;
		moveTicks++;
		switch (direction) {
		case 0:
			if (velX < maxSpeed / 4)
				velX += 10;
			velZ /= 2;
			nx = posX + 512;
			nz = posZ;
			break;
		case 1:
			if (velZ < maxSpeed / 4)
				velZ += 10;
			velX /= 2;
			nx = posX;
			nz = posZ + 512;
			break;
		case 2:
			if (velX > -maxSpeed / 4)
				velX -= 10;
			velZ /= 2;
			nx = posX - 512;
			nz = posZ;
			break;
		case 3:
			if (velZ > -maxSpeed / 4)
				velZ -= 10;
			velX /= 2;
			nx = posX;
			nz = posZ - 512;
			break;
		default:
			break;
		}
		// turn when the way ahead is blocked or has no floor
		if (world.isSolid(nx >> 10, posY >> 10, nz >> 10)
				|| !world.isSolid(nx >> 10, (posY - 1024) >> 10, nz >> 10)) {
			if (Math.abs(r.nextInt()) % 2 == 0)
				direction++;
			else
				direction--;
			// Wraps the random ±1 turn: -1 becomes 3 and 4 becomes 0.
			direction = (4 + direction) % 4;
		}
		updatePhysics();
	}

	public void handlePlayerCollision(Player p) {
		int sbx = 1, sby = 1, sbz = 1;
		// No effect while the player is in state 1 or during its first 15 ticks in any state.
		if (p.state == 1 || p.stateTime < 15)
			return;
		if (type == 2) {// the magnetic enemy draws the character
			int dx = posX - p.posX, dy = posY - p.posY, dz = posZ - p.posZ;
			int dist = FixedMath.sqrt(dx * dx + dy * dy + dz * dz);
			int ang = Trig.angle(dx, dz);
			// The pull applies only between 100 and 4096 units and grows as the player nears: at
			// dist 1024 the factor is 3072.
			if (dist > 100 && dist < 4096) {
				p.velX += (4096 - dist) * Trig.cos(ang) >> 17;
				p.velZ += (4096 - dist) * Trig.sin(ang) >> 17;
			}
		}

		// Overlap means under half a tile on every axis; the two then swap negated velocities and
		// each steps 128 away from the other on each axis.
		if (Math.abs(posX - p.posX) < 512 && Math.abs(posY - p.posY) < 512
				&& Math.abs(posZ - p.posZ) < 512) {
			int u = p.velX;
			p.velX = -velX;
			velX = -u;
			u = p.velY;
			p.velY = -velY;
			velY = -u;
			u = p.velZ;
			p.velZ = -velZ;
			velZ = -u;
			if (p.posX < posX)
				sbx = -1;
			if (p.posY < posY)
				sby = -1;
			if (p.posZ < posZ)
				sbz = -1;
			p.setPosition(p.posX + 128 * sbx, p.posY + 128 * sby, p.posZ + 128
					* sbz);
			setPosition(posX - 128 * sbx, posY - 128 * sby, posZ - 128 * sbz);
			Effects.playSound(3);
			
			//if the player is not on a safe state
			if (p.shieldTime == 0&&p.state!=1) {
				// Type 0 puts the player into state 1 and reports it to the world, and type 1 sets
				// a 30-tick hitTimer; both need shieldTime 0.
				if (type == 0) {//if the enemy is electric
					p.setState(1);
					world.onPlayerShocked(p);
					Effects.vibrate(50, 200L);
				}
				if (type == 1) {
					p.hitTimer = 30;
					Effects.vibrate(5, 2500L);
				}
			}
		}
	}

	public void setPosition(int x, int y, int z) {
		tryMove(x, y, z);
	}
}
