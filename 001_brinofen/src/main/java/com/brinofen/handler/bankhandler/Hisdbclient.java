/*
 * Handles an order-list query for the SDB payment interface. The message body is parsed as XML
 * into an ETF tree, and BEG_DT and END_DT are read from it. A PaymentInterfaceUtil is logged in
 * with the static sdbName and sdbPassword. queryAllOrderList then adds GRP_NUM and one GRP_n.JNL
 * row per order to the tree. That tree becomes the reply body, marked with SCH rp.
 */
package com.brinofen.handler.bankhandler;

import com.brinofen.exception.HiException;
import com.brinofen.hilog4j.HiLog;
import com.brinofen.hilog4j.Logger;
import com.brinofen.message.HiETF;
import com.brinofen.message.HiETFFactory;
import com.brinofen.message.HiMessage;
import com.brinofen.message.HiMessageContext;
import com.brinofen.pubinterface.IHandler;
import com.brinofen.util.HiByteBuffer;
import com.sdb.ebank.bean.data.AllOrderListReceive;
import com.sdb.ebank.bean.data.AllOrderListSend;
import com.sdb.ebank.bean.exception.CsiiException;
import com.sdb.payment.core.PaymentInterfaceUtil;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;

public class Hisdbclient implements IHandler {
	
	/**
	 * These fields are static, so one value is shared by every instance and must be set through
	 * the setters before process runs.
	 */
	public static String sdbName;
	public static String sdbPassword;
	
	public Hisdbclient() {
	}

	public static String getSdbName() {
		return sdbName;
	}

	public static void setSdbName(String sdbName) {
		Hisdbclient.sdbName = sdbName;
	}

	public static String getSdbPassword() {
		return sdbPassword;
	}

	public static void setSdbPassword(String sdbPassword) {
		Hisdbclient.sdbPassword = sdbPassword;
	}

	public void process(HiMessageContext ctx) throws HiException {

		HiMessage mess = ctx.getCurrentMsg();
		HiByteBuffer bf = (HiByteBuffer) mess.getBody();
		String xml = new String(bf.getBytes());
		HiETF root = HiETFFactory.createETF(xml);
		Logger log = HiLog.getLogger("sdb_getFile_log.trc");

		String begDate = root.getChildValue("BEG_DT");
		String endDate = root.getChildValue("END_DT");

		try {
			PaymentInterfaceUtil util = new PaymentInterfaceUtil();
			// A new PaymentInterfaceUtil is created and logged in on each call, so no session
			// carries over between messages.
			util.login(sdbName, sdbPassword);

			queryAllOrderList(util, begDate, endDate, root, log);
		} catch (CsiiException ce) {
			if (log.isInfoEnabled()) {
				log.info(ce.getMessage());
			}
			// A CsiiException passes on only its message. Any other exception is passed on as
			// toString, which also names its class.
			throw new HiException("SDB", ce.getMessage());
		} catch (Exception e) {
			if (log.isInfoEnabled()) {
				log.info(e.getMessage());
			}
			throw new HiException("SDB", e.toString());
		}
		mess.setBody(root);
		mess.setHeadItem("SCH", "rp");
	}

	/**
	 * 查询定单列表
	 * 
	 * @param util
	 * @param begDate
	 * @param endDate
	 * @param root
	 */
	@SuppressWarnings("unchecked")
	public static void queryAllOrderList(PaymentInterfaceUtil util, String begDate, String endDate, HiETF root,
			Logger log) throws Exception {
		log.info("***********AllOrder(Check Start)*******");
		// Date.valueOf needs dates in yyyy-[m]m-[d]d form and throws IllegalArgumentException for
		// any other form or a missing field. That exception is then wrapped as an SDB HiException.
		AllOrderListSend send1 = new AllOrderListSend(Date.valueOf(begDate),
				Date.valueOf(endDate), " 00:00:00.0000",
				" 23:59:59.999999");
		AllOrderListReceive rec1 = util.getAllOrderList(send1);

		int total = rec1.getCount();
		// GRP_NUM comes from the count the service reports, while rows are numbered by their
		// position in the orders list.
		root.setChildValue("GRP_NUM", String.valueOf(total));

		log.info("all order list count=" + total);

		ArrayList allOrders = rec1.getOrders();
		for (int i = 0; i < allOrders.size(); i++) {
			HashMap order = (HashMap) allOrders.get(i);
			String orderId = (String) order.get("orderId");
			String amount = (String) order.get("amount");
			String merchantDate = (String) order.get("merchantDate");
			String payDate = (String) order.get("payDate");
			String commitDate = (String) order.get("commitDate");
			String seqNo = (String) order.get("seqNo");
			String commitFlag = (String) order.get("commitFlag");


			// Seven fields are joined with | and end in |. A key missing from the map gives the
			// text null.
			String hisData = orderId + "|" + amount + "|" + merchantDate + "|"
					+ payDate + "|" + commitDate + "|" + seqNo + "|"
					+ commitFlag + "|";
			if (log.isInfoEnabled()) {
				log.info("downloaded data:" + hisData);
			}
			// Order i is stored under GRP_(i+1).JNL, so the first order becomes GRP_1.JNL.
			root.setGrandChildNode("GRP_" + (i + 1) + ".JNL", hisData);
		}
		log.info("***********AllOrder(Check end)*******");
	}

}
