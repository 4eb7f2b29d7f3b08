/*
 * Holds the options for one takePicture request, which Gson deserializes in JYPicture.execute. The
 * flags base64, saveToPhotoAlbum and thumbnail are ints whose boolean accessors count only the
 * value 1 as true. Target dimensions are stored as given but read back normalized, and a list of
 * detail entries describes each photo category.
 */
package com.cydavia.ease.appcatalog.cordova.plugin.picture;

import java.util.ArrayList;
import java.util.List;

public class JYPictureObj {
	private int defaultIndex;
	private String filedir;
	private int base64;
	private int targetWidth;
	private int targetHeight;
	private int quality;
	private String watermarkText;
	private int saveToPhotoAlbum;
	private int thumbnail;
	
	private List<JYPictureDetailObj> list;

	public int getDefaultIndex() {
		return defaultIndex;
	}

	public void setDefaultIndex(int defaultIndex) {
		this.defaultIndex = defaultIndex;
	}

	public String getFiledir() {
		return filedir;
	}

	public void setFiledir(String filedir) {
		this.filedir = filedir;
	}
	
	public boolean isBase64(){
		// Only exactly 1 counts as true; 0, 2 or -1 all give false.
		return base64 == 1;
	}
	
	public int getBase64(){
		return base64;
	}
	
	public void setBase64(int base64){
		this.base64 = base64;
	}

	public int getTargetWidth() {
		// Width reads as the larger dimension and height as the smaller, so width 600 with height
		// 800 reads back as 800 by 600, whatever order the caller supplied.
		return Math.max(targetWidth, targetHeight);
	}

	public void setTargetWidth(int targetWidth) {
		this.targetWidth = targetWidth;
	}

	public int getTargetHeight() {
		return Math.min(targetWidth, targetHeight);
	}

	public void setTargetHeight(int targetHeight) {
		this.targetHeight = targetHeight;
	}

	public int getQuality() {
		return quality;
	}

	public void setQuality(int quality) {
		this.quality = quality;
	}

	public String getWatermarkText() {
		return watermarkText;
	}

	public void setWatermarkText(String watermarkText) {
		this.watermarkText = watermarkText;
	}

	public boolean isSaveToPhotoAlbum() {
		return saveToPhotoAlbum == 1;
	}
	
	public int getSaveToPhotoAlbum(){
		return saveToPhotoAlbum;
	}

	public void setSaveToPhotoAlbum(int saveToPhotoAlbum) {
		this.saveToPhotoAlbum = saveToPhotoAlbum;
	}

	public boolean isThumbnail(){
	    return thumbnail == 1;
	}
	
	public int getThumbnail(){
        return thumbnail;
    }
	
	public void setThumbnail(int thumbnail){
        this.thumbnail = thumbnail;
    }
	
	public List<JYPictureDetailObj> getList() {
		// Gson leaves the field null when the key is absent, so a missing list is created lazily
		// and callers never receive null.
		if(list == null)
			list = new ArrayList<JYPictureDetailObj>();
		return list;
	}

	public void setList(List<JYPictureDetailObj> list) {
		this.list = list;
	}
	
	public JYPictureDetailObj getDetailObj(int index){
		// Throws IndexOutOfBoundsException for an index outside the list, and for every index when
		// the list is empty.
		return getList().get(index);
	}
	
	public void initLocalNumber(){
	}
}
