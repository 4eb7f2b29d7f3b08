/*
 * Single entry point to the stored users: one singleton wraps a new UserDao around LocalDbHelper's
 * main database on each call, and a separate temp singleton writes into the helper's temp
 * database. Static helpers check whether the main database is fresh, and run the migration before
 * posting a Handler message.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

public class UserDbManager {
    
    private SQLiteDatabase tempDb;
    private static LocalDbHelper dbHelper;
    private static LocalDbHelper tempDbHelper;
    private static UserDbManager instance;
    private static UserDbManager tempInstance;
    
    /**
     * The DAOs below take the helper's current handle, which migrate reopens.
     */
    private UserDbManager(Context context) {
        if(dbHelper == null){
            dbHelper = LocalDbHelper.getInstance(context);
        }
    }
    
    private UserDbManager(Context context, boolean needNewTemp) {
        if(tempDbHelper == null){
            tempDbHelper = LocalDbHelper.getTempInstance(context, needNewTemp);
            // Captured once, so saveTempUser keeps this handle even after migrate opens a newer
            // temp database in the helper.
            tempDb = tempDbHelper.getTempDb();
        }
    }
    
    public static boolean isFreshDb(Context context) {
        
        return LocalDbHelper.getInstance(context).isFreshDb();
        
    }
    
    public static void migrateAndNotify(final Context context, final Handler callback, final int messageId) {
        
        LocalDbHelper.getInstance(context).migrate(context);
        
        // Sent whenever migrate returns, including when it stopped early after a failed asset
        // copy.
        callback.sendEmptyMessage(messageId);
        
    }
    
    public static synchronized UserDbManager getInstance(Context context) {
        if(instance == null){
            instance = new UserDbManager(context);
        }
        return instance;
    }
    
    public static synchronized UserDbManager getTempInstance(Context context, boolean needNewTemp) {
        if(tempInstance == null){
            tempInstance = new UserDbManager(context, needNewTemp);
        }
        return tempInstance;
    }
    
    public boolean saveUser(Map<String, ?> user) {
        
        // The cast to HashMap is checked at run time, so a Map of another class throws
        // ClassCastException here.
        return new UserDao(dbHelper.getDb()).upsert((HashMap<String, String>) user);
        
    }
    
    public boolean saveTempUser(HashMap<String, String> user) {
        
        return new UserDao(tempDb).upsert(user);
        
    }
    
    public boolean updatePermission(HashMap<String, String> user) {
        
        return new UserDao(dbHelper.getDb()).updatePermission(user);
        
    }
    
    public ArrayList<HashMap<String, String>> getAllUsers(){
        
        return new UserDao(dbHelper.getDb()).queryAll();
        
    }
    
    
}
