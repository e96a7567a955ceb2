/*
 * Lists, exports, adds and removes the persons recorded inside zones, and lists the readers that
 * lead into a zone. getAll and export both narrow results by a zone id taken from the request and
 * append only its parsed integer form to HQL. export assembles its HQL, widens it with
 * ExportUtil.packageHQL, loads the rows and passes them to exportNew along with an options map of
 * table title, columns, request and response. addPerson takes explicit person ids or falls back to
 * the persons of chosen departments, and records each one separately.
 */
package com.zk.acc.web;

import com.zk.acc.biz.IAccReaderZoneBiz;
import com.zk.acc.biz.IAccZoneBiz;
import com.zk.acc.biz.IAccZonePersonBiz;
import com.zk.acc.entity.AccReaderZone;
import com.zk.acc.entity.AccZone;
import com.zk.acc.entity.AccZonePerson;
import com.zk.base.util.BaseStringUtil;
import com.zk.base.util.JSONObjectUtil;
import com.zk.common.aop.annotation.LogDB;
import com.zk.common.aop.annotation.LogDBItem;
import com.zk.common.aop.annotation.LogProp;
import com.zk.common.aop.annotation.LogRequest;
import com.zk.common.util.ExportUtil;
import com.zk.common.util.PageUtil;
import com.zk.common.web.ExportCrudAction;
import com.zk.pers.biz.IPersDepartmentBiz;
import com.zk.pers.util.PersPersonUtil;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

/**
 * 内部区域统计
 * 
 */
@Controller
@Scope("prototype")
public class AccZoneInsideAction extends ExportCrudAction<AccZonePerson, IAccZonePersonBiz> {
	//表单对象
	private AccZonePerson accZonePerson = new AccZonePerson();
	
	//依赖的业务类
	@Autowired
	private IAccZoneBiz accZoneBiz;
	@Autowired
	private IAccReaderZoneBiz accReaderZoneBiz;
	@Autowired
	private IPersDepartmentBiz persDepartmentBiz;
	
	
	/**
	 * 内部区域统计列表
	 */
	@Override
	public String getAll() {
		String zoneId = request.getParameter("zoneId");
		// The zone filter applies only to a non-empty value other than "parent" with no
		// underscore. For example, "12" adds " and e.zoneId=12", while "parent" or "3_1" adds
		// nothing. The inherited listing writes its own output, so null is returned.
		if(zoneId!=null && !"".equals(zoneId) && !"parent".equals(zoneId) && !zoneId.contains("_")){
			pager.putConnectHql(String.format(" and e.zoneId=%s", Integer.parseInt(zoneId)));
		}
		entity = accZonePerson;
		super.getAll();
		return null;
	}
	/**
	 * 获取全部区域人员数量
	 * @return
	 */
	public String getAllZonePersonCount(){
		JSONArray ret = biz.getAllZonePersonCount();
		printWriter(ret);
		return null;
	}
	
	/**
	 * 删除按钮
	 */
	@LogRequest(requestParams="ids")
	public String delPerson(){
		biz.delPerson(ids);
		writerRetResult(retStr, msgStr);
		return null;
	}
	
	@LogProp
	public String export() {
		try {
			String queryConditions = request.getParameter("queryConditions");
			String hql = "from AccZonePerson e where 1=1";
			List<String> params = new ArrayList<String>();
			// "zoneId" is handed to ExportUtil.packageHQL together with the query conditions.
			params.add("zoneId");
			String zoneId = "";
			String treeId = request.getParameter("treeId");
			AccZone zone = null;
			// The zone id is cut from treeId between "&zoneId=" and the next "&". For example,
			// "a=1&zoneId=5&b=2" gives "5", and "a=1&zoneId=7" gives "7".
			if(treeId.contains("&zoneId=")){
				String temp = treeId.split("&zoneId=")[1];
				if(temp.contains("&")){
					zoneId = temp.split("&")[0];
				}else{
					zoneId = temp;
				}
				if(StringUtils.isNotBlank(zoneId)&&!zoneId.equals("parent")){
					// 只拼接解析后的数字，防止HQL注入
					hql += " and e.zoneId = "+Integer.parseInt(zoneId);
					zone = accZoneBiz.get(Integer.parseInt(zoneId));
				}
			}
			hql = ExportUtil.packageHQL(queryConditions, params, hql);
			// For a concrete zone, e.zoneId is put first in the ordering. For example, "... order
			// by e.name" becomes "... order by e.zoneId, e.name".
			if(hql.contains("order by") && StringUtils.isNotBlank(zoneId)  && !zoneId.equals("parent")){
				hql = hql.split("order by")[0]+"order by e.zoneId,"+hql.split("order by")[1];
			}
			List<AccZonePerson> zonePersonList = getDataSource(hql);
			Map<String, Object> other = new HashMap<String, Object>();

			// The title is the localized total-people label plus the row count, for example "Total
			// 8". With a known zone it becomes "ZoneName(Total 8)".
			String tableName = PageUtil.i18n("${acc_zoneInside_totalPeople}") + " " + zonePersonList.size();
			if(zone!=null){
				tableName = zone.getName()+"("+tableName+")";
			}
			other.put("tableName", tableName);
			JSONObject jsonColumn = null;
			// Without jsonColumn, the export is marked failed with code "400", but execution
			// continues. The parse below then fails, which only resets msgStr and leaves
			// jsonColumn null.
			if (request.getParameter("jsonColumn")==null || "".equals(request.getParameter("jsonColumn"))) {
				exportResult = 2;
				retStr = "400";
				msgStr = (String) request.getSession().getAttribute("common_report_columnError");
			}
			try {
				jsonColumn = new JSONObject(request.getParameter("jsonColumn"));
			} catch (Exception e) {
				msgStr = (String) request.getSession().getAttribute("common_report_columnError");
			}
			other.put("jsonColumn", jsonColumn);
			other.put("response", response);
			other.put("request", request);
			other.put("exportType", "common");

			Map<String, String> fieldConstraint = new HashMap<String, String>();
			// lastAccessTime is tagged "dateLong" for the exporter; the content-conversion map is
			// left empty.
			fieldConstraint.put("lastAccessTime", "dateLong");
			other.put("fieldConstraint", fieldConstraint);
			
			Map<String, List<String>> converContent = new HashMap<String, List<String>>();
			other.put("contentConver", converContent);

			return exportNew(zonePersonList, null, null, other);
		} catch (Exception e) {
			// Any failure marks the export failed, logs it and rethrows it unchecked.
			exportResult = 2;
			logger.error("acczone export exception:", e);
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * 筛选区域人员
	 * @return
	 */
	public String filterZonePeron(){	
		// The ids from getPersonIdInZone are joined with commas for the "addPerson" view to filter
		// out.
		String filterPersonIds = BaseStringUtil.join(biz.getPersonIdInZone(),",");
		request.setAttribute("filterPersonIds", filterPersonIds);
		request.setAttribute("editPage", true);
		return "addPerson";
	}
	
	/**
	 * 添加区域人员
	 */
	@LogDB(items={
			@LogDBItem(idsNameInReq="personIds",entityClass="PersPerson",entityFields={"pin","name"}),
			@LogDBItem(idsNameInReq="zoneId",entityClass="AccZone",entityFields={"name"}),
			@LogDBItem(idsNameInReq="lastAccessReaderId",entityClass="AccReader",entityFields={"name"})
	})
	public void addPerson(){
		String personIds = request.getParameter("personIds");
		// zoneId and lastAccessReaderId are required; Integer.parseInt throws if either is missing
		// or non-numeric.
		Integer zoneId = Integer.parseInt(request.getParameter("zoneId"));
		Integer lastAccessReaderId = Integer.parseInt(request.getParameter("lastAccessReaderId"));
		// With no explicit person ids, persons are looked up from the "personWithDeptIds"
		// departments using the "accPerson" scope.
		if(StringUtils.isBlank(personIds)){
			String deptIds =request.getParameter("personWithDeptIds");
			personIds = persDepartmentBiz.getPersonByDept(deptIds, "accPerson");
		}
		if(StringUtils.isNotBlank(personIds)){
			// Each person is added separately with the same zone and reader and a new timestamp
			// taken per call.
			List<String> personArrayIds = PersPersonUtil.cutToArray(personIds);
			int total = personArrayIds.size();
			for(int i=0;i<total;i++){
				biz.addPerson(personArrayIds.get(i), zoneId, lastAccessReaderId, new Timestamp(new Date().getTime()));
			}
		}
		writerRetResult(retStr, msgStr);
	}
	
	/**
	 * 提供区域ID获取关联的读卡器
	 */
	public void getReaderZoneJsonByToZoneId(){
		Integer zoneId = Integer.parseInt(request.getParameter("zoneId"));
		// Finds reader-zone links whose accZoneTo is this zone and emits each link's reader as
		// {readerId, name}.
		List<AccReaderZone> readerZoneList = accReaderZoneBiz.findBy("accZoneTo.id", zoneId);
		JSONArray jsonArray = new JSONArray();
		for(AccReaderZone tempReaderZone : readerZoneList){
			JSONObject jsonObject = new JSONObject();
			JSONObjectUtil.setToJson(jsonObject, "readerId", tempReaderZone.getAccReader().getId());
			JSONObjectUtil.setToJson(jsonObject, "name", tempReaderZone.getAccReader().getName());
			jsonArray.put(jsonObject);
		}
		printWriter(jsonArray);
	}
	
	/* getter and setter */
	public AccZonePerson getAccZonePerson() {
		return accZonePerson;
	}

	public void setAccZonePerson(AccZonePerson accZonePerson) {
		this.accZonePerson = accZonePerson;
	}
	
}
