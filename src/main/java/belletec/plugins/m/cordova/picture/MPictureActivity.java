package belletec.plugins.m.cordova.picture;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import belletec.plugins.RES;

import com.bumptech.glide.Glide;

import java.io.File;

/**
 * Shows the picture at extra "path" full screen; a tap closes it.
 */
public class MPictureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(RES.layout("m_picture_view"));
		ImageView image = (ImageView) findViewById(RES.id("picture_image"));
		Glide.with(this).load(new File(getIntent().getStringExtra("path"))).into(image);
		image.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
