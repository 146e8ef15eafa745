/*
 * Plain holder. file nests a FileItem for the transferred file and stays null until a caller sets
 * it.
 */
package app.model;

/**
 * One row of tb_transfer: a file that came in through the web page.
 */
public class TransferItem {
    public int id;
    public String title;
    public String content;
    public FileItem file;
    public String extData;
    public int status;
    public int type;
    public int sortBy;
    public int progress;
    // 0 a file, 1 a folder
    public int isFolder;
}
