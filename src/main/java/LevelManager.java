/*
 * Runs a block-pushing puzzle on a cell grid. Shape templates are read once from a text resource.
 * Each level's byte resource then becomes a list of movers, and their occupied cells are stamped
 * into a shared occupancy grid. A move starts in tryMove, which checks the mover with canMove and,
 * when it is blocked, recursively pushes the pushable movers in the way, recording every mover
 * involved in moveHistory; applyMove then shifts all recorded movers together, updates their
 * sprites and handles type 13 and 14 pick-ups. Only stamp and unstamp write grid cells, and
 * moveHistory is emptied only by clearHistory, so it must be cleared before each new move or
 * wasMoved treats earlier movers as already moved.
 */
import java.io.ByteArrayInputStream;
import java.util.Vector;

/**
 * Cell arrays are indexed [x][y] throughout. Direction codes follow canMove: 1 lowers y, 2 raises
 * y, 3 lowers x, 4 raises x, and they pair with the canMoveUp, canMoveDown, canMoveLeft and
 * canMoveRight flags.
 */
public class LevelManager {

  public GameCanvas canvas;

  /**
   * Starts at 1; endLevel steps it and never lets it drop below 1, and isGameComplete turns true
   * once it passes 58.
   */
  public int currentLevel;

  /**
   * Board size in cells, taken from the first two bytes of the level resource; canMove, moversAt
   * and moverIdAt use it as their bounds.
   */
  public int width;

  public int height;

  /**
   * Index into movers of the mover being controlled; because ids are assigned in load order, the
   * same number also works as an id for getMover.
   */
  public int selected;

  /**
   * Last direction code handed to tryMove, including recursive calls for pushed movers.
   */
  public int lastDirection;

  /**
   * Index of the type 10 mover in the last loaded level; canMove and the show calls treat it
   * specially.
   */
  public int playerIndex;

  /**
   * Reset to -1 on each load and set by a type 11 mover; used for the door's sprite.
   */
  public int doorIndex;

  public int highestLevel;

  private ResourceReader reader;

  /**
   * Set on load when any type 13 mover exists; cleared by applyMove once all of them are
   * collected.
   */
  public boolean keysPending;

  /**
   * Set on load when any type 14 mover exists; cleared by applyMove once all of them are eaten.
   */
  public boolean cakesPending;

  public boolean keysActive;

  public boolean cakesActive;

  /**
   * True when some selectable mover besides playerIndex exists, as worked out in loadLevel.
   */
  public boolean hasOtherMover;

  public GameLoop loop;

  /**
   * Shape templates from allshapes.txt, in file order; a level's shape byte indexes this list, and
   * widthOf and heightOf read sizes from it.
   */
  public Vector shapes;

  /**
   * Movers of the current level in load order, so the element at index j has id j.
   */
  public Vector movers;

  /**
   * Snapshot taken at the end of loadLevel; resetToInitial rebuilds movers from it.
   */
  public Vector initialMovers;

  /**
   * Integer indices of every mover taking part in the pending move, in the order tryMove reached
   * them.
   */
  public Vector moveHistory;

  /**
   * Occupancy map of width by height; a cell holds a shape cell value, not a mover id, so finding
   * which mover sits on a cell goes through moversAt or moverIdAt.
   */
  private byte[][] grid;

  /**
   * Plain cast of element j; loadLevel uses it on shapes to fetch a template's cell grid.
   */
  public Mover moverAt(Vector blocks, int j) {

    return (Mover) blocks.elementAt(j);

  }

  /**
   * Shape templates are loaded here, so shapes is filled before any loadLevel; movers and grid
   * stay null until a level is loaded.
   */
  public LevelManager(GameLoop l, GameCanvas c) {
    loop = l;
    canvas = c;
    currentLevel = 1;
    shapes = new Vector();
    moveHistory = new Vector();
    loadShapes();
  }

  /**
   * Expects blocks of a "size" line, a width line, a height line, a "data" line and then height
   * rows of digit characters; lines outside a size block are skipped.
   */
  public void loadShapes() {

    try {

      reader = new ResourceReader(this.getClass().getResourceAsStream("allshapes.txt"));

      String line = new String();

      while (!reader.endOfFile) {

        line = reader.readStringLine();

        if (line.equals("size")) {

          int shapeWidth = reader.readIntLine();

          int shapeHeight = reader.readIntLine();

          // The array is allocated before the data marker is checked, so a size block that is not
          // followed by "data" adds no template.
          byte[][] data = new byte[shapeWidth][shapeHeight];

          line = reader.readStringLine();

          if (line.equals("data")) {

            for (int y = 0; y < shapeHeight; y++) {

              // Each row must hold at least shapeWidth bytes; a shorter one throws, and the empty
              // catch below ends loading with the templates read so far, leaving the reader open.
              byte[] numbers = reader.readLineBytes();

              int x = 0;

              while (x < shapeWidth) {

                // cells are stored as ASCII digits
                data[x][y] = (byte) (numbers[x] - 48);

                x++;

              }

            }

            Mover shape = new Mover(data, shapeWidth, shapeHeight);

            shapes.addElement(shape);

          }
        }

      }

      reader.close();

      System.gc();

    } catch (Exception e) { }

  }

  public void loadLevel(int level) {

    // The previous level's lists, grid and messages are dropped before the new ones are built.
    initialMovers = null;
    movers = null;
    grid = null;
    loop.messages = null;
    System.gc();

    loop.messages = new TutorialTable(canvas.locale);

    movers = new Vector();

    keysPending = false;
    cakesPending = false;
    keysActive = false;
    cakesActive = false;
    hasOtherMover = false;
    // These loop flags are reset on every load, so a level always starts ready and with nothing
    // carried.
    loop.ready = true;
    loop.carrying = false;
    loop.placing = true;
    doorIndex = -1;
    byte[] data = ResourceReader.readResource("level" + level);
    // two header bytes, then four bytes per mover
    int d = data.length - 2;
    int count = d >> 2;

    try {
      ByteArrayInputStream input = new ByteArrayInputStream(data);
      int j = 0;
      int in;

      // ByteArrayInputStream.read returns 0 to 255, so both sizes fit in one unsigned byte.
      width = input.read();
      height = input.read();

      grid = new byte[width][height];
      // Each record is type, shape index, packed position, then flag bits, read in that order.
      for (int m = 0; m < count; m++) {

        in = input.read();

        int type = in;

        in = input.read();

        int shape = in;

        // If several movers share type 10 or 11, the last one read wins.
        if (type == 10) {

          playerIndex = j;

        }

        if (type == 11) {

          doorIndex = j;

        }

        if (type == 13) {

          keysPending = true;

        }

        if (type == 14) {

          cakesPending = true;

        }

        in = input.read();

        // The position byte packs x + y * width; with width 10, byte 23 gives x = 3 and y = 2.
        // Only cells numbered up to 255 can be addressed.
        int x = in % width;

        int y = in / width;

        in = input.read();

        // Bits 1, 2, 4 and 8 allow each direction, 16 marks pushable and 32 selectable; for
        // example, 47 allows all four directions and is selectable but not pushable.
        boolean up = ((in & 1) == 1);

        boolean down = ((in & 2) == 2);

        boolean left = ((in & 4) == 4);

        boolean right = ((in & 8) == 8);

        boolean pushable = ((in & 16) == 16);

        boolean selectable = ((in & 32) == 32);

        byte[][] shapeGrid = moverAt(shapes, shape).grid;

        // The id is j, the mover's position in movers, which getMover and the sprite indices rely
        // on.
        Mover mover = new Mover(j, shapeGrid, type, shape, x, y, up, down, left, right, pushable, selectable);

        movers.addElement(mover);

        // stamp looks the mover up through getMover, so it has to run after addElement.
        stamp(j, x, y);

        j++;

      }

      input.close();
    }
    catch (Exception ex) {}

    // Message and timing state in the loop is reset for the new level after the records are
    // parsed.
    loop.messagesEnabled = loop.messages.hasLevel(level);
    loop.stepCounter = 1;
    loop.idleTicks = 50;
    loop.messageShown = false;

    canvas.loadLevel(movers, level, width, height);

    canvas.centerOrigin(width, height);

    // A type 13 mover locks the door found at doorIndex, so a level with keys needs a type 11
    // mover for this lookup to work.
    if (keysPending) {

      Mover door = (Mover) movers.elementAt(doorIndex);

      door.locked = true;
    }

    // A type 14 mover hides the door instead and also marks cakesActive.
    if (cakesPending) {
      Mover door = (Mover) movers.elementAt(doorIndex);
      door.hidden = true;
      this.cakesActive = true;

    }

    // Picks the first selectable mover in load order; if there is none, selected keeps its value
    // from before.
    int u = 0;

    while (u < movers.size()) {

      Mover mm = (Mover) movers.elementAt(u);

      if (mm.selectable) {

        selected = u;

        break;

      }

      u++;

    }

    // When the first selectable mover is the player, keep scanning for another selectable one;
    // otherwise the first one already proves another exists.
    if (selected == playerIndex) {

      int f = 0;

      while (f < movers.size()) {

        Mover mm = (Mover) movers.elementAt(f);

        if (mm.selectable && f != playerIndex) {

          hasOtherMover = true;
          break;

        }

        f++;

      }

    }

    else {

      hasOtherMover = true;

    }

    Mover player = (Mover) movers.elementAt(playerIndex);

    if (16 > 8) {

      // A player that cannot be selected puts the loop in state 21 with sprite loop 29 to 32; a
      // selectable one gives state 11 with loop 0 to 0.
      if (player.selectable == false) {

        loop.screenState = 21;
        canvas.levelSprites[playerIndex].setLoop(29, 32);

      }

      else {

        loop.screenState = 11;
        canvas.levelSprites[playerIndex].setLoop(0, 0);

      }
    }

    else {

      if (player.selectable == false) {

        loop.screenState = 21;
        canvas.levelSprites[playerIndex].setLoop(11, 11);

      }

      else {

        loop.screenState = 11;
        canvas.levelSprites[playerIndex].setLoop(0, 0);

      }

    }

    canvas.levelSprites[1].setVisible(true);

    // This assignment is replaced by snapshotMovers below; computeCellDirs in between needs
    // selected to be set already.
    initialMovers = movers;

    computeCellDirs();

    loop.wonLevel = false;

    loop.warned = true;

    loop.delay = 30;

    // Copies are taken only after door flags and sprites are set, so a reset returns to this
    // adjusted state.
    snapshotMovers();

    loop.checkHints();

    System.gc();

  }

  /**
   * Sets the mover's position and then copies its shape cells into the grid at that offset. A zero
   * cell of the shape never overwrites an occupied grid cell, so the empty parts of a shape's box
   * do not erase overlapping neighbours. The box must fit inside the grid, or indexing throws.
   */
  public void stamp(int j, int x, int y) {

    Mover mover = getMover(j);

    mover.x = x;

    mover.y = y;

    int shape = mover.shape;

    int width2 = widthOf(shape);

    int height2 = heightOf(shape);

    for (int k = 0; k < height2; k++) {

      for (int n = 0; n < width2; n++) {

        if (grid[n + x][k + y] == 0 || mover.grid[n][k] != 0)

          grid[n + x][k + y] = mover.grid[n][k];

      }

    }

  }

  /**
   * Clears only the cells the shape occupies at its current x and y, leaving other movers that
   * share its bounding box intact.
   */
  public void unstamp(int j) {

    Mover mover = getMover(j);
    int shape = mover.shape;
    int width2 = widthOf(shape);
    int height2 = heightOf(shape);

    for (int h = 0; h < height2; h++)

      for (int t = 0; t < width2; t++)

        if (mover.grid[t][h] > 0)

          grid[t + mover.x][h + mover.y] = 0;

  }

  /**
   * Compares against the fixed count of 58 levels.
   */
  public boolean isGameComplete() {

    boolean complete = false;

    if (currentLevel > 58)

      complete = true;

    return complete;

  }

  /**
   * Returns whether mover j can move in direction d, either directly or by pushing. Index j is
   * appended to moveHistory in both cases, and pushed movers are appended by the recursive calls.
   * For example, a 1x1 player at (2,5) moving right toward a pushable box at (3,5), with (4,5)
   * free, fails canMove, records the player, finds the box, and then tryMove(4, box) passes
   * canMove and records it; the result is true with history [player, box].
   */
  public boolean tryMove(int d, int j) {

    lastDirection = d;

    Mover mover = getMover(j);

    int shape = mover.shape;

    int width2 = widthOf(shape);

    int height2 = heightOf(shape);

    // A free path needs no pushing; j is recorded so applyMove moves it.
    if (canMove(d, j)) {

      Integer id = new Integer(j);

      moveHistory.addElement(id);

      if (selected == playerIndex)

        loop.showSelected(d);

      return true;

    }

    Integer id = new Integer(j);

    // Recording j before the scan means the recursive calls see it through wasMoved, which stops
    // two movers from pushing each other in a cycle.
    moveHistory.addElement(id);

    // otherwise try to push the movers that block the way
    if (d == 1) {

      // result starts true when the direction is not allowed at all, and every push branch below
      // also needs the flag, so that case always ends false.
      boolean result = !mover.canMoveUp;

      for (int h = 0; h < width2; h++) {

        for (int k = height2 - 1; k >= 0; k--) {

          // A mover already touching row 0 cannot go up, so every cell visited marks the move as
          // blocked.
          if (mover.y > 0) {

            if (mover.grid[h][k] > 0) {

              // Looks at the cell just above each occupied cell, skipping j itself, so the mover's
              // own upper cells are not taken as obstacles.
              Vector movers = moversAt(mover.x + h, mover.y + k - 1, j);

              for (int f = 0; f < movers.size(); f++) {

                int g = ((Integer) movers.elementAt(f)).intValue();

                if (g > -1) {

                  Mover mover2 = getMover(g);

                  // Movers already in this move are skipped; they will travel with it anyway.
                  if (!wasMoved(g)) {

                    // A blocker is pushed only if it is pushable and allowed to go the same way;
                    // if its own push fails, the whole move fails.
                    if (mover.canMoveUp && mover2.pushable && mover2.canMoveUp) {

                      if (tryMove(d, g)) {

                        if (selected == playerIndex)

                          loop.showPicked(d);

                      }

                      else

                        result = true;

                    }

                    else if (mover.canMoveUp && mover2.type == 13) {

                      // A type 13 or 14 mover in the way neither blocks nor is pushed, so the
                      // moving mover may end up sharing its cells; applyMove relies on this to
                      // find one at the player's position.
                      if (selected == playerIndex)

                        loop.showSelected(d);

                    }

                    else if (mover.canMoveUp && mover2.type == 14) {

                      if (selected == playerIndex)

                        loop.showSelected(d);

                    }

                    else

                      result = true;

                  }

                }

              }

            }

          }

          else

            result = true;

        }

      }

      // True only when no visited cell was blocked and every push succeeded.
      if (!result)

        return true;

      else
        return false;

    }

    // Same scheme as direction 1, but it scans the cells below and blocks when the box's bottom
    // edge reaches height.
    if (d == 2) {

      boolean result = !mover.canMoveDown;

      for (int h = 0; h < width2; h++) {

        for (int k = 0; k < height2; k++) {

          if (mover.y + height2 < height) {

            if (mover.grid[h][k] > 0) {

              Vector movers = moversAt(mover.x + h, mover.y + k + 1, j);

              for (int f = 0; f < movers.size(); f++) {

                int g = ((Integer) movers.elementAt(f)).intValue();

                if (g > -1) {

                  Mover mover2 = getMover(g);

                  if (!wasMoved(g)) {

                    if (mover.canMoveDown && mover2.pushable && mover2.canMoveDown) {

                      if (tryMove(d, g)) {

                        if (selected == playerIndex)

                          loop.showPicked(d);

                      }

                      else

                        result = true;

                    }

                    else if (mover.canMoveDown && mover2.type == 13) {

                      if (selected == playerIndex)

                        loop.showSelected(d);

                    }

                    else if (mover.canMoveDown && mover2.type == 14) {

                      if (selected == playerIndex)

                        loop.showSelected(d);

                    }

                    else

                      result = true;

                  }

                }

              }

            }

          }

          else

            result = true;

        }

      }

      if (!result)

        return true;

      else
        return false;

    }

    // Same scheme, scanning the cells to the left and columns from the right; a box at x = 0 is
    // blocked.
    if (d == 3) {

      boolean result = !mover.canMoveLeft;

      for (int h = width2 - 1; h >= 0; h--) {

        for (int k = 0; k < height2; k++) {

          if (mover.x > 0) {

            if (mover.grid[h][k] > 0) {

              Vector movers = moversAt(mover.x + h - 1, mover.y + k, j);

              for (int f = 0; f < movers.size(); f++) {

                int g = ((Integer) movers.elementAt(f)).intValue();

                if (g > -1) {

                  Mover mover2 = getMover(g);

                  if (!wasMoved(g)) {

                    if (mover.canMoveLeft && mover2.pushable && mover2.canMoveLeft) {

                      if (tryMove(d, g)) {

                        if (selected == playerIndex)

                          loop.showPicked(d);

                      }

                      else

                        result = true;

                    }

                    else if (mover.canMoveLeft && mover2.type == 13) {

                      if (selected == playerIndex)

                        loop.showSelected(d);

                    }

                    else if (mover.canMoveLeft && mover2.type == 14) {

                      if (selected == playerIndex)

                        loop.showSelected(d);

                    }

                    else

                      result = true;

                  }

                }

              }

            }

          }

          else

            result = true;

        }

      }

      if (!result)

        return true;

      else
        return false;

    }

    // Same scheme, scanning the cells to the right; blocked once the box's right edge reaches
    // width.
    if (d == 4) {

      boolean result = !mover.canMoveRight;

      for (int h = 0; h < width2; h++) {

        for (int k = 0; k < height2; k++) {

          if (mover.x + width2 < width) {

            if (mover.grid[h][k] > 0) {

              Vector movers = moversAt(mover.x + h + 1, mover.y + k, j);

              for (int f = 0; f < movers.size(); f++) {

                int g = ((Integer) movers.elementAt(f)).intValue();

                if (g > -1) {

                  Mover mover2 = getMover(g);

                  if (!wasMoved(g)) {

                    if (mover.canMoveRight && mover2.pushable && mover2.canMoveRight) {

                      if (tryMove(d, g)) {

                        if (selected == playerIndex)

                          loop.showPicked(d);

                      }

                      else

                        result = true;

                    }

                    else if (mover.canMoveRight && mover2.type == 13) {

                      if (selected == playerIndex)

                        loop.showSelected(d);

                    }

                    else if (mover.canMoveRight && mover2.type == 14) {

                      if (selected == playerIndex)

                        loop.showSelected(d);

                    }

                    else

                      result = true;

                  }

                }

              }

            }

          }

          else

            result = true;

        }

      }

      if (!result)

        return true;

      else
        return false;

    }

    // Any other direction code fails, with j still left in moveHistory.
    return false;

  }

  /**
   * Two passes are needed: first every recorded mover is lifted from the grid, then each is moved
   * and stamped again. Doing both in one pass would let unstamping a mover that has not moved yet
   * erase cells just written by one that has. moveHistory is left as it is.
   */
  public void applyMove(int d) {

    int j = 0;

    while (j < moveHistory.size()) {

      Integer id = (Integer) moveHistory.elementAt(j);

      int g = id.intValue();

      unstamp(g);

      j++;

    }

    int k = 0;

    while (k < moveHistory.size()) {

      Integer id = (Integer) moveHistory.elementAt(k);

      int g = id.intValue();

      Mover mover = getMover(g);

      mover.move(d);

      // Sprites are placed at 16 pixels per cell, with type 10 raised one pixel; a type 10 at
      // (3,2) goes to (48, 31).
      if (mover.type == 10)

        canvas.levelSprites[g].moveTo(16 * mover.x, (16 * mover.y) - 1);

      else

        canvas.levelSprites[g].moveTo(16 * mover.x, 16 * mover.y);

      stamp(g, mover.x, mover.y);

      k++;

    }

    // After the move, any uncollected-state type 13 mover whose top-left cell equals the player's
    // is marked collected, and the door unlocks once none remain.
    if (keysPending) {

      Mover door = findDoor();

      if (door.locked) {

        Mover player = findPlayer();

        for (int p = 0; p < movers.size(); p++) {

          Mover mover = (Mover) movers.elementAt(p);

          if (mover.type == 13) {

            // Only an exact match of top-left corners counts, not any overlap of cells.
            if (mover.x == player.x && mover.y == player.y) {

              mover.collected = true;
              canvas.levelSprites[p].setFrame(1);

              if (keysCollected()) {

                keysPending = false;
                door.locked = false;
                keysActive = false;

              }

            }

          }

        }

      }

    }

    // Same check for type 14 movers, which reveals the hidden door once all are eaten.
    if (cakesPending) {

      Mover door = findDoor();

      if (door.hidden) {

        Mover player = findPlayer();

        for (int p = 0; p < movers.size(); p++) {

          Mover mover = (Mover) movers.elementAt(p);

          if (mover.type == 14) {

            if (mover.x == player.x && mover.y == player.y) {

              mover.eaten = true;
              canvas.levelSprites[p].setFrame(1);

              if (cakesEaten()) {

                cakesPending = false;
                door.hidden = false;
                cakesActive = false;

              }

            }

          }

        }

      }

    }

  }

  /**
   * Also true when the level has no type 13 movers.
   */
  public boolean keysCollected() {

    boolean result = true;

    for (int f = 0; f < movers.size(); f++) {

      Mover mover = (Mover) movers.elementAt(f);

      if (mover.type == 13 && !mover.collected) {

        result = false;
        break;

      }

    }

    return result;

  }

  /**
   * Also true when the level has no type 14 movers.
   */
  public boolean cakesEaten() {

    boolean result = true;

    for (int f = 0; f < movers.size(); f++) {

      Mover mover = (Mover) movers.elementAt(f);

      if (mover.type == 14 && !mover.eaten) {

        result = false;
        break;

      }

    }

    return result;

  }

  /**
   * Pure test apart from a temporary unstamp and restamp of j: fails on a disallowed direction, on
   * leaving the board, or on any occupied cell of the shifted shape meeting an occupied grid cell.
   */
  public boolean canMove(int d, int j) {

    Mover mover = getMover(j);

    int shape = mover.shape;

    int width2 = widthOf(shape);

    int height2 = heightOf(shape);

    if ((d == 1 && !mover.canMoveUp)
        || (d == 2 && !mover.canMoveDown)
        || (d == 3 && !mover.canMoveLeft)
        || (d == 4 && !mover.canMoveRight))

      return false;

    int x1 = mover.x;

    int y1 = mover.y;

    switch (d) {

    case 1:

      y1--;

      break;

    case 2:

      y1++;

      break;

    case 3:

      x1--;

      break;

    case 4:

      x1++;

      break;

    }

    // For example, a 2x1 shape at (2,3) moving left gives x1 = 1 and x2 = 3, an exclusive bound
    // that is checked against width.
    int x2 = x1 + width2;

    int y2 = y1 + height2;

    if (x1 < 0 || y1 < 0 || x2 > width || y2 > height)

      return false;

    // The player moving onto the top-left cell of mover 0 is allowed without the overlap test.
    if (j == playerIndex && x1 == getMover(0).x && y1 == getMover(0).y)

      return true;

    // The mover is lifted first so it does not collide with its own current cells.
    unstamp(j);

    boolean passed = true;

    for (int h = x1, l = 0; h < x2; h++, l++) {

      for (int u = y1, k = 0; u < y2; u++, k++) {

        if (grid[h][u] > 0 && mover.grid[l][k] > 0) {

          passed = false;

          break;

        }

      }

      if (!passed)

        break;

    }

    // Restamps at the unchanged position, so the grid ends as it started.
    stamp(j, mover.x, mover.y);

    return passed;

  }

  /**
   * Linear search by id; returns null when no mover has that id.
   */
  public Mover getMover(int id) {

    for (int j = 0; j < movers.size(); j++) {

      Mover mover = (Mover) movers.elementAt(j);

      if (mover.id == id)

        return mover;

    }

    return null;

  }

  /**
   * Returns the first type 11 mover in the current list, or null.
   */
  public Mover findDoor() {

    Mover mover2 = null;

    int j = 0;

    while (j < movers.size()) {

      Mover mover = (Mover) movers.elementAt(j);

      if (mover.type == 11) {

        mover2 = mover;

        break;

      }

      j++;

    }

    return mover2;

  }

  /**
   * Same search over the snapshot, so changes made here apply to the state resetToInitial
   * restores.
   */
  public Mover findInitialDoor() {

    Mover mover2 = null;

    int j = 0;

    while (j < initialMovers.size()) {

      Mover mover = (Mover) initialMovers.elementAt(j);

      if (mover.type == 11) {

        mover2 = mover;

        break;

      }

      j++;

    }

    return mover2;

  }

  /**
   * Returns the first type 10 mover, or null.
   */
  public Mover findPlayer() {

    Mover mover2 = null;

    int j = 0;

    while (j < movers.size()) {

      Mover mover = (Mover) movers.elementAt(j);

      if (mover.type == 10) {

        mover2 = mover;

        break;

      }

      j++;

    }

    return mover2;

  }

  /**
   * Moves the selection toward direction d, starting from the centre cell of the selected shape.
   * Widening offsets k are tried from 0 up to the board size; for each k, the whole strip ahead is
   * scanned from the shape's edge outward, and the first selectable mover found on either side at
   * that offset is chosen when the strip ends. If nothing is found, the selection stays.
   */
  public void selectNeighbor(int d) {

    Mover mover = (Mover) movers.elementAt(selected);

    int shape = mover.shape;

    int width2 = widthOf(shape);

    int height2 = heightOf(shape);

    // Integer halves give the centre; a 2x2 shape at (4,6) gives (5,7).
    int x = mover.x + width2 / 2;

    int y = mover.y + height2 / 2;

    int targetX = 0;

    int targetY = 0;

    boolean result = false;

    if (d == 1) {

      int k = 0;

      y--;

      while (k < width) {

        int h = mover.y - 1;

        // The scan runs one row past the board; moverIdAt returns -1 there, so the extra step is
        // harmless.
        while (h >= -1) {

          // a selectable mover straight ahead wins at once
          if (k == 0 && moverIdAt(x, h, selected) != -1) {

            int g = moverIdAt(x, h, selected);

            Mover mover2;

            mover2 = (Mover) movers.elementAt(g);

            if (mover2.selectable) {

              selected = g;
              computeCellDirs();

              return;

            }

          }

          // At equal distance, the side toward lower x is tried first, and result stops later
          // finds from replacing the first.
          if (!result && moverIdAt(x - k, h + 1, selected) != -1) {

            int g = moverIdAt(x - k, h + 1, selected);

            Mover mover2;

            mover2 = (Mover) movers.elementAt(g);

            if (mover2.selectable) {

              targetX = x - k;

              targetY = h + 1;

              result = true;

            }

          }

          if (!result && moverIdAt(x + k, h + 1, selected) != -1) {

            int g = moverIdAt(x + k, h + 1, selected);

            Mover mover2;

            mover2 = (Mover) movers.elementAt(g);

            if (mover2.selectable) {

              targetX = x + k;

              targetY = h + 1;

              result = true;

            }

          }

          h--;

        }

        if (result) {

          // Looked up again by coordinates, so the choice is the first mover covering that cell.
          selected = moverIdAt(targetX, targetY, selected);
          computeCellDirs();

          return;

        }

        k++;

      }

      return;

    }

    // Mirror of direction 1, scanning rows below the shape and trying the higher-x side first.
    if (d == 2) {

      int k = 0;

      y++;

      while (k < width) {

        int h = mover.y + height2;

        while (h < height + 1) {

          if (k == 0 && moverIdAt(x, h, selected) != -1) {

            int g = moverIdAt(x, h, selected);

            Mover mover2;

            mover2 = (Mover) movers.elementAt(g);

            if (mover2.selectable) {

              selected = moverIdAt(x, h, selected);
              computeCellDirs();

              return;

            }

          }

          if (!result && moverIdAt(x + k, h - 1, selected) != -1) {

            int g = moverIdAt(x + k, h - 1, selected);

            Mover mover2;

            mover2 = (Mover) movers.elementAt(g);

            if (mover2.selectable) {

              targetX = x + k;

              targetY = h - 1;

              result = true;

            }

          }

          if (!result && moverIdAt(x - k, h - 1, selected) != -1) {

            int g = moverIdAt(x - k, h - 1, selected);

            Mover mover2;

            mover2 = (Mover) movers.elementAt(g);

            if (mover2.selectable) {

              targetX = x - k;

              targetY = h - 1;

              result = true;

            }

          }

          h++;

        }

        if (result) {

          selected = moverIdAt(targetX, targetY, selected);
          computeCellDirs();

          return;

        }

        k++;

      }

      return;

    }

    // Mirror across the axes, scanning columns to the left and widening along y, higher y first.
    if (d == 3) {

      int k = 0;

      x--;

      while (k < height) {

        int h = mover.x - 1;

        while (h >= -1) {

          if (k == 0 && moverIdAt(h, y, selected) != -1) {

            int g = moverIdAt(h, y, selected);

            Mover mover2;

            mover2 = (Mover) movers.elementAt(g);

            if (mover2.selectable) {

              selected = moverIdAt(h, y, selected);
              computeCellDirs();

              return;

            }
          }

          if (!result && moverIdAt(h + 1, y + k, selected) != -1) {

            int g = moverIdAt(h + 1, y + k, selected);

            Mover mover2;

            mover2 = (Mover) movers.elementAt(g);

            if (mover2.selectable) {

              targetX = h + 1;

              targetY = y + k;

              result = true;

            }

          }

          if (!result && moverIdAt(h + 1, y - k, selected) != -1) {

            int g = moverIdAt(h + 1, y - k, selected);

            Mover mover2;

            mover2 = (Mover) movers.elementAt(g);

            if (mover2.selectable) {

              targetX = h + 1;

              targetY = y - k;

              result = true;

            }

          }

          h--;

        }

        if (result) {

          selected = moverIdAt(targetX, targetY, selected);
          computeCellDirs();

          return;

        }

        k++;

      }

      return;

    }

    // Scans columns to the right; the straight-line check here runs for every k.
    if (d == 4) {

      int k = 0;

      x++;

      while (k < height) {

        int h = mover.x + width2;

        while (h <= width) {

          if (moverIdAt(h, y, selected) != -1) {

            int g = moverIdAt(h, y, selected);

            Mover mover2;

            mover2 = (Mover) movers.elementAt(g);

            if (mover2.selectable) {

              selected = moverIdAt(h, y, selected);
              computeCellDirs();

              return;

            }

          }

          if (!result && moverIdAt(h - 1, y + k, selected) != -1) {

            int g = moverIdAt(h - 1, y + k, selected);

            Mover mover2;

            mover2 = (Mover) movers.elementAt(g);

            if (mover2.selectable) {

              targetX = h - 1;

              targetY = y + k;

              result = true;

            }

          }

          if (!result && moverIdAt(h - 1, y - k, selected) != -1) {

            int g = moverIdAt(h - 1, y - k, selected);

            Mover mover2;

            mover2 = (Mover) movers.elementAt(g);

            if (mover2.selectable) {

              targetX = h - 1;

              targetY = y - k;

              result = true;

            }

          }
          h++;

        }

        if (result) {

          selected = moverIdAt(targetX, targetY, selected);
          computeCellDirs();

          return;

        }

        k++;

      }

      return;

    }

  }

  /**
   * Returns indices of all movers other than id whose occupied shape cell covers (x,y); off-board
   * cells give an empty list.
   */
  public Vector moversAt(int x, int y, int id) {

    Vector mu = new Vector();

    if (0 <= x && x < width && 0 <= y && y < height) {

      for (int j = 0; j < movers.size(); j++) {

        Mover mover = (Mover) movers.elementAt(j);

        int shape = mover.shape;
        int width2 = widthOf(shape);
        int height2 = heightOf(shape);

        // The bounding-box test comes first so the shape's cell array is indexed only inside its
        // range.
        if (j != id && (mover.x <= x && x < mover.x + width2)) {

          if ((mover.y <= y && y < mover.y + height2)) {

            if (mover.grid[x - mover.x][y - mover.y] > 0) {

              Integer in = new Integer(j);

              mu.addElement(in);

            }

          }

        }

      }

    }

    return mu;

  }

  /**
   * Same test as moversAt, but it stops at the first match in load order and returns -1 when there
   * is none.
   */
  public int moverIdAt(int x, int y, int id) {

    if (0 <= x && x < width && 0 <= y && y < height) {

      for (int j = 0; j < movers.size(); j++) {

        Mover mover = (Mover) movers.elementAt(j);

        int shape = mover.shape;
        int width2 = widthOf(shape);
        int height2 = heightOf(shape);

        if (j != id && (mover.x <= x && x < mover.x + width2)) {

          if ((mover.y <= y && y < mover.y + height2)) {

            if (mover.grid[x - mover.x][y - mover.y] > 0) {

              return j;

            }

          }

        }

      }

    }

    return -1;

  }

  /**
   * Size comes from the shape template, not from the mover.
   */
  public int widthOf(int i) {

    Mover mover = (Mover) shapes.elementAt(i);

    return mover.width;

  }

  public int heightOf(int i) {

    Mover mover = (Mover) shapes.elementAt(i);

    return mover.height;

  }

  /**
   * Linear search of moveHistory; tryMove uses it to avoid pushing a mover twice.
   */
  public boolean wasMoved(int i) {

    for (int u = 0; u < moveHistory.size(); u++) {

      Integer id = (Integer) moveHistory.elementAt(u);

      if (i == id.intValue()) {

        return true;

      }

    }

    return false;

  }

  public void clearHistory() {

    moveHistory.removeAllElements();

  }

  /**
   * Tries the following indices in turn and wraps around; with 5 movers and selected 3, it checks
   * 4, 0, 1, 2, 3. The last check is selected itself, so with no other selectable mover the
   * selection stays.
   */
  public void selectNextMover() {

    for (int j = 1; j <= movers.size(); j++) {

      int g = (selected + j) % movers.size();

      if (getMover(g).selectable) {

        selected = g;

        break;

      }

    }

    computeCellDirs();

  }

  public void resetHints() {

    loop.warned = false;

  }

  public void endLevel(boolean forward) {

    if (forward)

      currentLevel++;

    else {

      if (currentLevel != 1)

        currentLevel--;

    }

  }

  // for each cell of the selected mover: which of its up, down, left, right sides are outer edges
  public int[][][] computeCellDirs() {

    Mover mover = getMover(selected);

    int shape = mover.shape;

    int width2 = widthOf(shape);

    int height2 = heightOf(shape);

    // Index 0 is up, 1 down, 2 left, 3 right; a side is 1 when the neighbour in that direction is
    // empty or outside the box.
    int[][][] v = new int[width2][height2][4];

    for (int k = 0; k < height2; k++) {

      for (int u = 0; u < width2; u++) {

        if (mover.grid[u][k] == 0) {

          v[u][k][0] = 0;

          v[u][k][1] = 0;

          v[u][k][2] = 0;

          v[u][k][3] = 0;

        }

        else {

          if (mover.grid[u][k] > 0) {

            // For a full 2x1 shape, cell (0,0) gets up 1, down 1, left 1 and right 0.
            if (k - 1 >= 0) {

              if (mover.grid[u][k - 1] == 0)

                v[u][k][0] = 1;

              else

                v[u][k][0] = 0;

            }

            else

              v[u][k][0] = 1;

            if (k + 1 < height2) {

              if (mover.grid[u][k + 1] == 0)

                v[u][k][1] = 1;

              else

                v[u][k][1] = 0;

            }

            else

              v[u][k][1] = 1;

            if (u - 1 >= 0) {

              if (mover.grid[u - 1][k] == 0)

                v[u][k][2] = 1;

              else

                v[u][k][2] = 0;

            }

            else

              v[u][k][2] = 1;

            if (u + 1 < width2) {

              if (mover.grid[u + 1][k] == 0)

                v[u][k][3] = 1;

              else

                v[u][k][3] = 0;

            }

            else

              v[u][k][3] = 1;

          }

        }

      }

    }

    // The canvas receives the same array that is returned.
    canvas.cellDirs = v;

    return v;

  }

  /**
   * First undoes pick-ups at the player's current position in the snapshot, then lifts every
   * current mover from the grid and rebuilds movers from the snapshot entries with the copy
   * constructor, moving sprites back and restamping. initialMovers itself stays in place, so a
   * reset can be repeated.
   */
  public void resetToInitial() {

    Mover player = findPlayer();

    for (int j = 0; j < movers.size(); j++) {

      Mover mover = getMover(j);

      if (mover.type == 13) {

        if (mover.x == player.x && mover.y == player.y) {

          ((Mover) initialMovers.elementAt(j)).collected = false;
          canvas.levelSprites[j].setFrame(0);

          // keysCollected reads the current movers, not the snapshot, so this branch runs when
          // every type 13 in the current state is collected.
          if (keysCollected()) {

            keysPending = true;
            keysActive = true;

            Mover door = findInitialDoor();
            door.locked = true;
            canvas.levelSprites[doorIndex].setFrame(0);

          }

        }

      }

      else {

        if (mover.type == 14) {

          if (mover.x == player.x && mover.y == player.y) {

            ((Mover) initialMovers.elementAt(j)).eaten = false;
            canvas.levelSprites[j].setFrame(0);

            if (cakesEaten()) {

              cakesPending = true;
              cakesActive = true;

              Mover door = findInitialDoor();
              door.hidden = true;

            }

          }

        }

      }

    }

    // Current positions must be cleared before the list is replaced, since unstamp looks movers up
    // in movers.
    for (int j = 0; j < initialMovers.size(); j++) {

      unstamp(j);

    }

    // The new list holds fresh objects built from the snapshot entries, and each is stamped at its
    // saved position.
    movers = new Vector();

    for (int j = 0; j < initialMovers.size(); j++) {

      Mover mover = new Mover((Mover) initialMovers.elementAt(j));

      movers.addElement(mover);

      if (mover.type == 10)

        canvas.levelSprites[j].moveTo(16 * mover.x, (16 * mover.y) - 1);

      else

        canvas.levelSprites[j].moveTo(16 * mover.x, 16 * mover.y);

      stamp(j, mover.x, mover.y);

    }

  }

  /**
   * Tests whether any other mover occupies a cell along the outer row or column on side d of the
   * selected shape's box, checking the full edge of the box and not only its filled cells.
   */
  public boolean hasNeighbor(int d) {

    // A copy built with the copy constructor; only its fields are read here.
    Mover mover2 = new Mover((Mover) movers.elementAt(selected));

    int shape = mover2.shape;

    int width2 = widthOf(shape);

    int height2 = heightOf(shape);

    if (d == 1) {

      for (int u = 0; u < width2; u++) {

        if (moverIdAt(mover2.x + u, mover2.y - 1, selected) > -1)

          return true;

      }

    }

    else if (d == 2) {

      for (int u = 0; u < width2; u++) {

        if (moverIdAt(mover2.x + u, mover2.y + height2, selected) > -1)

          return true;

      }

    }

    else if (d == 3) {

      for (int u = 0; u < height2; u++) {

        if (moverIdAt(mover2.x - 1, mover2.y + u, selected) > -1)

          return true;

      }

    }

    else if (d == 4) {

      for (int u = 0; u < height2; u++) {

        if (moverIdAt(mover2.x + width2, mover2.y + u, selected) > -1)

          return true;

      }

    }

    // another mover inside an empty cell of this shape's box also counts
    for (int k = 0; k < height2; k++) {

      for (int h = 0; h < width2; h++) {

        if (mover2.grid[h][k] == 0) {

          if (moverIdAt(mover2.x + h, mover2.y + k, selected) > -1)

            return true;

        }

      }

    }

    return false;

  }

  /**
   * Rebuilds initialMovers with the copy constructor so the current list can change without
   * touching the snapshot.
   */
  public void snapshotMovers() {

    initialMovers = new Vector();

    for (int j = 0; j < movers.size(); j++)

      initialMovers.addElement(new Mover((Mover) movers.elementAt(j)));

  }

}
