/*
 * Checks the rules without the game loop: each test builds a board from test level 91, places a
 * player at tile (1, 1, 1) and calls the update methods of players, enemies, bombs, flames and
 * elevators by hand. Level 90 and the 25 real levels check loading.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

import CysaTec.CysaTecMain;

// the rules that play rests on, through the actors as CysaTecMain joins them
public class RulesTest {
	static final int MID = 512;
	Board board;
	Player player;

	@Before
	public void setUp() {
		CysaTecMain.soundOn = false;
		board = new Board(91);
		player = new Player(board, 1, 1, 1);
	}

	/**
	 * The centre of a tile in fixed point: tile 2 is 2048 + 512 = 2560.
	 */
	static int fixed(int tile) {
		return (tile << 10) + MID;
	}

	@Test
	public void levelFileLoadsIntoTheBoardItDescribes() {
		Board b = new Board(90);
		assertEquals(2, b.blocks.length);
		assertEquals(3, b.blocks[0].length);
		assertEquals(7, b.blocks[0][0].length);
		// Layer 0's middle row reads types 1 to 5, then the trap 18, then 1 again, each being its
		// character's index in CELLS.
		int[] floor = { 1, 2, 3, 4, 5, 18, 1 };
		for (int x = 0; x < 7; x++)
			assertEquals(floor[x], b.getBlock(x, 0, 1));
		assertEquals(6, b.getBlock(2, 1, 0));
		int[] items = { 12, 13, 14, 15 };
		for (int x = 0; x < 4; x++)
			assertEquals(items[x], b.getBlock(x, 1, 1));
		assertEquals(17, b.getBlock(3, 1, 2));
		assertEquals(0, b.getBlock(9, 0, 0));
		assertEquals(0, b.startX);
		assertEquals(1, b.startY);
		assertEquals(0, b.startZ);
		assertEquals(5, b.exitX);
		assertEquals(1, b.exitY);
		assertEquals(3, b.actorCount);
		for (int i = 0; i < 3; i++) {
			assertEquals(i, b.actors[i].type);
			assertEquals(i, b.actors[i].tileX);
		}
		// one elevator, at the bottom of the shaft
		assertEquals(1, b.elevatorCount);
		assertEquals(0, b.elevators[0].tileY);
		assertTrue(b.isSolid(5, 0, 1));
		assertFalse(b.isSolid(3, 0, 2));
	}

	@Test
	public void everyLevelStartsOnFloorWithItsExitAndElevators() {
		for (int level = 0; level < 25; level++) {
			Board b = new Board(level);
			assertTrue("start of " + level, b.isSolid(b.startX, b.startY - 1, b.startZ));
			assertTrue("exit of " + level, b.inside(b.exitX, b.exitY, b.exitZ));
			// Counts shaft bottoms by the same rule Board uses to place elevators, so the two
			// counts must match.
			int shafts = 0;
			for (int y = 0; y < b.blocks.length; y++)
				for (int z = 0; z < b.blocks[0].length; z++)
					for (int x = 0; x < b.blocks[0][0].length; x++)
						if (b.getBlock(x, y, z) == 17 && b.getBlock(x, y - 1, z) != 17)
							shafts++;
			assertEquals("elevators of " + level, shafts, b.elevatorCount);
		}
	}

	@Test
	public void blastStopsAtSolidClearsBreakableAndSetsOffBombs() {
		// Places breakables at x 1 and z 6 beside the flame's cell (2, 1, 5), a solid at x 4 with
		// a breakable behind it at x 5, and a bomb at (2, 1, 3).
		board.blocks[1][5][1] = 6;
		board.blocks[1][5][4] = 1;
		board.blocks[1][5][5] = 6;
		board.blocks[1][6][2] = 6;
		Explosion bomb = new Explosion(board);
		bomb.ignite(fixed(2), fixed(1), fixed(3));
		assertEquals(1, board.explosionCount);
		Flame flame = new Flame(board);
		flame.start(2, 1, 5, 2);
		for (int i = 0; i < 5; i++)
			flame.update();
		assertEquals(0, board.blocks[1][5][1]);
		assertEquals(0, board.blocks[1][6][2]);
		assertEquals(1, board.blocks[1][5][4]);
		assertEquals(6, board.blocks[1][5][5]);
		// One update after the flames, the bomb is finished and explosionCount is back to 0.
		bomb.update();
		assertTrue(bomb.isFinished());
		assertEquals(0, board.explosionCount);
		for (int i = 0; i < 20; i++)
			flame.update();
		assertFalse(flame.active);
		assertFalse(board.hasObject(2, 1, 5, 2));
	}

	@Test
	public void itemsTakenInThePlayersCell() {
		CysaTecMain.countdown = 0;
		// Four items are taken from the player's own cell, one per update; together they give 300
		// shield, 585 countdown, range 4 and capacity 2.
		int[] items = { 13, 14, 15, 12 };
		for (int i = 0; i < items.length; i++) {
			board.blocks[1][1][1] = (byte) items[i];
			player.update();
			assertEquals(0, board.blocks[1][1][1]);
		}
		assertEquals(300, player.shieldTime);
		assertEquals(585, CysaTecMain.countdown);
		assertEquals(4, player.blastRange);
		assertEquals(2, player.bombCapacity);
	}

	@Test
	public void blackBallBreaksThePlayerUnlessShielded() {
		player.stateTime = 15;
		Enemy ball = new Enemy(board, 1, 1, 1, 0);
		// A shield of 10 keeps the black ball from breaking the player, so state stays 0.
		player.shieldTime = 10;
		ball.handlePlayerCollision(player);
		assertEquals(0, player.state);
		player.shieldTime = 0;
		ball.init(board, 1, 1, 1);
		ball.handlePlayerCollision(player);
		assertEquals(1, player.state);
		// The pieces start within a tile of the player and move up, with their timers at 0 and a
		// kind set.
		for (int i = 0; i < board.pieces.length; i++) {
			assertTrue(Math.abs(board.pieces[i].posX - player.posX) < 1024);
			assertTrue(board.pieces[i].velY > 0);
			assertEquals(0, board.pieceTimers[i]);
			assertTrue(board.pieces[i].kind != 0);
		}
		for (int i = 0; i < 45; i++)
			player.update();
		assertEquals(2, player.state);
	}

	@Test
	public void electricBallParalysesAndMagneticBallPulls() {
		player.stateTime = 15;
		new Enemy(board, 1, 1, 1, 1).handlePlayerCollision(player);
		assertEquals(30, player.hitTimer);
		assertEquals(0, player.state);

		player.init(board, 1, 1, 1);
		// The magnetic ball pulls only along the axis that joins them: toward +x for an enemy at x
		// 4, and toward -z for one at z 1.
		new Enemy(board, 4, 1, 1, 2).handlePlayerCollision(player);
		assertTrue(player.velX > 0);
		assertEquals(0, player.velZ);
		player.init(board, 1, 1, 4);
		new Enemy(board, 1, 1, 1, 2).handlePlayerCollision(player);
		assertTrue(player.velZ < 0);
		assertEquals(0, player.velX);
		// out of reach, no pull
		player.init(board, 1, 1, 6);
		// Here the enemy is 5 tiles away on both x and z.
		new Enemy(board, 6, 1, 1, 2).handlePlayerCollision(player);
		assertEquals(0, player.velX + player.velZ);
	}

	@Test
	public void elevatorCarriesAStandingPlayerUp() {
		player.init(board, 3, 1, 3);
		int highest = 0;
		// Board, player and elevator update in that order each step; starting at (3, 1, 3), the
		// player rides up to layer 3 unharmed.
		for (int i = 0; i < 60; i++) {
			board.tick();
			player.update();
			board.elevators[0].update();
			highest = Math.max(highest, player.tileY);
		}
		assertEquals(3, highest);
		assertEquals(0, player.state);
	}

	@Test
	public void slidesPushAndTrapsLeap() {
		// Type 2 under the player pushes toward +z, the way drawPlay draws its arrow, with no
		// sideways speed.
		board.blocks[0][1][1] = 2;
		for (int i = 0; i < 5; i++)
			player.update();
		assertTrue(player.posZ > fixed(1));
		assertEquals(0, player.velX);

		player.init(board, 1, 1, 1);
		board.blocks[0][1][1] = 18;
		// At frame 20, the trap under the player throws it up; two updates at frame 10 leave it on
		// layer 2.
		board.frame = 20;
		player.update();
		assertTrue(player.velY > 0);
		board.frame = 10;
		player.update();
		player.update();
		assertEquals(2, player.tileY);
	}

	@Test
	public void fallingBelowTheBoardEndsInState2() {
		// Starting off the board at x -3, the player has no floor, so it falls to layer -5 or
		// below and ends in state 2.
		player.init(board, -3, 1, 1);
		for (int i = 0; i < 100 && player.state == 0; i++)
			player.update();
		assertEquals(2, player.state);
		assertTrue(player.tileY <= -5);
	}
}
