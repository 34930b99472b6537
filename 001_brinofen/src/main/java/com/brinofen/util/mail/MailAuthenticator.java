/*
 * Gives JavaMail the user name and password held in two public static fields, read anew at each
 * authentication request.
 */
package com.brinofen.util.mail;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

public class MailAuthenticator extends Authenticator {
	public static String HUAWEI_MAIL_USER = "";
	public static String HUAWEI_MAIL_PASSWORD = "";
	protected PasswordAuthentication getPasswordAuthentication() {
		return new PasswordAuthentication(HUAWEI_MAIL_USER, HUAWEI_MAIL_PASSWORD);
	}
}
