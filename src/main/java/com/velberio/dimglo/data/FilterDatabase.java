/*
 * SQLite helper for the database "alerts", version 1, holding one table "filters" with eight
 * columns in this order: id, name, brightness, color, default_or_not, colorBarPosition,
 * alphaBarPosition, noOfTimesUsed. Each read method opens the database, runs a select *, maps
 * every row by column index, then closes both the database and the cursor. The index reads depend
 * on the column order written in onCreate. removedCount is a static counter shared by all
 * instances, which the adapters raise after each delete.
 */
package com.velberio.dimglo.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public final class FilterDatabase extends SQLiteOpenHelper {

    private final String tableName;
    private final String idColumn;
    private final String nameColumn;
    private final String brightnessColumn;
    private final String colorColumn;
    private final String defaultColumn;
    private final String colorBarColumn;
    private final String alphaBarColumn;
    private final String usageCountColumn;
    /**
     * Starts at -1 and is raised by one per deleted filter, so after one delete it reads 0.
     */
    public static int removedCount = -1;

    public FilterDatabase(Context context){
        super(context, "alerts", null, 1);
        this.tableName = "filters";
        this.idColumn = "id";
        this.nameColumn = "name";
        this.brightnessColumn = "brightness";
        this.colorColumn = "color";
        this.defaultColumn = "default_or_not";
        this.colorBarColumn = "colorBarPosition";
        this.alphaBarColumn = "alphaBarPosition";
        this.usageCountColumn = "noOfTimesUsed";
    }

    /**
     * Returns every row as a full FilterItem; an empty table yields an empty list because
     * moveToFirst returns false.
     */
    public final List<FilterItem> getFilters() {
        SQLiteDatabase myDataBase = this.getReadableDatabase();
        ArrayList<FilterItem> filters = new ArrayList<>();
        Cursor cursor = myDataBase.rawQuery("select * from " + tableName, null);
        if (cursor.moveToFirst()) {
            do {
                // Index 4 is default_or_not, read as text, so the item holds the strings "true" or
                // "false" that the adapters compare.
                FilterItem filter = new FilterItem(cursor.getInt(0), cursor.getString(1)
                        , cursor.getInt(2), cursor.getInt(3), cursor.getString(4),
                        cursor.getInt(5),cursor.getInt(6),cursor.getInt(7));
                filters.add(filter);
            } while (cursor.moveToNext());
        }
        myDataBase.close();
        cursor.close();
        return filters;
    }

    public final void deleteFilter(int id){
        SQLiteDatabase filterDatabase = this.getWritableDatabase();
        filterDatabase.delete(tableName, idColumn + " = ?", new String[]{String.valueOf(id)});
        filterDatabase.close();
    }

    /**
     * Returns all names lowercased with the default locale, for example "Night" becomes "night";
     * the NOT NULL constraint on name keeps toLowerCase from meeting null.
     */
    public final List<String> getFilterNames(){
        SQLiteDatabase myDataBase = this.getReadableDatabase();
        ArrayList<String> filters = new ArrayList<>();
        Cursor cursor = myDataBase.rawQuery("select * from " + tableName, null);
        if (cursor.moveToFirst()) {
            do {
                String name = cursor.getString(1).toLowerCase();
                filters.add(name);
            } while (cursor.moveToNext());
        }
        myDataBase.close();
        cursor.close();
        return filters;
    }

    /**
     * Only rows whose default_or_not is exactly the text 'true' match; setDefault leaves at most
     * one such row.
     */
    public final List<FilterItem> getDefaultFilters(){
        SQLiteDatabase myDataBase = this.getReadableDatabase();
        ArrayList<FilterItem> filters = new ArrayList<>();
        Cursor cursor = myDataBase.rawQuery("select * from " + tableName + " " + " where " + defaultColumn + " = 'true'", null);
        if(cursor.moveToFirst()){
            do{
                FilterItem filterItem = new FilterItem(
                        cursor.getInt(0),cursor.getString(1),
                        cursor.getInt(2),cursor.getInt(3),cursor.getString(4),
                        cursor.getInt(5), cursor.getInt(6), cursor.getInt(7)
                );
                filters.add(filterItem);
            }while (cursor.moveToNext());
        }
        myDataBase.close();
        cursor.close();
        return filters;
    }

    public final List<FilterItem> getFilterSummaries(){
        SQLiteDatabase myDataBase = this.getReadableDatabase();
        ArrayList<FilterItem> filters = new ArrayList<>();
        Cursor cursor = myDataBase.rawQuery("select * from " + tableName, null);
        if(cursor.moveToFirst()){
            do{
                // Summaries keep only brightness and color; the two-argument constructor leaves id
                // at 0 and the name and default fields null.
                FilterItem filterItem = new FilterItem(cursor.getInt(2),cursor.getInt(3));
                filters.add(filterItem);
            }while(cursor.moveToNext());
        }
        myDataBase.close();
        cursor.close();
        return filters;
    }

    @Override
    public final void onCreate(SQLiteDatabase sqLiteDatabase) {
        // AUTOINCREMENT makes ids start at 1 and never reuses them, so -1 never matches a row.
        // UNIQUE on name makes an insert with a repeated name fail.
        String strSQL = "CREATE TABLE " + tableName + " (" + idColumn +
                " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " + nameColumn + " TEXT UNIQUE NOT NULL, " +
                brightnessColumn + " INTEGER NOT NULL, " + colorColumn + " INTEGER NOT NULL, "
                + defaultColumn + " TEXT NOT NULL, "
                + colorBarColumn+ " INTEGER NOT NULL, "
                + alphaBarColumn+ " INTEGER NOT NULL, "
                + usageCountColumn + " INTEGER NOT NULL " + ")";
        sqLiteDatabase.execSQL(strSQL);
    }

    /**
     * Empty: with the version fixed at 1, no upgrade step ever changes the table.
     */
    @Override
    public final void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
    }
}
