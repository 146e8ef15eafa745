/*
 * Plain holder with two public mutable fields and no behaviour.
 */
package app.model;

/**
 * One row of a popup menu.
 */
public class PopupMenuItem {
    public int icon;
    public String title;
}
