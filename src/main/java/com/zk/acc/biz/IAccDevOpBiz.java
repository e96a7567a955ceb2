package com.zk.acc.biz;

import com.zk.acc.entity.AccDevice;
import com.zk.bll.biz.IDevOpBiz;

import java.util.List;

/*******************************************************************************
 * Description:<br>
 * 门禁设备相关操作接口
 ******************************************************************************/
public interface IAccDevOpBiz extends IDevOpBiz<AccDevice> {

	/**
	 * 下发验证参数(用于实时监控/注册设备),只下发用户信息
	 * 
	 * @param accDevice
	 * @param pin
	 * @param data
	 *            验证参数
	 * @param isSingle
	 *            是否使用单个用户下发
	 * @return 返回发送数据包数量
	 */
	public abstract int issueVerifyParamToDev(AccDevice accDevice,  String pin, String data, boolean isSingle);

	/**
	 * 获取实际打卡记录,用于自动获取打卡记录
	 */
	public abstract List<Integer> getAutoTransFromDev() throws Exception;

	/**
	 * 从设备获取人员
	 * 
	 * @param device
	 *            设备
	 * @param isSingle
	 *            是否为单个数据获取
	 * @return 获取到的数据包数
	 */
	public abstract int getUserFromDev(AccDevice device, boolean isSingle);

	/**
	 * 从设备获取指纹模板
	 * 
	 * @param device
	 *            设备
	 * @param isSingle
	 *            是否为单个数据获取
	 * @return 获取到的数据包数
	 */
	public abstract int getFPTemplateFromDev(AccDevice device, boolean isSingle);

	/**
	 * Unlike getUserFromDev and getFPTemplateFromDev, this has no isSingle flag.
	 */
	public abstract int getTimeSegFromDev(AccDevice device);

	/**
	 * Takes only the device; there is no isSingle flag.
	 */
	public abstract int getAuthFromDev(AccDevice device);
	
	/**
	 * Takes only the device; there is no isSingle flag.
	 */
	public abstract int getPersonFaceFromDev(AccDevice device);

	/** 清空挂失卡纪录 */
	public abstract void clearLossCardDataFromDev(AccDevice accDevice);

	/** 清空所有纪录 */
	public abstract void clearAllDataFromDev(AccDevice accDevice);

	/** 上传相关免登陆的数据 */
	public abstract void syncDataToDev(AccDevice accDevice, String[] optTypes) throws Exception;

	/**
	 * 获取设备固件配置
	 * 
	 * @param accDevice
	 *            设备
	 * @param sendMode
	 *            发送模式
	 * @param opType
	 *            选项类型
	 */
	public abstract List<Integer> getOptFromDev(AccDevice accDevice, int sendMode, int opType);

	/**
	 * Same signature as IAccDevCmdBiz.updateFirmVer, so a class implementing both interfaces
	 * satisfies both with one method. An empty sendMode array is allowed.
	 */
	public abstract int updateFirmVer(AccDevice accDevice, int... sendMode);

	// 设备管理-同步数据-按钮-设备所有已有用户数据
	public abstract int getTableDataCountFromDev(AccDevice accDevice, String optType);

	// 实时获取从设备查询以获取生物认证数据
	public abstract int getBiodataCountByTypeFromDev(AccDevice accDevice, Short biatype);

	// 平板：设置设备485地址(直接设置不需要重启设备才生效)
	public abstract boolean updateRs485Addr(AccDevice accDevice, short rs485Addr);

	// 平板：设置服务器地址和端口
	public abstract int updateDevWebServerAddr(AccDevice accDevice, String serverAddr, short serverPort);

	// 平板：设置设备的IClock服务器地址和端口(FVSC)
	public abstract int updateIPCLinkServerAddr(AccDevice accDevice, String serverAddr, short serverPort, short gprsPort);

	// 设置设备时区
	public abstract void setDeviceTimeZoneToDev(AccDevice accDevice, String devId, int doorNum);

	// 实时获取从设备查询以获取面板属性信息(FVSC)
	public abstract int getExtuserFromDev(AccDevice accDevice, boolean isSingle);

	/**
	 * Returns void, so unlike the get...FromDev methods it reports no packet count.
	 */
	public abstract void syncFirstPersonOpen(AccDevice accDevice);

	/** 实时获取从设备查寻以获取指静脉认证数据 */
	public abstract int getFvtemplateFromDev(AccDevice accDevice, boolean isSingle);

	/**
	 * Unlike getFvtemplateFromDev, this has no isSingle flag.
	 */
	public abstract int getMulCardUserFromDev(AccDevice accDevice);

	/**
	 * 实时获取从设备查询附近的wifi列表
	 * @param accDevice
	 */
	public abstract int searchWifiListFromDev(AccDevice accDevice);

	/**
	 * 实时获取从设备查询已授权设备(子设备)列表
	 * @param accDevice
	 */
	public abstract int queryAuthorizeListFromDev(AccDevice accDevice);
	
	/**
	 * 实时下发韦根到独立设备
	 * @param accDevice
	 */
	public abstract void syncWiegandToStandaloneDev(AccDevice accDevice);
	


	/**
	 * 获取设备上的新生物模板
	 * @param accDevice
	 * @param biatype  生物识别类型，取值如下：
	 * 			1：人脸识别
	 * 			3：指纹
	 * 			4：掌静脉
	 * 			5：声纹
	 * 			6：眼纹
	 * 			7：虹膜
	 * 			8：指静脉
	 */
	public abstract int getPersonBiodataFromDev(AccDevice accDevice, short biatype);

	/**
	 * 获取设备上的人脸照片
	 * @param accDevice
	 */
	public abstract int getBiophotoFromDev(AccDevice accDevice);


}
