/*
 * Lists device authorization records as JSON and forwards authorization grants to the business
 * layer. getAll loads every AccDeviceAuthorize, turns each into a JSON object and writes the whole
 * array to the response at once. grantAuthority copies six request parameters into a map under the
 * same names and passes it to biz.grantAuthority.
 */
package com.zk.acc.web;

import com.zk.acc.biz.IAccDeviceAuthorizeBiz;
import com.zk.acc.entity.AccDevice;
import com.zk.acc.entity.AccDeviceAuthorize;
import com.zk.common.web.CrudAction;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

@Controller
@Scope("prototype")
public class AccDeviceAuthorizeAction extends CrudAction<AccDeviceAuthorize, IAccDeviceAuthorizeBiz> {
	
	/**
	 * Not read by either method here; only reached through its getter and setter.
	 */
	private AccDevice accDevice = new AccDevice();
	
	@Override
	public String getAll() {
		try {
			List<AccDeviceAuthorize> accDeviceAuthorizationList = biz.getAll();
			
			JSONArray dataArray = new JSONArray();
			for(AccDeviceAuthorize accDeviceAuthorize : accDeviceAuthorizationList) {
				JSONObject objJson = new JSONObject();
				// Some JSON keys differ from the getters they read: deviceModel comes from
				// getDeviceName and gatewayAddress from getGateway.
				objJson.put("id", accDeviceAuthorize.getId());
				objJson.put("alias", accDeviceAuthorize.getAlias());
				objJson.put("sn", accDeviceAuthorize.getSn());
				objJson.put("ipAddress", accDeviceAuthorize.getIpAddress());
				objJson.put("deviceModel", accDeviceAuthorize.getDeviceName());
				objJson.put("fwVersion", accDeviceAuthorize.getFwVersion());
				objJson.put("MacAddress", "mac");
				objJson.put("subnetMask", accDeviceAuthorize.getSubnetMask());
				objJson.put("gatewayAddress", accDeviceAuthorize.getGateway());
				objJson.put("ServerAddress", "ser");
				// Sent as a string via String.valueOf, so a null value becomes the text "null".
				objJson.put("isAuthorization", String.valueOf(accDeviceAuthorize.getIsAuthorization()));
				
				dataArray.put(objJson);
			}
			this.printWriter(dataArray);
		} catch (Exception e) {
			// A failure inside the loop happens before printWriter, so nothing is written; it is
			// logged and rethrown unchecked.
			logger.error("exception", e);
			throw new RuntimeException(e);
		}
		
		return null;
	}
	
	/**
	 * 下发授权
	 */
	public void grantAuthority() {
		//--获取数据--
		String sn = request.getParameter("sn");						//设备序列号
		String areaId = request.getParameter("areaId");				//设备区域
		String clearAllData = request.getParameter("clearAllData");	//是否清除全部信息
		String accLevelId = request.getParameter("accLevelId");		//人员所拥有的权限组Id
		String devName = request.getParameter("devName");			//设备别名
		String iconType = request.getParameter("iconType");			//图标类型
		
		// Absent parameters are stored as null values, since HashMap accepts them.
		Map<String, String> authority = new HashMap<String, String>();
		authority.put("sn", sn);
		authority.put("areaId", areaId);
		authority.put("clearAllData", clearAllData);
		authority.put("accLevelId", accLevelId);
		authority.put("devName", devName);
		authority.put("iconType", iconType);
		
		// Returns nothing and writes no response itself.
		biz.grantAuthority(authority);
	}
	
	/**
	 * @return the accDevice
	 */
	public AccDevice getAccDevice() {
		return accDevice;
	}

	/**
	 * @param accDevice the accDevice to set
	 */
	public void setAccDevice(AccDevice accDevice) {
		this.accDevice = accDevice;
	}
}
