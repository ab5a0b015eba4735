/* Stand-in for the native game engine libracing: it implements each native method of
 * com.velrodex.racing2.g, reports every call with its arguments through android.util.Log
 * under the tag "racing", and answers j, h and i with a string made from the id. */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

static void report(JNIEnv *env, const char *format, ...)
{
	char text[512];
	va_list args;
	va_start(args, format);
	vsnprintf(text, sizeof text, format, args);
	va_end(args);
	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
	(*env)->CallStaticIntMethod(env, log, info, (*env)->NewStringUTF(env, "racing"), (*env)->NewStringUTF(env, text));
}

static jstring named(JNIEnv *env, const char *method, jint id)
{
	char text[32];
	snprintf(text, sizeof text, "%s%d", method, (int) id);
	report(env, "%s %d -> %s", method, (int) id, text);
	return (*env)->NewStringUTF(env, text);
}

#define G(name) JNICALL Java_com_velrodex_racing2_g_##name

JNIEXPORT void G(onTouch)(JNIEnv *env, jclass c, jint action, jint p1x, jint p1y, jint p2x)
{
	report(env, "onTouch %d %d %d %d", (int) action, (int) p1x, (int) p1y, (int) p2x);
}

JNIEXPORT void G(oneframe)(JNIEnv *env, jclass c)
{
	report(env, "oneframe");
}

JNIEXPORT void G(onPause)(JNIEnv *env, jclass c, jboolean pause)
{
	report(env, "onPause %s", pause ? "true" : "false");
}

JNIEXPORT void G(init)(JNIEnv *env, jclass c, jint width, jint height, jstring path)
{
	const char *chars = (*env)->GetStringUTFChars(env, path, NULL);
	report(env, "init %d %d %s", (int) width, (int) height, chars);
	(*env)->ReleaseStringUTFChars(env, path, chars);
}

JNIEXPORT void G(resize)(JNIEnv *env, jclass c, jint width, jint height, jboolean channel)
{
	report(env, "resize %d %d %s", (int) width, (int) height, channel ? "true" : "false");
}

JNIEXPORT jstring G(j)(JNIEnv *env, jclass c, jint id)
{
	return named(env, "j", id);
}

JNIEXPORT jstring G(h)(JNIEnv *env, jclass c, jint id)
{
	return named(env, "h", id);
}

JNIEXPORT jstring G(i)(JNIEnv *env, jclass c, jint id)
{
	return named(env, "i", id);
}

JNIEXPORT void G(f)(JNIEnv *env, jclass c, jint iapId, jstring result)
{
	const char *chars = (*env)->GetStringUTFChars(env, result, NULL);
	report(env, "f %d %s", (int) iapId, chars);
	(*env)->ReleaseStringUTFChars(env, result, chars);
}

JNIEXPORT void G(k)(JNIEnv *env, jclass c, jint a1, jint a2)
{
	report(env, "k %d %d", (int) a1, (int) a2);
}

JNIEXPORT void G(g)(JNIEnv *env, jclass c, jfloat x, jfloat y, jfloat z)
{
	report(env, "g %.2f %.2f %.2f", x, y, z);
}

JNIEXPORT jboolean G(a)(JNIEnv *env, jclass c, jint a)
{
	report(env, "a %d -> false", (int) a);
	return JNI_FALSE;
}

JNIEXPORT jboolean G(b)(JNIEnv *env, jclass c, jint key)
{
	report(env, "b %d -> false", (int) key);
	return JNI_FALSE;
}
