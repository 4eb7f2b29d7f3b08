/*
 * Saves a name, IP and port as one comma-separated "name,ip,port" line in a fixed file under the
 * external storage root, creating the hidden folder first. Each call replaces the previous
 * contents, and I/O failures are only printed.
 */
package com.welretor.write;

import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class WriteSXTBChannel {


    public void writeSXTBsub(String sxtbName,String sxtbIp,String sxtbPort){
        String storageRoot = Environment.getExternalStorageDirectory()+"";
        String fileName = storageRoot+"/appcatalog/.sxtbSub/MAMsubSxtb.txt";
        File dir = new File(storageRoot+"/appcatalog/.sxtbSub/");
        try {
            // The result of mkdirs is not used; if the folder cannot be made, FileWriter throws
            // and the catch below prints it.
            if(!dir.exists()){ dir.mkdirs();}
            File file = new File(fileName);
            try {file.createNewFile();} catch (IOException e) {e.printStackTrace();}
            // FileWriter opened without append mode truncates the file, so only the latest entry
            // remains.
            FileWriter fileWriter = new FileWriter(file);
            BufferedWriter writer = new BufferedWriter(fileWriter);
            writer.write(sxtbName+","+sxtbIp+","+sxtbPort);
            writer.flush();
            writer.close();
            fileWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
