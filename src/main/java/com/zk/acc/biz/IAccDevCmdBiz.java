/*
 * Declares the command operations sent to access-control devices, extending IDevCmdBiz. Every
 * method takes the target AccDevice first. Methods in set/del pairs push or remove configuration
 * such as linkage, interlock, anti-passback, Wiegand formats, door, reader and auxiliary settings,
 * persons, levels, first-person and combination opening, lost cards and daylight-saving time.
 * Others read tables, counts and options, or send control, network and registration commands.
 * Methods without modifiers are still public and abstract, as is every interface method in Java.
 */
package com.zk.acc.biz;

import com.zk.acc.bean.AccCombOpenDoorOptBean;
import com.zk.acc.bean.AccLevelOptBean;
import com.zk.acc.bean.AccSendLinkageOptBean;
import com.zk.acc.entity.AccAuxIn;
import com.zk.acc.entity.AccAuxOut;
import com.zk.acc.entity.AccDSTime;
import com.zk.acc.entity.AccDevice;
import com.zk.acc.entity.AccDoor;
import com.zk.acc.entity.AccReader;
import com.zk.acc.entity.AccReaderOption;
import com.zk.bll.biz.IDevCmdBiz;
import com.zk.cmd.inputiosetting.CmdInputIOSetting;
import com.zk.pers.entity.PersWiegandFmt;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/*******************************************************************************
 * Description:<br>
 * 门禁设备命令接口
 ******************************************************************************/
public interface IAccDevCmdBiz extends IDevCmdBiz {

	/** 设置Linkage */
	public abstract void setLinkageToDev(AccDevice accDevice,  List<AccSendLinkageOptBean> accSendLinkageOptBeanList);

	/** 删除Linkage */
	public abstract void delLinkageFromDev(AccDevice accDevice,  Collection<Integer> linkageIdCol);

	/** 设置InterLock */
	public abstract void setInterlockToDev(AccDevice accDevice,  short interlockCount);

	/** 删除InterLock */
	public abstract void delInterlockFromDev(AccDevice accDevice);

	/** 设置AntiPassback */
	public abstract void setAntiPassbackToDev(AccDevice accDevice,  short type);

	/** 删除AntiPassback */
	public abstract void delAntiPassbackFromDev(AccDevice accDevice);

	/** 设置默认门侧维根格式 */
	public abstract void setDefWGFmtToDev(AccDevice accDevice,  Collection<Map<String, Object>> wgFmtList);

	/** 设置默认韦根表(用于下载) */
	public abstract void setDefWGFmtTableToDev(AccDevice accDevice,  List<PersWiegandFmt> wgFmtList);

	/** 设置韦根格式(可用于老协议设备) */
	public abstract void setWgFmtToDev(AccDevice accDevice,  Collection<Map<String, Object>> wgFmtList);

	/** 设置门属性 */
	public abstract void setDoorPropertyToDev(AccDevice accDevice,  List<AccDoor> list);

	/** 设置门上读头的属性 */
	public abstract void setReaderPropertyToDev(AccDevice accDevice,  List<AccReader> readerList);

	/** 设置门上读头参数 */
	public abstract void setReaderParametersToDev(AccDevice accDevice,  List<AccReaderOption> readerOptList);

	/** 为门上读头设置韦根格式(可用于老协议设备) */
	public abstract void setDoorReaderWGFormatToDev(AccDevice accDevice, Short doorNo,  Integer readerNo, Short wgfmtId);

	/** 设置辅助输入点 */
	public abstract void setAuxInToDev(AccDevice accDevice,  List<AccAuxIn> list);

	/** 设置辅助输出点 */
	public abstract void setAuxOutToDev(AccDevice accDevice,  List<AccAuxOut> list);

	/** 设置新版设备属性(权限级别) */
	public abstract void setDevPropertyToDev(AccDevice accDevice);

	/** 设置设备参数 */
	public abstract void setDevParametersToDev(AccDevice accDevice,  Map<String, Object> optionMap);

	/** 设置多个门参数 */
	public abstract void setDoorParametersToDev(AccDevice accDevice,  Collection<Map<String, Object>> eachDoorOption);

	/** 设置门锁参数 */
	public abstract void setLockParameterToDoor(AccDevice accDevice, List<Short> doorNos);
	
	/** 控制门 */
	public abstract void setDoorOptToDev(AccDevice accDevice,  Collection<Map<String, Object>> eachDoorOption);

	/** 设置人员多卡到类型设备 */
	public abstract void setPersonMulCardToDev(AccDevice accDevice,  Collection<Map<String, String>> personMaps, boolean newDevice);

	/** 同步人员信息到设备(可用于老协议) */
	public abstract void setPersonCardNoToDev(AccDevice accDevice,  Collection<Map<String, String>> personMaps);

	/** 从设备删除人员信息(可用于老协议) */
	public abstract void delCardNoFromDev(AccDevice accDevice,  Collection<String> personPins);
	
	/** 从设备删除人员多卡 */
	public abstract void delPersonCardNoFromDev(AccDevice accDevice,  Collection<Map<String, String>> personMaps);

	/** 设置Level */
	public abstract void setLevelToDev(AccDevice accDevice,  List<AccLevelOptBean> levelList);

	/** 从设备上删除Level */
	public abstract void delLevelFromDev(AccDevice accDevice,  Collection<String> levelIdCol);
	
	/** 设置首人开门用户 */
	public abstract void setFirstPersonOpenToDev(AccDevice accDevice, Short doorNo,  Collection<Map<String, Object>> personMap);

	
	/** 对设备的首卡开门用户执行增加或者删除操作 */
	public abstract void syncFirstPersonOpenToDev(AccDevice accDevice, Short doorNo,  Collection<Map<String, Object>> personMap);

	/**
	 * 删除指定的持续首卡开门用户信息
	 */
	public abstract void delFirstPersonOpenPersonFromDev(AccDevice accDevice,  Collection<String> pinCol);

	/**
	 * 删除指定的首卡开门信息
	 */
	public abstract void delFirstPersonOpenFromDev(AccDevice accDevice,  Collection<Short> doorNoCol);

	/**
	 * 当组合开门开启时，从设备上删除组合
	 */
	public abstract void delCombOpenFromDev(AccDevice accDevice, AccCombOpenDoorOptBean accCombOpenDoorOptBean);
	
	/**
	 * 删除设备所有的首卡开门用户信息
	 */
	public abstract void delFirstPersonOpenOptFromDev(AccDevice accDevice);
	/**
	 * 添加组合开门命令
	 */
	public abstract void addGroupCmdByCombOpenToDev(AccDevice accDevice, int combid, Short type, Collection<Integer> levelIds);

	/**
	 * 删除设备所有的组合开门信息
	 */
	public abstract void delCombOpenOptFromDev(AccDevice accDevice);
	
	/** 清除指定设备上的指定数据表 */
	public abstract void clearDataByTableFromDev(AccDevice accDevice,  String tableName);

	/**
	 * 从设备上获取数据
	 * 
	 * @param accDevice
	 *            设备
	 * @param tableName
	 *            表名
	 * @param isNewMachine
	 *            是否面板机型
	 */
	public abstract int getTableDataFromDev(AccDevice accDevice,  String tableName, boolean isNewMachine,
			boolean isAsyncCommand);

	/**
	 * 从设备上获取数据
	 * 
	 * @param accDevice
	 *            设备
	 * @param tableName
	 *            数据表名
	 * @param startTime
	 *            开始时间
	 * @param endTime
	 *            结束时间
	 * @param isAsyncCommand
	 *            是否同步获取
	 */
	public abstract int getTableDataFromDev(AccDevice accDevice,  String tableName, String startTime,
			String endTime, boolean isAsyncCommand);

	/**
	 * 下发验证参数到设备
	 * 
	 * @param accDevice
	 *            设备
	 * @param pin
	 *            用户pin号
	 * @param data
	 *            数据
	 * @param isSingle
	 *            是否为单用户
	 * @return 发送的命令包数
	 */
	public abstract int issueVerifyParamToDev(AccDevice accDevice,  String pin, String data, boolean isSingle);

	/**
	 * 设置挂失卡片
	 * 
	 * @param accDevice
	 *            设备
	 * @param cardNos
	 *            挂失卡号
	 */
	public abstract void setLoseCardToDev(AccDevice accDevice,  Collection<String> cardNos);

	// 挂失卡片实时监控
	/** 删除失卡 */
	public abstract void delLoseCardFromDev(AccDevice accDevice,  Collection<String> cardNos);

	/**获取配置项值*/
	public abstract int getOptions(AccDevice accDevice, String optName, int isSimple);

	/**
	 * 设备固件配置相关
	 */
	public abstract List<Integer> getOptFromDev(AccDevice accDevice,  int sendMode, int opType);

	/**
	 * Varargs: callers may pass zero or more send modes; what an empty call means is left to the
	 * implementing class. IAccDevOpBiz declares the same signature.
	 */
	public abstract int updateFirmVer(AccDevice accDevice, int... sendMode);

	/**
	 * Count counterpart of the getTableDataFromDev overloads: it takes only the device and table
	 * name, with no time range, machine flag or async flag.
	 */
	public abstract int getTableDataCountFromDev(AccDevice accDevice,  String tableName);

	// 通信参数设置——服务器主从模式
	public abstract Integer updateConfigMasterSlave(AccDevice accDevice, String masterSlaveValue);

	// 设置RS485地址
	public abstract boolean updateRs485Addr(AccDevice accDevice,  short rs485Addr);

	/**
	 * 设置设备通信地址(服务器地址和端口)
	 */
	public abstract int updateDevWebServerAddr(AccDevice accDevice,  String serverAddr, short serverPort);

	// 设置辅助输出时间段
	public abstract int setAuxOutTimeSlotToDev(AccDevice accDevice, AccAuxOut accAuxOut);

	// 设置设备时区
	public abstract void setOptDeviceTimeZone(AccDevice accDevice, String devId, int doorNum);

	// 删除设备辅助输出点关联门锁的设置
	public abstract void delAuxOutRelaySet(AccDevice accDevice,  Collection<Integer> doorNoCol);

	// 设置设备的IClock服务器地址和端口
	public abstract int updateDevIPCLinkServerAddr(AccDevice accDevice,  String serverAddr, short serverPort,
			short linkPort);

	/** 平板获取最大索引实时记录 */
	public abstract Integer getTransRecordByMaxIndex(AccDevice accDevice,  int optType, boolean isTransOut);

	/** 打开辅助输出点 */
	public abstract Integer openAuxOut(AccDevice accDevice,  int auxOutNo, int opTime);
	 /**
     * 辅助输出常开
     * @param accDevice 
     * @param auxOutNo
     */
	public abstract Integer auxOutNormalOpen(AccDevice accDevice,  int auxOutNo);
    /**
     * 辅助输出常闭
     * @param accDevice 
     * @param auxOutNo
     */
	public abstract Integer closeAuxOut(AccDevice accDevice,  int auxOutNo);
	// 设置备时间表信息(夏令时间使用)
	public abstract void setDST(AccDevice accDevice, AccDSTime accDSTime);

	// 使能夏令时间
	public abstract void enableDST(AccDevice accDevice);

	// 去使能夏令时间
	public abstract Integer disableDST(AccDevice accDevice);
	
	// 删除夏令时间
	public abstract void delDST(AccDevice accDevice);

	/**
	 * 设置是否以Sitecode为关键字
	 * @param accDevice
	 * @param haveSc 是否有定高高低[0 没有，1 有]
	 */
	public abstract void setWGFmtWithSitecodeOn(AccDevice accDevice,  Boolean haveSc);

	// 设置自定义韦根格式
	public abstract void setCusWGFmtTableToDev(AccDevice accDevice,  PersWiegandFmt wgFmt);

	// 设置允许用户使用多卡
	public abstract void setUserWithMulCardFunOn(AccDevice accDevice,  Boolean isMulCardFunOn);
	
	// 设置输入IO
	public abstract void setInputIOSetting(AccDevice accDevice, List<CmdInputIOSetting> cmdSettings);

	// 删除读头韦根位数
	public abstract void delReaderWGFormat(AccDevice accDevice,  Short readerNo);

	// 设置自动清除所有已失效的临时用户的时间
	public abstract void setCleanTempUserTime(AccDevice accDevice,  Integer cleanTime);

	// 设置是否自动自动清除所有已失效的临时用户
	public abstract void setCleanTempUserOn(AccDevice accDevice,  boolean isEnable);
	
	/** 某些设备测试韦根或呼叫指定设备声光反馈1-9 */
	void ctrlWGTest(AccDevice accDevice,  boolean isTestWG);

	/**
	 * Removal counterpart of setDefWGFmtTableToDev, which takes a List of the same PersWiegandFmt
	 * type; this one accepts any Collection.
	 */
	void delDefaultWGFormat(AccDevice dev,  Collection<PersWiegandFmt> selectWGFmt);

	/**
	 * Sends a raw command string with integer arguments packed as varargs; isAdimin is passed as a
	 * separate flag.
	 */
	public int sendDevCmd(AccDevice accDevice,  String cmd, boolean isAdimin, int... argObjs);
	
	/**
	 * Overload resolution picks by the fourth argument: sendDevCmd(dev, cmd, true, 1, 2) binds to
	 * the version above, while sendDevCmd(dev, cmd, true, false, 1) binds here with isCache false.
	 */
	public int sendDevCmd(AccDevice accDevice,  String cmd, boolean isAdimin, boolean isCache, int... argObjs);
	
	/**
	 * All four address parts are plain strings; the signature fixes no format or validation for
	 * them.
	 */
	public Integer setNetworkCardIpAddr(AccDevice accDevice,  String ipaddr, String gateway,
											   String subnetmask, String dns);


	/**
	 * Takes a single domain string, unlike updateDevWebServerAddr, which takes a server address
	 * and a short port separately.
	 */
	public Integer setWebServerURL(AccDevice accDevice,  String domain);

	/**
	 * Sets a server address from one string, with no separate port argument.
	 */
	public Integer setBestSvrAddress(AccDevice accDevice,  String svrAddress);

	/**
	 * Works on a list of serial-code strings at once, with a raw byte command and an isClear flag;
	 * delChildDevice below removes one serial code at a time.
	 */
	public Integer authorizeChildDevice(AccDevice accDevice,  List<String> sncodes, byte command, boolean isClear); 
	
	public Integer delChildDevice(AccDevice accDevice,  String sncode);

	/**
	 * Asks the device to check its connection to the given server IP, returned as an Integer
	 * result.
	 */
	public Integer checkServerConnect(AccDevice accDevice,  String serverIP);
	
	/**
	 * The three thresholds are separate int arguments, and the fingerprint warning level comes
	 * first.
	 */
	public Integer setIdCardRegistrationMode(AccDevice accDevice,  int fingerprintWarnLevel,
			int onceCardVerifyTime /* 一次注册最后刷卡时间间隔阈值 */,
			int statusChangeIntervalTime /* 状态间切换的时间间隔阈值 */);

	/**
	 * Needs only the device; the real-time state comes back as an Integer.
	 */
	public Integer getDevRTState(AccDevice accDevice);

	public void setControlCardOpt(AccDevice accDevice);

	/**
	 * Takes a device id as an Integer alongside the AccDevice, plus an action type and card number
	 * for the registration.
	 */
	public Integer remoteRegistration(AccDevice accDevice, Integer devId,  Integer actionType, String cardNo);

	/**
	 * Stand-alone counterpart of setDST; the four StandAlone methods mirror setDST, enableDST,
	 * disableDST and delDST.
	 */
	void setStandAloneDST(AccDevice accDevice, AccDSTime dst);

	void enableStandAloneDST(AccDevice accDevice);

	/**
	 * Returns void, while the non-stand-alone disableDST returns an Integer.
	 */
	void disableStandAloneDST(AccDevice accDevice);

	/**
	 * IAccDeviceBiz declares a setDevIOState that works by serial number with a String state; this
	 * one takes the device entity and an Integer code.
	 */
	Integer setDevIOState(AccDevice clientDev, Integer devCode);

	/**
	 * Removal counterpart of setStandAloneDST, taking only the device.
	 */
	void delStandAloneDST(AccDevice accDevice);

}
