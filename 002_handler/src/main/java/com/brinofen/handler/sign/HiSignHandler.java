/*
 * Signs an XML message in place. The code decodes the body bytes, cuts out the first body block
 * with a plain string search, parses it with dom4j, and rebuilds it with its direct children in
 * the order SignSortTbl returns and their text escaped. That rebuilt string is signed through
 * HiCertService with the private key at WORKDIR plus privatePath. The signature is Base64 encoded
 * and written into the Signature element, or inserted after </SignTyp>, and the original body
 * block is then swapped for the signed string. On bad input the raw text is put back as the body,
 * head item SCH is set to rp and HiException is thrown.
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
 * @描述 对报文进行加签的处理模块
 */
public class HiSignHandler implements IHandler {
    /**
     * Read from the context that is current when the handler is built, not on each call.
     */
    public Logger log = (Logger) HiContext.getCurrentContext().getProperty(
            "SVR.log");
    /** 节点名称 */
    private String lable = "Body";
    /**
     * Charset for decoding the incoming bytes and for turning the signature string into bytes
     * before Base64; the XML parse uses GBK whatever this is set to.
     */
    private String encoding = "gbk";
    /** 私钥文件路径（相对于 WORKDIR） */
    private String privatePath;
    /** 签名节点 */
    private String signLable = "Signature";
    /**
     * Handed to the HiCertService constructor before the private key file is set.
     */
    private String passwd;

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

    public String getPrivatePath() {
        return privatePath;
    }

    public void setPrivatePath(String privatePath) {
        this.privatePath = privatePath;
    }

    /**
     * Runs the whole signing step on the current message; the body must be a HiByteBuffer, or the
     * cast throws ClassCastException.
     */
    @Override
    public void process(HiMessageContext ctx) throws HiException {

        HiMessage msg = ctx.getCurrentMsg();

        // 读取报文
        byte[] data = ((HiByteBuffer) msg.getBody()).getBytes();
        if (data == null) {
            throw new HiException(HiSignMessageCode.SIGN_NO_PARAMSET, "msg is null!");
        }

        String dataStr = "";
        try {
            dataStr = new String(data, getEncoding());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // dataStr is still "" here, so the error body is empty.
            setErrBody(msg, dataStr);
            throw new HiException(HiSignMessageCode.SIGN_FILENOTFOUNDEXCEPTION, e.getMessage());
        }

        if (log.isDebugEnabled()) {
            log.info("加签前报文：" + dataStr);
        }

        // 解析
        String initData = "";
        String lable = getLable();
        // Both searches find the first match only; with <Body> at 40 and </Body> at 100, the cut
        // ends at 100 + 4 + 3 = 107, just past the seven characters of </Body>.
        int bodyIndexBefore = dataStr.indexOf("<" + lable + ">");
        int bodyIndexAfter = dataStr.indexOf("</" + lable + ">");
        if (bodyIndexBefore != -1 && bodyIndexAfter != -1) {
            initData = dataStr.substring(bodyIndexBefore, bodyIndexAfter
                    + lable.length() + 3);
        }

        // Empty when either tag is missing, so a message without a body block is rejected before
        // any parsing.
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
        // The fragment is encoded and read back as GBK, so the parser sees the same characters
        // whatever encoding is set to.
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

        // The root is the body element itself, and only its direct children are kept; nested
        // elements add only their own direct text, and a repeated child name keeps the last value.
        Element body = dom.getRootElement();
        @SuppressWarnings("unchecked")
		List<Element> list = body.elements();
        Hashtable<String, String> h = new Hashtable<String, String>();
        for (Element level : list) {
            h.put(level.getName(), level.getText());
        }
        // Entries come back from SignSortTbl, and HiVerifyHandler builds its string from the same
        // call, so both sides walk the fields in the same order.
        Map.Entry<String, String>[] set = SignSortTbl.getSortedHashtableByKey(h);

        String newInitData;
        // 排序
        newInitData = "<" + lable + ">";
        for (int i = 0; i < set.length; i++) {
            String name = set[i].getKey();
            String value = set[i].getValue();

            // Empty or missing text becomes one space, so <A></A> is signed as <A> </A>.
            if (value == null || "".equals(value))
                value = " ";
            // & is escaped first so that the & in &lt; and &gt; is not escaped again; a<b&c
            // becomes a&lt;b&amp;c.
            value = value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");

            newInitData = newInitData + "<" + name + ">" + value + "</" + name
                    + ">";
        }

        newInitData = newInitData + "</" + lable + ">";
        if (log.isDebugEnabled()) {
            log.info("加签排序数据：" + newInitData);
        }

        // 利用工具类获取私钥
        String curDir = System.getenv("WORKDIR");
        HiCertService util = new HiCertService(getPasswd());
        util.setServerCertFile(curDir + getPrivatePath());

        // 对报文加签
        String serverMac = util.signFromCert(newInitData);
        if (log.isDebugEnabled()) {
            log.info("加签数据：" + serverMac);
        }
        String signDataBase64 = "";
        try {
            // signFromCert returns the signature as a String, which is turned into bytes with
            // encoding and then Base64 encoded.
            signDataBase64 = Base64Utils.encode(serverMac
                    .getBytes(getEncoding()));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            throw new HiException(HiSignMessageCode.SIGN_FILENOTFOUNDEXCEPTION, e.getMessage());
        }

        if (log.isDebugEnabled()) {
            log.info("加签Base64数据：" + signDataBase64);
        }
        // 填充签名数据

        int signIndexBefore = dataStr.indexOf("<" + signLable + ">"); // 签名数据位置前
        int signIndexAfter = dataStr.indexOf("</" + signLable + ">");
        // Without a Signature element, the element is inserted after every </SignTyp>, and with no
        // </SignTyp> the text stays the same; otherwise only the first Signature element's content
        // is replaced.
        if (signIndexBefore == -1) {
            dataStr = dataStr.replace("</SignTyp>", "</SignTyp><" + signLable
                    + ">" + signDataBase64 + "</" + signLable + ">");
        } else {
            // signIndexAfter + signLable.length() + 3 steps past the whole </Signature> tag.
            dataStr = dataStr.substring(0, signIndexBefore) + "<" + signLable
                    + ">" + signDataBase64 + "</" + signLable + ">"
                    + dataStr.substring(signIndexAfter + signLable.length() + 3);
        }

        // Comes last because setBody finds the body block in the updated text and puts the sorted
        // string in its place.
        setBody(msg, dataStr, newInitData);
    }

    /**
     * Finds the first body block again and replaces its first occurrence with newInitData, so the
     * outgoing body holds exactly the string that was signed; any failure, such as substring
     * throwing on a missing tag, becomes HiException.
     */
    private void setBody(HiMessage msg, String dataStr, String newInitData)
            throws HiException {
        try {
            HiByteBuffer buf = new HiByteBuffer();
            String lable = getLable();
            int bodyIndexBefore = dataStr.indexOf("<" + lable + ">");
            int bodyIndexAfter = dataStr.indexOf("</" + lable + ">");
            String initData = dataStr.substring(bodyIndexBefore, bodyIndexAfter
                    + lable.length() + 3);
            String string = StringUtils.replaceOnce(dataStr, initData,
                    newInitData);
            buf.append(string);
            msg.setBody(buf);
        } catch (Exception e) {
            e.printStackTrace();
            throw new HiException(HiSignMessageCode.SIGN_FILENOTFOUNDEXCEPTION, e.getMessage());
        }
    }

    /**
     * Marks the reply with SCH=rp and sends the text back as the body unchanged.
     */
    private void setErrBody(HiMessage msg, String dataStr) throws HiException {
        msg.setHeadItem("SCH", "rp");
        HiByteBuffer buf = new HiByteBuffer();
        buf.append(dataStr);
        msg.setBody(buf);
    }

    /**
     * Stand-alone demo of the cut and replace done in setBody; it prints
     * <ROOT><Head><Am>fdsf</Am></Head>qqqq</ROOT>.
     */
    public static void main(String[] args) {
        String dataStr = "<ROOT><Head><Am>fdsf</Am></Head><Body><Am>fdsf</Am></Body></ROOT>";
        String lable = "Body";
        int bodyIndexBefore = dataStr.indexOf("<" + lable + ">");
        int bodyIndexAfter = dataStr.indexOf("</" + lable + ">");
        String initData = dataStr.substring(bodyIndexBefore, bodyIndexAfter
                + lable.length() + 3);
        String string = StringUtils.replaceOnce(dataStr, initData, "qqqq");
        System.out.println(string);
    }

}
