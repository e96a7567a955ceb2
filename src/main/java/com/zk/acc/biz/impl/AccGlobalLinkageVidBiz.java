/*
 * Stores and runs the video actions of a global linkage. Insertion turns the bean's pop-up, record
 * and capture times into rows of action types 1, 2 and 3. Execution calls the video linkage
 * service for each row under one shared random handle and packs what succeeded into a result
 * string, while writing capture time and pop-up devices onto the access log.
 */
package com.zk.acc.biz.impl;

import com.zk.acc.bean.AccGlobalLinkageBean;
import com.zk.acc.biz.IAccGlobalLinkageVidBiz;
import com.zk.acc.biz.IAccLinkageVidBiz;
import com.zk.acc.dao.IAccGlobalLinkageVidDao;
import com.zk.acc.entity.AccGlobalLinkage;
import com.zk.acc.entity.AccGlobalLinkageVid;
import com.zk.acc.entity.AccTransaction;
import com.zk.common.biz.generic.BaseBiz;
import com.zk.common.util.Validator;
import com.zk.vid.biz.IVidLinkageBiz;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.codehaus.jettison.json.JSONArray;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AccGlobalLinkageVidBiz extends BaseBiz<AccGlobalLinkageVid, IAccGlobalLinkageVidDao> implements IAccGlobalLinkageVidBiz{
	@Autowired
	private IVidLinkageBiz vidLinkageBiz;
	@Autowired
	private IAccLinkageVidBiz accLinkageVidBiz;
	
	@Override
	public void insertVidLinkage(AccGlobalLinkageBean accGlobalLinkageBean,AccGlobalLinkage globalLinkage){
		List<AccGlobalLinkageVid> accLinkageVidList=new ArrayList<>();
		// action types: 1 = pop-up, 2 = record, 3 = capture
		Integer popUpTime = accGlobalLinkageBean.getPopUpTime();
		// A row is added only for each time that is set, so a bean with only a record time gives
		// one row of type 2.
		if(Validator.isNotNull(popUpTime)){
			accLinkageVidList.add(new AccGlobalLinkageVid(globalLinkage,popUpTime, Short.valueOf((short)1)));
		}
		Integer recordTime = accGlobalLinkageBean.getRecordTime();
		if(Validator.isNotNull(recordTime)){
			accLinkageVidList.add(new AccGlobalLinkageVid(globalLinkage,recordTime, Short.valueOf((short)2)));
		}
		Integer captureTime = accGlobalLinkageBean.getCaptureTime();
		if(Validator.isNotNull(captureTime)){
			accLinkageVidList.add(new AccGlobalLinkageVid(globalLinkage,captureTime, Short.valueOf((short)3)));
		}	
		if(accLinkageVidList.size() > 0){
			dao.addBatchTransaction(accLinkageVidList);
		}
	}
	
	@Override
	public String executeVideoLinkage(List<AccGlobalLinkageVid> vidList,AccTransaction accLog){
		String handle = UUID.randomUUID().toString();
		boolean isTrigger = false;
		Map<String, String> paramMap = accLinkageVidBiz.getVidLinkageParam(accLog);
		String entityIds = paramMap.get("entityIds");
		String entityClassName = paramMap.get("entityClassName");		
		// bit flags: 1 = record, 2 = capture
		int type = 0;
		for (AccGlobalLinkageVid accGlobalLinkageVid : vidList) {
			int actionType = accGlobalLinkageVid.getActionType();			
			int actionTime = accGlobalLinkageVid.getActionTime();			
			// Capture sets bit 2 and records its time on the log only when the service reports
			// success.
			if(actionType == 3){
				if(vidLinkageBiz.linkageCapture(handle, entityIds, entityClassName)){
					type |= 2;
					accLog.setCaptureTime(actionTime);
					isTrigger = true;
				}
			} else if(actionType == 2){
				if(vidLinkageBiz.linkageRecord(handle,entityIds,entityClassName,actionTime)){
					type |= 1;
					isTrigger = true;
				}
			} else if(actionType == 1){
				JSONArray vidDevices = vidLinkageBiz.linkagePopUpVideo(entityIds,entityClassName,actionTime);
				if(vidDevices != null){
					accLog.setVidDevices(vidDevices);
				}
			}
		}
		// Example: record and capture both succeed, type is 1|2 = 3 and "3_" plus the handle is
		// returned; if only a pop-up ran, or nothing succeeded, null is returned.
		if(isTrigger){
			return type+"_"+handle;
		} else {
			return null;
		}
	}
	
	
}
