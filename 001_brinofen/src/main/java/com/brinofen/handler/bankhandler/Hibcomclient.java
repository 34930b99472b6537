/*
 * Handles a B2C merchant history-order query: the message body is parsed as XML into an ETF tree,
 * and queryHistoryOrder is paged 20 rows at a time. process reads the settings and drives the
 * paging. download20HisPerPage fetches one page, adds each row as GRP_n.JNL numbered on from
 * begIndex, and returns the server's total. The same client and tree are passed to every page
 * call, so all pages land in one reply body.
 */
package com.brinofen.handler.bankhandler;

import com.bocom.netpay.b2cAPI.BOCOMB2CClient;
import com.bocom.netpay.b2cAPI.BOCOMB2COPReply;
import com.bocom.netpay.b2cAPI.OpResult;
import com.bocom.netpay.b2cAPI.OpResultSet;
import com.brinofen.exception.HiException;
import com.brinofen.hilog4j.HiLog;
import com.brinofen.hilog4j.Logger;
import com.brinofen.message.HiETF;
import com.brinofen.message.HiETFFactory;
import com.brinofen.message.HiMessage;
import com.brinofen.message.HiMessageContext;
import com.brinofen.pubinterface.IHandler;
import com.brinofen.util.HiByteBuffer;

public class Hibcomclient  implements IHandler  {
	/**
	 * Child of the request body that holds the merchant configuration file passed to
	 * client.initialize.
	 */
	public static String PARAMS_B2CMerchantXMLFile = "B2CFIL";
    public Hibcomclient()
    {
	}
	
	public void process(HiMessageContext ctx) throws HiException {
		HiMessage mess = ctx.getCurrentMsg();	
		HiByteBuffer bf = (HiByteBuffer)mess.getBody();
		String xml = new String(bf.getBytes());
        HiETF root = HiETFFactory.createETF(xml);	
		Logger log = HiLog.getLogger("bcom_getFile_log.trc");
		int ret;
		
		String 	b2cMerchantXMLFile = root.getChildValue(PARAMS_B2CMerchantXMLFile);
		String	begDate = root.getChildValue("BEG_DT");
		String	endDate = root.getChildValue("END_DT");
		
		String 	strSortField = root.getChildValue("SORT_FLD");
		String 	strSortOrder = root.getChildValue("SORT_ORD");
		int		iStartIndex = 0;
		// parseInt runs outside the try below, so a missing or non-numeric SORT_FLD or SORT_ORD
		// escapes as NumberFormatException rather than HiException.
		int		iSortField = Integer.parseInt(strSortField);
		int		iSortOrder = Integer.parseInt(strSortOrder);
	
		BOCOMB2CClient client = new BOCOMB2CClient();
		ret = client.initialize(b2cMerchantXMLFile);
		// A nonzero initialize result is only logged, and only when error logging is on; the
		// queries still go ahead.
		if(0 != ret && log.isErrorEnabled())
		{							
			log.error("initial failure,error msg:"+client.getLastErr());
		}

		// A null reply to this query fails the handler; a nonzero code is only logged. Paging below
		// starts again from index 0.
		BOCOMB2COPReply rep = client.queryHistoryOrder(begDate,endDate,0,iStartIndex,null,null,iSortField,iSortOrder);
		if (null == rep)
		{
			if (log.isErrorEnabled())
				log.error("get check_file failure:"+client.getLastErr());
			throw new HiException("BCOM", "get check_file failure:"+client.getLastErr());
		}
						
		String code = rep.getRetCode();
		String msg  = rep.getErrorMessage();
		if(!code.equals("0") && log.isErrorEnabled())
		{
			log.error("get check_file failure,return code:"+code+",err_msg:"+msg);
		}
							
		
		try
		{
			//get total rec
			
			int total;
			total = download20HisPerPage(log,root,client,begDate,endDate,iStartIndex,iSortField,iSortOrder);
			
			// The page count is total/20 rounded up. For a total of 45: 45/20 is 2, and the
			// remainder of 5 adds one, giving 3. Pages 2 and 3 are then fetched at start indexes
			// 20 and 40. A total of 20 or less fetches no further page.
			int pages = total/20;
			if(total%20 > 0)
				pages++;
			// GRP_NUM takes the server total before later pages are fetched. If a later page
			// throws, the handler fails with no reply.
			root.setChildValue("GRP_NUM",String.valueOf(total)); 
			
			for(int iPage=2;iPage<=pages;iPage++)
			{
				iStartIndex = (iPage-1)*20;
				// The totals returned by later pages are discarded, so GRP_NUM keeps the figure
				// from the first page.
				download20HisPerPage(log,root,client,begDate,endDate,iStartIndex,iSortField,iSortOrder);
			}

		}
		catch(Exception e)
		{
			// Any paging failure is rethrown as HiException with code BCOM and the original
			// message. This includes a null reply, a nonzero page code or an unparsable
			// totalNumber.
			if(log.isInfoEnabled())
				log.info(e.getMessage());
			throw new HiException("BCOM", e.getMessage());
		}
											
		// root is the parsed request, so the reply body keeps the request fields alongside GRP_NUM
		// and the row nodes.
		mess.setBody(root);
	    mess.setHeadItem("SCH", "rp");
		return;
	}
	/**
	 * Makes one queryHistoryOrder call from begIndex and throws on a null reply or any return code
	 * other than "0". It stores as many rows as the reply's result set holds.
	 */
	public int download20HisPerPage(Logger log,HiETF root,BOCOMB2CClient client,String begDate,String endDate,int begIndex,int sortField,int sortOrder) throws Exception
	{
		BOCOMB2COPReply rep = client.queryHistoryOrder(begDate,endDate,0,begIndex,null,null,sortField,sortOrder);
		if (null == rep )
		{
			if ( log.isErrorEnabled())
				log.error("get check_file failure:"+client.getLastErr());
			throw new Exception( "get check_file failure:"+client.getLastErr());
		}
						
		String code = rep.getRetCode();
		String msg  = rep.getErrorMessage();
		if(!code.equals("0") )
		{
			if ( log.isErrorEnabled())
				log.error("get check_file failure,return code:"+code+",err_msg:"+msg);
			throw new Exception( "get check_file failure,return code:"+code+",err_msg:"+msg);				
		}
											
		//get total rec
		int total ;
		int iNum = 0;
		int index = 0;
			
		
		OpResult opr = rep.getOpResult();
		// totalNumber counts the whole query, not just this page. parseInt throws if it is absent.
		total = Integer.parseInt(opr.getValueByName("totalNumber"));
		OpResultSet oprSet = rep.getOpResultSet();
		iNum = oprSet.getOpresultNum();	
		if(log.isInfoEnabled())
			log.info("total:"+total);
							
		//get detail
		for (index = 0; index <= iNum - 1; index++)
		{						
			String order = oprSet.getResultValueByName(index, "order");
			String orderDate = oprSet.getResultValueByName(index, "orderDate");
			String orderTime = oprSet.getResultValueByName(index, "orderTime");
			String curType = oprSet.getResultValueByName(index, "curType");
			String amount = oprSet.getResultValueByName(index, "amount");
			String tranDate = oprSet.getResultValueByName(index, "tranDate");
			String tranTime= oprSet.getResultValueByName(index, "tranTime");
			String tranState= oprSet.getResultValueByName(index, "tranState");
			String orderState = oprSet.getResultValueByName(index, "orderState");
			String fee = oprSet.getResultValueByName(index, "fee");
			String bankSerialNo = oprSet.getResultValueByName(index, "bankSerialNo");
			String bankBatNo = oprSet.getResultValueByName(index, "bankBatNo");
			String cardType = oprSet.getResultValueByName(index, "cardType");
			String merchantBatNo = oprSet.getResultValueByName(index, "merchantBatNo");
			String merchantComment = oprSet.getResultValueByName(index, "merchantComment");
			String bankComment = oprSet.getResultValueByName(index, "bankComment");
				
			// Fields are joined with | and end with a trailing |. A null field appears as the text
			// null through string concatenation.
			String hisData = order + "|" + orderDate + "|" + curType + "|"+amount+"|" + tranDate + "|" +tranTime + "|" + tranState + "|"+orderState+"|" + fee + "|" + bankSerialNo + "|" + bankBatNo + "|"+cardType+"|"+merchantBatNo+"|"+bankComment+"|";
			if(log.isInfoEnabled())
			{
				log.info("curr_total:"+(begIndex+index+1));
				log.info("downloaded data:"+hisData);
			}
			// Row numbers continue across pages: with begIndex 20, the page's first row is stored
			// as GRP_21.JNL.
			root.setGrandChildNode("GRP_" + (index + 1 +begIndex) + ".JNL", hisData);					
		}
		return total;	
	}
}
