/*
 * Handles web requests for readers attached to access-control doors: a paged list, saving,
 * preparing the edit form, name and address uniqueness checks, a JSON reader tree and starting an
 * ID-card read. The accReader field is filled from request parameters through its setter. It then
 * serves as the list's query entity, the object to save or the probe for the existence checks.
 * Most work is delegated to the reader biz, while the device and reader option services supply the
 * capability values that getById puts on the request for the edit page. Methods that write their
 * result straight to the response return null instead of a view name.
 */
package com.zk.acc.web;

import com.zk.acc.biz.IAccDeviceOptionBiz;
import com.zk.acc.biz.IAccReaderBiz;
import com.zk.acc.biz.IAccReaderOptionBiz;
import com.zk.acc.entity.AccDevice;
import com.zk.acc.entity.AccDeviceOption;
import com.zk.acc.entity.AccDoor;
import com.zk.acc.entity.AccReader;
import com.zk.acc.entity.AccReaderOption;
import com.zk.auth.util.AuthOperateUtil;
import com.zk.base.util.InvokeUtil;
import com.zk.common.aop.annotation.LogRequest;
import com.zk.common.guard.LicenseCheckUtil;
import com.zk.common.guard.license.bean.ModuleBean;
import com.zk.common.util.PageUtil;
import com.zk.common.util.Validator;
import com.zk.common.web.CrudAction;

import org.apache.commons.lang.StringUtils;
import org.codehaus.jettison.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

/**
 * 描述：门禁读头
 */
@Controller
@Scope("prototype")
public class AccReaderAction extends CrudAction<AccReader, IAccReaderBiz> {

    @Autowired
    private IAccDeviceOptionBiz accDeviceOptionBiz;

    @Autowired
    private IAccReaderOptionBiz accReaderOptionBiz;

    /**
     * Starts as an empty reader, so the getters and existence checks have an object even when no
     * accReader.* parameters were bound.
     */
    private AccReader accReader = new AccReader();

    @SuppressWarnings("unchecked")
    @Override
    public String getAll() {
        // filterIds removes readers from the list by id. It is applied when it holds only digits,
        // commas and whitespace; because the pattern allows zero characters, an empty value also
        // passes.
        String filterPersonIds = request.getParameter("filterIds");
        if (filterPersonIds != null && filterPersonIds.matches("[0-9,\\s]*")) {
            pager.putConnectHql(" and"
                    + PageUtil.processInConnectHql("not in", "e.id",
                    filterPersonIds));
        }

        // findEmpIds keeps only the listed ids and must also be non-blank. For example "3, 7" adds
        // an in-clause on e.id, and it combines with any filterIds clause above.
        String personIds = request.getParameter("findEmpIds");
        if (StringUtils.isNotBlank(personIds) && personIds.matches("[0-9,\\s]*")) {
            pager.putConnectHql(" and"
                    + PageUtil.processInConnectHql("in", "e.id",
                    personIds));
        }
        // Readers are sorted by door and then by reader number, but only when the client sent an
        // empty order.
        if ("".equals(pager.getOrderBy())) {
            pager.setOrderBy("door.id,readerNo");
        }
        // The bound reader becomes the base class's query entity before the inherited listing
        // runs.
        entity = accReader;
        return super.getAll();
    }

    @LogRequest(requestParams = "accReader.name")
    public String edit() {

        // When the patrol module is present, the matching patrol point is renamed through the bean
        // named patrolPointBiz, found by reflection and keyed on reader number, before the reader
        // itself is saved.
        if (AuthOperateUtil.isExistInSystemModule("patrol")) {
            //巡更点表同步
            InvokeUtil.invokeObjMethod(
                    "patrolPointBiz",
                    "updatePointByReaderNo",
                    new Class[]{Short.class,String.class},
                    new Object[]{accReader.getReaderNo(),accReader.getName()},true);
        }
        String applyTo = request.getParameter("applyTo");
        String readerModel = request.getParameter("readerModel");
        String readMode = request.getParameter("readMode");

		// A missing applyTo becomes an empty string, so the biz receives a non-null value;
		// readerModel and readMode are passed on as received.
		if(Validator.isNull(applyTo)){
			applyTo = "";
		}
        biz.edit(accReader,applyTo,readerModel,readMode);
        // retStr and msgStr are inherited result fields and are written back as the response.
        writerRetResult(retStr, msgStr);
        return null;
    }

    public String getById() {
        // The method works in two modes: an id loads an existing reader, and a doorId prepares a
        // new reader numbered 2 for that door. If both are given and the door exists, the new
        // reader replaces the loaded one.
        AccReader tempAccReader = null;
        //编辑读头
        if (Validator.isNotNull(request.getParameter("id"))) {
            tempAccReader = biz.get(id);
            if (tempAccReader != null) {
                // A blank or "0" value of the device option ~Ext485ReaderFunOn marks the device as
                // lacking RS485 support for the form.
                String ext485ReaderFunOn = accDeviceOptionBiz.getOptVal(tempAccReader.getDoor().getDevice().getSn(), "~Ext485ReaderFunOn");
                if (StringUtils.isBlank(ext485ReaderFunOn) || ext485ReaderFunOn.equals("0")) {
                    request.setAttribute("noSupportRS485", true);
                }
            }
        }

        //添加读头
        if (Validator.isNotNull(request.getParameter("doorId"))) {
            // doorId must parse as an integer, otherwise parseInt throws.
            AccDoor accDoor = biz.getDoorById(Integer.parseInt(request.getParameter("doorId")));
            if (accDoor != null) {

                tempAccReader = new AccReader();
                tempAccReader.setDoor(accDoor);
                tempAccReader.setReaderNo((short) 2);
            }
        }

        // With no reader or no door there is nothing to inspect, so the edit page is shown without
        // any reader attributes.
        if (tempAccReader == null || tempAccReader.getDoor() == null) {
            request.setAttribute("editPage", true);
            return "editPage";
        }
        // The device is taken from the door, so all the capability lookups below share one device
        // id and serial number.
        AccDevice accDevice = tempAccReader.getDoor().getDevice();
        if (tempAccReader != null && tempAccReader.getDoor() != null) {
            //是否支持读卡器设置
            request.setAttribute("isSupportConfig", accDeviceOptionBiz.getAccSupportFunListVal(accDevice.getId(), 18));
            //是否支持韦根或RS485
            request.setAttribute("isSupportWgOrRS485", accDeviceOptionBiz.getAccSupportFunListVal(accDevice.getId(), 32));

            // SupportReaderType is read by the device's serial number and is copied to the request
            // only when that option row exists.
            AccDeviceOption devOpt = accDeviceOptionBiz.getDevOptValueBySnAndName(accDevice.getSn(), "SupportReaderType");
            if (devOpt != null) {
                request.setAttribute("supportReaderType", devOpt.getValue());
            }
        }

        //读头无效
        if (accDeviceOptionBiz.getAccSupportFunListVal(accDevice.getId(), 0)) {
            // These flags are set only when the device reports the feature, so the page sees a
            // missing attribute rather than false.
            request.setAttribute("readerDisable", true);
        }
        //加密功能
        if (accDeviceOptionBiz.getAccSupportFunListVal(accDevice.getId(), 1)) {
            request.setAttribute("encrypt", true);
        }
        // Reader-level options are looked up by name for this reader's id, and each is copied to
        // the request only if a row was found.
        AccReaderOption readerModel = accReaderOptionBiz.getByOptName(tempAccReader.getId(), "ReaderModel");
        if (readerModel != null) {
            request.setAttribute("readerModel", readerModel.getValue());
        }
        AccReaderOption readMode = accReaderOptionBiz.getByOptName(tempAccReader.getId(), "IdentityCardVerifyMode");
        if (readMode != null) {
            request.setAttribute("readMode", readMode.getValue());
        }

        //许可及设备是否支持卡控
        ModuleBean moduleBean = LicenseCheckUtil.getModuleInfo(LicenseCheckUtil.LicenseModule.CARD_CONTROL);
        // The card-control flag needs both a license module entry and device support at feature
        // index 34.
        if (moduleBean != null) {
            if (accDeviceOptionBiz.getAccSupportFunListVal(accDevice.getId(), 34)) {
                request.setAttribute("requireCardControl", true);
            }
        }

        // The page receives the reader under tempAccReader, which is separate from the bound
        // accReader field.
        request.setAttribute("tempAccReader", tempAccReader);
        request.setAttribute("editPage", true);

        return "editPage";
    }

    public String getTreeLists() {
        String checkedReaderIds = request.getParameter("checkedReaderIds");
        // checkedReaderIds is passed to the biz unparsed, and the JSON tree it builds is written
        // straight to the response.
        JSONObject mainJson = biz.getTreeLists(checkedReaderIds);
        printWriter(mainJson);
        return null;
    }

    /**
     * Writes true when the reader is free to use, because biz.isExist is negated. When readerName
     * is sent and equals the bound name, no check runs and isExist is left untouched.
     */
    public String readerExist() {

        //判断此读头名字是否已存在！
        String readerName = request.getParameter("readerName");
        if (readerName != null) {
            if (!accReader.getName().equals(readerName)) {
                isExist = !biz.isExist(accReader);
            }
        } else {
            //有IP地址的读头按TCP通讯方式判断
            if (StringUtils.isNotBlank(accReader.getIp())) {
                accReader.setCommType((short) 4);
            }
            isExist = !biz.isExist(accReader);
        }
        writerRetResult(isExist);
        return null;
    }

    public String readerCommAddressExist() {
        String devId = request.getParameter("devId");
        // devId is required; a missing or non-numeric value makes parseInt throw.
        writerRetResult(biz.isCommAddressExist(accReader, Integer.parseInt(devId)));
        return null;
    }

    public String setWGRearderFilter() {
        // Standalone-device reader ids reach the setWGReader view as filterIds, the same parameter
        // name that getAll reads for exclusion.
        String filterIds = biz.getStandaloneDevReaderId();
        request.setAttribute("filterIds", filterIds);

        return "setWGReader";
    }

    public String filterTcpReader() {

        // The ids of non-TCP readers reach the view as filterIds, and the request's type value is
        // passed through unchanged.
        String filterIds = biz.getNotTcpReaderId();
        request.setAttribute("type", request.getParameter("type"));
        request.setAttribute("filterIds", filterIds);
        return "filterTcpReader";
    }

    public String startReaderIDCard() {

        // Without readerId the response carries code 400 and no data. Otherwise the biz result is
        // sent as data with the current retStr.
        if (Validator.isNotNull(request.getParameter("readerId"))) {

            int readerId = Integer.parseInt(request.getParameter("readerId"));
            writerRetData(retStr, msgStr, biz.startReaderIDCard(readerId));

            return null;
        } else {
            retStr = "400";
            writerRetResult(retStr, msgStr);
            return null;
        }
    }

    public AccReader getAccReader() {
        return accReader;
    }

    public void setAccReader(AccReader accReader) {
        this.accReader = accReader;
    }

}
