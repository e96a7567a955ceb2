/*
 * Extends the generic Transaction with reader state and event address fields, and exposes whether
 * a video linkage exists for the record.
 */
package com.zk.acc.entity;

import com.zk.auth.bean.AuthSingleTableFilterSupport;
import com.zk.bll.entity.Transaction;
import com.zk.pers.entity.PersPerson;
import com.zk.vid.util.VidDataUtil;

import java.io.Serializable;

import org.apache.log4j.Logger;

public class AccTransaction extends Transaction implements AuthSingleTableFilterSupport, Serializable {
	private static Logger logger = Logger.getLogger(AccTransaction.class);
	
	private static final long serialVersionUID = -4932276525261926295L;
	
	private Short readerState;
	
	private Short eventAddr;

	public AccTransaction(){
		
	}
	
	public AccTransaction(AccDevice dev, PersPerson pers){
		this.setPerson(pers);
	}

	public Short getReaderState() {
		return readerState;
	}

	public void setReaderState(Short readerState) {
		this.readerState = readerState;
	}

	public Short getEventAddr() {
		return eventAddr;
	}

	public void setEventAddr(Short eventAddr) {
		this.eventAddr = eventAddr;
	}
	
	/**
	 * Passes the inherited vidLinkageHandle to VidDataUtil; any exception is logged and turned
	 * into an empty string, so callers never see it thrown.
	 */
	public String getIsExistVidLinkage(){
		try {
			return  VidDataUtil.isExistVidLinkage(this.vidLinkageHandle);
		} catch (Exception e) {
			logger.error("exception", e);
		}
	
		return "";
	}
}
