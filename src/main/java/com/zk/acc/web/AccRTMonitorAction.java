/*
 * Serves the real-time monitor page. The list endpoints return, as JSON, the doors and auxiliary
 * inputs and outputs that AuthPermUtil gives the current user, with placeholder state fields.
 * getDevStateData and getEventData return live data from the biz for the clientId a caller sends.
 * The command endpoints pass an operation name and the inherited ids to biz.operateDoor or
 * operateAuxOut, and write the returned message back. The list and polling endpoints log
 * exceptions instead of reporting them.
 */
package com.zk.acc.web;

import com.zk.acc.biz.IAccDeviceOptionBiz;
import com.zk.acc.biz.IAccRTMonitorBiz;
import com.zk.acc.biz.IAccTransactionBiz;
import com.zk.acc.entity.AccAuxIn;
import com.zk.acc.entity.AccAuxOut;
import com.zk.acc.entity.AccDevice;
import com.zk.acc.entity.AccDoor;
import com.zk.acc.entity.AccTransaction;
import com.zk.acc.util.AccDeviceUtil;
import com.zk.auth.entity.AuthUser;
import com.zk.auth.util.AuthPermUtil;
import com.zk.base.entity.BaseArea;
import com.zk.base.util.JSONObjectUtil;
import com.zk.common.aop.annotation.LogDB;
import com.zk.common.aop.annotation.LogDBItem;
import com.zk.common.util.Validator;
import com.zk.common.web.CrudAction;
import com.zk.pers.biz.IPersPersonBiz;
import com.zk.pers.entity.PersPerson;

import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

/**
 * 门禁实时监控设置功能Action
 */
@Scope("prototype")
@Controller
public class AccRTMonitorAction extends CrudAction<AccTransaction, IAccRTMonitorBiz> {
	
	private static Logger logger = Logger.getLogger(AccRTMonitorAction.class);
	
	/**
	 * Sent by the page and passed to biz.getDevStateData and getEventData to select that caller's
	 * data.
	 */
	private String clientId;
	
	@Autowired
	private IAccTransactionBiz accTransactionBiz;
	
	@Autowired
	private  IPersPersonBiz personBiz;
	
	@Autowired
	private IAccDeviceOptionBiz accDeviceOptionBiz;
	
	/**
	 * 返回所有门信息
	 * @return
	 */
	public String getAllDoor() {
		try {
			// The null second argument means no extra filter is applied to the AuthPermUtil
			// lookup.
			List<AccDoor> doorList = AuthPermUtil.findAllByUser(AccDoor.class, null);
			JSONArray dataArray = new JSONArray();
			JSONObject objJson = null;
			// Kept as the raw placeholder key; sensor, relay and alarm are sent with it instead of
			// real state.
			String loadText = "${common_paging_loading}";
			for (AccDoor door : doorList) { 
				AccDevice accDevice = door.getDevice();
				// Only enabled doors whose device has no wgReaderId are listed; door.getDevice()
				// must not be null here.
				if(door.getEnabled()&&door.getDevice().getWgReaderId()==null){
				  // 下载了门禁选进去才显示门，否则不显示
				  if (accDevice.getMachineType().shortValue() == 104 
						&& !accDeviceOptionBiz.isSupportFun(accDevice.getSn(), "AccessControl")) {
					continue;
                  }
				  objJson = new JSONObject();
                  objJson.put("id", door.getId());
                  objJson.put("areaId", accDevice.getBaseArea().getId());
                  objJson.put("devAlias", accDevice.getAlias());
                  objJson.put("devSn", accDevice.getSn());
                  objJson.put("no", door.getDoorNo());
                  objJson.put("name", door.getName());
                  objJson.put("image", "default");
                  objJson.put("sensor", loadText);
                  objJson.put("relay", loadText);
                  objJson.put("alarm", loadText);
                  // The door JSON carries fixed starting values for connect and display rather
                  // than live ones.
                  objJson.put("connect", -1);
                  objJson.put("display", "none");
                  objJson.put("audio", door.getIsDisableAudio());
                  objJson.put("iconFolderName", AccDeviceUtil.getIconFolderName(accDevice));
                  dataArray.put(objJson);
              }
			}
			printWriter(dataArray);
		} catch (Exception e) {
			// Only logged, so the response body stays empty unless printWriter already ran.
			logger.error("exception", e);
		}
		return null;
	}
	
	/**
	 * 返回所有辅助输入信息
	 * @return
	 */
	public String getAllAuxIn() {
		try {
			List<AccAuxIn> auxInList = AuthPermUtil.findAllByUser(AccAuxIn.class, null);
			JSONArray dataArray = new JSONArray();
			JSONObject objJson = null;
			// Unlike getAllDoor, every returned input is listed, with no enabled or device-type
			// check.
			for (AccAuxIn auxIn : auxInList) {
				objJson = new JSONObject();
				objJson.put("id", auxIn.getId());
				objJson.put("areaId", auxIn.getDevice().getBaseArea().getId());
				objJson.put("devAlias", auxIn.getDevice().getAlias());
				objJson.put("devSn", auxIn.getDevice().getSn());
				objJson.put("no", auxIn.getAuxNo());
				objJson.put("name", auxIn.getName());
				objJson.put("image", "default");
				dataArray.put(objJson);
			}
			printWriter(dataArray);
		} catch (Exception e) {
			logger.error("exception", e);
		}
		return null;
	}
	
	/**
	 * 返回所有辅助输出信息
	 * @return
	 */
	public String getAllAuxOut() {
		try {
			List<AccAuxOut> auxOutList = AuthPermUtil.findAllByUser(AccAuxOut.class, null);
			JSONArray dataArray = new JSONArray();
			JSONObject objJson = null;
			// Lists every returned output, in the same shape as getAllAuxIn.
			for (AccAuxOut auxOut : auxOutList) {
				objJson = new JSONObject();
				objJson.put("id", auxOut.getId());
				objJson.put("areaId", auxOut.getDevice().getBaseArea().getId());
				objJson.put("devAlias", auxOut.getDevice().getAlias());
				objJson.put("devSn", auxOut.getDevice().getSn());
				objJson.put("no", auxOut.getAuxNo());
				objJson.put("name", auxOut.getName());
				objJson.put("image", "default");
				dataArray.put(objJson);
			}
			printWriter(dataArray);
		} catch (Exception e) {
			logger.error("exception", e);
		}
		return null;
	}
	
	/**
	 * 获取所有门，辅助输入的状态信息
	 * @return
	 */
	public String getDevStateData() {
		try {
			// The biz builds the state for this clientId; a null clientId is passed through as is.
			JSONObject devMonitorJson = biz.getDevStateData(clientId);
			printWriter(devMonitorJson);
		} catch (Exception e) {
			logger.error("exception", e);
		}
		return null;
	}
	
	/**
	 * 点击门可用远程开门
	 */
	@LogDB(items = {
	          @LogDBItem(idsNameInReq="ids", entityClass="AccDoor", entityFields="name") })
	public void openDoor(){
		// Only the open commands pass an interval; the other door commands pass null.
		String interval = request.getParameter("openInterval");
		// msgStr is replaced by the biz result, while retStr and dataObj are sent as they stand.
		msgStr = biz.operateDoor("openDoor", interval, ids);
		writerRetData(retStr, msgStr, dataObj);
	}
	
	/**
	 * 点击门可用远程常开
	 */
	@LogDB(items = {
	          @LogDBItem(idsNameInReq="ids", entityClass="AccDoor", entityFields="name") })
	public void normalOpenDoor(){
		// Each door command differs only in the operation name that biz.operateDoor dispatches on.
		msgStr = biz.operateDoor("normalOpenDoor", null, ids);
		writerRetData(retStr, msgStr, dataObj);
	}
	
	/**
	 *点击门可用启用取消常开
	 */
	@LogDB(items = {
	          @LogDBItem(idsNameInReq="ids", entityClass="AccDoor", entityFields="name") })
	public void enableNormalOpenDoor(){
		msgStr = biz.operateDoor("enableNormalOpenDoor", null, ids);
		writerRetData(retStr, msgStr, dataObj);
	}
	
	/**
	 * 点击门可用远程关门
	 */
	@LogDB(items = {
	          @LogDBItem(idsNameInReq="ids", entityClass="AccDoor", entityFields="name") })
	public void closeDoor(){
		msgStr = biz.operateDoor("closeDoor", null, ids);
		writerRetData(retStr, msgStr, dataObj);
	}
	
	/**
	 * 点击门可用取消远程常开
	 */
	@LogDB(items = {
	          @LogDBItem(idsNameInReq="ids", entityClass="AccDoor", entityFields="name") })
	public void disableNormalOpenDoor(){
		msgStr = biz.operateDoor("disableNormalOpenDoor", null, ids);
		writerRetData(retStr, msgStr, dataObj);
	}
	
	/**
	 * 点击门可用远程解除报警
	 */
	@LogDB(items = {
	          @LogDBItem(idsNameInReq="ids", entityClass="AccDoor", entityFields="name") })
	public void cancelAlarm(){
		msgStr = biz.operateDoor("cancelAlarm", null, ids);
		writerRetData(retStr, msgStr, dataObj);
	}
	
	/**
	 * 点击门可用远程锁定
	 */
	@LogDB(items = {
	          @LogDBItem(idsNameInReq="ids", entityClass="AccDoor", entityFields="name") })
	public void lockDoor(){
		msgStr = biz.operateDoor("lockDoor", null, ids);
		writerRetData(retStr, msgStr, dataObj);
	}
	
	/**
	 * 点击门可用远程解锁
	 */
	@LogDB(items = {
	          @LogDBItem(idsNameInReq="ids", entityClass="AccDoor", entityFields="name") })
	public void unLockDoor(){
		msgStr = biz.operateDoor("unLockDoor", null, ids);
		writerRetData(retStr, msgStr, dataObj);
	}
	
	/**
	 * 点击辅助输出可用启用
	 */
	@LogDB(items = {
	          @LogDBItem(idsNameInReq="ids", entityClass="AccAuxOut", entityFields="name") })
	public void openAuxOut(){
		// Same pattern as openDoor, using operateAuxOut and the AccAuxOut names for logging.
		String interval = request.getParameter("openInterval");
		msgStr = biz.operateAuxOut("openAuxOut", interval, ids);
		writerRetData(retStr, msgStr, dataObj);
	}
	
	/**
	 * 点击辅助输出可用禁用
	 */
	@LogDB(items = {
	          @LogDBItem(idsNameInReq="ids", entityClass="AccAuxOut", entityFields="name") })
	public void closeAuxOut(){
		msgStr = biz.operateAuxOut("closeAuxOut", null, ids);
		writerRetData(retStr, msgStr, dataObj);
	}
	
	/**
	 * 辅助输出启用时，点击常开
	 */
	@LogDB(items = {
	          @LogDBItem(idsNameInReq="ids", entityClass="AccAuxOut", entityFields="name") })
	public void auxOutNormalOpen(){
		msgStr = biz.operateAuxOut("auxOutNormalOpen", null, ids);
		writerRetData(retStr, msgStr, dataObj);
	}
	
	/**
	 * 获取实时事件 
	 * @return
	 */
	public String getEventData() {
		try {
			// Context-relative path of the default user image, handed to the biz together with the
			// current user.
			String userImage = request.getContextPath() + "/pers//images//userImage.gif";
			AuthUser authUser=AuthPermUtil.getCurrentUser();
			JSONObject dataJson = biz.getEventData(clientId, userImage,authUser);
			printWriter(dataJson);
		} catch (Exception e) {
			logger.error("exception", e);
		}
		return null;
	}
	
	/**
	 * 获取当前登录用户下的事务，在实时实置事务界面实时的显示出来
	 * @return
	 */
	public String getPersonInfo(){
		AuthUser authUser=AuthPermUtil.getCurrentUser();
		// getLast5Transaction fetches the recent transactions for the current user's id.
		List<AccTransaction> listTransactions  =   accTransactionBiz.getLast5Transaction(authUser.getId());
		JSONArray datajsonArray = new JSONArray();
		// A null or empty result leaves the array empty, and it is still written out.
		if(Validator.isNotNull(listTransactions)){
			for (AccTransaction accTransaction : listTransactions) {
				JSONObject persPersonInfo = new JSONObject();
				JSONObjectUtil.setToJson(persPersonInfo, "pin", accTransaction.getPin());
				JSONObjectUtil.setToJson(persPersonInfo, "personName", accTransaction.getName());
				JSONObjectUtil.setToJson(persPersonInfo, "lastName",accTransaction.getLastName());
				JSONObjectUtil.setToJson(persPersonInfo, "eventPointName", accTransaction.getEventPointName());
				JSONObjectUtil.setToJson(persPersonInfo, "eventName",accTransaction.getEventName());
				JSONObjectUtil.setToJson(persPersonInfo, "eventTime",accTransaction.getEventTime());
				JSONObjectUtil.setToJson(persPersonInfo, "cardNo",accTransaction.getCardNo());
				JSONObjectUtil.setToJson(persPersonInfo, "PersDepartment", accTransaction.getDeptName());

				//添加用户的照片
				PersPerson perosnPerson =  personBiz.getPersonByPin(accTransaction.getPin());
				// When no person has that pin, photoPath is omitted from that entry.
				if (Validator.isNotNull(perosnPerson)) {
					JSONObjectUtil.setToJson(persPersonInfo, "photoPath", perosnPerson.getPhotoPath());

					perosnPerson.getPhotoPath();
				}
				datajsonArray.put(persPersonInfo);
			}
		}
		writerRetData(retStr, msgStr, datajsonArray);
		 return null;
	}
	
	/**
	 * 跳转至显示LCD实时监控页面
	 */
	public String getAreasByUser(){
		// Area names are joined with a trailing comma, for example "North,South,"; an empty area
		// set gives "".
		AuthUser authUser=AuthPermUtil.getCurrentUser();
		Set<BaseArea> basAreas = authUser.getAreaSet();
		StringBuffer sb =  new StringBuffer() ;
		for(BaseArea baseArea : basAreas){
			sb.append(baseArea.getName() +",");
		}
		request.setAttribute("areaNames", sb.toString());
		return "lcdRTMonitor";
	}
	

	
	public String getClientId() {
		return clientId;
	}
	
	public void setClientId(String clientId) {
		this.clientId = clientId;
	}
	
	/**
	 * Expose the inherited ids field that the door and aux commands pass to the biz.
	 */
	public String getIds() {
		return ids;
	}

	public void setIds(String ids) {
		this.ids = ids;
	}

	
}
