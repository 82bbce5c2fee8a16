/*
 * STAND-IN for the native CLL libraries (clljni and the licensing libraries it loads) and for the
 * license server behind them, which can't be had here. It implements only the natives of
 * com.ralvelor.s32ds.ext.rcp.license.cll.CLL that the project's code reaches.
 *
 * The license server it stands for refuses every activation code, so the trusted storage never
 * holds a row: no key, date, setting or file makes it grant a license.
 * - listFeatures returns no row and leaves the passed reason as it is;
 * - online activation is refused; offline activation writes a small XML request file;
 * - return and refresh fail: no row holds the code;
 * - an offline response is read and refused: no response is trusted;
 * - the license location must be a folder; the proxy and server choice are kept, and named in
 *   the refusals.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>
#include <time.h>
#include <sys/stat.h>

/* errorNo of each kind of error */
#define ERR_REFUSED 1
#define ERR_NOT_ACTIVATED 2
#define ERR_ARGUMENT 3
#define ERR_FILE 4
#define ERR_RESPONSE 5
#define ERR_LOCATION 6

static char proxy[1024];
static int useTestServer;

static jobject reason(JNIEnv *env, int errorNo, const char *text)
{
	jclass cls = (*env)->FindClass(env, "com/ralvelor/s32ds/ext/rcp/license/cll/CLLReason");
	jmethodID init = (*env)->GetMethodID(env, cls, "<init>", "(ILjava/lang/String;IIII)V");
	jstring str = (*env)->NewStringUTF(env, text);
	return (*env)->NewObject(env, cls, init, errorNo, str, 0, 0, 0, 0);
}

/* Copies a Java string into buf; a null string gives "" */
static const char *text(JNIEnv *env, jstring s, char *buf, size_t size)
{
	buf[0] = '\0';
	if (s != NULL) {
		const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
		snprintf(buf, size, "%s", chars);
		(*env)->ReleaseStringUTFChars(env, s, chars);
	}
	return buf;
}

static const char *server(void)
{
	return useTestServer ? "test license server" : "license server";
}

static void writeEscaped(FILE *f, const char *s)
{
	for (; *s; s++) {
		switch (*s) {
		case '&': fputs("&amp;", f); break;
		case '<': fputs("&lt;", f); break;
		case '>': fputs("&gt;", f); break;
		default: fputc(*s, f);
		}
	}
}

JNIEXPORT jobject JNICALL Java_com_ralvelor_s32ds_ext_rcp_license_cll_CLL_cllListFeatures(JNIEnv *env, jclass cls,
		jstring productName, jstring featureName, jstring version, jobject p)
{
	return NULL;
}

JNIEXPORT jobject JNICALL Java_com_ralvelor_s32ds_ext_rcp_license_cll_CLL_cllActivateLicense(JNIEnv *env, jclass cls,
		jstring activationID, jobject activationType, jstring saveFileName, jlong duration, jlong quantity)
{
	char id[1024], file[4096], msg[8192];
	jmethodID getValue = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, activationType), "getValue", "()I");
	int offline = (*env)->CallIntMethod(env, activationType, getValue) == 2;

	text(env, activationID, id, sizeof id);
	if (id[0] == '\0')
		return reason(env, ERR_ARGUMENT, "Software Activation Code is empty");
	if (!offline) {
		snprintf(msg, sizeof msg, "Software Activation Code '%s' refused by the %s%s%s", id, server(),
				proxy[0] ? " via proxy " : "", proxy);
		return reason(env, ERR_REFUSED, msg);
	}

	text(env, saveFileName, file, sizeof file);
	FILE *f = file[0] ? fopen(file, "w") : NULL;
	if (f == NULL) {
		snprintf(msg, sizeof msg, "Can't write offline request file '%s'", file);
		return reason(env, ERR_FILE, msg);
	}
	char now[32];
	time_t t = time(NULL);
	strftime(now, sizeof now, "%Y-%m-%dT%H:%M:%SZ", gmtime(&t));
	fprintf(f, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<cllRequest kind=\"activation\" time=\"%s\">\n"
			"\t<activationCode>", now);
	writeEscaped(f, id);
	fputs("</activationCode>\n</cllRequest>\n", f);
	fclose(f);
	return NULL;
}

static jobject notActivated(JNIEnv *env, jstring activationID)
{
	char id[1024], msg[2048];
	snprintf(msg, sizeof msg, "Software Activation Code '%s' is not activated", text(env, activationID, id, sizeof id));
	return reason(env, ERR_NOT_ACTIVATED, msg);
}

JNIEXPORT jobject JNICALL Java_com_ralvelor_s32ds_ext_rcp_license_cll_CLL_cllReturnLicense(JNIEnv *env, jclass cls,
		jstring activationID, jboolean offline, jstring saveFileName)
{
	return notActivated(env, activationID);
}

JNIEXPORT jobject JNICALL Java_com_ralvelor_s32ds_ext_rcp_license_cll_CLL_cllRefreshLicense(JNIEnv *env, jclass cls,
		jstring activationID, jboolean offline, jstring saveFileName, jlong duration, jlong quantity)
{
	return notActivated(env, activationID);
}

JNIEXPORT jobject JNICALL Java_com_ralvelor_s32ds_ext_rcp_license_cll_CLL_cllProcessOfflineResponse(JNIEnv *env,
		jclass cls, jstring responseFileName)
{
	char file[4096], msg[8192];
	text(env, responseFileName, file, sizeof file);
	FILE *f = fopen(file, "r");
	if (f == NULL) {
		snprintf(msg, sizeof msg, "Can't read offline response file '%s'", file);
		return reason(env, ERR_FILE, msg);
	}
	fclose(f);
	snprintf(msg, sizeof msg, "Offline response '%s' refused: it is not trusted by the %s", file, server());
	return reason(env, ERR_RESPONSE, msg);
}

JNIEXPORT jobject JNICALL Java_com_ralvelor_s32ds_ext_rcp_license_cll_CLL_cllSetLicenseLocation(JNIEnv *env, jclass cls,
		jstring directory, jstring serverNameOrIP, jint serverPort)
{
	char dir[4096], msg[8192];
	struct stat st;
	text(env, directory, dir, sizeof dir);
	if (dir[0] && (stat(dir, &st) != 0 || !S_ISDIR(st.st_mode))) {
		snprintf(msg, sizeof msg, "License location '%s' is not a folder", dir);
		return reason(env, ERR_LOCATION, msg);
	}
	return NULL;
}

JNIEXPORT jobject JNICALL Java_com_ralvelor_s32ds_ext_rcp_license_cll_CLL_cllConfigureProxy(JNIEnv *env, jclass cls,
		jstring proxyHost, jint proxyPort, jstring proxyUser, jstring proxyPassword)
{
	char host[1024];
	snprintf(proxy, sizeof proxy, "%s:%d", text(env, proxyHost, host, sizeof host), (int) proxyPort);
	return NULL;
}

JNIEXPORT void JNICALL Java_com_ralvelor_s32ds_ext_rcp_license_cll_CLL_cllSetFNOUrlForTesting(JNIEnv *env, jclass cls,
		jboolean bUseTestUrl)
{
	useTestServer = bUseTestUrl;
}

static jobject service(JNIEnv *env, jstring productName)
{
	char name[1024];
	if (text(env, productName, name, sizeof name)[0] == '\0')
		return reason(env, ERR_ARGUMENT, "Product name is missing");
	return NULL;
}

JNIEXPORT jobject JNICALL Java_com_ralvelor_s32ds_ext_rcp_license_cll_CLL_cllInstallService(JNIEnv *env, jclass cls,
		jstring productName)
{
	return service(env, productName);
}

JNIEXPORT jobject JNICALL Java_com_ralvelor_s32ds_ext_rcp_license_cll_CLL_cllUninstallService(JNIEnv *env, jclass cls,
		jstring productName)
{
	return service(env, productName);
}
