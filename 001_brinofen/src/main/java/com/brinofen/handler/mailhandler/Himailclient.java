/*
 * Turns an incoming message into an outgoing mail and sends the result back in the same message.
 * process reads the byte body as text, parses it into a tree, and takes the recipient, subject,
 * template file name and replacement field list from it. It then builds a SendMail from those
 * values and the four sender settings. Those settings must be set through the setters before
 * process runs.
 */
package com.brinofen.handler.mailhandler;

import com.brinofen.exception.HiException;
import com.brinofen.hilog4j.HiLog;
import com.brinofen.hilog4j.Logger;
import com.brinofen.message.HiETF;
import com.brinofen.message.HiETFFactory;
import com.brinofen.message.HiMessage;
import com.brinofen.message.HiMessageContext;
import com.brinofen.pubinterface.IHandler;
import com.brinofen.util.HiByteBuffer;
import com.brinofen.util.mail.SendMail;

import java.io.IOException;

import javax.mail.MessagingException;

public class Himailclient implements IHandler {

	/**
	 * Sender address; sendMail also receives it with mailPass, after SMTP host, sender name,
	 * recipient, content and subject have been set.
	 */
	private String mailFrom;
	private String mailFromNm;
	private String smtpHost;
	private String mailPass;


	public String getMailFrom() {
		return mailFrom;
	}

	public void setMailFrom(String mailFrom) {
		this.mailFrom = mailFrom;
	}

	public String getMailFromNm() {
		return mailFromNm;
	}

	public void setMailFromNm(String mailFromNm) {
		this.mailFromNm = mailFromNm;
	}

	public String getSmtpHost() {
		return smtpHost;
	}

	public void setSmtpHost(String smtpHost) {
		this.smtpHost = smtpHost;
	}

	public String getMailPass() {
		return mailPass;
	}

	public void setMailPass(String mailPass) {
		this.mailPass = mailPass;
	}

	/**
	 * Reads the mail request from the message body, sends it, and replies with the parsed tree,
	 * the send result as RESULT. IOException and MessagingException are logged, not thrown.
	 */
	@SuppressWarnings("deprecation")
	public void process(HiMessageContext ctx) throws HiException {
		HiMessage mess = ctx.getCurrentMsg();
		HiByteBuffer bf=(HiByteBuffer)mess.getBody();
		String xml = new String(bf.getBytes());
		HiETF root = HiETFFactory.createETF(xml); 
		Logger log = HiLog.getLogger(mess);
		String mailTo=root.getChildValue("MAIL_TO");
		String Subject=root.getChildValue("MAIL_NM");
		String FileName=root.getChildValue("FIL_NM");
		String RepFld=root.getChildValue("REP_FLD");
		String replaceStr="";
	        // REP_FLD lists field names separated by '|'; collect their values in the same form
	        int index = RepFld.indexOf("|");
	        // For REP_FLD "A|B|" this yields A's value, then '|', then B's value, then '|'; for
	        // "A|B" only A's value is collected, since a name is read only when a '|' follows it.
	        while(index!=-1){
	        	String temp=RepFld.substring(0, index);
	        	RepFld=RepFld.substring(index + 1, RepFld.length());
	        	replaceStr=replaceStr+root.getChildValue(temp)+"|";
	        	index = RepFld.indexOf("|");
	        	log.info(replaceStr);
	        }
		  SendMail sm = new SendMail(); 
		  sm.setSMTPHost(smtpHost); 
		  sm.setMailFrom(mailFrom);
		  sm.setMailFromNm(mailFromNm);
		  log.info("mailTo"+mailTo);
	      sm.setMailTo(mailTo);
	      log.info("mailTo"+mailTo);
	      sm.setMsgContent(FileName,replaceStr,log); //装载邮件参数文件模板
	      log.info(sm.msgContent);
	      sm.setSubject(Subject); //标题
	      // Stays -1 when either exception is caught, so RESULT then reports -1.
	      int retCode = -1;
		try {
			retCode = sm.sendMail(log,mailFrom,mailPass);
		} catch (IOException e) {
			e.printStackTrace();
			log.info(e.getMessage());
		} catch (MessagingException e) {
			log.info(e.getMessage());
		}  
	     root.setChildValue("RESULT", String.valueOf(retCode));
	     // The parsed tree, now holding RESULT, replaces the byte body as the reply, and SCH is
	     // set to rp.
	     mess.setBody(root);
		 mess.setHeadItem("SCH","rp");
	}

}
