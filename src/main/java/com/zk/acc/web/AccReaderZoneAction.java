/*
 * Serves web requests for reader zones: listing, saving, deleting, loading the edit form, adding
 * readers to a zone, and checks whose results go back as JSON or result codes. The accReaderZone
 * field is bound from request parameters. It serves as the list entity, the object to save and the
 * target zone when readers are added. Each LogDB annotation names the request parameter holding
 * the ids and the entity field recorded for the operation. The zone biz does the work, and methods
 * that write to the response return null.
 */
package com.zk.acc.web;

import com.zk.acc.biz.IAccReaderZoneBiz;
import com.zk.acc.entity.AccReaderZone;
import com.zk.common.aop.annotation.LogDB;
import com.zk.common.aop.annotation.LogDBItem;
import com.zk.common.util.Validator;
import com.zk.common.web.CrudAction;

import java.util.List;

import org.codehaus.jettison.json.JSONArray;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

/**
 * 描述：门禁读头区域
 */
@Controller
@Scope("prototype")
public class AccReaderZoneAction extends CrudAction<AccReaderZone, IAccReaderZoneBiz> {
	
	private AccReaderZone accReaderZone = new AccReaderZone();

	@SuppressWarnings("unchecked")
	@Override
	public String getAll() {
		entity = accReaderZone;
		return super.getAll();
	}

	@LogDB(items=@LogDBItem(idsNameInReq="accReaderZone.accReader.id",entityClass="AccReader",entityFields="name"))
	public String edit() {
		biz.edit(accReaderZone);
		writerRetResult(retStr, msgStr);
		return null;
	}
	
	@LogDB(items=@LogDBItem(idsNameInReq="ids",entityClass="AccReaderZone",entityFields="accReader.name"))
	public String del() {
		biz.del(ids);
		writerRetResult(retStr, msgStr);
		return null;
	}

	public String getById() {
		// id is required; parseInt throws when it is absent or not numeric.
		int id = Integer.parseInt(request.getParameter("id"));
		AccReaderZone tempAccReaderZone = biz.get(id);
		request.setAttribute("tempAccReaderZone", tempAccReaderZone);
		request.setAttribute("editPage", true);
		return "editPage";
	}
	
	public String getAccDoorByZone() {
		JSONArray jsonArray = new JSONArray();
		// Without zoneId an empty JSON array is written.
		if (request.getParameter("zoneId")!= null) {
			Integer zoneId = Integer.parseInt(request.getParameter("zoneId"));
			jsonArray = biz.getDoorNameByZoneId(zoneId);
		}
		printWriter(jsonArray);
		return null;
	}
	
	public String getAllRecordId() {
		String idsStr = biz.getReaderIdWithReaderZone();
		printWriter(idsStr);
		return null;
	}

	public String checkReaderRefer() {
		// idsArr is an inherited field. The biz call returns nothing, so the response carries
		// whatever retStr and msgStr hold afterwards.
		biz.checkReaderRefer(idsArr);
        writerRetResult(retStr, msgStr);
		return null;
	}

	public String checkDevIssueVerify() {
		String zoneId = request.getParameter("zoneId");
		String opType = request.getParameter("opType");
		// A non-empty id string from the biz changes the code to 500, and the ids are still sent
		// as data.
		String ids = biz.checkDevIssueVerify(Integer.parseInt(zoneId), opType);
		if (ids.length() > 0) {
			retStr = "500";
		}
		writerRetData(retStr, msgStr, ids);
		return null;
	}

	public String getReadersInfo() {
		// The biz's filter ids reach the opAccReadersZone view as filterReaderIds.
		String filterReaderIds = biz.getFilterReaderId();
		request.setAttribute("filterReaderIds", filterReaderIds);
		return "opAccReadersZone";
	}
	
	@LogDB(items=@LogDBItem(idsNameInReq="addAccReaderIds",entityClass="AccReader",entityFields="name"))
	public String addReaders() {
		// addAccReaderIds is passed on as the raw string, and the bound accReaderZone supplies the
		// target zone.
		String accReaderIds = request.getParameter("addAccReaderIds");
		biz.addReaders(accReaderIds,accReaderZone);
        writerRetResult(retStr, msgStr);
		return null;
	}

	public String getAllJsonData() {
		JSONArray jsonArray = biz.getAllJsonData();
		printWriter(jsonArray);
		return null;
	}

	public String checkDevsVerify() {
		// Code 400 means no zones exist and 500 means the biz returned ids. Otherwise retStr keeps
		// its inherited value and ids stays empty.
		List<AccReaderZone> accReaderZones = biz.getAll();
		String ids = "";
		if(Validator.isNull(accReaderZones)){
			retStr = "400";
		}else{
		    ids = biz.checkDevsVerify();
			if (ids.length() > 0) {
				retStr = "500";
			}
		}
		writerRetData(retStr, msgStr, ids);
		return null;
	}
	
	public AccReaderZone getAccReaderZone() {
		return accReaderZone;
	}

	public void setAccReaderZone(AccReaderZone accReaderZone) {
		this.accReaderZone = accReaderZone;
	}

}
