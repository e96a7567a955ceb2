/*
 * Handles doors: filtered listing, editing, picking an edit view by device type, name and password
 * checks, JSON feeds (device options, verify modes, door trees) and the pages that select doors
 * for a map, attendance or parking. getAll turns request parameters into HQL fragments on the
 * inherited pager before delegating to the inherited getAll. The bound accDoor is used as the list
 * entity and as input to edit, doorNameExist and checkPwd. accDeviceOptionBiz answers per-device
 * support flags by numeric index for getById and filterDoorForPark.
 */
package com.zk.acc.web;

import com.zk.acc.biz.IAccDeviceOptionBiz;
import com.zk.acc.biz.IAccDoorBiz;
import com.zk.acc.entity.AccDevice;
import com.zk.acc.entity.AccDeviceVerifyMode;
import com.zk.acc.entity.AccDoor;
import com.zk.acc.util.AccDeviceUtil;
import com.zk.auth.util.AuthPermUtil;
import com.zk.base.util.BaseStringUtil;
import com.zk.common.aop.annotation.LogDB;
import com.zk.common.aop.annotation.LogDBItem;
import com.zk.common.aop.annotation.LogRequest;
import com.zk.common.exception.ZKBusinessException;
import com.zk.common.util.PageUtil;
import com.zk.common.util.Validator;
import com.zk.common.web.CrudAction;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

/**
 * 
 * Description: 门处理类，包含对门的基本操作方法
 * 
 */
@Controller
@Scope("prototype")
public class AccDoorAction extends CrudAction<AccDoor, IAccDoorBiz>
{
	/**
	 * Serves as the list entity in getAll and as the door read by edit, doorNameExist and
	 * checkPwd.
	 */
	private AccDoor accDoor = new AccDoor();
	@Autowired private IAccDeviceOptionBiz accDeviceOptionBiz;
	
	/**
	 * 功能说明：查询数据
	 * @return
	 */
	@Override
	public String getAll()
	{
		//按当前用户权限过滤门
		String filterDevice = request.getParameter("filterDevice");
		
		// Only the exact value "true" restricts the list to doors the current user is permitted to
		// see.
		if(filterDevice != null && "true".equals(filterDevice)) {
			pager.putConnectHql(" " + AuthPermUtil.getFilterHqlByUser(AccDoor.class, "e"));
		}
		
		String filterHideId = request.getParameter("filterHideId");
		if(StringUtils.isNotBlank(filterHideId)) {
			// The value is trimmed and parsed as an int, so non-numeric input throws
			// NumberFormatException; the join keeps doors reached through level sets that contain
			// that person.
			pager.putJoinTableHql(" join e.accLevelSet l join l.accPersonSet person with person.id=" + Integer.parseInt(filterHideId.trim()));
		}
		
		String filterIds = request.getParameter("filterIds");	
		//排除给定id的门，只显示启用的门
		if(filterIds!=null) {
			// Runs whenever the parameter is present, even empty: the given ids are excluded and
			// only enabled doors are kept.
			pager.putConnectHql(" and" + PageUtil.processInConnectHql("not in", "e.id", filterIds));
			pager.putConnectHql(" and e.enabled=true ");
		}
		
		String personIds = request.getParameter("findEmpIds");
		if(StringUtils.isNotBlank(personIds)) {
			pager.putConnectHql(" and" + PageUtil.processInConnectHql("in", "e.id", personIds));
		}
	    
		// Uses the blank test rather than the null test above, so filterIds="" still excludes ids
		// at the earlier step but does not trigger this one.
		if(StringUtils.isNotBlank(filterDevice) || StringUtils.isNotBlank(filterHideId) ||
				StringUtils.isNotBlank(filterIds) || StringUtils.isNotBlank(personIds)) {
			List<Integer> doorIdList = biz.getDoorIdAsReader();
			if(Validator.isNotNull(doorIdList)) {
				// Ids from getDoorIdAsReader are joined with commas and excluded as well.
				pager.putConnectHql(" and" + PageUtil.processInConnectHql("not in", "e.id", BaseStringUtil.join(doorIdList, ",")));
			}
		}

		this.entity = accDoor;
		super.getAll();
		return null;
	}
		
	/**
	 * 编辑修改门
	 * @return
	 */
	@LogRequest(requestParams = "accDoor.device.alias/accDoor.name")
	public String edit()
	{
		String applyTo = request.getParameter("applyTo");		
		// applyTo is passed through to biz.edit unchanged.
		biz.edit(accDoor,applyTo);
		writerRetResult(retStr, msgStr);
		return null;
	}
	
	/**
	 * 设备列表里的编辑
	 */
	public String getById(){
		String ret  = "editPage";
		
		AccDoor tempAccDoor = biz.get(Integer.parseInt(request.getParameter("id")));
		// Machine type 301 gives "editPageLock" and 101 gives "editPageACD" plus the masterSlave
		// attribute; type=searchDev is checked last, so it overrides both.
		if(tempAccDoor.getDevice().getMachineType().shortValue() == 301) {
			ret = "editPageLock";
		}
		
		
		if(tempAccDoor.getDevice().getMachineType().shortValue() == 101) {
			
			request.setAttribute("masterSlave", biz.getMasterSlave(tempAccDoor.getDevice().getSn()));
			ret = "editPageACD";
		}
		
		String type = request.getParameter("type");
		if("searchDev".equals(type)) {
			ret = "searchDev";
		}
		request.setAttribute("editPage", true);		
		request.setAttribute("tempAccDoor", tempAccDoor);
		
		
		// Each device function flag is passed to the page as a boolean attribute of the same name.
		boolean delayOpenDoorFunOn = biz.isSupportFun(tempAccDoor.getDevice(),"DelayOpenDoorFunOn");
		request.setAttribute("delayOpenDoorFunOn", delayOpenDoorFunOn);
		boolean userOpenDoorDelayFunOn = biz.isSupportFun(tempAccDoor.getDevice(), "UserOpenDoorDelayFunOn");
		request.setAttribute("userOpenDoorDelayFunOn", userOpenDoorDelayFunOn);
		boolean multiCardInterTimeFunOn = biz.isSupportFun(tempAccDoor.getDevice(), "MultiCardInterTimeFunOn");
		request.setAttribute("multiCardInterTimeFunOn", multiCardInterTimeFunOn);		
				
		// True only when AccDeviceUtil does not treat the device as new.
		boolean longLockDelay = (!AccDeviceUtil.isNewAccessControlDevice(tempAccDoor.getDevice()));
		request.setAttribute("longLockDelay", longLockDelay);
		
		// Support flags 8 and 33 from the device's list set the two attributes that follow.
		boolean inputIOSettingFunOn = accDeviceOptionBiz.getAccSupportFunListVal(tempAccDoor.getDevice().getId().intValue(), 8);
		request.setAttribute("inputIOSettingFunOn", inputIOSettingFunOn);
		
		boolean supportWGDataProcess = accDeviceOptionBiz.getAccSupportFunListVal(tempAccDoor.getDevice().getId().intValue(), 33);
		request.setAttribute("supportWGDataProcess", supportWGDataProcess);
		
		return ret;
	}
	
	/**
	 * 门名称是否存在
	 */
	public String doorNameExist()
	{		
		// When a doorName is sent, the check runs only if the name changed; otherwise isExist
		// keeps its earlier value.
		if(request.getParameter("doorName") != null)//修改门名称时
		{
			if(!accDoor.getName().equals(request.getParameter("doorName")))
			{
				// The written value is the negation of biz.isExist.
				isExist = !biz.isExist(accDoor);
			}
		}
		else
		{
			isExist = !biz.isExist(accDoor);
		}
		
		writerRetResult(isExist);
		
		return null;
	}
	
	/**
	 * Checks whether the administrator password is valid
	 * @return
	 */
	public String checkPwd()
	{
		String forcePwd = accDoor.getForcePwd();
		Boolean ret = true;
		// With no password given, true is written without calling biz.
		if(forcePwd != null)
		{
			ret = biz.checkPwd(forcePwd);
		}
		printWriter(ret.toString());
		return null;
	}
	
	/**
	 * 功能说明：返回设备参数JSON
	 * @return
	 */
	public String getAccDeviceOpt() {
		String deviceId = request.getParameter("deviceId");
		JSONObject devOptJson = biz.getAccDeviceOpt(deviceId);
		this.printWriter(devOptJson);
		return null;
	}
	
	/**
	 * 通过设备ID获取验证方式
	 * @return
	 */
	public String getVerifyMode(){
		JSONArray jsonArray = new JSONArray();
		try {
			String devId = request.getParameter("devId");
			// A blank devId gives an empty JSON array.
			if(Validator.isNotNull(devId)){
				List<AccDeviceVerifyMode> verifyModeList = this.biz.getDeviceVerifyMode(devId);
				JSONObject jsonObject = null;
				for(AccDeviceVerifyMode verifyMode:verifyModeList){
					jsonObject = new JSONObject();
					jsonObject.put("verifyModeNo", verifyMode.getVerifyNo());
					jsonObject.put("verifyModeName", verifyMode.getName());
					jsonArray.put(jsonObject);
				}
			}
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		printWriter(jsonArray);
		return null;
	}
	
	/**
	 * EMap选择门
	 * @return
	 */
	public String getDoorInfo()
	{	
		request.setAttribute("mapId", id);
		request.setAttribute("entityType", request.getParameter("entityType"));
		request.setAttribute("width", request.getParameter("width"));
		request.setAttribute("editPage", true);
		
		// Only the entityType "AccDoor" adds the logMethod attribute.
		if(request.getParameter("entityType").equals("AccDoor"))
		{
			request.setAttribute("logMethod", "addDoorToMap");
		}
		
		// Doors already linked to this map are passed to the page as filter ids.
		String filterDoorIds = biz.getDoorIdByMapId(id);
		request.setAttribute("filterDoorIds", filterDoorIds);
		
		return "opAccSelectDoor";
	}
	
	/**
     * 功能说明：取得所有Door树Json字符串
     * @return
     */
	public String getDoorTreeJson(){
		String areaIds = request.getParameter("area");
		String devIds = request.getParameter("dev");
		String type = request.getParameter("type");
		
		JSONObject doorsJson = biz.createDoorTree(areaIds,devIds,type);
		this.printWriter(doorsJson);
		return null;
	}
	
	/**
     * 功能说明：取得设备门树列表Json
     * @return
     */
	public String getDevDoorTreeLists(){
		String checkedDoorIds = request.getParameter("checkedDoorIds");
		
		JSONObject mainJson = biz.getDevDoorTreeLists(checkedDoorIds);
		this.printWriter(mainJson);
		return null;
	}
	
	/**
	 * 跳转到门选择页面
	 * @return
	 */
	public String getDoorIds()
	{
		String type = request.getParameter("type");
		if(StringUtils.isNotBlank(type))
		{
			// idsArr is inherited; the five map entries are copied to request attributes, and the
			// view name returned is type itself.
			Map<String,String> retMap = biz.getDoorIds(idsArr,type);
			request.setAttribute("retIds", retMap.get("retIds"));
			request.setAttribute("doorsName", retMap.get("doorsName"));
			request.setAttribute("disabledDoorsName", retMap.get("disabledDoorsName"));
			request.setAttribute("offlineDoorsName", retMap.get("offlineDoorsName"));
			request.setAttribute("notSupportDoorsName", retMap.get("notSupportDoorsName")); 
			request.setAttribute("type", type);
			
			return type;
		}
		
		return null;
	}
	
	public String checkDeviceOption(){
		String doorId = request.getParameter("doorId");
		AccDoor door = biz.get(Integer.valueOf(doorId));
		AccDevice dev = door.getDevice();
		
		try {
			boolean isSupport = biz.isSupportFun(dev, "MultiCardInterTimeFunOn");
			// retJson is inherited; any failure here is wrapped in ZKBusinessException.
			retJson.put("isSupport", isSupport);
		} catch (Exception e) {
			throw new ZKBusinessException(e);
		}
		printWriter(retJson);
		
		return null;
	}
	
	/**
	 * 校验门的全局反潜设置
	 * @return
	 */
	public String validGlobalApb(){
		int doorId = Integer.parseInt(request.getParameter("doorId"));
		// The doorId must be numeric; the boolean from biz is written as is.
		boolean setGlobalApb = biz.validGlobalApb(doorId);
		printWriter(setGlobalApb);	
		return null;
	}
	
	/**
	 * 启用门(设备)
	 */
	@LogDB(items = @LogDBItem(idsNameInReq = "ids", entityClass = "{entityClass}", entityFields = "name"))
	public String enable()
	{
		// LogDB records the name of each door listed in the request's "ids".
		biz.enableDoor(idsArr);
		writerRetResult(retStr, msgStr);
		return null;
	}
	
	/**
	 * 禁用门(设备)
	 */
	@LogDB(items = @LogDBItem(idsNameInReq = "ids", entityClass = "{entityClass}", entityFields = "name"))
	public String disable()
	{
		biz.disableDoor(idsArr);
		writerRetResult(retStr, msgStr);
		return null;
	}
	
	/**
	 * Deploying time and disable/enable buttons need judgment according to enabled state
	 * @param value
	 * @return
	 */
	public boolean filterOperateByEnable(Object[] value){
		// Only the exact text "true" passes; Boolean.TRUE qualifies, the string "TRUE" does not.
		String flag = value[0].toString();
		
		if(flag.equals("true")){
			return true;
		}
		return false;
	}
	
	/**
	 * 根据设备(门)的类型(INBIO5)过滤要显示的按钮
	 * @param value
	 * @return
	 */
	public boolean filterOperateByMachineType(Object[] value) {
		// value[0] must parse as a short, or NumberFormatException is thrown.
		short machineType = Short.parseShort(value[0].toString());
		return AccDeviceUtil.isINBIO5Device(machineType);
	}
	
	/**
	 * 界面过滤区域下的门，提供给考勤管理
	 * @return
	 */
	public String filterDoorForAtt() {
		String areaId = request.getParameter("areaId");
		
		String filterDoorIds = "";
		if(StringUtils.isNotBlank(areaId)) {
			filterDoorIds = biz.getFilterIdByArea(areaId);
		}
		
		// An empty result is sent as "-1" instead of a blank string.
		request.setAttribute("filterDoorIds", StringUtils.isBlank(filterDoorIds) ? "-1" : filterDoorIds);	
		return "opAccSelectDoorForAtt";
	}

	/**
	 * 界面过滤不支持停车场的门
	 * @return
	 */
	public String filterDoorForPark() {
		String filterDoorIds = "";
		List<AccDoor> doorList = biz.getAll();
		for(AccDoor door : doorList) {
			// Doors whose device lacks support flag 7 are collected; example ids 3 and 5 give
			// "3,5," and then "3,5" once the trailing comma is cut.
			if(!accDeviceOptionBiz.getAccSupportFunListVal(door.getDevice().getId().intValue(), 7)) {
				filterDoorIds += door.getId() + ",";
			}
		}
		request.setAttribute("filterDoorIds", StringUtils.isBlank(filterDoorIds) ? "" : filterDoorIds.substring(0, filterDoorIds.length() - 1));
		return "opAccSelectDoorForPark";
	}

	public AccDoor getAccDoor()
	{
		return accDoor;
	}

	public void setAccDoor(AccDoor accDoor)
	{
		this.accDoor = accDoor;
	}

}
