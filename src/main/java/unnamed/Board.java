/*
 * Reads a level file into rows, splits them into layers of depth rows at the blank lines, and
 * fills the inherited blocks array cell by cell; the start, exit, enemy and elevator letters also
 * set positions and create actors.
 */
package unnamed;

import java.io.InputStream;
import java.util.Vector;

// a level, loaded from /levels/<level>.txt: layers from the bottom up,
// separated by a blank line; a layer's rows are z, its columns x.
public class Board extends World {
	/**
	 * A character's index here is its block type, so '#' gives 1, '%' gives 6 and 'T' gives 18;
	 * '.' gives 0 and a character not listed gives -1, and both leave the cell empty.
	 */
	static final String CELLS = ".#v<^>%.....strm.HT";
	public int startX, startY, startZ;
	public int exitX, exitY, exitZ;
	public Enemy[] actors = new Enemy[16];
	public int actorCount;

	public Board(int level) {
		Vector rows = new Vector();
		StringBuffer row = new StringBuffer();
		try {
			InputStream in = getClass().getResourceAsStream("/levels/" + level + ".txt");
			for (int c = in.read(); c != -1; c = in.read()) {
				if (c == '\n') {
					rows.addElement(row.toString());
					row.setLength(0);
				} else if (c != '\r')
					row.append((char) c);
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (row.length() > 0)
			rows.addElement(row.toString());
		int depth = rows.indexOf("");
		if (depth < 0)
			depth = rows.size();
		// Each layer is depth rows plus a blank line, and the last layer has no blank line: two
		// layers of three rows make 7 rows, and (7 + 1) / 4 = 2.
		int height = (rows.size() + 1) / (depth + 1);
		int width = ((String) rows.elementAt(0)).length();
		blocks = new byte[height][depth][width];
		objects = new byte[height][depth][width];
		elevators = new Elevator[width * depth];
		for (int y = 0; y < height; y++)
			for (int z = 0; z < depth; z++) {
				String line = (String) rows.elementAt(y * (depth + 1) + z);
				for (int x = 0; x < width; x++) {
					char c = line.charAt(x);
					int type = CELLS.indexOf(c);
					if (type > 0)
						blocks[y][z][x] = (byte) type;
					if (c == 'P') {
						startX = x;
						startY = y;
						startZ = z;
					} else if (c == 'X') {
						exitX = x;
						exitY = y;
						exitZ = z;
					} else if (c >= 'a' && c <= 'c')
						actors[actorCount++] = new Enemy(this, x, y, z, c - 'a');
					// an elevator at the bottom of each shaft
					else if (c == 'H' && getBlock(x, y - 1, z) != 17)
						elevators[elevatorCount++] = new Elevator(this, x, y, z);
				}
			}
	}

	public void tick() {
		frame++;
	}
}
