/*
 * Plain holder. BrowseActionClickListener picks the behaviour by comparing icon with drawable ids.
 */
package app.model;

/**
 * One action of a bottom action bar.
 */
public class FileAction {
    public int icon;
    public String title;
}
