package unnamed;

import android.content.Context;
import android.util.Log;

import belletec.frame.encrypt.MD5;

import com.cydavia.ease.appcatalog.utils.CpicLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Keeps two static singletons: one over the main encrypted database and one over the temporary
 * database that migrate builds from the bundled asset.
 */
public class LocalDbHelper {
    
    
    private static Context appContext;
    
    private static String dbDir = "";
    /**
     * Set by getInstance and getTempInstance on every call; the key is derived from the package
     * name, so all instances of one app share it.
     */
    private static String dbKey = null;
    
    private final int bufferSize = 8192;
    
    private SQLiteDatabase db;
    private SQLiteDatabase tempDb;
    
    private static LocalDbHelper instance;
    private static LocalDbHelper tempInstance;
    
    private LocalDbHelper(Context context) {
        final File databaseDirectory = new File(dbDir);
        
        if(!databaseDirectory.exists()) {//mkdir database folder
            databaseDirectory.mkdirs();
        }
        
        // dbDir already ends in "/", so the file name is appended directly.
        File dbFile = new File(dbDir + "cpicappcatalog_sqlcipher.db");
        
        // Only a newly created file gets user_table; an existing file is opened as it is, with the
        // same key.
        if(!dbFile.exists() || !dbFile.isFile()){
            
            db = SQLiteDatabase.openOrCreateDatabase(dbFile, dbKey, null);
            
            // create table
            String createTableSql = "create table if not exists user_table ( "
                    + "username VARCHAR,"
                    + "password VARCHAR,"
                    + "time VARCHAR,"
                    + "partchannel VARCHAR,"
                    + "permiss VARCHAR );";
            
            db.execSQL(createTableSql);
            
        } else {
            db = SQLiteDatabase.openOrCreateDatabase(dbFile, dbKey, null);
        }
        
    }
    
    private LocalDbHelper(Context context, boolean needNewTemp) {
        File databaseDirectory = new File(dbDir);
        
        if(!databaseDirectory.exists()) {//mkdir database folder
            databaseDirectory.mkdirs();
        }
        
        File tempDbFile = new File(dbDir + "new_cpicappcatalog_sqlcipher.db");
        
        tempDb = SQLiteDatabase.openOrCreateDatabase(tempDbFile, dbKey, null);
    
    }
    
    public SQLiteDatabase getDb() {
        return db;
    }
    
    public SQLiteDatabase getTempDb() {
        return tempDb;
    }
    
    /* get a singleton instance */
    public static synchronized LocalDbHelper getInstance(Context context) {
        
        // These statics are rewritten on every call, but the singleton is built only once, with
        // the values from the first call.
        appContext = context;
        dbKey = MD5.encrypt(context.getPackageName());
        dbDir = context.getFilesDir().getAbsolutePath() + "/databases/";
        
        if(instance == null){
            instance = new LocalDbHelper(context);
        }
        
        return instance;
    }
    
    /**
     * dbDir is not set here, so the temp file path comes from an earlier getInstance call.
     */
    public static synchronized LocalDbHelper getTempInstance(Context context, boolean needNewTemp) {
    
        dbKey = MD5.encrypt(context.getPackageName());
        appContext = context;
        
        if(tempInstance == null){
            tempInstance = new LocalDbHelper(context, needNewTemp);
        }
        
        return tempInstance;
    }
    
    public boolean isFreshDb(){
        
        int oldVersion = db.getVersion();
        
        CpicLog.logInfo("oldVersion = " + oldVersion);
        
        // A newly created database keeps version 0; copyAssetDb also sets the temp copy to 0.
        return oldVersion <= 0;
        
    }
    
    /**
     * The order matters: a stale temp file is removed, the asset template is copied, and users are
     * read from the main database before its file is deleted and the temp file is renamed into its
     * place. A failed copy leaves the main database as it is.
     */
    public void migrate (Context context) {
        
        File dbFile = new File(dbDir + "cpicappcatalog_sqlcipher.db");
        File tempDbFile = new File(dbDir + "new_cpicappcatalog_sqlcipher.db");
        
        if (tempDbFile.exists() && tempDbFile.isFile()) {
            tempDbFile.delete();
        }
        
        if (!copyAssetDb(tempDbFile)) {
            return;
        }
        
        ArrayList<HashMap<String, String>> allUser = UserDbManager.getInstance(context).getAllUsers();
        for (int i = 0; i < allUser.size(); i++) {
            // through the handle copyAssetDb opened on this copy, not one kept from an earlier copy
            new UserDao(tempDb).upsert(allUser.get(i));
        }
        tempDb.close();
        
        dbFile.delete();
        tempDbFile.renameTo(new File(dbDir + "cpicappcatalog_sqlcipher.db"));
        // the open handle still points at the deleted file, so the main database is reopened
        db.close();
        db = SQLiteDatabase.openOrCreateDatabase(dbFile, dbKey, null);
        
    }
    
    /**
     * Copies in 8192-byte chunks, then flushes and syncs so the bytes are on disk before SQLCipher
     * opens the file. Errors are logged and give false, so migrate stops.
     */
    private boolean copyAssetDb(File tempDbFile) {
        
        InputStream in = null;
        FileOutputStream out = null;
        
        try{
            in = appContext.getAssets().open("cpicappcatalog_sqlcipher.db");
            out = new FileOutputStream(tempDbFile);
            byte[] buffer = new byte[bufferSize];
            int read;
            // The loop also stops on a zero-length read, not only at -1.
            while((read = in.read(buffer)) > 0){
                out.write(buffer, 0, read);
            }
            
            out.flush();
            
            out.getFD().sync();
            
            tempDb = SQLiteDatabase.openOrCreateDatabase(tempDbFile, dbKey, null);
            tempDb.setVersion(0);
            return true;
            
        } catch (Exception e){
            CpicLog.logErrorIfEnabled("LocalDBHelper", Log.getStackTraceString(e));
            return false;
        } finally{
            if(in != null){
                try {
                    in.close();
                } catch(IOException e){
                    CpicLog.logErrorIfEnabled("LocalDBHelper", Log.getStackTraceString(e));
                }
            }
            
            if(out != null){
                try{
                    out.close();
                } catch(IOException e){
                    CpicLog.logErrorIfEnabled("LocalDBHelper", Log.getStackTraceString(e));
                }
            }
        }
    }
    
}
