package com.zk.acc.biz;

import com.zk.acc.entity.AccDSTime;
import com.zk.acc.entity.AccDevice;
import com.zk.acc.entity.AccDeviceOption;
import com.zk.base.entity.BaseArea;
import com.zk.bll.bean.DevCQDataBean;
import com.zk.bll.biz.IDeviceBiz;
import com.zk.common.util.ProcessUtil;

import java.util.List;
import java.util.Map;

import org.codehaus.jettison.json.JSONObject;

/*******************************************************************************
 * Description:<br>
 * 门禁设备业务接口
 ******************************************************************************/
public interface IAccDeviceBiz extends IDeviceBiz<AccDevice> {

	/**
	 * "abstract" is redundant in an interface, and the method is public despite having no
	 * modifier. Both devices are identified by String.
	 */
	abstract void setUserAuthorizeToDev(String userSn, String deviceSn);

	/**
	 * 修改设备信息
	 * @param jsonObject 模型数据
	 */
	String updateDevInfo(JSONObject jsonObject);

	/**
	 * 修改系统设置中的时间设置和其他设置
	 * @param jsonObject 模型数据
	 * @throws Exception 异常
	 *
	 */
	String updateDevOptInfo(JSONObject jsonObject) throws Exception;

	/**
	 * 出厂设置，清空数据
	 */
	public abstract boolean updateDevOption(DevCQDataBean devCQDataBean);
	
	/** 设备管理-删除-卸载,卸载前检查时区是否被使用,且去掉关联的维根格式 */
	public abstract void delDevHandle(String devSn);

	/** 获取设备使用情况 */
	public abstract List<List<String>> queryDevUsage(Integer[] devIds);
	
	/**
	 * 判断是否为歌邦设备
	 * @param deviceType
	 */
	public boolean isByongDevs(int deviceType);
	
	/**获取用户数和指纹模板数**/
	public abstract JSONObject getDevUserAndTempCounts(String sn);

	/***
	 * 根据设备id列表、设备触发参数列表,返回对应的有权限的设备列表
	 * @param devIds
	 * @param devTriggers
	 */
	public abstract List<AccDevice> filterDevByAuthAndTrigger(List<Integer> devIds, List<String> devTriggers);

	/***
	 * 获取读头对应的设备ID列表
	 * @param readerIds
	 */
	public abstract List<Integer> getDevIdListByReaderIdList(List<Integer> readerIds);
	/**
	 * The values are Integer, so a missing key and a null value both read as null; unboxing either
	 * throws.
	 */
	public abstract Map<String,Integer> getBeforeLicensedCount();
	/**
	 * status and limit are int while deviceLicStatus is short, so int literals for it need a cast.
	 */
	public abstract Map<String,Integer> getAfterLicensedCount(int status, int limit, short deviceLicStatus);

	/**
	 * 拉取设备操作转换为Push设备操作
	 * @param newsDevlist 模型数据
	 */
	public abstract void pullToPushOperation(List<AccDevice> newsDevlist);
	
	/** 更新设备服务器地址*/
	public abstract List<AccDevice> updateDevServerIpAndPort(List<AccDevice> accDeviceList);
	/***
	 * 根据区域ID获取有权限的设备
	 * @param areaIds
	 */
	public List<AccDevice> getDevByAreaIdsAndAuth(String areaIds);
	/**
	 * 根据区域ID获取所有设备 （不判断权限）
	 * @param areaIds
	 */
	public abstract List<AccDevice> getDevByAreaIds(String areaIds);

	/***
	 * 逐条处理redis中的设备操作
	 */
	public int dealQueryDataFromRedis(List<Integer> devIds, int option,
			ProcessUtil processUtil, boolean isStart, boolean isNewFirm);

	/**
	 * The level id is a String here, while device ids elsewhere in this interface are Integer.
	 */
	public abstract List<AccDevice> getDevByLevel(String levelId);

	/**
	 * Ports are Java short, which is signed with a maximum of 32767. Ports from 32768 to 65535
	 * cannot be passed as positive values.
	 */
	public abstract void updateIPCLinkServerAddr(Integer devId,
			String serverAddr, short serverPort, short gprsPort);
	/**
	 * Looks the device up by its serial String and returns a jettison JSONObject.
	 */
	public abstract JSONObject getDevEvent(String devSn);
	/**
	 * Looks the device up by its serial String and returns a jettison JSONObject.
	 */
	public abstract JSONObject getVerifyMode(String devSn);
	
	/**
	 * 获取详细的设备编号
	 * @param devSn
	 * @return  返回各种SN设备号
	 */
	public abstract Map<String, JSONObject> getDetailDevSn(String devSn);
	/**
	 * 是否为单向设备。使用权限判断即可
	 * @param devSn
	 */
	abstract public boolean isOneWay(String devSn);

	/**
	 * machineType is an int here but a Short in getByUserAndMachineType and
	 * getByMachineTypeAndAuth.
	 */
	abstract JSONObject getDevInfo(AccDevice device, int machineType);

	/**
	 * Every setting after the device, including userNum, is a String; the type does no parsing or
	 * range check.
	 */
	abstract void addDev(AccDevice device, String iPaddress, String mode, String commpwd, String userNum);

	/**
	 * serverAddr is a single String; no port is passed separately.
	 */
	abstract void editDev(AccDevice device, String serverAddr);
	
	/**
	 * Takes only the device, unlike updateIpAddrEx, which takes the address values explicitly.
	 */
	abstract public void updateIpAddr(AccDevice accDevice);
	
	/**
	 * The threshold is passed as a String.
	 */
	abstract public void updateMThreshold(AccDevice accDevice, String serverThreshold);
	
	abstract public void updateCommPwd(AccDevice accDevice);
	
	/**
	 * Takes an array of device ids in one call; isConform is applied to all of them.
	 */
	abstract public void rebootDevice(Integer[] intArray, boolean isConform);
	
	/**
	 * The id is an Integer, but the IP, port and level are Strings, so the port is not
	 * range-checked by type.
	 */
	abstract public void updateServerIPAndPort(Integer intValue, String devIp,
			String devPort, String level);
	
	/** 根据id获取时区*/
	abstract public AccDSTime getAccDSTime(String dstId);
	
	/**
	 * 区域数据过滤
	 * @param ids 
	 */
	abstract List<AccDevice> filterDevsByAreaId(String ids);
	
	/**
	 * 门禁的人员数据过滤
	 */
	public abstract List<AccDevice> filterDevsByUser();
	
	/**
	 * 获取组合开门提示字符串
	 * @param devSn
	 */
	public abstract StringBuffer checkCombOpenDoor(String devSn);
	
	/**
	 * 获取设备规则列表
	 * @param operation 过滤类型
	 * @param devSnList 
	 */
	List<List<String>> queryDevRule(Integer operation, String devSnList);
	/**
	 * 是否有默认区域的设备管理权限
	 */
	public  boolean hasDefaultAreaAuth();
	
	// 获取BaseArea，区分默认区域和已删除的区域
	public abstract BaseArea getBaseArea(Integer areaId);
	
	/**
	 * The mode is a String; no constant set is enforced by the type.
	 */
	public abstract void updateAutoServerMode(AccDevice device, String serverMode);
	
	/**
	 * 获取设备配置信息
	 * @param sn
	 * @param tagName
	 */
	public abstract String getOptVal(String sn, String tagName);
	/***
	 * 获取DeviceOption中当前设置的optName和Value
	 * <p>
	 * @param String[] tagName, Object[] tagValue
	 * @return AccDeviceOption
	 */
	public abstract AccDeviceOption getAccDeviceOption(String[] tagName, Object[] tagValue);
	
	/**
	 * Returns a String for the serial; configMasterSlave takes the mode in the same String form.
	 */
	public abstract String getMasterSlave(String sn);
	/**
	 * 判断设备是否有SvrCfg参数支持根据参数进行判断主从模式
	 * 桌面端通讯参数设置：目前主从模式这块不支持后台配置（使能主从模式就是主设备，禁用就是从设备，后台不支持删除动态IP和新增主设备IP与Port）。
	 * ZSM200如果设置了动态IP则需要进行删除，本地可以删除，后台无法删除，所以后台不支持桌面端通讯参数设置
	 * <p>
	 * @param sn
	 * @param option
	 * @return boolean
	 */
	public abstract boolean isSupportDevParam(String sn, String option);

	/**
	 * 清空数据表
	 * @param accDevice 门禁设备
	 * @param tableName 数据表
	 */
	void clearDataByTableFromDev(AccDevice accDevice, String tableName);

	/**
	 * 获取时区数量
	 * @param id
	 */
	public abstract Integer getCountByDSTimeId(String id);

	/**
	 * 设置主设备
	 *
	 * @param modelData 模型数据
	 */
	public abstract String setPushDevice(JSONObject modelData);

	/**
	 * 同步数据到指定设备
	 * @param accDevice 门禁设备
	 * @param isFromRedis   是否从缓存获取
	 */
	List<Integer> checkUpdateAndGetTrans(AccDevice accDevice, boolean isFromRedis);

	/**
	 * 人脸指纹融合算法设置
	 * 0:人脸指纹都支持
	 * 1:仅支持人脸识别
	 * 2:仅支持指纹识别
	 */
	String getFingerFvFaceFunOn(String devSn);
	
	/**
	 * 菜单项重构，点击设置菜单项，出现全卡认证设备主从模式，进行主机配置
	 * @param sn
	 * @param mode
	 */
	public abstract void configMasterSlave(String sn, String mode);

	/**
	 * 根据ID和用户权限获取对应机型的对象集合
	 */
	public List<AccDevice> getByUserAndMachineType(Short machineTypeID);

	/**
	 * 立刻实时上传指定人员信息
	 */
	public abstract void uploadPersonInfo(String pin, String param);
	/***
	 * 设置每天定时的时间值（时：分）
	 * <p>
	 * @param devSN, time
	 * @return void
	 */
	public void setCleanTempUserTime(String devSN, Integer time);

	/**
	 * The single boolean both turns the test on and turns it off.
	 */
	public void openWgFmtTestForDevice(String devSN, boolean isOpen);
	
	/**
	 * 根据sn获取设备
	 */
	AccDevice getDeviceBySn(String devSN);
	/**
	 * 是否有支持多卡设备
	 */
	public boolean checkDevNoSupportMultiCard();
	/**
	 * name and value are free Strings, so nothing in the signature limits which setting is sent.
	 */
	public void issueCustomCmd(String sn,String name,String value);
	
	/**
	 * 授权设备
	 */
	public abstract void authorizeChildDevice(AccDevice device, String sn);

	/**
	 * 按类型和权限获取到AccDevice的列表
	 */
	public abstract List<AccDevice> getByMachineTypeAndAuth(Short machineType);

	/***
	 * 更新父设备ID
	 * <p>
	 * @param int devId, int parentId, String sn
	 * @return void
	 */
	public void updateParentDevice(int devId, int parentId, String sn);

	/**
	 * 通过条件得到测试韦根设备列表
	 */
	public abstract String getAllWgFmtTestFilterId();
	/**
	 * 根据普通设备Id,得到测试韦根设备列表
	 */
	public abstract List<AccDevice> getDevAsWGReaderByDevId(Integer devId);
	/***
	 * 扩展新的VC12专业版:
	 * 1.VC12老版本只有本机的ip功能,不能设置掩码、网关和dns,这里添加了这个功能
	 * 2.VC12老版本按设备固件配置为1去采集设备的IP,这个IP可能会变化,但是老设备的IP不会变,这里统一去数据库
	 */
	public void updateIpAddrEx(AccDevice dev, String ipAddr, String mask,String gate, String dns);
	/**
	 * 重置登录密码
	 * @param devId
	 */
	public abstract String clearAdministrator(Integer devId);
	/**
	 * 设置或取消设备信号屏蔽
	 * @param devSn 设备序列号或设备ID
	 * @param ioState IO设备状态0:解除信号屏蔽 1:信号屏蔽
	 */
	public boolean setDevIOState(String devSn, String ioState);
}
