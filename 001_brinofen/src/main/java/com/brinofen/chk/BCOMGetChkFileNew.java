/*
 * Sends a history-order query built from the action's arguments through HiRouterOut, then writes
 * the reply's rows to a local file, one line each. execute puts the merchant file, date range and
 * sort settings into the current body as B2CFIL, BEG_DT, END_DT, SORT_FLD and SORT_ORD, which are
 * the names Hibcomclient reads. It then swaps four routing headers, sends, and restores them. The
 * reply's GRP_NUM sets how many GRP_n.JNL rows are written.
 */
package com.brinofen.chk;

import com.brinofen.atc.common.HiArgUtils;
import com.brinofen.dispatcher.HiRouterOut;
import com.brinofen.hilib.HiATLParam;
import com.brinofen.hilog4j.HiLog;
import com.brinofen.hilog4j.Logger;
import com.brinofen.message.HiETF;
import com.brinofen.message.HiMessage;
import com.brinofen.message.HiMessageContext;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;

public class BCOMGetChkFileNew
{	
	public static String PARAMS_B2CMerchantXMLFile = "B2CMerchantXMLFile";
	public static String PARAMS_begDate = "begDate";
	public static String PARAMS_endDate = "endDate";
	public static String PARAMS_sortField = "sortField";
	public static String PARAMS_sortOrder = "sortOrder";
	public static String PARAMS_FILEPATH = "FilePath";

	public static int RETURNCODE_FAILURE_N1 = -1;
	public static int RETURNCODE_SUCCESS_0 = 0;
	
	public BCOMGetChkFileNew()
	{

	}

	public int execute(HiATLParam args, HiMessageContext ctx) throws Exception
	{
		//得到当前消息
		HiMessage msg = ctx.getCurrentMsg();
		HiETF root = msg.getETFBody();

		Logger log = HiLog.getLogger("bcom_getFile_log.trc");

		//得到内生报文参数

		String filePath = HiArgUtils.getStringNotNull(args,PARAMS_FILEPATH);
		String b2cMerchantXMLFile = HiArgUtils.getStringNotNull(args,PARAMS_B2CMerchantXMLFile);
		String begDate = HiArgUtils.getStringNotNull(args,PARAMS_begDate);
		String endDate = HiArgUtils.getStringNotNull(args,PARAMS_endDate);
		String strSortField = HiArgUtils.getStringNotNull(args,PARAMS_sortField);
		String strSortOrder = HiArgUtils.getStringNotNull(args,PARAMS_sortOrder);

		// These values are written into the current message body, so they stay on the message
		// after execute returns.
		root.setChildValue("B2CFIL",b2cMerchantXMLFile);
		root.setChildValue("BEG_DT",begDate);
		root.setChildValue("END_DT",endDate);
		root.setChildValue("SORT_FLD",strSortField);
		root.setChildValue("SORT_ORD",strSortOrder);
		
		String srcSdt = msg.getHeadItem("SDT");
		String srcStc = msg.getHeadItem("STC");
		String srcTxtTyp= msg.getHeadItem("ECT");
		String srcRq= msg.getHeadItem("SCH");
		
		// The saved SDT, STC, ECT and SCH values are put back after the send, but the message type
		// set below is not.
		msg.setHeadItem("SDT","SBOCPUB1");
		msg.setHeadItem("STC","BCOMCHK");
		msg.setHeadItem("ECT", "text/etf");
		msg.setHeadItem("SCH", "rq");
		msg.setType("PLTIN0");
		
		// The saved headers are restored on the request; the rows are read from the reply.
		HiMessage rsp = HiRouterOut.asyncProcess(msg);
		//恢复报文路由
		msg.setHeadItem("SDT",srcSdt);
		msg.setHeadItem("STC",srcStc);
		msg.setHeadItem("ECT",srcTxtTyp);
		msg.setHeadItem("SCH", srcRq);
		
		HiETF resRoot = rsp.getETFBody();

		// Opening the FileWriter below truncates an existing file, so each run replaces the
		// previous contents. Neither step creates missing parent directories.
		File file = new File(filePath);
		if(!file.exists())
				file.createNewFile();
		
		BufferedWriter bw = new BufferedWriter(new FileWriter(file));
		// If GRP_NUM fails to parse, the finally block still closes the writer, and the file is
		// left empty because opening it already truncated it.
		try {
			// GRP_NUM is read as a child node, and parseInt throws if it is absent or not
			// numeric. Rows are numbered from 1, so GRP_NUM of 3 writes GRP_1 to GRP_3.
			int num = Integer.parseInt(resRoot.getChildValue("GRP_NUM"));
			log.info("totrec:"+num);
			for (int i = 1; i <= num; i++){
				bw.write(resRoot.getGrandChildValue("GRP_" + i + ".JNL")+"\n");
	
				log.info(resRoot.getGrandChildValue("GRP_" + i + ".JNL"));
			}
		} finally {
			bw.close();
		}

		// Success is returned whenever the loop completes, including when GRP_NUM is 0 and the
		// file stays empty.
		return RETURNCODE_SUCCESS_0;
	}
}
