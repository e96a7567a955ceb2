/*
 * Manages linkage rules, which tie trigger events on inputs of one device to actions on doors and
 * auxiliary outputs, mail recipients and video actions. edit flattens the form parameters into an
 * AccLinkageBean and passes it with the bound accLinkage to biz.edit. getById does the reverse,
 * unpacking the rule's trigger, in/out, media and video sets into request attributes for the
 * editor. The remaining handlers answer editor calls by passing a device id and trigger lists to
 * the biz and printing the JSON or text it returns. A static block creates the event photo
 * directory once, when the class is initialized.
 */
package com.zk.acc.web;

import com.zk.acc.bean.AccLinkageBean;
import com.zk.acc.biz.IAccDeviceOptionBiz;
import com.zk.acc.biz.IAccLinkageBiz;
import com.zk.acc.entity.AccAuxIn;
import com.zk.acc.entity.AccAuxOut;
import com.zk.acc.entity.AccDeviceEvent;
import com.zk.acc.entity.AccDoor;
import com.zk.acc.entity.AccLinkage;
import com.zk.acc.entity.AccLinkageInOut;
import com.zk.acc.entity.AccLinkageMedia;
import com.zk.acc.entity.AccLinkageTrigger;
import com.zk.acc.entity.AccLinkageVid;
import com.zk.base.util.BaseMediaFileUtil;
import com.zk.common.aop.annotation.LogDB;
import com.zk.common.aop.annotation.LogDBItem;
import com.zk.common.aop.annotation.LogRequest;
import com.zk.common.util.Validator;
import com.zk.common.web.CrudAction;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

/**
 * 门禁联动设置web层类
 * <p>联动设置信息的增、删、改、查操作</p>
 * @see AccLinkage
 */
@Controller
@Scope("prototype")
public class AccLinkageAction extends CrudAction<AccLinkage, IAccLinkageBiz> {

    /**
     * Used only by isSupportLockDoor.
     */
    @Autowired
    private IAccDeviceOptionBiz accDeviceOptionBiz;

    /**
     * Static so the static initializer can log through it.
     */
    private static Logger logger = Logger.getLogger(AccLinkageAction.class);

    /**
     * Bound from accLinkage.* parameters and shared by getAll, edit, isExist, getInOutInfo and
     * getLinkTriggerOpt.
     */
    private AccLinkage accLinkage = new AccLinkage();

    static {
        try {
            // Runs once per class initialization; a failure is logged and does not stop the class
            // from loading.
            String path = BaseMediaFileUtil.getLocalUrl() + "//" + "event/photo";
            File file = new File(path);
            if (!file.exists()) {
                file.mkdirs();
            }
        } catch (Exception e) {
            logger.error("create event photo file exception", e);
        }
    }

    /**
     * 重写了Crudaction中的getall方法
     * @return
     */
    @Override
    public String getAll() {
        // The base listing works on the inherited entity, so the bound rule is handed over first.
        entity = accLinkage;
        return super.getAll();
    }

    /**
     * 获取前台传来的联动信息参数，然后更新加载到的联动信息实体
     * 然后提交保存
     * @return
     */
    @LogRequest(requestParams = "accLinkage.name")
    public String edit() {
        // 联动输入点
        String[] inputsAddr = request.getParameter("inputAddr").split(",");
        // Empty output strings give zero-length arrays; inputAddr has no such guard, so an empty
        // value splits to a single empty element.
        String outputDoor = request.getParameter("outputDoorAddr");
        String outputAuxOut = request.getParameter("outputAuxOutAddr");
        // 门组成的数组
        String[] outputDoorAddr =
                "".equals(outputDoor) ? new String[0] : outputDoor.split(",");
        // 输出点组成的数组
        String[] outputAuxOutAddr =
                "".equals(outputAuxOut) ? new String[0] : outputAuxOut.split(",");
        // 联动输出，门和输出点组成的数组
        String[] outputsAddr = new String[outputDoorAddr.length + outputAuxOutAddr.length];
        // Door addresses come first, then auxiliary outputs, e.g. doors "1,2" and aux "7" give
        // ["1","2","7"].
        System.arraycopy(outputDoorAddr, 0, outputsAddr, 0, outputDoorAddr.length);
        System.arraycopy(outputAuxOutAddr, 0, outputsAddr, outputDoorAddr.length, outputAuxOutAddr.length);
        // 触发条件
        String[] triggerCondArray = request.getParameter("triggerCond").split(",");
        // 门动作类型，动作时间
        short doorActionType = Short.parseShort(request.getParameter("doorActionType"));
        // All four action fields are required; a missing or non-numeric value throws
        // NumberFormatException before anything is saved.
        short doorActionTime = Short.parseShort(request.getParameter("doorActionTime"));
        // 输出辅助点的动作类型，时间
        short auxoutActionType = Short.parseShort(request.getParameter("auxoutActionType"));
        short auxoutActionTime = Short.parseShort(request.getParameter("auxoutActionTime"));
        // 接受者邮件地址
        String[] mailAddr = request.getParameter("mailAddr").replaceAll(";", ",").split(",");
        // 弹出视频，弹出时间
        String popUpVideo = request.getParameter("popUpVideo");
        // Only the times are stored on the bean; the popUpVideo and record values serve just as
        // switches.
        String popUpTime = request.getParameter("popUpTime");
        // 录像时间
        String record = request.getParameter("record");
        String recordTime = request.getParameter("recordTime");
        // 抓拍
        String capture = request.getParameter("capture");
        // 抓拍时间间隔
        String captureTime = request.getParameter("captureTime");

        AccLinkageBean accLinkageBean = new AccLinkageBean();
        accLinkageBean.setInputsAddr(inputsAddr);
        accLinkageBean.setOutputsAddr(outputsAddr);
        accLinkageBean.setTriggerCondArray(triggerCondArray);
        accLinkageBean.setDoorActionType(doorActionType);
        accLinkageBean.setDoorActionTime(doorActionTime);
        accLinkageBean.setAuxoutActionType(auxoutActionType);
        accLinkageBean.setAuxoutActionTime(auxoutActionTime);
        accLinkageBean.setMailAddr(mailAddr);
        // 如果弹出视频不为空，是1或者2，通道，录像时间，抓拍，抓拍时间
        if (Validator.isNotNull(popUpVideo)) {
            // Each time is parsed only when its switch is non-null, so a time is never read
            // without its switch.
            accLinkageBean.setPopUpTime(Integer.parseInt(popUpTime));
        }
        if (Validator.isNotNull(record)) {
            accLinkageBean.setRecordTime(Integer.parseInt(recordTime));
        }
        if (Validator.isNotNull(capture)) {
            accLinkageBean.setCapture(capture);
            // A capture without an interval gets 0.
            if (Validator.isNotNull(captureTime)) {
                accLinkageBean.setCaptureTime(Integer.parseInt(captureTime));
            } else {
                accLinkageBean.setCaptureTime(0);
            }
        }
        // The biz receives both the flattened bean and the bound entity, which carries the name
        // and other scalar fields.
        biz.edit(accLinkageBean, accLinkage);
        writerRetResult(retStr, msgStr);
        return null;
    }

    /**
     * 重写了crudaction中的del方法
     * @see AccLinkage
     * @return
     */
    @LogDB(items = @LogDBItem(idsNameInReq = "ids", entityClass = "AccLinkage", entityFields = "name"))
    public String del() {
        // @LogDB reads the same ids parameter to log the names.
        String[] ids = request.getParameter("ids").split(",");
        biz.delLinkage(ids);
        writerRetResult(retStr, msgStr);
        return null;
    }

    public String getById() {
        AccLinkage tempAccLinkage = biz.get(Integer.parseInt(request.getParameter("id")));
        String triggerCond = "";
        String triggerCondName = "";
        String inputType = "";
        List<Integer> triggerNoList = new ArrayList<Integer>();
        // Trigger event numbers are widened to int so they match the event numbers below.
        for (AccLinkageTrigger linkageTrigger : tempAccLinkage.getLinkageTriggerSet()) {
            triggerNoList.add((int) linkageTrigger.getTriggerCond());
        }
        // Only events of the rule's device whose number is a trigger are kept, in eventList order;
        // both strings end with a comma that the substring calls below remove.
        List<AccDeviceEvent> eventList = biz.getDeviceEventByDevId(tempAccLinkage.getDevice().getId());
        for (AccDeviceEvent event : eventList) {
            if (triggerNoList.contains((int) event.getEventNo())) {
                triggerCond += event.getEventNo() + ",";
                triggerCondName += event.getName() + ",";
            }
        }
        // 判断触发器配置
        if (biz.isAuxInEvent(triggerNoList)) {
            inputType = AccAuxIn.class.getSimpleName();
        } else {
            inputType = AccDoor.class.getSimpleName();
        }
        request.setAttribute("triggerCond", triggerCond.substring(0, triggerCond.length() - 1));
        request.setAttribute("triggerCondName", triggerCondName.substring(0, triggerCondName.length() - 1));
        // The first letter is lowercased for the page, e.g. "AccAuxIn" becomes "accAuxIn".
        request.setAttribute("inputType", inputType.equals("") ? inputType : inputType.replaceFirst(inputType.substring(0, 1), inputType.substring(0, 1).toLowerCase()));

        if (Validator.isNotNull(tempAccLinkage.getLinkageInOutSet())) {
            Short doorActionType = null;
            Short doorActionTime = null;
            Short auxoutActionType = null;
            Short auxoutActionTime = null;
            // When several entries share an output type, the last one iterated supplies the action
            // type and time.
            for (AccLinkageInOut inOut : tempAccLinkage.getLinkageInOutSet()) {
                // 判断门或者辅助点，获取动作类型和动作时间
                if (inOut.getOutputType().equals(AccDoor.class.getSimpleName())) {
                    doorActionType = inOut.getActionType();
                    doorActionTime = inOut.getActionTime();
                } else if (inOut.getOutputType().equals(AccAuxOut.class.getSimpleName())) {
                    auxoutActionType = inOut.getActionType();
                    auxoutActionTime = inOut.getActionTime();
                }
            }
            // 向request中增加属性
            request.setAttribute("doorActionType", doorActionType);
            request.setAttribute("doorActionTime", doorActionTime);
            request.setAttribute("auxoutActionType", auxoutActionType);
            request.setAttribute("auxoutActionTime", auxoutActionTime);
        }
        String mailAddrs = "";
        // 循环将接受者邮箱拼接为一个字符串
        for (AccLinkageMedia media : tempAccLinkage.getLinkageMediaSet()) {
            // Entries of media type 1 are joined as mail recipients.
            if (media.getMediaType() == 1) {
                mailAddrs += "," + media.getMediaContent();
            }
        }
        // 如果不为空，去掉前面的","
        if (!"".equals(mailAddrs)) {
            // Removes only the leading comma, e.g. ",a,b" becomes "a,b".
            request.setAttribute("mailAddr", mailAddrs.replaceFirst(",", ""));
        }
        //判断弹出视频，抓拍，录像
        for (AccLinkageVid vid : tempAccLinkage.getLinkageVidSet()) {
            // Action type 1 is a pop-up and 2 is a recording; any other value is treated as
            // capture, and the flags 1, 2 and 3 are set for the page.
            if (vid.getActionType() == 1) {
                request.setAttribute("popUpVideo", (short) 1);
                request.setAttribute("popUpTime", vid.getActionTime());
            } else if (vid.getActionType() == 2) {
                request.setAttribute("record", (short) 2);
                request.setAttribute("recordTime", vid.getActionTime());
            } else {
                request.setAttribute("capture", (short) 3);
                request.setAttribute("captureTime", vid.getActionTime());
            }
        }
        request.setAttribute("tempAccLinkage", tempAccLinkage);
        request.setAttribute("editPage", true);
        return "editPage";
    }

    /**
     * 获取到已选的触发器，并可判断出是否有新触发器，权限组，门组，门读头
     * @see AccDeviceEvent
     * @return linkPage 编辑后的信息返回到联动编辑弹出框
     */
    public String checkTriggerOpt() {
        String devId = request.getParameter("devId");
        String[] triggerCondArray = request.getParameter("triggerOpt").split(",");
        String[] inAddrArray = request.getParameter("inAddr").split(",");
        String linkageId = request.getParameter("linkageId");
        // The selected triggers, input addresses and the rule id being edited are checked together
        // by the biz, and its JSON array is printed.
        JSONArray jsonArray = biz.checkTriggerOpt(devId, triggerCondArray, inAddrArray, linkageId);
        printWriter(jsonArray);
        return null;
    }

    /**
     * 获取输入点和触发器的设置是否匹配，及联动输出选项中门相关信息
     * @return update 联动编辑对话框中联动输入点和联动输出点门的动作类型
     */
    public String getInOutInfo() {
        String devId = request.getParameter("devId");
        String[] triggerOpt = request.getParameter("triggerOpt").split(",");
        // The bound rule is passed so that the biz can take its current settings into account.
        JSONObject actionObj = biz.getInOutInfo(devId, triggerOpt, accLinkage);
        printWriter(actionObj);
        return null;
    }

    /**
     * 联动设置编辑对话框，选择输入点和输出点后触发此方法加载联动触发器
     * @return linkPage 联动触发器给编辑对话框
     */
    public String getLinkTriggerOpt() {
        String devId = request.getParameter("devId");
        JSONArray triggerOptArray = biz.getLinkTriggerOpt(devId, accLinkage);
        printWriter(triggerOptArray);
        return null;
    }

    /**
     * 判断新增或编辑的联动名称是否存在
     * @return
     */
    public String isExist() {
        if (request.getParameter("name") != null) {
            // Writes true when the name is free, because the biz result is inverted; an unchanged
            // name skips the query and keeps the current isExist value.
            if (!accLinkage.getName().toLowerCase().equals(request.getParameter("name").toLowerCase())) {
                isExist = !biz.isExist(accLinkage);
            }
        } else {
            isExist = !biz.isExist(accLinkage);
        }
        writerRetResult(isExist);
        return null;
    }

    /**
     * 获取所有联动规则过滤的ID
     * @return ids 输出联动规则ID
     */
    public String getAllFilterId() {
        // The biz returns the ids as one string, which is printed as is.
        String idStr = biz.getAllFilterId();
        printWriter(idStr);
        return null;
    }

    /**
     * 判断是否支持锁门功能
     */
    public void isSupportLockDoor() {
        String devId = request.getParameter("devId");
        // The value the device option biz returns for this device and option index 2 is printed
        // directly.
        printWriter(accDeviceOptionBiz.getAccSupportFunListVal(Integer.parseInt(devId), 2));
    }

    /**
     * 通过联动ID获取触发条件
     *
     * @param linkageId
     * @param request
     * @return
     */
    public String convertTriggerCond(Object linkageId, HttpServletRequest request) {
        List<?> triggerCondList = biz.getTriggerCondByLinkId(linkageId);
        StringBuffer triggerStr = new StringBuffer();
        for (int i = 0; i < triggerCondList.size(); i++) {
            triggerStr.append(triggerCondList.get(i) + ",");
        }
        // Joins the conditions and drops the trailing comma, e.g. [3, 8] gives "3,8".
        return triggerStr.toString().substring(0, triggerStr.length() - 1);
    }

    public AccLinkage getAccLinkage() {
        return accLinkage;
    }

    public void setAccLinkage(AccLinkage accLinkage) {
        this.accLinkage = accLinkage;
    }
}
