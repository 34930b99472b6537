/*
 * Writes the history-order rows already in the current message body to a local file, one line per
 * node from GRP_1.JNL to GRP_NUM. Unlike BCOMGetChkFileNew, it sends nothing and reads only the
 * FilePath argument. It must therefore run on a message whose body already holds GRP_NUM and the
 * rows.
 */
package com.brinofen.chk;

import com.brinofen.atc.common.HiArgUtils;
import com.brinofen.hilib.HiATLParam;
import com.brinofen.hilog4j.HiLog;
import com.brinofen.hilog4j.Logger;
import com.brinofen.message.HiETF;
import com.brinofen.message.HiMessage;
import com.brinofen.message.HiMessageContext;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;

public class BCOMGetChkFileNew1
{	
	public static String PARAMS_B2CMerchantXMLFile = "B2CMerchantXMLFile";
	public static String PARAMS_begDate = "begDate";
	public static String PARAMS_endDate = "endDate";
	public static String PARAMS_sortField = "sortField";
	public static String PARAMS_sortOrder = "sortOrder";
	public static String PARAMS_FILEPATH = "FilePath";

	public static int RETURNCODE_FAILURE_N1 = -1;
	public static int RETURNCODE_SUCCESS_0 = 0;
	
	public BCOMGetChkFileNew1()
	{

	}

	public int execute(HiATLParam args, HiMessageContext ctx) throws Exception
	{
		//得到当前消息
		HiMessage msg = ctx.getCurrentMsg();
		
		Logger log = HiLog.getLogger("bcom_getFile_log.trc");

		String filePath = HiArgUtils.getStringNotNull(args,PARAMS_FILEPATH);


		HiETF resRoot = msg.getETFBody();

		File file = new File(filePath);
		if(!file.exists())
				file.createNewFile();
		
		// Opening the writer truncates any existing file. A GRP_NUM of 0 therefore leaves an empty
		// file and still returns 0.
		BufferedWriter bw = new BufferedWriter(new FileWriter(file));
		try {
			int num = Integer.parseInt(resRoot.getChildValue("GRP_NUM"));
			log.info("totrec:"+num);
			for (int i = 1; i <= num; i++){
				bw.write(resRoot.getGrandChildValue("GRP_" + i + ".JNL")+"\n");
	
				log.info(resRoot.getGrandChildValue("GRP_" + i + ".JNL"));
			}
		} finally {
			bw.close();
		}

		return RETURNCODE_SUCCESS_0;
	}
}
