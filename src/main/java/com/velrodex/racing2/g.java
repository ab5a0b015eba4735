/*
 * Binds the native methods of the openal and racing libraries, which the static block loads the
 * first time the class is used. GameActivity overwrites channel with the value from manifest
 * metadata.
 */
package com.velrodex.racing2;

// 原生库接口，类名与方法名由原生代码按名称绑定
public class g {
	
	public static String channel = "Studio";
	
	public static native void onTouch(int action, int p1x, int p1y, int p2x);
	public static native void oneframe();
	public static native void onPause(boolean bPause);
	public static native void init(int nWidth, int nHeight, String filePath);
	public static native void resize(int width, int height, boolean channel);
	public static native String j(int id);
	public static native String h(int id);
	public static native void f(int iapId, String result);
	public static native String i(int resid);
	
	public static native void k(int a1,int a2);
	public static native void g(float x, float y, float z); 	
	public static native boolean a(int a); 
	public static native boolean b(int key);
	
//初始化
		public static boolean init = false;
		
		static {
			try{
				System.loadLibrary("openal");
				System.loadLibrary("racing");
				// Set only after both libraries load. If either load fails, init stays false and
				// the error is printed.
				init = true;	
			}catch(UnsatisfiedLinkError error){
				error.printStackTrace();
			}
		} 
}
