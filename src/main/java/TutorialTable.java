/*
 * Loads a per-language resource of tutorial entries into parallel arrays sharing one index, then
 * answers lookups by level, column and row. findIndex stores the matched entry's fields in the
 * last* fields. getTitleAt returns a title and sets column and row to -1 on every entry with that
 * title, so later findIndex calls no longer match those entries.
 */
import java.io.InputStream;

public class TutorialTable {

  public int[] levels;
  public int[] columns;
  public int[] rows;
  public int[] orders;
  public String[] titles;

  public int count;
  public int lastLevel, lastColumn, lastRow, lastOrder;
  public String currentTitle;

  public TutorialTable(String lang) {
    load(lang);
  }

  public void load(String lang) {
    // For lang "en" the path is "en/tutorialsen.txt".
    InputStream is = getClass().getResourceAsStream(lang + "/" + "tutorials" + lang + ".txt");
    ResourceReader reader = new ResourceReader(is);

    count = reader.readIntLine();
    levels = new int[count];
    columns = new int[count];
    rows = new int[count];
    orders = new int[count];
    titles = new String[count];

    reader.readStringLine(); // hoppa över en rad

    // Each entry takes five reads in a fixed order: level, column, row, order, then title.
    for(int i=0; i<count; i++) {
      levels[i] = reader.readIntLine();
      columns[i] = reader.readIntLine();
      rows[i] = reader.readIntLine();
      orders[i] = reader.readIntLine();
      titles[i] = reader.readStringLine();
    }

    try { reader.close(); } catch(Exception e) {}
  }

  public boolean hasLevel(int level) {
    for(int i=0; i<count; i++) {
      if (levels[i] == level) return true;
    }

    return false;
  }

  /**
   * Returns the first matching index or -1; the last* fields change only on a match.
   */
  public int findIndex(int level, int column, int row) {
    for (int i=0; i<count; i++) {
      if (levels[i] == level) {
        if (columns[i] == column) {
          if (rows[i] == row) {
            lastLevel = level;
            lastColumn = column;
            lastRow = row;
            lastOrder = orders[i];

            return i;
          }
        }
      }
    }

    return -1;
  }

  public String getTitleAt(int i) {
    currentTitle = titles[i];
    removeTitle(currentTitle);
    return currentTitle;
  }

  /**
   * Every entry with an equal title is cleared, but its level remains, so hasLevel still reports
   * it.
   */
  public void removeTitle(String title) {
    for (int i=0; i<count; i++) {
      if (title.equals(titles[i])) {
        columns[i] = -1;
        rows[i] = -1;
      }
    }
  }

  public int getOrder(int i) {
    return orders[i];
  }
}
