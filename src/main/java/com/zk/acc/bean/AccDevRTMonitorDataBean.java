/*
 * Bundles one access-control device's real-time monitoring snapshot: the device entity plus three
 * lists of state holders, one each for doors, auxiliary inputs and auxiliary outputs. The lists
 * start empty and callers fill them with instances of the inner state classes. Those classes are
 * non-static, so each one must be created through an existing outer bean, as in bean.new
 * DoorStateBean(). Each state holder carries an id, an int connect value and display strings. Door
 * entries also take an icon folder name worked out from a device.
 */
package com.zk.acc.bean;

import com.zk.acc.entity.AccDevice;
import com.zk.acc.util.AccDeviceUtil;

import java.util.ArrayList;
import java.util.List;

/*******************************************************************************
 * Description:<br>
 * ACC设备实时监控-门状态信息
 ******************************************************************************/
public class AccDevRTMonitorDataBean {

	/**
	 * The only constructor overwrites this default with its argument, so getDevice returns exactly
	 * what was passed in, including null.
	 */
	private AccDevice device = new AccDevice();

	/**
	 * The list starts empty, not null, so callers can add entries at once; the setter replaces the
	 * reference, so a list passed to it is shared, not copied.
	 */
	private List<DoorStateBean> doorStateBeanList = new ArrayList<DoorStateBean>();

	private List<AuxInStateBean> auxInStateBeanList = new ArrayList<AuxInStateBean>();
	
	private List<AuxOutStateBean> auxOutStateBeanList = new ArrayList<AuxOutStateBean>();

	/**
	 * Stores the given device as is; the three state lists keep their empty defaults until filled
	 * or replaced.
	 */
	public AccDevRTMonitorDataBean(AccDevice accDevice) {
		this.device = accDevice;
	}

	public AccDevice getDevice() {
		return device;
	}

	public void setDevice(AccDevice device) {
		this.device = device;
	}

	public List<DoorStateBean> getDoorStateBeanList() {
		return doorStateBeanList;
	}

	public void setDoorStateBeanList(List<DoorStateBean> doorStateBeanList) {
		this.doorStateBeanList = doorStateBeanList;
	}
	
	/**
	 * Non-static inner class: every DoorStateBean is tied to the outer bean that created it,
	 * although it reads none of that bean's fields.
	 */
	public class DoorStateBean {
		private int id;
		private int connect;
		private String opDisplay;
		private String lockDisplay;
		private String sensor;
		private String relay;
		private String alarm;
		private String image;
		private String audio;
		/**
		 * Has no String setter; it is filled only by setIconFolderName(AccDevice) below.
		 */
		private String iconFolderName;
		
		/**门类型*/
		private static final String doorType = "/door";
		/**车闸类型*/
		private static final String carGateType = "/carGate";
		/**通道闸类型*/
		private static final String channelGateType = "/channelGate";
		
		public int getId() {
			return id;
		}
		public void setId(int id) {
			this.id = id;
		}
		public int getConnect() {
			return connect;
		}
		public void setConnect(int connect) {
			this.connect = connect;
		}
		public String getOpDisplay() {
			return opDisplay;
		}
		public void setOpDisplay(String opDisplay) {
			this.opDisplay = opDisplay;
		}
		public String getSensor() {
			return sensor;
		}
		public void setSensor(String sensor) {
			this.sensor = sensor;
		}
		public String getRelay() {
			return relay;
		}
		public void setRelay(String relay) {
			this.relay = relay;
		}
		public String getAlarm() {
			return alarm;
		}
		public void setAlarm(String alarm) {
			this.alarm = alarm;
		}
		public String getImage() {
			return image;
		}
		public void setImage(String image) {
			this.image = image;
		}
		public String getAudio() {
			return audio;
		}
		public void setAudio(String audio) {
			this.audio = audio;
		}
		public String getIconFolderName() {
			return iconFolderName;
		}
		/**
		 * Unlike the other setters this takes a device rather than the value itself; the stored
		 * folder name is whatever AccDeviceUtil.getIconFolderName returns for that device.
		 */
		public void setIconFolderName(AccDevice accDevice) {
			this.iconFolderName = AccDeviceUtil.getIconFolderName(accDevice);
		}
		public String getLockDisplay() {
			return lockDisplay;
		}
		public void setLockDisplay(String lockDisplay) {
			this.lockDisplay = lockDisplay;
		}
	}
	
	/**
	 * Auxiliary-input state holds only id, connect and image, with no operation or lock display.
	 */
	public class AuxInStateBean {
		private int id;
		private int connect;
		private String image;
		
		public int getId() {
			return id;
		}
		public void setId(int id) {
			this.id = id;
		}
		public int getConnect() {
			return connect;
		}
		public void setConnect(int connect) {
			this.connect = connect;
		}
		public String getImage() {
			return image;
		}
		public void setImage(String image) {
			this.image = image;
		}
	}
	
	/**
	 * Auxiliary-output state adds an operation display string to the input's id, connect and
	 * image.
	 */
	public class AuxOutStateBean {
		private int id;
		private int connect;
		private String opDisplay;
		private String image;
		
		public int getId() {
			return id;
		}
		public void setId(int id) {
			this.id = id;
		}
		public int getConnect() {
			return connect;
		}
		public void setConnect(int connect) {
			this.connect = connect;
		}
		public String getOpDisplay() {
			return opDisplay;
		}
		public void setOpDisplay(String opDisplay) {
			this.opDisplay = opDisplay;
		}
		public String getImage() {
			return image;
		}
		public void setImage(String image) {
			this.image = image;
		}
	}

	public List<AuxInStateBean> getAuxInStateBeanList() {
		return auxInStateBeanList;
	}

	public void setAuxInStateBeanList(List<AuxInStateBean> auxInStateBeanList) {
		this.auxInStateBeanList = auxInStateBeanList;
	}

	public List<AuxOutStateBean> getAuxOutStateBeanList() {
		return auxOutStateBeanList;
	}

	public void setAuxOutStateBeanList(List<AuxOutStateBean> auxOutStateBeanList) {
		this.auxOutStateBeanList = auxOutStateBeanList;
	}
	
}
