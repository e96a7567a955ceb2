package com.zk.acc.biz;

import com.zk.acc.entity.AccDevice;
import com.zk.acc.entity.AccDeviceOption;
import com.zk.bll.biz.IDeviceOptionBiz;

import java.util.List;
import java.util.Set;

import org.codehaus.jettison.json.JSONObject;

/**
 * Option biz for access devices. Most lookups here are keyed by the device serial number (sn)
 * together with an option name.
 */
public interface IAccDeviceOptionBiz extends IDeviceOptionBiz<AccDeviceOption>{

	/**
	 * @Description 根据devSn和optName查询设备参数
	 * @param sn devSn
	 * @param optName optName
	 * @return AccDeviceOption
	 */
	AccDeviceOption getDevOptValueBySnAndName(String sn,String optName); 
	
    /**
	 * @Description 获取某一设备的Master|Slave
	 * @param sn devSn
	 * @return String
	 */
	String getMasterSlave(String sn);
	
	/**
	 * @Description 根据devSn  设置Master|Slave
	 * @param sn devSn
	 * @param masterSlave Master|Slave
	 * @return void
	 */
	void setMasterSlaveOption(String sn, String masterSlave);
	
	/**
	 * @Description 根据devSn和optName获取val
	 * @param sn devSn
	 * @param optName paramName
	 * @return String
	 */
	String getOptVal(String sn, String optName);
	
	/**
	 * @Description 弹出框回写设备支持功能值
	 * @param devObj
	 * @param par
	 * @return boolean
	 */
	boolean isSupportFun(JSONObject devObj, String par);
	
	
	/**
	 * Returns a Set, so options that are equal under AccDeviceOption's equals appear once.
	 * updateDevOpt takes the same JSON and device but returns nothing.
	 */
	Set<AccDeviceOption> addDevOpt(JSONObject devObj , AccDevice dev);
	void updateDevOpt(JSONObject devObj ,AccDevice dev);
	/**
	 * Writes one option, addressed by name, on the given device.
	 */
	void setDevOptValByName(AccDevice dev ,String opName ,String opValue);
	
	/**
	 * Two overloads. This one takes a display setting and a function code as ints; the next one
	 * reads the device JSON and takes only the display setting.
	 */
	boolean getAccSupportFunListVal(int dispSet ,int fun) ;
	boolean getAccSupportFunListVal(JSONObject devObj,int dispSet);
	
	/**
	 * @Description: 
	 * 查询IP3是否存在
	 * 
	 * @param dypSet
	 * @param ipFirst
	 * @return
	 */
	boolean isExistsSecondIp(int dypSet, String ipFirst);
	
	/**
	 * @Description: 根据设备参数以及设备参数值查询所对应的设备id
	 * @param optName
	 * @param optValue
	 * @return List<Integer>
	 */
	List<Integer> getDevByNameAndVal(String optName, String optValue);
}
