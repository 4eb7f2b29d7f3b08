/*
 * Holds framework-wide static state that init(Application) fills in one pass: the application
 * context, RES resources, a Picasso instance, the asset manager and the default shared
 * preferences. Methods that read context, such as getAnimationAlpha, loginUserSpf and the
 * cache-path helpers, depend on init having run first. Per-user preferences are swapped in on
 * login and set to null on logout.
 */
package belletec.frame.init;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.preference.PreferenceManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import belletec.frame.R;
import belletec.frame.file.F;
import belletec.plugins.RES;

import com.squareup.picasso.Picasso;

import java.io.File;

/**
 * 框架初始化文件<br>
 * 用户继承activity和fragment后<br>
 * <b>必须在程序的入口函数的onCreate方法内调用init(Application context)方法初始化框架</b>
 */
public class C {
	/**
	 * app的application上下文，程序执行期间有效，
	 * 项目中凡是用到Context的地方请尽量使用该对象
	 */
	public static Context context = null;

	/**
	 * Created in init from the application context, and null until then.
	 */
	public static Picasso picasso = null;

	/**
	 * 资产操作<br>
	 * open()<br>
	 * list()<br>
	 * openFd()
	 */
	public static AssetManager asset = null;
	/**
	 * 保存系统配置信息
	 */
	public static final String SPF_SYSTEM = "system";
	/**
	 * 保存用户配置信息
	 */
	public static final String SPF_USER = "user_";
	/**
	 * 系统配置信息
	 */
	public static SharedPreferences systemSpf = null;
	/**
	 * 用户配置信息
	 */
	public static SharedPreferences userSpf = null;

	/**
	 * Cached by getAnimationAlpha on first use and reused on later calls.
	 */
	private static Animation Anim_Alpha = null;

	/**
	 * 初始化框架<br>
	 * 必须在程序的入口函数的onCreate方法内调用
	 * 
	 * @param context 通常为application的上下文
	 */
	public static void init(Application context) {
		// Set first because RES.init and Picasso.with below both read C.context.
		C.context = context;
		// 初始化资源文件
		RES.init(C.context);
		// 初始化缓存库
		picasso = Picasso.with(C.context);
		
		asset = context.getAssets();
		// Reads the application's default shared-preferences file.
		systemSpf = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
	}

	/**
	 * 获取默认动画效果<br>
	 * 渐隐渐现
	 * @return
	 */
	public static Animation getAnimationAlpha() {
		// Loads lazily from context, so init must already have run.
		if (Anim_Alpha == null) {
			Anim_Alpha = AnimationUtils.loadAnimation(context, R.anim.belletec_alpha);
		}
		return Anim_Alpha;
	}

	/**
	 * 当用户登录时，用户信息SPF需要做相应更新调整
	 * @param id
	 */
	public static void loginUserSpf(String id) {
		// Each id gets its own file, e.g. id "42" opens "user_42", and this replaces any previous
		// user's preferences.
		userSpf = C.context.getSharedPreferences(SPF_USER + id, Context.MODE_MULTI_PROCESS);
	}

	/**
	 * 当用户退出时，用户信息SPF设置为空
	 */
	public static void logoutUserSpf() {
		// Callers must check userSpf for null until the next loginUserSpf.
		userSpf = null;
	}

	/**
	 * 获取picasso的缓存路径
	 * 
	 * @return
	 */
	public static String getPicassoCachePath() {
		// Gives "<cacheDir>/picasso-cache/", ending with a separator.
		return context.getCacheDir().getAbsolutePath() + File.separator + "picasso-cache" + File.separator;
	}

	/**
	 * 清除图片缓存
	 */
	public static void clearPicassoCache() {
		F.deleteFile(getPicassoCachePath());
	}

}
