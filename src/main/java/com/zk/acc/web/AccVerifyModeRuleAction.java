/*
 * Serves the pages and JSON endpoints for verification-mode rules: listing, saving, deleting,
 * uniqueness checks, and attaching doors to or detaching them from a rule. The form object
 * accVerifyModeRule, exposed through its getter and setter, is what getAll, edit and isExist hand
 * to the business layer; the other handlers read raw request parameters or the inherited id. Most
 * handlers write a result or JSON straight to the response and return null. Only getById and
 * filterDoor fill request attributes and return a view name ("editPage", "addDoor").
 */
package com.zk.acc.web;

import com.zk.acc.biz.IAccTimeSegBiz;
import com.zk.acc.biz.IAccVerifyModeRuleBiz;
import com.zk.acc.entity.AccTimeSeg;
import com.zk.acc.entity.AccVerifyModeRule;
import com.zk.base.util.BaseBeanOperateUtil;
import com.zk.common.aop.annotation.LogDB;
import com.zk.common.aop.annotation.LogDBItem;
import com.zk.common.aop.annotation.LogRequest;
import com.zk.common.util.Validator;
import com.zk.common.web.CrudAction;

import org.apache.commons.lang.StringUtils;
import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

/**
 * 认证模式组
 * 
 */
@Controller
@Scope("prototype")
public class AccVerifyModeRuleAction extends CrudAction<AccVerifyModeRule, IAccVerifyModeRuleBiz> {
	//依赖的业务类
	@Autowired
	private IAccTimeSegBiz accTimeSegBiz;
	//表单对象
	private AccVerifyModeRule accVerifyModeRule = new AccVerifyModeRule();
	
	/**
	 * 认证模式组列表
	 */
	@Override
	public String getAll() {
		// Puts the form object into the inherited entity field before delegating, so the inherited
		// listing works on this rule object.
		entity = accVerifyModeRule;
		return super.getAll();
	}
	
	/**
	 * 保存事件
	 */
	@LogRequest(requestParams="accVerifyModeRule.name")
	public String edit(){
		// For an existing rule, the door and person sets are copied from the stored record first.
		// This way saving the form keeps the rule's current associations instead of whatever sets
		// the form object holds.
		if (accVerifyModeRule.getId() != null){
			AccVerifyModeRule oldAccVerifyModeRule = biz.get(accVerifyModeRule.getId());
			accVerifyModeRule.setDoorSet(oldAccVerifyModeRule.getDoorSet());
			accVerifyModeRule.setPersonSet(oldAccVerifyModeRule.getPersonSet());
		}
		biz.edit(accVerifyModeRule);
		writerRetResult(retStr, msgStr);
		return null;
	}
	
	/**
	 * 删除事件
	 */
	@LogDB(items=@LogDBItem(idsNameInReq="leftIds",entityClass="AccVerifyModeRule",entityFields="name"))
	public String del(){
		// The ids come from the "leftIds" parameter, the same name the @LogDB item reads, not from
		// the inherited ids field.
		String ids = request.getParameter("leftIds");
		biz.del(ids);
		writerRetResult(retStr, msgStr);
		return null;
	}
	
	public String getById(){
		// Loads by the inherited id and exposes the rule as "tempAccVerifyModeRule", with
		// editPage=true, to the "editPage" view.
		AccVerifyModeRule accVerifyModeRule = biz.get(id);
		request.setAttribute("tempAccVerifyModeRule", accVerifyModeRule);
		request.setAttribute("editPage", true);
		return "editPage";
	}
	
	/**
	 * 获取时间段的JSON字符，排除规则使用的时间段
	 * @return
	 */
	public String getTimeSegJSONWithoutRule(){
		String id = request.getParameter("id");
		// A missing or blank id becomes "-1", so the business call always receives an id string.
		if (StringUtils.isBlank(id)){
			id = "-1";
		}
		JSONArray jsonArray = biz.getTimeSegJSONWithoutRule(id);
		printWriter(jsonArray);
		return null;
	}
	
	/**
	 * 根据ID获取时间段
	 * @return
	 */
	public String getTimeSegById(){
		String id = request.getParameter("id");
		// 查找时间段
		AccTimeSeg accTimeSeg = accTimeSegBiz.get(Integer.parseInt(id));
		JSONObject json = BaseBeanOperateUtil.beanToJson(accTimeSeg);
		printWriter(json);
		return null;
	}
	
	/**
	 * 获取认证方式
	 * @return
	 */
	public String getVerifyMode(){
		JSONObject obj = biz.getVerifyMode();
		printWriter(obj);
		return null;
	}
	
	public String isExist(){
		// Writes the negation of biz.isExist, so true in the response means no matching rule was
		// found.
		isExist = !biz.isExist(accVerifyModeRule);
		writerRetResult(isExist);
		return null;
	}
	
	/**
	 * 筛选门
	 * @return
	 */
	public String filterDoor(){
		// Gives the "addDoor" view the rule id and the door ids returned by getFilterDoorId for
		// that rule.
		String filterDoorIds = biz.getFilterDoorId(id);
		request.setAttribute("ruleId", id);
		request.setAttribute("filterDoorIds", filterDoorIds);
		return "addDoor";
	}
	
	@LogDB(items={@LogDBItem(idsNameInReq="doorIds",entityClass="AccDoor",entityFields="name"),
			@LogDBItem(idsNameInReq="ruleId",entityClass="AccVerifyModeRule",entityFields="name")})
	public String addDoor(){
		String ruleId = request.getParameter("ruleId");
		String doorIds = request.getParameter("doorIds");
		// Doors are added only when doorIds passes Validator.isNotNull; the result is written
		// either way. delDoor below has no such check.
		if (Validator.isNotNull(doorIds)){
			biz.addDoor(ruleId, doorIds);
		}
		writerRetResult(retStr, msgStr);
		return null;
	}
	
	@LogDB(items={@LogDBItem(idsNameInReq="doorIds",entityClass="AccDoor",entityFields="name"),
			@LogDBItem(idsNameInReq="ruleId",entityClass="AccVerifyModeRule",entityFields="name")})
	public String delDoor(){
		String ruleId = request.getParameter("ruleId");
		String doorIds = request.getParameter("doorIds");
		biz.delDoor(ruleId, doorIds);
		writerRetResult(retStr, msgStr);
		return null;
	}

	/* getter and setter */
	public AccVerifyModeRule getAccVerifyModeRule() {
		return accVerifyModeRule;
	}

	public void setAccVerifyModeRule(AccVerifyModeRule accVerifyModeRule) {
		this.accVerifyModeRule = accVerifyModeRule;
	}
}
