/*
 * Connects a GL surface to g. The view is its own renderer, so surface creation, resize and every
 * frame call g from the GL thread, while touches, pause and resume, and accelerometer readings
 * call g from the main thread. SetScreenSize has to run before the surface exists, because
 * onSurfaceCreated hands the stored size to g.init. The accelerometer is listened to only between
 * onResume and onPause, and the static mRotation decides how its axes are turned.
 */
package com.velrodex.racing2;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;
import android.view.Surface;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

// 游戏画面：渲染、触摸、重力感应与暂停都经由 g 交给原生层
public class GameView extends GLSurfaceView implements GLSurfaceView.Renderer, SensorEventListener
{
	/**
	 * Shared by every instance. A value other than the three rotated cases falls through the
	 * switch in onSensorChanged, leaving the axes as reported.
	 */
	public static int mRotation = Surface.ROTATION_0;

	private int mWidth;
	private int mHeight;
	private SensorManager mSensorManager;

	public GameView(Context context) {
		super(context);
		mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		// setRenderer starts the GL thread, so the three renderer callbacks below run there, not
		// on the UI thread.
		setRenderer(this);
	}

	public void SetScreenSize(int width, int height) {
		mWidth = width;
		mHeight = height;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// mWidth and mHeight are still 0 here unless SetScreenSize was called first.
		g.init(mWidth, mHeight, GameActivity.GetResourcePath());
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		g.resize(width, height, false);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		g.oneframe();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only the second pointer's x is sent, 0 with a single finger, and any further pointers
		// are dropped; for example, fingers at (10,20) and (30,40) send 10, 20 and 30.
		int p2x = event.getPointerCount() > 1 ? (int) event.getX(1) : 0;
		g.onTouch(event.getActionMasked(), (int) event.getX(0), (int) event.getY(0), p2x);
		return true;
	}

	@Override
	public void onPause() {
		super.onPause();
		mSensorManager.unregisterListener(this);
		g.onPause(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_GAME);
		g.onPause(false);
	}

	// 将设备自然方向的坐标轴转换为屏幕方向
	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0], y = event.values[1];
		switch (mRotation) {
		// Example: values (1,2,3) at ROTATION_90 give x -2, y 1, z 3.
		case Surface.ROTATION_90: x = -event.values[1]; y = event.values[0]; break;
		case Surface.ROTATION_180: x = -event.values[0]; y = -event.values[1]; break;
		case Surface.ROTATION_270: x = event.values[1]; y = -event.values[0]; break;
		}
		g.g(x, y, event.values[2]);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
