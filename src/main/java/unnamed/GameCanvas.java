/*
 * Keeps the held keys as public flags, plays tones and tunes, and paints the screen that
 * CysaTecMain.screenState names. keyPressed and keyReleased set the flags through setKey, and the
 * game clears them with consumeKey, so each press is read once. paint fills the background from
 * the current look row and passes text screens to lines and the play screen to drawPlay. drawPlay
 * sets the camera fields that sx, sy, face and ball read, so those helpers only give meaningful
 * results during drawPlay.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.control.ToneControl;

import CysaTec.CysaTecMain;

// the screens of the game, its keys and its sound
public class GameCanvas extends Canvas {
	public CysaTecMain main;
	// held keys
	public boolean upPressed, downPressed, strafeLeft, strafeRight, firePressed,
			confirmPressed, cancelPressed, turnLeft, turnRight;
	public boolean painting;

	// background, text, solid and breakable colours: five level groups, menu, splash and ending
	static final int[][] LOOKS = { { 0x102030, 0xffffff, 0x7080a0, 0xb07040 },
			{ 0x203010, 0xffffff, 0x70a070, 0xa08040 }, { 0x301020, 0xffffff, 0xa07090, 0xc09050 },
			{ 0x302810, 0xffffff, 0xa09060, 0x906030 }, { 0x101010, 0xffffff, 0x909090, 0xb06020 },
			{ 0x000040, 0xffff80 }, { 0x000000, 0xffffff } };
	/**
	 * Rows 5 and 6 hold only background and text colours, while drawPlay also reads look[2] and
	 * look[3], so the play screen needs setLevel with a group from 0 to 4.
	 */
	int[] look = LOOKS[6];
	static final int[] ITEM_COLORS = { 0x00ffff, 0x00ff00, 0xff8000, 0xff00ff };
	static final int[] ENEMY_COLORS = { 0x000000, 0xffff00, 0x4040ff };
	static final String[] MENU = { "play", "sound", "vibration", "help", "about", "exit" };
	static final String[] PAUSE = { "continue", "sound", "vibration", "help", "quit" };
	static final String[] CONTROLS = { "move", "bomb", "camera", "pause" };

	// tunes: title, level done and ending, time over
	static final byte[][] TUNES = {
			{ ToneControl.VERSION, 1, ToneControl.TEMPO, 30, 60, 8, 64, 8, 67, 8, 72, 16, 67, 8, 72, 24 },
			{ ToneControl.VERSION, 1, ToneControl.TEMPO, 30, 67, 8, 72, 8, 76, 8, 79, 24 },
			{ ToneControl.VERSION, 1, ToneControl.TEMPO, 30, 60, 16, 55, 16, 48, 32 } };
	// notes of the effects: bomb, item, bump, enemy hit
	static final int[] EFFECT_NOTES = { 40, 84, 50, 70 };
	static javax.microedition.media.Player music;

	// screen centre, tile size and the camera's axes, in 1024ths of a pixel
	int w, h, s, cx, cy, exx, exy, ezx, ezy, px, py, pz;

	public GameCanvas(CysaTecMain main) {
		this.main = main;
		setFullScreenMode(true);
	}

	// the look of a group of five levels
	public void setLevel(int group) {
		look = LOOKS[group];
	}

	public void clearLevel() {
		look = LOOKS[5];
	}

	public void showMenu() {
		look = LOOKS[5];
	}

	public void showEnding() {
		look = LOOKS[6];
	}

	public void resetInput() {
		consumeKey();
	}

	// one press acts once
	public void consumeKey() {
		// Held keys are cleared too, so a key kept down counts again only after a new keyPressed.
		upPressed = downPressed = strafeLeft = strafeRight = firePressed = false;
		confirmPressed = cancelPressed = turnLeft = turnRight = false;
	}

	protected void keyPressed(int key) {
		setKey(key, true);
	}

	protected void keyReleased(int key) {
		setKey(key, false);
	}

	void setKey(int key, boolean held) {
		// Number keys and game actions feed the same flags, and fire also sets confirmPressed, so
		// one key serves both play and menus.
		int action = getGameAction(key);
		if (key == KEY_NUM2 || action == UP)
			upPressed = held;
		if (key == KEY_NUM8 || action == DOWN)
			downPressed = held;
		if (key == KEY_NUM4 || action == LEFT)
			strafeLeft = held;
		if (key == KEY_NUM6 || action == RIGHT)
			strafeRight = held;
		if (key == KEY_NUM5 || action == FIRE)
			firePressed = confirmPressed = held;
		if (key == KEY_NUM1 || key == KEY_NUM7)
			turnLeft = held;
		if (key == KEY_NUM3 || key == KEY_NUM9)
			turnRight = held;
		if (key == KEY_NUM0)
			cancelPressed = held;
	}

	// -1 stops what plays
	public static void playEffect(int effect) {
		// A non-negative effect plays its EFFECT_NOTES note for 80 ms and leaves any tune running;
		// a negative one only closes the tune player.
		if (effect >= 0) {
			playTone(EFFECT_NOTES[effect], 80L);
		} else if (music != null) {
			music.close();
			music = null;
		}
	}

	public static void playMusic(int cue, int loops) {
		// Closing the old player first keeps at most one tune playing; with sound off nothing
		// starts and music stays null.
		playEffect(-1);
		if (CysaTecMain.soundOn) {
			try {
				music = Manager.createPlayer(Manager.TONE_DEVICE_LOCATOR);
				music.realize();
				((ToneControl) music.getControl("ToneControl")).setSequence(TUNES[cue]);
				music.setLoopCount(loops);
				music.start();
			} catch (Exception e) {
				music = null;
			}
		}
	}

	public static void playTone(int note, long ms) {
		if (CysaTecMain.soundOn) {
			try {
				Manager.playTone(note, (int) ms, 80);
			} catch (Exception e) {
			}
		}
	}

	protected void paint(Graphics g) {
		painting = true;
		w = getWidth();
		h = getHeight();
		g.setColor(look[0]);
		g.fillRect(0, 0, w, h);
		g.setColor(look[1]);
		int level = CysaTecMain.level;
		String press = "5: continue";
		switch (CysaTecMain.screenState) {
		case 0:
			menu(g, MENU);
			break;
		case 7:
			menu(g, PAUSE);
			break;
		case 1:
			lines(g, new String[] { "loading..." }, "");
			break;
		case 2:
			drawPlay(g);
			break;
		case 3:
			// countdown is shown divided by 13, so 585 reads as 45.
			lines(g, new String[] { "level " + (level + 1) + " done", "time left: " + CysaTecMain.countdown / 13 }, press);
			break;
		case 4:
			lines(g, new String[] { "time over" }, press);
			break;
		case 5:
			lines(g, new String[] { "CysaTec" }, "press 5");
			break;
		case 6:
			lines(g, new String[] { "level " + (level + 1), "time: " + CysaTecMain.levelScores[level] + " s", "",
					"4 6: choose" }, "5: play");
			break;
		case 8:
		case 9:
			String[] keys = new String[CONTROLS.length];
			for (int i = 0; i < CONTROLS.length; i++)
				keys[i] = HelpText.controlKeys[0][i] + " " + CONTROLS[i];
			lines(g, keys, "5: back");
			break;
		case 10:
			lines(g, new String[] { "CysaTec", "a MIDP 2]0 game" }, press);
			break;
		case 11:
			lines(g, HelpText.helpText[level], press);
			break;
		case 12:
			lines(g, new String[] { "well done!", "all 25 levels", "are finished]" }, press);
			break;
		case 13:
			lines(g, new String[] { "CysaTec" }, "");
			break;
		}
		painting = false;
	}

	// the items of a menu from the bottom up, as the up key counts them
	void menu(Graphics g, String[] items) {
		String[] text = new String[items.length];
		for (int i = 0; i < items.length; i++) {
			String item = items[i];
			if (i == 1)
				item += CysaTecMain.soundOn ? " on" : " off";
			if (i == 2)
				item += CysaTecMain.effectsOn ? " on" : " off";
			// Item i lands on row length - 1 - i, so the first item is drawn at the bottom; items
			// 1 and 2 get their on/off state, and the item at menuCursor is bracketed.
			text[items.length - 1 - i] = i == main.menuCursor ? "> " + item + " <" : item;
		}
		lines(g, text, "2 8: move  5: choose");
	}

	// centred lines of text, '[' and ']' shown as ',' and '.'
	void lines(Graphics g, String[] text, String footer) {
		int lh = g.getFont().getHeight();
		// Centres the block of lines: three 16-pixel lines on a 208-pixel screen start at (208 -
		// 48) / 2 = 80.
		int top = (h - text.length * lh) / 2;
		for (int i = 0; i < text.length; i++)
			g.drawString(text[i].replace('[', ',').replace(']', '.'), w / 2, top + i * lh, Graphics.TOP | Graphics.HCENTER);
		g.drawString(footer, w / 2, h - 2, Graphics.BOTTOM | Graphics.HCENTER);
	}

	int sx(int x, int z) {
		// Offsets are in 1024ths of a tile, and exx and ezx carry s times a 1024-scaled sine, so
		// the sum is in 2^20ths of a pixel; one tile along z with cos at 1024 moves s pixels
		// right.
		return cx + (((x - px) * exx + (z - pz) * ezx) >> 20);
	}

	int sy(int x, int y, int z) {
		// Each layer up lifts the point by 1024 * s >> 11, which is half a tile size.
		return cy + (((x - px) * exy + (z - pz) * ezy) >> 20) - ((y - py) * s >> 11);
	}

	// a tile-sized square at height y, from its corner x, z (fixed point)
	void face(Graphics g, int x, int y, int z) {
		// The projected square is a parallelogram, so it is filled as two triangles that share the
		// diagonal between opposite corners.
		int ax = sx(x, z), ay = sy(x, y, z), cx2 = sx(x + 1024, z + 1024), cy2 = sy(x + 1024, y, z + 1024);
		g.fillTriangle(ax, ay, sx(x + 1024, z), sy(x + 1024, y, z), cx2, cy2);
		g.fillTriangle(ax, ay, sx(x, z + 1024), sy(x, y, z + 1024), cx2, cy2);
	}

	void ball(Graphics g, int x, int y, int z, int r) {
		g.fillArc(sx(x, z) - r, sy(x, y, z) - r, 2 * r, 2 * r, 0, 360);
	}

	// the board around the player, seen from above and behind along the camera's direction
	void drawPlay(Graphics g) {
		Board b = main.board;
		Player p = main.player;
		// A seventh of the shorter side, capped at 48: a 176 x 208 screen gives 25.
		s = Math.min(Math.min(w, h) / 7, 48);
		// Each direction step turns the view by 8 of Trig's 256 parts. Direction 4 gives angle 0,
		// with sin 0 and cos 1024, so z runs right and x runs up at half scale.
		int a = (main.direction - 4) * 8, sin = Trig.sin(a), cos = Trig.cos(a);
		exx = s * sin;
		exy = -s * cos / 2;
		ezx = s * cos;
		ezy = s * sin / 2;
		cx = w / 2;
		cy = h * 3 / 5;
		px = p.posX;
		py = p.posY;
		pz = p.posZ;
		int depth = b.blocks[0].length, width = b.blocks[0][0].length;
		// Layers go bottom up, and within a layer the signs of sin and cos choose the order of z
		// and x, so nearer cells paint over farther ones.
		for (int y = 0; y < b.blocks.length; y++)
			for (int i = 0; i < depth; i++)
				for (int j = 0; j < width; j++) {
					// far cells first
					int z = sin < 0 ? depth - 1 - i : i, x = cos > 0 ? width - 1 - j : j;
					int c = b.blocks[y][z][x], X = x << 10, Y = y << 10, Z = z << 10;
					if (c >= 12 && c <= 15) {
						g.setColor(ITEM_COLORS[c - 12]);
						ball(g, X + 512, Y + 512, Z + 512, s / 5);
					} else if (c == 17) {
						g.setColor(0x606060);
						ball(g, X + 512, Y, Z + 512, s / 8);
					} else if (c != 0) {
						int color = c == 1 ? look[2] : c == 6 ? look[3] : c == 18 ? 0xe02020 : 0x3060e0;
						// Halving each channel darkens the sides, so 0x7080a0 becomes 0x384050.
						// Eight squares 128 apart stack into the sides before the full-colour top
						// at Y + 1024. Types 1 and 6 take the look's colours, 18 is red and the
						// slides are blue.
						g.setColor((color >> 1) & 0x7f7f7f);
						for (int t = 0; t < 1024; t += 128)
							face(g, X, Y + t, Z);
						g.setColor(color);
						face(g, X, Y + 1024, Z);
						if (c >= 2 && c <= 5) {
							// the way a slide pushes
							int dx = c == 3 ? -400 : c == 5 ? 400 : 0, dz = c == 2 ? 400 : c == 4 ? -400 : 0;
							g.setColor(0xffffff);
							g.drawLine(sx(X + 512, Z + 512), sy(X + 512, Y + 1024, Z + 512),
									sx(X + 512 + dx, Z + 512 + dz), sy(X + 512 + dx, Y + 1024, Z + 512 + dz));
						}
					}
					if (x == b.exitX && y == b.exitY && z == b.exitZ) {
						g.setColor(0x00ff00);
						ball(g, X + 512, Y + 256, Z + 512, s / 3 + (b.frame & 3));
					}
					if (b.hasObject(x, y, z, 2)) {
						g.setColor(0xff8000);
						ball(g, X + 512, Y + 400, Z + 512, s / 3);
					}
				}
		g.setColor(0xc0c000);
		for (int i = 0; i < b.elevatorCount; i++)
			face(g, b.elevators[i].tileX << 10, b.elevators[i].fixedY + 512, b.elevators[i].tileZ << 10);
		for (int i = 0; i < main.bombs.length; i++)
			if (main.bombs[i].active) {
				g.setColor((main.bombs[i].age & 4) == 0 ? 0x404040 : 0xff0000);
				ball(g, main.bombs[i].posX, main.bombs[i].posY, main.bombs[i].posZ, s / 4);
			}
		for (int i = 0; i < b.actorCount; i++) {
			g.setColor(ENEMY_COLORS[b.actors[i].type]);
			ball(g, b.actors[i].posX, b.actors[i].posY, b.actors[i].posZ, s / 3);
		}
		g.setColor(0xffffff);
		// State 1 draws the pieces from onPlayerShocked, each shrinking a pixel per 200 of its
		// timer but never below 1. Otherwise the player blinks while shielded and is hidden
		// whenever bit 2 of shieldTime is set.
		if (p.state == 1) {
			for (int i = 0; i < b.pieces.length; i++)
				ball(g, b.pieces[i].posX, b.pieces[i].posY, b.pieces[i].posZ, Math.max(1, s / 6 - b.pieceTimers[i] / 200));
		} else if ((p.shieldTime & 2) == 0) {
			ball(g, px, py, pz, s / 3);
		}
		g.setColor(look[1]);
		g.drawString("time " + CysaTecMain.countdown / 13 + "  level " + (CysaTecMain.level + 1), 2, 2,
				Graphics.TOP | Graphics.LEFT);
	}
}
