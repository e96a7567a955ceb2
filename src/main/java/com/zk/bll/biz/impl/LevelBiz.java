package com.zk.bll.biz.impl;

import com.zk.bll.bean.BllCmdDigest;
import com.zk.bll.biz.IDevCmdBiz;
import com.zk.bll.biz.IDeviceOptionBiz;
import com.zk.bll.biz.ILevelBiz;
import com.zk.bll.dao.ILevelDao;
import com.zk.bll.entity.Device;
import com.zk.cmd.protocol.CmdCommType;
import com.zk.cmd.protocol.CmdDigest;
import com.zk.cmd.protocol.CmdEgg;
import com.zk.cmd.protocol.CmdRow;
import com.zk.cmd.protocol.CmdTextUtil;
import com.zk.common.biz.generic.BaseBiz;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Service of a module's access levels. The module's subclass sets the command and option
 * services (devCmdBiz, deviceOptionBiz) the device writes here go through.
 */
public class LevelBiz<T, D extends ILevelDao<T>> extends BaseBiz<T, D> implements ILevelBiz<T> {

    /** Device table of the persons' door authorizations. */
    public static final String USERAUTHORIZE = "userauthorize";

    protected IDevCmdBiz devCmdBiz;

    protected IDeviceOptionBiz<?> deviceOptionBiz;

    /**
     * The values of personParamMap under param, ready to be joined into an "in (...)" list of
     * that field: the value may be a collection or a comma-separated text; blanks are dropped,
     * pins are quoted (quotes inside doubled), ids kept only when they are numbers.
     */
    protected List<Object> filterPersonParamData(String param, Map<String, Object> personParamMap) {
        List<Object> values = new ArrayList<Object>();
        Object paramValue = personParamMap.get(param);
        List<String> texts = new ArrayList<String>();
        if (paramValue instanceof Collection) {
            for (Object value : (Collection<?>) paramValue) {
                if (value != null) {
                    texts.add(value.toString());
                }
            }
        } else if (paramValue != null) {
            texts.addAll(Arrays.asList(paramValue.toString().split(",")));
        }
        for (String text : texts) {
            String value = text.trim();
            if (value.length() == 0) {
                continue;
            }
            if ("pin".equals(param)) {
                values.add("'" + value.replace("'", "''") + "'");
            } else if (value.matches("-?\\d{1,9}")) {
                values.add(Integer.valueOf(value));
            }
        }
        return values;
    }

    /**
     * Deletes door authorizations from the device: an entry "pin" deletes all of the person's,
     * "pin,doorId" only the one for that door (AuthorizeDoorId). No entries send nothing.
     */
    public void delLevelFromDev(String module, Device<?, ?, ?> dev, Collection<String> levelColl) {
        if (levelColl == null || levelColl.isEmpty()) {
            return;
        }
        List<String> rows = new ArrayList<String>();
        for (String level : levelColl) {
            if (StringUtils.isBlank(level)) {
                continue;
            }
            String[] parts = level.split(",");
            CmdRow row = new CmdRow().put("Pin", parts[0].trim());
            if (parts.length > 1) {
                row.put("AuthorizeDoorId", parts[1].trim());
            }
            rows.add(row.toString());
        }
        CmdDigest cmdDigest = new BllCmdDigest(module, dev.getSn(), false,
                dev.getCommType() == null ? null : CmdCommType.getCommTypeByValue(dev.getCommType().shortValue()),
                dev.getMachineType().shortValue(), deviceOptionBiz);
        List<String> cmds = CmdTextUtil.tableCmds(CmdTextUtil.DATA_DELETE, USERAUTHORIZE, rows);
        if (!cmds.isEmpty()) {
            devCmdBiz.sendDevCmd(new CmdEgg(cmdDigest, cmds));
        }
    }
}
