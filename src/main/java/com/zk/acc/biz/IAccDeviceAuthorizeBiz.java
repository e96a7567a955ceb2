package com.zk.acc.biz;

import com.zk.acc.entity.AccDeviceAuthorize;
import com.zk.common.biz.generic.IBaseBiz;

import java.util.Map;

import org.codehaus.jettison.json.JSONObject;

/*******************************************************************************
 * Description:<br>
 * 设备授权表
 ******************************************************************************/
public interface IAccDeviceAuthorizeBiz extends IBaseBiz<AccDeviceAuthorize> {

	/**
	 * 修改设备信息
	 * @param jsonObject 模型数据
	 */
	public abstract String updateDevInfo(JSONObject jsonObject);

	/**
	 * 授权
	 * @param dataMap  模型数据
	 */
	public abstract void grantAuthority(Map<String, String> dataMap);

}
