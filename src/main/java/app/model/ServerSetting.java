/*
 * Plain holder: checked starts false and value starts null.
 */
package app.model;

/**
 * One row of the server settings list.
 */
public class ServerSetting {
    public int icon;
    public String title;
    public String value;
    public boolean checked;
}
