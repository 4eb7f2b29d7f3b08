/*
 * Builds the JSON description of one saved picture from a PictureFileHelper: path, name, size, a
 * fixed type, and optionally Base64 JPEG strings of the full image and its thumbnail, plus an OCR
 * code and string set through setOcr. Each Base64 step sits in its own try, so a failed encoding
 * only drops that key and leaves the other fields intact.
 */
package com.cydavia.ease.appcatalog.cordova.plugin.picture;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import belletec.plugins.m.cordova.picture.PictureFileHelper;
import belletec.plugins.m.cordova.picture.PictureThumbUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.json.JSONObject;

public class JYPictureBackObj {
    
    private PictureFileHelper fileHelper;
    private boolean isBase64;
    private boolean isThumb;
    
    private int ocrCode;
    private String ocrString;
    
    public JYPictureBackObj(PictureFileHelper fileHelper, boolean isBase64, boolean isThumb){
        this.fileHelper = fileHelper;
        this.isBase64 = isBase64;
        this.isThumb = isThumb;
        
        // Defaults used until setOcr is called: code 0 and an empty string.
        ocrCode = 0;
        ocrString = "";
    }
    
    private String base64File(File file){
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        // The file is decoded and re-encoded as JPEG at quality 100, so the Base64 text holds
        // recompressed pixels, not the file's original bytes.
        return base64Image(bitmap, 100);
    }
    
    private String base64Image(Bitmap bitmap, int quality){
        String bitmapStr = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The result stays null if the bitmap could not be decoded or compress returned false.
        if(bitmap != null
                && bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos)){
            // NO_WRAP yields one line with no newlines, so the text fits as a plain JSON string
            // value.
            byte[] bitmapBytes = Base64.encode(baos.toByteArray(),
                    Base64.NO_WRAP);
            bitmapStr = new String(bitmapBytes);
        }
        if (bitmap != null) {
            // The bitmap is recycled once it has been encoded, so callers must not use it after
            // this call.
            bitmap.recycle();
        }
        return bitmapStr;
    }
    
    public void setOcr(int code, String ocrString){
        this.ocrCode = code;
        // A null OCR string is stored as "{}".
        this.ocrString = ocrString == null ? "{}" : ocrString;
    }
    
    public JSONObject toJSON(){
        JSONObject json = new JSONObject();
        try{
            json.put("filePath", fileHelper.getRelativePath());
            json.put("fileName", fileHelper.getName());
            json.put("fileSize", fileHelper.getFileSize());
            json.put("type", "image/jpg");
            
            // A null Base64 result makes JSONObject.put drop the key instead of storing null.
            if(isBase64){
                try{
                    json.put("base64", base64File(fileHelper.getFile()));
                }catch(Exception e){
                    
                }
            }
            
            if(isThumb){
                try{
                    json.put("thumbBase64", base64File(PictureThumbUtil.getThumbsFile(fileHelper.getFile())));
                }catch(Exception e){
                    
                }
            }
            
            json.put("ocrCode", ocrCode);
            json.put("ocrString", ocrString);
        }catch(Exception e){
            
        }
        // If a put throws, the object is returned with only the fields added before the failure.
        return json;
    }
}
