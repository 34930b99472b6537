/*
 * Writes the rows held in the current message body to the file named by FilePath, one line per
 * node from GRP_1.JNL through GRP_NUM. Hisdbclient stores its results under these same names.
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

public class SDBGetChkFileNew1
{

	public static String PARAMS_FILEPATH = "FilePath";
	public static int RETURNCODE_FAILURE_N1 = -1;
	public static int RETURNCODE_SUCCESS_0 = 0;

	public SDBGetChkFileNew1()
	{

	}

	public int execute(HiATLParam args, HiMessageContext ctx) throws Exception {
		// 得到当前消息
		HiMessage msg = ctx.getCurrentMsg();

		Logger log = HiLog.getLogger("sdb_getFile_log.trc");

		String filePath = HiArgUtils.getStringNotNull(args, PARAMS_FILEPATH);

		HiETF resRoot = msg.getETFBody();

		File file = new File(filePath);
		if (!file.exists()) {
			file.createNewFile();
		}
		
		BufferedWriter bw = new BufferedWriter(new FileWriter(file));
		try {
			// GRP_NUM must be numeric. Otherwise parseInt throws, the finally block closes the
			// already-truncated file, and the exception escapes execute.
			int num = Integer.parseInt(resRoot.getChildValue("GRP_NUM"));
			log.info("totrec:" + num);
			for (int i = 1; i <= num; i++) {
				bw.write(resRoot.getGrandChildValue("GRP_" + i + ".JNL") + "\n");
				log.info(resRoot.getGrandChildValue("GRP_" + i + ".JNL"));
			}
		} finally {
			bw.close();
		}

		return RETURNCODE_SUCCESS_0;
	}

}
