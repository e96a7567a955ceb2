/*
 * Keeps interlock groups and their door sets in sync between the database and a key/value store.
 * Each group has a store entry of the form "groupId#doorId,doorId", and group ids whose interlock
 * flag is on sit in a separate flagged set. The add-door, remove-door and delete methods update
 * the persisted group first and then rewrite that group's store entry. The remaining methods feed
 * door-selection views: a door count per group, the door ids to filter out of a picker, and the
 * devices behind chosen doors that lack the "AutoServerMode" option.
 */
package com.zk.acc.biz.impl;

import com.zk.acc.biz.IAccDeviceOptionBiz;
import com.zk.acc.biz.IAccDoorBiz;
import com.zk.acc.biz.IAccGlobalInterlockGroupBiz;
import com.zk.acc.dao.IAccGlobalInterlockGroupDao;
import com.zk.acc.entity.AccDevice;
import com.zk.acc.entity.AccDoor;
import com.zk.acc.entity.AccGlobalInterlockGroup;
import com.zk.acc.redis.IAccGlobalInterlockStore;
import com.zk.base.util.BaseStringUtil;
import com.zk.common.biz.generic.BaseBiz;
import com.zk.common.exception.ZKBusinessException;
import com.zk.common.util.Validator;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AccGlobalInterlockGroupBiz extends BaseBiz<AccGlobalInterlockGroup,IAccGlobalInterlockGroupDao> implements IAccGlobalInterlockGroupBiz{
	@Autowired
	private IAccDoorBiz accDoorBiz;
	@Autowired
	private IAccGlobalInterlockStore accGlobalInterlockStore;
	@Autowired
	private IAccDeviceOptionBiz accDeviceOptionBiz;


	@Override
	public void editGroup(int id){
		AccGlobalInterlockGroup accGlobalInterlockGroup=dao.get(id);
		if(accGlobalInterlockGroup.getIsGroupInterlock()){
			accGlobalInterlockStore.addIsGlobalInterLockGroup(accGlobalInterlockGroup.getId().toString());
		}else{
			accGlobalInterlockStore.removeIsGlobalInterLockGroup(accGlobalInterlockGroup.getId().toString());
		}
	}
	@Override
	public void delGroup(String groupIds) {
		if(StringUtils.isNotBlank(groupIds)){
			String[] ids = groupIds.split(",");			
			deleteByIds(ids);
			Set<String> globalInterLockGroup=accGlobalInterlockStore.getGlobalInterLockGroup();
			for (String id : ids) {
				accGlobalInterlockStore.removeIsGlobalInterLockGroup(id);
				for (String tempStr : globalInterLockGroup) {
					// Only the part before # is compared, so group 1 does not match an entry for
					// group 11; the string rebuilt from id and the door part equals the stored
					// entry, and the loop stops after the first match.
					if(tempStr.split("#")[0].equals(id+"")){
						//移除redis中的值
						StringBuffer retStrBuf=new StringBuffer().append(id+"").append("#").append(tempStr.split("#")[1]);
						accGlobalInterlockStore.removeGlobalInterLockGroup(retStrBuf.toString());
						break;
					}
				}
			}
		}
	}
	
	@Override
	public void delDoor(String groupId, String doorIds) {
		if("".equals(groupId)||groupId==null||"".equals(doorIds)||doorIds==null){
			return;
		}
		AccGlobalInterlockGroup accGlobalInterlockGroup=get(Integer.parseInt(groupId));		
		Set<AccDoor> listDoor=accGlobalInterlockGroup.getAccGlobalInterlockDoorSet();		
		String[] ids = doorIds.split(",");			
		for (String id : ids) {
			AccDoor accDoor=new AccDoor();
			accDoor=(AccDoor)accDoorBiz.findUniqueBy("id", Integer.parseInt(id));
			// Removal relies on the loaded door being equal to a member of the set.
			listDoor.remove(accDoor);
		}			
		accGlobalInterlockGroup.setAccGlobalInterlockDoorSet(listDoor);	
		dao.merge(accGlobalInterlockGroup);
		
		Set<String> globalInterLockGroup=accGlobalInterlockStore.getGlobalInterLockGroup();
		StringBuffer retStrBuf=new StringBuffer().append(groupId+"").append("#");
		for (String tempStr : globalInterLockGroup) {
			if(tempStr.split("#")[0].equals(groupId)){
				//移除某一组组合互锁门
				String oldDoorIds=tempStr.split("#")[1];
				// Example: entry "5#1,2,3" with doorIds "2" keeps 1 and 3, building "5#1,3,"
				// before the trailing comma is cut.
				String[] oldDoorid=oldDoorIds.split(",");
				for (String oldId : oldDoorid) {
					boolean isBreak=false;
					for (String id : ids) {
						if(oldId.equals(id)){
							isBreak=true;
							break;
						}
					}
					if(!isBreak){
						retStrBuf.append(oldId).append(",");					
					}
				}
				//移除redis中的值
				accGlobalInterlockStore.removeGlobalInterLockGroup(tempStr);
				// If every door was removed, the buffer is just "5#", whose split gives one
				// element, so no empty entry is written back.
				if(retStrBuf.toString().split("#").length>1){
					accGlobalInterlockStore.addGlobalInterLockGroup(retStrBuf.toString().substring(0,retStrBuf.toString().length()-1));
				}
				break;
			}
		}
		
	}
	@Override
	public String getGroupDoorCount(Object value, String filterCondition) {
		AccGlobalInterlockGroup accGlobalInterlockGroup=dao.get(Integer.parseInt(value.toString()));
		int accDoorNum=accGlobalInterlockGroup.getAccGlobalInterlockDoorSet().size();
		return String.valueOf(accDoorNum);
	}
	@Override
	public void addDoor(String groupId, String doors) {
		if(!isValidatorAddDoor(groupId, doors)){
			throw new ZKBusinessException("${acc_globalInterlock_refuseAddlockMessage}");
		}
		if(StringUtils.isNotBlank(doors)&&StringUtils.isNotBlank(groupId)){
			AccGlobalInterlockGroup accGlobalInterlockGroup=get(Integer.parseInt(groupId));
			Set<AccDoor> listDoor=accGlobalInterlockGroup.getAccGlobalInterlockDoorSet();
			String[] ids = doors.split(",");			
			for (String id : ids) {
				AccDoor accDoor=(AccDoor)accDoorBiz.findUniqueBy("id", Integer.parseInt(id));
				listDoor.add(accDoor);
			}				
			accGlobalInterlockGroup.setAccGlobalInterlockDoorSet(listDoor);	
			dao.merge(accGlobalInterlockGroup);
			//返回的Id1#timeDoorId1,timeDoorId2,timeDoorId3#Id2#timeDoorId1
			StringBuffer retStrBuf=new StringBuffer().append(groupId).append("#");
			//cache中存在的Id
			Set<String> globalInterLockGroup=accGlobalInterlockStore.getGlobalInterLockGroup();
			for (String tempStr : globalInterLockGroup) {
				if(tempStr.split("#")[0].equals(groupId+"")){
					//移除redis中数据
					retStrBuf.append(tempStr.split("#")[1]).append(",");
					accGlobalInterlockStore.removeGlobalInterLockGroup(tempStr);
				}
			}	
			// Example: existing entry "5#1,2" and doors "3,4" give "5#1,2," then "5#1,2,3,4"; with
			// no existing entry the result is "5#3,4".
			retStrBuf.append(doors);
			//重新添加redis
			accGlobalInterlockStore.addGlobalInterLockGroup(retStrBuf.toString());
		}		
	}
	@Override
	public boolean isValidatorAddDoor(String groupId, String doors){
		boolean isAddDoor=true;
		List<String> lockIds= dao.getLockIdByGroupId(groupId);
		String lockId = BaseStringUtil.join(lockIds, ",");
		if(Validator.isNotNull(lockId)){
			List<Integer> doorIds = dao.getDoorIdByLockId(lockId);
			List<Integer> doorsId= BaseStringUtil.stringToList(doors);
			doorsId.addAll(doorIds);
			Set<Integer>  set = new HashSet<Integer>(doorsId);
			if(doorsId.size() !=  set.size()){
				isAddDoor=false;
			}
		}
		return isAddDoor;
	}
	@Override
	public String getFilterDoorId(String id){
		AccGlobalInterlockGroup accGlobalInterlockGroup=dao.get(Integer.parseInt(id));
		Set<AccDoor> listDoor=accGlobalInterlockGroup.getAccGlobalInterlockDoorSet();
		//已添加注册列表门
		String filterDoorIds = "";
		//被过滤的门
		List<AccDoor> pushDoors=accDoorBiz.findBy("device.commType", (short)3);
		Short[] devType = {1,2};
		List<AccDoor> pullDeviceDoors =  accDoorBiz.findIn("device.commType", devType);
		for (AccDoor accDoor : pushDoors) {
			Short machineType = accDoor.getDevice().getMachineType();
			if(machineType == 301)
				filterDoorIds+=accDoor.getId()+",";
		}
		for (AccDoor accDoor : pullDeviceDoors) {
			filterDoorIds+=accDoor.getId()+",";
		}
		for (AccDoor accDoor : listDoor) {
			filterDoorIds+=accDoor.getId()+",";
		}
		// "-1" stands in for an empty list so the caller always receives a non-empty value.
		if("".equals(filterDoorIds)){
			filterDoorIds = "-1";
		}else{
			filterDoorIds = filterDoorIds.substring(0,filterDoorIds.length() - 1);
		}
		
		return filterDoorIds;
	};
	@Override
	public String checkDevIssueVerify(String doorIds) {	
		List<AccDoor> listDoor= accDoorBiz.findIn("id", BaseStringUtil.strToIntegerArray(doorIds));
		String devIds = "";
		for (AccDoor door : listDoor) {
			AccDevice dev = door.getDevice();
			// match whole ids only, so that e.g. 1 is not taken as part of 11
			if(!(","+devIds).contains(","+dev.getId()+",")){
				if(!accDeviceOptionBiz.isSupportFun(dev.getSn(), "AutoServerMode")){
					devIds = devIds + dev.getId() + ",";
				}
			}
		}				
		// The trailing comma is cut only when at least one id was appended.
		return devIds.equals("")?devIds:devIds.substring(0, devIds.length() - 1);
	}

}
