/*
 * Stand-in for the software library libcpksoftjni (cpk.com.jni.CPKSoft): a small working
 * replacement on OpenSSL, using the formats of cpkstub.h. NOT SECURE: its keys derive from public
 * identity texts. Each argument means what CPKSoftwareApi passes, whatever CPKSoft's declaration
 * names it.
 */
#include "cpkstub.h"

#include <stdlib.h>
#include <string.h>
#include <openssl/rand.h>

#define SOFT(type, name) JNIEXPORT type JNICALL Java_cpk_com_jni_CPKSoft_##name

enum { SIGNER_ID, SIGN_TIME, SIGN_MATRIX, ENC_ID, ENC_MATRIX };

/* A part of a signed blob or an envelope; 0, 1502 (no blob) or 1602 (no envelope). */
static int part(JNIEnv *env, jbyteArray blob, int which, cpk_field *out, unsigned char **copy)
{
	size_t n;
	cpk_field f[4];
	*copy = cpk_bytes(env, blob, &n);
	int rc = which < ENC_ID ? cpk_sig_parse(*copy, n, f) : cpk_env_addressee(*copy, n, f);
	if (rc)
		return rc;
	const unsigned char *at = cpk_at(f[0]);
	if (which == SIGN_TIME)
		*out = f[1];
	else if (which == SIGN_MATRIX || which == ENC_MATRIX)
		*out = (cpk_field) { at + 1, f[0].p + f[0].n - at - 1 };
	else
		*out = (cpk_field) { f[0].p, at - f[0].p };
	return 0;
}

static jbyteArray part_bytes(JNIEnv *env, jbyteArray blob, int which)
{
	cpk_field f;
	unsigned char *copy;
	int rc = part(env, blob, which, &f, &copy);
	jbyteArray r = rc ? cpk_code(env, rc) : cpk_new(env, f.p, f.n);
	free(copy);
	return r;
}

static jobjectArray part_pair(JNIEnv *env, jbyteArray blob, int which)
{
	cpk_field f = { NULL, 0 };
	unsigned char *copy;
	int rc = part(env, blob, which, &f, &copy);
	jobjectArray r = cpk_pair(env, rc, f.p, f.n);
	free(copy);
	return r;
}

static jint verify(JNIEnv *env, jbyteArray pubMatrix, jbyteArray data, jbyteArray blob)
{
	size_t mn, dn, bn;
	unsigned char *m = cpk_bytes(env, pubMatrix, &mn), *d = cpk_bytes(env, data, &dn);
	unsigned char *b = cpk_bytes(env, blob, &bn);
	int rc = m ? cpk_sig_check((char *) m, d, dn, b, bn) : 1101;
	free(m);
	free(d);
	free(b);
	return rc;
}

static jbyteArray seal(JNIEnv *env, jbyteArray pubMatrix, jbyteArray addresseeId, jbyteArray data)
{
	size_t mn, in, dn;
	unsigned char *m = cpk_bytes(env, pubMatrix, &mn), *id = cpk_bytes(env, addresseeId, &in);
	unsigned char *d = cpk_bytes(env, data, &dn);
	jbyteArray r;
	if (m && id) {
		char *ident = cpk_ident((char *) id, (char *) m);
		r = cpk_seal(env, ident, 0, d, dn);
		free(ident);
	} else {
		r = cpk_code(env, 1101);
	}
	free(m);
	free(id);
	free(d);
	return r;
}

/* The OpenSSL cipher named alg, keyed by key material: its key, then its IV. */
static jobjectArray sym(JNIEnv *env, int enc, jbyteArray alg, jbyteArray data, jbyteArray key)
{
	size_t an, dn, kn, outn = 0;
	unsigned char *a = cpk_bytes(env, alg, &an), *d = cpk_bytes(env, data, &dn);
	unsigned char *k = cpk_bytes(env, key, &kn), *out = NULL;
	EVP_CIPHER *c = a ? EVP_CIPHER_fetch(NULL, (char *) a, NULL) : NULL;
	int rc;
	if (c == NULL)
		rc = 1301;
	else if (kn < (size_t) (EVP_CIPHER_get_key_length(c) + EVP_CIPHER_get_iv_length(c)))
		rc = 1302;
	else
		rc = cpk_cipher(c, enc, k, k + EVP_CIPHER_get_key_length(c), d, dn, &out, &outn);
	jobjectArray r = cpk_pair(env, rc, out, outn);
	EVP_CIPHER_free(c);
	free(a);
	free(d);
	free(k);
	free(out);
	return r;
}

SOFT(jbyteArray, GetJNIVersion)(JNIEnv *env, jclass c)
{
	return cpk_new(env, CPK_STUB_VERSION, strlen(CPK_STUB_VERSION));
}

SOFT(jbyteArray, GetRandom)(JNIEnv *env, jclass c, jint n)
{
	if (n < 1)
		return cpk_code(env, 1101);
	unsigned char *p = malloc(n);
	RAND_bytes(p, n);
	jbyteArray r = cpk_new(env, p, n);
	free(p);
	return r;
}

SOFT(jint, VerifyData)(JNIEnv *env, jclass c, jbyteArray pubMatrix, jbyteArray data, jbyteArray blob)
{
	return verify(env, pubMatrix, data, blob);
}

SOFT(jint, VerifyTag)(JNIEnv *env, jclass c, jbyteArray pubMatrix, jbyteArray data, jbyteArray tag)
{
	return verify(env, pubMatrix, data, tag);
}

SOFT(jobjectArray, GetSignerId)(JNIEnv *env, jclass c, jbyteArray blob)
{
	return part_pair(env, blob, SIGNER_ID);
}

SOFT(jobjectArray, GetSignerIdFromTag)(JNIEnv *env, jclass c, jbyteArray tag)
{
	return part_pair(env, tag, SIGNER_ID);
}

SOFT(jbyteArray, GetSignTime)(JNIEnv *env, jclass c, jbyteArray blob)
{
	return part_bytes(env, blob, SIGN_TIME);
}

SOFT(jbyteArray, GetSignTimeFromTag)(JNIEnv *env, jclass c, jbyteArray tag)
{
	return part_bytes(env, tag, SIGN_TIME);
}

SOFT(jbyteArray, GetSignMatrixId)(JNIEnv *env, jclass c, jbyteArray blob)
{
	return part_bytes(env, blob, SIGN_MATRIX);
}

SOFT(jbyteArray, EncryptData)(JNIEnv *env, jclass c, jbyteArray pubMatrix, jbyteArray addresseeId, jbyteArray data)
{
	return seal(env, pubMatrix, addresseeId, data);
}

SOFT(jbyteArray, MakeEnvelope)(JNIEnv *env, jclass c, jbyteArray pubMatrix, jbyteArray addresseeId, jbyteArray key)
{
	return seal(env, pubMatrix, addresseeId, key);
}

SOFT(jobjectArray, GetEncId)(JNIEnv *env, jclass c, jbyteArray envelope)
{
	return part_pair(env, envelope, ENC_ID);
}

SOFT(jbyteArray, GetEncMatrixId)(JNIEnv *env, jclass c, jbyteArray envelope)
{
	return part_bytes(env, envelope, ENC_MATRIX);
}

SOFT(jobjectArray, SymEncrypt)(JNIEnv *env, jclass c, jbyteArray alg, jbyteArray data, jbyteArray key)
{
	return sym(env, 1, alg, data, key);
}

SOFT(jobjectArray, SymDecrypt)(JNIEnv *env, jclass c, jbyteArray alg, jbyteArray data, jbyteArray key)
{
	return sym(env, 0, alg, data, key);
}

SOFT(jbyteArray, Hash)(JNIEnv *env, jclass c, jbyteArray alg, jbyteArray data)
{
	size_t an, dn;
	unsigned char *a = cpk_bytes(env, alg, &an), *d = cpk_bytes(env, data, &dn);
	unsigned char md[EVP_MAX_MD_SIZE];
	unsigned int mdn = 0;
	EVP_MD *h = a ? EVP_MD_fetch(NULL, (char *) a, NULL) : NULL;
	jbyteArray r = h && EVP_Digest(d, dn, md, &mdn, h, NULL) ? cpk_new(env, md, mdn) : cpk_code(env, 1301);
	EVP_MD_free(h);
	free(a);
	free(d);
	return r;
}

SOFT(jobjectArray, Base64Encode)(JNIEnv *env, jclass c, jbyteArray data)
{
	size_t n;
	unsigned char *d = cpk_bytes(env, data, &n);
	unsigned char *text = malloc(4 * ((n + 2) / 3) + 1);
	int len = EVP_EncodeBlock(text, d, n);
	jobjectArray r = cpk_pair(env, 0, text, len);
	free(d);
	free(text);
	return r;
}

SOFT(jobjectArray, Base64Decode)(JNIEnv *env, jclass c, jbyteArray text)
{
	size_t n, pad = 0;
	unsigned char *t = cpk_bytes(env, text, &n), *out = malloc(3 * (n / 4) + 1);
	int len = n % 4 ? -1 : EVP_DecodeBlock(out, t, n);
	/* EVP_DecodeBlock counts the bytes that '=' padding stands for; those are not data. */
	while (len > 0 && pad < 2 && t[n - 1 - pad] == '=')
		pad++;
	jobjectArray r = cpk_pair(env, len < 0 ? 1303 : 0, out, len - pad);
	free(t);
	free(out);
	return r;
}
