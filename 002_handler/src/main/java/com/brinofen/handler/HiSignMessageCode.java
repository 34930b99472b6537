/*
 * Defines the codes carried by HiException in the signing handlers: SIGN00000 for success and one
 * SIGN1xxxx code for each kind of failure, such as missing input, I/O, key store, algorithm,
 * certificate, key, signature, encoding or XML parsing errors.
 */
package com.brinofen.handler;

public class HiSignMessageCode {
    public static final String SIGN_SUCC = "SIGN00000";
    public static final String SIGN_NO_PARAMSET = "SIGN10001";
    public static final String SIGN_IOEXCEPT = "SIGN10002";
    public static final String SIGN_FILENOTFOUNDEXCEPTION = "SIGN10003";
    public static final String SIGN_EXCEPTION = "SIGN10004";
    public static final String VERIFY_EXCEPTION = "SIGN10005";
    public static final String SIGN_KEYSTOREEXCEPTION = "SIGN10006";
    public static final String SIGN_NOSUCHALGORITHMEXCEPTION = "SIGN10007";
    public static final String SIGN_CERTIFICATEEXCEPTION = "SIGN10008";
    public static final String SIGN_UNRECOVERABLEKEYEXCEPTION = "SIGN10009";
    public static final String SIGN_INVALIDKEYEXCEPTION = "SIGN10010";
    public static final String SIGN_SIGNATUREEXCEPTION = "SIGN10011";
    public static final String SIGN_UNSUPPORTEDENCODINGEXCEPTION = "SIGN10012";
    /**
     * Both handlers throw this code when dom4j cannot parse the extracted body fragment.
     */
    public static final String SIGN_DOCUMENTEXCEPTION = "SIGN10013";
}
