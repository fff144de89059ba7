public class Mover {
	public boolean canMoveLeft, canMoveRight, canMoveUp, canMoveDown, blocked, visited, done, hidden, locked, frozen; // movement
																														// ability
																														// flags
	public int x, y, pieces, level, id, cols, steps;
	public byte grid[][]; // array of board grid code

	public Mover(byte grid[][], int pieces, int currentLevel) {
		this.grid = grid;
		this.pieces = pieces;
		this.level = currentLevel;
	}

	public Mover(int id, byte[][] board, int arrLength, int cols, int baseX, int baseY, boolean u, boolean d, boolean l, boolean r, boolean blocked, boolean visited) {
		this.id = id; // mover board id
		this.grid = board;
		this.steps = arrLength; // length
		this.cols = cols; // maxcols
		this.x = baseX; // base x

		this.y = baseY; // base y
		canMoveUp = u;
		canMoveDown = d;
		canMoveLeft = l;
		canMoveRight = r;
		this.blocked = blocked;
		this.visited = visited;
		// remaining flags default to false
	}

	// Copy constructor
	public Mover(Mover other) {
		id = other.id;
		pieces = other.pieces;
		level = other.level;
		grid = new byte[other.grid.length][other.grid[0].length];
		for (int row = 0; row < other.grid.length; row++) {
			System.arraycopy(other.grid[row], 0, grid[row], 0, grid[row].length);
		}
		steps = other.steps;
		cols = other.cols;
		x = other.x;
		y = other.y;
		canMoveUp = other.canMoveUp;
		canMoveDown = other.canMoveDown;
		canMoveLeft = other.canMoveLeft;
		canMoveRight = other.canMoveRight;
		blocked = other.blocked;
		visited = other.visited;
		done = other.done;
		hidden = other.hidden;
		locked = other.locked;
		frozen = other.frozen;
	}

	// Move mover: 1 up, 2 down, 3 left, 4 right
	public void move(int dir) {
		if (dir == 3 && canMoveLeft) {
			x--;
		} else if (dir == 4 && canMoveRight) {
			x++;
		} else if (dir == 1 && canMoveUp) {
			y--;
		} else if (dir == 2 && canMoveDown) {
			y++;
		}
	}
}
