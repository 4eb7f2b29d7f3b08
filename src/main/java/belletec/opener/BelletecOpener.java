package belletec.opener;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Locale;

/**
 * 用指定的应用打开本地文件：VIEW 意图，类型取自文件扩展名；该应用未安装时打开它在应用市场的页面
 * 用法：BelletecOpener.with(context).packageName("cn.wps.moffice_eng").open(path)
 */
public class BelletecOpener {

	private Context context;
	private String packageName;

	private BelletecOpener(Context context) {
		this.context = context;
	}

	public static BelletecOpener with(Context context) {
		return new BelletecOpener(context);
	}

	public BelletecOpener packageName(String packageName) {
		this.packageName = packageName;
		return this;
	}

	public void open(String path) {
		File file = new File(path);
		String ext = file.getName().substring(file.getName().lastIndexOf('.') + 1);
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase(Locale.US));
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), type == null ? "*/*" : type);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (packageName != null) {
			intent.setPackage(packageName);
		}
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
			market.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				context.startActivity(market);
			} catch (ActivityNotFoundException e2) {
			}
		}
	}
}
