/*
 * Serves access-control event records: a paged, filterable event list, clearing all events and
 * their photos, export with value translation, polling the latest card swipe at chosen readers,
 * recent events for an event point, and a photo view. Filters are added as HQL fragments to the
 * inherited pager before the base listing runs, and the bound accTransaction field is the query
 * entity. The server keeps no state between card-polling calls: the client sends back the last
 * swipe time it saw, and the response says whether a different one appeared.
 */
package com.zk.acc.web;

import com.zk.acc.biz.IAccTransactionBiz;
import com.zk.acc.entity.AccTransaction;
import com.zk.acc.util.AccRedisUtil;
import com.zk.base.util.BaseMediaFileUtil;
import com.zk.bll.entity.Transaction;
import com.zk.bll.web.TransactionAction;
import com.zk.common.aop.annotation.LogProp;
import com.zk.common.util.FileUtil;
import com.zk.common.util.PageUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

/**
 * 描述：门禁事件
 */
@Controller
@Scope("prototype")
public class AccTransactionAction extends TransactionAction<AccTransaction, IAccTransactionBiz> {

	private AccTransaction accTransaction = new AccTransaction();

	@SuppressWarnings("unchecked")
	@Override
	public String getAll() {
		// Newest events come first unless the client chose an order.
		if ("".equals(pager.getOrderBy())) {
			pager.setOrderBy("eventTime");
			pager.setOrderType("desc");
		}
		String alarmEvent = request.getParameter("alarmEvent");
		if (alarmEvent!=null && !"".equals(alarmEvent)) {
			// Any non-empty alarmEvent limits the list to event numbers 20 through 199.
			pager.putConnectHql(" and e.eventNo >=20 and e.eventNo < 200");
		} 

		String transType = request.getParameter("transType");
		if (transType != null && !"".equals(transType)){
			if (transType.equals("1")){//门禁事件
				// Any other transType value adds no filter.
				pager.putConnectHql(" and e.eventNo <= 255");
			} else if (transType.equals("2")){//梯控事件	
				pager.putConnectHql(" and e.eventNo > 255");
			}
		}

		String eventNames = request.getParameter("eventName");
		if( eventNames != null && !"".equals(eventNames)){
			// Single quotes are doubled and each comma-separated name is quoted, so a'b,c becomes
			// 'a''b','c'.
			eventNames = eventNames.replace("'", "''");
			eventNames = "\'"+eventNames.replaceAll(",", "','")+"\'";
			pager.putConnectHql(" and e.eventName in("+eventNames+") ");
		}
		entity = accTransaction;

		return super.getAll();
	}

	@LogProp
	public String clearData() {
		try{
			// Records are deleted first, then the event photo directory under the media root. A
			// failure in either step is rethrown unchecked, so retStr becomes ok only after both
			// succeed.
			biz.deleteAll();
			String path = BaseMediaFileUtil.getLocalUrl() + "event/photo"; 
			FileUtil.deleteDirectory(path);
			retStr = "ok";
		}catch(Exception e){
			throw new RuntimeException(e);
		}
		writerRetResult(retStr, msgStr);
		return null;
	}

	@LogProp
	public String export() throws Exception {
		try {
			String queryConditions  = request.getParameter("queryConditions");
			// The biz turns queryConditions into HQL, and analiz converts the fetched rows into
			// report entries.
			String hql = biz.getTransDataHqlByParam(queryConditions, "" );
			List<?> accTransactionList = getDataSource(hql);

			List<Transaction> accListForReport = (List<Transaction>) analiz(accTransactionList, request);
			Map<String, String> map = new HashMap<String, String>();
			// eventTime is mapped to the dateLong format key. readerState values 0, 1 and 2 are
			// replaced by the session's localized in, out and other labels, and a space maps to a
			// space.
			map.put("eventTime", "dateLong");
			Map<String, List<String>> converContent = new HashMap<String, List<String>>();
			List<String> value = new ArrayList<String>();
			value.add("0="+(String)request.getSession().getAttribute("common_in"));
			value.add("1="+(String)request.getSession().getAttribute("common_out"));
			value.add("2="+(String)request.getSession().getAttribute("common_other"));
			value.add(" = ");
			converContent.put("readerState", value);
			return exportNew(accListForReport,map,converContent, null);
		}catch(Exception e) {
			// exportResult 2 marks the export as failed before the exception propagates.
			exportResult = 2;
			throw new RuntimeException(e);
		}
	}
	/**
	 * 获取读头最新刷卡的卡号
	 */
	public String getCardNo() {
		// timeNow bounds the search and defaults to the server time. issuedCardFlag turns true
		// only when the newest swipe's card is registered and its time differs from
		// lastIssuedCardTime.
		JSONObject jsonObj = new JSONObject();
		try {
			boolean issuedCardFlag = false;//默认没有刷卡数据
			String timeNow = request.getParameter("timeNow");
			String readerIds = request.getParameter("readerIds");
			String lastIssuedCardTime = request.getParameter("lastIssuedCardTime");
			String cardType = request.getParameter("cardType");

			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String currTime = df.format(new Date());
			if (timeNow == null || "".equals(timeNow)){
				timeNow = currTime;
			}
			List<Object[]> issuedCardList = biz.getCurrIssueCardNoByReader(timeNow, readerIds);
			if (issuedCardList.size() > 0){
				// Only the first row is used: obj[0] is read as the card number and obj[1] as the
				// swipe time.
				Object[] obj = issuedCardList.get(0);
				List<?> cardList = biz.getIssuedCardNo(obj);
				if (cardList.size() > 0){//刷卡记录的卡在卡表中存在
					if (!lastIssuedCardTime.trim().equals(obj[1].toString().trim())){
						issuedCardFlag = true;//刷卡时间与上一次不一样才是真有刷卡数据
					}
				}else{//刷卡记录的卡在卡表中不存在
					// An unregistered card is reported by number with issuedCardFlag left false.
					// For cardType IDCard, the first entry of the cached data array is added as
					// identityCardInfo.
					jsonObj.put("cardNo",String.valueOf(obj[0]));
					if("IDCard".equals(cardType)){
						//缓存中获取身份证信息
						String key = "Identity_Card_Info_"+String.valueOf(obj[0]);
						JSONObject jsonData = AccRedisUtil.getJson(key);
						if (jsonData != null && jsonData.has("data")) {
							JSONArray jsonArray = jsonData.getJSONArray("data");
							JSONObject jsonObject = jsonArray.getJSONObject(0);
							jsonObj.put("identityCardInfo", jsonObject);
						}
					}
				}
				jsonObj.put("issuedCardTime",String.valueOf(obj[1]));
			} 
			jsonObj.put("issuedCardFlag",issuedCardFlag);
			// timeNow is echoed back, and holds the server time when the client sent none.
			jsonObj.put("timeNow",timeNow);
		}catch(Exception e) {
			throw new RuntimeException(e);
		}

		writerRetData(retStr,msgStr,jsonObj);
		return null;
	}

	//获取事件点下的最新事件
	public String  getTransactionsTodayLast(){
		String eventPointId = request.getParameter("eventPointId");
		String eventPointType = request.getParameter("eventPointType");

		// eventPointId and eventPointType go to the biz unparsed, and the result reaches the
		// lastTransactions view as tempList.
		List<?> transactionsLastList = biz.getTransaction(eventPointId,eventPointType);
		request.setAttribute("tempList",transactionsLastList);
		return "lastTransactions";
	}

	/*显示事件抓拍的用户照片*/
	public String getPersPhoto(){
		// photoPath is passed to the view unchanged, together with a localized caption.
		String photoPath = request.getParameter("photoPath");
		request.setAttribute("snapPhotoPath", photoPath);
		String text = PageUtil.i18n("${acc_trans_viewPhotos}");
		request.setAttribute("message", text);
		return "showUserPhoto";
	}
	public AccTransaction getAccTransaction() {
		return accTransaction;
	}

	public void setAccTransaction(AccTransaction accTransaction) {
		this.accTransaction = accTransaction;
	}
}
