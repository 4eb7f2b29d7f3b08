/*
 * Fluent builder that wraps one Intent and then starts an Activity or a Service from a Context.
 * getIntent builds the Intent lazily on first use: from a supplied Intent, else from the from/to
 * pair, else from action, with the package set on it when one is given. Every putExtra, flag or
 * data call goes through getIntent and fixes the Intent at that moment, so from, to, action and
 * setPackageName must be called before those calls, and changes made later are ignored. The start
 * methods hand the built Intent to from.
 */
package belletec.frame.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;

import belletec.frame.act.ActivityAnimUtil;
import belletec.frame.data.BaseObj;

import java.io.Serializable;

/**
 * 简化页面跳转操作的工具类<br>
 * <b>注意</b>:每次调用create都会生成一个新的Screen，<br>
 * 如果需要多次使用Screen，请分开编写<br>
 * {@code e.g. Screen.create().from(from).to(to).putExtra().start()}
 */
public class Screen {
	private Context from;
	private Class<?> to;
	private String action;
	private String packageName;
	/**
	 * Built by getIntent on first use and reused after that.
	 */
	private Intent intent=null;
	
	public static Screen create(){
		return new Screen();
	}
	
	public Screen from(Context c) {
		from = c;
		return this;
	}
	
	public Screen to(Class<?> c) {
		to = c;
		return this;
	}
	
	public Screen action(String s) {
		action = s;
		return this;
	}

	public Screen intent(Intent intent) {
		this.intent = intent;
		return this;
	}
	
	public Intent getIntent() {
		// Builds only when no Intent exists yet; a later change to from, to, action or packageName
		// does not reach an Intent that is already built.
		if (intent == null) {
			// The from/to pair wins; in that case action is not applied to the Intent.
			if (from != null && to != null) {
				intent = new Intent(from, to);
			} else if (action != null) {
				if (intent == null) {
					intent = new Intent(action);
				} else {
					intent.setAction(action);
				}
			}
			// The package goes on the Intent just built, or on a bare new Intent if nothing else
			// created one.
			if(packageName!=null){
				if (intent == null) {
					intent = new Intent();
				}
				intent.setPackage(packageName);
			}
		}
		// Returns null when no Intent was supplied and neither from with to, nor action, nor
		// packageName, was set.
		return intent;
	}
	
	public Screen setPackageName(String packageName) {
		this.packageName = packageName;
		return this;
	}
	
	public Screen putExtra(String name, CharSequence value) {
		// If getIntent returns null, this call throws NullPointerException.
		getIntent().putExtra(name, value);
		return this;
	}

	public Screen putExtra(String name, String value) {
		getIntent().putExtra(name, value);
		return this;
	}

	public Screen putExtra(String name, int value) {
		getIntent().putExtra(name, value);
		return this;
	}

	public Screen putExtra(String name, boolean value) {
		getIntent().putExtra(name, value);
		return this;
	}
	
	public Screen putExtra(String name, double value) {
		getIntent().putExtra(name, value);
		return this;
	}
	
	public Screen putExtra(String name, float value) {
		getIntent().putExtra(name, value);
		return this;
	}
	
	public Screen putExtra(String name, short value) {
		getIntent().putExtra(name, value);
		return this;
	}
	
	public Screen putExtra(String name, long value) {
		getIntent().putExtra(name, value);
		return this;
	}
	
	public Screen putExtra(String name, Parcelable value) {
		getIntent().putExtra(name, value);
		return this;
	}
	
	public Screen putExtra(String name, Serializable value) {
		getIntent().putExtra(name, value);
		return this;
	}
	
	public Screen putExtra(String name, Bundle value) {
		getIntent().putExtra(name, value);
		return this;
	}
	
	public Screen putBean(BaseObj bean) {
		// Stores the bean under the default key "bean".
		return putBean("bean",bean);
	}
	
	public Screen putBean(String key,BaseObj bean) {
		getIntent().putExtra(key, bean);
		return this;
	}

	public Screen addFlag(int flag) {
		getIntent().addFlags(flag);
		return this;
	}

	/**
	 * setFlags replaces all existing flags, while addFlag adds to them.
	 */
	public Screen setFlag(int flag) {
		getIntent().setFlags(flag);
		return this;
	}

	public Screen setData(Uri data) {
		getIntent().setData(data);
		return this;
	}

	public Screen setDataAndType(Uri data, String type) {
		getIntent().setDataAndType(data, type);
		return this;
	}

	/**
	 * 开始跳转<br>
	 * 并且设置跳转动画为：无动画效果<br>
	 * @see Screen#start(int)<br>
	 * @see ActivityAnimUtil
	 */
	public void start() {
		// Starts from any Context; the animation call with type 0 runs only when from is an
		// Activity.
		from.startActivity(getIntent());
		if (from instanceof Activity) {
			ActivityAnimUtil.setAnimEnter((Activity) from, 0);
		}
	}

	/**
	 * 开始跳转<br>
	 * 设置跳转动画，仅当from为Activity时生效
	 * @param type {@link ActivityAnimUtil}
	 */
	public void start(int type) {
		// Unlike start(), nothing at all starts when from is not an Activity.
		if (from instanceof Activity) {
			from.startActivity(getIntent());
			ActivityAnimUtil.setAnimEnter((Activity) from, type);
		}
	}
	
	/** 
	 * 开启一个Service
	 */
	public void startService() {
		// from must be set, since startService is called on it.
		from.startService(getIntent());
	}
	
	/** 
	 * 开始跳转<br>
	 * 并且设置跳转后的回调方式，即Activity的onActivityResult<br>
	 * 与onActivityResult通常是配套使用<br> 
	 * {@link android.app.Activity#onActivityResult}
	 * @param requestCode
	 */
	public void startForResult(int requestCode) {
		// For a Context that is not an Activity, no Activity is started and no result will arrive.
		if (from instanceof Activity) {
			((Activity) from).startActivityForResult(getIntent(), requestCode);
		}
	}
}
