/*
 * Prototype-scoped controller for area occupancy limits: Spring makes a new instance per request,
 * so the form object bound from request parameters is never shared. It lists the limits into the
 * request, and passes edits, deletions and name checks to the biz layer, which does the work.
 */
package com.zk.acc.web;

import com.zk.acc.biz.IAccOccupancyBiz;
import com.zk.acc.entity.AccOccupancy;
import com.zk.common.aop.annotation.LogDB;
import com.zk.common.aop.annotation.LogDBItem;
import com.zk.common.aop.annotation.LogRequest;
import com.zk.common.web.CrudAction;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

/**
 * 区域人数限制
 */
@Controller
@Scope("prototype")
public class AccOccupancyAction extends CrudAction<AccOccupancy, IAccOccupancyBiz> {
	//表单对象
	private AccOccupancy accOccupancy = new AccOccupancy();

	/**
	 * 人数限制列表页面: the limits in the request as "accOccupancyList"
	 */
	public String list() {
		request.setAttribute("accOccupancyList", biz.getAll("id", true));
		return "listAccOccupancy";
	}

	@Override
	public String getAll() {
		// The form object becomes the inherited entity before the inherited getAll runs, so that
		// method works on the request's values.
		entity = accOccupancy;
		return super.getAll();
	}

	/**
	 * 编辑按钮
	 */
	@LogRequest(requestParams="accOccupancy.name")
	public String edit() {
		biz.edit(accOccupancy);
		// The result goes out through writerRetResult, so no view name is returned.
		writerRetResult(retStr, msgStr);
		return null;
	}

	@LogDB(items=@LogDBItem(idsNameInReq="ids",entityClass="AccOccupancy",entityFields="name"))
	public String del() {
		biz.del(idsArr);
		writerRetResult(retStr, msgStr);
		return null;
	}

	/**
	 * 验证名称是否存在: true when no other limit has the name
	 */
	public String isExist() {
		return isExist(accOccupancy);
	}

	//GETTER and SETTER
	public AccOccupancy getAccOccupancy() {
		return accOccupancy;
	}

	public void setAccOccupancy(AccOccupancy accOccupancy) {
		this.accOccupancy = accOccupancy;
	}
}
