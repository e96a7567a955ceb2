/*
 * Processes the data packages that access-control devices return, either as answers to a server
 * query (dealDataByQData) or as device-initiated uploads (dealDataByCData), and routes each
 * package by its type and table name to a handler. Most handlers share one shape. A count of zero
 * or less produces fixed counters. A positive count first seeds a per-command progress entry in
 * Redis, then parses the records (the pull parser for commType 1 or 2, the push parser for 3),
 * looks up matching persons or cards, and hands everything to the person or transaction service,
 * which returns insert and update counters. When autoUpload is false, setDataToCache merges those
 * counters into the key QUERY_DATA_CMDID_<cmdId> package by package; when it is true, the handler
 * calls the matching send* method instead. A failure writes an exception marker under that same
 * key.
 */
package com.zk.acc.biz.impl;

import com.zk.acc.biz.IAccDealDevCQDataBiz;
import com.zk.acc.biz.IAccDeviceBiz;
import com.zk.acc.biz.IAccPersonBiz;
import com.zk.acc.biz.IAccTransactionBiz;
import com.zk.acc.entity.AccDevice;
import com.zk.acc.util.AccReadFileUtil;
import com.zk.acc.util.AccRedisUtil;
import com.zk.bll.bean.DevCQDataBean;
import com.zk.bll.bean.PersonAndCardBean;
import com.zk.common.util.PropertiesUtil;
import com.zk.common.util.Validator;
import com.zk.pers.biz.IPersIdentityCardInfoBiz;
import com.zk.pers.biz.IPersLeavePersonBiz;
import com.zk.pers.biz.IPersPersonBiz;
import com.zk.pers.entity.PersBioTemplate;
import com.zk.pers.entity.PersCard;
import com.zk.pers.entity.PersLeavePerson;
import com.zk.pers.entity.PersPerson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Apart from the injected services and the logger, the class holds no fields, so all progress
 * shared between packages of one command lives in Redis under keys built from the cmdId.
 */
@Service
public class AccDealDevCQDataBiz implements IAccDealDevCQDataBiz{

	private static Logger logger = Logger.getLogger(AccDealDevCQDataBiz.class);
	@Autowired
	private IAccPersonBiz accPersonBiz;	
	@Autowired
	private IAccTransactionBiz accTransactionBiz;
	@Autowired
	private IAccDeviceBiz accDeviceBiz;
	@Autowired
	private IPersPersonBiz persPersonBiz;
	@Autowired
	private IPersLeavePersonBiz persLeavePersonBiz;
	@Autowired
	private IPersIdentityCardInfoBiz persIdentityCardInfoBiz;
	
	/**
	 * Stores extended user records; the keys of the parsed map are used directly as pins for the
	 * person lookup.
	 */
	@Override
	public void dealExtuserInfo(DevCQDataBean personData,boolean autoUpload) throws Exception {
		// Starts empty so that a commType other than 1, 2 or 3 leaves nothing to parse, and the
		// later steps then run on an empty key set.
		Map<String,Map<String,String>> resolveMap = new HashMap<String,Map<String,String>>();
		JSONObject dataJson = new JSONObject();
		try {
			int count = personData.getCount();
			// Zero counters are stored as strings; setDataToCache later reads them back with
			// getInt or getString.
			if(count == 0){
				dataJson.put("count", "0");
				dataJson.put("insert", "0");
				dataJson.put("update", "0");
			}else if(count > 0){
				//并将其保存到Redis缓存
				setPackageInfoToCache(personData,dataJson);
				//获取到TCP或udp接收到的数据中每条记录的KV组，并保存到Map中
				int commType = personData.getCommType();
                int cmdId = personData.getCmdId();
            	if(commType == 1 || commType == 2){
            		resolveMap = accPersonBiz.getDataMapByPull(personData);
            	}else if(commType == 3){
            		resolveMap = accPersonBiz.getDataMapByPush(personData);
            	}
				//然后再从数据库中查询对应的人员
				PersonAndCardBean personAndCardBean = accPersonBiz.getPersPersonByPin(resolveMap.keySet());
				//将人员信息保存到对应的表中去
				dataJson = accPersonBiz.updateExtuserRecord(resolveMap,personData.getSn(),cmdId,personAndCardBean.getPersonMap());
				//自动下发时下发人员信息到全部设备
				if(autoUpload){
					accPersonBiz.sendExtInfoToDevs(personData);
				}
			}else if(count < 0){
				// The negative count itself is kept while insert and update become -1, so merging
				// adds them. With a stored count of 10 and insert of 8, a package with count -2
				// leaves count 8 and insert 7.
				dataJson.put("count", count);
				dataJson.put("insert", "-1");
				dataJson.put("update", "-1");
			}
			//autoUpload为true时不需要缓存数据。
			if(!autoUpload){					
				setDataToCache(personData,dataJson);
			}
		} catch (Exception e) {
			//服务器手动下发数据时才缓存异常信息。
			if(!autoUpload){					
				// The marker replaces the counters: setDataToCache stores this whole object once
				// it has an exception key.
				dataJson.put("exception", "${common_dev_devDealException}");
				setDataToCache(personData,dataJson);
			}
			logger.error("exception",e);
			// The caller receives a new Exception with no message or cause; the original appears
			// only in the log line above.
			throw new Exception();
		}
	}
	
	

	/**
	 * Same flow as dealExtuserInfo, with two extra inputs to insertPersonRecord: pins found in the
	 * leave-person table and the main cards matching the incoming card numbers.
	 */
	@Override
	public void dealPersonInfo(DevCQDataBean personData,boolean autoUpload) throws Exception {				
		JSONObject dataJson = new JSONObject();
		try {
			int count = personData.getCount();
			if(count == 0){
				dataJson.put("count", "0");
				dataJson.put("insert", "0");
				dataJson.put("update", "0");
			}else if(count > 0){
				//并将其保存到Redis缓存
				setPackageInfoToCache(personData,dataJson);
				Map<String,Map<String,String>> resolveMap = new HashMap<String,Map<String,String>>();
				//获取到TCP或udp接收到的数据中每条记录的KV组，并保存到Map中
				int commType = personData.getCommType();
                int cmdId = personData.getCmdId();
            	if(commType == 1 || commType == 2){
            		resolveMap = accPersonBiz.getDataMapByPull(personData);
            	}else if(commType == 3){
            		resolveMap = accPersonBiz.getDataMapByPush(personData);
            	}
				//然后再从数据库中查询对应的人员
				PersonAndCardBean personAndCardBean = accPersonBiz.getPersPersonByPin(resolveMap.keySet());
				// leavePins stays empty unless pin retention is switched on, so insertPersonRecord
				// then sees no pin as belonging to a person who has left.
				boolean pinRetain = false;
				Set<String> leavePins = new HashSet<String>();
				if(PropertiesUtil.getValue("pers.pinRetain").equals("true")){
					pinRetain = true;
				}
				if(pinRetain){
					// Only the pins in this package are queried, not the whole leave-person table.
					List<PersLeavePerson> leavePersons = this.persLeavePersonBiz.findIn("pin", resolveMap.keySet());
					for(PersLeavePerson persLeavePerson : leavePersons){
						leavePins.add(persLeavePerson.getPin());
					}
				}
				// Blank or missing card numbers are skipped, and the set merges duplicates, so two
				// records that carry the same card lead to one lookup.
				Set<String> cardNoSet = new HashSet<String>();
				for(String key : resolveMap.keySet()){
					Map<String,String> data = resolveMap.get(key);
					String cardNo = data.get("cardno");
					if(StringUtils.isNotBlank(cardNo)){
						cardNoSet.add(cardNo);
					}
				}
				// Looked up in one batch for all the package's cards before any record is
				// inserted.
				Map<String,PersCard> personCardMap = accPersonBiz.getMainCardByCardNo(cardNoSet);
				//将人员信息保存到对应的表中去
				dataJson = accPersonBiz.insertPersonRecord(resolveMap,personData.getSn(),cmdId,personAndCardBean.getPersonMap(),personCardMap,personAndCardBean.getPersCardMap(),leavePins);
				//自动下发时下发人员信息到全部设备
				if(autoUpload){
					accPersonBiz.sendPersToDevs(personData);
				}
			}else if(count < 0){
				dataJson.put("count", count);
				dataJson.put("insert", "-1");
				dataJson.put("update", "-1");
			}
			//autoUpload为true时不需要缓存数据。
			if(!autoUpload){					
				setDataToCache(personData,dataJson);
			}
		} catch (Exception e) {
			//服务器手动下发数据时才缓存异常信息。
			if(!autoUpload){					
				dataJson.put("exception", "${common_dev_devDealException}");
				setDataToCache(personData,dataJson);
			}
			logger.error("exception",e);
			throw new Exception();
		}
	}

	/**
	 * 功能描述：	保存照片到指定位置，并更新人员表对应pin的照片存储位置。
	 * @param devCQDataBean
	 */
	@Override
	public void dealPersonPic(DevCQDataBean devCQDataBean,boolean autoUpload) {
		// Does not touch the Redis progress entry. The pin is the text between "pin=" and the next
		// tab, and the picture is everything after "content=". For "pin=1001\tsize=9\tcontent=AB"
		// this gives pin 1001 and picture data AB.
		String data = devCQDataBean.getData();
		String pin = StringUtils.substringBetween(data, "pin=", "\t");
		PersPerson oldPerson = persPersonBiz.findUniqueBy("pin", pin);
		// When no person has this pin, the picture is dropped and nothing is written.
		if(oldPerson != null){
			String picBase64 = StringUtils.substringAfter(data, "content=");
			String path = AccReadFileUtil.generateImage(picBase64, pin);
			oldPerson.setPhotoPath(path);
			persPersonBiz.save(oldPerson);
		}
	}
	
	
	/**
	 * Handles fingerprint, face and other biometric template tables. Unlike the person handlers,
	 * it rethrows the original exception.
	 */
	@Override
	public void dealTemplate(DevCQDataBean devCQDataBean,boolean autoUpload) throws Exception {
		Map<String,Map<String,String>> resolveMap = new HashMap<String,Map<String,String>>();
		JSONObject dataJson = new JSONObject();
		try {
			int count = devCQDataBean.getCount();
			if(count == 0){
				dataJson.put("count", "0");
				dataJson.put("insert", "0");
				dataJson.put("update", "0");
			}else if(count > 0){
				//并将其保存到Redis缓存
				setPackageInfoToCache(devCQDataBean,dataJson);
				//获取到TCP或udp接收到的数据中每条记录的KV组，并保存到Map中
				int commType = devCQDataBean.getCommType();
            	if(commType == 1 || commType == 2){
            		resolveMap = accPersonBiz.getDataMapByPull(devCQDataBean);
            	}else if(commType == 3){
            		resolveMap = accPersonBiz.getDataMapByPush(devCQDataBean);
            	}
				//然后再从数据库中对应的人员的主键集合，并保存到pinSet中
            	Set<String> pinSet = new HashSet<String>();
            	// Template keys hold the pin before the first underscore, so a key such as 1001_6
            	// maps to pin 1001. Several templates of one person then yield a single pin.
            	for (String key : resolveMap.keySet()) {
					String pin = key.split("_")[0];
					if(!pinSet.contains(pin)){
						pinSet.add(pin);
					}
				}
				// Persons are fetched by the distinct pins, while existing templates are fetched
				// by the full keys, so both maps can be matched against each record.
				PersonAndCardBean personAndCardBean = accPersonBiz.getPersPersonByPin(pinSet);
				//用于存放原指纹记录
				Map<String,PersBioTemplate> persBioTemplateMap = accPersonBiz.getPersBioTemplateByPin(resolveMap.keySet());
				//将人员信息保存到对应的表中去
				dataJson = accPersonBiz.insertTemplateRecord(resolveMap,devCQDataBean.getSn(),devCQDataBean.getTable(),personAndCardBean.getPersonMap(),persBioTemplateMap);
				//自动下发时下发人员信息到全部设备
				if(autoUpload){
					accPersonBiz.sendTemplateToDevs(devCQDataBean);
				}
			}else if(count < 0){
				dataJson.put("count", count);
				dataJson.put("insert", "-1");
				dataJson.put("update", "-1");
			}
			//autoUpload为true时不需要缓存数据。
			if(!autoUpload){					
				setDataToCache(devCQDataBean,dataJson);
			}
		} catch (Exception e) {
			//服务器手动下发数据时才缓存异常信息。
			if(!autoUpload){					
				dataJson.put("exception", "${common_dev_devDealException}");
				setDataToCache(devCQDataBean,dataJson);
			}
			logger.error("dealTemplate exception",e);
			throw e;
		}
	}
	
	
	
	/*
	 * (non-Javadoc)
	 * @see com.zk.acc.biz.IAccDealDevCQDataBiz#dealDataByCData(com.zk.bll.bean.DevCQDataBean)
	 */
	@Override
	public void dealDataByCData(DevCQDataBean devCQDataBean) throws Exception {
		// Entry point for uploads the device starts on its own. Every handler is called with
		// autoUpload true, so counters are not cached and stored records go to the send* methods
		// where the handler has one. A type or table not listed here is ignored.
		String type = devCQDataBean.getType();
		String table = devCQDataBean.getTable();
		if("tabledata".equals(type)){//请求返回表数据
			// The fingerprint table and the face and biodata tables below all use dealTemplate on
			// this path. Server queries route facev7 and biodata to separate handlers instead.
			if("templatev10".equals(table)){//指纹
				dealTemplate(devCQDataBean,true);
			}else if("user".equals(table)){//人员
				dealPersonInfo(devCQDataBean,true);
			}else if("userpic".equals(table)){//人员照片
				dealPersonPic(devCQDataBean,true);
			}else if("FACE".equals(table) || "facev7".equals(table) || "biodata".equals(table)){//人脸及多生物特征
				dealTemplate(devCQDataBean,true);
			}else if("fvtemplate".equals(table)){//指静脉
				dealFvtemplateInfo(devCQDataBean,true);
			}else if("ATTPHOTO".equals(table)){//抓拍照片
				dealAttPhotoInfo(devCQDataBean,true);
			}else if("identitycard".equals(table)){//身份证信息
				dealIdentityCardInfo(devCQDataBean, true);
			}else if("mulcarduser".equals(table)){//多卡用户
				dealMulCardUserInfo(devCQDataBean, true);
			}else if("extuser".equals(table)){//扩展用户信息
				dealExtuserInfo(devCQDataBean,true);
			}else if("biophoto".equals(table)){//生物特征图片
				dealBioPhotoInfo(devCQDataBean,true);
			}
		}else if("vmtable".equals(type)){//请求返回虚表数据
			if("APList".equals(table)){//搜索wifi列表
				dealWifiListInfo(devCQDataBean,true);
			}
		}else if("options".equals(type)){//更新配置参数
			accDeviceBiz.updateDevOption(devCQDataBean);
		}else if("count".equals(type)){//包数统计
			// A count package stores its data as the counter JSON for its cmdId; no records are
			// parsed.
			AccRedisUtil.setDataCountJson(devCQDataBean.getCmdId(), devCQDataBean.getData());
		}
	}
	
	/**
	 * 功能描述： 正常接收到生物特征图片信息后处理数据，保存到数据库中
	 * @param devCQDataBean
	 */
	private void dealBioPhotoInfo(DevCQDataBean devCQDataBean,boolean autoUpload){
		// Counters come straight from the map that addPersonBiophotoRecord returns, since that
		// method parses the package itself.
		JSONObject dataJson = new JSONObject();
		try {
			int count = devCQDataBean.getCount();
			if(count == 0){
				dataJson.put("count", "0");
				dataJson.put("insert", "0");
				dataJson.put("update", "0");
			}else if(count > 0){
				//并将包信息保存到Redis缓存
				setPackageInfoToCache(devCQDataBean,dataJson);
				Map<String,String> addMaps = accPersonBiz.addPersonBiophotoRecord(devCQDataBean);
				dataJson.put("count", addMaps.get("count"));
				dataJson.put("insert", addMaps.get("insert"));
				dataJson.put("update", addMaps.get("update"));
			}else if(count < 0){
				dataJson.put("count", count);
				dataJson.put("insert", "-1");
				dataJson.put("update", "-1");
			}
			//autoUpload为true时不需要缓存数据。
			if(!autoUpload){					
				setDataToCache(devCQDataBean,dataJson);
			}
		} catch (Exception e) {
			// On a server query an exception marker is cached. Nothing is rethrown.
			if(!autoUpload){
				// Needs its own try because put can throw JSONException, which this method does
				// not declare.
				try {
					dataJson.put("exception", "${common_dev_devDealException}");
					setDataToCache(devCQDataBean,dataJson);
				} catch (JSONException je) {
					logger.error("dealBioPhotoInfo exception",je);
				}
			}
			logger.error("dealBioPhotoInfo exception",e);
		}
	}
	
	
	
	/**
	 * 功能描述： 正常接收到照片信息后处理数据，保存到路径中
	 * @param devCQDataBean
	 */
	private void dealAttPhotoInfo(DevCQDataBean devCQDataBean,boolean autoUpload) {
		// No counters or cache entry: the pin sits between "pin=" and the next tab, and the
		// picture is everything after "photo=". Both are handed to the file utility together with
		// the device serial number.
		String data = devCQDataBean.getData();
		String pin = StringUtils.substringBetween(data, "pin=", "\t");
		String picBase64 = StringUtils.substringAfter(data, "photo=");
		AccReadFileUtil.generateAttPhoto(devCQDataBean.getSn(),pin,picBase64);
	}

	@Override
	public void dealDataByQData(DevCQDataBean devCQDataBean) throws Exception {
		// Entry point for answers to a server query. Each handler runs with autoUpload false, so
		// its counters are merged into Redis, and dealTransaction always caches. Unlisted tables
		// are ignored.
		String table = devCQDataBean.getTable();
		if("transaction".equals(table)){
			dealTransaction(devCQDataBean);
		}else if("user".equals(table)){
			dealPersonInfo(devCQDataBean,false);
		}else if("templatev10".equals(table)){
			dealTemplate(devCQDataBean,false);					
		}else if("extuser".equals(table)){
			dealExtuserInfo(devCQDataBean,false);
		}else if("fvtemplate".equals(table)){
			dealFvtemplateInfo(devCQDataBean,false);					
		}else if("facev7".equals(table)){
			dealFaceInfo(devCQDataBean,false);					
		}else if("mulcarduser".equals(table)){
			dealMulCardUserInfo(devCQDataBean,false);					
		}else if("identitycard".equals(table)){
			dealIdentityCardInfo(devCQDataBean,false);					
		}else if("biodata".equals(table)){
			dealBiodataInfo(devCQDataBean,false);					
		}else if("biophoto".equals(table)){
			dealBioPhotoInfo(devCQDataBean,false);					
		}
	}
	
	/**
	 * 功能描述：	人脸数据处理
	 * @param devCQDataBean
	 * @param autoUpload
	 */
	private void dealFaceInfo(DevCQDataBean devCQDataBean,boolean autoUpload) throws JSONException {
		// Catches every failure without rethrowing. Only the puts in the catch block can still
		// throw the declared JSONException.
		JSONObject dataJson = new JSONObject();
		try {
			int count = devCQDataBean.getCount();
			if(count == 0){
				dataJson.put("count", "0");
				dataJson.put("insert", "0");
				dataJson.put("update", "0");
			}else if(count > 0){
				//并将包信息保存到Redis缓存
				setPackageInfoToCache(devCQDataBean,dataJson);
				Map<String,String> addMaps = accPersonBiz.addPersonFaceRecord(devCQDataBean);
				dataJson.put("count", addMaps.get("count"));
				dataJson.put("insert", addMaps.get("insert"));
				dataJson.put("update", addMaps.get("update"));
			}else if(count < 0){
				dataJson.put("count", count);
				dataJson.put("insert", "-1");
				dataJson.put("update", "-1");
			}
			//autoUpload为true时不需要缓存数据。
			if(!autoUpload){					
				setDataToCache(devCQDataBean,dataJson);
			}
		} catch (Exception e) {
			//服务器手动下发数据时才缓存异常信息。
			if(!autoUpload){					
				dataJson.put("exception", "${common_dev_devDealException}");
				setDataToCache(devCQDataBean,dataJson);
			}
			logger.error("dealTemplate exception",e);
		}
	}

	/**
	 * 功能描述：	指静脉数据处理
	 * @param devCQDataBean
	 * @param autoUpload
	 */
	private void dealFvtemplateInfo(DevCQDataBean devCQDataBean,boolean autoUpload) throws Exception {
		// Like dealFaceInfo: the vein-template service returns count, insert and update, and
		// failures are logged, not rethrown.
		JSONObject dataJson = new JSONObject();
		try {
			int count = devCQDataBean.getCount();
			if(count == 0){
				dataJson.put("count", "0");
				dataJson.put("insert", "0");
				dataJson.put("update", "0");
			}else if(count > 0){
				//并将包信息保存到Redis缓存
				setPackageInfoToCache(devCQDataBean,dataJson);
				Map<String,String> addMaps = accPersonBiz.addPersonFvTempalteRecord(devCQDataBean);
				dataJson.put("count", addMaps.get("count"));
				dataJson.put("insert", addMaps.get("insert"));
				dataJson.put("update", addMaps.get("update"));
			}else if(count < 0){
				dataJson.put("count", count);
				dataJson.put("insert", "-1");
				dataJson.put("update", "-1");
			}
			//autoUpload为true时不需要缓存数据。
			if(!autoUpload){					
				setDataToCache(devCQDataBean,dataJson);
			}
		} catch (Exception e) {
			//服务器手动下发数据时才缓存异常信息。
			if(!autoUpload){					
				dataJson.put("exception", "${common_dev_devDealException}");
				setDataToCache(devCQDataBean,dataJson);
			}	
			logger.error("dealTemplate exception",e);
		}
	}



	@Override
	public void dealTransaction(DevCQDataBean devCQDataBean) throws Exception {
		Map<String,Map<String,String>> resolveMap = new HashMap<String,Map<String,String>>();
		JSONObject dataJson = new JSONObject();
		try {
			int count = devCQDataBean.getCount();
			if(count == 0){
				dataJson.put("count", "0");
				dataJson.put("insert", "0");
				dataJson.put("update", "0");
			}else if(count > 0){
				//并将其保存到Redis缓存
				setPackageInfoToCache(devCQDataBean,dataJson);
				int commType = devCQDataBean.getCommType();
				//获取设备信息
				String data = devCQDataBean.getData();				
				// When no device has this serial number, dataJson stays an empty object and is
				// passed on as such.
				AccDevice dev = accDeviceBiz.findUniqueBy("sn", devCQDataBean.getSn());
				if(dev!=null){
					// The area name is read once here and given to both parsers, so each parsed
					// record can carry it.
					String areaName= dev.getBaseArea().getName();
					//获取到TCP或udp接收到的数据中每条记录的KV组，并保存到Map中
					if(commType == 1 || commType == 2){
	            		// commType 1 or 2 uses the pull parser; 3 uses getTransactionDataMap. Any
	            		// other value leaves the map empty for insertTransRecord.
	            		resolveMap = accTransactionBiz.getDataMapByPull(data,dev,areaName);
	            	}else if(commType == 3){
	            		resolveMap = accTransactionBiz.getTransactionDataMap(data,dev,areaName);
	            	}
					
	        		//将记录信息保存到对应的表中去
					dataJson = accTransactionBiz.insertTransRecord(resolveMap,dev);
				}				
			}else if(count < 0){
				dataJson.put("count", count);
				dataJson.put("insert", "-1");
				dataJson.put("update", "-1");
			}
			setDataToCache(devCQDataBean,dataJson);
		} catch (Exception e) {
			dataJson.put("exception", "${common_dev_devDealException}");
			setDataToCache(devCQDataBean,dataJson);
			logger.error("exception",e);
		}
	}

	/**
	 * 功能描述： 第一包数据过来后保存包信息
	 * @param transData
	 * @throws JSONException
	 */
	private void setPackageInfoToCache(DevCQDataBean transData,JSONObject dataJson) throws JSONException {
		// Seeds the entry only when the key is absent, so the first package of a command creates
		// it and later packages do not reset the accumulated counters. The dataJson argument is
		// not read.
		String key = "QUERY_DATA_CMDID_"+transData.getCmdId();
		if(!AccRedisUtil.exists(key)){
			JSONObject json = new JSONObject();
			json.put("sn", transData.getSn());
			json.put("packCnt", transData.getPackCnt());
			json.put("packIdx", 0);
			json.put("count", 0);
			json.put("insert", 0);
			json.put("update", 0);
			json.put("table", transData.getTable());
			int commType = transData.getCommType();
			// The timeout depends on commType: 1 gives 25*60*1000 = 1,500,000, 2 gives 4,500,000,
			// and 3 scales with packCnt, so 30 packages give 3,000,000. Other commTypes store no
			// timeout.
			if(commType == 1){//tcp客户端及tcp和udp
        		json.put("timeout", 25*60*1000);
        	}else if(commType == 2){
        		json.put("timeout", 75*60*1000);
        	}else if(commType == 3){
        		json.put("timeout", transData.getPackCnt()*100_000);
        	}
			AccRedisUtil.setJson(key, json);
			// The entry lives 2*60*60 = 7200 units, and setDataToCache resets that lifetime on
			// each write.
			AccRedisUtil.expire(key, 2*60*60);
		}
	}
	
	/**
	 * 功能描述： 重新计算服务器端获取数据的总数
	 * @param transData
	 * @throws JSONException
	 */
	private synchronized void setDataToCache(DevCQDataBean transData,JSONObject dataJson) throws JSONException {
		if(Validator.isNotNull(dataJson)){
			String key = "QUERY_DATA_CMDID_"+transData.getCmdId();
			JSONObject json = new JSONObject();
			if(!dataJson.has("exception")){
				json.put("sn", transData.getSn());
				json.put("packCnt", transData.getPackCnt());
				// This package index is kept only when no seed entry exists; the merge branch
				// below overwrites it with the stored index plus one.
				json.put("packIdx", transData.getPackIdx());
				json.put("table", transData.getTable());
				// Adds this package's counters to the stored ones. A stored count 100, insert 60,
				// update 40 and packIdx 0, plus a package with 50, 50 and 0, becomes 150, 110, 40
				// and packIdx 1. The timeout seeded by setPackageInfoToCache is carried over.
				if(AccRedisUtil.exists(key)){
					JSONObject tempJson = AccRedisUtil.getJson(key);
					json.put("count", dataJson.getInt("count")+tempJson.getInt("count"));
					json.put("insert", dataJson.getInt("insert")+tempJson.getInt("insert"));
					json.put("update", dataJson.getInt("update")+tempJson.getInt("update"));
					json.put("packIdx", tempJson.getInt("packIdx")+1);
					if(tempJson.has("timeout")){
						json.put("timeout", tempJson.getInt("timeout"));
					}
					AccRedisUtil.setJson(key, json);
				}else{
					json.put("count", dataJson.getString("count"));
					json.put("insert", dataJson.getString("insert"));
					json.put("update", dataJson.getString("update"));
					AccRedisUtil.setJson(key, json);
				}
			}else{
				// The stored object becomes dataJson plus the serial number. The progress fields
				// (packCnt, packIdx, table, timeout) are dropped from the entry.
				dataJson.put("sn", transData.getSn());
				AccRedisUtil.setJson(key, dataJson);
			}
			AccRedisUtil.expire(key, 2*60*60);
		}
	}
	
	/**
	 * 功能描述： 返回数据多卡用户数据处理
	 * @param mulCardData
	 * @throws JSONException 
	 */
	private void dealMulCardUserInfo(DevCQDataBean mulCardData,boolean autoUpload) throws Exception{
		JSONObject dataJson = new JSONObject();
		try {
			int count = mulCardData.getCount();
			if(count == 0){
				dataJson.put("count", "0");
				dataJson.put("insert", "0");
				dataJson.put("update", "0");
			}else if(count > 0){
				//并将其保存到Redis缓存
				setPackageInfoToCache(mulCardData,dataJson);
				Map<String,Map<String,String>> resolveMap = new HashMap<String,Map<String,String>>();
				//获取到TCP或udp接收到的数据中每条记录的KV组，并保存到Map中
				int commType = mulCardData.getCommType();
                int cmdId = mulCardData.getCmdId();
            	if(commType == 1 || commType == 2){
            		resolveMap = accPersonBiz.getDataMapByPull(mulCardData);
            	}else if(commType == 3){
            		resolveMap = accPersonBiz.getDataMapByPush(mulCardData);
            	}
        		Set<String> cardNoSet = new HashSet<String>();
        		Set<String> pinSet = new HashSet<String>();
        		for(String key : resolveMap.keySet()){
        			Map<String,String> data = resolveMap.get(key);
        			String cardNo = data.get("cardno");
    				// Every record adds its pin value, whether or not it carries a card number.
    				pinSet.add(data.get("pin"));
        			if(StringUtils.isNotBlank(cardNo)){
        				cardNoSet.add(cardNo);
        			}
        		}
        		Map<String,Set<String>> personCardMap = accPersonBiz.getPersCardByCardNo(cardNoSet);
        		PersonAndCardBean personAndCardBean = accPersonBiz.getPersPersonByPin(pinSet);
        		//将返回的用户数据进行存储
        		dataJson = accPersonBiz.insertMulCardRecord(resolveMap,cmdId,personAndCardBean,personCardMap);
				
				//自动下发时下发人员信息到全部设备
				if(autoUpload){
					accPersonBiz.sendMulCardUserInfoToDevs(mulCardData);
				}
			}else if(count < 0){
				dataJson.put("count", count);
				dataJson.put("insert", "-1");
				dataJson.put("update", "-1");
			}
			//autoUpload为true时不需要缓存数据。
			if(!autoUpload){					
				setDataToCache(mulCardData,dataJson);
			}
		} catch (Exception e) {
			//服务器手动下发数据时才缓存异常信息。
			if(!autoUpload){					
				dataJson.put("exception", "${common_dev_devDealException}");
				setDataToCache(mulCardData,dataJson);
			}
			logger.error("exception",e);
			throw new Exception();
		}
	}
	
	/**
	 * 功能描述： wifi列表数据处理
	 * @param wifiListBean
	 * @throws JSONException 
	 */
	private void dealWifiListInfo(DevCQDataBean wifiListBean,boolean autoUpload) throws Exception {
		// Builds a list of access points from CRLF-separated lines and stores it under
		// SEARCH_WIFI_LIST_<cmdId> for 7200, with no counters.
		String key = "SEARCH_WIFI_LIST_"+wifiListBean.getCmdId();
		JSONObject json = new JSONObject();
		try {
			String[] dataArray = wifiListBean.getData().split("\r\n");
			String[] fieldArr = null,keyValArr = null;
			Map<String,String> fieldMap = null;
			JSONArray dataArr = new JSONArray();
			for(String tempRecord : dataArray){
				fieldMap = new HashMap<String,String>();
				// Each line is cut after the text "APList " and its fields are split on tabs. A
				// line without that text throws ArrayIndexOutOfBoundsException, which the catch
				// below does not handle.
				fieldArr= StringUtils.split(tempRecord.split("APList ")[1],"\t");//发现说APList后有空格
				int len = fieldArr.length;
				for(int i=0;i<len;i++){
					// The limit of 2 keeps any further '=' inside the value. "ssid=a=b" becomes
					// key ssid with value a=b.
					keyValArr = fieldArr[i].trim().split("=", 2);
					fieldMap.put(keyValArr[0], keyValArr[1]);
				}
				dataArr.put(fieldMap);
			}
			json.put("sn", wifiListBean.getSn());
			json.put("table", wifiListBean.getTable());
			json.put("data", dataArr);
			AccRedisUtil.setJson(key, json);
			AccRedisUtil.expire(key, 2*60*60);
		} catch (JSONException e) {
			logger.error("exception",e);
			throw new Exception();
		}
	}
	
	/**
	 * 功能描述： 身份证数据处理
	 * @param devCQDataBean
	 * @throws JSONException 
	 */
	private void dealIdentityCardInfo(DevCQDataBean devCQDataBean,boolean autoUpload) throws Exception {
		// Parses identity card records, caches them for 10*60 = 600, then saves each record
		// through persIdentityCardInfoBiz. The table name is also the marker that each record's
		// fields follow.
		JSONObject json = new JSONObject();
		try {
			String data = devCQDataBean.getData();
			String split = devCQDataBean.getTable();
			String[] dataArray = StringUtils.split(data.trim(),"\r\n");
			String[] fieldArr = null;
			Map<String,String> fieldMap = null;
			String[] keyValArr = null;
			JSONArray dataArr = new JSONArray();
			String idCardPhysicalNo = "";
			List<Map<String,String>> fieldMapList = new ArrayList<Map<String,String>>();
			for(String record:dataArray){
				// split takes a regular expression, so the table name is used as a pattern; the
				// fields are the text after its first match, split on tabs.
				fieldArr = StringUtils.split(record.split(split)[1].trim(),"\t");
				fieldMap = new HashMap<String,String>();
				int len = fieldArr.length;
				for(int i=0;i<len;i++){
					keyValArr = fieldArr[i].trim().split("=",2);
					fieldMap.put(keyValArr[0], keyValArr[1]);
					// If several records carry SN_Num, the last one decides the cache key.
					if("SN_Num".equals(keyValArr[0])){
						idCardPhysicalNo = keyValArr[1];
					}
				}
				dataArr.put(fieldMap);
				fieldMapList.add(fieldMap);
			}
			json.put("sn", devCQDataBean.getSn());
			json.put("table", devCQDataBean.getTable());
			json.put("data", dataArr);
			String key = "Identity_Card_Info_"+idCardPhysicalNo;
			// Device uploads are keyed by the card's SN_Num value, while server query answers are
			// keyed by cmdId, so the requester can find them by its command.
			if(!autoUpload){
				key = "Identity_Card_Info_"+devCQDataBean.getCmdId();
			}
			AccRedisUtil.setJson(key, json);
			AccRedisUtil.expire(key, 10*60);
			//保存身份证数据到数据库
			for(Map<String,String> recordMap : fieldMapList){
				this.persIdentityCardInfoBiz.saveIdentityCardInfo(recordMap);
			}
		} catch (JSONException e) {
			logger.error("exception",e);
			throw new Exception();
		}
	}
	
	/**
	 * 功能描述：	多生物特征数据处理
	 * @param devCQDataBean
	 * @param autoUpload
	 */
	private void dealBiodataInfo(DevCQDataBean devCQDataBean,boolean autoUpload) throws JSONException {
		// Same as dealFaceInfo, with the counters returned by addPersonBiodataRecord; failures are
		// logged and not rethrown.
		JSONObject dataJson = new JSONObject();
		try {
			int count = devCQDataBean.getCount();
			if(count == 0){
				dataJson.put("count", "0");
				dataJson.put("insert", "0");
				dataJson.put("update", "0");
			}else if(count > 0){
				//并将包信息保存到Redis缓存
				setPackageInfoToCache(devCQDataBean,dataJson);
				Map<String,String> addMaps = accPersonBiz.addPersonBiodataRecord(devCQDataBean);
				dataJson.put("count", addMaps.get("count"));
				dataJson.put("insert", addMaps.get("insert"));
				dataJson.put("update", addMaps.get("update"));
			}else if(count < 0){
				dataJson.put("count", count);
				dataJson.put("insert", "-1");
				dataJson.put("update", "-1");
			}
			//autoUpload为true时不需要缓存数据。
			if(!autoUpload){					
				setDataToCache(devCQDataBean,dataJson);
			}
		} catch (Exception e) {
			//服务器手动下发数据时才缓存异常信息。
			if(!autoUpload){					
				dataJson.put("exception", "${common_dev_devDealException}");
				setDataToCache(devCQDataBean,dataJson);
			}	
			logger.error("dealTemplate exception",e);
		}
	}

}
