/*
 * Supplies one page of an app grid: the constructor copies at most nine descriptors for the
 * requested page, and getView binds each one to a recycled item view that has an icon, a badge and
 * a name. For an installed app, getView compares the installed versionCode with the server version
 * code. A newer server version that is neither a web app nor a market app gets an update badge and
 * the status "update". An app that is not installed and is neither kind gets an install badge.
 * Icons load through Glide from the server URL, and the needsUpdate field carries state from one
 * getView call to the next.
 */
package com.cydavia.ease.appcatalog.adapter;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydavia.ease.appcatalog.utils.CpicLog;
import com.cydavia.sdk.appcatalog.model.AppDescriptor;
import com.cydavia.sdk.core.ConnectionManager;
import com.bumptech.glide.Glide;
import com.cpic.appstore.R;

import java.util.ArrayList;
import java.util.List;

public class AppGridAdapter extends BaseAdapter {
	private Context context;
	private List<AppDescriptor> items;
	ViewHolder holder;
	/**
	 * Kept as a field rather than a local, so its value survives between getView calls until it is
	 * reassigned or reset.
	 */
	private boolean needsUpdate = false;

	/**
	 * Read once when the adapter is built; every icon URL is this prefix joined with the
	 * descriptor's icon name.
	 */
	private final String imageBaseUrl = ConnectionManager.getServerUrl();

	public AppGridAdapter(Context context, List<AppDescriptor> items, int page) {
		this.context = context;
		this.items = new ArrayList<AppDescriptor>();

		// each page shows at most 9 apps
		int start = page * 9;
		// For example, page 2 gives start 18 and end 27, so indices 18 to 26 are copied if they
		// exist; a page past the end of the list leaves the adapter empty.
		int end = start + 9;
		int i = 0;
		// Stops at the end of the source list or after nine items, whichever comes first.
		for (i = start; i < items.size(); i++) {
			if (i < end) {
				this.items.add(items.get(i));
			} else {
				break;
			}
		}
	}

	@Override
	public int getCount() {
		return items.size();

	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position within this page, not within the full catalog.
		return position;
	}

	@SuppressWarnings("null")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

        // Inflation and view lookups happen only for new views; recycled views reuse the holder
        // stored in their tag.
        if (convertView == null) {  
            holder = new ViewHolder();

            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.phone_app_item, null);  
            holder.icon = (ImageView) convertView.findViewById(R.id.imgdetail);
            holder.badge = (ImageView) convertView.findViewById(R.id.imgdetail2);
            holder.info = (TextView) convertView.findViewById(R.id.tuaninfo);
            convertView.setTag(holder);  
        } else {  
            holder = (ViewHolder) convertView.getTag();
        }

		AppDescriptor appDescriptor = (AppDescriptor) getItem(position);
		holder.info.setText(appDescriptor.getName());
		// Resets the background, gravity and badge on every bind, because a recycled view may
		// still show the previous row's badge.
		holder.icon.setBackgroundResource(R.mipmap.apptextbg);
		holder.info.setGravity(Gravity.CENTER_HORIZONTAL);
		holder.badge.setImageDrawable(null);

		// A non-null installed PackageInfo is what marks the app as installed on this branch.
		if(appDescriptor.getPackageInstalledInfo(context) != null){		
        	try {
        		if (appDescriptor.isInstalled(context)) {
     			String serverVersionText = appDescriptor.getVersion_code();
     			PackageInfo installedPackage = appDescriptor.getPackageInstalledInfo(context);
     			// A version string that is not numeric throws NumberFormatException, which the
     			// catch below logs; needsUpdate then keeps whatever value it already had.
     			int serverVersionCode = Integer.parseInt(serverVersionText);
     			if(installedPackage!=null){
     				// For example, installed versionCode 3 and server code 5 set needsUpdate;
     				// installed 5 and server 5 clear it.
     				if (installedPackage.versionCode < serverVersionCode) {  
     					needsUpdate = true;
     				} else {  
     					needsUpdate = false;
     				}  
     			}
        		}
     		} catch (Exception e) {
     			CpicLog.logVerbose("Xyz--比较版本有异常!");
     			CpicLog.logError(Log.getStackTraceString(e));
     		}
        	CpicLog.logError("appDescriptor.isInstalled--appDescriptor.isInstalled(context)=======" + needsUpdate);
        	if(needsUpdate){
        		// Web and market apps get only their icon, with no update badge and no status
        		// change.
        		if(!appDescriptor.isWebApp() && !appDescriptor.isMarketApp()){
        			Glide.with(context).load(imageBaseUrl + appDescriptor.getIconName()).placeholder(R.mipmap.iconplaceholder).into(holder.icon);
        			Glide.with(context).load(Integer.valueOf(R.mipmap.upd)).into(holder.badge);
        			
        			appDescriptor.setUpdateStatus("update");
        			// Cleared after use so the next bound row does not start with the flag already
        			// set.
        			needsUpdate = false;
        		}else{
        			Glide.with(context).load(imageBaseUrl + appDescriptor.getIconName()).placeholder(R.mipmap.iconplaceholder).into(holder.icon);
        		}
        		
        	}else{
        		Glide.with(context).load(imageBaseUrl + appDescriptor.getIconName()).placeholder(R.mipmap.iconplaceholder).into(holder.icon);
           		appDescriptor.setUpdateStatus("");
        	}
		}else{
			// Not installed: apps that are neither web nor market apps get the install badge, and
			// the others get only the icon.
			if(!appDescriptor.isWebApp() && !appDescriptor.isMarketApp()){
				Glide.with(context).load(imageBaseUrl + appDescriptor.getIconName()).placeholder(R.mipmap.iconplaceholder).into(holder.icon);
				Glide.with(context).load(Integer.valueOf(R.mipmap.ins)).into(holder.badge);
			}else{
				Glide.with(context).load(imageBaseUrl + appDescriptor.getIconName()).placeholder(R.mipmap.iconplaceholder).into(holder.icon);
			}
		}
		
		
		return convertView;
	}

	/**
	 * Caches the two image views and the label of one grid cell so getView avoids repeated
	 * findViewById calls.
	 */
	class ViewHolder {  
	     ImageView icon;  
	     ImageView badge;
	     TextView info;  
	} 
}
