/*
 * The native engine stand-in (not the real engine, which is C++ outside this repository).
 * It implements every native method the Java code declares. Each prints one line, the method's
 * name and the values it got (an array's length, an ImageBytes' width and height), and returns a
 * plain value. No other logic. The line goes to the file named by ENGINE_TRACE when that is set,
 * and to standard error otherwise.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static void trace(const char *format, ...) {
	const char *path = getenv("ENGINE_TRACE");
	FILE *out = (path != NULL && path[0] != '\0') ? fopen(path, "a") : NULL;
	va_list args;
	va_start(args, format);
	vfprintf(out != NULL ? out : stderr, format, args);
	va_end(args);
	fputc('\n', out != NULL ? out : stderr);
	if (out != NULL) fclose(out); else fflush(stderr);
}

/* A string's text for the line; the caller releases it with engine_done(). */
static const char *engine_text(JNIEnv *env, jstring s) {
	return s == NULL ? "null" : (*env)->GetStringUTFChars(env, s, NULL);
}

static void engine_done(JNIEnv *env, jstring s, const char *chars) {
	if (s != NULL) (*env)->ReleaseStringUTFChars(env, s, chars);
}

static int engine_length(JNIEnv *env, jarray a) {
	return a == NULL ? -1 : (int) (*env)->GetArrayLength(env, a);
}

/* An ImageBytes' size as "WxH"; "null" without one. */
static const char *engine_size(JNIEnv *env, jobject image, char *buffer) {
	if (image == NULL) return "null";
	jclass c = (*env)->GetObjectClass(env, image);
	sprintf(buffer, "%dx%d", (int) (*env)->GetIntField(env, image, (*env)->GetFieldID(env, c, "width", "I")),
		(int) (*env)->GetIntField(env, image, (*env)->GetFieldID(env, c, "height", "I")));
	return buffer;
}

JNIEXPORT void JNICALL Java_android_com_elredor_service_camera_CameraService_12_13_nativeFrameCaptured(JNIEnv *env, jobject self, jlong nativeServicePtr, jint cameraIndex, jbyteArray data, jint width, jint height, jint imageFormat) {
	trace("nativeFrameCaptured(%lld, %d, [%d], %d, %d, %d)", (long long) nativeServicePtr, (int) cameraIndex, engine_length(env, data), (int) width, (int) height, (int) imageFormat);
}

JNIEXPORT void JNICALL Java_android_com_elredor_service_camera_CameraService_12_13_nativePictureTaken(JNIEnv *env, jobject self, jlong nativeServicePtr, jint cameraIndex, jbyteArray data, jint width, jint height, jint imageFormat) {
	trace("nativePictureTaken(%lld, %d, [%d], %d, %d, %d)", (long long) nativeServicePtr, (int) cameraIndex, engine_length(env, data), (int) width, (int) height, (int) imageFormat);
}

JNIEXPORT void JNICALL Java_com_elredor_core_framework_NativeAccelerometerListener_nativeAccelerometerUpdated(JNIEnv *env, jobject self, jfloat x, jfloat y, jfloat z) {
	trace("nativeAccelerometerUpdated(%g, %g, %g)", (double) x, (double) y, (double) z);
}

JNIEXPORT void JNICALL Java_com_elredor_core_framework_NativeAlertDialogManager_nativeMessageBoxButtonPressed(JNIEnv *env, jobject self, jlong closureCallerId, jint button) {
	trace("nativeMessageBoxButtonPressed(%lld, %d)", (long long) closureCallerId, (int) button);
}

JNIEXPORT jboolean JNICALL Java_com_elredor_core_framework_NativeApplication_nativeAutoRotateOnInterfaceOrientationChange(JNIEnv *env, jobject self, jint orientation) {
	trace("nativeAutoRotateOnInterfaceOrientationChange(%d)", (int) orientation);
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_elredor_core_framework_NativeApplication_nativeBackPressed(JNIEnv *env, jobject self) {
	trace("nativeBackPressed()");
	return JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_elredor_core_framework_NativeApplication_nativeScreenCaptureCallback(JNIEnv *env, jobject self, jobject screenshot, jlong tag) {
	char screenshot_size[32];
	trace("nativeScreenCaptureCallback(%s, %lld)", engine_size(env, screenshot, screenshot_size), (long long) tag);
}

JNIEXPORT jboolean JNICALL Java_com_elredor_core_framework_NativeApplication_nativeUseOpenGL(JNIEnv *env, jobject self) {
	trace("nativeUseOpenGL()");
	return JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_elredor_core_framework_NativeApplicationLifeCycleManager_nativeActivated(JNIEnv *env, jobject self) {
	trace("nativeActivated()");
}

JNIEXPORT void JNICALL Java_com_elredor_core_framework_NativeApplicationLifeCycleManager_nativeActivatingFromSuspension(JNIEnv *env, jobject self) {
	trace("nativeActivatingFromSuspension()");
}

JNIEXPORT void JNICALL Java_com_elredor_core_framework_NativeApplicationLifeCycleManager_nativeDoubleTap(JNIEnv *env, jobject self, jfloat x, jfloat y) {
	trace("nativeDoubleTap(%g, %g)", (double) x, (double) y);
}

JNIEXPORT void JNICALL Java_com_elredor_core_framework_NativeApplicationLifeCycleManager_nativeFinished(JNIEnv *env, jobject self) {
	trace("nativeFinished()");
}

JNIEXPORT void JNICALL Java_com_elredor_core_framework_NativeApplicationLifeCycleManager_nativeHandleContent(JNIEnv *env, jobject self, jint requestCode, jint resultCode, jobject data) {
	trace("nativeHandleContent(%d, %d, %s)", (int) requestCode, (int) resultCode, data == NULL ? "null" : "object");
}

JNIEXPORT void JNICALL Java_com_elredor_core_framework_NativeApplicationLifeCycleManager_nativeHeadphonesPluggedIn(JNIEnv *env, jobject self) {
	trace("nativeHeadphonesPluggedIn()");
}

JNIEXPORT void JNICALL Java_com_elredor_core_framework_NativeApplicationLifeCycleManager_nativeHeadphonesUnplugged(JNIEnv *env, jobject self) {
	trace("nativeHeadphonesUnplugged()");
}

JNIEXPORT void JNICALL Java_com_elredor_core_framework_NativeApplicationLifeCycleManager_nativeLaunched(JNIEnv *env, jobject self, jint width, jint height) {
	trace("nativeLaunched(%d, %d)", (int) width, (int) height);
}

JNIEXPORT void JNICALL Java_com_elredor_core_framework_NativeApplicationLifeCycleManager_nativeLowMemoryWarning(JNIEnv *env, jobject self) {
	trace("nativeLowMemoryWarning()");
}

JNIEXPORT void JNICALL Java_com_elredor_core_framework_NativeApplicationLifeCycleManager_nativeOrientationChanged(JNIEnv *env, jobject self, jint oldOrientation) {
	trace("nativeOrientationChanged(%d)", (int) oldOrientation);
}

JNIEXPORT void JNICALL Java_com_elredor_core_framework_NativeApplicationLifeCycleManager_nativeOrientationChanging(JNIEnv *env, jobject self, jint newOrientation) {
	trace("nativeOrientationChanging(%d)", (int) newOrientation);
}

JNIEXPORT void JNICALL Java_com_elredor_core_framework_NativeApplicationLifeCycleManager_nativeResized(JNIEnv *env, jobject self, jint width, jint height) {
	trace("nativeResized(%d, %d)", (int) width, (int) height);
}

JNIEXPORT void JNICALL Java_com_elredor_core_framework_NativeApplicationLifeCycleManager_nativeSingleTap(JNIEnv *env, jobject self, jfloat x, jfloat y) {
	trace("nativeSingleTap(%g, %g)", (double) x, (double) y);
}

JNIEXPORT void JNICALL Java_com_elredor_core_framework_NativeApplicationLifeCycleManager_nativeSuspended(JNIEnv *env, jobject self) {
	trace("nativeSuspended()");
}

JNIEXPORT void JNICALL Java_com_elredor_core_framework_NativeApplicationLifeCycleManager_nativeSuspending(JNIEnv *env, jobject self) {
	trace("nativeSuspending()");
}

JNIEXPORT void JNICALL Java_com_elredor_core_framework_NativeApplicationLifeCycleManager_nativeTick(JNIEnv *env, jobject self) {
	trace("nativeTick()");
}

JNIEXPORT void JNICALL Java_com_elredor_core_framework_NativeApplicationLifeCycleManager_nativeTouchBegins(JNIEnv *env, jobject self, jint id, jfloat x, jfloat y) {
	trace("nativeTouchBegins(%d, %g, %g)", (int) id, (double) x, (double) y);
}

JNIEXPORT void JNICALL Java_com_elredor_core_framework_NativeApplicationLifeCycleManager_nativeTouchEnds(JNIEnv *env, jobject self, jint id, jfloat x, jfloat y) {
	trace("nativeTouchEnds(%d, %g, %g)", (int) id, (double) x, (double) y);
}

JNIEXPORT void JNICALL Java_com_elredor_core_framework_NativeApplicationLifeCycleManager_nativeTouchesCancelled(JNIEnv *env, jobject self, jintArray ids, jfloatArray xs, jfloatArray ys) {
	trace("nativeTouchesCancelled([%d], [%d], [%d])", engine_length(env, ids), engine_length(env, xs), engine_length(env, ys));
}

JNIEXPORT void JNICALL Java_com_elredor_core_framework_NativeApplicationLifeCycleManager_nativeTouchesMoved(JNIEnv *env, jobject self, jintArray ids, jfloatArray xs, jfloatArray ys) {
	trace("nativeTouchesMoved([%d], [%d], [%d])", engine_length(env, ids), engine_length(env, xs), engine_length(env, ys));
}

JNIEXPORT void JNICALL Java_com_elredor_core_framework_NativeFunction_nativeDestroy(JNIEnv *env, jobject self, jlong nativeFunctionPointer) {
	trace("nativeDestroy(%lld)", (long long) nativeFunctionPointer);
}

JNIEXPORT void JNICALL Java_com_elredor_core_framework_NativeFunction_nativeInvokeAsync(JNIEnv *env, jobject self, jlong nativeFunctionPointer, jobjectArray args, jobject functionCallback) {
	trace("nativeInvokeAsync(%lld, [%d], %s)", (long long) nativeFunctionPointer, engine_length(env, args), functionCallback == NULL ? "null" : "object");
}

JNIEXPORT jobject JNICALL Java_com_elredor_core_framework_NativeFunction_nativeInvokeSync(JNIEnv *env, jobject self, jlong nativeFunctionPointer, jobjectArray args) {
	trace("nativeInvokeSync(%lld, [%d])", (long long) nativeFunctionPointer, engine_length(env, args));
	return NULL;
}

JNIEXPORT void JNICALL Java_com_elredor_core_framework_NativeLocationListener_nativeLocationChanged(JNIEnv *env, jobject self, jdouble latitude, jdouble longitude, jdouble altitude, jfloat accuracy, jlong timestamp) {
	trace("nativeLocationChanged(%g, %g, %g, %g, %lld)", (double) latitude, (double) longitude, (double) altitude, (double) accuracy, (long long) timestamp);
}

JNIEXPORT void JNICALL Java_com_elredor_core_framework_NativeProgressDialogManager_nativeProgressDialogCancelled(JNIEnv *env, jobject self, jlong reference) {
	trace("nativeProgressDialogCancelled(%lld)", (long long) reference);
}

JNIEXPORT void JNICALL Java_com_elredor_core_framework_NativeRotationListener_nativeRotationUpdated(JNIEnv *env, jobject self, jdouble alpha, jdouble beta, jdouble gamma) {
	trace("nativeRotationUpdated(%g, %g, %g)", (double) alpha, (double) beta, (double) gamma);
}

JNIEXPORT void JNICALL Java_com_elredor_core_framework_NativeTextDialogManager_nativeTextDialogButtonPressed(JNIEnv *env, jobject self, jlong reference, jint button, jstring text) {
	const char *text_text = engine_text(env, text);
	trace("nativeTextDialogButtonPressed(%lld, %d, \"%s\")", (long long) reference, (int) button, text_text);
	engine_done(env, text, text_text);
}

JNIEXPORT void JNICALL Java_com_elredor_core_framework_SystemInfo_nativeAudioFocusGained(JNIEnv *env, jobject self) {
	trace("nativeAudioFocusGained()");
}

JNIEXPORT void JNICALL Java_com_elredor_core_framework_SystemInfo_nativeAudioFocusLost(JNIEnv *env, jobject self) {
	trace("nativeAudioFocusLost()");
}

JNIEXPORT jstring JNICALL Java_com_elredor_core_framework_SystemInfo_nativeGetCocoonJSVersion(JNIEnv *env, jclass self) {
	trace("nativeGetCocoonJSVersion()");
	return (*env)->NewStringUTF(env, "1.0");
}

JNIEXPORT void JNICALL Java_com_elredor_core_framework_SystemInfo_nativeNetworkStatusChanged(JNIEnv *env, jobject self, jlong nativePtr, jboolean hasInternetAccess) {
	trace("nativeNetworkStatusChanged(%lld, %s)", (long long) nativePtr, hasInternetAccess ? "true" : "false");
}

JNIEXPORT void JNICALL Java_com_elredor_core_gui_IDTKWebView_nativeWebViewOnPageFailed(JNIEnv *env, jobject self, jlong ptr, jint errorCode, jstring description, jstring failingUrl) {
	const char *description_text = engine_text(env, description);
	const char *failingUrl_text = engine_text(env, failingUrl);
	trace("nativeWebViewOnPageFailed(%lld, %d, \"%s\", \"%s\")", (long long) ptr, (int) errorCode, description_text, failingUrl_text);
	engine_done(env, description, description_text);
	engine_done(env, failingUrl, failingUrl_text);
}

JNIEXPORT void JNICALL Java_com_elredor_core_gui_IDTKWebView_nativeWebViewOnPageLoaded(JNIEnv *env, jobject self, jlong ptr) {
	trace("nativeWebViewOnPageLoaded(%lld)", (long long) ptr);
}

JNIEXPORT void JNICALL Java_com_elredor_core_gui_IDTKWebView_nativeWebViewOnPageStarted(JNIEnv *env, jobject self, jlong ptr) {
	trace("nativeWebViewOnPageStarted(%lld)", (long long) ptr);
}

JNIEXPORT void JNICALL Java_com_elredor_core_gui_IDTKWebView_nativeWebViewProcessMessage(JNIEnv *env, jobject self, jlong ptr, jstring url) {
	const char *url_text = engine_text(env, url);
	trace("nativeWebViewProcessMessage(%lld, \"%s\")", (long long) ptr, url_text);
	engine_done(env, url, url_text);
}

JNIEXPORT void JNICALL Java_com_elredor_core_gui_IDTKWebView_nativeWebViewProcessMessageBinary(JNIEnv *env, jobject self, jlong ptr, jstring url, jbyteArray data) {
	const char *url_text = engine_text(env, url);
	trace("nativeWebViewProcessMessageBinary(%lld, \"%s\", [%d])", (long long) ptr, url_text, engine_length(env, data));
	engine_done(env, url, url_text);
}

JNIEXPORT jstring JNICALL Java_com_elredor_core_gui_IDTKWebView_nativeWebViewProcessMessageForResult(JNIEnv *env, jobject self, jlong ptr, jstring url) {
	const char *url_text = engine_text(env, url);
	trace("nativeWebViewProcessMessageForResult(%lld, \"%s\")", (long long) ptr, url_text);
	engine_done(env, url, url_text);
	return (*env)->NewStringUTF(env, "engine");
}

JNIEXPORT void JNICALL Java_com_elredor_core_gui_IDTKWebView_nativeWebViewProcessResultAsync(JNIEnv *env, jobject self, jlong ptr, jstring url) {
	const char *url_text = engine_text(env, url);
	trace("nativeWebViewProcessResultAsync(%lld, \"%s\")", (long long) ptr, url_text);
	engine_done(env, url, url_text);
}

JNIEXPORT void JNICALL Java_com_elredor_core_gui_IDTKWebView_nativeWebViewRestoreAllJSBindingsAndDependencies(JNIEnv *env, jobject self, jlong ptr) {
	trace("nativeWebViewRestoreAllJSBindingsAndDependencies(%lld)", (long long) ptr);
}

JNIEXPORT jstring JNICALL Java_com_elredor_core_util_CipherUtils_nativeGetDefaultFrameworkPassword(JNIEnv *env, jclass self) {
	trace("nativeGetDefaultFrameworkPassword()");
	return (*env)->NewStringUTF(env, "engine");
}

JNIEXPORT void JNICALL Java_com_elredor_core_util_Scheduler_nativeCallFunction(JNIEnv *env, jclass self, jlong nativeFunctionPtr, jlong queuePtr) {
	trace("nativeCallFunction(%lld, %lld)", (long long) nativeFunctionPtr, (long long) queuePtr);
}

JNIEXPORT void JNICALL Java_com_elredor_service_debug_DebugView_nativeButtonCallback(JNIEnv *env, jclass self, jstring text) {
	const char *text_text = engine_text(env, text);
	trace("nativeButtonCallback(\"%s\")", text_text);
	engine_done(env, text, text_text);
}

JNIEXPORT void JNICALL Java_com_elredor_service_debug_DebugView_nativeClearLog(JNIEnv *env, jclass self) {
	trace("nativeClearLog()");
}

JNIEXPORT void JNICALL Java_com_elredor_service_debug_DebugView_nativeDoNotShowDebugServiceViewErrorWarningMessageAgain(JNIEnv *env, jobject self) {
	trace("nativeDoNotShowDebugServiceViewErrorWarningMessageAgain()");
}

JNIEXPORT jboolean JNICALL Java_com_elredor_service_debug_DebugView_nativeGetDoNotShowDebugServiceViewErrorWarningMessageAgain(JNIEnv *env, jobject self) {
	trace("nativeGetDoNotShowDebugServiceViewErrorWarningMessageAgain()");
	return JNI_FALSE;
}

JNIEXPORT jstring JNICALL Java_com_elredor_service_debug_DebugView_nativeGetErrorAndWarningMessage(JNIEnv *env, jobject self) {
	trace("nativeGetErrorAndWarningMessage()");
	return (*env)->NewStringUTF(env, "engine");
}

JNIEXPORT void JNICALL Java_com_elredor_service_debug_DebugView_nativeRequestLog(JNIEnv *env, jclass self) {
	trace("nativeRequestLog()");
}

JNIEXPORT void JNICALL Java_com_selvinex_cordova_AndroidCordovaBridge_nativePluginResult(JNIEnv *env, jclass self, jlong servicePtr, jlong callbackIdentifier, jint status, jobjectArray message, jboolean keepCallback) {
	trace("nativePluginResult(%lld, %lld, %d, [%d], %s)", (long long) servicePtr, (long long) callbackIdentifier, (int) status, engine_length(env, message), keepCallback ? "true" : "false");
}

JNIEXPORT void JNICALL Java_selvinex_gif_SelvinexGifJSExtension_nativeSaveCallback(JNIEnv *env, jobject self, jlong handler, jstring path) {
	const char *path_text = engine_text(env, path);
	trace("nativeSaveCallback(%lld, \"%s\")", (long long) handler, path_text);
	engine_done(env, path, path_text);
}
