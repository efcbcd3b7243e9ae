/*
 * Stand-in for the key device library libcpkdevjni (cpk.com.jni.CPKDev). NOT SECURE, and no real
 * device: a device is a folder (sn, pin1, pin2, slots, file<N>, key0, key1; see the README), and
 * its keys derive from public identity texts (cpkstub.h). Each argument means what the Java
 * caller passes, whatever CPKDev's declaration names it.
 */
#include "cpkstub.h"

#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <unistd.h>
#include <sys/stat.h>
#include <openssl/rand.h>
#include <openssl/sha.h>

#define DEV(type, name) JNIEXPORT type JNICALL Java_cpk_com_jni_CPKDev_##name
#define NO_DEVICE 2000
#define TRIES 6

static char dev[4096];
static int opened;
static int logged[3];

static void path_of(char *path, const char *name)
{
	snprintf(path, 4200, "%s/%s", dev, name);
}

static unsigned char *load_path(const char *path, size_t *n)
{
	FILE *f = fopen(path, "rb");
	if (f == NULL)
		return NULL;
	unsigned char *p = NULL;
	size_t got;
	*n = 0;
	do {
		p = realloc(p, *n + 4097);
		got = fread(p + *n, 1, 4096, f);
		*n += got;
	} while (got > 0);
	fclose(f);
	p[*n] = 0;
	return p;
}

static int store_path(const char *path, const void *p, size_t n)
{
	FILE *f = fopen(path, "wb");
	if (f == NULL)
		return -1;
	int ok = fwrite(p, 1, n, f) == n;
	return fclose(f) == 0 && ok ? 0 : -1;
}

static unsigned char *load(const char *name, size_t *n)
{
	char path[4200];
	path_of(path, name);
	return load_path(path, n);
}

static int store(const char *name, const void *p, size_t n)
{
	char path[4200];
	path_of(path, name);
	return store_path(path, p, n);
}

static void store_pin(int type, const char *pin, int tries)
{
	char name[8], text[96];
	snprintf(name, sizeof name, "pin%d", type);
	snprintf(text, sizeof text, "%s %d\n", pin, tries);
	store(name, text, strlen(text));
}

/* The stored PIN and its tries left; how many of the two were read. */
static int load_pin(int type, char stored[64], int *tries)
{
	char name[8];
	size_t n;
	snprintf(name, sizeof name, "pin%d", type);
	char *text = (char *) load(name, &n);
	int got = text ? sscanf(text, "%63s %d", stored, tries) : 0;
	free(text);
	return got;
}

/* The identity id@matrix in slot index, or NULL for an empty slot. */
static char *slot(int index)
{
	size_t n;
	char *text = (char *) load("slots", &n), *found = NULL, *save = NULL, ident[256];
	int i;
	for (char *line = text ? strtok_r(text, "\n", &save) : NULL; line && !found; line = strtok_r(NULL, "\n", &save))
		if (sscanf(line, "%d %255s", &i, ident) == 2 && i == index)
			found = strdup(ident);
	free(text);
	return found;
}

static int check_pin(int type, const unsigned char *pin, size_t n, int *left)
{
	char stored[64];
	*left = 0;
	if (!opened)
		return NO_DEVICE;
	if (type != 1 && type != 2)
		return 3001;
	if (n < 6 || n > 16)
		return 3003;
	int tries = 0;
	if (load_pin(type, stored, &tries) != 2 || tries <= 0)
		return 3004;
	if (strlen(stored) != n || memcmp(stored, pin, n)) {
		store_pin(type, stored, *left = tries - 1);
		return 3002;
	}
	store_pin(type, stored, *left = TRIES);
	logged[type] = 1;
	return 0;
}

static void file_name(char *name, int id)
{
	snprintf(name, 32, "file%d", id);
}

static int file_exists(int id)
{
	char name[32], path[4200];
	struct stat st;
	file_name(name, id);
	path_of(path, name);
	return stat(path, &st) == 0;
}

/* The key material of FILE_KEY (0) or ENVELOP_KEY (1): 32 bytes of key, then 16 of IV. */
static int sym_key(int type, unsigned char **key)
{
	char name[8];
	size_t n;
	if (type != 0 && type != 1)
		return 1101;
	snprintf(name, sizeof name, "key%d", type);
	*key = load(name, &n);
	if (*key == NULL && type == 0) {
		*key = malloc(48);
		RAND_bytes(*key, 48);
		store(name, *key, n = 48);
	}
	if (*key == NULL)
		return 1401;
	if (n < 48) {
		free(*key);
		return 1302;
	}
	return 0;
}

/* Opens an envelope with the key of slot index. */
static int open_with(int index, const unsigned char *e, size_t en, unsigned char **out, size_t *outn)
{
	if (!opened)
		return NO_DEVICE;
	char *ident = slot(index);
	if (ident == NULL)
		return 1401;
	int rc = cpk_unseal(ident, e, en, out, outn);
	free(ident);
	return rc;
}

DEV(jbyteArray, GetJNIVersion)(JNIEnv *env, jclass c)
{
	return cpk_new(env, CPK_STUB_VERSION, strlen(CPK_STUB_VERSION));
}

DEV(jint, Open)(JNIEnv *env, jclass c, jint type, jbyteArray path, jint isCreate)
{
	size_t n;
	unsigned char *p = cpk_bytes(env, path, &n);
	const char *folder = p ? (const char *) p : getenv("CPK_DEVICE");
	struct stat st;
	opened = 0;
	logged[1] = logged[2] = 0;
	if (folder != NULL && strlen(folder) < sizeof dev) {
		strcpy(dev, folder);
		if (stat(dev, &st) == 0 && S_ISDIR(st.st_mode)) {
			opened = 1;
		} else if (isCreate && mkdir(dev, 0700) == 0) {
			unsigned char r[8];
			char sn[32];
			RAND_bytes(r, 8);
			snprintf(sn, sizeof sn, "VIRT%02X%02X%02X%02X%02X%02X%02X%02X", r[0], r[1], r[2], r[3], r[4], r[5], r[6], r[7]);
			store("sn", sn, strlen(sn));
			store_pin(1, "88888888", TRIES);
			store_pin(2, "12345678", TRIES);
			store("slots", "", 0);
			opened = 1;
		}
	}
	free(p);
	return opened ? 0 : NO_DEVICE;
}

DEV(jint, Close)(JNIEnv *env, jclass c)
{
	opened = 0;
	logged[1] = logged[2] = 0;
	return 0;
}

DEV(jbyteArray, GetSn)(JNIEnv *env, jclass c)
{
	size_t n;
	unsigned char *sn = opened ? load("sn", &n) : NULL;
	if (sn == NULL)
		return cpk_code(env, NO_DEVICE);
	while (n > 0 && (sn[n - 1] == '\n' || sn[n - 1] == '\r'))
		n--;
	jbyteArray r = cpk_new(env, sn, n);
	free(sn);
	return r;
}

DEV(jintArray, VerifyPin)(JNIEnv *env, jclass c, jint type, jbyteArray pin)
{
	size_t n;
	unsigned char *p = cpk_bytes(env, pin, &n);
	jint rv[2];
	rv[0] = check_pin(type, p, n, &rv[1]);
	free(p);
	jintArray r = (*env)->NewIntArray(env, 2);
	(*env)->SetIntArrayRegion(env, r, 0, 2, rv);
	return r;
}

DEV(jint, ModifyPin)(JNIEnv *env, jclass c, jint type, jbyteArray oldPin, jbyteArray newPin)
{
	size_t on, nn;
	int left;
	unsigned char *o = cpk_bytes(env, oldPin, &on), *p = cpk_bytes(env, newPin, &nn);
	int rc = check_pin(type, o, on, &left);
	if (rc == 0 && (nn < 6 || nn > 16))
		rc = 3003;
	if (rc == 0)
		store_pin(type, (char *) p, TRIES);
	free(o);
	free(p);
	return rc;
}

DEV(jint, UnlockPin)(JNIEnv *env, jclass c, jint type)
{
	char stored[64];
	int tries;
	if (!opened)
		return NO_DEVICE;
	if (type != 1 && type != 2)
		return 3001;
	if (!logged[1])
		return 3005;
	if (load_pin(type, stored, &tries) < 1)
		return 3004;
	store_pin(type, stored, TRIES);
	return 0;
}

DEV(jint, CreateFile)(JNIEnv *env, jclass c, jint id)
{
	char name[32];
	if (!opened)
		return NO_DEVICE;
	if (file_exists(id))
		return 4002;
	file_name(name, id);
	return store(name, "", 0) ? 4001 : 0;
}

DEV(jint, WriteFile)(JNIEnv *env, jclass c, jint id, jbyteArray data)
{
	char name[32];
	size_t n;
	if (!opened)
		return NO_DEVICE;
	if (!file_exists(id))
		return 4001;
	unsigned char *p = cpk_bytes(env, data, &n);
	file_name(name, id);
	int rc = store(name, p, n) ? 4001 : 0;
	free(p);
	return rc;
}

DEV(jobjectArray, ReadFile)(JNIEnv *env, jclass c, jint id)
{
	char name[32];
	size_t n = 0;
	if (!opened)
		return cpk_pair(env, NO_DEVICE, NULL, 0);
	file_name(name, id);
	unsigned char *p = load(name, &n);
	jobjectArray r = cpk_pair(env, p ? 0 : 4001, p, n);
	free(p);
	return r;
}

DEV(jint, DeleteFile)(JNIEnv *env, jclass c, jint id)
{
	char name[32], path[4200];
	if (!opened)
		return NO_DEVICE;
	file_name(name, id);
	path_of(path, name);
	return unlink(path) ? 4001 : 0;
}

DEV(jobjectArray, GetRandom)(JNIEnv *env, jclass c, jint n)
{
	if (!opened)
		return cpk_pair(env, NO_DEVICE, NULL, 0);
	if (n < 1)
		return cpk_pair(env, 1101, NULL, 0);
	unsigned char *p = malloc(n);
	RAND_bytes(p, n);
	jobjectArray r = cpk_pair(env, 0, p, n);
	free(p);
	return r;
}

DEV(jobjectArray, GetKeyId)(JNIEnv *env, jclass c, jint index, jint isMatrix)
{
	if (!opened)
		return cpk_pair(env, NO_DEVICE, NULL, 0);
	char *ident = slot(index);
	if (ident == NULL)
		return cpk_pair(env, 1401, NULL, 0);
	jobjectArray r = cpk_pair(env, 0, ident, isMatrix == 1 ? strlen(ident) : strcspn(ident, "@"));
	free(ident);
	return r;
}

static jbyteArray sign(JNIEnv *env, jint index, const unsigned char *data, size_t n)
{
	char *ident = slot(index);
	if (ident == NULL)
		return cpk_code(env, 1401);
	jbyteArray r = cpk_sign(env, ident, data, n);
	free(ident);
	return r;
}

DEV(jbyteArray, SignData)(JNIEnv *env, jclass c, jint index, jbyteArray data)
{
	size_t n;
	if (!opened)
		return cpk_code(env, NO_DEVICE);
	unsigned char *p = cpk_bytes(env, data, &n);
	jbyteArray r = sign(env, index, p, n);
	free(p);
	return r;
}

DEV(jbyteArray, SignFile)(JNIEnv *env, jclass c, jint index, jbyteArray fileName)
{
	size_t n;
	if (!opened)
		return cpk_code(env, NO_DEVICE);
	unsigned char *name = cpk_bytes(env, fileName, &n);
	unsigned char *p = name ? load_path((char *) name, &n) : NULL;
	jbyteArray r = p ? sign(env, index, p, n) : cpk_code(env, 4001);
	free(name);
	free(p);
	return r;
}

DEV(jobjectArray, DecryptData)(JNIEnv *env, jclass c, jint index, jbyteArray envelope)
{
	size_t n, outn = 0;
	unsigned char *e = cpk_bytes(env, envelope, &n), *out = NULL;
	int rc = open_with(index, e, n, &out, &outn);
	jobjectArray r = cpk_pair(env, rc, out, outn);
	free(e);
	free(out);
	return r;
}

DEV(jint, DecryptFile)(JNIEnv *env, jclass c, jint index, jbyteArray srcName, jbyteArray dstName)
{
	size_t n, dn, outn;
	unsigned char *src = cpk_bytes(env, srcName, &n), *dst = cpk_bytes(env, dstName, &dn);
	unsigned char *e = src ? load_path((char *) src, &n) : NULL, *out = NULL;
	int rc = e ? open_with(index, e, n, &out, &outn) : (opened ? 4001 : NO_DEVICE);
	if (rc == 0 && (dst == NULL || store_path((char *) dst, out, outn)))
		rc = 4001;
	free(src);
	free(dst);
	free(e);
	free(out);
	return rc;
}

static int sym(JNIEnv *env, int enc, jint type, jbyteArray data, unsigned char **out, size_t *outn)
{
	size_t n;
	unsigned char *key = NULL;
	*out = NULL;
	int rc = opened ? sym_key(type, &key) : NO_DEVICE;
	if (rc == 0) {
		unsigned char *p = cpk_bytes(env, data, &n);
		rc = cpk_cipher(EVP_aes_256_cbc(), enc, key, key + 32, p, n, out, outn);
		free(p);
		free(key);
	}
	return rc;
}

DEV(jbyteArray, SymEncrypt)(JNIEnv *env, jclass c, jint type, jbyteArray data)
{
	size_t n;
	unsigned char *out;
	int rc = sym(env, 1, type, data, &out, &n);
	jbyteArray r = rc ? cpk_code(env, rc) : cpk_new(env, out, n);
	free(out);
	return r;
}

DEV(jobjectArray, SymDecrypt)(JNIEnv *env, jclass c, jint type, jbyteArray data)
{
	size_t n = 0;
	unsigned char *out;
	int rc = sym(env, 0, type, data, &out, &n);
	jobjectArray r = cpk_pair(env, rc, out, n);
	free(out);
	return r;
}

DEV(jbyteArray, SHA1)(JNIEnv *env, jclass c, jbyteArray data)
{
	size_t n;
	unsigned char md[SHA_DIGEST_LENGTH];
	if (!opened)
		return cpk_code(env, NO_DEVICE);
	unsigned char *p = cpk_bytes(env, data, &n);
	SHA1(p, n, md);
	free(p);
	return cpk_new(env, md, sizeof md);
}

/* OpenEnvelope and, exported, OpenEnv: the payload; OpenEnv kept: the payload becomes key1 and
 * the result is null. */
static jbyteArray open_envelope(JNIEnv *env, int export, jint index, jbyteArray envelope)
{
	size_t n, outn;
	unsigned char *e = cpk_bytes(env, envelope, &n), *out = NULL;
	int rc = open_with(index, e, n, &out, &outn);
	jbyteArray r = NULL;
	if (rc)
		r = cpk_code(env, rc);
	else if (export)
		r = cpk_new(env, out, outn);
	else if (store("key1", out, outn))
		r = cpk_code(env, 4001);
	free(e);
	free(out);
	return r;
}

DEV(jbyteArray, OpenEnvelope)(JNIEnv *env, jclass c, jint index, jbyteArray envelope)
{
	return open_envelope(env, 1, index, envelope);
}

DEV(jbyteArray, OpenEnv)(JNIEnv *env, jclass c, jint isExport, jint index, jbyteArray envelope)
{
	return open_envelope(env, isExport, index, envelope);
}

DEV(jbyteArray, GenEnv)(JNIEnv *env, jclass c, jbyteArray pubMatrix, jbyteArray addresseeId)
{
	size_t n;
	unsigned char key[48];
	if (!opened)
		return cpk_code(env, NO_DEVICE);
	unsigned char *m = cpk_bytes(env, pubMatrix, &n), *id = cpk_bytes(env, addresseeId, &n);
	if (m == NULL || id == NULL) {
		free(m);
		free(id);
		return cpk_code(env, 1101);
	}
	char *ident = cpk_ident((char *) id, (char *) m);
	RAND_bytes(key, sizeof key);
	jbyteArray r = cpk_seal(env, ident, 0, key, sizeof key);
	free(ident);
	free(m);
	free(id);
	return r;
}

DEV(jbyteArray, GenKeyCard)(JNIEnv *env, jclass c, jbyteArray keyId, jint period, jbyteArray data)
{
	size_t kn, n;
	if (!opened)
		return cpk_code(env, NO_DEVICE);
	unsigned char *id = cpk_bytes(env, keyId, &kn), *p = cpk_bytes(env, data, &n);
	cpk_field f = { id, kn };
	jbyteArray r = id && p && cpk_at(f)
			? cpk_seal(env, (char *) id, (long long) time(NULL) + 86400LL * period, p, n)
			: cpk_code(env, 1101);
	free(id);
	free(p);
	return r;
}

DEV(jbyteArray, SwapEnvelope)(JNIEnv *env, jclass c, jbyteArray pubMatrix, jbyteArray envelope, jbyteArray newId)
{
	size_t n, mn, outn;
	unsigned char *e = cpk_bytes(env, envelope, &n), *out = NULL;
	unsigned char *m = cpk_bytes(env, pubMatrix, &mn), *id = cpk_bytes(env, newId, &mn);
	int rc = !opened ? NO_DEVICE : m && id ? 1603 : 1101;
	/* Opened by the slot that is the envelope's addressee. */
	for (int i = 0; i < 16 && rc == 1603; i++) {
		char *ident = slot(i);
		if (ident)
			rc = cpk_unseal(ident, e, n, &out, &outn);
		free(ident);
	}
	jbyteArray r;
	if (rc == 0) {
		char *ident = cpk_ident((char *) id, (char *) m);
		r = cpk_seal(env, ident, 0, out, outn);
		free(ident);
	} else {
		r = cpk_code(env, rc);
	}
	free(e);
	free(m);
	free(id);
	free(out);
	return r;
}
