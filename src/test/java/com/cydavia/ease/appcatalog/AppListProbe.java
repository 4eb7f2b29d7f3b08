package com.cydavia.ease.appcatalog;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.GridView;

import com.cpic.appstore.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppFacade;
import unnamed.LoginTask;

@RunWith(RobolectricTestRunner.class)
public class AppListProbe {
	@Test
	public void probe() {
		Screens.server();
		Application app = RuntimeEnvironment.getApplication();
		String[] res = {null, "pending"};
		new LoginTask(app, (u, p, e) -> res[1] = e == null ? "ok" : e).execute("wangwu", "Wang@2024", "", "false", "dev1", app.getPackageName(), "1.0", "sig");
		Screens.await(() -> !"pending".equals(res[1]));
		System.out.println("login: " + res[1] + " loggedIn=" + AppFacade.getInstance().isLoggedIn());
		Intent i = new Intent(app, ActivityAppList.class).putExtra("username", "wangwu").putExtra("password", "Wang@2024");
		ActivityAppList list = Screens.launch(ActivityAppList.class, i);
		ViewPager pager = (ViewPager) list.findViewById(R.id.myviewpager);
		boolean ok = Screens.await(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 0);
		System.out.println("pages ok=" + ok + " " + (pager.getAdapter() == null ? -1 : pager.getAdapter().getCount()));
		System.out.println(Screens.describe(list));
		System.out.println("toast " + ShadowToast.getTextOfLatestToast());
		System.out.println("logs " + Screens.server().logs());
	}
}
