/**
 * Holds one board piece: its cell position, shape, type, id, a reference to a byte grid, and flags
 * for which directions it may move and whether it is pushable, selectable, locked, hidden,
 * collected or eaten; move shifts the position by one cell when the matching flag allows.
 */
public class Mover {
	public boolean canMoveLeft, canMoveRight, canMoveUp, canMoveDown, pushable, selectable, locked, hidden, collected, eaten; // movement ability flags
	public int x, y, width, height, id, shape, type;
	public byte grid[][]; // array of board grid code

	public Mover(byte grid[][], int width, int height) {
		this.grid = grid;
		this.width = width;
		this.height = height;
	}

	public Mover(int id, byte[][] board, int type, int shape, int baseX, int baseY, boolean u, boolean d, boolean l, boolean r, boolean pushable, boolean selectable) {
		this.id = id; // mover board id
		this.grid = board;
		this.type = type;
		this.shape = shape;
		this.x = baseX; // base x

		this.y = baseY; // base y
		canMoveUp = u;
		canMoveDown = d;
		canMoveLeft = l;
		canMoveRight = r;
		this.pushable = pushable;
		this.selectable = selectable;
		// remaining flags default to false
	}

	// Copy constructor
	public Mover(Mover other) {
		id = other.id;
		width = other.width;
		height = other.height;
		// Builds a fresh grid, so the copy shares no rows with the source; it sizes every row from
		// the first and needs at least one row.
		grid = new byte[other.grid.length][other.grid[0].length];
		for (int row = 0; row < other.grid.length; row++) {
			System.arraycopy(other.grid[row], 0, grid[row], 0, grid[row].length);
		}
		type = other.type;
		shape = other.shape;
		x = other.x;
		y = other.y;
		canMoveUp = other.canMoveUp;
		canMoveDown = other.canMoveDown;
		canMoveLeft = other.canMoveLeft;
		canMoveRight = other.canMoveRight;
		pushable = other.pushable;
		selectable = other.selectable;
		locked = other.locked;
		hidden = other.hidden;
		collected = other.collected;
		eaten = other.eaten;
	}

	// Move mover: 1 up, 2 down, 3 left, 4 right
	public void move(int dir) {
		// Up decreases y, so y grows downward. A disabled direction or an unknown code leaves x
		// and y unchanged, e.g. dir 3 with canMoveLeft false.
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
