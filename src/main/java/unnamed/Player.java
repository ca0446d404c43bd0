package unnamed;

import CysaTec.CysaTecMain;

public class Player extends Actor {
	// these variables store the last known direction to show the character in
	public int angleZ = 0;
	public int angleX = 0;

	// max bombs that the character can plant
	public int bombCapacity;
	// bomb range
	public int blastRange;
	// status
	public int state;
	// the time that the player has been in each state
	public int stateTime;
	// for how much time the player stays hit
	public int hitTimer;
	// time left with the shield active.
	public int shieldTime;

	public Player(World world, int sx, int sy, int sz) {
		init(world, sx, sy, sz);
		this.kind = 0;// metadata
		bombCapacity = 1;
		blastRange = 1;

		state = 0;
		hitTimer = 0;
		shieldTime = 0;
	}

	public void setState(int newstate) {
		state = newstate;
		stateTime = 0;
	}

	public void update() {
		// These timers count down once per tick. A shield lasts 300 ticks.
		stateTime++;
		if (hitTimer > 0)
			hitTimer--;
		if (shieldTime > 0)
			shieldTime--;
		updatePhysics();

		switch (state) {
		case 0: {
			// handle normal state.
			int c = world.getBlock(tileX, tileY, tileZ);
			// the character takes an item when it is present
			if (c >= 11 && c <= 15) {
				switch (c) {
				case 12://shield
					shieldTime = 300;
					break;
				case 13://time
					CysaTecMain.countdown += 585;
					break;
				case 14://range
					// This sets the range to 4 rather than adding to it, so collecting it twice
					// changes nothing.
					blastRange = 4;
					break;
				case 15://multibomb
					bombCapacity++;
					break;
				default:
					break;
				}
				world.blocks[tileY][tileZ][tileX] = 0;
				Effects.playSound(1);
			}
			// if the character falls below the limit of the world
			// (if it is
			// a hole in the floor) it will fall into the void and
			// disappear
			if (tileY <= -5) {
				// Falling below tile -5 kills the player at once.
				setState(2);
			}
			break;
		}
		// Electric enemies also set state 1. After 40 ticks it always becomes state 2.
		case 1: {
			//falling in the void
			if (stateTime >= 40) {// when the state ends the character dies
				setState(2);
			}
			break;
		}
		default:
			break;
		}
	}

	public void setPosition(int x, int y, int z) {
		// update the angles for the drawing function to have obtain
		// direction
		angleZ += (z - posZ) / 8;
		if (angleZ >= 256)
			angleZ -= 256;
		if (angleZ < 0)
			angleZ += 256;
		angleX += (x - posX) / 8;
		if (angleX >= 256)
			angleX -= 256;
		if (angleX < 0)
			angleX += 256;
		tryMove(x, y, z);
	}
}
