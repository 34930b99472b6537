/*
 * Downloads one file over HTTP with HiHttpClient, taking the server URL, local directory and file
 * name from the SVR_URL, LCL_DIR and FIL_NM arguments. It returns 0 after the download completes
 * and -1 when downloadFile throws HiException.
 */
package com.brinofen.chkfil;

import com.brinofen.exception.HiException;
import com.brinofen.fil.net.http.HiHttpClient;
import com.brinofen.hilib.HiATLParam;
import com.brinofen.hilog4j.HiLog;
import com.brinofen.hilog4j.Logger;
import com.brinofen.message.HiMessage;
import com.brinofen.message.HiMessageContext;

public class GetHttpFile {

	/**
	 * <p>
	 * 实现执行一条atc行为
	 * <p>
	 * 
	 * @param args
	 *            命令
	 * @param ctx
	 *            报文上下文
	 * @return 命令执行成功与否标志<br>
	 *         =0: 成功 <0: 失败
	 * @exception com.brinofen.exception.HiException
	 */
	public int execute(HiATLParam args, HiMessageContext ctx)
			throws HiException {

		HiMessage msg = ctx.getCurrentMsg();
		msg.getETFBody();

		Logger log = HiLog.getLogger("CUP_GetFile.trc");

		String strSvrUrl = args.get("SVR_URL");
		String strLclDir = args.get("LCL_DIR");
		String strFilNam = args.get("FIL_NM");
		
		HiHttpClient hihttp = new HiHttpClient(null,null);
		hihttp.setUrlAddr(strSvrUrl);
		hihttp.setLocalDir(strLclDir);
		hihttp.setLocalFile(strFilNam);
		
		// A download failure becomes a -1 result with its stack trace printed, not a thrown
		// exception, so the caller must check the return code.
		try {
			hihttp.downloadFile();
		} catch (HiException e1) {
			if (log.isInfoEnabled())
				log.debug(e1.getMessage());
			e1.printStackTrace();
			return -1;
		}
		
		if (log.isInfoEnabled())
			log.debug("download finished by http protocol!");
			
		return 0;
	}

}
