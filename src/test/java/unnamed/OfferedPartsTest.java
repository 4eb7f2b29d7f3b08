/*
 * Calls helpers, views and SDK pieces directly under Robolectric with native graphics, the way
 * their callers would. Views are drawn onto a bitmap and judged by the colours of their opaque
 * pixels through drawnColours. Its pixel count lets two drawings be compared by size. The command
 * classes are fed hand-built byte buffers, and the messenger is driven by advancing the main
 * looper's clock.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.bumptech.glide.Priority;
import com.cpic.appstore.R;
import com.cydavia.ease.appcatalog.utils.DateUtils;
import com.cydavia.ease.appcatalog.view.CircularProgressBar;
import com.cydavia.ease.appcatalog.view.MyFocusView;
import com.cydavia.ease.appcatalog.view.NoticeDialog;
import com.example.hycsdktest.domain.ServersAddInfoOfADomain;
import com.zenbeno.sdk.AVRecordJni;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Helpers, views and SDK parts no screen test reaches, called the way a caller calls them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OfferedPartsTest {

	@Test
	public void dateUtilsFormatWithTheGivenOrDefaultPattern() {
		Calendar c = Calendar.getInstance();
		// clear() drops the current time's fields, so only the values set here, including 42 ms,
		// are formatted.
		c.clear();
		c.set(2024, Calendar.MARCH, 5, 14, 7, 9);
		c.set(Calendar.MILLISECOND, 42);
		// With no pattern, the default runs from year to milliseconds, as in this string.
		assertEquals("2024-03-05 14:07:09 042", DateUtils.formatCalendar(c));
		assertEquals("20240305", DateUtils.formatCalendarWithPattern(c, "yyyyMMdd"));
		// An empty pattern falls back to the same default.
		assertEquals("2024-03-05 14:07:09 042", DateUtils.formatDate(c.getTime(), ""));
		assertEquals("2024-03-05 14:07:09 042", DateUtils.formatMillis(c.getTimeInMillis()));
		// A null calendar or date gives null rather than an exception.
		assertNull(DateUtils.formatCalendar(null));
		assertNull(DateUtils.formatDate(null, "yyyy"));
	}

	@Test
	public void delayedMessengerHandsTheMessageToItsCallbackAfterTheDelay() {
		// The handler is set up before anything is posted through it.
		DelayedMessenger.initHandler();
		List<Integer> got = new ArrayList<Integer>();
		Handler.Callback callback = new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				got.add(msg.what);
				return true;
			}
		};
		assertTrue(DelayedMessenger.postDelayed(Message.obtain(null, 5), 1000, callback));
		// One millisecond short of the delay nothing has arrived; the last millisecond delivers
		// what 5.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
		assertTrue(got.isEmpty());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		assertEquals("[5]", got.toString());
	}

	/** Glide's caller: a fetcher of asset streams, as a model loader makes one. */
	@Test
	public void assetFetcherOpensTheAssetAndClosesItOnCleanup() throws Exception {
		List<InputStream> closed = new ArrayList<InputStream>();
		// The subclass supplies only how a stream is opened and closed; the fetcher decides when
		// each happens.
		AssetFetcher<InputStream> fetcher = new AssetFetcher<InputStream>(RuntimeEnvironment.getApplication().getAssets(), "app.conf") {
			@Override
			protected InputStream openAsset(AssetManager assets, String path) throws IOException {
				return assets.open(path);
			}

			@Override
			protected void closeAsset(InputStream data) throws IOException {
				closed.add(data);
				data.close();
			}
		};
		assertEquals("app.conf", fetcher.getId());
		// Cleanup before any load has nothing to close.
		fetcher.cleanup();
		assertTrue(closed.isEmpty());
		InputStream in = fetcher.loadData(Priority.NORMAL);
		assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("serverurl"));
		// After a load, cleanup closes exactly the stream that was handed out, and closes it once.
		fetcher.cleanup();
		assertEquals(1, closed.size());
		assertSame(in, closed.get(0));
	}

	@Test
	public void noticeDialogShowsItsNoticeAndRetryDismissesIt() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		NoticeDialog dialog = new NoticeDialog(activity, 0, "网络异常，请重试");
		dialog.show();
		assertEquals("网络异常，请重试", ((TextView) dialog.findViewById(R.id.the_notice_value)).getText().toString());
		// The retry button dismisses the dialog.
		dialog.findViewById(R.id.try_again).performClick();
		assertFalse(dialog.isShowing());
	}

	/** The colours of the opaque pixels a view or drawable draws on a 300 x 300 canvas. */
	private static Set<Integer> drawnColours(Object what, int[] count) {
		Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// A drawable is given a 100 x 100 box at the corner; a view draws at whatever size it has
		// been laid out to.
		if (what instanceof Drawable) {
			((Drawable) what).setBounds(0, 0, 100, 100);
			((Drawable) what).draw(canvas);
		} else {
			((android.view.View) what).draw(canvas);
		}
		Set<Integer> colours = new HashSet<Integer>();
		for (int x = 0; x < 300; x++) {
			for (int y = 0; y < 300; y++) {
				// Only fully opaque pixels count, so anti-aliased edges add no colours.
				if (Color.alpha(bitmap.getPixel(x, y)) == 255) {
					colours.add(bitmap.getPixel(x, y));
					// The count accumulates across calls; callers reset it when they need a fresh
					// total.
					count[0]++;
				}
			}
		}
		return colours;
	}

	@Test
	public void circularProgressBarDrawsWithItsStyledAttributesOrTheDefaults() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		int[] plain = { 0 };
		Set<Integer> colours = drawnColours(new CircularProgressBar(activity).getIndeterminateDrawable(), plain);
		// Without attributes, the ring is drawn in the single colour 0xFF33B5E5.
		assertEquals("[" + 0xFF33B5E5 + "]", colours.toString());

		int[] styled = { 0 };
		CircularProgressBar bar = new CircularProgressBar(activity, Robolectric.buildAttributeSet()
				.addAttribute(R.attr.cpb_color, "#FFFF0000").addAttribute(R.attr.cpb_stroke_width, "12px").build());
		assertEquals("[" + Color.RED + "]", drawnColours(bar.getIndeterminateDrawable(), styled).toString());
		// The 12px stroke is expected to cover more than twice as many opaque pixels as the
		// default.
		assertTrue(plain[0] + " / " + styled[0], styled[0] > 2 * plain[0]);
	}

	private static void touch(MyFocusView view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are both now, and the event is recycled once it has been
		// dispatched.
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	@Test
	public void focusViewReportsTheReleasePointThenShowsSuccessOrError() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		MyFocusView view = new MyFocusView(activity);
		view.layout(0, 0, 300, 300);
		List<String> points = new ArrayList<String>();
		view.setFocusListener(new MyFocusView.FocusListener() {
			@Override
			public void foucsPoint(Point point) {
				points.add(point.x + "," + point.y);
			}
		});
		touch(view, MotionEvent.ACTION_DOWN, 100, 120);
		// The release point is reported, not the point where the touch went down.
		touch(view, MotionEvent.ACTION_UP, 150, 160);
		assertEquals("[150,160]", points.toString());
		// A second release straight after the first is not reported.
		touch(view, MotionEvent.ACTION_UP, 10, 10);
		assertEquals("[150,160]", points.toString());

		int[] n = { 0 };
		// The success and error indicators each draw their own colour.
		view.showSuccess();
		assertTrue(drawnColours(view, n).contains(Color.rgb(12, 215, 220)));
		view.showError();
		assertTrue(drawnColours(view, n).contains(Color.rgb(251, 41, 4)));
		// Real time, not looper time, must pass for the indicator to clear; after 2.3 s nothing
		// opaque is drawn.
		Thread.sleep(2300);
		n[0] = 0;
		assertTrue(drawnColours(view, n).isEmpty());
		// Once the indicator has cleared, a release is reported again.
		touch(view, MotionEvent.ACTION_UP, 10, 20);
		assertEquals("[150,160, 10,20]", points.toString());
	}

	@Test
	public void ackCommandReadsItsResultOrErrorCodeFromTheBuffer() {
		// A buffer of code 0 then result 7, flipped so it is read from the start.
		AckCommand ack = new AckCommand(null, ByteBuffer.allocate(8).putInt(0).putInt(7).flip());
		ack.f();
		assertEquals(7, ack.result);
		assertEquals("7[code 0, body 0 bytes]", ack.toString());

		// A non-zero code, 3, leaves the result unread at 0.
		AckCommand failed = new AckCommand(null, ByteBuffer.allocate(4).putInt(3).flip());
		failed.f();
		assertEquals("0[code 3, body 0 bytes]", failed.toString());

		// Code 0 followed by only two bytes is too short to hold the result, which becomes -1.
		AckCommand cut = new AckCommand(null, ByteBuffer.allocate(6).putInt(0).putShort((short) 1).flip());
		cut.f();
		assertEquals(-1, cut.result);

		// After the four-byte code, the remaining two bytes count as the body.
		PingCommand ping = new PingCommand(null, ByteBuffer.allocate(6).putInt(2).putShort((short) 9).flip());
		ping.f();
		assertEquals("[code 2, body 2 bytes]", ping.toString());
	}

	/** A domain's server list goes into a Bundle or Intent whole (Java serialization), its entries too. */
	@Test
	public void serverListSerializesWithItsEntries() throws Exception {
		ServersAddInfoOfADomain domain = new ServersAddInfoOfADomain("d1", "总部",
				Arrays.asList(new ServersAddInfoOfADomain.ServerAddInfo()));
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		new ObjectOutputStream(bytes).writeObject(domain);
		Object back = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		// The restored copy's toString must equal the original's.
		assertEquals(domain.toString(), back.toString());
	}

	@Test
	public void avRecordTakesThePushedAudio() {
		AVRecordJni recorder = AVRecordJni.getInstance();
		// The results follow the length times 8 over the bit depth: 320 at 16 gives 160, and 100
		// at 8 gives 100.
		assertEquals(160, recorder.PushAudioData(320, new byte[320], 16));
		assertEquals(100, recorder.PushAudioData(100, new byte[320], 8));
		// A length of 640 against a 320-byte array still gives 160, so the array's size is the
		// limit.
		assertEquals(160, recorder.PushAudioData(640, new byte[320], 16));
		// Null data gives -1.
		assertEquals(-1, recorder.PushAudioData(320, null, 16));
	}
}
