package ui;

/**
 * What a page selection's OK button calls back.
 */
public interface Callback {
}
