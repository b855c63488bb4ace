// Stand-in for the maker's in-app promotional-message library (not served by any registry): messages
// are kept in a small local SQLite store where they can be added, listed and closed.
package com.meltarix.android.pcl.persistance;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import com.meltarix.android.pcl.model.PCLMessage;
import java.util.ArrayList;
import java.util.List;

public class PCLProvider {
    private static final String TABLE = "pcl_message";

    private final SQLiteOpenHelper helper;

    public PCLProvider(Context context) {
        helper = new SQLiteOpenHelper(context.getApplicationContext(), "pcl.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (id TEXT PRIMARY KEY, account TEXT, location TEXT NOT NULL,"
                        + " title TEXT, text TEXT, action_text TEXT, action_uri TEXT,"
                        + " display_counter INTEGER NOT NULL DEFAULT 0, closed INTEGER NOT NULL DEFAULT 0)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public void addMessage(PCLMessage message) {
        ContentValues values = new ContentValues();
        values.put("account", message.getAccount());
        values.put("location", message.getLocation());
        values.put("title", message.getTitle());
        values.put("text", message.getText());
        values.put("action_text", message.getActionText());
        values.put("action_uri", message.getActionUri());
        SQLiteDatabase db = helper.getWritableDatabase();
        if (db.update(TABLE, values, "id = ?", new String[]{message.getId()}) == 0) {
            values.put("id", message.getId());
            values.put("display_counter", message.getDisplayCounter());
            db.insert(TABLE, null, values);
        }
    }

    public List<PCLMessage> getMessages(String account, String location) {
        List<PCLMessage> messages = new ArrayList<>();
        try (Cursor cursor = helper.getReadableDatabase().query(TABLE, null,
                "closed = 0 AND location = ? AND (account IS NULL OR account = ?)",
                new String[]{location, String.valueOf(account)}, null, null, "rowid")) {
            while (cursor.moveToNext()) {
                PCLMessage message = new PCLMessage(
                        cursor.getString(cursor.getColumnIndexOrThrow("id")),
                        cursor.getString(cursor.getColumnIndexOrThrow("account")),
                        cursor.getString(cursor.getColumnIndexOrThrow("location")),
                        cursor.getString(cursor.getColumnIndexOrThrow("title")),
                        cursor.getString(cursor.getColumnIndexOrThrow("text")),
                        cursor.getString(cursor.getColumnIndexOrThrow("action_text")),
                        cursor.getString(cursor.getColumnIndexOrThrow("action_uri")));
                message.setDisplayCounter(cursor.getInt(cursor.getColumnIndexOrThrow("display_counter")));
                messages.add(message);
            }
        }
        return messages;
    }

    public void saveDisplayCounter(PCLMessage message) {
        ContentValues values = new ContentValues();
        values.put("display_counter", message.getDisplayCounter());
        helper.getWritableDatabase().update(TABLE, values, "id = ?", new String[]{message.getId()});
    }

    public void closeMessage(String id) {
        ContentValues values = new ContentValues();
        values.put("closed", 1);
        helper.getWritableDatabase().update(TABLE, values, "id = ?", new String[]{id});
    }
}
