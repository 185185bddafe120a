/*
 * libopenssl.so: the native S/MIME library of com.dorrezo.hermes.smime.NativeSMIME.
 *
 * Signing, encryption, decryption and verification of S/MIME mail with OpenSSL's CMS API, and
 * the import of PKCS#12 certificates. Every entry point returns 0 on success or one of the
 * negative codes that NativeSMIME.errorMessage() names. The arguments follow the order in which
 * the Java callers (CertStore, NativeSMIME, MessageLoadTask) pass them.
 */
#include <jni.h>
#include <string.h>

#include <openssl/bio.h>
#include <openssl/pem.h>
#include <openssl/cms.h>
#include <openssl/err.h>
#include <openssl/evp.h>
#include <openssl/pkcs12.h>
#include <openssl/x509.h>
#include <openssl/x509_vfy.h>

#define ERR_BIO_EXCEPTION      (-1)
#define ERR_READ_PEM           (-2)
#define ERR_SMIME_READ_CMS     (-3)
#define ERR_CMS_DECRYPT        (-4)
#define ERR_X509_STORE_ADD     (-5)
#define ERR_CMS_VERIFY         (-6)
#define ERR_CMS_GET_CERTS      (-7)
#define ERR_READING_PKCS12     (-8)
#define ERR_PARSING_PKCS12     (-9)
#define ERR_CMS_SIGN           (-10)
#define ERR_SMIME_WRITE_CMS    (-11)
#define ERR_CMS_ENCRYPT        (-12)
#define ERR_PEM_READ_X509      (-14)

/* ------------------------------------------------------------------------------------------ */
/* helpers                                                                                    */
/* ------------------------------------------------------------------------------------------ */

/* Java strings as C strings; released by release_str. */
static const char *get_str(JNIEnv *env, jstring s)
{
    if (s == NULL)
        return NULL;
    return (*env)->GetStringUTFChars(env, s, NULL);
}

static void release_str(JNIEnv *env, jstring s, const char *c)
{
    if (s != NULL && c != NULL)
        (*env)->ReleaseStringUTFChars(env, s, c);
}

/* Writes a header block (RFC 822 lines) followed by one line end, so that the MIME headers
 * written next continue the same header block. */
static int write_head(BIO *out, const char *head)
{
    size_t len;

    if (head == NULL)
        return 1;
    len = strlen(head);
    if (len == 0)
        return 1;
    if (BIO_write(out, head, (int)len) != (int)len)
        return 0;
    if (head[len - 1] != '\n' && BIO_puts(out, "\r\n") != 2)
        return 0;
    return 1;
}

/* Reads the signer/recipient credentials from a keystore PEM: the private key, the user
 * certificate (the first certificate of the file) and the further certificates (its chain). */
static int read_keystore(const char *path, EVP_PKEY **key, X509 **cert, STACK_OF(X509) **chain)
{
    BIO *in;
    X509 *x;

    in = BIO_new_file(path, "r");
    if (in == NULL)
        return ERR_BIO_EXCEPTION;

    *cert = PEM_read_bio_X509(in, NULL, NULL, NULL);
    if (*cert == NULL) {
        BIO_free(in);
        return ERR_PEM_READ_X509;
    }
    if (chain != NULL) {
        *chain = sk_X509_new_null();
        while ((x = PEM_read_bio_X509(in, NULL, NULL, NULL)) != NULL) {
            if (!sk_X509_push(*chain, x))
                X509_free(x);
        }
        ERR_clear_error();
    }

    if (BIO_reset(in) != 0) {
        BIO_free(in);
        return ERR_BIO_EXCEPTION;
    }
    *key = PEM_read_bio_PrivateKey(in, NULL, NULL, NULL);
    BIO_free(in);
    if (*key == NULL)
        return ERR_READ_PEM;
    return 0;
}

/* Reads a CMS structure: S/MIME (MIME headers and a base64 or multipart/signed body), else PEM,
 * else DER. bcont receives the detached content of a multipart/signed message. */
static CMS_ContentInfo *read_cms(const char *path, BIO **bcont)
{
    BIO *in;
    CMS_ContentInfo *cms;

    in = BIO_new_file(path, "rb");
    if (in == NULL)
        return NULL;
    cms = SMIME_read_CMS(in, bcont);
    if (cms == NULL && BIO_reset(in) == 0)
        cms = PEM_read_bio_CMS(in, NULL, NULL, NULL);
    if (cms == NULL && BIO_reset(in) == 0)
        cms = d2i_CMS_bio(in, NULL);
    BIO_free(in);
    if (cms != NULL)
        ERR_clear_error();
    return cms;
}

/* read_cms for a CMS structure of the type nid only: ERR_SMIME_READ_CMS when there is none,
 * wrongType when it is of another type. */
static int read_cms_of(const char *path, BIO **bcont, int nid, int wrongType, CMS_ContentInfo **cms)
{
    *cms = read_cms(path, bcont);
    if (*cms == NULL)
        return ERR_SMIME_READ_CMS;
    if (OBJ_obj2nid(CMS_get0_type(*cms)) != nid)
        return wrongType;
    return 0;
}

static void free_certs(STACK_OF(X509) *certs)
{
    if (certs != NULL)
        sk_X509_pop_free(certs, X509_free);
}

/* Opens the MIME entity to sign or encrypt (inPath) and the file for the S/MIME result (outPath). */
static int open_files(const char *inPath, const char *outPath, BIO **in, BIO **out)
{
    *in = BIO_new_file(inPath, "rb");
    *out = BIO_new_file(outPath, "wb");
    if (*in == NULL || *out == NULL)
        return ERR_BIO_EXCEPTION;
    return 0;
}

/* Writes the given header lines and then the CMS structure as S/MIME. */
static int write_smime(BIO *out, CMS_ContentInfo *cms, BIO *in, const char *head, int flags)
{
    if (!write_head(out, head))
        return ERR_BIO_EXCEPTION;
    if (!SMIME_write_CMS(out, cms, in, flags))
        return ERR_SMIME_WRITE_CMS;
    return 0;
}

/* S/MIME-signs the MIME entity in inFile (detached, multipart/signed) into outFile, after the
 * given header lines. */
static int sign_mail(const char *keystore, const char *inPath, const char *outPath, const char *head)
{
    EVP_PKEY *key = NULL;
    X509 *cert = NULL;
    STACK_OF(X509) *chain = NULL;
    BIO *in = NULL, *out = NULL;
    CMS_ContentInfo *cms = NULL;
    int flags = CMS_DETACHED | CMS_STREAM | CMS_CRLFEOL;
    int ret;

    ret = read_keystore(keystore, &key, &cert, &chain);
    if (ret != 0)
        goto end;

    ret = open_files(inPath, outPath, &in, &out);
    if (ret != 0)
        goto end;

    cms = CMS_sign(cert, key, chain, in, flags);
    if (cms == NULL) {
        ret = ERR_CMS_SIGN;
        goto end;
    }

    ret = write_smime(out, cms, in, head, flags);

end:
    CMS_ContentInfo_free(cms);
    BIO_free(in);
    BIO_free(out);
    EVP_PKEY_free(key);
    X509_free(cert);
    free_certs(chain);
    return ret;
}

/* Writes as PEM into path, in this order: the certificate cert, the certificates certs and the
 * private key key, each where not NULL. */
static int write_certs_pem(const char *path, X509 *cert, STACK_OF(X509) *certs, EVP_PKEY *key)
{
    BIO *out;
    int i, ok;

    out = BIO_new_file(path, "w");
    if (out == NULL)
        return ERR_BIO_EXCEPTION;
    ok = cert == NULL || PEM_write_bio_X509(out, cert);
    for (i = 0; ok && i < sk_X509_num(certs); i++)
        ok = PEM_write_bio_X509(out, sk_X509_value(certs, i));
    if (ok && key != NULL)
        ok = PEM_write_bio_PrivateKey(out, key, NULL, NULL, 0, NULL, NULL);
    BIO_free(out);
    return ok ? 0 : ERR_BIO_EXCEPTION;
}

/* ------------------------------------------------------------------------------------------ */
/* JNI entry points                                                                           */
/* ------------------------------------------------------------------------------------------ */

/* signingMailbyCMSaddHead(signerKeystorePem, inFile, outFile, headerText) */
JNIEXPORT jint JNICALL
Java_com_dorrezo_hermes_smime_NativeSMIME_signingMailbyCMSaddHead(JNIEnv *env, jobject self,
        jstring jKeystore, jstring jIn, jstring jOut, jstring jHead)
{
    const char *keystore = get_str(env, jKeystore);
    const char *in = get_str(env, jIn);
    const char *out = get_str(env, jOut);
    const char *head = get_str(env, jHead);
    int ret = ERR_BIO_EXCEPTION;

    if (keystore != NULL && in != NULL && out != NULL)
        ret = sign_mail(keystore, in, out, head);

    release_str(env, jKeystore, keystore);
    release_str(env, jIn, in);
    release_str(env, jOut, out);
    release_str(env, jHead, head);
    return ret;
}

/* signingMailbyCMS(signerKeystorePem, inFile, outFile) */
JNIEXPORT jint JNICALL
Java_com_dorrezo_hermes_smime_NativeSMIME_signingMailbyCMS(JNIEnv *env, jobject self,
        jstring jKeystore, jstring jIn, jstring jOut)
{
    return Java_com_dorrezo_hermes_smime_NativeSMIME_signingMailbyCMSaddHead(env, self,
            jKeystore, jIn, jOut, NULL);
}

/* encryptSMIMEbyCMSaddHead(inFile, outFile, headerText, recipientCertPrefix, recipientCount):
 * enveloped-data for the PEM certificates recipientCertPrefix + "0" .. + (count - 1). */
JNIEXPORT jint JNICALL
Java_com_dorrezo_hermes_smime_NativeSMIME_encryptSMIMEbyCMSaddHead(JNIEnv *env, jobject self,
        jstring jIn, jstring jOut, jstring jHead, jstring jPrefix, jint count)
{
    const char *inPath = get_str(env, jIn);
    const char *outPath = get_str(env, jOut);
    const char *head = get_str(env, jHead);
    const char *prefix = get_str(env, jPrefix);
    STACK_OF(X509) *recips = NULL;
    BIO *in = NULL, *out = NULL, *cb;
    CMS_ContentInfo *cms = NULL;
    char path[4096];
    int flags = CMS_STREAM | CMS_CRLFEOL;
    int ret, i;
    X509 *x;

    if (inPath == NULL || outPath == NULL || prefix == NULL) {
        ret = ERR_BIO_EXCEPTION;
        goto end;
    }
    if (count <= 0) {
        ret = ERR_CMS_ENCRYPT;
        goto end;
    }

    recips = sk_X509_new_null();
    for (i = 0; i < count; i++) {
        snprintf(path, sizeof(path), "%s%d", prefix, i);
        cb = BIO_new_file(path, "r");
        if (cb == NULL) {
            ret = ERR_BIO_EXCEPTION;
            goto end;
        }
        x = PEM_read_bio_X509(cb, NULL, NULL, NULL);
        BIO_free(cb);
        if (x == NULL) {
            ret = ERR_PEM_READ_X509;
            goto end;
        }
        if (!sk_X509_push(recips, x)) {
            X509_free(x);
            ret = ERR_CMS_ENCRYPT;
            goto end;
        }
    }

    ret = open_files(inPath, outPath, &in, &out);
    if (ret != 0)
        goto end;

    cms = CMS_encrypt(recips, in, EVP_aes_256_cbc(), flags);
    if (cms == NULL) {
        ret = ERR_CMS_ENCRYPT;
        goto end;
    }
    ret = write_smime(out, cms, in, head, flags);

end:
    CMS_ContentInfo_free(cms);
    BIO_free(in);
    BIO_free(out);
    free_certs(recips);
    release_str(env, jIn, inPath);
    release_str(env, jOut, outPath);
    release_str(env, jHead, head);
    release_str(env, jPrefix, prefix);
    return ret;
}

/* decryptMailByCMS(keystorePem, inFile, outFile): writes the inner MIME entity. */
JNIEXPORT jint JNICALL
Java_com_dorrezo_hermes_smime_NativeSMIME_decryptMailByCMS(JNIEnv *env, jobject self,
        jstring jKeystore, jstring jIn, jstring jOut)
{
    const char *keystore = get_str(env, jKeystore);
    const char *inPath = get_str(env, jIn);
    const char *outPath = get_str(env, jOut);
    EVP_PKEY *key = NULL;
    X509 *cert = NULL;
    BIO *out = NULL;
    CMS_ContentInfo *cms = NULL;
    int ret;

    if (keystore == NULL || inPath == NULL || outPath == NULL) {
        ret = ERR_BIO_EXCEPTION;
        goto end;
    }
    ret = read_keystore(keystore, &key, &cert, NULL);
    if (ret != 0)
        goto end;

    /* only enveloped data is decrypted here: anything else (signed data) is for the caller to
     * verify first */
    ret = read_cms_of(inPath, NULL, NID_pkcs7_enveloped, ERR_CMS_DECRYPT, &cms);
    if (ret != 0)
        goto end;

    out = BIO_new_file(outPath, "wb");
    if (out == NULL) {
        ret = ERR_BIO_EXCEPTION;
        goto end;
    }
    if (!CMS_decrypt(cms, key, cert, NULL, out, 0)) {
        ret = ERR_CMS_DECRYPT;
        goto end;
    }
    ret = 0;

end:
    CMS_ContentInfo_free(cms);
    BIO_free(out);
    EVP_PKEY_free(key);
    X509_free(cert);
    release_str(env, jKeystore, keystore);
    release_str(env, jIn, inPath);
    release_str(env, jOut, outPath);
    return ret;
}

/* verifySignedDataAndGetSigningCert(inFile, caFile, outFile, certsIncluded):
 * checks the signature of signed data (opaque or multipart/signed) and writes the signed content
 * to outFile and the signer certificate(s) as PEM to outFile + ".pem". Returns 0 when the signer
 * chains to a trusted CA (caFile, or the system's CAs when caFile is empty), 1 when the signature
 * holds but the signer's chain is not trusted or not known, negative on failure (-3 when there is
 * no signed data, -6 when the signature does not match the content). With
 * certsIncluded, the certificates that came with the message also serve as intermediates. */
JNIEXPORT jint JNICALL
Java_com_dorrezo_hermes_smime_NativeSMIME_verifySignedDataAndGetSigningCert(JNIEnv *env, jobject self,
        jstring jIn, jstring jCa, jstring jOut, jboolean certsIncluded)
{
    const char *inPath = get_str(env, jIn);
    const char *caPath = get_str(env, jCa);
    const char *outPath = get_str(env, jOut);
    CMS_ContentInfo *cms = NULL;
    BIO *indata = NULL, *out = NULL;
    X509_STORE *store = NULL;
    X509_STORE_CTX *ctx = NULL;
    STACK_OF(X509) *signers = NULL, *untrusted = NULL;
    char pemPath[4096];
    int ret, i, trusted = 1;

    if (inPath == NULL || outPath == NULL) {
        ret = ERR_BIO_EXCEPTION;
        goto end;
    }

    /* ERR_SMIME_READ_CMS also when there is no signed data here (e.g. enveloped data) */
    ret = read_cms_of(inPath, &indata, NID_pkcs7_signed, ERR_SMIME_READ_CMS, &cms);
    if (ret != 0)
        goto end;

    store = X509_STORE_new();
    if (store == NULL) {
        ret = ERR_X509_STORE_ADD;
        goto end;
    }
    if (caPath != NULL && caPath[0] != '\0') {
        if (!X509_STORE_load_file(store, caPath)) {
            ret = ERR_X509_STORE_ADD;
            goto end;
        }
    } else {
        X509_STORE_set_default_paths(store);
        ERR_clear_error();
    }

    out = BIO_new_file(outPath, "wb");
    if (out == NULL) {
        ret = ERR_BIO_EXCEPTION;
        goto end;
    }

    /* the signature over the content; the signer's chain is checked below */
    if (!CMS_verify(cms, NULL, store, indata, out, CMS_NO_SIGNER_CERT_VERIFY)) {
        ret = ERR_CMS_VERIFY;
        goto end;
    }

    signers = CMS_get0_signers(cms);
    if (signers == NULL || sk_X509_num(signers) == 0) {
        ret = ERR_CMS_GET_CERTS;
        goto end;
    }

    if (certsIncluded)
        untrusted = CMS_get1_certs(cms);
    for (i = 0; i < sk_X509_num(signers); i++) {
        ctx = X509_STORE_CTX_new();
        if (ctx == NULL
                || !X509_STORE_CTX_init(ctx, store, sk_X509_value(signers, i), untrusted)
                || !X509_STORE_CTX_set_purpose(ctx, X509_PURPOSE_SMIME_SIGN)
                || X509_verify_cert(ctx) <= 0)
            trusted = 0;
        X509_STORE_CTX_free(ctx);
        ctx = NULL;
    }
    ERR_clear_error();

    snprintf(pemPath, sizeof(pemPath), "%s.pem", outPath);
    ret = write_certs_pem(pemPath, NULL, signers, NULL);
    if (ret != 0)
        goto end;

    ret = trusted ? 0 : 1;

end:
    sk_X509_free(signers);
    free_certs(untrusted);
    X509_STORE_free(store);
    CMS_ContentInfo_free(cms);
    BIO_free(indata);
    BIO_free(out);
    release_str(env, jIn, inPath);
    release_str(env, jCa, caPath);
    release_str(env, jOut, outPath);
    return ret;
}

/* installPKCS12(p12Path, password, keyOutPath, certOutPath, caOutPath, keystorePemOutPath):
 * writes the private key, the user certificate, the CA chain, and key + certificate + chain
 * together (the keystore used for signing and decrypting), each as PEM. */
JNIEXPORT jint JNICALL
Java_com_dorrezo_hermes_smime_NativeSMIME_installPKCS12(JNIEnv *env, jobject self,
        jstring jP12, jstring jPass, jstring jKeyOut, jstring jCertOut, jstring jCaOut,
        jstring jKeystoreOut)
{
    const char *p12Path = get_str(env, jP12);
    const char *pass = get_str(env, jPass);
    const char *keyOut = get_str(env, jKeyOut);
    const char *certOut = get_str(env, jCertOut);
    const char *caOut = get_str(env, jCaOut);
    const char *keystoreOut = get_str(env, jKeystoreOut);
    BIO *in = NULL;
    PKCS12 *p12 = NULL;
    EVP_PKEY *key = NULL;
    X509 *cert = NULL;
    STACK_OF(X509) *ca = NULL;
    int ret;

    if (p12Path == NULL || keyOut == NULL || certOut == NULL || caOut == NULL
            || keystoreOut == NULL) {
        ret = ERR_BIO_EXCEPTION;
        goto end;
    }

    in = BIO_new_file(p12Path, "rb");
    if (in == NULL) {
        ret = ERR_BIO_EXCEPTION;
        goto end;
    }
    p12 = d2i_PKCS12_bio(in, NULL);
    if (p12 == NULL) {
        ret = ERR_READING_PKCS12;
        goto end;
    }
    if (!PKCS12_parse(p12, pass != NULL ? pass : "", &key, &cert, &ca)
            || key == NULL || cert == NULL) {
        ret = ERR_PARSING_PKCS12;
        goto end;
    }

    /* private key */
    ret = write_certs_pem(keyOut, NULL, NULL, key);
    if (ret != 0)
        goto end;

    /* user certificate */
    ret = write_certs_pem(certOut, cert, NULL, NULL);
    if (ret != 0)
        goto end;

    /* CA chain (may be empty) */
    ret = write_certs_pem(caOut, NULL, ca, NULL);
    if (ret != 0)
        goto end;

    /* keystore: user certificate first, then its chain, then the key */
    ret = write_certs_pem(keystoreOut, cert, ca, key);

end:
    BIO_free(in);
    PKCS12_free(p12);
    EVP_PKEY_free(key);
    X509_free(cert);
    free_certs(ca);
    release_str(env, jP12, p12Path);
    release_str(env, jPass, pass);
    release_str(env, jKeyOut, keyOut);
    release_str(env, jCertOut, certOut);
    release_str(env, jCaOut, caOut);
    release_str(env, jKeystoreOut, keystoreOut);
    return ret;
}
