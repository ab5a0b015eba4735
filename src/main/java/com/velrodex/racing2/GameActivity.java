/*
 * Hosts the game. onCreate creates two external-storage folders, sizes a GameView to the display,
 * copies the channel from manifest metadata into g.channel and initialises EgamePay. actInstance
 * holds the activity so the static getters and the purchase flow can reach it, which means those
 * calls need onCreate to have run first. Pause and resume are forwarded to the view, and the back
 * key goes to the native g.b before the platform may handle it. A purchase starts in f, runs
 * through EgamePay on the UI thread, and reports each outcome through the native g.f.
 */
package com.velrodex.racing2;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.egame.terminal.paysdk.EgamePay;
import cn.egame.terminal.paysdk.EgamePayListener;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class GameActivity extends Activity implements 
		Handler.Callback
{
	private static String TAG = "GameActivity";
	private static String graphics = "graphics";

	/**
	 * Assigned only at the start of onCreate, so every static helper works on the most recently
	 * created activity.
	 */
	public static GameActivity actInstance;
	private static String mRealDate = "";
	
	private GameView mView;

	private RelativeLayout mLayout;
	private Vibrator mVibrator;
	@SuppressWarnings("unused")
	private String mMoreGameUrl = "http://www.studio.example/games/";
	public static Object rtnActivity(){
		return actInstance;
	}
	
	/**
	 * Reads actInstance without a null check, so it requires onCreate to have run.
	 */
	public static String GetResourcePath(){
		return actInstance.getApplication().getPackageResourcePath();
	}
	public static String GetPackageName(){
		return actInstance.getPackageName();
	}

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		actInstance = this;
		
        String sdCardDir=Environment.getExternalStorageDirectory().getPath();//获得SD卡路径
        Log.d(TAG,sdCardDir);

        // mkdirs creates any missing parent folders, and a folder that already exists is left
        // untouched.
        _dirChecker(sdCardDir + "/Studio/");
        _dirChecker(sdCardDir + "/Android/data/" + getPackageName() + "/files/");
        	
	        Display display = getWindowManager().getDefaultDisplay();
			DisplayMetrics dm = new DisplayMetrics(); 
			this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON); //点亮屏幕
			display.getMetrics(dm);
			int wid = dm.widthPixels;
			int hei = dm.heightPixels;
			// Stored on the GameView class rather than on an instance, and assigned before the
			// view is constructed and sized.
			GameView.mRotation = display.getRotation(); 
			mView = new GameView(getApplication());
			mView.SetScreenSize(wid,hei);
			// If the package lookup throws, g.channel keeps its default and nothing is logged.
			try {
				ApplicationInfo appInfo = actInstance.getPackageManager()
						.getApplicationInfo(actInstance.getPackageName(), PackageManager.GET_META_DATA);
				// With no manifest metadata or no channel in it, g.channel keeps its default value.
				if(appInfo.metaData != null){
					g.channel = appInfo.metaData.getString("UMENG_CHANNEL", g.channel);
				}
				
				Log.i(TAG, g.channel);
    			// A channel containing an underscore is only logged as an error, and the value is
    			// still kept.
    			if(g.channel.contains("_"))
    			{
    				Log.e(TAG, "error channel with _ : "+g.channel);
    			}
			} catch (PackageManager.NameNotFoundException e) {
			}
	
			mLayout = new RelativeLayout(this);
			mLayout.addView(mView);
			// Passing the same flag as value and mask turns keep-screen-on on and leaves the other
			// window flags unchanged.
			this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,  
	    			WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			setContentView(mLayout);
			
			mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			
			 	// Initialises the payment SDK with this activity on each creation, and f later
			 	// calls EgamePay.pay with the same instance.
			 	EgamePay.init(actInstance);
	}
	
	/**
	 * 如果文件夹不存在，新建一个。
	 * 
	 * @param dirName
	 *            输入文件夹名称
	 */
	private void _dirChecker(String dirName) {
		
		File f = new File(dirName);

		// isDirectory is false both when nothing exists and when a plain file has that name, and
		// in the second case the result of mkdirs is ignored.
		if (!f.isDirectory()) {
			f.mkdirs();
		}
	}
	
	
	/**
	 * Returns false whenever the package manager does not know the package.
	 */
	public boolean CheckInstalled(String packageName){
		
		// getPackageInfo either returns info or throws, so null can only come from the
		// NameNotFoundException path.
		PackageInfo packageInfo = null;
		try{
			packageInfo = actInstance.getPackageManager().getPackageInfo(packageName, 0);
		}catch(PackageManager.NameNotFoundException e){
			
		}
		return packageInfo != null;
	}

	@Override
	// 游戏暂停处理
	protected void onPause() {
		super.onPause();
		mView.onPause();
	}
									
	@Override
	// 游戏继续处理
	protected void onResume() {
		super.onResume();
		mView.onResume();
	}

	@Override
	protected void onStop() 
	{
		super.onStop();
		
		// Cancels any vibration still running when the activity stops, such as a 200 ms pulse from
		// OnVibrator.
		mVibrator.cancel();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK ) {

			// Only the first back event is considered, not auto-repeats. When the native g.b(0x1b)
			// returns false, the default handling runs and finishes the activity; in every other
			// case the key is reported as not handled.
			if (event.getRepeatCount() == 0) {
				if(false == g.b(0x1b))				
				return super.onKeyDown(keyCode, event);
			}
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	public void ExitGame(){
		this.finish();		
		// finish alone would leave the process and its loaded native libraries alive, while
		// killProcess ends the process at once.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	public void MoreGame() {
		OpenURL("http://www.play.cn/");
	}
	
	public void OnVibrator(){
						
		mVibrator.vibrate(200);
	}

	public String GetDeviceId(){
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String deviceid = tm.getDeviceId();
		// getDeviceId can return null, for example on devices without telephony, and then the
		// ANDROID_ID secure setting is returned instead.
		if(null == deviceid){
			deviceid = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return deviceid;
	}
	
	public String GetImsi(){
		TelephonyManager telManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);	
		// getSimOperator returns the SIM's numeric operator code, which is the MCC followed by the
		// MNC.
		return telManager.getSimOperator();
	}

	public void OpenURL(String linkUrl) {

		Uri uri = Uri.parse(linkUrl);
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		// Opens whichever app handles ACTION_VIEW for the URI, and startActivity throws
		// ActivityNotFoundException if none does.
		startActivity(it);

	}
	
	public void OnGameAnalytics(final String eventId) {
		this.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
			}
		});	
	
	}
	
	public void OnGameAnalytics(final String eventId, final String label) {
		this.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
			}
		});	

	}
	
	public void OnGameAnalyticsEventBegin(final String eventId) {
		this.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {

			}
		});

	}
	
	public void OnGameAnalyticsEventEnd(final String eventId) {
		this.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {

			}
		});

	}
	
	private ProgressDialog mProgressDialog = null;
	/**
	 * The payment callbacks read this field when they fire, not the value that was passed to f.
	 */
	private int mIapId = 0;
	
	// 购买道具，结果通过 g.f 回传给原生层
	public void f(int iapId) {
		
		mIapId = iapId;
		actInstance.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
			
				// The native string for this id is sent to EgamePay as the toolsAlias parameter.
				String toolsAlias =  g.j(mIapId);
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("toolsAlias", toolsAlias);
				
				EgamePay.pay(actInstance, params, new EgamePayListener() {
					@Override
					public void paySuccess(Map<String, String> params) {
						// Success reports the id with g.i(7). Failure and cancellation both report
						// g.i(8), so the native side cannot tell them apart.
						g.f(mIapId, g.i(7));
					}
					@Override
					public void payFailed(Map<String, String> params, int errorInt) {
						g.f(mIapId, g.i(8));
					}
					@Override
					public void payCancel(Map<String, String> params) {
						g.f(mIapId, g.i(8));
					}
				});
						
			}
		});

	}

	public void dismissProgressDialog() {		
		if (null != mProgressDialog) {
			if (mProgressDialog.isShowing())
				mProgressDialog.dismiss();
		}
	}
	
	void ShowToastText(final String text){
	
		// Posted to the UI thread so that this method may be called from any thread.
		this.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Toast.makeText(actInstance, text, Toast.LENGTH_LONG).show();
			}
		});
	}

	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}
}
