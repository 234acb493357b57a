package kr.co.ixdador.kmvkeypad.test;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import kr.co.ixdador.kmvkeypad.Main.KMVkeyCipher;

public class KMVkeyDatabase {

    private Context context = null;
    private OpenHelper openHelper = null;
    SQLiteDatabase sqlLite = null;

    private static final String dbName = "testDb"; //데이터 베이스 네임
    private static final String tableName = "testTable"; //데이터를 저장할 테이블 네임
    private static final int dbVersion = 1; //데이터 베이스 버전

    public KMVkeyDatabase(Context paramContext){
        context = paramContext;

        openHelper = new OpenHelper(context, dbName, dbVersion);
        // Opening here creates the table through onCreate on first use, so every method can use
        // sqlLite directly.
        sqlLite = openHelper.getWritableDatabase();
    }

    public boolean db_Check(String inputId){
        //해당 id가 db에 있는지 확인
        boolean result = false;

        String db_Check_Query = "select * from " + tableName + " where id = ?;";

        //커서 변수에 해당 쿼리문을 실행 시키고, 해당 id가 있다면 커서가 첫번재 값을 가리키고, 아니면 첫번째 값을 가리키지 않음.
        Cursor cursor = sqlLite.rawQuery(db_Check_Query, new String[]{String.valueOf(inputId)});
        if(!cursor.moveToFirst()){
            return result; //결과 값을 false 바로 return
        }
        result = true;
        return result;
    }

    public boolean db_Compare(String inputId, String inputPw){
        //해당 id에 맞는 pw와 입력된 pw를 비교
        boolean result = false;
        String db_Compare_Query = "select * from " + tableName + " where id = ?;";

        //해당 쿼리문이 실행되고 난 후 cursor가 가리키는 row를 통해 비교 진행
        Cursor cursor = sqlLite.rawQuery(db_Compare_Query, new String[]{String.valueOf(inputId)});

        //Database에 있는 pw와 inputPw를 복호화 한 값이 일치한다면 true return
        KMVkeyCipher kmvKeyCipher = new KMVkeyCipher();

        if(cursor.moveToFirst()){
            // Column 1 is passwd, following the onCreate column order. Both sides are decoded, so
            // inputPw must arrive in the same encoded form as the stored value.
            if(kmvKeyCipher.KMVGetDecString(cursor.getString(1)).equals(kmvKeyCipher.KMVGetDecString(inputPw))){
                result = true;
            }
        }

        return result;
    }

    public void db_Delete(String inputId){
        //해당 id를 삭제
        String db_delete_query = "delete from " + tableName + " where id = ?;";

        sqlLite.execSQL(db_delete_query, new Object[]{String.valueOf(inputId)});
    }

    public void db_Insert(String inputId, String inputPw){
        //해당 id와 암호화 된 pw를 삽입
        String db_insert_Query = "insert into " + tableName + " values(?, ?);";

        // values(?, ?) relies on the column order id, passwd. Because id is the primary key,
        // inserting an existing id throws SQLException.
        sqlLite.execSQL(db_insert_Query, new Object[]{String.valueOf(inputId), String.valueOf(inputPw)});
    }

    public void db_Update(String inputId, String rePw){
        //해당 id에 접근해서 재설정한 pw를 db에 set해줌
        String db_update_Query = "update " + tableName + " set passwd = ? where id = ?;";

        // Bind order follows the placeholders: new password first, then id. An unknown id updates
        // no rows.
        sqlLite.execSQL(db_update_Query, new Object[]{String.valueOf(rePw), String.valueOf(inputId)});
    }

    private class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, int version) {
            super(context, name, null, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            //테이블 생성
            String createTable_sql = "create table testTable (id text primary key, passwd text)";
            db.execSQL(createTable_sql);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            //onCreate 후 버전 변경하려면 필요
        }
    }
}
