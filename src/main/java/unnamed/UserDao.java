/*
 * Reads and writes rows of user_table in the SQLCipher database handed to the constructor. upsert
 * looks a user up by username, then either updates or inserts. updatePermission changes only the
 * permiss column of a row that already exists. queryAll returns every row as a map keyed by column
 * name.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

import net.sqlcipher.Cursor;
import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;

public class UserDao {
    
    /**
     * UserDbManager builds a new UserDao for each call, so this handle is whichever one the helper
     * held at that moment.
     */
    private SQLiteDatabase db;
    
    /**
     * Leaves db null. queryAll then catches the resulting exception and returns an empty list,
     * while upsert and updatePermission catch only SQLException.
     */
    public UserDao() {
        
    }
    
    public UserDao(SQLiteDatabase db) {
        this.db = db;
    }
    
    /**
     * Returns false for a null map and true once the statement runs. Usernames are matched exactly,
     * so the UPDATE changes only this user's rows.
     */
    public boolean upsert(HashMap<String, String> user){
        boolean success = false;
        if(user == null) {
            success = false;
        } else {
            // values are bound as text, missing ones as the text "null"
            String username = String.valueOf(user.get("username"));
            String password = String.valueOf(user.get(Constants.catalogKey));
            String time = String.valueOf(user.get("time"));
            // Unlike the other fields, a missing partchannel becomes "" and a missing permiss
            // becomes "false". For example, {username: "a"} is stored as password "null", time
            // "null", partchannel "" and permiss "false".
            String partChannel = user.get("partchannel") == null ? "" : user.get("partchannel");
            String permission = user.get("permiss") == null ? "false" : user.get("permiss");
            
            String insertSql = "INSERT INTO user_table ([username], [password], [time], [partchannel], [permiss])"
                    + " VALUES (?, ?, ?, ?, ?)";
            
            String updateSql = "UPDATE user_table"
                    + " SET username = ?"
                    + ", password = ?"
                    + ", time = ?"
                    + ", partchannel = ?"
                    + ", permiss = ?"
                    + " where username = ?";
            
            String querySql = "select * from user_table where username = ?";
            
            try {
                Cursor cursor = db.rawQuery(querySql, new String[] { username });
                cursor.moveToFirst();
                // A match updates that row; no match inserts a new row.
                if(cursor.getCount() > 0){
                    // username is set to its own value, and the sixth argument binds the WHERE
                    // clause to the same name.
                    db.execSQL(updateSql, new Object[] { username, password, time, partChannel, permission, username });
                }else{
                    db.execSQL(insertSql, new Object[] { username, password, time, partChannel, permission });
                }
                cursor.close();
                success = true;
            } catch(SQLException e){
                success = false;
            }
        }
        return success;
    }
    
    /**
     * Returns true only when a row with this username exists and the update ran. An unknown
     * username or a null map gives false and adds no row.
     */
    public boolean updatePermission(HashMap<String, String> user) {
        boolean success = false;
        if (user != null) {
            String username = String.valueOf(user.get("username"));
            
            String permission = user.get("permiss") == null ? "false" : user.get("permiss");
            
            String updateSql = "UPDATE user_table"
                    + " SET permiss = ?"
                    + " where username = ?";
            
            String querySql = "select * from user_table where username = ?";
            
            try {
                Cursor cursor = db.rawQuery(querySql, new String[] { username });
                cursor.moveToFirst();
                if(cursor.getCount() != 0){
                    db.execSQL(updateSql, new Object[] { permission, username });
                    cursor.close();
                    success = true;
                } else {
                    cursor.close();
                    success = false;
                }
            } catch (SQLException e) {
                success = false;
            }
        }
        return success;
    }
    
    public ArrayList<HashMap<String, String>> queryAll(){
        ArrayList<HashMap<String, String>> results = new ArrayList<HashMap<String, String>>();
        String sql = "select * from user_table";
        try {
            Cursor cursor = db.rawQuery(sql, null);
            cursor.moveToFirst();
            // Reads exactly getCount rows, stepping with moveToNext, so an empty table gives an
            // empty list. Rows added before an exception stay in the returned list.
            int len = cursor.getCount();
            for(int i = 0; i < len; i++){
                HashMap<String, String> user = new HashMap<String, String>();
                user.put("username", cursor.getString(cursor.getColumnIndex("username")));
                // This reads the column named by Constants.catalogKey, while upsert writes
                // [password].
                user.put(Constants.catalogKey, cursor.getString(cursor.getColumnIndex(Constants.catalogKey)));
                user.put("time", cursor.getString(cursor.getColumnIndex("time")));
                user.put("partchannel", cursor.getString(cursor.getColumnIndex("partchannel")));
                user.put("permiss", cursor.getString(cursor.getColumnIndex("permiss")));
                results.add(user);
                cursor.moveToNext();
            }
            cursor.close();
        } catch(Exception e) {
            
        }
        
        return results;
    }
    
}
