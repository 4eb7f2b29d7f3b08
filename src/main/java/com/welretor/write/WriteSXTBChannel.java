package com.welretor.write;

import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class WriteSXTBChannel {


    /**
     * Writes the three values as one line "name,ip,port" to a fixed file under external storage,
     * replacing earlier content; I/O errors are only printed and never reach the caller.
     */
    public void getSXTBsub(String sxtbName,String sxtbIp,String sxtbPort){
        String str = Environment.getExternalStorageDirectory()+"";
        String fileName = str+"/appcatalog/.sxtbSub/MAMsubSxtb.txt";
        File file = new File(str+"/appcatalog/.sxtbSub/");
        try {
            if(!file.exists()){ file.mkdirs();}
            File file1 = new File(fileName);
            try {file1.createNewFile();} catch (IOException e) {e.printStackTrace();}
            // FileWriter without append truncates, so the file only ever holds the latest call's
            // values.
            FileWriter fileWriter = new FileWriter(file1);
            BufferedWriter bf = new BufferedWriter(fileWriter);
            bf.write(sxtbName+","+sxtbIp+","+sxtbPort);
            bf.flush();
            bf.close();
            fileWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
