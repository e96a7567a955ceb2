/*
 * Handles the person-limit rule screens by passing the bound accPersonLimit to the injected biz
 * for listing, editing and deleting rules and for adding or removing people, then writing results
 * through CrudAction's writer helpers. delPerson also deletes each removed person's per-zone
 * counters in Redis after the biz call returns. getJsonData and getLevelById prepare lists and
 * page attributes for selection dialogs. getPersonLimitDetail turns a rule's validity settings
 * into display text.
 */
package com.zk.acc.web;

import com.zk.acc.biz.IAccPersonLimitBiz;
import com.zk.acc.entity.AccPersonLimit;
import com.zk.acc.util.AccConstUtil;
import com.zk.acc.util.AccRedisUtil;
import com.zk.common.aop.annotation.LogDB;
import com.zk.common.aop.annotation.LogDBItem;
import com.zk.common.aop.annotation.LogOperateObject;
import com.zk.common.aop.annotation.LogRequest;
import com.zk.common.util.ConverterUtil;
import com.zk.common.util.EnvironmentUtil;
import com.zk.common.util.PageUtil;
import com.zk.common.web.CrudAction;
import com.zk.pers.entity.PersPerson;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

@Scope("prototype")
@Controller
@LogOperateObject("${acc_personLimit_zoneProperty}")
public class AccPersonLimitAction extends CrudAction<AccPersonLimit, IAccPersonLimitBiz>{
	
	/**
	 * Rule that edit, addPerson and isExistName act on; getAll copies it into the inherited entity
	 * before listing.
	 */
	private AccPersonLimit accPersonLimit = new AccPersonLimit();
	private PersPerson person = new PersPerson();

	@Override
	public String getAll() {
		// The inherited getAll works on entity, so it must point at the bound rule first.
		entity = accPersonLimit;
		return super.getAll();
	}
	@LogRequest(requestParams="accPersonLimit.name")
	public String edit() {	//编辑新增
		// biz.edit handles both new and existing rules; retStr and msgStr are inherited and
		// written back unchanged here.
		biz.edit(accPersonLimit);
        writerRetResult(retStr,msgStr);
		return null;	
	}
	@LogDB(items = {
			@LogDBItem(idsNameInReq="accRuleIds", entityClass="AccPersonLimit", entityFields="name") })
	public String del(){
	  // accRuleIds is the same parameter the LogDB annotation reads to record the deleted rule
	  // names.
	  String delIds = request.getParameter("accRuleIds");
	  biz.del(delIds);
	  writerRetResult(retStr,msgStr);
	  return null;
	}
	@LogDB(items = {
			@LogDBItem(idsNameInReq="accPersonLimit.id", entityClass="AccPersonLimit", entityFields="name"),
			@LogDBItem(idsNameInReq="personIds", entityClass="AccPerson", entityFields={"person.pin", "person.name"})
	})
	public String addPerson(){
	  String personIds = request.getParameter("personIds");
	  String deptIds = request.getParameter("deptIds");
	  biz.addPerson(accPersonLimit, personIds, deptIds);
      writerRetResult(retStr,msgStr);
    	  
	  return null;
	}
	
	/**
	 * For each person id, deletes every key matching AVAILABILITY_PERSON_<id>_ZONE_*_COUNT and
	 * ..._DATE, so all zones are cleared. For id 12 the first pattern is
	 * "AVAILABILITY_PERSON_12_ZONE_*_COUNT". An empty list deletes nothing.
	 */
	private void clearState(List<String> personList){
	  for(String personId: personList){
	    Set<String> countKeys = AccRedisUtil.keys(String.format("AVAILABILITY_PERSON_%s_ZONE_%s_COUNT", personId, "*"));
	    for(String key : countKeys){
	      AccRedisUtil.del(key);
	    }
	    
	    Set<String> dateKeys = AccRedisUtil.keys(String.format("AVAILABILITY_PERSON_%s_ZONE_%s_DATE", personId, "*"));
        for(String key : dateKeys){
          AccRedisUtil.del(key);
        }
	  }
	}
    @LogDB(items = {
            @LogDBItem(idsNameInReq="accPersonIds", entityClass="AccPerson", entityFields={"person.pin", "person.name"})
    })
	public String delPerson() throws Exception{
	  String ruleId = request.getParameter("objId");
	  String personIds = request.getParameter("accPersonIds");
	  biz.delPerson(ruleId,personIds);
	  // Runs only after biz.delPerson returns without throwing; "3,7" clears state for ids 3 and
	  // 7.
	  clearState(Arrays.asList(personIds.split(",")));
	  // Reports "ok" whatever retStr held before.
	  retStr = "ok";
	  writerRetResult(retStr,msgStr);
      return null;
	}
	
	public String getById() {		//编辑新增时显示页面
		// id is the inherited request field.
		AccPersonLimit tempAccPersonLimit = biz.get(id);
		request.setAttribute("tempAccPersonLimit",tempAccPersonLimit);
		request.setAttribute("editPage",true);
		return "editPage";
	}
	
	@SuppressWarnings("unchecked")
	public String getJsonData() {
	  try{
	    String tempZoneId = request.getParameter("tempZoneId");
	    String tempRuleId = request.getParameter("tempRuleId");
	    // Missing or empty temp ids become "0", which means "not given" below.
	    tempZoneId = (tempZoneId!=null&&!"".equals(tempZoneId))?tempZoneId:"0";
        tempRuleId = (tempRuleId!=null&&!"".equals(tempRuleId))?tempRuleId:"0";
	    // Unlike the temp ids, these default only on an empty string; an absent parameter stays
	    // null.
	    String zoneId  = "".equals(request.getParameter("zoneId"))?"0":request.getParameter("zoneId");
        String ruleId  = "".equals(request.getParameter("ruleId"))?"0":request.getParameter("ruleId");
        // A nonzero tempRuleId overrides ruleId: ruleId "5" with tempRuleId "9" gives "9".
        ruleId  = tempRuleId.equals("0")?ruleId:tempRuleId;
        List<Object> personLimitIdList = (List<Object>)biz.getAccPersonId(zoneId,ruleId,tempZoneId);
        // Appending 0 means the id list handed to the next query is never empty.
        personLimitIdList.add(0);
		List<?> resourceList = biz.getPersonLimitByLimitId(personLimitIdList);
        
        response.setCharacterEncoding("UTF-8");
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject;
        for(Object personLimit:resourceList){
            jsonObject = new JSONObject();
            jsonObject.put("id",((AccPersonLimit)personLimit).getId());
            jsonObject.put("name",((AccPersonLimit)personLimit).getName());
            jsonObject.put("remark",((AccPersonLimit)personLimit).getRemark());
            jsonArray.put(jsonObject);
        }
        printWriter(jsonArray);
	    
	  }catch(Exception e){
		printWriter("false");  
	  }
      return null;
	}
	public String getLevelById() throws Exception{
	  String type = request.getParameter("type");
	  List<?> personIds = biz.getPersonLimit();
	  // With no ids from the biz, the filter falls back to AccConstUtil.FILTER_PERSON_IDS;
	  // otherwise the ids are joined by ConverterUtil.
	  request.setAttribute("filterPersonIds",personIds.size()>0?ConverterUtil.collConvertStr(personIds):AccConstUtil.FILTER_PERSON_IDS.toString());
	  request.setAttribute("id",request.getParameter("id"));
	  // type is dereferenced, so it must be sent; any value other than "ruleOpen" selects the
	  // "person" view.
	  if(type.equals("ruleOpen")){
	    request.setAttribute("editPage",true);
	    return "ruleOpen";
	  } else{
		return "person";  
	  }
	}
	/**
	 * With a name parameter, the biz check runs only when the bound name differs from it, and
	 * otherwise isExist keeps its current value. Without it, the name counts as free when
	 * findUniqueBy finds no rule.
	 */
	public void isExistName() {
		if (request.getParameter("name") != null) {
			if (!accPersonLimit.getName().equals(request.getParameter("name"))) {
				isExist = !biz.isExist(accPersonLimit);
			}
		} else {
			isExist = biz.findUniqueBy("name", accPersonLimit.getName()) == null;
		}
		writerRetResult(isExist);
	}

	/**
	 * validType 3 gives times, 2 days, 1 an expiry date, and anything else "". Example: validType
	 * 2 and validDays 30 give "30 " followed by the translated days word. id must print as an
	 * integer.
	 */
	@SuppressWarnings("deprecation")
	public String getPersonLimitDetail(Object id,HttpServletRequest request) {
    	String ret = "";
    	AccPersonLimit accPersonLimit = biz.get(Integer.parseInt(id.toString()));
		if(accPersonLimit!=null){
			if(accPersonLimit.getValidType().toString().equals("3")){
				ret=accPersonLimit.getValidTimes()+" "+PageUtil.i18n("${common_times}");
			}else if(accPersonLimit.getValidType().toString().equals("2")){
				ret=accPersonLimit.getValidDays()+" "+PageUtil.i18n("${common_days}");
			}else if(accPersonLimit.getValidType().toString().equals("1")){
				ret = PageUtil.i18n("${acc_personLimit_userDateTo}")+" "+EnvironmentUtil.fmtLongDate(accPersonLimit.getValidDate());
			}
    	}	
		return ret;
    }

	public PersPerson getPerson() {
		return person;
	}

	public void setPerson(PersPerson person) {
		this.person = person;
	}


	public AccPersonLimit getAccPersonLimit() {
		return accPersonLimit;
	}

	
	public void setAccPersonLimit(AccPersonLimit accPersonLimit) {
		this.accPersonLimit = accPersonLimit;
	}


}
