/*
 * Keeps bookmarks in a single SQLite table named bookmark, in bookmarks.db at schema version 1,
 * with each row numbered by an autoincrement id. add_bookmark stores a favicon as PNG bytes or
 * leaves that column null. get_bookmarks decodes the bytes back into a Bitmap and returns the rows
 * in id order, and delete_bookmark removes one row by its id.
 */
package bravinex.indonesiaproxy.browser.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The bookmark store: one SQLite table, favicons kept as PNG bytes.
 */
public class DBHelper extends SQLiteOpenHelper {

    public DBHelper(Context context) {
        super(context, "bookmarks.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file is first created.
        db.execSQL("CREATE TABLE bookmark (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, link TEXT, icon BLOB)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void add_bookmark(String title, String link, Bitmap icon) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("link", link);
        // Without an icon the column stays null, and get_bookmarks reads that back as a null icon.
        if (icon != null) {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value has no effect.
            icon.compress(Bitmap.CompressFormat.PNG, 100, png);
            values.put("icon", png.toByteArray());
        }
        getWritableDatabase().insert("bookmark", null, values);
    }

    public List<DB> get_bookmarks() {
        List<DB> list = new ArrayList<DB>();
        // A null column list returns the columns in table order, so 0 is id, 1 title, 2 link and 3
        // icon; ordering by id puts the oldest bookmark first.
        Cursor c = getReadableDatabase().query("bookmark", null, null, null, null, null, "id");
        while (c.moveToNext()) {
            byte[] icon = c.getBlob(3);
            list.add(new DB(c.getInt(0), c.getString(1), c.getString(2),
                    icon == null ? null : BitmapFactory.decodeByteArray(icon, 0, icon.length)));
        }
        c.close();
        return list;
    }

    public void delete_bookmark(int id) {
        // The id is passed as a bound argument rather than joined into the SQL text.
        getWritableDatabase().delete("bookmark", "id=?", new String[]{String.valueOf(id)});
    }
}
