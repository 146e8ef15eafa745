/*
 * Keeps chat messages, file transfers and downloads in one SQLite database, reached through a
 * shared instance that is created lazily. The constructor opens the file and creates the three
 * tables if they are absent, so getInstance must run before any query. Each write runs in its own
 * transaction and reads back the new row id before the transaction ends. Reads build model objects
 * from cursors by column name and return raw lists. Errors are printed or swallowed, so callers
 * get 0, false or an empty list, not an exception.
 */
package app.common.helpers;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;

import app.model.ChatMessage;
import app.model.FileItem;
import app.model.TransferItem;

public final class TransferDatabase {
    /**
     * Set by getInstance on its first call and null until then.
     */
    public static TransferDatabase instance;
    public final SQLiteDatabase database;
    /**
     * Inserts one chat row and returns its new id, or 0 when any step throws. That includes
     * bindString with a null field, which Android rejects with IllegalArgumentException.
     * created_time comes from the clock at insert time, not from the message.
     */
    public int insertMessage(ChatMessage chatMessage) {
        SQLiteDatabase db = this.database;
        long currentTimeMillis = System.currentTimeMillis();
        int i = 0;
        try {
            db.beginTransaction();
            SQLiteStatement statement = db.compileStatement("insert into message (message,message_type,device_id,device_name,device_type,is_owner,ext_data,status,type,sort_by,created_time)values(?,?,?,?,?,?,?,?,?,?,?)");
            statement.bindString(1, chatMessage.message);
            statement.bindLong(2, chatMessage.messageType);
            statement.bindString(3, chatMessage.deviceId);
            statement.bindString(4, chatMessage.deviceName);
            statement.bindString(5, chatMessage.deviceType);
            // is_owner holds the inverse of the owner flag
            statement.bindLong(6, !chatMessage.owner ? 1 : 0);
            statement.bindString(7, chatMessage.extData);
            statement.bindLong(8, chatMessage.status);
            statement.bindLong(9, chatMessage.type);
            statement.bindLong(10, chatMessage.sortBy);
            statement.bindLong(11, currentTimeMillis);
            statement.execute();
            db.setTransactionSuccessful();
            // LAST_INSERT_ROWID is read on the same connection before endTransaction, so it gives
            // the row just inserted; getInt narrows the long row id to int.
            Cursor cursor = db.rawQuery("select LAST_INSERT_ROWID() ", null);
            cursor.moveToFirst();
            i = cursor.getInt(0);
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            // A throw before setTransactionSuccessful lets endTransaction in finally roll the
            // insert back. A throw while the id is being read leaves the insert committed but
            // still returns 0.
            return 0;
        } finally {
            db.endTransaction();
        }
        return i;
    }

    /**
     * Inserts one transfer row. Name, path, size, modification time and type come from
     * transferItem.file, so that must be non-null. Nothing is returned: the row id is read and
     * dropped, and failures are only printed.
     */
    public void insertTransfer(TransferItem transferItem) {
        SQLiteDatabase db = this.database;
        long currentTimeMillis = System.currentTimeMillis();
        try {
            db.beginTransaction();
            SQLiteStatement statement = db.compileStatement("insert into tb_transfer (title,content,file_name,file_path,file_size,file_time,file_type,ext_data,status,type,sort_by,created_time)values(?,?,?,?,?,?,?,?,?,?,?,?)");
            FileItem fileItem = transferItem.file;
            statement.bindString(1, transferItem.title);
            statement.bindString(2, transferItem.content);
            statement.bindString(3, fileItem.name);
            statement.bindString(4, fileItem.path);
            statement.bindLong(5, fileItem.size);
            statement.bindLong(6, fileItem.lastModified);
            statement.bindLong(7, fileItem.fileType);
            statement.bindString(8, transferItem.extData);
            statement.bindLong(9, transferItem.status);
            statement.bindLong(10, transferItem.type);
            statement.bindLong(11, transferItem.sortBy);
            statement.bindLong(12, currentTimeMillis);
            statement.execute();
            db.setTransactionSuccessful();
            Cursor cursor = db.rawQuery("select LAST_INSERT_ROWID() ", null);
            cursor.moveToFirst();
            cursor.getInt(0);
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }
    /**
     * Opens or creates micro_server.db in the app's private database folder (mode 0) and makes
     * sure the message, tb_transfer and downloads tables exist. Because each statement is create
     * table if not exists, a table already on the device keeps its old columns, and editing these
     * definitions does not change it.
     */
    public TransferDatabase(Context context) {
        this.database = context.openOrCreateDatabase("micro_server.db", 0, null);
        StringBuilder messageTable = new StringBuilder();
        messageTable.append("create table if not exists message (");
        messageTable.append("id integer primary key autoincrement, ");
        messageTable.append("message  text ,");
        messageTable.append("message_type integer(2) not null default 0,");
        messageTable.append("device_id varchar(128),");
        messageTable.append("device_name varchar(256),");
        messageTable.append("device_type integer(2) not null default 0,");
        // Stores 0 for owned messages and 1 otherwise: insertMessage inverts the flag and both
        // message readers invert it back.
        messageTable.append("is_owner integer(2) not null default 0,");
        messageTable.append("ext_data text,");
        messageTable.append("status integer(6) not null default 0,");
        messageTable.append("type integer(6) not null default 0,");
        messageTable.append("sort_by integer(10) not null default 0,");
        messageTable.append("created_time long not null)");
        this.database.execSQL(messageTable.toString());
        StringBuilder transferTable = new StringBuilder();
        transferTable.append("create table if not exists tb_transfer (");
        transferTable.append("id integer primary key autoincrement,  ");
        transferTable.append("title varchar(1024),");
        transferTable.append("content text,");
        transferTable.append("file_name varchar(1024),");
        transferTable.append("file_path varchar(1024),");
        transferTable.append("file_size long(16) default 0,");
        transferTable.append("file_time long(16),");
        transferTable.append("file_type integer(6),");
        transferTable.append("ext_data varchar(4096),");
        transferTable.append("status integer(6) not null default 0,");
        transferTable.append("type integer(6) not null default 0,");
        transferTable.append("sort_by integer(10) not null default 0,");
        transferTable.append("created_time long not null)");
        this.database.execSQL(transferTable.toString());
        StringBuilder downloadsTable = new StringBuilder();
        downloadsTable.append("create table if not exists downloads (");
        downloadsTable.append("id integer primary key autoincrement, ");
        downloadsTable.append("file_name  varchar(1024) not null,");
        downloadsTable.append("file_path varchar(1024),");
        downloadsTable.append("file_size long(16) not null default 0,");
        downloadsTable.append("file_time long(16),");
        downloadsTable.append("file_type integer(6),");
        downloadsTable.append("ext_data varchar(4096),");
        downloadsTable.append("status integer(6) not null default 0,");
        downloadsTable.append("type integer(6) not null default 0,");
        downloadsTable.append("sort_by integer(10) not null default 0,");
        downloadsTable.append("created_time long not null)");
        this.database.execSQL(downloadsTable.toString());
    }
    /**
     * Builds the database on the first call and returns that same object afterwards; the context
     * passed on later calls is not used.
     */
    public static TransferDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new TransferDatabase(context);
        }
        return instance;
    }
    /**
     * Deletes every message with a positive id, which covers each row given an autoincrement id.
     * Returns false only when SQLite raises SQLException, in which case nothing is committed.
     */
    public boolean clearMessages() {
        SQLiteDatabase db = this.database;
        try {
            db.beginTransaction();
            db.execSQL("delete from message where  id> 0");
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            e.getMessage();
            return false;
        } finally {
            db.endTransaction();
        }
        return true;
    }
    /**
     * Deletes the download with the given id, which is concatenated into the SQL as an int.
     * Returns true even when no row matched, and false only on SQLException.
     */
    public boolean deleteDownload(int id) {
        SQLiteDatabase db = this.database;
        try {
            db.beginTransaction();
            db.execSQL("delete from downloads where  id= " + id);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            e.getMessage();
            return false;
        } finally {
            db.endTransaction();
        }
        return true;
    }
    /**
     * Returns at most ten downloads as FileItem objects, newest created_time first. The list is
     * empty when the table is empty or when the query throws before any row is read.
     */
    public ArrayList getDownloads() {
        ArrayList arrayList = new ArrayList();
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("select id,file_name,file_path,file_size,file_time,file_type,ext_data,status,type,sort_by,created_time");
            sb.append(" from downloads");
            sb.append(" order by created_time desc limit ");
            sb.append("  ");
            // The offset is fixed at 0, so the query ends in limit 0,10 and always returns the
            // first page.
            sb.append(0);
            sb.append(",10");
            Cursor cursor = this.database.rawQuery(sb.toString(), null);
            while (cursor.moveToNext()) {
                // getColumnIndex gives -1 for an unknown name and Math.abs turns that into 1,
                // which would read file_name instead. Every name here is in the select list, so
                // each lookup finds its own column.
                int id = cursor.getInt(Math.abs(cursor.getColumnIndex("id")));
                String fileName = cursor.getString(Math.abs(cursor.getColumnIndex("file_name")));
                String filePath = cursor.getString(Math.abs(cursor.getColumnIndex("file_path")));
                long fileSize = cursor.getLong(Math.abs(cursor.getColumnIndex("file_size")));
                long fileTime = cursor.getLong(Math.abs(cursor.getColumnIndex("file_time")));
                int fileType = cursor.getInt(Math.abs(cursor.getColumnIndex("file_type")));
                String extData = cursor.getString(Math.abs(cursor.getColumnIndex("ext_data")));
                int status = cursor.getInt(Math.abs(cursor.getColumnIndex("status")));
                int type = cursor.getInt(Math.abs(cursor.getColumnIndex("type")));
                int sortBy = cursor.getInt(Math.abs(cursor.getColumnIndex("sort_by")));
                long createdTime = cursor.getLong(Math.abs(cursor.getColumnIndex("created_time")));
                FileItem file = new FileItem();
                file.id = id;
                file.name = fileName;
                file.path = filePath;
                file.size = fileSize;
                file.lastModified = fileTime;
                file.fileType = fileType;
                file.extData = extData;
                file.type = type;
                file.status = status;
                file.sortBy = sortBy;
                file.createdTime = createdTime;
                arrayList.add(file);
            }
            cursor.close();
        } catch (SQLException e) {
            // Rows added before an SQLException stay in the returned list.
            e.getMessage();
        }
        return arrayList;
    }
    /**
     * Returns the newest limit messages by created_time, newest first. For example, limit 20
     * builds limit 0,20, and a limit of 0 returns an empty list.
     */
    public ArrayList getRecentMessages(int limit) {
        // Multiplying by zero makes the offset 0 for any limit, so only the first page can be
        // reached.
        int offset = 0 * limit;
        ArrayList arrayList = new ArrayList();
        try {
            Cursor cursor = this.database.rawQuery("select id,message,message_type,device_id,device_name,device_type,is_owner,ext_data,status,type,sort_by,created_time from message order by created_time desc limit   " + offset + "," + limit, null);
            while (cursor.moveToNext()) {
                int id = cursor.getInt(Math.abs(cursor.getColumnIndex("id")));
                String message = cursor.getString(Math.abs(cursor.getColumnIndex("message")));
                int messageType = cursor.getInt(Math.abs(cursor.getColumnIndex("message_type")));
                String deviceId = cursor.getString(Math.abs(cursor.getColumnIndex("device_id")));
                String deviceName = cursor.getString(Math.abs(cursor.getColumnIndex("device_name")));
                // Read as text to match the String field on ChatMessage, whatever storage class
                // SQLite gave the value in the integer column.
                String deviceType = cursor.getString(Math.abs(cursor.getColumnIndex("device_type")));
                // An is_owner of 0 maps back to owner true, undoing the inversion in insertMessage
                // so the flag round-trips.
                boolean owner = cursor.getInt(Math.abs(cursor.getColumnIndex("is_owner"))) == 0;
                String extData = cursor.getString(Math.abs(cursor.getColumnIndex("ext_data")));
                int status = cursor.getInt(Math.abs(cursor.getColumnIndex("status")));
                int type = cursor.getInt(Math.abs(cursor.getColumnIndex("type")));
                int sortBy = cursor.getInt(Math.abs(cursor.getColumnIndex("sort_by")));
                cursor.getLong(Math.abs(cursor.getColumnIndex("created_time")));
                ChatMessage chatMessage = new ChatMessage();
                chatMessage.id = id;
                chatMessage.message = message;
                chatMessage.messageType = messageType;
                chatMessage.deviceId = deviceId;
                chatMessage.deviceName = deviceName;
                chatMessage.deviceType = deviceType;
                chatMessage.owner = owner;
                chatMessage.extData = extData;
                chatMessage.type = type;
                chatMessage.status = status;
                chatMessage.sortBy = sortBy;
                arrayList.add(chatMessage);
            }
            cursor.close();
        } catch (SQLException e) {
            e.getMessage();
        }
        return arrayList;
    }
    /**
     * Fetches up to limit messages relative to lastId; the where clause compares ids while rows
     * are ordered by created_time. Example: lastId 50, limit 20, direction 1 builds where id <50
     * order by created_time desc limit 0,20, the twenty newest messages with ids below 50.
     */
    public ArrayList queryMessages(int lastId, int limit, int direction) {
        // Same fixed offset of 0 as getRecentMessages.
        int offset = 0 * limit;
        StringBuilder builder;
        String order;
        // direction 0: newer ids ascending, 1: older ids descending, otherwise newer ids descending
        if (direction == 0) {
            builder = new StringBuilder(" where id >");
            builder.append(lastId);
            order = " order by created_time asc limit ";
        } else if (direction == 1) {
            builder = new StringBuilder(" where id <");
            builder.append(lastId);
            order = " order by created_time desc limit ";
        } else {
            builder = new StringBuilder(" where id >");
            builder.append(lastId);
            order = "  order by created_time desc limit ";
        }
        String clause = builder.append(order).toString();
        ArrayList arrayList = new ArrayList();
        try {
            // The clause already ends in limit plus a space, so appending the offset and limit
            // gives limit 0,20 when limit is 20.
            Cursor cursor = this.database.rawQuery("select id,message,message_type,device_id,device_name,device_type,is_owner,ext_data,status,type,sort_by,created_time from message" + clause + offset + "," + limit, null);
            while (cursor.moveToNext()) {
                int id = cursor.getInt(Math.abs(cursor.getColumnIndex("id")));
                String message = cursor.getString(Math.abs(cursor.getColumnIndex("message")));
                int messageType = cursor.getInt(Math.abs(cursor.getColumnIndex("message_type")));
                String deviceId = cursor.getString(Math.abs(cursor.getColumnIndex("device_id")));
                String deviceName = cursor.getString(Math.abs(cursor.getColumnIndex("device_name")));
                String deviceType = cursor.getString(Math.abs(cursor.getColumnIndex("device_type")));
                boolean owner = cursor.getInt(Math.abs(cursor.getColumnIndex("is_owner"))) == 0;
                String extData = cursor.getString(Math.abs(cursor.getColumnIndex("ext_data")));
                int status = cursor.getInt(Math.abs(cursor.getColumnIndex("status")));
                int type = cursor.getInt(Math.abs(cursor.getColumnIndex("type")));
                int sortBy = cursor.getInt(Math.abs(cursor.getColumnIndex("sort_by")));
                cursor.getLong(Math.abs(cursor.getColumnIndex("created_time")));
                ChatMessage chatMessage = new ChatMessage();
                chatMessage.id = id;
                chatMessage.message = message;
                chatMessage.messageType = messageType;
                chatMessage.deviceId = deviceId;
                chatMessage.deviceName = deviceName;
                chatMessage.deviceType = deviceType;
                chatMessage.owner = owner;
                chatMessage.extData = extData;
                chatMessage.type = type;
                chatMessage.status = status;
                chatMessage.sortBy = sortBy;
                arrayList.add(chatMessage);
            }
            cursor.close();
        } catch (SQLException e) {
            // Rows added before an SQLException stay in the returned list.
            e.getMessage();
        }
        return arrayList;
    }
}
