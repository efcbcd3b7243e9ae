/*
 * Stand-in for the CPK native libraries: the formats shared by libcpkdevjni and libcpksoftjni.
 * NOT SECURE: every key is the SHA-256 of a public identity text. See cpkstub.h.
 */
#include "cpkstub.h"

#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <openssl/crypto.h>
#include <openssl/hmac.h>
#include <openssl/provider.h>
#include <openssl/rand.h>
#include <openssl/sha.h>

typedef struct {
	unsigned char *p;
	size_t n;
} buf;

typedef struct {
	const unsigned char *p;
	size_t n, off;
} reader;

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
	/* The DES ciphers live in the legacy provider; loading it hides the default one. */
	OSSL_PROVIDER_load(NULL, "legacy");
	OSSL_PROVIDER_load(NULL, "default");
	return JNI_VERSION_1_6;
}

unsigned char *cpk_bytes(JNIEnv *env, jbyteArray a, size_t *n)
{
	*n = 0;
	if (a == NULL)
		return NULL;
	*n = (*env)->GetArrayLength(env, a);
	unsigned char *p = malloc(*n + 1);
	(*env)->GetByteArrayRegion(env, a, 0, *n, (jbyte *) p);
	p[*n] = 0;
	return p;
}

jbyteArray cpk_new(JNIEnv *env, const void *p, size_t n)
{
	jbyteArray a = (*env)->NewByteArray(env, n);
	(*env)->SetByteArrayRegion(env, a, 0, n, (const jbyte *) p);
	return a;
}

jbyteArray cpk_code(JNIEnv *env, int code)
{
	char text[16];
	snprintf(text, sizeof text, "%d", code);
	return cpk_new(env, text, strlen(text));
}

jobjectArray cpk_pair(JNIEnv *env, int code, const void *p, size_t n)
{
	jclass type = (*env)->FindClass(env, "[B");
	jobjectArray r = (*env)->NewObjectArray(env, 2, type, NULL);
	(*env)->SetObjectArrayElement(env, r, 0, cpk_code(env, code));
	(*env)->SetObjectArrayElement(env, r, 1, cpk_new(env, p, code ? 0 : n));
	return r;
}

char *cpk_ident(const char *id, const char *matrix)
{
	char *s = malloc(strlen(id) + strlen(matrix) + 2);
	sprintf(s, "%s@%s", id, matrix);
	return s;
}

const unsigned char *cpk_at(cpk_field f)
{
	return memchr(f.p, '@', f.n);
}

int cpk_cipher(const EVP_CIPHER *c, int enc, const unsigned char *key, const unsigned char *iv,
		const unsigned char *in, size_t n, unsigned char **out, size_t *outn)
{
	EVP_CIPHER_CTX *ctx = EVP_CIPHER_CTX_new();
	int len = 0, fin = 0;
	*out = malloc(n + 2 * EVP_MAX_BLOCK_LENGTH);
	int ok = EVP_CipherInit_ex(ctx, c, NULL, key, iv, enc)
			&& EVP_CipherUpdate(ctx, *out, &len, in, n)
			&& EVP_CipherFinal_ex(ctx, *out + len, &fin);
	EVP_CIPHER_CTX_free(ctx);
	*outn = len + fin;
	if (!ok) {
		free(*out);
		*out = NULL;
		return 1601;
	}
	return 0;
}

static void raw(buf *b, const void *p, size_t n)
{
	b->p = realloc(b->p, b->n + n + 1);
	memcpy(b->p + b->n, p, n);
	b->n += n;
}

/* A field: its length as four bytes, big-endian, then the bytes. */
static void put(buf *b, const void *p, size_t n)
{
	unsigned char len[4] = { n >> 24, n >> 16, n >> 8, n };
	raw(b, len, 4);
	raw(b, p, n);
}

static int take(reader *r, size_t n, const unsigned char **p)
{
	if (r->n - r->off < n)
		return -1;
	*p = r->p + r->off;
	r->off += n;
	return 0;
}

static int get(reader *r, cpk_field *f)
{
	const unsigned char *len;
	if (take(r, 4, &len))
		return -1;
	f->n = (size_t) len[0] << 24 | len[1] << 16 | len[2] << 8 | len[3];
	return take(r, f->n, &f->p);
}

static void key_of(const void *ident, size_t n, unsigned char key[32])
{
	SHA256(ident, n, key);
}

static void mac_of(const char *keyident, cpk_field signer, cpk_field time,
		const unsigned char *data, size_t n, unsigned char mac[32])
{
	buf b = { NULL, 0 };
	unsigned char key[32];
	unsigned int len = 32;
	put(&b, signer.p, signer.n);
	put(&b, time.p, time.n);
	put(&b, data, n);
	key_of(keyident, strlen(keyident), key);
	HMAC(EVP_sha256(), key, 32, b.p, b.n, mac, &len);
	free(b.p);
}

jbyteArray cpk_sign(JNIEnv *env, const char *ident, const unsigned char *data, size_t n)
{
	char now[32];
	time_t t = time(NULL);
	strftime(now, sizeof now, "%Y-%m-%d %H:%M:%S", localtime(&t));
	cpk_field signer = { (const unsigned char *) ident, strlen(ident) };
	cpk_field when = { (const unsigned char *) now, strlen(now) };
	unsigned char mac[32];
	mac_of(ident, signer, when, data, n, mac);
	buf b = { NULL, 0 };
	raw(&b, "CPKSIG", 6);
	put(&b, signer.p, signer.n);
	put(&b, when.p, when.n);
	put(&b, data, n);
	put(&b, mac, 32);
	jbyteArray r = cpk_new(env, b.p, b.n);
	free(b.p);
	return r;
}

int cpk_sig_parse(const unsigned char *b, size_t n, cpk_field f[4])
{
	reader r = { b, n, 6 };
	if (b == NULL || n < 6 || memcmp(b, "CPKSIG", 6))
		return 1502;
	for (int i = 0; i < 4; i++)
		if (get(&r, &f[i]))
			return 1502;
	return r.off == n && cpk_at(f[0]) && f[3].n == 32 ? 0 : 1502;
}

int cpk_sig_check(const char *pubmatrix, const unsigned char *data, size_t dn, const unsigned char *b, size_t n)
{
	cpk_field f[4];
	unsigned char mac[32];
	if (cpk_sig_parse(b, n, f))
		return 1502;
	char *id = strndup((const char *) f[0].p, cpk_at(f[0]) - f[0].p);
	char *keyident = cpk_ident(id, pubmatrix);
	mac_of(keyident, f[0], f[1], data, dn, mac);
	free(id);
	free(keyident);
	return CRYPTO_memcmp(mac, f[3].p, 32) ? 1501 : 0;
}

jbyteArray cpk_seal(JNIEnv *env, const char *ident, long long expiry, const unsigned char *data, size_t n)
{
	unsigned char key[32], iv[16], when[8], *cipher;
	size_t cn;
	for (int i = 0; i < 8; i++)
		when[i] = (unsigned long long) expiry >> (56 - 8 * i);
	key_of(ident, strlen(ident), key);
	RAND_bytes(iv, 16);
	cpk_cipher(EVP_aes_256_cbc(), 1, key, iv, data, n, &cipher, &cn);
	buf b = { NULL, 0 };
	raw(&b, "CPKENV", 6);
	put(&b, ident, strlen(ident));
	raw(&b, when, 8);
	raw(&b, iv, 16);
	put(&b, cipher, cn);
	free(cipher);
	jbyteArray r = cpk_new(env, b.p, b.n);
	free(b.p);
	return r;
}

static int env_parse(const unsigned char *b, size_t n, cpk_field *addressee, long long *expiry,
		const unsigned char **iv, cpk_field *payload)
{
	reader r = { b, n, 6 };
	const unsigned char *when;
	if (b == NULL || n < 6 || memcmp(b, "CPKENV", 6) || get(&r, addressee) || !cpk_at(*addressee)
			|| take(&r, 8, &when) || take(&r, 16, iv) || get(&r, payload) || r.off != n)
		return 1602;
	unsigned long long e = 0;
	for (int i = 0; i < 8; i++)
		e = e << 8 | when[i];
	*expiry = (long long) e;
	return 0;
}

int cpk_env_addressee(const unsigned char *b, size_t n, cpk_field *addressee)
{
	long long expiry;
	const unsigned char *iv;
	cpk_field payload;
	return env_parse(b, n, addressee, &expiry, &iv, &payload);
}

int cpk_unseal(const char *ident, const unsigned char *b, size_t n, unsigned char **out, size_t *outn)
{
	cpk_field addressee, payload;
	long long expiry;
	const unsigned char *iv;
	unsigned char key[32];
	if (env_parse(b, n, &addressee, &expiry, &iv, &payload))
		return 1602;
	if (addressee.n != strlen(ident) || memcmp(addressee.p, ident, addressee.n))
		return 1603;
	if (expiry != 0 && expiry < (long long) time(NULL))
		return 1604;
	key_of(ident, strlen(ident), key);
	return cpk_cipher(EVP_aes_256_cbc(), 0, key, iv, payload.p, payload.n, out, outn);
}
