package belletec.plugins.m.cordova.picture;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import belletec.plugins.RES;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

/**
 * Picks up to "maxdcim" pictures from the device's gallery and hands their paths back as "list".
 */
public class MPictureAlbumActivity extends Activity {

	private int maxdcim = 1;
	private ArrayList<String> paths = new ArrayList<String>();
	private ArrayList<String> selected = new ArrayList<String>();
	private Button done;
	private BaseAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(RES.layout("m_picture_album"));
		maxdcim = getIntent().getIntExtra("maxdcim", 1);
		loadPaths();

		adapter = new BaseAdapter() {
			public int getCount() {
				return paths.size();
			}

			public Object getItem(int position) {
				return paths.get(position);
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				ImageView image = convertView == null ? new ImageView(MPictureAlbumActivity.this) : (ImageView) convertView;
				int size = getResources().getDisplayMetrics().widthPixels / 3;
				image.setLayoutParams(new GridView.LayoutParams(size, size));
				image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				image.setPadding(6, 6, 6, 6);
				image.setBackgroundColor(selected.contains(paths.get(position)) ? 0xFF33B5E5 : 0);
				Glide.with(MPictureAlbumActivity.this).load(new File(paths.get(position))).into(image);
				return image;
			}
		};
		GridView grid = (GridView) findViewById(RES.id("album_grid"));
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = paths.get(position);
				if (selected.contains(path)) {
					selected.remove(path);
				} else if (selected.size() >= maxdcim) {
					Toast.makeText(MPictureAlbumActivity.this, "最多选择" + maxdcim + "张", Toast.LENGTH_SHORT).show();
				} else {
					selected.add(path);
				}
				adapter.notifyDataSetChanged();
				showCount();
			}
		});

		done = (Button) findViewById(RES.id("album_done"));
		done.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (selected.size() > 0) {
					Intent data = new Intent();
					data.putStringArrayListExtra("list", selected);
					setResult(RESULT_OK, data);
				}
				finish();
			}
		});
		showCount();
	}

	/**
	 * The gallery's pictures, newest first.
	 */
	private void loadPaths() {
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (cursor == null) {
			return;
		}
		while (cursor.moveToNext()) {
			String path = cursor.getString(0);
			if (path != null && new File(path).isFile()) {
				paths.add(path);
			}
		}
		cursor.close();
	}

	private void showCount() {
		done.setText(getString(RES.string("picture_done")) + "(" + selected.size() + "/" + maxdcim + ")");
	}
}
