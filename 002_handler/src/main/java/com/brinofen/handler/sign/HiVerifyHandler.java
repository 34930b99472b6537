/*
 * Checks the signature on an XML message. The code rebuilds the body block exactly as
 * HiSignHandler does: first block only, direct children in SignSortTbl order, empty values as a
 * space, and &, < and > escaped. It then reads the Base64 text of the first Signature element,
 * decodes it into a string and asks HiCertService to check it against the rebuilt string. The root
 * certificate is taken from WORKDIR plus caPath and the signer's certificate from WORKDIR plus
 * mercCertPath. The outcome goes into head item RSA_FLG and the body is written back unchanged,
 * while missing or unparseable input sets an error body and throws HiException.
 */
package com.brinofen.handler.sign;

import com.brinofen.exception.HiException;
import com.brinofen.handler.HiSignMessageCode;
import com.brinofen.handler.sign.utils.Base64Utils;
import com.brinofen.handler.sign.utils.HiCertService;
import com.brinofen.handler.sign.utils.SignSortTbl;
import com.brinofen.hilog4j.Logger;
import com.brinofen.message.HiContext;
import com.brinofen.message.HiMessage;
import com.brinofen.message.HiMessageContext;
import com.brinofen.pubinterface.IHandler;
import com.brinofen.util.HiByteBuffer;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

/**
 * @描述 对报文进行验签的处理模块
 **/
public class HiVerifyHandler implements IHandler {
    public Logger log = (Logger) HiContext.getCurrentContext().getProperty(
            "SVR.log");
    private String lable = "Body";
    private String encoding = "gbk";
    /**
     * Root certificate file, appended to WORKDIR with no separator added.
     */
    private String caPath;
    /**
     * Signer's certificate file passed to verifySign, likewise appended straight to WORKDIR.
     */
    private String mercCertPath;
    private String passwd;
    /** 签名节点名称 */
    private String signLable = "Signature";
    
	public String getPasswd() {
		return passwd;
	}


	public void setPasswd(String passwd) {
		this.passwd = passwd;
	}

	public String getLable() {
        return lable;
    }

    public void setLable(String lable) {
        this.lable = lable;
    }

    public String getEncoding() {
        return encoding;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    public String getCaPath() {
        return caPath;
    }

    public void setCaPath(String caPath) {
        this.caPath = caPath;
    }

    public String getMercCertPath() {
        return mercCertPath;
    }

    public void setMercCertPath(String mercCertPath) {
        this.mercCertPath = mercCertPath;
    }

    /**
     * Runs the whole check on the current message; the body must be a HiByteBuffer, or the cast
     * throws ClassCastException.
     */
    @Override
    public void process(HiMessageContext ctx) throws HiException {

        HiMessage msg = ctx.getCurrentMsg();
        byte[] data = ((HiByteBuffer) msg.getBody()).getBytes();

        if (data == null) {
            throw new HiException(HiSignMessageCode.SIGN_NO_PARAMSET, "msg is null!");
        }

        // 读取报文

        String dataStr = "";
        try {
            dataStr = new String(data, getEncoding());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // dataStr is still "", so the error body holds only what setErrBody adds.
            setErrBody(msg, dataStr);
            throw new HiException(HiSignMessageCode.SIGN_FILENOTFOUNDEXCEPTION, e.getMessage());
        }

        if (log.isDebugEnabled()) {
            log.info("加签前报文：" + dataStr);
        }

        // 解析
        String initData = "";
        String lable = getLable();
        // Must cut the same first block the signer cut, or the rebuilt string will not match the
        // signed one.
        int bodyIndexBefore = dataStr.indexOf("<" + lable + ">");
        int bodyIndexAfter = dataStr.indexOf("</" + lable + ">");
        if (bodyIndexBefore != -1 && bodyIndexAfter != -1) {
            initData = dataStr.substring(bodyIndexBefore, bodyIndexAfter
                    + lable.length() + 3);
        }

        if (StringUtils.isEmpty(initData)) {
            setErrBody(msg, dataStr);
            throw new HiException(HiSignMessageCode.SIGN_NO_PARAMSET,
                    "bodyData is empty!");
        }

        if (log.isDebugEnabled()) {
            log.info("加签源数据：" + initData);
        }

        // 解析为数组
        InputStream in = null;
        InputStreamReader gbkIn = null;
        try {
            in = new ByteArrayInputStream(
                    initData.getBytes("GBK"));
            gbkIn = new InputStreamReader(in, "GBK");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        SAXReader reader = new SAXReader();
        // 禁止 DOCTYPE，防止外部实体注入
        try {
            reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (SAXException e) {
            e.printStackTrace();
        }
        Document dom = null;
        try {
            dom = reader.read(gbkIn);
        } catch (DocumentException e) {
            e.printStackTrace();
            setErrBody(msg, dataStr);
            throw new HiException(HiSignMessageCode.SIGN_DOCUMENTEXCEPTION, e.getMessage());
        }

        // Incoming children may come in any order, because they are reordered below; a repeated
        // name keeps only its last value, as in the signer.
        Element body = dom.getRootElement();
        @SuppressWarnings("unchecked")
		List<Element> list = body.elements();
        Hashtable<String, String> h = new Hashtable<String, String>();
        for (Element level : list) {
            h.put(level.getName(), level.getText());
        }
        Map.Entry<String, String>[] set = SignSortTbl.getSortedHashtableByKey(h);

        String newInitData;
        // 排序
        newInitData = "<" + lable + ">";
        for (int i = 0; i < set.length; i++) {
            String name = set[i].getKey();
            String value = set[i].getValue();

            // These two steps must stay identical to HiSignHandler's, since one changed character
            // makes the check fail.
            if (value == null || "".equals(value))
                value = " ";
            value = value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");

            newInitData = newInitData + "<" + name + ">" + value + "</" + name
                    + ">";
        }

        newInitData = newInitData + "</" + lable + ">";
        if (log.isDebugEnabled()) {
            log.info("加签源排序数据：" + newInitData + " length:"
                    + newInitData.length());
        }
        // 解析签名数据
        String signDataBase64 = "";
        int signIndexBefore = dataStr.indexOf("<" + signLable + ">");
        int signIndexAfter = dataStr.indexOf("</" + signLable + ">");

        if (signIndexBefore != -1 && signIndexAfter != -1) {
            // The offset skips the 11 characters of <Signature>, so a tag at 50 gives content from
            // 61 up to the closing tag.
            signDataBase64 = dataStr.substring(signIndexBefore + signLable.length()
                    + 2, signIndexAfter);
        }
        // Also empty when the element exists but holds nothing.
        if (StringUtils.isEmpty(signDataBase64)) {
            setErrBody(msg, dataStr);
            throw new HiException(HiSignMessageCode.SIGN_NO_PARAMSET,
                    "signData is empty!");
        }

        if (log.isDebugEnabled()) {
            log.info("加签Base64数据：" + signDataBase64);
        }
        // 针对加签base64转码解码
        String signData;
        try {
            // Reverses the signer's Base64 step; the decoded bytes are read with encoding, so both
            // handlers need the same encoding setting.
            signData = new String(Base64Utils.decode(signDataBase64),
                    getEncoding());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            setErrBody(msg, dataStr);
            throw new HiException(HiSignMessageCode.SIGN_FILENOTFOUNDEXCEPTION, e.getMessage());
        }

        if (log.isDebugEnabled()) {
            log.info("加签数据：" + signData + " length:" + signData.length());
        }

        // 利用工具将公钥信息取出
        String curDir = System.getenv("WORKDIR");
        HiCertService util = new HiCertService(getPasswd());
        util.setRootCertFile(curDir + getCaPath());

        // 报文验签结果 0 成功 1失败
        boolean result = util.verifySign(curDir + getMercCertPath(), newInitData, signData,
                "平安支付商户");
        if (log.isDebugEnabled()) {
            log.info("验签结果：" + result);
        }
        // A mismatch does not throw, so the result is carried only in RSA_FLG.
        if (result) {
            msg.setHeadItem("RSA_FLG", 0);
        } else {
            msg.setHeadItem("RSA_FLG", 1);
        }

        // Writes back the decoded text with no changes.
        setBody(msg, dataStr);
    }

    private void setBody(HiMessage msg, String dataStr) throws HiException {
        try {
            HiByteBuffer buf = new HiByteBuffer();
            buf.append(dataStr);
            msg.setBody(buf);
        } catch (Exception e) {
            e.printStackTrace();
            throw new HiException(HiSignMessageCode.SIGN_FILENOTFOUNDEXCEPTION, e.getMessage());
        }
    }

    /**
     * Sets SCH=rp and adds RespCode 82 and a PrivateData failure note after every closing body
     * tag; with no closing tag the text goes back unchanged.
     */
    private void setErrBody(HiMessage msg, String dataStr) throws HiException {
        msg.setHeadItem("SCH", "rp");
        dataStr = dataStr.replace("</" + getLable() + ">",
                "</" + getLable() + ">" + "<RespCode>82</RespCode>"
                        + "<PrivateData>验签失败！</PrivateData>");
        setBody(msg, dataStr);
    }
}
