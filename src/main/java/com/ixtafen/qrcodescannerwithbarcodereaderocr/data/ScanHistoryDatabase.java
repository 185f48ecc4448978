/*
 * Persists scan results in one five-column SQLite table through SQLiteOpenHelper, which creates
 * the table on first open and drops it on any version change. insertResult writes one row inside a
 * transaction, and getAllResults reads every row back into ScanResult objects. The delete methods
 * remove rows by timestamp text or all at once. Each public method catches and prints its own
 * exceptions, so callers get no error signal: a failed read yields an empty or partial list, and a
 * failed write has no effect.
 */
package com.ixtafen.qrcodescannerwithbarcodereaderocr.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.util.ArrayList;

/**
 * SQLite store for scan history, kept in a single table in QR_Scan_Results.db at schema version 1.
 */
public final class ScanHistoryDatabase extends SQLiteOpenHelper {
    private Context context;

    public ScanHistoryDatabase(Context context) {
        super(context, "QR_Scan_Results.db", null, 1);
        this.context = context;

    }

    /**
     * Reports whether a Context was passed in, as PRESENT or NULL.
     */
    public final String getContextStatus() {
        return (context != null) ? "PRESENT" : "NULL";
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            // The table has no primary key or unique column, so rows with equal timestamps can
            // coexist.
            db.execSQL("create table if not exists Qr_Scan_history_table(QR_SCAN_TYPE text,QR_SCAN_TIME_OF_CHECK text,QR_SCAN_RESULT text,QR_SCAN_TIME_OF_CHECK_LONG INTEGER,QR_SCAN_IMAGE_URI text)");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            // Any version change discards all stored history, because the table is dropped before
            // it is recreated empty.
            db.execSQL("DROP TABLE IF EXISTS Qr_Scan_history_table");
            onCreate(db);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Binds five columns in order. bindString throws on a null argument; the exception is caught
     * and printed, and the finally block still ends the transaction, rolling the insert back.
     */
    public final void insertResult(String type, String timestamp, String result, long checkTimeMillis, String scanImgUri) {
        try {
            SQLiteDatabase database = getWritableDatabase();
            database.beginTransaction();
            try {
                // With no unique constraint on the table, the replace clause has nothing to
                // conflict with, so each call adds a row.
                SQLiteStatement statement = database.compileStatement("insert or replace into Qr_Scan_history_table (QR_SCAN_TYPE,QR_SCAN_TIME_OF_CHECK,QR_SCAN_RESULT,QR_SCAN_TIME_OF_CHECK_LONG,QR_SCAN_IMAGE_URI) values( ?,?,?,?,?);");
                statement.bindString(1, type);
                statement.bindString(2, timestamp);
                statement.bindString(3, result);
                statement.bindLong(4, checkTimeMillis);

                statement.bindString(5, scanImgUri);
                // executeInsert returns the new row id, or -1 on failure; the value is only
                // logged.
                long inserted = statement.executeInsert();
                Log.d("Inserted", " " + inserted);

                statement.clearBindings();
                statement.close();
                // Success is marked only after every bind and the insert have run, so
                // endTransaction commits; an exception before this call skips it, and the
                // transaction rolls back.
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Bound as a parameter and matched exactly against the timestamp text, so every row with that
     * text is deleted, unlike the adapter, which removes one list entry.
     */
    public final void deleteByTimestamp(String timeStamp) {
        try {
            getWritableDatabase().execSQL(
                    "DELETE FROM Qr_Scan_history_table WHERE QR_SCAN_TIME_OF_CHECK= ?",
                    new Object[]{timeStamp}
            );
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public final void deleteAll() {
        try {
            getReadableDatabase().execSQL("delete from Qr_Scan_history_table");
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public final ArrayList<ScanResult> getAllResults() {
        // Returned even on failure, so an error surfaces as an empty or shortened list.
        ArrayList<ScanResult> scanResultsList = new ArrayList<>();
        ScanResult scanResult = new ScanResult();
        try {
            // The query has no ORDER BY, so SQLite does not guarantee row order.
            Cursor cursorRes = getReadableDatabase().rawQuery("select * from Qr_Scan_history_table", null);
            try {

                if (cursorRes != null) {
                    if (cursorRes.moveToFirst()) {
                        do {
                            // A new object per row keeps list entries independent; columns are
                            // looked up by name, so their order in the table does not matter.
                            scanResult = new ScanResult();
                            String type = cursorRes.getString(cursorRes.getColumnIndex("QR_SCAN_TYPE"));
                            scanResult.setType(type);

                            String timeStamp = cursorRes.getString(cursorRes.getColumnIndex("QR_SCAN_TIME_OF_CHECK"));
                            scanResult.setTimestamp(timeStamp);

                            String result = cursorRes.getString(cursorRes.getColumnIndex("QR_SCAN_RESULT"));
                            scanResult.setResult(result);

                            String imgUri = cursorRes.getString(cursorRes.getColumnIndex("QR_SCAN_IMAGE_URI"));
                            scanResult.setImageUri(imgUri);
                            scanResult.setCheckTimeMillis(cursorRes.getLong(cursorRes.getColumnIndex("QR_SCAN_TIME_OF_CHECK_LONG")));
                            scanResultsList.add(scanResult);
                        } while (cursorRes.moveToNext());
                    }

                    cursorRes.close();
                }

            } catch (Exception exception) {
                exception.printStackTrace();
            } finally {
                cursorRes.close();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        return scanResultsList;
    }

    public final void closeDatabase() {
        try {
            getWritableDatabase().close();
        }catch (Exception exception)
        {exception.printStackTrace();}
    }
}
