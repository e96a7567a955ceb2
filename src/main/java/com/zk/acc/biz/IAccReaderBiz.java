/*
 * Declares the business contract for AccReader records on top of IBaseBiz. It covers lookups by
 * device, zone and identifier, and pushing reader settings to an AccDevice; several lookups return
 * id lists or strings rather than entities.
 */
package com.zk.acc.biz;

import com.zk.acc.entity.AccDevice;
import com.zk.acc.entity.AccDoor;
import com.zk.acc.entity.AccReader;
import com.zk.common.biz.generic.IBaseBiz;

import java.util.List;

import org.codehaus.jettison.json.JSONObject;

public interface IAccReaderBiz extends IBaseBiz<AccReader> {
	
	/**根据设备通信方式,设备sn,读头的状态获取读头**/
	List<Integer> getReaderIdByParams(final Short eqMode,final String eid,final int enabledAndType);

	List<AccReader> getReaderByDevCommTypeAndAuth(Short commType);

	JSONObject getTreeLists(String zoneCode);

	int getMaxReaderNo(int devId);

	void setReaderOptToDev(AccDevice dev, AccReader reader);

	/**更新门与读头关系**/
	void edit(AccReader reader, String linkDoor, String readerName, String readerNo);
	
	/**根据门名称,查询门ID**/
	List<Integer> getDoorIdWith485Reader();
	
	/**获取门相关信息**/
	AccDoor getDoorById(int doorId);
	
	/**检查是否已存在相同地址**/
	boolean isCommAddressExist(AccReader reader,int commAddress);
	
	/**
	 * 获取单机设备的读卡器Id 
	 * 
	 * return String
	 */
	public String getStandaloneDevReaderId();
	
	
	/**
	 *    返回单机设备之外的所有读卡器Id
	 * @return String
	 */
	public String getNotTcpReaderId();
	
	/**
	 * @Description 开启摄像头
	 * @param readerId
	 * @return int
	 */
	int startReaderIDCard(int readerId);
}
