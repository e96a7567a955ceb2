/*
 * Receives JSON posted under /acc and routes each payload by its endpoint. Device info and options
 * go to service updaters, and verification requests are checked by a service. Table data is
 * filtered against the device record, then imported, matched to a query command or compared with
 * the software's persons. Realtime logs go to the transaction service. Biometric templates and
 * test results are cached in Redis with short expiries for other code to read. Every endpoint
 * catches its exceptions, logs them and answers with a fixed failure string instead of throwing.
 */
package com.zk.acc.resources;

import com.zk.acc.bean.AccGlobalVerifyBean;
import com.zk.acc.biz.IAccDealDevCQDataBiz;
import com.zk.acc.biz.IAccDevLogicBiz;
import com.zk.acc.biz.IAccDevOpBiz;
import com.zk.acc.biz.IAccDeviceAuthorizeBiz;
import com.zk.acc.biz.IAccDeviceBiz;
import com.zk.acc.biz.IAccDeviceOptionBiz;
import com.zk.acc.biz.IAccGlobalVerifyBiz;
import com.zk.acc.biz.IAccHolidayBiz;
import com.zk.acc.biz.IAccLevelBiz;
import com.zk.acc.biz.IAccPersonBiz;
import com.zk.acc.biz.IAccTimeSegBiz;
import com.zk.acc.biz.IAccTransactionBiz;
import com.zk.acc.entity.AccDevice;
import com.zk.acc.util.AccRedisUtil;
import com.zk.bll.bean.DevCQDataBean;
import com.zk.common.util.Redis;
import com.zk.common.util.SQLUtil;
import com.zk.common.util.Validator;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
@Path("/acc")
public class AccRTDataResource {
    private static Logger logger = Logger.getLogger(AccRTDataResource.class);
    private IAccDeviceBiz accDeviceBiz;
    private IAccGlobalVerifyBiz accGlobalVerifyBiz;
    private IAccDealDevCQDataBiz accDealDevCQDataBiz;
    private IAccLevelBiz accLevelBiz;
    private IAccDevLogicBiz accDevLogicBiz;
    private IAccDevOpBiz accDevOpBiz;
    private IAccTimeSegBiz accTimeSegBiz;
    private IAccDeviceAuthorizeBiz accDeviceAuthorizeBiz;
    private IAccHolidayBiz accHolidayBiz;
    private IAccDeviceOptionBiz accDeviceOptionBiz;
    /**
     * These two services are field-injected after construction, while the others arrive through
     * the constructor; setRTLog and writeUserComparison depend on them.
     */
    @Autowired
    private IAccTransactionBiz accTransactionBiz;
    @Autowired
    private IAccPersonBiz accPersonBiz;

    public AccRTDataResource(IAccDeviceBiz accDeviceBiz, IAccGlobalVerifyBiz accGlobalVerifyBiz, IAccDealDevCQDataBiz accDealDevCQDataBiz, IAccDevLogicBiz accDevLogicBiz, IAccLevelBiz accLevelBiz, IAccDevOpBiz accDevOpBiz, IAccTimeSegBiz accTimeSegBiz, IAccDeviceAuthorizeBiz accDeviceAuthorizeBiz, IAccHolidayBiz accHolidayBiz) {
        this.accDeviceBiz = accDeviceBiz;
        this.accGlobalVerifyBiz = accGlobalVerifyBiz;
        this.accDealDevCQDataBiz = accDealDevCQDataBiz;
        this.accDevLogicBiz = accDevLogicBiz;
        this.accLevelBiz = accLevelBiz;
        this.accDevOpBiz = accDevOpBiz;
        this.accTimeSegBiz = accTimeSegBiz;
        this.accDeviceAuthorizeBiz = accDeviceAuthorizeBiz;
        this.accHolidayBiz = accHolidayBiz;
    }

    @POST
    @Path("/setDevInfo")
    @Produces({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
    public String setDevInfo(JSONObject devInfo) {
        JSONObject resultsJson = new JSONObject();
        String results = "";
        try {
            if (devInfo == null) {
                return resultsJson.put("retValue", "devInfo is null").toString();
            }
            // getString throws JSONException when the upper-case "SN" key is absent, so a payload
            // without it gets the error reply.
            logger.info("----setDevInfo---begin----"+devInfo.getString("SN"));
            results = accDeviceAuthorizeBiz.updateDevInfo(devInfo);
            resultsJson.put("retValue", results);
        } catch (Exception e) {
            logger.error("exception", e);
            return "{\"retValue\":\"addDevInfo Method error\"}";
        }
        return resultsJson.toString();
    }

    @POST
    @Path("/setDevOpt")
    @Produces({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
    public String setDevOpt(JSONObject devInfo) {
        JSONObject resultsJson = new JSONObject();
        String results = "";
        try {
            if (devInfo == null) {
                return resultsJson.put("retValue", "devInfo is null").toString();
            }
            logger.info("----updateDevOptInfo---begin----"+devInfo.getString("SN"));
            results = accDeviceBiz.updateDevOptInfo(devInfo);
            resultsJson.put("retValue", results);
        } catch (Exception e) {
            logger.error("exception", e);
            return "{\"retValue\":\"addDevInfo Method error\"}";
        }
        return resultsJson.toString();
    }

    @POST
    @Path("/setVerify")
    @Produces({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
    public String checkBackgroundVerifyLevel(JSONObject rtMsg) {
        try {
            if (rtMsg == null) return "{\"retValue\":\"FALSE\"}";
            JSONObject ret = null;
            AccGlobalVerifyBean globalVerifyBean = new AccGlobalVerifyBean(rtMsg);
            ret = accGlobalVerifyBiz.checkBackgroundVerifyLevel(globalVerifyBean);
            return ret.toString();
        } catch (Exception e) {
            logger.error("exception", e);
            return "{\"retValue\":\"FALSE\"}";
        }
    }

    @POST
    @Path("/setTableData")
    @Produces({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
    public String setTableData(JSONObject dataJson)
    {
        try{
            // Logging happens before the null check, so a null payload is logged too.
            logger.debug("===== Auto UpLoad Table Data ======"+dataJson);
            if(Validator.isNull(dataJson))return "{\"retValue\":\"FALSE\"}";

            //过滤设备未授权时设备上传数据
            AccDevice accDevice = (AccDevice) accDeviceBiz.findUniqueBy("sn",dataJson.getString("sn"));
            // A serial with no device record is not processed, yet the device still receives
            // SUCCESS.
            if(Validator.isNotNull(accDevice)){

                //1.过滤非登记设备数据
                if((!accDevice.getDeviceName().equals("TF1700") && accDevice.getIsRegistrationDevice()) || "TF1700".equals(accDevice.getDeviceName()) ||
                        "ATTPHOTO".equals(dataJson.getString("table")) || "count".equals(dataJson.getString("type")) ||
                        "options".equals(dataJson.getString("type")) || accDevice.getMachineType()!=(short)101){
                    DevCQDataBean devCQDataBean = new DevCQDataBean(dataJson);
                    // a table answering a DATA QUERY command carries its command id: query data,
                    // whose progress the waiting upload reads; the rest the device sent on its own
                    if ("user".equals(devCQDataBean.getTable()) && "readerUserInfo".equals(AccRedisUtil.get("operator"))) {
                        // the users read by accDevice!readUserInfo are compared, not imported
                        writeUserComparison(accDevice, devCQDataBean);
                    } else if ("tabledata".equals(devCQDataBean.getType()) && devCQDataBean.getCmdId() > 0) {
                        // A positive command id marks table data that answers a query command; it
                        // goes to the query path rather than the ordinary upload path.
                        accDealDevCQDataBiz.dealDataByQData(devCQDataBean);
                    } else {
                        accDealDevCQDataBiz.dealDataByCData(devCQDataBean);
                    }
                }else{
                    logger.info("Device SN="+dataJson.getString("sn")+" is not a register device,so post data not handle!");
                }

            }
            return "{\"retValue\":\"SUCCESS\"}";
        }catch (Exception e){
            logger.error("exception", e);
            return "{\"retValue\":\"FALSE\"}";
        }
    }

    /**
     * Writes READER_DEV_INFO_<sn>, read by accDevice!readUserInfo: the device's persons compared with
     * the persons of the levels on its doors. ">" lists the device's persons the software lacks, "<"
     * the software's persons the device lacks (the larger group; ">" when both are as large), "="
     * when they are the same.
     */
    @SuppressWarnings("unchecked")
    private void writeUserComparison(AccDevice dev, DevCQDataBean bean) throws JSONException {
        // Communication type 3 parses the payload as pushed data; any other value parses it as
        // pulled data. Both return person maps keyed by pin.
        Map<String, Map<String, String>> devPersons = bean.getCommType() == 3 ? accPersonBiz.getDataMapByPush(bean)
                : accPersonBiz.getDataMapByPull(bean);
        // TreeMaps keep both lists sorted by pin, which fixes the order of the written entries.
        Map<String, String> extra = new TreeMap<String, String>(), missing = new TreeMap<String, String>();
        // extra starts as every device person, with a null name stored as "". Persons that the
        // software also has are removed below.
        for (Map.Entry<String, Map<String, String>> person : devPersons.entrySet()) {
            extra.put(person.getKey(), StringUtils.defaultString(person.getValue().get("name")));
        }
        // The same device id fills two placeholders in the named query template. Each row is read
        // as pin at index 0 and name at index 1.
        List<Object[]> persons = accDeviceBiz.find(String.format(SQLUtil.getHQL("acc.deviceAction.getAccPersonByDevId"),
                dev.getId(), dev.getId()));
        for (Object[] person : persons) {
            // A pin present on both sides is removed from extra. A pin known only to the software
            // has nothing to remove, so it is recorded in missing.
            if (extra.remove(person[0]) == null) {
                missing.put((String) person[0], StringUtils.defaultString((String) person[1]));
            }
        }
        // Example: 2 extra and 5 missing gives devMore false, so the prompt is "<" and the 5
        // missing persons are written. With 3 and 3 the prompt is ">" and extra is listed. With
        // both empty the prompt is "=" and no persons follow.
        boolean devMore = extra.size() >= missing.size();
        JSONArray info = new JSONArray().put(new JSONObject().put("prompt",
                extra.isEmpty() && missing.isEmpty() ? "=" : devMore ? ">" : "<"));
        for (Map.Entry<String, String> person : (devMore ? extra : missing).entrySet()) {
            info.put(new JSONObject().put("pin", person.getKey()).put("name", person.getValue()));
        }
        // The old key is deleted first so that the push leaves a list holding only this one JSON
        // array; otherwise the results would pile up after earlier comparisons.
        AccRedisUtil.del("READER_DEV_INFO_" + dev.getSn());
        AccRedisUtil.rpush("READER_DEV_INFO_" + dev.getSn(), info.toString());
    }

    @POST
    @Path("/setRTLog")
    @Produces({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
    public String setRTLog(JSONObject json) {
        try {
            if (Validator.isNull(json)) return "{\"retValue\":\"FALSE\"}";
            // Only a null payload is rejected here; all further handling and validation belongs to
            // handleRTLog.
            accTransactionBiz.handleRTLog(json);
            return "{\"retValue\":\"SUCCESS\"}";
        } catch (Exception e) {
            logger.error("exception", e);
            return "{\"retValue\":\"FALSE\"}";
        }
    }

    @POST
    @Path("/setBioData")
    @Produces({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
    public String setBioData(JSONObject dataJson)
    {
        try{

            if(Validator.isNull(dataJson))return "{\"retValue\":\"FALSE\"}";

            //过滤设备未授权时设备上传数据
            AccDevice accDevice = (AccDevice) accDeviceBiz.findUniqueBy("sn",dataJson.getString("sn"));
            if(Validator.isNotNull(accDevice)){
                long nowTime = new Date().getTime();
                // Appending the current milliseconds to the PIN keeps repeated uploads for the
                // same PIN from overwriting each other. Each entry is given an expiry of 30.
                Redis.getInstance().set("ACC_REMOTE_TEMPLATE_"+dataJson.getString("PIN")+"_"+nowTime, dataJson.getString("data"));
                Redis.getInstance().expire("ACC_REMOTE_TEMPLATE_"+dataJson.getString("PIN")+"_"+nowTime,30);
            }
            return "{\"retValue\":\"SUCCESS\"}";

        }catch (Exception e){
            logger.error("exception", e);
            return "{\"retValue\":\"FALSE\"}";
        }
    }


    @POST
    @Path("/setWgTestData")
    @Produces({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
    public String setWgTestData(JSONObject dataJson) {
        try {
            logger.debug("===== Auto UpLoad WG Test Data ======"+dataJson);
            if(Validator.isNull(dataJson))
                return "{\"retValue\":\"FALSE\"}";
            // Unlike the other upload endpoints, this one does no device lookup. Each serial has
            // one key, so a later upload replaces the earlier one; the entry is given an expiry of
            // 60.
            Redis.getInstance().setJson("__opWgTestData_" + dataJson.getString("sn"), dataJson);
            Redis.getInstance().expire("__opWgTestData_" + dataJson.getString("sn"), 60);
            return "{\"retValue\":\"SUCCESS\"}";
        } catch (Exception e) {
            logger.error("exception", e);
            return "{\"retValue\":\"FALSE\"}";
        }
    }

    @POST
    @Path("/setTestSignal")
    @Produces({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
    public String setTestSignal(JSONObject dataJson) {
        try {
           logger.debug("===== Switch Network TestSignal ======"+dataJson);
            if(Validator.isNull(dataJson)) return "{\"retValue\":\"FALSE\"}";
            String data = dataJson.getString("data");
            // CommType takes the text between the first and second "=" of data, so "key=value"
            // yields "value". Data without "=" throws and is answered with FALSE.
            dataJson.put("CommType", data.split("=")[1]);
            Redis.getInstance().setJson("__opTestSignalData_" + dataJson.getString("sn"), dataJson);
            Redis.getInstance().expire("__opTestSignalData_" + dataJson.getString("sn"), 60);
            return "{\"retValue\":\"SUCCESS\"}";
        } catch (Exception e) {
            logger.error("exception", e);
            return "{\"retValue\":\"FALSE\"}";
        }
    }

    @POST
    @Path("/setBioPhoto")
    @Produces({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
    public String setBioPhoto(JSONObject dataJson)
    {
        try{

            if(Validator.isNull(dataJson))return "{\"retValue\":\"FALSE\"}";

            //过滤设备未授权时设备上传数据
            AccDevice accDevice = (AccDevice) accDeviceBiz.findUniqueBy("sn",dataJson.getString("sn"));
            if(Validator.isNotNull(accDevice)){
                // Photos from a known device always take the ordinary upload path, without the
                // registration filter or command-id check used by setTableData.
                DevCQDataBean devCQDataBean = new DevCQDataBean(dataJson);
                accDealDevCQDataBiz.dealDataByCData(devCQDataBean);
            }
            return "{\"retValue\":\"SUCCESS\"}";
        }catch (Exception e){
            logger.error("exception", e);
            return "{\"retValue\":\"FALSE\"}";
        }
    }



}
