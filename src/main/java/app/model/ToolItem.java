/*
 * Plain holder with two public mutable fields and no behaviour.
 */
package app.model;

/**
 * One tile of the home tools grid.
 */
public class ToolItem {
    public int icon;
    public String label;
}
