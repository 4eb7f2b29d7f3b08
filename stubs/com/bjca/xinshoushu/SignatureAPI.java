// Stand-in for BJCA 信手书's SignatureAPI (signature capture SDK): a signing business of SignatureObjs
// and DataObjs; showSingleInputDialog/showMassInputDialog open a dialog with a drawing pad and OK/cancel
// that hands the drawn Bitmap to the OnSignatureResultListener; the upload datagram is built from the
// tid, data and signatures set on it (Base64 of JSON); a business given a session id is buffered in
// files/bjca/ so it can be restored, looked up and deleted later.
package com.bjca.xinshoushu;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bjca.xinshoushu.Interface.OnSignatureResultListener;
import com.bjca.xinshoushu.beans.DataObj;
import com.bjca.xinshoushu.beans.SignatureObj;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SignatureAPI {

	private Context context;
	private String tid;
	private final List<SignatureObj> signs = new ArrayList<SignatureObj>();
	private final List<DataObj> datas = new ArrayList<DataObj>();
	private final Map<Integer, Bitmap> bitmaps = new HashMap<Integer, Bitmap>();
	private OnSignatureResultListener listener;
	private boolean committed;
	private String sessionId;
	private String sessionKey;
	private final Handler main = new Handler(Looper.getMainLooper());

	public SignatureAPI(Context context, String config) {
		this.context = context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void reset() {
		tid = null;
		signs.clear();
		datas.clear();
		bitmaps.clear();
		committed = false;
		sessionId = null;
		sessionKey = null;
	}

	public void setTID(String tid) {
		this.tid = tid;
	}

	public void addDataObj(DataObj obj) {
		datas.add(obj);
	}

	public void addSignatureObj(SignatureObj obj) {
		signs.add(obj);
	}

	public void setOnSignatureResultListener(OnSignatureResultListener listener) {
		this.listener = listener;
	}

	public void commit() {
		committed = true;
		save();
	}

	public void setData(int id, String value) {
		for (DataObj d : datas) {
			if (d.id == id) {
				d.value = value;
			}
		}
	}

	public Bitmap getSignatureBitmap(int id) {
		return bitmaps.get(id);
	}

	/** Committed, and every necessary signature drawn. */
	public boolean isReadyToUpload() {
		if (!committed) {
			return false;
		}
		for (SignatureObj s : signs) {
			if (s.nessesary && !bitmaps.containsKey(s.id)) {
				return false;
			}
		}
		return true;
	}

	/** The datagram, or null when not ready to upload. */
	public String getUploadDataGram() {
		if (!isReadyToUpload()) {
			return null;
		}
		try {
			JSONObject data = new JSONObject();
			for (DataObj d : datas) {
				data.put(String.valueOf(d.id), d.value == null ? "" : d.value);
			}
			JSONArray images = new JSONArray();
			for (SignatureObj s : signs) {
				if (bitmaps.containsKey(s.id)) {
					images.put(new JSONObject().put("id", s.id).put("title", s.title).put("image", png(bitmaps.get(s.id))));
				}
			}
			JSONObject gram = new JSONObject().put("tid", tid).put("data", data).put("signatures", images);
			return Base64.encodeToString(gram.toString().getBytes("UTF-8"), Base64.NO_WRAP);
		} catch (Exception e) {
			return null;
		}
	}

	// ---- buffered business sessions ----

	public void setBusinessSessionID(String id, String key) {
		sessionId = id;
		sessionKey = key;
	}

	/** Loads the business buffered under id when it was saved with the same key. */
	public boolean restoreBusiness(String id, String key) {
		try {
			File f = file(id);
			if (!f.isFile()) {
				return false;
			}
			byte[] bytes = new byte[(int) f.length()];
			FileInputStream in = new FileInputStream(f);
			for (int n = 0, r; n < bytes.length && (r = in.read(bytes, n, bytes.length - n)) > 0;) {
				n += r;
			}
			in.close();
			JSONObject o = new JSONObject(new String(bytes, "UTF-8"));
			if (!String.valueOf(key).equals(o.optString("key"))) {
				return false;
			}
			reset();
			tid = o.isNull("tid") ? null : o.optString("tid");
			JSONArray s = o.getJSONArray("signs");
			for (int i = 0; i < s.length(); i++) {
				JSONObject j = s.getJSONObject(i);
				SignatureObj obj = new SignatureObj(j.getInt("id"), j.optString("title"), j.optInt("from"), j.optInt("to"));
				obj.nessesary = j.optBoolean("nessesary", true);
				obj.single_dialog_width = j.optInt("width");
				obj.single_dialog_height = j.optInt("height");
				signs.add(obj);
				if (j.has("image")) {
					byte[] b = Base64.decode(j.getString("image"), Base64.NO_WRAP);
					bitmaps.put(obj.id, BitmapFactory.decodeByteArray(b, 0, b.length));
				}
			}
			JSONArray d = o.getJSONArray("data");
			for (int i = 0; i < d.length(); i++) {
				DataObj obj = new DataObj(d.getJSONObject(i).getInt("id"));
				obj.value = d.getJSONObject(i).isNull("value") ? null : d.getJSONObject(i).optString("value");
				datas.add(obj);
			}
			committed = o.optBoolean("committed");
			sessionId = id;
			sessionKey = key;
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public boolean hasBufferedRecord(String id) {
		return file(id).isFile();
	}

	public void deleteBusinessSession(String id) {
		boolean deleted = file(id).delete();
		if (listener != null) {
			listener.onDataDeleted(deleted);
		}
	}

	/** Deletes the business buffered under id and those whose id starts with it. */
	public void deleteBusinessSessionWithSub(String id) {
		boolean deleted = false;
		String prefix = file(id).getName().replace(".json", "");
		File[] all = dir().listFiles();
		for (int i = 0; all != null && i < all.length; i++) {
			if (all[i].getName().startsWith(prefix)) {
				deleted |= all[i].delete();
			}
		}
		if (listener != null) {
			listener.onDataDeleted(deleted);
		}
	}

	private void save() {
		if (sessionId == null || sessionId.length() == 0) {
			return;
		}
		boolean saved = false;
		try {
			JSONArray s = new JSONArray();
			for (SignatureObj obj : signs) {
				JSONObject j = new JSONObject().put("id", obj.id).put("title", obj.title)
						.put("from", obj.titleSpanFromOffset).put("to", obj.titleSpanToOffset).put("nessesary", obj.nessesary)
						.put("width", obj.single_dialog_width).put("height", obj.single_dialog_height);
				if (bitmaps.containsKey(obj.id)) {
					j.put("image", png(bitmaps.get(obj.id)));
				}
				s.put(j);
			}
			JSONArray d = new JSONArray();
			for (DataObj obj : datas) {
				d.put(new JSONObject().put("id", obj.id).put("value", obj.value));
			}
			JSONObject o = new JSONObject().put("key", String.valueOf(sessionKey)).put("tid", tid)
					.put("committed", committed).put("signs", s).put("data", d);
			FileOutputStream out = new FileOutputStream(file(sessionId));
			out.write(o.toString().getBytes("UTF-8"));
			out.close();
			saved = true;
		} catch (Exception e) {
			saved = false;
		}
		if (listener != null) {
			listener.onBufferSaved(saved);
		}
	}

	private File dir() {
		File dir = new File(context.getFilesDir(), "bjca");
		dir.mkdirs();
		return dir;
	}

	private File file(String id) {
		try {
			return new File(dir(), URLEncoder.encode(String.valueOf(id), "UTF-8") + ".json");
		} catch (Exception e) {
			return new File(dir(), String.valueOf(id.hashCode()) + ".json");
		}
	}

	private static String png(Bitmap b) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}

	// ---- the signature dialog ----

	/** A dialog of the size set on the signature (dp), on the current context. */
	public void showSingleInputDialog(int id) {
		show(id, false);
	}

	/** A full-screen dialog on the current context. */
	public void showMassInputDialog(int id) {
		show(id, true);
	}

	private SignatureObj find(int id) {
		for (SignatureObj s : signs) {
			if (s.id == id) {
				return s;
			}
		}
		return null;
	}

	private void show(final int id, final boolean mass) {
		// the callers may be on any thread; the dialog lives on the main thread
		main.post(new Runnable() {
			@Override
			public void run() {
				open(id, mass);
			}
		});
	}

	private void open(final int id, boolean mass) {
		final SignatureObj obj = find(id);
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		float dp = context.getResources().getDisplayMetrics().density;

		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		TextView title = new TextView(context);
		SpannableString text = new SpannableString(obj == null || obj.title == null ? "" : obj.title);
		if (obj != null && obj.titleSpanFromOffset >= 0 && obj.titleSpanFromOffset < obj.titleSpanToOffset
				&& obj.titleSpanToOffset <= text.length()) {
			text.setSpan(new ForegroundColorSpan(Color.RED), obj.titleSpanFromOffset, obj.titleSpanToOffset,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		title.setText(text);
		root.addView(title);
		final PadView pad = new PadView(context);
		pad.setMinimumHeight((int) (150 * dp));
		root.addView(pad, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
		LinearLayout buttons = new LinearLayout(context);
		Button cancel = new Button(context);
		cancel.setText("取消");
		Button ok = new Button(context);
		ok.setText("确定");
		buttons.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		buttons.addView(ok, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		root.addView(buttons);
		dialog.setContentView(root);

		dialog.setOnCancelListener(d -> {
			if (listener != null) {
				listener.onDialogCancel(id);
			}
		});
		dialog.setOnDismissListener(d -> {
			if (listener != null) {
				listener.onDialogDismiss(id);
			}
		});
		cancel.setOnClickListener(v -> dialog.cancel());
		ok.setOnClickListener(v -> {
			if (pad.empty) {
				return;
			}
			Bitmap b = pad.bitmap();
			bitmaps.put(id, b);
			save();
			dialog.dismiss();
			if (listener != null) {
				listener.onSignatureResult(id, b);
			}
		});
		dialog.show();
		int w = ViewGroup.LayoutParams.MATCH_PARENT, h = ViewGroup.LayoutParams.MATCH_PARENT;
		if (!mass && obj != null && obj.single_dialog_width > 0 && obj.single_dialog_height > 0) {
			w = (int) (obj.single_dialog_width * dp);
			h = (int) (obj.single_dialog_height * dp);
		}
		dialog.getWindow().setLayout(w, h);
	}

	/** The drawing pad: touch strokes drawn as one path. */
	static class PadView extends View {
		private final Path path = new Path();
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		boolean empty = true;

		PadView(Context context) {
			super(context);
			paint.setColor(Color.BLACK);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(6);
		}

		@Override
		public boolean onTouchEvent(MotionEvent e) {
			if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
				path.moveTo(e.getX(), e.getY());
			} else if (e.getActionMasked() == MotionEvent.ACTION_MOVE || e.getActionMasked() == MotionEvent.ACTION_UP) {
				path.lineTo(e.getX(), e.getY());
				empty = false;
			}
			invalidate();
			return true;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			canvas.drawPath(path, paint);
		}

		Bitmap bitmap() {
			Bitmap b = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
			new Canvas(b).drawPath(path, paint);
			return b;
		}
	}
}
