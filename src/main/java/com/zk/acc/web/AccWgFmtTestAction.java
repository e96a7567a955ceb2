/*
 * Drives a Wiegand-format test on access devices. start and stop switch test mode per device
 * through one business call with a boolean flag. readerCard takes captured card data that sits in
 * Redis under "__opWgTestData_" plus the device serial number. recommendFmt derives a recommended
 * card format and parity format from comma-separated sample card numbers, and can derive a size
 * code too.
 */
package com.zk.acc.web;

import com.zk.acc.biz.IAccDeviceBiz;
import com.zk.acc.entity.AccDevice;
import com.zk.acc.util.AccDataUtil;
import com.zk.common.util.Redis;
import com.zk.common.web.CrudAction;

import org.apache.commons.lang.StringUtils;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

/**
 * 门禁测试界面
 * 
 */
@Controller
@Scope("prototype")
public class AccWgFmtTestAction extends CrudAction<AccDevice, IAccDeviceBiz>{
	
	public String readerCard(){
		String devId = request.getParameter("id");
		AccDevice accDevice = biz.get(Integer.parseInt(devId));
		// The Redis key is built from the device serial number, so the id parameter must resolve
		// to a stored device.
		JSONObject json = Redis.getInstance().getJson("__opWgTestData_" + accDevice.getSn());
		if (json != null) {
			// 读完后清除
			Redis.getInstance().del(new String[]{"__opWgTestData_" + accDevice.getSn()});
			writerRetData("ok", msgStr, json);
		} else {
			writerRetResult("500", msgStr);
		}
		return null;
	};
	
	/**
	 * 推荐韦根格式
	 * 
	 * @return
	 */
	public String recommendFmt() {
		String sizeCodeStr = request.getParameter("sizeCode");
		String cardNoStr = request.getParameter("cardNo");
		String orgCardNoStr = request.getParameter("orgCardNo");
		// bitscount is required; Integer.parseInt throws when it is missing or not numeric.
		int bitscount = Integer.parseInt(request.getParameter("bitscount"));
		String withSizeCode = request.getParameter("withSizeCode");
		// The three lists are matched by position. Note that split drops trailing empty strings:
		// "" yields one empty element, while "," or ",," yields length 0.
		String[] orgCardNos = orgCardNoStr.split(",");
		String[] cardNos = cardNoStr.split(",");
		String[] sizeCodes = sizeCodeStr.split(",");
		try {
			JSONObject json = new JSONObject();
			String cardFmt = AccDataUtil.recommendCardFmt(bitscount, orgCardNos, cardNos, sizeCodes);
			json.put("cardFmt", cardFmt); // 卡号的韦根格式
			json.put("parityFmt", AccDataUtil.recommendParityFmt(orgCardNos, bitscount)); // 奇偶校验的韦根格式
			// Only when withSizeCode is "true" and no size codes were split out, a size code is
			// derived from the original card numbers and the first format. It is placed at every
			// index with a non-empty original card number and left null elsewhere. The card format
			// is then recomputed, replacing the earlier "cardFmt", and "sizeCode" is added.
			if ("true".equals(withSizeCode) && sizeCodes.length == 0) {
				// 逆向推导出有效编码尺寸
				int sizeCode = AccDataUtil.reverseSize(orgCardNos, cardFmt);
				sizeCodes = new String[orgCardNos.length];
				for (int i = 0; i < orgCardNos.length; i++) {
					if (!StringUtils.isEmpty(orgCardNos[i])) {
						sizeCodes[i] = String.valueOf(sizeCode);
					}
				}
				cardFmt = AccDataUtil.recommendCardFmt(bitscount, orgCardNos, cardNos, sizeCodes);
				json.put("cardFmt", cardFmt);
				json.put("sizeCode", sizeCode);
			}
			writerRetData(retStr, msgStr, json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 获取要过滤的门禁设备
	 * @return
	 */
	public String getAllFilterId(){
		String idStr = biz.getAllWgFmtTestFilterId();
		// Writes the business-layer string as is, not wrapped in JSON.
		printWriter(idStr);
		return null;
	}
	
	/**
	 * 设置门禁测试开启
	 * @return
	 */
	public String start(){
		String id = request.getParameter("id");
		biz.openWgFmtTestForDevice(id, true);
		writerRetResult(retStr, msgStr);
		return null;
	}
	
	/**
	 * 设置门禁测试关闭
	 * @return
	 */
	public String stop(){
		String id = request.getParameter("id");
		biz.openWgFmtTestForDevice(id, false);
		writerRetResult(retStr, msgStr);
		return null;
	}
	
	
}
