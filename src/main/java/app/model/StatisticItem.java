/*
 * Plain holder whose fields stay null, 0 and 0.0 until set.
 */
package app.model;

/**
 * One bar of the storage statistics.
 */
public class StatisticItem {
    public String title;
    public String sizeText;
    public int colorRes;
    public float percent;
}
