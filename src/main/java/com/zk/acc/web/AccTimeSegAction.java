/*
 * Handles access-control time segments on top of the shared time-segment action: listing, saving
 * under the "acc" type, deleting, loading, name checks, validation and a JSON list for pickers.
 * The accTimeSeg field is bound from the request and handed to the inherited helpers, which do the
 * actual save, load and validation.
 */
package com.zk.acc.web;

import com.zk.acc.biz.IAccTimeSegBiz;
import com.zk.acc.entity.AccTimeSeg;
import com.zk.bll.web.TimeSegAction;
import com.zk.common.aop.annotation.LogDB;
import com.zk.common.aop.annotation.LogDBItem;
import com.zk.common.aop.annotation.LogRequest;

import java.util.List;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

/**
 * 描述：门禁时间段
 */
@Controller
@Scope("prototype")
public class AccTimeSegAction extends TimeSegAction<AccTimeSeg, IAccTimeSegBiz> {
	
	private AccTimeSeg accTimeSeg = new AccTimeSeg();

	@SuppressWarnings("unchecked")
	@Override
	public String getAll() {
		entity = accTimeSeg;
		return super.getAll();
	}
	
	@LogRequest(requestParams="accTimeSeg.name")
	@SuppressWarnings("unchecked")
	public String edit() {
		// The "acc" argument is passed to the shared edit along with the bound segment; this
		// method writes nothing itself and returns null.
		super.edit(accTimeSeg,"acc");
		return null;
	}
	
	@LogDB(items=@LogDBItem(idsNameInReq="ids",entityClass="AccTimeSeg",entityFields="name"))
	public String del() {
		// Deletion by the inherited ids goes through the biz, and the result fields are written
		// back.
		biz.del(ids);
		writerRetResult(retStr, msgStr);
		return null;
	}

	public String getById() {
		return super.getById("tempAccTimeSeg");
	}
	
	public String isExist() {
		if (request.getParameter("name")!=null)//如果允许修改，需要判断，原先的名称和修改后的名称是否一样；如果相同，不调用isExist验证，如果不相同才调用isExist验证
		{
			// The comparison ignores case, so renaming "Day" to "day" skips the check and leaves
			// isExist untouched.
			if (!accTimeSeg.getName().toLowerCase().equals(request.getParameter("name").toLowerCase()))//判断，原先的名称和修改后的名称是否一样
			{
				isExist = !biz.isExist(accTimeSeg);
			}
		}
		else 
			{
			isExist = !biz.isExist(accTimeSeg);
			}
		
		writerRetResult(isExist);
		return null;
	}
	
	/**
	 * 取得所有的时间段数据，用于需要时间段选择组件。
	 */
	public String getAllJsonData() {
		try {
			// Segments are fetched ordered by id, and each one becomes an object with timeSegId
			// and timeSegName. A JSONException is rethrown unchecked.
			List<AccTimeSeg> accTimeSegList = biz.getAll("id",true);
			JSONArray jsonArray = new JSONArray();
			for (AccTimeSeg timeSeg : accTimeSegList) {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("timeSegId", timeSeg.getId());
				jsonObject.put("timeSegName", timeSeg.getName());
				jsonArray.put(jsonObject);
			}
			printWriter(jsonArray);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		return null;
	}
	
	@Override
	public boolean filterOperateByTimeSeg(Object[] value){
		// Only delegates to the base class.
		return super.filterOperateByTimeSeg(value);
	}
	
	public String dataValid(){
		super.dataValid(accTimeSeg);
		return null;
	}
	
	public AccTimeSeg getAccTimeSeg() {
		return accTimeSeg;
	}

	public void setAccTimeSeg(AccTimeSeg accTimeSeg) {
		this.accTimeSeg = accTimeSeg;
	}
}
