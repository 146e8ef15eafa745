/*
 * Plain holder; nothing checks that start is not greater than end.
 */
package app.model;

/**
 * One line of the text reader with its byte offsets in the file.
 */
public class TextLine {
    public String text;
    public int start;
    public int end;
}
