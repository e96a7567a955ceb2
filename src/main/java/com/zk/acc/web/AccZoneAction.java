/*
 * Manages access zones: listing, saving, deleting, uniqueness checks for name and code, and JSON
 * feeds for zone pickers and zone trees. getAll, edit and the validate methods work on the accZone
 * form object exposed by its getter and setter. getById and del use the inherited id and ids
 * fields. filterOperateByCode is a row callback that returns false for rows whose first value is
 * "1".
 */
package com.zk.acc.web;

import com.zk.acc.biz.IAccZoneBiz;
import com.zk.acc.entity.AccZone;
import com.zk.common.aop.annotation.LogDB;
import com.zk.common.aop.annotation.LogDBItem;
import com.zk.common.aop.annotation.LogRequest;
import com.zk.common.util.Validator;
import com.zk.common.web.CrudAction;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

/**
 * 区域定义
 * 
 */
@Controller
@Scope("prototype")
public class AccZoneAction extends CrudAction<AccZone, IAccZoneBiz> {
	//表单对象
	private AccZone accZone = new AccZone();
	
	/**
	 * 区域列表
	 */
	@Override
	public String getAll() {
		// Puts the form object into the inherited entity field before the inherited listing runs.
		entity = accZone;
		return super.getAll();
	}
	
	/**
	 * 编辑按钮
	 */
	@LogRequest(requestParams="accZone.name")
	public String edit(){
		biz.edit(accZone);
		writerRetResult(retStr, msgStr);
		return null;
	}
	
	public String getById(){
		AccZone tempAccZone = biz.get(id);
		request.setAttribute("tempAccZone", tempAccZone);
		request.setAttribute("editPage", true);
		return "editPage";
	}
	
	@LogDB(items=@LogDBItem(idsNameInReq="ids",entityClass="AccZone",entityFields="name"))
	public String del(){
		// Deletes by the inherited ids field; its name matches the "ids" parameter that @LogDB
		// records.
		biz.del(ids);
		writerRetResult(retStr, msgStr);
		return null;
	}
	
	/**
	 * 获取所有区域数据。结构为JSON数据格式。可过滤外部区域
	 * @return
	 */
	public String getAllJsonData(){
		try{
			//内部区域
			List<AccZone> zoneList = new ArrayList<AccZone>();
			// Any value of "zoneExpOutside" that passes Validator.isNotNull switches to
			// biz.getZoneExpOutside; otherwise every zone is loaded, sorted by "id".
			if(Validator.isNotNull(request.getParameter("zoneExpOutside"))){
				zoneList = biz.getZoneExpOutside();
			}else{//所有区域
				zoneList = biz.getAll("id", true); 
			}
			// 組裝JSON數據
			JSONArray jsonArray = new JSONArray();
			for (AccZone tempZone : zoneList) {
				// Each zone becomes {zoneId, code, name} in the array.
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("zoneId", tempZone.getId());
				jsonObject.put("code", tempZone.getCode());
				jsonObject.put("name", tempZone.getName());
				jsonArray.put(jsonObject);
			}
			printWriter(jsonArray);
			return null;
		}catch (Exception e) {
			// Any failure, including a JSONException from put, is rethrown unchecked.
			throw new RuntimeException(e);
		}
	}
	
	
	/**
	 *  根据区域获取关联的规则
	 * @return
	 * @throws Exception 
	 */
	public String getRulesFromZone() throws Exception{
		JSONArray jsonArray = new JSONArray();
		String id = request.getParameter("zoneId");
		// Without a zoneId parameter the response is an empty array; a non-numeric value throws
		// NumberFormatException.
		if(id != null){
		 	jsonArray = biz.getRulesFromZone(Integer.parseInt(id));
		}
		printWriter(jsonArray);
		return null;
	}
	
	/**
	 * 获取区域树的Json结构数据
	 * 
	 * @return
	 */
	public String getZoneTreeJSON() {
		String zoneId = request.getParameter("id");
		String filterId = request.getParameter("filterId");
		String parentNode = request.getParameter("parentNode");
		// Always passed as an empty string from this handler.
		String readerZoneId = "";	//默认区域ID
		// Both flags are true whenever their parameter is present, whatever its value.
		boolean isCountPerson = Validator.isNotNull(request.getParameter("isCountPerson"));
		boolean hiddenInitZone = Validator.isNotNull(request.getParameter("hiddenInitZone"));
		JSONObject jsonObj = biz.getZoneTreeJSON(zoneId, filterId, parentNode, readerZoneId, isCountPerson, hiddenInitZone);
		printWriter(jsonObj);
		return null;
	}
	
	/**
	 * 验证区域名称是否存在
	 * @return
	 */
	public String validateZoneName(){
		// If a "name" parameter is sent and equals the bound accZone name (for example both
		// "Lobby"), no lookup runs and the inherited isExist value is written unchanged. If the
		// names differ, or "name" is absent, the result is the negation of biz.isExist.
		if(request.getParameter("name")!=null){
			if(!accZone.getName().equals(request.getParameter("name")))
			{
				isExist = !biz.isExist(accZone);
			}
		}else{
			isExist = !biz.isExist(accZone);
		}
		
		writerRetResult(isExist);
		return null;
	}
	
	/**
	 * 验证区域编码是否存在
	 * @return
	 */
	public String validateZoneCode(){
		// Same rule as validateZoneName, applied to the "code" parameter and accZone's code.
		if(request.getParameter("code")!=null){
			if(!accZone.getCode().equals(request.getParameter("code")))
			{
				isExist = !biz.isExist(accZone);
			}
		}else{
			isExist = !biz.isExist(accZone);
		}
		
		writerRetResult(isExist);
		return null;
	}
	
	// 编码为1的区域不显示操作
	public boolean filterOperateByCode(Object[] objects){
		boolean isShow = true;
		// Compares the string form of the first row value with "1"; any other value keeps
		// operations visible.
		if("1".equals(objects[0].toString())){
			isShow = false;
		}
		return isShow;
	}
	
	//GETTER and SETTER
	public AccZone getAccZone() {
		return accZone;
	}

	public void setAccZone(AccZone accZone) {
		this.accZone = accZone;
	}

}
