/*
 * Robolectric tests that launch GameActivity on a device with an accelerometer, then drive its
 * GameView, lifecycle, keys, purchases and helper methods. They check the results through Android
 * shadows and through the log messages under the tag "racing", read in order by engine(). Every
 * test starts from launch(), so that log already begins with "onPause false" from the first
 * resume. Purchases answer unpaid unless EgamePay is mocked statically, as in
 * purchasePaidReportsFailure's sibling test.
 */
package com.velrodex.racing2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import cn.egame.terminal.paysdk.EgamePay;
import cn.egame.terminal.paysdk.EgamePayListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.MockedStatic;
import org.mockito.Mockito;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
	private ActivityController<GameActivity> controller;
	private GameActivity activity;
	private GameView view;

	/** Launches GameActivity as the launcher does, on a device with an accelerometer. */
	@Before
	public void launch() {
		// The sensor has to exist before setup, because GameView.onResume asks getDefaultSensor
		// for an accelerometer while the activity resumes.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		Intent start = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// setup() carries the activity through create, start and resume, so the view is registered
		// for sensor events and has already called g.onPause(false).
		controller = Robolectric.buildActivity(GameActivity.class, start).setup();
		activity = controller.get();
		ViewGroup content = activity.findViewById(android.R.id.content);
		// The GameView is expected to be the first child of the first child of the content frame;
		// another layout makes this cast fail.
		view = (GameView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
	}

	/** What the engine stand-in received, a call a line. */
	private static List<String> engine() {
		List<String> calls = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("racing")) {
			calls.add(item.msg);
		}
		return calls;
	}

	@Test
	public void launchPreparesStorageScreenAndChannel() {
		String sd = Environment.getExternalStorageDirectory().getPath();
		assertTrue(new File(sd + "/Studio/").isDirectory());
		assertTrue(new File(sd + "/Android/data/com.velrodex.racing2/files/").isDirectory());
		assertTrue(view.getWidth() > 0);
		assertEquals(((View) view.getParent()).getWidth(), view.getWidth());
		assertEquals(((View) view.getParent()).getHeight(), view.getHeight());
		int flags = activity.getWindow().getAttributes().flags;
		assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		// With the package's meta-data as built, the channel is expected to read "play". The
		// second half removes UMENG_CHANNEL to show that a launch without it is tolerated.
		assertEquals("play", g.channel);
		assertTrue(g.init);

		// Meta-data without a channel: the launch goes on and g.channel keeps its value.
		Bundle metaData = shadowOf(app.getPackageManager())
				.getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
		metaData.remove("UMENG_CHANNEL");
		metaData.putString("OTHER", "x");
		// Set beforehand so the assertion can tell a value that was kept from one that was
		// overwritten.
		g.channel = "Studio";
		Robolectric.buildActivity(GameActivity.class).setup();
		assertEquals("Studio", g.channel);
	}

	@Test
	public void framesReachTheEngine() {
		int width = activity.getResources().getDisplayMetrics().widthPixels;
		int height = activity.getResources().getDisplayMetrics().heightPixels;
		// Called directly with null GL and config, since the test drives no GL thread; GameView
		// never reads either argument.
		view.onSurfaceCreated(null, null);
		view.onSurfaceChanged(null, 320, 240);
		view.onDrawFrame(null);
		// The expected init line carries the display metrics size and the resource path, so the
		// activity is expected to have passed those sizes through SetScreenSize. The first entry
		// comes from the resume during setup.
		assertEquals(List.of("onPause false", "init " + width + " " + height + " " + GameActivity.GetResourcePath(),
				"resize 320 240 false", "oneframe"), engine());
	}

	@Test
	public void touchSendsFirstPointerAndSecondX() {
		long now = SystemClock.uptimeMillis();
		// true comes back from GameView.onTouchEvent, which consumes every event.
		assertTrue(view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 20, 0)));
		MotionEvent.PointerProperties[] ids = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		ids[1].id = 1;
		MotionEvent.PointerCoords[] at = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		at[0].x = 10; at[0].y = 20; at[1].x = 30; at[1].y = 40;
		// ACTION_POINTER_DOWN (5) with pointer index 1 in the index bits. getActionMasked strips
		// the index, which is why the expected line reads "onTouch 5".
		int second = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
		// Arguments after the coords: meta state 0, button state 0, x and y precision 1, device 0,
		// edge flags 0, source 0, flags 0.
		assertTrue(view.dispatchTouchEvent(MotionEvent.obtain(now, now, second, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0)));
		assertTrue(engine().containsAll(List.of("onTouch 0 10 20 0", "onTouch 5 10 20 30")));
	}

	@Test
	public void tiltTurnsToScreenAxesWhileResumed() {
		// Set before the event, because onSensorChanged reads it on every event.
		GameView.mRotation = Surface.ROTATION_90;
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] { 1, 2, 3 }).build());
		// Trace: at ROTATION_90, x becomes -values[1] = -2 and y becomes values[0] = 1, while z
		// passes through as 3.
		assertTrue(engine().contains("g -2.00 1.00 3.00"));
		controller.pause();
		// GameView.onPause unregisters the view, so no further readings arrive while paused.
		assertFalse(shadowOf(sensors).hasListener(view));
	}

	@Test
	public void pauseAndResumeReachTheEngine() {
		controller.pause().resume();
		// One entry from the setup resume, then one each from this pause and resume.
		assertEquals(List.of("onPause false", "onPause true", "onPause false"), engine());
	}

	@Test
	public void backKeyAsksTheEngineOnFirstPressOnly() {
		// A repeat count of 1 marks a held key. The test expects onKeyDown to return false for it,
		// and for menu, without the "b" line being logged.
		KeyEvent repeat = KeyEvent.changeTimeRepeat(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK), 0, 1);
		assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_BACK, repeat));
		assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
		assertFalse(engine().contains("b 27 -> false"));
		assertFalse(activity.isFinishing());
		// Only a full, non-repeat press sent down then up is expected to log the "b" line and
		// leave the activity finishing.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(engine().contains("b 27 -> false"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void purchaseUnpaidReportsFailure() {
		// EgamePay.pay as shown calls payFailed at once with -1. idle() runs whatever the activity
		// posted to the main looper before the log is read.
		activity.f(3);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(engine().containsAll(List.of("j 3 -> j3", "f 3 i8")));
	}

	@Test
	public void purchasePaidReportsSuccess() {
		// The static mock lasts only inside this block. Its answer checks the alias sent for item
		// 3, then reports success through the listener argument at once.
		try (MockedStatic<EgamePay> pay = Mockito.mockStatic(EgamePay.class)) {
			pay.when(() -> EgamePay.pay(any(), any(), any())).thenAnswer(call -> {
				Map<String, String> params = call.getArgument(1);
				assertEquals("j3", params.get("toolsAlias"));
				call.<EgamePayListener>getArgument(2).paySuccess(params);
				return null;
			});
			activity.f(3);
			// Idled inside the block so anything posted by the purchase still sees the mocked
			// EgamePay.
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(engine().contains("f 3 i7"));
	}

	@Test
	public void vibratesAndStopsWithTheActivity() {
		ShadowVibrator vibrator = shadowOf(activity.getSystemService(Vibrator.class));
		activity.OnVibrator();
		assertTrue(vibrator.isVibrating());
		assertEquals(200, vibrator.getMilliseconds());
		// The vibration is expected to be cancelled by the time the activity has paused and
		// stopped.
		controller.pause().stop();
		assertFalse(vibrator.isVibrating());
	}

	@Test
	public void deviceFacts() {
		TelephonyManager phone = activity.getSystemService(TelephonyManager.class);
		shadowOf(phone).setDeviceId("8600");
		shadowOf(phone).setSimOperator("46001");
		assertEquals("8600", activity.GetDeviceId());
		assertEquals("46001", activity.GetImsi());
		// With no device id, GetDeviceId is expected to fall back to Settings.Secure ANDROID_ID.
		shadowOf(phone).setDeviceId(null);
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
		assertEquals("a1b2", activity.GetDeviceId());
		// The test's own package is known to Robolectric's package manager; the absent one is not.
		assertTrue(activity.CheckInstalled("com.velrodex.racing2"));
		assertFalse(activity.CheckInstalled("com.example.absent"));
		assertEquals(app.getPackageResourcePath(), GameActivity.GetResourcePath());
		assertEquals("com.velrodex.racing2", GameActivity.GetPackageName());
		assertSame(activity, GameActivity.rtnActivity());
	}

	@Test
	public void webPagesOpenInTheBrowser() {
		// Only the started Intent is checked, so no page is loaded.
		activity.OpenURL("http://localhost/page");
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals(Uri.parse("http://localhost/page"), opened.getData());
		activity.MoreGame();
		assertEquals(Uri.parse("http://www.play.cn/"), shadowOf(activity).getNextStartedActivity().getData());
	}

	@Test
	public void toastShowsTheText() {
		activity.ShowToastText("saved");
		// The toast is posted to the main looper, so it appears only after idle().
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("saved", ShadowToast.getTextOfLatestToast());
		assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
	}

	@Test
	public void exitFinishes() {
		activity.ExitGame();
		assertTrue(activity.isFinishing());
	}
}
