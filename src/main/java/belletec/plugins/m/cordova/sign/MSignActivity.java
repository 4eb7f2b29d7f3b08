package belletec.plugins.m.cordova.sign;

import android.app.Activity;
import android.os.Bundle;

/**
 * Host screen of the single-signature pad (MSign "sign" with a 2x type): shows MSign.api's dialog
 * for the type it was started with; MSign's listener finishes it through act.
 */
public class MSignActivity extends Activity {

	public static Activity act;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		act = this;
		MSign.api.setContext(this);
		MSign.api.showSingleInputDialog(getIntent().getIntExtra("type", 0));
	}
}
