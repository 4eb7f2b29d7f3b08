/*
 * Holds directory paths under the external storage root, built once when the class loads, and
 * appends bytes to a file under that root. appendToFile takes destinationPath relative to the
 * root, e.g. "file/a.bin", writes the first length bytes, creates the file if missing and ignores
 * every failure, including a missing parent directory.
 */
package unnamed;

import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class StoragePaths {
	
	public final static String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
	public final static String pictureDir = rootPath + "pictrue/";
	public final static String unuploadedDir = pictureDir + "unupload/";
	public final static String uploadedDir = pictureDir + "uploaded/";
	public final static String supplementDir = pictureDir + "supplement/";
	public final static String fileDir = rootPath + "file/";
	
	/**
     * 将字节数组保存到文件的末尾
     */
    public static void appendToFile(byte[] bytes, int length, String destinationPath) {
        String path = Environment.getExternalStorageDirectory() + File.separator + destinationPath;

        FileOutputStream outStream;
        try {
            outStream = new FileOutputStream(new File(path), true);
            outStream.write(bytes, 0, length);
            outStream.close();
        } catch (FileNotFoundException ex) {
        } catch (Exception e) {
        }
    }

}
