package app.model;

/**
 * One row of a popup menu.
 */
public class MenuItem2 {
    public int icon;
    public String title;
}
