/*
 * Plain data holder with public mutable fields and no behaviour.
 */
package app.model;

/**
 * One media category of the home screen.
 */
public class CategoryItem {
    public String name;
    public int icon;
}
