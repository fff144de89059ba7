import java.io.InputStream;

public class TutorialTable {

  public int[] ids;
  public int[] categories;
  public int[] steps;
  public int[] orders;
  public String[] titles;

  public int count;
  public int lastId, lastCategory, lastStep, lastOrder;
  public String currentTitle;

  public TutorialTable(String lang) {
    load(lang);
  }

  public void load(String lang) {
    InputStream is = getClass().getResourceAsStream(lang + "/" + "tutorials" + lang + ".txt");
    ResourceReader reader = new ResourceReader(is);

    count = reader.readIntLine();
    ids = new int[count];
    categories = new int[count];
    steps = new int[count];
    orders = new int[count];
    titles = new String[count];

    reader.readStringLine(); // hoppa över en rad

    for(int i=0; i<count; i++) {
      ids[i] = reader.readIntLine();
      categories[i] = reader.readIntLine();
      steps[i] = reader.readIntLine();
      orders[i] = reader.readIntLine();
      titles[i] = reader.readStringLine();
    }

    try { reader.close(); } catch(Exception e) {}
  }

  public boolean hasId(int id) {
    for(int i=0; i<count; i++) {
      if (ids[i] == id) return true;
    }

    return false;
  }

  public int findIndex(int id, int category, int step) {
    for (int i=0; i<count; i++) {
      if (ids[i] == id) {
        if (categories[i] == category) {
          if (steps[i] == step) {
            lastId = id;
            lastCategory = category;
            lastStep = step;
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

  public void removeTitle(String title) {
    for (int i=0; i<count; i++) {
      if (title.equals(titles[i])) {
        categories[i] = -1;
        steps[i] = -1;
      }
    }
  }

  public int getOrder(int i) {
    return orders[i];
  }
}
