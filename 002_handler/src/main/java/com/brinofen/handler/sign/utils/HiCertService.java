/*
 * Signs text with the first private key found in a JKS keystore, and verifies signatures made with
 * a certificate's key, once the certificate is checked against a root certificate. Both sides
 * encode text with DEFAULTENCODING and use SIGNATURE_ALGORITHM, so a signature from signFromCert
 * checks in verifySign when the keys match. The file paths come from setters and must be set
 * before the matching method runs. The constructor's password opens both the keystore and its key
 * entry.
 */
package com.brinofen.handler.sign.utils;

import com.brinofen.exception.HiException;
import com.brinofen.handler.HiSignConstants;
import com.brinofen.handler.HiSignMessageCode;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collections;

/** Signs with the private key of a JKS keystore and verifies with a certificate issued by a root. */
public class HiCertService {
	/**
	 * Used as the keystore password and the key password both, so the two must be equal.
	 */
	private final String passwd;
	private String serverCertFile;
	private String rootCertFile;

	public HiCertService(String passwd) {
		this.passwd = passwd;
	}

	public void setServerCertFile(String serverCertFile) {
		this.serverCertFile = serverCertFile;
	}

	public void setRootCertFile(String rootCertFile) {
		this.rootCertFile = rootCertFile;
	}

	/** The Base64 signature of data, made with the keystore's private key. */
	public String signFromCert(String data) throws HiException {
		// A null serverCertFile makes FileInputStream throw NullPointerException, which the
		// RuntimeException clause turns into a SIGN_EXCEPTION HiException.
		try (InputStream in = new FileInputStream(serverCertFile)) {
			KeyStore ks = KeyStore.getInstance(HiSignConstants.KEYSTORE_TYPE_JKS);
			ks.load(in, passwd.toCharArray());
			// Walks aliases in the keystore's order and signs with the first key entry;
			// certificate-only entries are skipped. With no key entry, SIGN_KEYSTOREEXCEPTION is
			// thrown.
			for (String alias : Collections.list(ks.aliases())) {
				if (ks.isKeyEntry(alias)) {
					Signature signature = Signature.getInstance(HiSignConstants.SIGNATURE_ALGORITHM);
					signature.initSign((PrivateKey) ks.getKey(alias, passwd.toCharArray()));
					signature.update(data.getBytes(HiSignConstants.DEFAULTENCODING));
					return Base64Utils.encode(signature.sign());
				}
			}
			throw new HiException(HiSignMessageCode.SIGN_KEYSTOREEXCEPTION, "no private key in " + serverCertFile);
		} catch (IOException e) {
			throw new HiException(HiSignMessageCode.SIGN_IOEXCEPT, "can't read keystore " + serverCertFile + ": " + e.getMessage());
		} catch (GeneralSecurityException | RuntimeException e) {
			throw new HiException(HiSignMessageCode.SIGN_EXCEPTION, "can't sign with " + serverCertFile + ": " + e);
		}
	}

	/** True when certFile is issued by the root certificate, is in its validity, and signData (Base64) matches data. */
	public boolean verifySign(String certFile, String data, String signData, String signerName) throws HiException {
		// Both certificates are read on every call. An unreadable file throws HiException, while
		// any failed check below returns false, so false always means read and rejected.
		X509Certificate root = readCert(rootCertFile, signerName);
		X509Certificate cert = readCert(certFile, signerName);
		try {
			// Checks only that the root key signed this certificate directly; no chain of
			// intermediate certificates is followed.
			cert.verify(root.getPublicKey());
			// Compares the certificate's dates with the current time; an expired or not-yet-valid
			// one gives false.
			cert.checkValidity();
			Signature signature = Signature.getInstance(HiSignConstants.SIGNATURE_ALGORITHM);
			signature.initVerify(cert);
			signature.update(data.getBytes(HiSignConstants.DEFAULTENCODING));
			// Malformed Base64 throws IllegalArgumentException in decode, which gives false.
			return signature.verify(Base64Utils.decode(signData));
		} catch (GeneralSecurityException | IOException | IllegalArgumentException e) {
			return false;
		}
	}

	/**
	 * signerName only labels the error message. CertificateFactory reads the first certificate in
	 * the file.
	 */
	private X509Certificate readCert(String file, String signerName) throws HiException {
		try (InputStream in = new FileInputStream(file)) {
			return (X509Certificate) CertificateFactory.getInstance(HiSignConstants.X509).generateCertificate(in);
		} catch (IOException | GeneralSecurityException e) {
			throw new HiException(HiSignMessageCode.SIGN_CERTIFICATEEXCEPTION, signerName + ": can't read certificate " + file + ": " + e.getMessage());
		}
	}
}
