/*
 * Turns access-control settings (doors, readers, aux I/O, Wiegand formats, cards, levels,
 * linkages, first-person and combination opening, DST, network options) into device command text
 * and sends it through the device command pipeline. Many methods build tab-separated Name=Value
 * rows ending in \r\n under a "DATA UPDATE/DELETE <table>" header, or comma-separated "SET
 * OPTIONS" lists, then call sendDevCmd, which wraps the text in a JSON envelope for AccCmdRouter
 * and returns its reply as an integer. The other methods build a BllCmdDigest, have a cmd
 * generator produce a CmdEgg and send it through the inherited sendDevCmd(CmdEgg). Long card,
 * level and loss-card lists are sent in batches, and option lists in groups of OPTION_COUNT. When
 * a device has a parent device, many table writes go to the parent first and then to the device
 * itself.
 */
package com.zk.acc.biz.impl;

import com.zk.acc.bean.AccCombOpenDoorOptBean;
import com.zk.acc.bean.AccLevelOptBean;
import com.zk.acc.bean.AccSendLinkageOptBean;
import com.zk.acc.biz.IAccDevCmdBiz;
import com.zk.acc.biz.IAccDeviceBiz;
import com.zk.acc.biz.IAccDeviceOptionBiz;
import com.zk.acc.entity.AccAuxIn;
import com.zk.acc.entity.AccAuxOut;
import com.zk.acc.entity.AccDSTime;
import com.zk.acc.entity.AccDevice;
import com.zk.acc.entity.AccDoor;
import com.zk.acc.entity.AccReader;
import com.zk.acc.entity.AccReaderOption;
import com.zk.acc.resources.AccCmdRouter;
import com.zk.acc.util.AccDeviceUtil;
import com.zk.base.util.BaseConstUtil;
import com.zk.bll.bean.BllCmdDigest;
import com.zk.bll.biz.impl.DevCmdBiz;
import com.zk.bll.entity.Device;
import com.zk.cmd.antipassback.CmdAntipassbackGenerator;
import com.zk.cmd.auxout.CmdAuxoutGenerator;
import com.zk.cmd.card.CmdCardGenerator;
import com.zk.cmd.device.CmdDeviceGenerator;
import com.zk.cmd.dstsetting.CmdDstsettingGenerator;
import com.zk.cmd.inputiosetting.CmdInputIOSetting;
import com.zk.cmd.inputiosetting.CmdInputIOSettingGenerator;
import com.zk.cmd.interlock.CmdInterlockGenerator;
import com.zk.cmd.multimperson.CmdMultimperson;
import com.zk.cmd.multimperson.CmdMultimpersonGenerator;
import com.zk.cmd.protocol.CmdCommType;
import com.zk.cmd.protocol.CmdDigest;
import com.zk.cmd.protocol.CmdEgg;
import com.zk.cmd.wiegand.CmdDefaultWGFormat;
import com.zk.cmd.wiegand.CmdReaderWGFormat;
import com.zk.cmd.wiegand.CmdWGFormat;
import com.zk.cmd.wiegand.CmdWiegandGenerator;
import com.zk.common.guard.LicenseCheckUtil;
import com.zk.common.guard.license.bean.LicUidCard;
import com.zk.common.guard.license.bean.ModuleBean;
import com.zk.common.guard.license.util.LicFileHelper;
import com.zk.common.util.PropertiesUtil;
import com.zk.common.util.Validator;
import com.zk.pers.entity.PersWiegandFmt;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.codehaus.jettison.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AccDevCmdBiz extends DevCmdBiz implements IAccDevCmdBiz {

    public static final int BASECMD = 1; // 基础指令

    public static final int FUNCMD = 2; // 功能选项指令

    public static final int EXFUNCMD = 3; // 扩展功能选项指令

    /**
     * Largest number of options packed into one SET OPTIONS or GET OPTIONS command by the batching
     * loops in setWgFmtToDev, setDoorOptToDev and getOptFromDev.
     */
    private static final Integer OPTION_COUNT = 30;

    private static Logger logger = Logger.getLogger(AccDevCmdBiz.class);

    public static final String EXTUSER = "extuser";

    public static final String OUTRELAYSETTING = "outrelaysetting";

    public static final String DSTSETTING = "DSTSetting";

    /**
     * Written as ActionType in the outrelaysetting row built by setAuxOutTimeSlotToDev.
     */
    public final short AUXOUTNORMALOPEN = 1;

    @Autowired
    private IAccDeviceOptionBiz accDeviceOptionBiz;

    @Autowired
    private IAccDeviceBiz accDeviceBiz;

    /**
     * Spring calls this with the injected option service and stores it in the inherited
     * deviceOptionBiz field. Every BllCmdDigest built here that passes deviceOptionBiz reads that
     * field, so the digests use the same service that this class uses directly.
     */
    @Autowired
    public void setDeviceOptionBiz(IAccDeviceOptionBiz accDeviceOptionBiz) {
        super.deviceOptionBiz = accDeviceOptionBiz;
    }

    /**
     * Passes false for isToParent and forwards the optional timeout unchanged.
     */
    @Override
    public int sendDevCmd(AccDevice dev, String cmd, boolean isImme, int... timeout) {
        return this.sendDevCmd(dev, cmd, isImme, false,timeout);
    }

    /**
     * Sends one raw command string and returns an integer result. A null, empty or whitespace-only
     * command returns FAILED at once. A null reply from AccCmdRouter returns -2. Otherwise the
     * reply is parsed as an integer. Any exception, including a reply that is not numeric, is
     * logged and FAILED is returned.
     */
    @Override
    public int sendDevCmd(AccDevice dev, String cmd, boolean isImme, boolean isToParent, int... timeout) {
        try {
            if (cmd == null || "".equals(cmd.trim())){
                return BaseConstUtil.FAILED.shortValue();
            }

            // The envelope carries the module name, the device serial number, isImme as cmdType,
            // the device comm type, and the command wrapped in a one-element list.
            List<String> cmdList = new ArrayList<String>();
            JSONObject cmdJson = new JSONObject();
            cmdList.add(cmd);
            cmdJson.put("module", "acc");
            cmdJson.put("sn", dev.getSn());
            cmdJson.put("cmdType", isImme);
            cmdJson.put("commType", dev.getCommType());
            cmdJson.put("cmd", cmdList);

            // A timeout is added only for immediate commands that were given one. For example,
            // isImme=true with timeout {1200000} adds "timeout":1200000, while a queued command
            // never carries a timeout, even if one is passed.
            if (isImme && timeout.length > 0) {
                cmdJson.put("timeout", timeout[0]);
            }

            String ret = String.valueOf(BaseConstUtil.FAILED);
            ret = new AccCmdRouter().setCmdList(cmdJson);

			if (ret == null){
				return -2;
			}
			
			// Integer.parseInt throws on a non-numeric reply. The catch below turns that into
			// FAILED.
			return Integer.parseInt(ret);

        } catch (Exception e) {
            logger.error("exception", e);
        }
        return BaseConstUtil.FAILED.shortValue();
    }

    private void sendChildDevCmd(AccDevice dev, final String cmd, boolean isImme, int... timeout) {
        List<AccDevice> childDevilce = accDeviceBiz.findBy("parentDevice.id", dev.getId());
        if (!childDevilce.isEmpty() && (cmd.contains("DATA UPDATE") || cmd.contains("DATA DELETE"))) {
            String table = cmd.split(" ")[2];
            if ("DeviceAuthorize".equals(table)) {
                return;
            }
            for (AccDevice tempChildDev : childDevilce) {
                this.sendDevCmd(tempChildDev, cmd, isImme);
            }
        }
    }

    /**
     * Writes all linkage rows to the inoutfun table in one DATA UPDATE. An empty list sends
     * nothing, and any exception is logged and swallowed.
     */
    @Override
    public void setLinkageToDev(AccDevice dev, List<AccSendLinkageOptBean> linkageList) {
        try {
            StringBuffer cmdStrBuf = new StringBuffer();
            // When support-list entry 26 of this device is true, each row also gets InDevID and
            // OutDevID, both set to this device's id.
            boolean isDevId = accDeviceOptionBiz.getAccSupportFunListVal(dev.getId(), 26);
            String cmd = "";
            for (AccSendLinkageOptBean linkage : linkageList) {
                cmd = "Index=%d\tEventType=%d\tInAddr=%d\tOutType=%d\tOutAddr=%d\tOutTime=%d\tReserved=%s\r\n";
                cmd = String.format(cmd, linkage.getIndex(), //
                        linkage.getEventNo(), linkage.getInAddr(), //
                        linkage.getOutType(), linkage.getOutAddr(), //
                        linkage.getOutTime(), linkage.getReserved());

                if(isDevId){
                    // Rewrites the row's line ending so that the two extra fields sit before \r\n.
                    // For device id 5 the row ends "...Reserved=x\tInDevID=5\tOutDevID=5\r\n".
                    cmd = cmd.replace("\r\n", "\tInDevID="+dev.getId()+"\tOutDevID="+dev.getId()+"\r\n");
                }

                cmdStrBuf.append(cmd);
            }

            if (cmdStrBuf.length() > 0) {
                cmd = String.format("%s %s %s", "DATA UPDATE", "inoutfun", cmdStrBuf.toString());
                sendDevCmd(dev, cmd, false);
            }

        } catch (Exception e) {
            logger.error("exception", e);
        }

    }


    /**
     * Deletes linkage rows by index. Each index becomes its own "Index=n\r\n" row in a single DATA
     * DELETE inoutfun command.
     */
    @Override
    public void delLinkageFromDev(AccDevice dev, Collection<Integer> indexColl) {
//    	DATA DELETE inoutfun Index=1\r\n
        StringBuffer cmdStrBuf = new StringBuffer();
        for (Integer index : indexColl) {
            cmdStrBuf.append(String.format("Index=%s\r\n", index));
        }

        String cmd = String.format("%s %s %s", "DATA DELETE", "inoutfun", cmdStrBuf.toString());
        sendDevCmd(dev, cmd, false);
    }

    /**
     * Builds a digest from the device's serial number, comm type and machine type, lets
     * CmdInterlockGenerator build the interlock command for this device id and mode, and sends it.
     * The generator-based methods below follow the same digest, generate, send sequence.
     */
    @Override
    public void setInterlockToDev(AccDevice dev, short mode) {
        CmdDigest cmdDigest = new BllCmdDigest("acc", dev.getSn(), false,
                CmdCommType.getCommTypeByValue(dev.getCommType().shortValue()), dev.getMachineType().shortValue(), deviceOptionBiz);
        CmdInterlockGenerator cmdInterlockGenerator = new CmdInterlockGenerator();
        CmdEgg cmdEgg = cmdInterlockGenerator.setInterlock(cmdDigest, dev.getId(), mode);
        sendDevCmd(cmdEgg);
    }

    /**
     * Same digest and generator sequence as setInterlockToDev, but asks the generator for the
     * command that removes the interlock for this device id.
     */
    @Override
    public void delInterlockFromDev(AccDevice dev) {
        CmdDigest cmdDigest = new BllCmdDigest("acc", dev.getSn(), false,
                CmdCommType.getCommTypeByValue(dev.getCommType().shortValue()), dev.getMachineType().shortValue(), deviceOptionBiz);
        CmdInterlockGenerator cmdInterlockGenerator = new CmdInterlockGenerator();
        CmdEgg cmdEgg = cmdInterlockGenerator.delInterlock(cmdDigest, dev.getId());
        sendDevCmd(cmdEgg);
    }

    /**
     * Builds and sends the anti-passback setting for this device id and mode through
     * CmdAntipassbackGenerator.
     */
    @Override
    public void setAntiPassbackToDev(AccDevice dev, short mode) {
        CmdDigest cmdDigest = new BllCmdDigest("acc", dev.getSn(), false,
                CmdCommType.getCommTypeByValue(dev.getCommType().shortValue()), dev.getMachineType().shortValue(), deviceOptionBiz);
        CmdAntipassbackGenerator cmdAntipassbackGenerator = new CmdAntipassbackGenerator();
        CmdEgg cmdEgg = cmdAntipassbackGenerator.setAntipassback(cmdDigest, dev.getId(), mode);
        sendDevCmd(cmdEgg);
    }


    /**
     * Builds and sends the command that removes anti-passback for this device id.
     */
    @Override
    public void delAntiPassbackFromDev(AccDevice dev) {
        CmdDigest cmdDigest = new BllCmdDigest("acc", dev.getSn(), false,
                CmdCommType.getCommTypeByValue(dev.getCommType().shortValue()), dev.getMachineType().shortValue(), deviceOptionBiz);
        CmdAntipassbackGenerator cmdAntipassbackGenerator = new CmdAntipassbackGenerator();
        CmdEgg cmdEgg = cmdAntipassbackGenerator.delAntipassback(cmdDigest, dev.getId());
        sendDevCmd(cmdEgg);
    }

    /**
     * Does nothing unless the device reports "~CardFormatFunOn". Each map provides wgCount and
     * wgFmt for one DefWGFmt_<count> option.
     */
    @Override
    public void setDefWGFmtToDev(AccDevice dev, Collection<Map<String, Object>> wgOptColl) {
 //       SET OPTIONS DefWGFmt_26=26:8:16,DefWGFmt_34=34::32:P1L16E17P17L25E33\r\n
        if (accDeviceOptionBiz.isSupportFun(dev.getSn(), "~CardFormatFunOn")) {
        	StringBuffer cmdStrBuf = new StringBuffer();
            for (Map<String, Object> optMap : wgOptColl) {
                cmdStrBuf.append(String.format("DefWGFmt_%s=%s,", optMap.get("wgCount"), optMap.get("wgFmt")));
            }

            // An empty collection sends nothing. Otherwise the trailing comma left by the loop is
            // cut off before the options go into a single SET OPTIONS command.
            if (cmdStrBuf.length() > 0) {
                String cmd = String.format("%s %s", "SET OPTIONS", cmdStrBuf.toString()
                        .substring(0, cmdStrBuf.length() - 1));

                sendDevCmd(dev, cmd, false);
            }
        }
    }

    /**
     * Writes every Wiegand format as one DefaultWGFormat row, keyed by the format's id. An empty
     * list still sends the DATA UPDATE header with no rows.
     */
    @Override
    public void setDefWGFmtTableToDev(AccDevice dev, List<PersWiegandFmt> wgList){
//    	DATA UPDATE DefaultWGFormat ID=1\tCardBit=26\tSiteCode=N32L17\tFormatName=N32L17\tCardFormat=P1L16E17P17N32E33\r\n
        StringBuffer cmdStrBuf = new StringBuffer();
        String cmd = "ID=%d\tCardBit=%d\tSiteCode=%s\tFormatName=%s\tCardFormat=%s\r\n";
        for (PersWiegandFmt wgFormat : wgList) {
            // CardFormat joins the card format and the parity format with ":". For example,
            // "P1L16E17P17N32E33" and "xyz" become "P1L16E17P17N32E33:xyz".
            cmdStrBuf.append(String.format(cmd, wgFormat.getId(),wgFormat.getWiegandCount(), wgFormat.getSiteCode(),
                    wgFormat.getName(), wgFormat.getCardFmt()+":"+wgFormat.getParityFmt()));
        }
        cmd = String.format("%s %s %s", "DATA UPDATE", "DefaultWGFormat", cmdStrBuf.toString());
        sendDevCmd(dev, cmd, false);
    }

    /**
     * Builds reader Wiegand input options per door, plus an optional output format, and sends them
     * as SET OPTIONS in groups of OPTION_COUNT. Only maps that carry the "~CardFormatFunOn" key
     * add anything.
     */
    @Override
    public void setWgFmtToDev(AccDevice dev, Collection<Map<String, Object>> wgFmtColl) {
        StringBuffer cmdStrBuf = new StringBuffer();
        String cmdStr = "";
        for (Map<String, Object> wgFmt : wgFmtColl) {
        	int doorNo = Integer.parseInt(wgFmt.get("doorNo").toString());
        	if(wgFmt.containsKey("~CardFormatFunOn")){
        	// For a one-way door only reader <doorNo> is set. With wgType "1" it gets AutoMatch=1.
        	// Otherwise it gets the given WGType and AutoMatch=0.
        	if(Boolean.parseBoolean(wgFmt.get("oneWay").toString())){
        		if("1".equals(wgFmt.get("wgType").toString())){
        			cmdStr = String.format("Reader%dAutoMatch=%d,",doorNo, 1);//1:自动匹配,0：自动识别长短韦根
        		}else{
        			cmdStr = String.format("Reader%dWGType=%s,Reader%dAutoMatch=%d,",doorNo, wgFmt.get("wgInputFmt"),doorNo,0);
        		}
        	}else{
        		// For a two-way door two readers are set. Door 1 uses readers 1 and 2. Any other
        		// door uses doorNo+1 and doorNo+2, so door 2 uses readers 3 and 4.
        		if("1".equals(wgFmt.get("wgType").toString())){//自动匹配1
        			if(doorNo == 1){
        			cmdStr = String.format("Reader%dAutoMatch=%d,Reader%dAutoMatch=%d,", doorNo,1,doorNo+1,1);
        			}else{
        			cmdStr = String.format("Reader%dAutoMatch=%d,Reader%dAutoMatch=%d,", doorNo+1,1,doorNo+2,1);
        			}
        		}else{
        			if(doorNo == 1){
        				// The first reader's options are appended at once, and cmdStr is then
        				// reused for the second reader, which the common append further down adds.
        				cmdStr = String.format("Reader%dWGType=%s,Reader%dAutoMatch=%d,", doorNo, wgFmt.get("wgInputFmt"),doorNo,0);//1:自动匹配,0：自动识别长短韦根
        				cmdStrBuf.append(cmdStr);
        				cmdStr = String.format("Reader%dWGType=%s,Reader%dAutoMatch=%d,", doorNo+1, wgFmt.get("wgInputFmt"),doorNo+1,0);//1:自动匹配,0：自动识别长短韦根
        			}else{
        				cmdStr = String.format("Reader%dWGType=%s,Reader%dAutoMatch=%d,", doorNo+1, wgFmt.get("wgInputFmt"),doorNo+1,0);//1:自动匹配,0：自动识别长短韦根
        				cmdStrBuf.append(cmdStr);
        				cmdStr = String.format("Reader%dWGType=%s,Reader%dAutoMatch=%d,", doorNo+2, wgFmt.get("wgInputFmt"),doorNo+2,0);//1:自动匹配,0：自动识别长短韦根
        			}
        		}
        	}
        	
        	// Adds the last cmdStr built by the branch above, which is the single reader's options
        	// or the second reader's options.
        	cmdStrBuf.append(cmdStr);
        	
        	if (wgFmt.containsKey("wgOutputFmt")) {
                cmdStr=String.format("WiegandFmt=%s,", wgFmt.get("wgOutputFmt"));
                cmdStrBuf.append(cmdStr);
            }
        	}
        }
        // Splits the accumulated list on commas, skips empty pieces left by trailing commas, and
        // regroups the options. The first option of a group starts it, each further option is
        // added with a comma, and the group is sent as soon as it holds OPTION_COUNT options. With
        // 65 options this sends 30, then 30, and the last 5 go out after the loop.
        String[] optArray = cmdStrBuf.toString().split(",");
        int optCount = 0;
        StringBuffer optTempBuf = new StringBuffer();
        for (String opt : optArray) {
            if (!opt.equals("")) {
                if (optCount == 0) {
                    optTempBuf.append(opt);
                    ++optCount;
                } else {
                    if (optCount <= OPTION_COUNT) {
                        optTempBuf.append("," + opt);
                        ++optCount;
                        if (optCount == OPTION_COUNT) {
                            String cmd = String.format("%s %s\r\n", "SET OPTIONS", optTempBuf.toString());
                            sendDevCmd(dev, cmd, false);
                            optCount = 0;
                            optTempBuf = new StringBuffer();
                        }
                    }
                }
            }
        }
        // Sends the last, partly filled group. An empty buffer means every option already went out
        // in full groups, or there were none.
        if (!optTempBuf.toString().equals("")) {
            String cmd = String.format("%s %s\r\n", "SET OPTIONS", optTempBuf.toString());
            sendDevCmd(dev, cmd, false);
        }
    }

    /**
     * Writes one DoorProperty row per door, with the row ID set to the door number. A null list,
     * as judged by Validator.isNotNull, sends nothing.
     */
    @Override
    public void setDoorPropertyToDev(AccDevice dev, List<AccDoor> doorList) {

        if (Validator.isNotNull(doorList)) {
            // DATA UPDATE DoorProperty ID=1\tDevID=2\tAddress=0\tDisable=0\r\n" ;
        	StringBuffer cmdStrBuf = new StringBuffer();
            String cmd = "ID=%d\tDevID=%d\tAddress=%d\tDisable=%d\r\n";
            // Address is the door's 1-based position in the list, not its door number. A list with
            // doors 3 and 5 gives Address 1 and 2.
            int relay = 1;
            for(AccDoor door : doorList){
            	// Disable is the inverse of enabled: 0 for an enabled door and 1 for a disabled
            	// one.
            	cmdStrBuf.append(String.format(cmd, door.getDoorNo(), dev.getId(), relay, door.getEnabled() ? 0 : 1));
            	relay += 1;
            }
            cmd = String.format("%s %s %s", "DATA UPDATE", "DoorProperty", cmdStrBuf.toString());
            // A child device's door table is written to its parent first, with isToParent=true,
            // and then to the device itself.
            if(null != dev.getParentDevice()){
            	sendDevCmd(dev.getParentDevice(), cmd, false, true);
            }
        	sendDevCmd(dev, cmd, false);
        }
    }

    /**
     * Writes one ReaderProperty row per reader. The row carries the reader's door number,
     * communication fields, InOut state and multicast value, with VerifyType fixed at 0 and DevID
     * set to this device.
     */
    @Override
    public void setReaderPropertyToDev(AccDevice dev, List<AccReader> readerList) {

    	StringBuffer cmdStrBuf = new StringBuffer();
        String cmd = "ID=%d\tDoorID=%d\tType=%d\tAddress=%d\tIPAddress=%s\tPort=%d\tMAC=%s\tInOut=%d\tDisable=%d\tVerifyType=%d\tMulticast=%s\tDevID=%d\r\n";
        for(AccReader reader : readerList){
        	// Disable is 0 when the reader's commType is above 0 and 1 otherwise, so commType 0
        	// gives a disabled row.
        	cmdStrBuf.append(String.format(cmd, reader.getReaderNo(), reader.getDoor().getDoorNo(), //
        			reader.getCommType(), reader.getCommAddress(), reader.getIp(),reader.getPort(), reader.getMac(),//
        			reader.getReaderState(), reader.getCommType() > 0 ? 0 : 1, 0, reader.getMulticast(), dev.getId()));
        }
        cmd = String.format("%s %s %s", "DATA UPDATE", "ReaderProperty", cmdStrBuf.toString());
        if(null != dev.getParentDevice()){
        	sendDevCmd(dev.getParentDevice(), cmd, false, true);
        }
        sendDevCmd(dev, cmd, false);
    }

    /**
     * Writes each reader option as a ReaderParameters row keyed by the reader number, with DevID
     * fixed to this device. Rows go to the parent first, when there is one, and then to the
     * device.
     */
    @Override
    public void setReaderParametersToDev(AccDevice dev, List<AccReaderOption> readerOptList){
        StringBuffer cmdStrBuf = new StringBuffer();
        String cmd = "ID=%d\tName=%s\tValue=%s\tDevID=" + dev.getId() + "\r\n";
        for(AccReaderOption accReaderOpt : readerOptList){
            cmdStrBuf.append(String.format(cmd, accReaderOpt.getReader().getReaderNo(), accReaderOpt.getName(), //
                    accReaderOpt.getValue()));
        }

        cmd = String.format("%s %s %s", "DATA UPDATE", "ReaderParameters", cmdStrBuf.toString());
        if(null != dev.getParentDevice()){
            sendDevCmd(dev.getParentDevice(), cmd, false, true);
        }
        sendDevCmd(dev, cmd, false);
    }

    /**
     * Binds one Wiegand format and reversal type to both readers of a door. ParityVerifyDisable is
     * always 0.
     */
    @Override
    public void setDoorReaderWGFormatToDev(AccDevice dev, Short doorNo, Integer wiegandFmtId, Short wgReversed){
    	StringBuffer cmdStrBuf = new StringBuffer();
        String cmd = "";
        // When support-list entry 26 is true, rows are keyed by reader id. Door n maps to readers
        // 2n-1 and 2n, so door 2 gives ReaderID 3 and 4.
        if(accDeviceOptionBiz.getAccSupportFunListVal(dev.getId(), 26)) {
            cmd = "ReaderID=%d\tDevID=%d\tWGFormatID=%d\tParityVerifyDisable=%d\tReversalType=%d\r\n";
            cmdStrBuf.append(String.format(cmd, doorNo*2-1, dev.getId(), wiegandFmtId, 0, wgReversed));
            cmdStrBuf.append(String.format(cmd, doorNo*2, dev.getId(), wiegandFmtId, 0, wgReversed));
        } else {
            // Otherwise two rows are keyed by DoorID, with InOut 0 and 1.
            cmd = "DoorID=%d\tInOut=%d\tWGFormatID=%d\tParityVerifyDisable=%d\tReversalType=%d\r\n";
            for(int i = 0; i < 2; i++ ){
                cmdStrBuf.append(String.format(cmd, doorNo, i, wiegandFmtId, 0, wgReversed));
            }
        }

        if (cmdStrBuf.length() > 0) {
            cmd = String.format("%s %s %s", "DATA UPDATE", "ReaderWGFormat", cmdStrBuf.toString());
            if (null != dev.getParentDevice()) {
                sendDevCmd(dev.getParentDevice(), cmd, false, true);
            }
            sendDevCmd(dev, cmd, false);
        }
    }

    /**
     * Writes one AuxIn row per input. Both ID and Address are the aux number, DevID comes from the
     * input's own device, and Disable is always 0.
     */
    @Override
    public void setAuxInToDev(AccDevice dev, List<AccAuxIn> auxInList) {
    	StringBuffer cmdStrBuf = new StringBuffer();
        String cmd = "ID=%d\tDevID=%s\tAddress=%d\tDisable=%d\r\n";
        for(AccAuxIn accAuxIn : auxInList){
        	cmdStrBuf.append(String.format(cmd, accAuxIn.getAuxNo(),accAuxIn.getDevice().getId(), accAuxIn.getAuxNo(), 0));
        }
        cmd = String.format("%s %s %s", "DATA UPDATE", "AuxIn", cmdStrBuf.toString());
        if(null != dev.getParentDevice()){
        	sendDevCmd(dev.getParentDevice(), cmd, false, true);
        }
        sendDevCmd(dev, cmd, false);
    }

    /**
     * Same row layout as setAuxInToDev, written to the AuxOut table.
     */
    @Override
    public void setAuxOutToDev(AccDevice dev, List<AccAuxOut> auxOutList) {
    	StringBuffer cmdStrBuf = new StringBuffer();
        String cmd = "ID=%d\tDevID=%s\tAddress=%d\tDisable=%d\r\n";
        for(AccAuxOut accAuxOut : auxOutList){
        	cmdStrBuf.append(String.format(cmd, accAuxOut.getAuxNo(), accAuxOut.getDevice().getId(),
                    accAuxOut.getAuxNo(), 0));
        }
        cmd = String.format("%s %s %s", "DATA UPDATE", "AuxOut", cmdStrBuf.toString());
        if(null != dev.getParentDevice()){
        	sendDevCmd(dev.getParentDevice(), cmd, false, true);
        }
        sendDevCmd(dev, cmd, false);
    	
    }

    /**
     * Writes door options as DoorParameters rows (ID = door number, Name, Value, DevID), one row
     * per option. Each key present in a door's map adds its own group of rows.
     */
    @Override
    public void setDoorParametersToDev(AccDevice dev, Collection<Map<String, Object>> doorOptColl) {
    /*	DATA UPDATE DoorParameters ID=1\tName=DoorDrivertime\tValue=5\tDevID=1\r\n
        DATA UPDATE DoorParameters ID=1\tName=DoorDetectortime\tValue=120\tDevID=1\r\n
        DATA UPDATE DoorParameters ID=1\tName=DoorKeepOpenTimeZone\tValue=0\tDevID=1\r\n
        DATA UPDATE DoorParameters ID=1\tName=DoorValidTZ\tValue=0\tDevID=1\r\n
        DATA UPDATE DoorParameters ID=1\tName=DoorCloseAndLock\tValue=1\tDevID=1\r\n
        DATA UPDATE DoorParameters ID=1\tName=DoorSensorType\tValue=2\tDevID=1\r\n
        DATA UPDATE DoorParameters ID=1\tName=DoorForcePassWord\tValue=1234\tDevID=1\r\n
        DATA UPDATE DoorParameters ID=1\tName=DoorSupperPassWord\tValue=3456\tDevID=1\r\n
        DATA UPDATE DoorParameters ID=1\tName=DoorIntertime\tValue=10\tDevID=1\r\n
        DATA UPDATE DoorParameters ID=1\tName=DoorMultiCardInterTime\tValue=10\tDevID=1\r\n
        DATA UPDATE DoorParameters ID=1\tName=DoorDelayOpenTime\tValue=2\tDevID=1\r\n
        DATA UPDATE DoorParameters ID=1\tName=ExtDoorDelayDrivertime\tValue=10\tDevID=1\r\n
        DATA UPDATE DoorParameters ID=1\tName=DoorInTimeAPB\tValue=10\tDevID=1\r\n
        DATA UPDATE DoorParameters ID=1\tName=DoorVerifyType\tValue=1\tDevID=1\r\n
        DATA UPDATE DoorParameters ID=1\tName=DoorREXInput\tValue=2\tDevID=1\r\n
        DATA UPDATE DoorParameters ID=1\tName=DoorREXTimeOut\tValue=20\tDevID=1\r\n*/
        StringBuffer cmdStrBuf = new StringBuffer();
        // When support-list entry 8 is true, a latchTimeSeg value is also sent as an input IO
        // setting.
        boolean isInputIOSet = accDeviceOptionBiz.getAccSupportFunListVal(dev.getId(), 8);
        List<CmdInputIOSetting> inputIOSettings = new ArrayList<CmdInputIOSetting>();
        CmdInputIOSetting cmdInputIOSetting = null;
        // DevID is fixed into the row template, so the format only fills ID, Name and Value.
        String cmd = "ID=%d\tName=%s\tValue=%s\tDevID="+dev.getId()+"\r\n";
        for (Map<String, Object> doorOpt : doorOptColl) {
            int doorNo = Integer.parseInt(doorOpt.get("doorNo").toString());
            // With wgType "1" the door gets DoorAutoMatch=1. Any other wgType gives 0.
            if(doorOpt.containsKey("~CardFormatFunOn")){
                String wgType = (String)doorOpt.get("wgType").toString();
                if("1".equals(wgType)){ //自动匹配 AutoMatch=1
                    cmdStrBuf.append(String.format(cmd,doorNo,"DoorAutoMatch",1));
                }else{ //长短自适应 AutoMatch=0
                    cmdStrBuf.append(String.format(cmd,doorNo,"DoorAutoMatch",0));
                }
            }
            // lockDelay acts as the marker for the full option set. When it is present, the ten
            // related values are read from the map whether or not their keys exist, and a missing
            // key is written as the text "null".
            if(doorOpt.containsKey("lockDelay")){
                cmdStrBuf.append(String.format(cmd,doorNo,"DoorDrivertime",doorOpt.get("lockDelay")));
                cmdStrBuf.append(String.format(cmd,doorNo,"DoorKeepOpenTimeZone",doorOpt.get("passModeTimeSeg")));
                cmdStrBuf.append(String.format(cmd,doorNo,"DoorValidTZ",doorOpt.get("activeTimeSeg")));
                cmdStrBuf.append(String.format(cmd,doorNo,"DoorSupperPassWord",doorOpt.get("supperPwd")));
                cmdStrBuf.append(String.format(cmd,doorNo,"DoorIntertime",doorOpt.get("actionInterval")));
                cmdStrBuf.append(String.format(cmd,doorNo,"DoorVerifyType",doorOpt.get("verifyType")));
                cmdStrBuf.append(String.format(cmd,doorNo,"DoorSensorType",doorOpt.get("doorSensorStatus")));
                cmdStrBuf.append(String.format(cmd,doorNo,"DoorDetectortime",doorOpt.get("sensorDelay")));
                cmdStrBuf.append(String.format(cmd,doorNo,"DoorCloseAndLock",doorOpt.get("backLock")));
                cmdStrBuf.append(String.format(cmd,doorNo,"DoorForcePassWord",doorOpt.get("forcePwd")));
                if (doorOpt.containsKey("timeApbFunOn")) {
                    cmdStrBuf.append(String.format(cmd,doorNo,"DoorInTimeAPB",doorOpt.get("inApbDuration")));
                }
                if (doorOpt.containsKey("rexInputFunOn")) {
                    cmdStrBuf.append(String.format(cmd,doorNo,"DoorREXInput",doorOpt.get("latchDoorType")));
                    cmdStrBuf.append(String.format(cmd,doorNo,"DoorREXTimeOut",doorOpt.get("latchTimeOut")));
                }
            }
            if (doorOpt.containsKey("delayOpenTime")){
                cmdStrBuf.append(String.format(cmd,doorNo,"DoorDelayOpenTime",doorOpt.get("delayOpenTime")));
            }
            if (doorOpt.containsKey("extDelayDrivertime")){
                cmdStrBuf.append(String.format(cmd,doorNo,"ExtDoorDelayDrivertime",doorOpt.get("extDelayDrivertime")));
            }
            if (doorOpt.containsKey("timeInterval")){
                cmdStrBuf.append(String.format(cmd,doorNo,"DoorMultiCardInterTime",doorOpt.get("timeInterval")));
            }
            // latchTimeSeg must be an Integer in the map, because the value is cast directly.
            if(doorOpt.containsKey("latchTimeSeg") && isInputIOSet){
                cmdInputIOSetting = new CmdInputIOSetting((short)doorNo,(short)0,(Integer)doorOpt.get("latchTimeSeg"),dev.getId());
                inputIOSettings.add(cmdInputIOSetting);
            }
        }
        // Input IO settings go to the device first and then to its parent, before the
        // DoorParameters rows are sent.
        if (inputIOSettings.size()>0){
            this.setInputIOSetting(dev, inputIOSettings);
            if (null != dev.getParentDevice()){
                this.setInputIOSetting(dev.getParentDevice(), inputIOSettings);
            }
        }
        // The DoorParameters command is sent even when no row was built. It goes to the parent
        // first, when there is one.
        cmd = String.format("%s %s %s", "DATA UPDATE", "DoorParameters", cmdStrBuf.toString());
        if(null != dev.getParentDevice()){
        	sendDevCmd(dev.getParentDevice(), cmd, false, true);
        }
        sendDevCmd(dev, cmd, false);
    }

    /**
     * Replaces the DevProperty table: the whole table is deleted first, then one row describing
     * this device is written. Without the clear step, an older row would stay next to the new one.
     */
    @Override
    public void setDevPropertyToDev(AccDevice dev) {
        this.clearDataByTableFromDev(dev, "DevProperty");

        // Type, BusType, Address and IsMaster are fixed at 0 and Mac is empty. %S writes the
        // serial number in upper case.
        String cmd = "ID=%d\tType=%d\tBusType=%d\tMachineType=%d\tAddress=%d\tMac=%s\tIPAddress=%s\tSN=%S\tIsMaster=%d\r\n";
        cmd = String.format(cmd,dev.getId(),0,0,dev.getMachineType(),0,"",dev.getIpAddress(),dev.getSn(),0);

        cmd = String.format("%s %s %s", "DATA UPDATE", "DevProperty", cmd);
        if(null != dev.getParentDevice()){
            sendDevCmd(dev.getParentDevice(), cmd, false, true);
        }
        sendDevCmd(dev, cmd, false);
    }

    /**
     * Sends the device-level DevParameters table keyed by the device id. Only the
     * IsSupportReaderEncrypt entry of the map is written.
     */
    @Override
    public void setDevParametersToDev(AccDevice dev, Map<String, Object> devOpt){
        StringBuffer cmdStrBuf = new StringBuffer();
        String cmd = "ID="+dev.getId()+"\tName=%s\tValue=%s\r\n";
        if (devOpt.containsKey("IsSupportReaderEncrypt")){
            cmdStrBuf.append(String.format(cmd,"IsSupportReaderEncrypt",devOpt.get("IsSupportReaderEncrypt")));
        }
        cmd = String.format("%s %s %s", "DATA UPDATE", "DevParameters", cmdStrBuf.toString());
        if(null != dev.getParentDevice()){
            sendDevCmd(dev.getParentDevice(), cmd, false, true);
        }
        sendDevCmd(dev, cmd, false);
    }

    /**
     * Sets MaskFlag=0 for each listed door in DoorParameters. Returns without sending when
     * Validator.isNotNull rejects the list.
     */
    @Override
    public void setLockParameterToDoor(AccDevice dev, List<Short> doorNos){
        /* DATA UPDATE DoorParameters ID=1\tName=MaskFlag\tValue=1\tDevID=807356239\r\n */
        if(!Validator.isNotNull(doorNos)){
            return;
        }

        StringBuffer cmdStrBuf = new StringBuffer();
        String cmd = "ID=%d\tName=%s\tValue=%s\tDevID=" + dev.getId() + "\r\n";
        for(short doorNo:doorNos) {
            cmdStrBuf.append(String.format(cmd, doorNo, "MaskFlag", 0, dev.getId()));
        }
        cmd = String.format("%s %s %s", "DATA UPDATE", "DoorParameters", cmdStrBuf.toString());
        if(null != dev.getParentDevice()){
            sendDevCmd(dev.getParentDevice(), cmd, false, true);
        }
        sendDevCmd(dev, cmd, false);
    }

    /**
     * Same door options as setDoorParametersToDev, but in SET OPTIONS form with per-door option
     * names such as Door2Drivertime. The whole list is sent in groups of OPTION_COUNT, and latch
     * time segments go out as input IO settings.
     */
    @Override
    public void setDoorOptToDev(AccDevice dev, Collection<Map<String, Object>> doorOptColl) {
        StringBuffer cmdStrBuf = new StringBuffer();
        String cmdStr = "";
        boolean isInputIOSet = accDeviceOptionBiz.getAccSupportFunListVal(dev.getId(), 8);
        List<CmdInputIOSetting> inputIOSettings = new ArrayList<CmdInputIOSetting>();
        CmdInputIOSetting cmdInputIOSetting = null;
        for (Map<String, Object> doorOpt : doorOptColl) {
        	int doorNo = Integer.parseInt(doorOpt.get("doorNo").toString());
        	// This reader Wiegand block matches setWgFmtToDev and follows the same reader
        	// numbering for one-way and two-way doors.
        	if(doorOpt.containsKey("~CardFormatFunOn")){
        	if(Boolean.parseBoolean(doorOpt.get("oneWay").toString())){
        		if("1".equals(doorOpt.get("wgType").toString())){
        			cmdStr = String.format("Reader%dAutoMatch=%d,",doorNo, 1);//1:自动匹配,0：自动识别长短韦根
        		}else{
        			cmdStr = String.format("Reader%dWGType=%s,Reader%dAutoMatch=%d,",doorNo, doorOpt.get("wgInputFmt"),doorNo,0);
        		}
        	}else{
        		if("1".equals(doorOpt.get("wgType").toString())){//自动匹配1
        			if(doorNo == 1){
        			cmdStr = String.format("Reader%dAutoMatch=%d,Reader%dAutoMatch=%d,", doorNo,1,doorNo+1,1);
        			}else{
        			cmdStr = String.format("Reader%dAutoMatch=%d,Reader%dAutoMatch=%d,", doorNo+1,1,doorNo+2,1);
        			}
        		}else{
        			if(doorNo == 1){
        				cmdStr = String.format("Reader%dWGType=%s,Reader%dAutoMatch=%d,", doorNo, doorOpt.get("wgInputFmt"),doorNo,0);//1:自动匹配,0：自动识别长短韦根
        				cmdStrBuf.append(cmdStr);
        				cmdStr = String.format("Reader%dWGType=%s,Reader%dAutoMatch=%d,", doorNo+1, doorOpt.get("wgInputFmt"),doorNo+1,0);//1:自动匹配,0：自动识别长短韦根
        			}else{
        				cmdStr = String.format("Reader%dWGType=%s,Reader%dAutoMatch=%d,", doorNo+1, doorOpt.get("wgInputFmt"),doorNo+1,0);//1:自动匹配,0：自动识别长短韦根
        				cmdStrBuf.append(cmdStr);
        				cmdStr = String.format("Reader%dWGType=%s,Reader%dAutoMatch=%d,", doorNo+2, doorOpt.get("wgInputFmt"),doorNo+2,0);//1:自动匹配,0：自动识别长短韦根
        			}
        		}
        	}
        	
        	cmdStrBuf.append(cmdStr);
        	
        	if (doorOpt.containsKey("wgOutputFmt")) {
                cmdStr=String.format("WiegandFmt=%s,", doorOpt.get("wgOutputFmt"));
                cmdStrBuf.append(cmdStr);
            }
        	}
        	
            // As in setDoorParametersToDev, lockDelay controls whether the full group of per-door
            // options is added.
            if(doorOpt.containsKey("lockDelay")){
                cmdStrBuf.append(String.format("Door%dDrivertime=%s,",doorNo,doorOpt.get("lockDelay")));
                cmdStrBuf.append(String.format("Door%dKeepOpenTimeZone=%s,",doorNo,doorOpt.get("passModeTimeSeg")));
                cmdStrBuf.append(String.format("Door%dValidTZ=%s,",doorNo,doorOpt.get("activeTimeSeg")));
                cmdStrBuf.append(String.format("Door%dSupperPassWord=%s,",doorNo,doorOpt.get("supperPwd")));
                cmdStrBuf.append(String.format("Door%dIntertime=%s,",doorNo,doorOpt.get("actionInterval")));
                cmdStrBuf.append(String.format("Door%dVerifyType=%s,",doorNo,doorOpt.get("verifyType")));
                cmdStrBuf.append(String.format("Door%dSensorType=%s,",doorNo,doorOpt.get("doorSensorStatus")));
                cmdStrBuf.append(String.format("Door%dDetectortime=%s,",doorNo,doorOpt.get("sensorDelay")));
                cmdStrBuf.append(String.format("Door%dCloseAndLock=%s,",doorNo,doorOpt.get("backLock")));
                cmdStrBuf.append(String.format("Door%dForcePassWord=%s,",doorNo,doorOpt.get("forcePwd")));
                if (doorOpt.containsKey("timeApbFunOn")) {
                    cmdStrBuf.append(String.format("Door%dInTimeAPB=%s,",doorNo,doorOpt.get("inApbDuration")));
                }
                if (doorOpt.containsKey("rexInputFunOn")) {
                    cmdStrBuf.append(String.format("Door%dREXInput=%s,",doorNo,doorOpt.get("latchDoorType")));
                    cmdStrBuf.append(String.format("Door%dREXTimeOut=%s,",doorNo,doorOpt.get("latchTimeOut")));
                }
                // Reader1IOState, WiegandIDIn and WiegandID carry no door number, so if several
                // doors set them, the device receives each of these option names more than once.
                if (doorOpt.containsKey("hostStatus")) {
                    cmdStrBuf.append(String.format("Reader1IOState=%s,",doorOpt.get("hostStatus")));
                }
                if (doorOpt.containsKey("wgInputType")) {
                    cmdStrBuf.append(String.format("WiegandIDIn=%s,",doorOpt.get("wgInputType")));
                }
                if (doorOpt.containsKey("wgOutputType")) {
                    cmdStrBuf.append(String.format("WiegandID=%s,",doorOpt.get("wgOutputType")));
                }
            }
            if (doorOpt.containsKey("delayOpenTime")){
                cmdStrBuf.append(String.format("Door%dDelayOpenTime=%s,",doorNo,doorOpt.get("delayOpenTime")));
            }
            if (doorOpt.containsKey("extDelayDrivertime")){
                cmdStrBuf.append(String.format("ExtDoor%sDelayDrivertime=%s,",doorNo,doorOpt.get("extDelayDrivertime")));
            }
            if (doorOpt.containsKey("timeInterval")){
                cmdStrBuf.append(String.format("Door%sMultiCardInterTime=%d,",doorNo,doorOpt.get("timeInterval")));
            }
            // Only this device receives input IO settings here. The parent is not sent them.
            if(doorOpt.containsKey("latchTimeSeg") && isInputIOSet){
                cmdInputIOSetting = new CmdInputIOSetting((short)doorNo,(short)0,(Integer)doorOpt.get("latchTimeSeg"),dev.getId());
                inputIOSettings.add(cmdInputIOSetting);
            }
        }
        // The input IO settings are sent before any of the SET OPTIONS groups.
        if (inputIOSettings.size()>0){
            this.setInputIOSetting(dev, inputIOSettings);
        }
        // Uses the same comma-split and OPTION_COUNT grouping as setWgFmtToDev.
        String[] optArray = cmdStrBuf.toString().split(",");
        int optCount = 0;
        StringBuffer optTempBuf = new StringBuffer();
        for (String opt : optArray) {
            if(!opt.equals("")){
                if (optCount == 0) {
                    optTempBuf.append(opt);
                    ++optCount;
                } else {
                    if (optCount <= OPTION_COUNT) {
                        optTempBuf.append("," + opt);
                        ++optCount;
                        if (optCount == OPTION_COUNT) {
                            String cmd = String.format("%s %s\r\n", "SET OPTIONS" , optTempBuf.toString());
                            sendDevCmd(dev, cmd, false);
                            optCount = 0;
                            optTempBuf = new StringBuffer();
                        }
                    }
                }
            }
        }
        if(!optTempBuf.toString().equals("")){
            String cmd = String.format("%s %s\r\n", "SET OPTIONS" ,optTempBuf.toString());
            sendDevCmd(dev, cmd, false);
        }
    }

    /**
     * Writes card rows to mulcarduser. LossCardFlag is fixed at 0 and CardType comes from the map.
     * Rows go out in batches of at most 2000.
     */
    @Override
    public void setPersonMulCardToDev(final AccDevice dev, Collection<Map<String, String>> cardOptColl, boolean isChild) {
        StringBuffer cmdStrBuf = new StringBuffer();
        int cmdCount = 0; // 命令条数

        String cmd = "";
        // Children write straight to their own table. Non-child devices send with isToParent=true.
        boolean isToParent = !isChild;
        for (Map<String, String> cardOpt : cardOptColl) {

            ++cmdCount;
            String cardNo = cardOpt.get("cardNo");

            cmdStrBuf.append(String.format("Pin=%s\tCardNo=%s\tLossCardFlag=0\tCardType=%s\r\n",
                    cardOpt.get("pin"), cardNo,cardOpt.get("cardType")));

            // The batch is flushed at 2000 rows, or once size = length/1024 (integer division)
            // exceeds 40, that is, when the buffer reaches 41*1024 = 41984 characters. The rest
            // goes out after the loop.
            int size = cmdStrBuf.length()/1024;
            if (cmdCount == 2000 || size > 40) {

                cmd = String.format("%s %s %s", "DATA UPDATE", "mulcarduser", cmdStrBuf.toString());
                this.sendDevCmd(dev, cmd, false, isToParent);

                cmdCount = 0;
                cmdStrBuf = new StringBuffer();
            }
        }
        if (cmdStrBuf.length() > 0) {
            cmd = String.format("%s %s %s", "DATA UPDATE", "mulcarduser", cmdStrBuf.toString());
            this.sendDevCmd(dev, cmd, false, isToParent);
        }
    }

   /**
    * Writes Pin/CardNo rows to usercard, using the same 2000-row or over-40 KB batching as
    * setPersonMulCardToDev.
    */
   @Override
    public void setPersonCardNoToDev(AccDevice dev, Collection<Map<String, String>> cardOptColl) {
        StringBuffer cmdStrBuf = new StringBuffer();
        int cmdCount = 0; // 命令条数

        String cmd = "";
        for (Map<String, String> cardOpt : cardOptColl) {

            ++cmdCount;

            cmdStrBuf.append(String.format("Pin=%s\tCardNo=%s\r\n", //
            		cardOpt.get("pin"), cardOpt.get("cardNo")));

            int size = cmdStrBuf.length()/1024;
            if (cmdCount == 2000 || size > 40) {

                cmd = String.format("%s %s %s", "DATA UPDATE", "usercard", cmdStrBuf.toString());
                this.sendDevCmd(dev, cmd, false);

                cmdCount = 0;
                cmdStrBuf = new StringBuffer();
            }
        }

        if (cmdStrBuf.length() > 0) {
            cmd = String.format("%s %s %s", "DATA UPDATE", "usercard", cmdStrBuf.toString());
            this.sendDevCmd(dev, cmd, false);
        }
    }

    /**
     * Deletes usercard rows by Pin, in batches of 2000 rows or over 40 KB. An empty collection
     * sends nothing.
     */
    @Override
    public void delCardNoFromDev(AccDevice dev, Collection<String> pinColl) {
    	
        StringBuffer cmdStrBuf = new StringBuffer();
        int cmdCount = 0; // 命令条数
        for(String pin : pinColl){
        	++cmdCount;
        	cmdStrBuf.append(String.format("Pin=%s\r\n",pin));

            int size = cmdStrBuf.length()/1024;
        	if (cmdCount == 2000 || size > 40) {

                String cmd = String.format("%s %s %s", "DATA DELETE", "usercard", cmdStrBuf.toString());
                this.sendDevCmd(dev, cmd, false);

                cmdStrBuf = new StringBuffer();
                cmdCount = 0;
            }
        }
        if (cmdStrBuf.length() > 0) {
            String cmd = String.format("%s %s %s", "DATA DELETE", "usercard", cmdStrBuf.toString());
            this.sendDevCmd(dev, cmd, false);
        }
    }

    /**
     * Deletes card rows from usercard and, for maps with a non-empty templateNo, fingerprint rows
     * from templatev10. Both kinds of row count toward the same 2000 limit.
     */
    @Override
    public void delPersonCardNoFromDev(AccDevice dev, Collection<Map<String, String>> cardOptColl) {
        /* DATA DELETE usercard Pin=123545\r\n */
        StringBuffer cmdStrBuf = new StringBuffer();
        StringBuffer templateStrBuf = new StringBuffer();
        int cmdCount = 0;
        for (Map<String, String> opt : cardOptColl) {
            ++cmdCount;
            cmdStrBuf.append(String.format("Pin=%s\tCardNo=%s\r\n",opt.get("pin"),opt.get("cardNo")));
            // A row with a template counts twice. The batch check runs only after a template row
            // is added, and it flushes both buffers together.
            if(!opt.get("templateNo").equals("")){
                ++cmdCount;
            	templateStrBuf.append(String.format("Pin=%s\tFingerID=%s\r\n",opt.get("pin"),opt.get("templateNo")));
                int size = (cmdStrBuf.length() + templateStrBuf.length())/1024;
                if(cmdCount == 2000 || size > 40){
                    String cmd = String.format("%s %s %s", "DATA DELETE", "usercard", cmdStrBuf.toString());
                    this.sendDevCmd(dev, cmd, false);
                    cmd = String.format("%s %s %s", "DATA DELETE", "templatev10", templateStrBuf.toString());
                    this.sendDevCmd(dev, cmd, false);
                    cmdCount = 0;
                    cmdStrBuf = new StringBuffer();
                    templateStrBuf = new StringBuffer();
                }
            }
        }

        // Remaining card and template rows are sent as two separate commands, cards first.
        if (cmdStrBuf.length() > 0) {
            String cmd = String.format("%s %s %s", "DATA DELETE", "usercard", cmdStrBuf.toString());
            this.sendDevCmd(dev, cmd, false);
        }
        if (templateStrBuf.length() > 0) {
            String cmd = String.format("%s %s %s", "DATA DELETE", "templatev10", templateStrBuf.toString());
            this.sendDevCmd(dev, cmd, false);
        }
    }

    /**
     * Writes access-level rows (Pin, time zone id, door id) to userauthorize in batches of 2000
     * rows or over 40 KB.
     */
    @Override
    public void setLevelToDev(AccDevice dev, List<AccLevelOptBean> levelOptList) {
        StringBuffer cmdStrBuf = new StringBuffer();
        int cmdCount = 0;
        // When support-list entry 26 is true, each row gets a DevID field before its line ending.
        boolean isSupportDevId = accDeviceOptionBiz.getAccSupportFunListVal(dev.getId(), 26);
        for (AccLevelOptBean levelOpt : levelOptList) {
            ++cmdCount;
            String cmdStr = String.format("Pin=%s\tAuthorizeTimezoneId=%s\tAuthorizeDoorId=%s\r\n",//
                    levelOpt.getPin(), levelOpt.getTimeSegId(), levelOpt.getAuthorizeDoorNo());
            if(isSupportDevId){
                cmdStr = cmdStr.replace("\r\n", "\tDevID="+dev.getId()+"\r\n");
            }
            cmdStrBuf.append(cmdStr);

            int size = cmdStrBuf.length()/1024;
            if (cmdCount == 2000 || size > 40) {
                String cmd = String.format("%s %s %s", "DATA UPDATE", "userauthorize", cmdStrBuf.toString());
                this.sendDevCmd(dev, cmd, false);

                cmdStrBuf = new StringBuffer();
                cmdCount = 0;
            }
        }
        if (cmdStrBuf.length() > 0) {
            String cmd = String.format("%s %s %s", "DATA UPDATE", "userauthorize", cmdStrBuf.toString());
            this.sendDevCmd(dev, cmd, false);
        }
    }

    @Override
    public void delLevelFromDev(AccDevice dev, Collection<String> levelColl) {
//        DATA DELETE userauthorize Pin=1\r\n
//        DATA DELETE userauthorize Pin=1\tAuthorizeDoorId=2\r\n

        if(levelColl == null || levelColl.size() == 0){
            // A null or empty collection sends a DATA DELETE userauthorize with no rows.
            String cmd = String.format("%s %s", "DATA DELETE", "userauthorize");
            this.sendDevCmd(dev, cmd, false);
            return;
        }

        StringBuffer cmdStrBuf = new StringBuffer();
        int cmdCount = 0;
        String[] levelArray = null;
        for (String level : levelColl) {

            ++cmdCount;
            // Each entry is "pin" or "pin,door". For example, "100,2" gives
            // Pin=100\tAuthorizeDoorId=2, while "100" gives Pin=100 alone.
            levelArray = level.split(",");
            cmdStrBuf.append(levelArray.length > 1? String.format("Pin=%s\tAuthorizeDoorId=%s\r\n", levelArray[0],levelArray[1])
                    : String.format("Pin=%s\r\n", levelArray[0]));

            int size = cmdStrBuf.length()/1024;
            if (cmdCount == 2000 || size > 40) {

                String cmd = String.format("%s %s %s", "DATA DELETE", "userauthorize", cmdStrBuf.toString());
                this.sendDevCmd(dev, cmd, false);

                cmdStrBuf = new StringBuffer();
                cmdCount = 0;
            }
        }
        if (cmdStrBuf.length() > 0) {
            String cmd = String.format("%s %s %s", "DATA DELETE", "userauthorize", cmdStrBuf.toString());
            this.sendDevCmd(dev, cmd, false);
        }
    }

    /**
     * Replaces a door's first-person-open setup. The delete must run first because it removes the
     * door's firstcard rows and turns its FirstCardOpenDoor option off. The following set writes
     * the new rows and turns the option back on.
     */
    @Override
    public void syncFirstPersonOpenToDev(AccDevice dev, Short doorNo, Collection<Map<String,Object>> firstCardOptColl){
        List<Short> doorNoList = new ArrayList<Short>();
        doorNoList.add(doorNo); // 表示为指定门，把之前的先清除
        this.delFirstPersonOpenFromDev(dev, doorNoList);

        this.setFirstPersonOpenToDev(dev,doorNo,firstCardOptColl);
    }

    /**
     * Writes one firstcard row per pin in each time-segment map, then turns on first-card opening
     * for the door. An empty collection sends nothing at all.
     */
    @Override
    public void setFirstPersonOpenToDev(AccDevice dev, Short doorNo, Collection<Map<String, Object>> firstCardOptColl) {
//        DATA UPDATE firstcard DoorID=2\tTimezoneID=1\tPin=100\r\n
        if( firstCardOptColl.size() > 0 ){
            StringBuffer cmdStrBufBuf = new StringBuffer();
            boolean isSupportDevId = accDeviceOptionBiz.getAccSupportFunListVal(dev.getId(), 26);

            int cmdCount = 0;
            for(Map<String,Object> opt : firstCardOptColl){
                Integer timeSegId = Integer.parseInt(opt.get("timeSegId").toString());
                // Each map must hold a List<String> under pinList and a timeSegId whose text
                // parses as an integer.
                List<String> pinList = (List<String>)opt.get("pinList");
                for(String pin : pinList){
                    ++cmdCount;
                    String cmdStr = String.format("DoorID=%d\tTimezoneID=%d\tPin=%s\r\n", doorNo, timeSegId, pin);
                    if(isSupportDevId){
                        cmdStr = cmdStr.replace("\r\n","\tDevID="+dev.getId()+"\r\n");
                    }
                    cmdStrBufBuf.append(cmdStr);
                    // Flushes every 500 rows, a smaller batch than the other tables use. The
                    // remainder is flushed after the loops.
                    if(cmdCount == 500){
                        String cmd = String.format("%s %s %s", //
                                "DATA UPDATE", "firstcard", cmdStrBufBuf.toString());
                        this.sendDevCmd(dev, cmd, false);
                        cmdStrBufBuf = new StringBuffer();
                        cmdCount = 0;
                    }
                }
            }

            if(cmdCount > 0){
                String cmd = String.format("%s %s %s", "DATA UPDATE", "firstcard", cmdStrBufBuf.toString());
                this.sendDevCmd(dev, cmd, false);
            }

            /** SET OPTIONS DoorXXFirstCardOpenDoor=1*/
            String cmd = String.format("%s Door%sFirstCardOpenDoor=1\r\n", "SET OPTIONS", doorNo);
            // When support-list entry 21 is true, the door option is written as a DoorParameters
            // row. Otherwise it is written as a SET OPTIONS line.
            if(accDeviceOptionBiz.getAccSupportFunListVal(dev.getId(), 21)){
                cmd = String.format("%s %s ID=%d\tName=DoorFirstCardOpenDoor\tValue=1\tDevID=%d\r\n", //
                        "DATA UPDATE", "DoorParameters", doorNo,dev.getId());
            }

            this.sendDevCmd(dev, cmd, false);
        }
    }

    /**
     * Deletes firstcard rows by Pin in one command. An empty collection sends nothing.
     */
    @Override
    public void delFirstPersonOpenPersonFromDev(AccDevice dev, Collection<String> pinColl) {
//        DATA DELETE firstcard Pin=1\r\n
    	StringBuffer cmdStrBuf = new StringBuffer();
        for(String pin : pinColl){
        	cmdStrBuf.append(String.format("Pin=%s\r\n", pin));
        }
        
        if (cmdStrBuf.length() > 0) {
            String cmd = String.format("%s %s %s", "DATA DELETE", "firstcard", cmdStrBuf.toString());
            this.sendDevCmd(dev, cmd, false);
        }
    }

    /**
     * Deletes first-person-open rows and turns the matching door option off. The firstcard delete
     * is sent first and the option change second.
     */
    @Override
    public void delFirstPersonOpenFromDev(AccDevice dev, Collection<Short> doorNoColl) {
//        SET OPTIONS Door%sFirstCardOpenDoor=0 或 DATA UPDATE DoorParameters ID=1\tName=DoorFirstCardOpenDoor\tValue=0\tDevID=2\r\n
//        DATA DELETE firstcard DoorID=1\r\n
    	StringBuffer cmdStrBuf = new StringBuffer();
    	StringBuffer optionStrBuf = new StringBuffer();
    	String optCmd = "";
        // A null or empty collection deletes every firstcard row with "*" and clears
        // FirstCardOpenDoor on all doors of the device.
        if(doorNoColl == null || doorNoColl.size() == 0){
            cmdStrBuf.append("*\r\n");
            optCmd = getClearOptCmd(dev, "FirstCardOpenDoor");
        }else{
        	// When support-list entry 21 is true, the option is cleared with DoorParameters rows,
        	// one per door.
        	if(accDeviceOptionBiz.getAccSupportFunListVal(dev.getId(), 21)){
        		String cmd = "ID=%d\tName=DoorFirstCardOpenDoor\tValue=0\tDevID=%d\r\n";
        		for(Short doorNo : doorNoColl){
        			cmdStrBuf.append(String.format("DoorID=%d\r\n", doorNo));
        			optionStrBuf.append(String.format(cmd, doorNo,dev.getId()));
        		}
        		optCmd = String.format("%s %s %s", "DATA UPDATE", "DoorParameters", optionStrBuf.toString());
        	}else{
        		// Otherwise one SET OPTIONS line is built. Doors 1 and 3 give
        		// "Door1FirstCardOpenDoor=0,Door3FirstCardOpenDoor=0".
        		for(Short doorNo : doorNoColl){
        			cmdStrBuf.append(String.format("DoorID=%d\r\n", doorNo));
        			optionStrBuf.append(String.format("%sDoor%sFirstCardOpenDoor=0", optionStrBuf.length() > 0 ? "," : "", doorNo));
        		}
        		optCmd =  String.format("%s %s\r\n", "SET OPTIONS", optionStrBuf.toString());
        	}
        }

        String cmd = String.format("%s %s %s", "DATA DELETE", "firstcard", cmdStrBuf.toString());
        this.sendDevCmd(dev, cmd, false);

        // An empty optCmd means getClearOptCmd had nothing to clear, so only the delete is sent.
        if(!"".equals(optCmd)){
            this.sendDevCmd(dev, optCmd, false);
        }
    }

    /**
     * Builds a command that sets Door<n><optName> to 0 on every door of the device. It returns an
     * empty string when support-list entry 21 is true and the device has no doors.
     */
    public String getClearOptCmd(AccDevice dev, String optName){
        String cmd = "";
        int doorCount = dev.getDoorList().size();
        StringBuffer optStrBuf = new StringBuffer();
        // The DoorParameters form uses the door numbers stored on each door.
        if(accDeviceOptionBiz.getAccSupportFunListVal(dev.getId(), 21)){
            if(doorCount > 0){
                for (AccDoor accDoor : dev.getDoorList()) {
                    optStrBuf.append(String.format("ID=%d\tName=Door%s\tValue=0\tDevID=%d\r\n", accDoor.getDoorNo(), optName, dev.getId()));
                }
                cmd = String.format("%s %s %s", "DATA UPDATE", "DoorParameters", optStrBuf.toString());
            }else{
                cmd = "";
            }
        }else{
            // The SET OPTIONS form numbers doors 1..doorCount by count, not by stored door number.
            // Two doors and "MultiCardOpenDoor" give "SET OPTIONS
            // Door1MultiCardOpenDoor=0,Door2MultiCardOpenDoor=0".
            for(int i = 1; i <= doorCount ; i++){
                if(i==1){
                    optStrBuf.append(String.format("Door%s%s=0",i,optName));
                }else{
                    optStrBuf.append(String.format(",Door%s%s=0",i,optName));
                }
            }
            cmd = String.format("%s %s", "SET OPTIONS",optStrBuf.toString());
        }
        return cmd;
    }

    /**
     * Turns FirstCardOpenDoor off on all doors without touching the firstcard rows.
     */
    @Override
    public void delFirstPersonOpenOptFromDev(AccDevice dev) {
        String optCmd = getClearOptCmd(dev, "FirstCardOpenDoor");
        if(!"".equals(optCmd)){
            this.sendDevCmd(dev, optCmd, false);
        }
    }

    /**
     * Turns MultiCardOpenDoor off on all doors without touching the multimcard rows.
     */
    @Override
    public void delCombOpenOptFromDev(AccDevice dev){
        String optCmd = getClearOptCmd(dev, "MultiCardOpenDoor");
        if(!"".equals(optCmd)){
            this.sendDevCmd(dev, optCmd, false);
        }
    }

    /**
     * Sends one combination-open rule for a door through CmdMultimpersonGenerator. The group ids
     * are copied into a list in the collection's iteration order.
     */
    @Override
    public void addGroupCmdByCombOpenToDev(AccDevice dev, int combOpenDoorId, Short doorNo, Collection<Integer> groupIdColl) {
        CmdDigest cmdDigest = new BllCmdDigest("acc", dev.getSn(), false,
                CmdCommType.getCommTypeByValue(dev.getCommType().shortValue()), dev.getMachineType().shortValue(), deviceOptionBiz);
        CmdMultimpersonGenerator cmdMultimpersonGenerator = new CmdMultimpersonGenerator();

        List<Integer> groups = new ArrayList<Integer>();
        groups.addAll(groupIdColl);
        CmdMultimperson cmdMultimperson = new CmdMultimperson(combOpenDoorId, dev.getId(), doorNo, groups);
        CmdEgg cmdEgg = cmdMultimpersonGenerator.setMultimpersonOpen(cmdDigest, cmdMultimperson);
        sendDevCmd(cmdEgg);
    }

    /**
     * Deletes one combination-open rule, or all of them when the bean is null. The option change,
     * if any, is sent after the multimcard delete.
     */
    @Override
    public void delCombOpenFromDev(AccDevice dev, AccCombOpenDoorOptBean combOpenOptBean) {
//        DATA DELETE multimcard Index=1\tDoorID=1\r\n
        StringBuffer cmdStrBuf = new StringBuffer();

        String optCmd = "";
        if(Validator.isNotNull(combOpenOptBean)){
            // Deletes by Index, the rule id.
            cmdStrBuf.append(String.format("Index=%s",combOpenOptBean.getCombOpenDoorId()));
            // Turns the door's MultiCardOpenDoor option off only when the bean asks for it.
            // Support-list entry 21 chooses between the DoorParameters form and the SET OPTIONS
            // form.
            if(combOpenOptBean.getCloseCombOpen()){
                if(accDeviceOptionBiz.getAccSupportFunListVal(dev.getId(), 21)){
                    optCmd = String.format("%s %s ID=%d\tName=DoorMultiCardOpenDoor\tValue=0\tDevID=%d\r\n",//
                            "DATA UPDATE", "DoorParameters",combOpenOptBean.getDoorNo(),dev.getId());
                }else{
                     optCmd = String.format("%s Door%sMultiCardOpenDoor=0","SET OPTIONS",combOpenOptBean.getDoorNo());
                }
            }
        }else{
            // With no bean, every multimcard row is deleted and MultiCardOpenDoor is cleared on
            // all doors.
            cmdStrBuf.append("*\r\n");
            optCmd = getClearOptCmd(dev, "MultiCardOpenDoor");
        }

        String cmd = String.format("%s %s %s", "DATA DELETE", "multimcard", cmdStrBuf.toString());
        sendDevCmd(dev, cmd, false);

        if(!"".equals(optCmd)){
            sendDevCmd(dev, optCmd, false);
        }

    }

    /**
     * Asks the device to upload a whole table (all fields) and returns the send result.
     */
    @Override
    public int getTableDataFromDev(AccDevice dev, String tableName, boolean isGetNewLog, boolean isImme) {

        String field = "*";
        String filter = "*";
        // The NewRecord filter asks only for records not yet uploaded.
        if (isGetNewLog) {
            filter = "NewRecord";
        }
        
        String extSn="";
        // For a child device's transaction table, the child's serial number is added as
        // ",sn=<sn>".
        if("transaction".equals(tableName) && null != dev.getParentDevice()){
        	extSn = ",sn="+dev.getSn();
        }
        String cmd = String.format("%s tablename=%s,fielddesc=%s,filter=%s%s\r\n", "DATA QUERY", tableName, field, filter,extSn);

        // Comm type 2 gets a timeout of 120*10*1000 = 1200000. Every other comm type gets
        // 60*10*1000 = 600000.
        int timeout = dev.getCommType().shortValue() == 2 ? 120 * 10 * 1000 : 60 * 10 * 1000;
       // Only the transaction query of a child goes through its parent. Any other table is queried
       // on the device itself.
       if (null != dev.getParentDevice() && extSn.length()>0) {

            return this.sendDevCmd(dev.getParentDevice(), cmd, isImme, true,timeout);
        } else {
            return this.sendDevCmd(dev, cmd, isImme,timeout);
        }
    }
    
    /**
     * Queries a table with caller-chosen fields and filter, with the same comm-type-based timeout
     * as the overload above.
     */
    @Override
    public int getTableDataFromDev(AccDevice dev, String tableName, String fielddesc, String filter , boolean isImme) {

        String cmd = String.format("%s tablename=%s,fielddesc=%s,filter=%s\r\n", "DATA QUERY", tableName, fielddesc, filter);
        int timeout = dev.getCommType().shortValue() == 2 ? 120 * 10 * 1000 : 60 * 10 * 1000;
        return this.sendDevCmd(dev, cmd, isImme,timeout);
    }


    /**
     * Sets AutoServerMode and, when offlineRule is given, OfflineRefuse for every reader on the
     * device. Returns the result of the final SET OPTIONS.
     */
    @Override
    public int issueVerifyParamToDev(AccDevice dev, String enabled, String offlineRule, boolean isImme) {

        String option = String.format("AutoServerMode=%s", enabled);
        List<String> readerNoList = new ArrayList<String>();

        for (AccDoor door : dev.getDoorList()) {
            for(AccReader reader : door.getAccReaderList()){
                readerNoList.add(reader.getReaderNo()+"");
            }
        }

        // Reader numbers are sorted as strings, so readers 1, 2 and 10 end up in the order "1",
        // "10", "2".
        Collections.sort(readerNoList);
        StringBuffer tempOfflineRule = new StringBuffer();
        StringBuffer cmdStrBuf = new StringBuffer();

        String cmd = "ID=%s\tDevID=%d\tOfflineRefuse=%s\r\n";
        boolean isReaderProperty = accDeviceOptionBiz.getAccSupportFunListVal(dev.getId(), 18);
        // With a null offlineRule, only AutoServerMode is sent.
        if( null != offlineRule){
            if(!isReaderProperty){
                option = option + ",";
            }

            // When support-list entry 18 is true, the rule goes into one ReaderProperty row per
            // reader. Otherwise it is added to the options text, so readers 1 and 2 with rule 1
            // give "AutoServerMode=1,Reader1OfflineRefuse=1,Reader2OfflineRefuse=1".
            for (int i = 0; i < readerNoList.size(); i++) {
                if(isReaderProperty){
                    //DATA UPDATE ReaderProperty ID=1\tDevID=1577248751\tOfflineRefuse=1\r\n
                    cmdStrBuf.append(String.format(cmd, readerNoList.get(i), dev.getId(), offlineRule));
                }else{
                    tempOfflineRule.append(String.format("Reader%sOfflineRefuse=%s",readerNoList.get(i),offlineRule));
                    if(i != readerNoList.size() - 1)
                        tempOfflineRule.append(",");
                }
            }
        }

        // The ReaderProperty rows are queued before the SET OPTIONS command is sent.
        if (cmdStrBuf.length() > 0) {
            cmd = String.format("%s %s %s", "DATA UPDATE", "ReaderProperty", cmdStrBuf.toString());
            this.sendDevCmd(dev, cmd, false);
        }

        return this.sendDevCmd(dev, String.format("%s %s%s",//
                "SET OPTIONS", option, tempOfflineRule.toString()), isImme);
    }

    /**
     * Deletes every row of the named table with the "*" filter.
     */
    @Override
    public void clearDataByTableFromDev(AccDevice dev, String tableName) {
        String cmd = String.format("%s %s *\r\n", "DATA DELETE", tableName);
        this.sendDevCmd(dev, cmd, false);
    }

    /**
     * Marks the given card numbers as lost by writing them to losscard.
     */
    @Override
    public void setLoseCardToDev(AccDevice dev, Collection<String> cardNoColl) {
        this.setOrDelLoseCard(dev, cardNoColl, "set");
    }

    /**
     * Removes the given card numbers from losscard.
     */
    @Override
    public void delLoseCardFromDev(AccDevice dev, Collection<String> cardNoColl) {
       this.setOrDelLoseCard(dev, cardNoColl, "del");
    }

    private void setOrDelLoseCard(AccDevice dev, Collection<String> cardNoColl, String opType) {
    	if (accDeviceOptionBiz.getAccSupportFunListVal(dev.getId(), 7)){
    		return;
    	}
        // opType "set" writes rows. Any other value deletes them. Batching matches the other card
        // tables: 2000 rows or over 40 KB.
        String operater = ("set".equals(opType)) ? "DATA UPDATE" : "DATA DELETE";

        StringBuffer cmdStrBuf = new StringBuffer();
        int cmdCount = 0;
        for (String cardNo : cardNoColl) {

            ++cmdCount;
            cmdStrBuf.append(String.format("CardNo=%s\r\n", cardNo));

            int size = cmdStrBuf.length()/1024;
            if (cmdCount == 2000 || size > 40) {
                String cmd = String.format("%s %s %s", operater, "losscard", cmdStrBuf.toString());
                this.sendDevCmd(dev, cmd, false);

                cmdStrBuf = new StringBuffer();
                cmdCount = 0;
            }
        }
        if (cmdStrBuf.length() > 0) {
            String cmd = String.format("%s %s %s", operater, "losscard", cmdStrBuf.toString());
            this.sendDevCmd(dev, cmd, false);
        }
    }

    /**
     * Requests the firmware version immediately and returns the send result.
     */
    @Override
    public int updateFirmVer(AccDevice dev, int... timeout) {
        String cmd = "GET OPTIONS FirmVer";
        return this.sendDevCmd(dev, cmd, true,timeout);
    }

    /**
     * Requests a caller-supplied comma-separated option list immediately, with the given timeout.
     */
    @Override
    public int getOptions(AccDevice dev, String options, int timeout) {

        String cmd = "GET OPTIONS " + options;
        return this.sendDevCmd(dev, cmd, true,timeout);
    }

    /**
     * Requests one of three fixed option lists and returns one send result per GET OPTIONS command
     * issued.
     */
    @Override
    public List<Integer> getOptFromDev(AccDevice dev, int cmdIndex, int timeout) {
//    	GET OPTIONS ~SerialNumber,FirmVer,~DeviceName,LockCount,...\r\n
        List<Integer> cmdIdList = new ArrayList<Integer>();
        String optCmd = "";
        // List 1 has 22 names, so it fits in one command. List 2 has 35 names and is sent as two
        // commands of 30 and 5. Any other cmdIndex leaves the list empty, sends nothing and
        // returns an empty list.
        if(cmdIndex==1){
            optCmd+="~SerialNumber,FirmVer,~DeviceName,LockCount,ReaderCount,AuxInCount,AuxOutCount,MachineType,~IsOnlyRFMachine,~MaxUserCount,~MaxAttLogCount,~MaxFingerCount,~MaxUserFingerCount,MThreshold,NetMask,GATEIPAddress,~ZKFPVersion,SimpleEventType,VerifyStyles,EventTypes,ComPwd,MaxMCUCardBits";
        }else if(cmdIndex==2){
            optCmd+="~SerialNumber,IclockSvrFun,OverallAntiFunOn,~REXInputFunOn,~CardFormatFunOn,~SupAuthrizeFunOn,~ReaderCFGFunOn,~ReaderLinkageFunOn,~RelayStateFunOn,~Ext485ReaderFunOn,~TimeAPBFunOn,~CtlAllRelayFunOn,~LossCardFunOn,DisableUserFunOn,DeleteAndFunOn,LogIDFunOn,DateFmtFunOn,DelAllLossCardFunOn,DelayOpenDoorFunOn,UserOpenDoorDelayFunOn,MultiCardInterTimeFunOn,DSTFunOn,OutRelaySetFunOn,MachineTZFunOn,AutoServerFunOn,PC485AsInbio485,MasterInbio485,RS232BaudRate,AutoServerMode,IPCLinkFunOn,~SerialNumber,IPCLinkServerIP,MasterControlOn,SubControlOn,AccSupportFunList";
        }else if(cmdIndex==3){
            // List 3 is requested only from devices that AccDeviceUtil counts as new
            // access-control devices. For other devices a single 0 is returned and nothing is
            // sent.
            if(AccDeviceUtil.isNewAccessControlDevice(dev)){
            	optCmd+="FingerFunOn,FvFunOn,FaceFunOn,~MaxFace7Count,~MaxFvCount,BioPhotoFun,PhotoFunOn";
            }else{
                cmdIdList.add(0);
                return cmdIdList;
            }
        }
        // Uses the same comma-split and OPTION_COUNT grouping as the SET OPTIONS senders, but
        // sends GET OPTIONS and keeps each result.
        String[] optArray = optCmd.toString().split(",");
        int optCount = 0;
        StringBuffer optTempBuf = new StringBuffer();
        for (String opt : optArray) {
            if(!opt.equals("")){
                if (optCount == 0) {
                    optTempBuf.append(opt);
                    ++optCount;
                } else {
                    if (optCount <= OPTION_COUNT) {
                        optTempBuf.append("," + opt);
                        ++optCount;
                        if (optCount == OPTION_COUNT) {
                            String cmd = String.format("%s %s\r\n", "GET OPTIONS",optTempBuf.toString());
                            cmdIdList.add(sendDevCmd(dev, cmd, false));
                            optCount = 0;
                            optTempBuf = new StringBuffer();
                        }
                    }
                }
            }
        }
        if(!optTempBuf.toString().equals("")){
            String cmd = String.format("%s %s\r\n", "GET OPTIONS" ,optTempBuf.toString());
            cmdIdList.add(sendDevCmd(dev, cmd, false));
        }
        return cmdIdList;
    }

    /**
     * Asks the device immediately for the row count of a table and returns the send result.
     */
    @Override
    public int getTableDataCountFromDev(AccDevice dev, String tableName) {
        String cmd = String.format("%s %s", "DATA COUNT", tableName);
        return this.sendDevCmd(dev, cmd, true);
    }

    /**
     * Maps "0" to clearing the master/slave setting, "1" to master and "2" to slave, and returns
     * the first result of the generated command.
     */
    @Override
    public Integer updateConfigMasterSlave(AccDevice dev, String masterSlave) {

        CmdDigest cmdDigest = new BllCmdDigest("acc", dev.getSn(), true,
                CmdCommType.getCommTypeByValue(dev.getCommType().shortValue()), dev.getMachineType().shortValue(), accDeviceOptionBiz);
        CmdDeviceGenerator cmdDeviceGenerator = new CmdDeviceGenerator();
        CmdEgg cmdEgg = null;

        if ("0".equals(masterSlave)) {
        	cmdEgg = cmdDeviceGenerator.delDeviceMasterSlaveSettings(cmdDigest);
        } else if ("1".equals(masterSlave)) {
        	cmdEgg = cmdDeviceGenerator.setDeviceAsMaster(cmdDigest);
        } else if ("2".equals(masterSlave)) {
        	cmdEgg = cmdDeviceGenerator.setDeviceAsSlave(cmdDigest);
        }
        return (Integer) sendDevCmd(cmdEgg).get(0);
    }

    /**
     * Sets the device's RS485 address right away.
     */
    @Override
    public boolean updateRs485Addr(AccDevice dev, short comAddr) {

        String cmd = "SET OPTIONS DeviceID=" + comAddr + "\r\n";

        int ret = this.sendDevCmd(dev, cmd, true);
        // A result of 0 or more counts as success.
        return ret >= 0;
    }

    /**
     * Sets the web server IP and port in one immediate SET OPTIONS and returns its result.
     */
    @Override
    public int updateDevWebServerAddr(AccDevice dev, String webServerIP, short webServerPort) {
        int ret = this.sendDevCmd(dev, String.format(//
                "%s WebServerIP=%s,WebServerPort=%d\r\n", //
                "SET OPTIONS", webServerIP, webServerPort), true);
        return ret;
    }

    /**
     * Sets the IPC link server address, port and on/off flag in one immediate SET OPTIONS.
     */
    @Override
    public int updateDevIPCLinkServerAddr(AccDevice dev, String ipclinkServerIp, short ipclinkServerPort, short ipclinkFunOn) {
        int ret = this.sendDevCmd(dev, String.format(//
                "%s IPCLinkServerIP=%s,IPCLinkServerPort=%d,IPCLinkFunOn=%d\r\n", //
                "SET OPTIONS", ipclinkServerIp, ipclinkServerPort, ipclinkFunOn), true);
        return ret;
    }

    /**
     * Writes one outrelaysetting row that ties an aux output to its time segment, with OutType 1
     * and ActionType AUXOUTNORMALOPEN, and sends it immediately.
     */
    @Override
    public int setAuxOutTimeSlotToDev(AccDevice dev, AccAuxOut accAuxOut) {
        //DATA UPDATE outrelaysetting Num=1\tOutType=1\tActionType=1\tTimezoneId=1\r\n ;
        String cmd = String.format("%s %s Num=%d\tOutType=1\tActionType=%d\tTimezoneId=%d\r\n",//
                "DATA UPDATE", OUTRELAYSETTING, accAuxOut.getAuxNo(), AUXOUTNORMALOPEN, accAuxOut.getTimeSeg().getId());
        // When support-list entry 26 is true, DevID is added before the row's line ending.
        if(accDeviceOptionBiz.getAccSupportFunListVal(dev.getId(), 26)){
            cmd = cmd.replace("\r\n","\tDevID="+dev.getId()+"\r\n");
        }
        return sendDevCmd(dev, cmd, true);
    }

    /**
     * Sets the time zone and then the date-time value, both immediately. Devices with a parent
     * device are skipped.
     */
    @Override
    public void setOptDeviceTimeZone(AccDevice dev, String timeZone, int time) {
        if(null == dev.getParentDevice()) {
           sendDevCmd(dev, String.format("%s MachineTZ=%s", "SET OPTIONS", timeZone), true);
           sendDevCmd(dev, String.format("%s DateTime=%d\r\n", "SET OPTIONS", time ), true);
        }
    }

    /**
     * Removes aux-output time-segment settings through CmdAuxoutGenerator.
     */
    @Override
    public void delAuxOutRelaySet(AccDevice dev, Collection<Integer> auxOutColl) {
        CmdDigest cmdDigest = new BllCmdDigest("acc", dev.getSn(), true,
                CmdCommType.getCommTypeByValue(dev.getCommType().shortValue()), dev.getMachineType().shortValue(), deviceOptionBiz);
        CmdAuxoutGenerator cmdAuxoutGenerator = new CmdAuxoutGenerator();
        CmdEgg cmdEgg = null;
        // When Validator.isNull accepts the collection, all such settings are removed with one
        // command. Otherwise one command is sent per aux output number.
        if (Validator.isNull(auxOutColl)) {
        	cmdEgg = cmdAuxoutGenerator.delAllSettingsOfAuxoutOpenByTimeseg(cmdDigest);
        	sendDevCmd(cmdEgg);
        } else {
        	for (Integer auxoutNO : auxOutColl) {
        		cmdEgg =  cmdAuxoutGenerator.delSettingsOfAuxoutOpenByTimeseg(cmdDigest, auxoutNO);
    			sendDevCmd(cmdEgg);
        	}
        }
    }

    /**
     * Requests transaction records from maxIndex onward as a tgz ACCOUNT command, with a timeout
     * of 60*60 = 3600.
     */
    @Override
    public Integer getTransRecordByMaxIndex(AccDevice dev, int maxIndex, boolean isImme) {
        // For a child device the request goes to the parent and carries the child's serial number
        // as sn.
        if( null != dev.getParentDevice() ){ //多机对象（拿子机）
            String cmd = String.format("%s %s ContentType=tgz\tMaxIndex=%d\tsn=%s\r\n",//
                    "ACCOUNT", "transaction", maxIndex,dev.getSn());
            return this.sendDevCmd(dev.getParentDevice(), cmd, isImme,true, 60*60);
        }
        String cmd = String.format("%s %s ContentType=tgz\tMaxIndex=%d\r\n", "ACCOUNT", "transaction", maxIndex);
        return this.sendDevCmd(dev, cmd, isImme, 60*60);

    }

    /**
     * 辅助输出开启
     * @param dev
     * @param auxNo
     * @param interval
     */
    @Override
    public Integer openAuxOut(AccDevice dev, int auxNo, int interval) {
        // Opens an aux output for the given interval and returns the first result of the generated
        // command.
        CmdDigest cmdDigest = new BllCmdDigest("acc", dev.getSn(), true,
                CmdCommType.getCommTypeByValue(dev.getCommType().shortValue()), dev.getMachineType().shortValue(), deviceOptionBiz);
        CmdAuxoutGenerator cmdAuxoutGenerator = new CmdAuxoutGenerator();
        CmdEgg cmdEgg = cmdAuxoutGenerator.open(cmdDigest, auxNo, interval);
        return (Integer) sendDevCmd(cmdEgg).get(0);
    }

    @Override
    public Integer auxOutNormalOpen(AccDevice dev, int auxNo) {
        // Holds the aux output open without an interval, through the generator's normalOpen
        // command.
        CmdDigest cmdDigest = new BllCmdDigest("acc", dev.getSn(), true,
                CmdCommType.getCommTypeByValue(dev.getCommType().shortValue()), dev.getMachineType().shortValue(), deviceOptionBiz);
        CmdAuxoutGenerator cmdAuxoutGenerator = new CmdAuxoutGenerator();
        CmdEgg cmdEgg = cmdAuxoutGenerator.normalOpen(cmdDigest, auxNo);
        return (Integer) sendDevCmd(cmdEgg).get(0);
    }

    @Override
    public Integer closeAuxOut(AccDevice dev, int auxNo) {
        // Closes the aux output and returns the first result.
        CmdDigest cmdDigest = new BllCmdDigest("acc", dev.getSn(), true,
                CmdCommType.getCommTypeByValue(dev.getCommType().shortValue()), dev.getMachineType().shortValue(), deviceOptionBiz);
        CmdAuxoutGenerator cmdAuxoutGenerator = new CmdAuxoutGenerator();
        CmdEgg cmdEgg = cmdAuxoutGenerator.close(cmdDigest, auxNo);
        return (Integer) sendDevCmd(cmdEgg).get(0);
    }

    @Override
    public void setDST(AccDevice dev, AccDSTime dSTime) {

        // Sends the DST start and end times taken from the AccDSTime.
        CmdDigest cmdDigest = new BllCmdDigest("acc", dev.getSn(), false,
                CmdCommType.getCommTypeByValue(dev.getCommType().shortValue()), dev.getMachineType().shortValue(), deviceOptionBiz);
        CmdDstsettingGenerator cmdDstsettingGenerator = new CmdDstsettingGenerator();
        CmdEgg cmdEgg = cmdDstsettingGenerator.setDST(cmdDigest, dSTime.getStartTime(),dSTime.getEndTime());
        sendDevCmd(cmdEgg);
    }

    @Override
    public void enableDST(AccDevice dev) {

        // Turns DST on through the generator.
        CmdDigest cmdDigest = new BllCmdDigest("acc", dev.getSn(), false,
                CmdCommType.getCommTypeByValue(dev.getCommType().shortValue()), dev.getMachineType().shortValue(), deviceOptionBiz);
        CmdDstsettingGenerator cmdDstsettingGenerator = new CmdDstsettingGenerator();
        CmdEgg cmdEgg = cmdDstsettingGenerator.enableDST(cmdDigest);
        sendDevCmd(cmdEgg);
    }

    @Override
    public Integer disableDST(AccDevice dev) {
        // Turns DST off and returns the first result.
        CmdDigest cmdDigest = new BllCmdDigest("acc", dev.getSn(), false,
                CmdCommType.getCommTypeByValue(dev.getCommType().shortValue()), dev.getMachineType().shortValue(), deviceOptionBiz);
        CmdDstsettingGenerator cmdDstsettingGenerator = new CmdDstsettingGenerator();
        CmdEgg cmdEgg = cmdDstsettingGenerator.disableDST(cmdDigest);
        return (Integer) sendDevCmd(cmdEgg).get(0);
    }

    @Override
    public void delDST(AccDevice dev) {
        // Removes the DST setting through the generator's delete command.
        CmdDigest cmdDigest = new BllCmdDigest("acc", dev.getSn(), false,
                CmdCommType.getCommTypeByValue(dev.getCommType().shortValue()), dev.getMachineType().shortValue(), deviceOptionBiz);
        CmdDstsettingGenerator cmdDstsettingGenerator = new CmdDstsettingGenerator();
        CmdEgg cmdEgg = cmdDstsettingGenerator.delDST(cmdDigest);
        sendDevCmd(cmdEgg);
    }

    @Override
    public void setWGFmtWithSitecodeOn(AccDevice dev, Boolean isOpen) {
        // Passes isOpen to the generator's site-code Wiegand setting for this device.
        CmdDigest cmdDigest = new BllCmdDigest("acc", dev.getSn(), false,
                CmdCommType.getCommTypeByValue(dev.getCommType().shortValue()), dev.getMachineType().shortValue(), deviceOptionBiz);
        CmdDeviceGenerator cmdDeviceGenerator = new CmdDeviceGenerator();
        CmdEgg cmdEgg = cmdDeviceGenerator.setWGFmtWithSitecodeOn(cmdDigest, isOpen);
        sendDevCmd(cmdEgg);
    }

    @Override
    public void setCusWGFmtTableToDev(AccDevice dev, PersWiegandFmt wiegandFmt){
        // Sends one custom Wiegand format. Its card format and parity format are joined with ":",
        // as in setDefWGFmtTableToDev.
        CmdDigest cmdDigest = new BllCmdDigest("acc", dev.getSn(), false,
                CmdCommType.getCommTypeByValue(dev.getCommType().shortValue()), dev.getMachineType().shortValue(), deviceOptionBiz);
        CmdWiegandGenerator cmdWiegandGenerator = new CmdWiegandGenerator();
        CmdWGFormat cmdWGFormat= new CmdWGFormat(wiegandFmt.getId(), wiegandFmt.getWiegandCount(), wiegandFmt.getSiteCode(), wiegandFmt.getName(),
        		wiegandFmt.getCardFmt()+":"+wiegandFmt.getParityFmt());
        CmdEgg cmdEgg = cmdWiegandGenerator.setCusWGFmt(cmdDigest, cmdWGFormat);
        sendDevCmd(cmdEgg);
    }

    @Override
    public void setUserWithMulCardFunOn(AccDevice dev, Boolean isOpen) {
        // Passes isOpen to CmdCardGenerator's multi-card user setting.
        CmdDigest cmdDigest = new BllCmdDigest("acc", dev.getSn(), false,
                CmdCommType.getCommTypeByValue(dev.getCommType().shortValue()), dev.getMachineType().shortValue(), deviceOptionBiz);
        CmdCardGenerator cmdCardGenerator = new CmdCardGenerator();
        CmdEgg cmdEgg = cmdCardGenerator.setUserWithMulCardFunOn(cmdDigest, isOpen);
        sendDevCmd(cmdEgg);
    }

    @Override
    public void setInputIOSetting(AccDevice dev, List<CmdInputIOSetting> inputIOSettings) {
        // Sends all input IO settings as one generated command. setDoorParametersToDev and
        // setDoorOptToDev build the list.
        CmdDigest cmdDigest = new BllCmdDigest("acc", dev.getSn(), false,
                CmdCommType.getCommTypeByValue(dev.getCommType().shortValue()), dev.getMachineType().shortValue(), deviceOptionBiz);
        CmdInputIOSettingGenerator cmdInputIOSettingGenerator = new CmdInputIOSettingGenerator();
        CmdEgg cmdEgg = cmdInputIOSettingGenerator.setInputIOSetting(cmdDigest, inputIOSettings);
        sendDevCmd(cmdEgg);
    }

    @Override
    public void delReaderWGFormat(AccDevice dev, Short doorNo) {
        // Removes the reader Wiegand format binding for one door of this device.
        CmdDigest cmdDigest = new BllCmdDigest("acc", dev.getSn(), false,
                CmdCommType.getCommTypeByValue(dev.getCommType().shortValue()), dev.getMachineType().shortValue(), deviceOptionBiz);
        CmdWiegandGenerator cmdWiegandGenerator = new CmdWiegandGenerator();
        CmdReaderWGFormat cmdReaderWGFormat = new CmdReaderWGFormat(dev.getId(), doorNo);
        CmdEgg cmdEgg = cmdWiegandGenerator.delReaderWGFormat(cmdDigest, cmdReaderWGFormat);
        sendDevCmd(cmdEgg);
    }

    @Override
    public void setCleanTempUserTime(AccDevice dev, Integer intervalTime) {
        // Sets the clean-up interval for temporary users on this device id.
        CmdDigest cmdDigest = new BllCmdDigest("acc", dev.getSn(), false,
                CmdCommType.getCommTypeByValue(dev.getCommType().shortValue()), dev.getMachineType().shortValue(), deviceOptionBiz);
        CmdDeviceGenerator cmdDeviceGenerator = new CmdDeviceGenerator();
        CmdEgg cmdEgg = cmdDeviceGenerator.setCleanTempUserTime(cmdDigest, dev.getId(), intervalTime);
        sendDevCmd(cmdEgg);
    }

    @Override
    public void setCleanTempUserOn(AccDevice dev, boolean isOpen) {
        // Turns temporary-user clean-up on or off for this device id.
        CmdDigest cmdDigest = new BllCmdDigest("acc", dev.getSn(), false,
                CmdCommType.getCommTypeByValue(dev.getCommType().shortValue()), dev.getMachineType().shortValue(), deviceOptionBiz);
        CmdDeviceGenerator cmdDeviceGenerator = new CmdDeviceGenerator();
        CmdEgg cmdEgg = cmdDeviceGenerator.setCleanTempUserOn(cmdDigest, dev.getId(), isOpen);
        sendDevCmd(cmdEgg);
    }

    @Override
    public void ctrlWGTest(AccDevice dev, boolean openOrClose) {
        // Starts or stops the Wiegand test through CmdWiegandGenerator.
        CmdDigest cmdDigest = new BllCmdDigest("acc", dev.getSn(), true,
                CmdCommType.getCommTypeByValue(dev.getCommType().shortValue()), dev.getMachineType().shortValue(), deviceOptionBiz);
        CmdWiegandGenerator cmdWiegandGenerator = new CmdWiegandGenerator();
        CmdEgg cmdEgg = cmdWiegandGenerator.ctrlWGTest(cmdDigest, openOrClose);
        sendDevCmd(cmdEgg);
    }

    @Override
    public void delDefaultWGFormat(AccDevice dev, Collection<PersWiegandFmt> wiegandFmts) {
        // Deletes default Wiegand formats. Each is identified by its id and Wiegand count and
        // collected into a set before one command is generated.
        CmdDigest cmdDigest = new BllCmdDigest("acc", dev.getSn(), false,
                CmdCommType.getCommTypeByValue(dev.getCommType().shortValue()), dev.getMachineType().shortValue(), deviceOptionBiz);
        CmdWiegandGenerator cmdWiegandGenerator = new CmdWiegandGenerator();
        Set<CmdDefaultWGFormat> cmdDefaultWGFormats = new HashSet<CmdDefaultWGFormat>();
        CmdDefaultWGFormat cmdWgFormat = null;
        for(PersWiegandFmt wg : wiegandFmts){
            cmdWgFormat = new CmdDefaultWGFormat(wg.getId(), wg.getWiegandCount());
            cmdDefaultWGFormats.add(cmdWgFormat);
        }
        CmdEgg cmdEgg = cmdWiegandGenerator.delDefWGFormat(cmdDigest, cmdDefaultWGFormats);
        sendDevCmd(cmdEgg);
    }

    @Override
    public Integer setNetworkCardIpAddr(AccDevice dev, String newIp,String gateway, String subnetMask, String serverCommIp){
        // When Validator.isNotNull accepts it, the server IP becomes ",ServerCommIP=<ip>". A null
        // becomes "", so nothing is added after NetMask1.
        if(Validator.isNotNull(serverCommIp)){
            serverCommIp = ",ServerCommIP="+serverCommIp;
        }else if(serverCommIp == null){
            serverCommIp = "";
        }
        String cmd = String.format("%s IPAddress1=%s,GATEIPAddress1=%s,NetMask1=%s%s\r\n",//
                "SET OPTIONS", newIp, gateway, subnetMask, serverCommIp);
        // The network options are queued, not sent immediately.
        return sendDevCmd(dev, cmd, false);
    }

    @Override
    public Integer setWebServerURL(AccDevice dev, String webServerURL) {
        // Sets the web server URL through CmdDeviceGenerator and returns the first result.
        CmdDigest cmdDigest = new BllCmdDigest("acc", dev.getSn(), false,
                CmdCommType.getCommTypeByValue(dev.getCommType().shortValue()), dev.getMachineType().shortValue(), deviceOptionBiz);
        CmdDeviceGenerator cmdDeviceGenerator = new CmdDeviceGenerator();
        CmdEgg cmdEgg = cmdDeviceGenerator.setWebServerURL(cmdDigest, false, false, webServerURL);
        return (Integer) sendDevCmd(cmdEgg).get(0);
    }

    @Override
    public Integer setBestSvrAddress(AccDevice dev, String bestSvrAddress) {
        // Sets the best server address through CmdDeviceGenerator and returns the first result.
        CmdDigest cmdDigest = new BllCmdDigest("acc", dev.getSn(), false,
                CmdCommType.getCommTypeByValue(dev.getCommType().shortValue()), dev.getMachineType().shortValue(), deviceOptionBiz);
        CmdDeviceGenerator cmdDeviceGenerator = new CmdDeviceGenerator();
        CmdEgg cmdEgg = cmdDeviceGenerator.setBestSvrAddress(cmdDigest, false, true, bestSvrAddress);
        return (Integer) sendDevCmd(cmdEgg).get(0);
    }

    /**
     * Writes authorize state rows for the listed child serial numbers to the parent's
     * DeviceAuthorize table in one command.
     */
    @Override
    public Integer authorizeChildDevice(AccDevice dev, List<String> snList, byte devAuthorizeState, boolean isImme) {

        /*
        * SN=S1\tIsAuthorize=1\r\n
           DATA UPDATE DeviceAuthorize SN=S1\tIsAuthorize=1\r\n
           解除DATA UPDATE DeviceAuthorize SN=S1\tIsAuthorize=0\r\n
           删除 DATA DELETE DeviceAuthorize SN=S1\r\n
        *
        * */
        String cmdFormat = "SN=%s\tIsAuthorize=%d\r\n";
        // With state 1, each row also gets an empty RegisterInfo field before its line ending.
        if(1 == devAuthorizeState){
            cmdFormat = cmdFormat.replaceAll("\r\n", "\tRegisterInfo=\r\n");
        }

        String cmd = "";
        for ( String sn : snList ) {
            cmd += String.format(cmdFormat,sn,devAuthorizeState);
        }

        cmd = String.format("%s %s %s", "DATA UPDATE", "DeviceAuthorize", cmd);

        return this.sendDevCmd( dev, cmd, isImme );
    }

    /**
     * Deletes one child serial number from DeviceAuthorize, sent as queued with isToParent=true.
     */
    @Override
    public Integer delChildDevice(AccDevice dev, String sn) {
        String cmd = String.format("%s %s SN=%s\r\n", "DATA DELETE", "DeviceAuthorize", sn);
        return this.sendDevCmd( dev, cmd, false, true );
    }

    /**
     * Sends a TEST HOST command with only Address set and returns the send result.
     */
    @Override
    public Integer checkServerConnect(AccDevice dev, String bestSvrAddress) {
    /*	TEST HOST Address=xxxx,Packet=14B,Waittime=3000,Repeat=3\r\n //(PC->Device)
        Returned Value1=1,Value2=0,Value3=0\r\n //(PC<-Device)*/
        String cmd = String.format("TEST HOST Address=%s\r\n", bestSvrAddress);
        return this.sendDevCmd(dev, cmd, false);
    }

    @Override
    public Integer setIdCardRegistrationMode(AccDevice dev, int mode, int doorNo, int timeout) {
        // Puts the given door into ID card registration mode with the given mode and timeout, and
        // returns the first result.
        CmdDigest cmdDigest = new BllCmdDigest("acc", dev.getSn(), false,
                CmdCommType.getCommTypeByValue(dev.getCommType().shortValue()), dev.getMachineType().shortValue(), deviceOptionBiz);
        CmdDeviceGenerator cmdDeviceGenerator = new CmdDeviceGenerator();
        CmdEgg cmdEgg = cmdDeviceGenerator.setIdCardRegistrationMode(cmdDigest, mode, doorNo, timeout);
        return (Integer) sendDevCmd(cmdEgg).get(0);
    }

    @Override
    public Integer getDevRTState(AccDevice dev) {
        // Requests the device's real-time state and returns the first result.
        CmdDigest cmdDigest = new BllCmdDigest("acc", dev.getSn(), false,
                CmdCommType.getCommTypeByValue(dev.getCommType().shortValue()), dev.getMachineType().shortValue(), deviceOptionBiz);
        CmdDeviceGenerator cmdDeviceGenerator = new CmdDeviceGenerator();
        CmdEgg cmdEgg = cmdDeviceGenerator.getDevRTState(cmdDigest);
        return (Integer) sendDevCmd(cmdEgg).get(0);
    }

    @Override
    public Integer upgradeFirmware(String module, Device dev, File file) {
        // The file-server host and port come from properties. When isSupportHttps is "true",
        // esb.https.port replaces esb.port.
        String host = PropertiesUtil.getValue("esb.host");
        String port = PropertiesUtil.getValue("esb.port");
        if (PropertiesUtil.getValue("isSupportHttps").equals("true")) {
            port = PropertiesUtil.getValue("esb.https.port");
        }

        String sn = "";

        AccDevice accDevice = (AccDevice)dev;
        Device toDev = dev;
        
        // For a child device the upgrade is sent to the parent and carries the child's serial
        // number. For other devices sn stays empty.
        if(accDevice.getParentDevice() != null){
        	sn = dev.getSn();
        	toDev = accDevice.getParentDevice();
        }
        // This digest also passes (short) 1800 and the module given by the caller instead of
        // "acc".
        CmdDigest cmdDigest = new BllCmdDigest(module, toDev.getSn(), true,
                CmdCommType.getCommTypeByValue(toDev.getCommType().shortValue()),
                toDev.getMachineType().shortValue(), (short) 1800,deviceOptionBiz);

        CmdDeviceGenerator cmdDeviceGenerator = new CmdDeviceGenerator();
        CmdEgg cmdEgg = null;
        try {
            cmdEgg = cmdDeviceGenerator.upgradeFirmware(cmdDigest, file, host, Short.parseShort(port),sn);
        } catch (Exception e) {
            logger.error("Exception:", e);
        }
        return (Integer) sendDevCmd(cmdEgg).get(0);
    }

    /**
     * Sends the card-confine options derived from the license.
     */
    @Override
    public void setControlCardOpt(AccDevice dev) {
        String cmd = "";
        ModuleBean moduleBean = LicenseCheckUtil.getModuleInfo(LicenseCheckUtil.LicenseModule.CARD_CONTROL);
        LicUidCard uidcard = LicFileHelper.readLicUidCard(LicFileHelper.getLicPath());
        // When the card-control module and the UID card data are both present, CardConfine=1 is
        // sent with both key values, but only if neither is blank. Otherwise nothing is sent.
        if(moduleBean != null && uidcard != null){
            String desfireCID = uidcard.getCustomerKey();
            String desfireAppKey = uidcard.getAppKeyB();
            if(StringUtils.isNotBlank(desfireCID) && StringUtils.isNotBlank(desfireAppKey)){
                cmd = String.format("%s CardConfine=1,DesfireCID=%s,DesfireAppKey=%s\r\n", "SET OPTIONS", desfireCID,desfireAppKey);
            }
        }else {
            // Without the module or the card data, CardConfine=0 is sent.
            cmd = String.format("%s CardConfine=0\r\n", "SET OPTIONS");
        }
        if(StringUtils.isNotBlank(cmd)){
            this.sendDevCmd(dev, cmd, false);
        }
    }

    /**
     * Starts remote biometric enrolment immediately, with RETRY=0 and OVERWRITE=1 fixed, and
     * returns the send result.
     */
    @Override
    public Integer remoteRegistration(AccDevice dev, Integer templateType, Integer templateNo, String pin) {
        String cmd = "ENROLL_BIO TYPE=%s\tNO=%s\tPIN=%s\tRETRY=0\tOVERWRITE=1\r\n";
        cmd = String.format(cmd,templateType,templateNo,pin);
        return this.sendDevCmd(dev,cmd,true);
    }

    @Override
    public void setStandAloneDST(AccDevice dev, AccDSTime accDSTime) {
        // Sends standalone DST start and end times through CmdDstsettingGenerator.
        CmdDigest cmdDigest = new BllCmdDigest("acc", dev.getSn(), false,
                CmdCommType.getCommTypeByValue(dev.getCommType().shortValue()), dev.getMachineType().shortValue(), deviceOptionBiz);
        CmdDstsettingGenerator cmdDstsettingGenerator = new CmdDstsettingGenerator();
        CmdEgg cmdEgg = cmdDstsettingGenerator.setStandAloneDST(cmdDigest, accDSTime.getStartTime(),accDSTime.getEndTime());
        sendDevCmd(cmdEgg);
    }

    @Override
    public void enableStandAloneDST(AccDevice dev) {
        // Turns standalone DST on.
        CmdDigest cmdDigest = new BllCmdDigest("acc", dev.getSn(), false,
                CmdCommType.getCommTypeByValue(dev.getCommType().shortValue()), dev.getMachineType().shortValue(), deviceOptionBiz);
        CmdDstsettingGenerator cmdDstsettingGenerator = new CmdDstsettingGenerator();
        CmdEgg cmdEgg = cmdDstsettingGenerator.enableStandAloneDST(cmdDigest);
        sendDevCmd(cmdEgg);
    }

    @Override
    public void disableStandAloneDST(AccDevice dev) {
        // Turns standalone DST off.
        CmdDigest cmdDigest = new BllCmdDigest("acc", dev.getSn(), false,
                CmdCommType.getCommTypeByValue(dev.getCommType().shortValue()), dev.getMachineType().shortValue(), deviceOptionBiz);
        CmdDstsettingGenerator cmdDstsettingGenerator = new CmdDstsettingGenerator();
        CmdEgg cmdEgg = cmdDstsettingGenerator.disableStandAloneDST(cmdDigest);
        sendDevCmd(cmdEgg);
    }

    @Override
    public void delStandAloneDST(AccDevice dev) {
        CmdDigest cmdDigest = new BllCmdDigest("acc", dev.getSn(), false,
                CmdCommType.getCommTypeByValue(dev.getCommType().shortValue()), dev.getMachineType().shortValue(), deviceOptionBiz);
        CmdDstsettingGenerator cmdDstsettingGenerator = new CmdDstsettingGenerator();
        // Removal reuses setStandAloneDST with "00000000" as both start and end time.
        CmdEgg cmdEgg = cmdDstsettingGenerator.setStandAloneDST(cmdDigest, "00000000","00000000");
        sendDevCmd(cmdEgg);
    }

    @Override
    public Integer setDevIOState(AccDevice dev, Integer devIOState) {
        // Sets Reader1IOState immediately on this device, with isToParent=false.
        String cmd = "SET OPTIONS " + String.format("Reader1IOState=%d\r\n", devIOState);
        return this.sendDevCmd(dev, cmd, true,false);
    }

}
