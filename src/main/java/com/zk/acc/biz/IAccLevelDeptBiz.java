/*
 * Declares the business contract for AccLevelDept records on top of ILevelDeptBiz, adding
 * operations that take department and level identifiers as strings, plus one lookup that returns
 * an Integer-keyed map.
 */
package com.zk.acc.biz;

import com.zk.acc.entity.AccLevelDept;
import com.zk.bll.biz.ILevelDeptBiz;

import java.util.Map;

public interface IAccLevelDeptBiz extends ILevelDeptBiz<AccLevelDept>{
	
	
	void immeUpateDeptLevel(String oldLevelDeptId ,String levelId);
	
	void immeDelDeptLevel(String deptId ,String levelId);
	void setDeptLinkLevel(String deptId ,String levelId ,String dept);
	
	/**
	 * @Description: 根据传入部门id,查询该部门下的所有权限
	 * @param deptId
	 * @return
	 * Map<Integer,String>
	 */
	Map<Integer, String> getLevelListByDept(String deptId);
}
