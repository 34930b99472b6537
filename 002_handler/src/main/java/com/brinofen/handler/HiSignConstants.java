/*
 * Collects shared constants for signing: result codes 0 and -1, key names for plain and cipher
 * text or files, key store and certificate settings, default encodings, and the names of the X.509
 * certificate type, JKS key store type, RSA key algorithm and MD5withRSA signature algorithm.
 */
package com.brinofen.handler;

public class HiSignConstants {
	public static final int SIGN_RESULT_SUCC = 0;
	public static final int SIGN_RESULT_FAIL = -1;

	public static final String SIGNTOFILE = "SignToFile";
	public static final String SIGNINF = "SignInf";
	public static final String PLAINTEXT = "PlainText";
	public static final String CIPHERTEXT = "CipherText";
	public static final String PLAINFILE = "PlainFile";
	public static final String CIPHERFILE = "CipherFile";
	public static final String PLAINFILEEXISTCIPHER = "PlainFileExistCipher";
	public static final String LEFTSUBLENGTH = "LeftSublength";
	public static final String CIPHERSUBLENGTH = "CipherSublength";

	public static final String KEYSTOREPATH = "KeyStorePath";
	public static final String KEYSTOREPASSWORD = "KeyStorePassword";
	public static final String CERTPATH = "CertPath";

	public static final String PLAINENCODING = "PlainEncoding";
	public static final String CIPHERENCODING = "CipherEncoding";
	/**
	 * All three defaults name GBK, the same charset the handlers in the sign package write as the
	 * literal "gbk" or "GBK".
	 */
	public static final String DEFAULTENCODING = "gbk";
	public static final String DEFAULTPLAINENCODING = "gbk";
	public static final String DEFAULTCIPHERENCODING = "gbk";

	public static final String X509 = "X.509";
	public static final String KEYSTORE_TYPE_JKS = "JKS";
	public static final String KEY_ALGORITHM = "RSA";
	/**
	 * The standard Java name for a signature that hashes with MD5 and signs the digest with RSA.
	 */
	public static final String SIGNATURE_ALGORITHM = "MD5withRSA";
	public static final String PUBLICKEY = "RSAPublicKey";
	public static final String PRIVATEKEY = "RSAPrivateKey";
	public static final String SIGNDATA = "SignData";
	public static final String SIGNDATABASE64 = "SignDataBase64";
}
