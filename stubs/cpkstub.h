/*
 * Stand-in for the CPK native libraries (cpkdevjni, cpksoftjni): the key derivation, signed blob
 * and envelope formats that both share, and JNI helpers. NOT SECURE: every key is the SHA-256 of
 * a public identity text, so anyone can derive it. For building and testing the Java library only.
 */
#ifndef CPKSTUB_H
#define CPKSTUB_H

#include <jni.h>
#include <stddef.h>
#include <openssl/evp.h>

#define CPK_STUB_VERSION "CPK native stand-in 1.0 (not secure)"

typedef struct {
	const unsigned char *p;
	size_t n;
} cpk_field;

/* JNI: a copy of a Java byte[] with a NUL after it (NULL for null), a new byte[], an error code
 * as ASCII text, and {status text, value}. */
unsigned char *cpk_bytes(JNIEnv *env, jbyteArray a, size_t *n);
jbyteArray cpk_new(JNIEnv *env, const void *p, size_t n);
jbyteArray cpk_code(JNIEnv *env, int code);
jobjectArray cpk_pair(JNIEnv *env, int code, const void *p, size_t n);

/* "id@matrix" from an id and a matrix name; where '@' stands in a field, or NULL. */
char *cpk_ident(const char *id, const char *matrix);
const unsigned char *cpk_at(cpk_field f);

/* Encrypts (enc 1) or decrypts (enc 0) with cipher c; 0, or 1601 when decryption fails. */
int cpk_cipher(const EVP_CIPHER *c, int enc, const unsigned char *key, const unsigned char *iv,
		const unsigned char *in, size_t n, unsigned char **out, size_t *outn);

/* Signed blob by ident over data; its fields signer, time, data, mac (0 or 1502); the check of a
 * blob against data, with the key of signer-id@pubmatrix (0, 1501 or 1502). */
jbyteArray cpk_sign(JNIEnv *env, const char *ident, const unsigned char *data, size_t n);
int cpk_sig_parse(const unsigned char *b, size_t n, cpk_field f[4]);
int cpk_sig_check(const char *pubmatrix, const unsigned char *data, size_t dn, const unsigned char *b, size_t n);

/* Envelope of data for ident (expiry 0 = none); its addressee (0 or 1602); its payload when
 * opened by ident (0, 1601, 1602, 1603 or 1604). */
jbyteArray cpk_seal(JNIEnv *env, const char *ident, long long expiry, const unsigned char *data, size_t n);
int cpk_env_addressee(const unsigned char *b, size_t n, cpk_field *addressee);
int cpk_unseal(const char *ident, const unsigned char *b, size_t n, unsigned char **out, size_t *outn);

#endif
