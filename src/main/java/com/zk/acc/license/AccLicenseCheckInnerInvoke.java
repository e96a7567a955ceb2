/*
 * After a license activation, turns on reader encryption for devices that report support for it
 * and sends the change to them. activateSuccess does the work: it reads the CARD_CONTROL module
 * info, walks every device, updates readers through the reader service and sends commands through
 * the device command service.
 */
package com.zk.acc.license;

import com.zk.acc.biz.IAccDevCmdBiz;
import com.zk.acc.biz.IAccDeviceBiz;
import com.zk.acc.biz.IAccDeviceOptionBiz;
import com.zk.acc.biz.IAccReaderBiz;
import com.zk.acc.entity.AccDevice;
import com.zk.acc.entity.AccReader;
import com.zk.common.guard.LicenseCheckUtil;
import com.zk.common.guard.innerinvoke.LicenseCheckInnerInvokeAbstract;
import com.zk.common.guard.license.bean.ModuleBean;

import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 授权信息内部变化操作接口
 */
@Component
public class AccLicenseCheckInnerInvoke extends LicenseCheckInnerInvokeAbstract {
	/**
	 * Define Current Module Logger Class
	 */
	public static Logger logger = Logger
			.getLogger(AccLicenseCheckInnerInvoke.class);
	
	@Autowired
	private IAccDeviceBiz accDeviceBiz;
	@Autowired
	private IAccDeviceOptionBiz accDeviceOptionBiz;
	@Autowired
	private IAccReaderBiz accReaderBiz;
	@Autowired
	private IAccDevCmdBiz accDevCmdBiz;
	
	
	@Override
	public void expired() {

	}
	
	/**
	 * 激活后操作授权控加密的设备
	 */
	@Override
	public void activateSuccess() {
		ModuleBean moduleBean = LicenseCheckUtil.getModuleInfo(LicenseCheckUtil.LicenseModule.CARD_CONTROL);
		// Without module info for CARD_CONTROL, the method returns without touching any device.
		if (moduleBean != null) {
			//把之前开启控加密的设备，新添加的读卡器设为加密，并发送到设备。
			List<AccDevice> devList = accDeviceBiz.getAll();
			for (AccDevice dev : devList) {
				//34：支持功能列表中的功能位
				if (accDeviceOptionBiz.getAccSupportFunListVal(dev.getId(), 34)) {
					// Readers are found by their door's device id, so every reader on every door
					// of this device is flagged and saved first. Only then are the device's reader
					// options and the control-card command sent.
					List<AccReader> readerList = accReaderBiz.findBy("door.device.id", dev.getId());
					for (AccReader reader : readerList) {
						reader.setReaderEncrypt(true);
						accReaderBiz.merge(reader);
					}
					//更新设备参数
					accReaderBiz.setReaderOptToDev(dev, null);
					
					//下发开启控制卡命令
					accDevCmdBiz.setControlCardOpt(dev);
				}
			}
		}
	}

	@Override
	public void cancelLicence() {

	}

}
