/*
 * Creates the local SQLite database ebor.db with two tables on first open: user_info for the
 * signed-in user's profile and selected media, and traft_info for per-item records with remark,
 * type, image paths and a num count. Callers get the database through getWritableDatabase(), which
 * runs onCreate only when the file does not yet exist. SQLite does not enforce the varchar
 * lengths, so longer values are stored whole.
 */
package com.velrovo.ebor.detection.DB;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class EborUserSQLiteOpenHelper extends SQLiteOpenHelper {
    private static final String DATA_BASE_NAME="ebor.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing databases instead of
     * onCreate.
     */
    private static final int VERSION=1;

    //用户信息表建表语句SQL
    private static final String USER_INFO_TABLE_SQL="create table user_info(" +
            "id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "user_id varchar(20)," +
            "b_id varchar(20)," +
            "client_id varchar(256)," +
            "user_head_path varchar(20)," +
            "phone_num varchar(20)," +
            "nick_name varchar(20)," +
            "user_head_local_path varchar(256)," +
            "media_id varchar(20)," +
            "media_name varchar(20)," +
            "company_name varchar(20))";

    //用户检测项表建表SQL
    private static final String TRAFT_TABLE_SQL="create table traft_info(" +
            "id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "table_id varchar(20)," +
            "user_id varchar(10)," +
            "p_id varchar(20)," +
            "b_id varchar(20)," +
            "media_id varchar(20)," +
            "media_name varchar(20)," +
            "remark varchar(256)," +
            "type varchar(20)," +
            "image_path varchar(256)," +
            "num varchar(20)," +
            "images text)";

    public EborUserSQLiteOpenHelper(Context context) {
        super(context, DATA_BASE_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(USER_INFO_TABLE_SQL);
        db.execSQL(TRAFT_TABLE_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
