/* Stand-in for the native C1P library c1p_jni, whose coder and data can't be had here: it upper-cases text
 * and counts files. Return codes are those of NativeC1P. */
#include <jni.h>
#include <ctype.h>
#include <dirent.h>
#include <stddef.h>
#include <stdio.h>
#include <string.h>

#define FN(type, name) JNIEXPORT type JNICALL Java_com_g1_component_coder_usa_jni_NativeC1P_##name
#define LAYOUT(name, value) FN(jint, name)(JNIEnv *env, jobject self) { return unloaded ? -1 : (jint) value; }

typedef struct {
	char szStackEntries[8];
	char addrLine[128];
} MatchOutput;

static int unloaded;

static char *address(JNIEnv *env, jobject buffer, jlong *capacity) {
	char *p = buffer ? (*env)->GetDirectBufferAddress(env, buffer) : NULL;
	*capacity = p ? (*env)->GetDirectBufferCapacity(env, buffer) : 0;
	return p;
}

static jlong upperCase(JNIEnv *env, jobject src, char *dst, jlong size, jlong empty) {
	jlong len;
	char *s = address(env, src, &len);
	if (!s || !dst || (len = strnlen(s, len)) >= size)
		return 6;
	dst[len] = 0;
	for (jlong i = 0; i < len; i++)
		dst[i] = toupper((unsigned char) s[i]);
	return len ? 0 : empty;
}

static jlong countFiles(JNIEnv *env, jbyteArray cacheDir, jbyteArray hdrCounts, const char *prefix) {
	if (unloaded)
		return -1;
	if (!cacheDir || !hdrCounts)
		return 6;
	jsize len = (*env)->GetArrayLength(env, cacheDir);
	char path[len + 1], text[16];
	(*env)->GetByteArrayRegion(env, cacheDir, 0, len, (jbyte *) path);
	path[len] = 0;
	DIR *dir = opendir(path);
	if (!dir)
		return 15;
	int files = 0;
	for (struct dirent *e; (e = readdir(dir));)
		files += strncmp(e->d_name, prefix, strlen(prefix)) == 0;
	closedir(dir);
	len = snprintf(text, sizeof text, "%d", files) + 1;
	if (len > (*env)->GetArrayLength(env, hdrCounts))
		return 6;
	(*env)->SetByteArrayRegion(env, hdrCounts, 0, len, (jbyte *) text);
	return 0;
}

FN(void, nativeLoad)(JNIEnv *env, jobject self, jobject props, jstring libDir) {
	unloaded = 0;
	const char *dir = (*env)->GetStringUTFChars(env, libDir, NULL);
	DIR *d = opendir(dir);
	if (d)
		closedir(d);
	else
		(*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/UnsatisfiedLinkError"), dir);
	(*env)->ReleaseStringUTFChars(env, libDir, dir);
}

FN(void, nativeUnload)(JNIEnv *env, jobject self) {
	unloaded = 1;
}

FN(jlong, cityLookup)(JNIEnv *env, jobject self, jobject s1, jobject s2, jlong catchErrors) {
	jlong size;
	char *dst = address(env, s2, &size);
	return unloaded ? -1 : upperCase(env, s1, dst, size, 16);
}

FN(jlong, matchAddress)(JNIEnv *env, jobject self, jobject error, jobject webId, jobject srcRec, jobject srcName,
		jobject matchName, jlong catchErrors, jobject match, jobject fin) {
	jlong size;
	MatchOutput *out = (MatchOutput *) address(env, match, &size);
	if (unloaded)
		return -1;
	if (!out || size < sizeof(MatchOutput))
		return 6;
	strcpy(out->szStackEntries, "1");
	return upperCase(env, srcRec, out->addrLine, sizeof out->addrLine, 11);
}

FN(jlong, getLacsSeedHdrCounts)(JNIEnv *env, jobject self, jbyteArray cacheDir, jbyteArray hdrCounts) {
	return countFiles(env, cacheDir, hdrCounts, "lacs");
}

FN(jlong, getDpvSeedHdrCounts)(JNIEnv *env, jobject self, jbyteArray cacheDir, jbyteArray hdrCounts) {
	return countFiles(env, cacheDir, hdrCounts, "dpv");
}

LAYOUT(offsetofSzStackEntries, offsetof(MatchOutput, szStackEntries))
LAYOUT(offsetofAddrLine, offsetof(MatchOutput, addrLine))
LAYOUT(sizeofMatchOutput, sizeof(MatchOutput))
