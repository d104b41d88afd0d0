/*
 * Stand-in for the native game (the cocos2d-x engine's libgame.so), which is not rebuilt here:
 * only the offers plug-in's callbacks that OffersNative declares, each written to the log.
 * The build compiles it with gcc into target/native.
 */
#include <jni.h>
#include <stdio.h>

static void logCallback(const char *name) {
    fprintf(stderr, "game: %s\n", name);
}

JNIEXPORT void JNICALL Java_com_velteno_offersnativeplugin_OffersNative_offersPauseDrawingCallback(JNIEnv *env, jobject self) {
    logCallback("offers pause drawing");
}

JNIEXPORT void JNICALL Java_com_velteno_offersnativeplugin_OffersNative_offersRestartDrawingCallback(JNIEnv *env, jobject self) {
    logCallback("offers restart drawing");
}

JNIEXPORT void JNICALL Java_com_velteno_offersnativeplugin_OffersNative_offersReleasedCallback(JNIEnv *env, jobject self) {
    logCallback("offers released");
}

JNIEXPORT void JNICALL Java_com_velteno_offersnativeplugin_OffersNative_offersClosedCallback(JNIEnv *env, jobject self) {
    logCallback("offers closed");
}
