/*
 * Stand-in for the game's native library libThreeKingdoms (the C++ cocos2d-x game is not rebuilt):
 * the natives that ThreeKingdoms declares, each printing what the game received.
 */
#include <jni.h>
#include <stdio.h>

JNIEXPORT void JNICALL Java_com_meldenix_threekingdoms_ThreeKingdoms_questLogin(JNIEnv *env, jclass cls, jstring x)
{
	const char *s = (*env)->GetStringUTFChars(env, x, NULL);
	fprintf(stderr, "game: questLogin %s\n", s);
	fflush(stderr);
	(*env)->ReleaseStringUTFChars(env, x, s);
}

JNIEXPORT void JNICALL Java_com_meldenix_threekingdoms_ThreeKingdoms_questLogout(JNIEnv *env, jclass cls)
{
	fprintf(stderr, "game: questLogout\n");
	fflush(stderr);
}

JNIEXPORT void JNICALL Java_com_meldenix_threekingdoms_ThreeKingdoms_refreshGame(JNIEnv *env, jclass cls)
{
	fprintf(stderr, "game: refreshGame\n");
	fflush(stderr);
}

JNIEXPORT jstring JNICALL Java_com_meldenix_threekingdoms_ThreeKingdoms_getHttpHost(JNIEnv *env, jclass cls)
{
	return (*env)->NewStringUTF(env, "");
}
