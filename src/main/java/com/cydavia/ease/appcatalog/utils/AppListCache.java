/*
 * Keeps two static lists of app descriptors, split by whether the show flag equals "1", and
 * mirrors them as JSON in a private SharedPreferences file named "AllApp". setAllApps rebuilds
 * both lists and persists them, while the getters and lookups first call ensureLoaded, which
 * refills a list from preferences only when it is empty. Lookups search the hidden list before the
 * shown list and return the first match or null. The preferences handle is created lazily from
 * AppCatalog.appContext, so that context must be set before any method here runs.
 */
package com.cydavia.ease.appcatalog.utils;

import android.content.Context;
import android.content.SharedPreferences;

import belletec.libraries.log.LogFile;

import com.cydavia.ease.appcatalog.AppCatalog;
import com.cydavia.sdk.appcatalog.model.AppDescriptor;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class AppListCache{

	/**
	 * Null until first use; every method that touches storage calls initPrefs when this is still
	 * null.
	 */
	private static SharedPreferences prefs = null;
	
	//参考 AppDescriptor 类中的 Is_showlist ==1 ,显示 ， 否则隐藏
	private static List<AppDescriptor> hideApps = new ArrayList<AppDescriptor>();	
	private static List<AppDescriptor> showApps = new ArrayList<AppDescriptor>();

    private static void initPrefs()
    {
    	prefs = AppCatalog.appContext.getSharedPreferences("AllApp", Context.MODE_PRIVATE);
    }
    
    public static void clearPrefs()
    {
    	if(prefs == null)
    		initPrefs();
    	// Removes both saved lists, since every key in this file belongs to this cache; commit
    	// writes synchronously.
    	prefs.edit().clear().commit();
    }
    
    public static void saveLists()
    {
    	if(prefs == null)
    		initPrefs();
    	
    	// Each list is committed separately and any exception is swallowed, so a failure after the
    	// first commit can leave only showApp updated.
    	try{
	    	Gson gson = new Gson();
	    	String jsonStr = gson.toJson(showApps);
	    	prefs.edit().putString("showApp", jsonStr).commit();
	    	
	    	String hideJsonStr = gson.toJson(hideApps);
	    	prefs.edit().putString("hideApp", hideJsonStr).commit();
    	}
    	catch(Exception e){}    	
    }
    
    public static void loadShowList()
    {
    	if(prefs == null)
    		initPrefs();
    	
    	try{
	    	// A missing key yields null, which leaves the in-memory list untouched.
	    	String json = prefs.getString("showApp", null);
	    	if(json != null)
	    	{
	    		Gson gson = new Gson();
	    		// The TypeToken keeps the element type, so Gson builds AppDescriptor objects
	    		// rather than generic maps.
	    		Type type = new TypeToken<List<AppDescriptor>>() {}.getType();
	    		List<AppDescriptor> list = gson.fromJson(json, type);
	    		if(list != null)
	    			showApps = list;
	    	}
    	}
    	catch(Exception e){}    
    }
    
    public static void loadHideList()
    {
    	if(prefs == null)
    		initPrefs();
    	
    	try{
	    	String json = prefs.getString("hideApp", null);
	    	if(json != null)
	    	{
	    		Gson gson = new Gson();
	    		Type type = new TypeToken<List<AppDescriptor>>() {}.getType();
	    		List<AppDescriptor> list = gson.fromJson(json, type);
	    		if(list != null)
	    			hideApps = list;
	    	}
    	}
    	catch(Exception e){}    
    }
    
    public static void ensureLoaded()
    {
    	// An empty list counts as not loaded, so a list that is empty in storage too is re-read on
    	// every call.
    	if(showApps == null || showApps.isEmpty())
    		loadShowList();
    	if(hideApps == null || hideApps.isEmpty())
    		loadHideList();    	    	
    }
    
	public static void  setAllApps(List<AppDescriptor> allApps){
		// Memory and storage are cleared first, so a null argument leaves both lists empty with
		// nothing saved.
		showApps.clear();
		hideApps.clear();
		clearPrefs();
		if(allApps!=null){
			for(AppDescriptor aDescriptor :allApps){			
				LogFile.log("AppDescriptor", "setAllApp", "Name:"+aDescriptor.getName());
				LogFile.log("AppDescriptor", "setAllApp", "AppType:"+aDescriptor.getAppType());
				LogFile.log("AppDescriptor", "setAllApp", "Is_showlist:"+aDescriptor.getIs_showlist());
				LogFile.log("AppDescriptor", "setAllApp", "BundleId:"+aDescriptor.getBundleId());	
				LogFile.log("AppDescriptor", "setAllApp", "Alias_nm:"+aDescriptor.getAlias_nm());	
				
				// Each descriptor needs a non-null show flag; any value other than "1", such as
				// "0" or "", files it as hidden.
				if(aDescriptor.getIs_showlist().equals("1"))
					showApps.add(aDescriptor);
				else
					hideApps.add(aDescriptor);				
			}
			
			saveLists();
		}		
	}
	
	/**
	 * Returns the live static list, so changes made by the caller change the cache.
	 */
	public static List<AppDescriptor> getShowApps(){
		ensureLoaded();
		return showApps;
	}
	
	public static boolean containsAlias(String alias){
		if(getAppByAlias(alias) != null)
			return true;
		return false;
	}
	
    /**
     * If the same alias exists in both lists, the hidden entry wins; a null alias returns null
     * without searching.
     */
    public static AppDescriptor getAppByAlias(String alias){
    	LogFile.log("AppDescriptor", "getApp", "alias:"+alias);
    	
    	ensureLoaded();
    	
    	if(alias!=null){		
			for(AppDescriptor aDescriptor :hideApps){			
				if(alias.equals(aDescriptor.getAlias_nm())){
					return aDescriptor;
				}
			}
	
			for(AppDescriptor aDescriptor :showApps){			
				if(alias.equals(aDescriptor.getAlias_nm())){
					return aDescriptor;
				}
			}
		}
		
		return null;
    }

    public static AppDescriptor getAppByBundleId(String bundleId){
    	LogFile.log("AppDescriptor", "getApp4BundleId", "BundleId:"+bundleId);
    	
    	ensureLoaded();
		
		// Null and empty bundle ids both return null without searching.
		if(bundleId!=null&&!bundleId.equals("")){			
			for(AppDescriptor aDescriptor :hideApps){			
				LogFile.log("AppDescriptor", "hideApp", "Name:"+aDescriptor.getName()+" BundleId:"+aDescriptor.getBundleId());
				if(bundleId.equals(aDescriptor.getBundleId())){
					return aDescriptor;
				}
			}
	
			for(AppDescriptor aDescriptor :showApps){			
				LogFile.log("AppDescriptor", "showApp", "Name:"+aDescriptor.getName()+" BundleId:"+aDescriptor.getBundleId());
				if(bundleId.equals(aDescriptor.getBundleId())){
					return aDescriptor;
				}
			}
		}
		
		return null;
    }
}
