package com.zk.bll.biz.impl;

import com.zk.bll.biz.IDevCmdBiz;
import com.zk.bll.biz.IDevOpBiz;
import com.zk.bll.biz.IDeviceOptionBiz;
import com.zk.bll.dao.IDeviceDao;
import com.zk.common.biz.generic.BaseBiz;
import com.zk.common.util.PropertiesUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.codehaus.jettison.json.JSONObject;

/**
 * Device operations of a module: the module's subclass sets the command and option services
 * (devCmdBiz, deviceOptionBiz) and builds its operations on them; the results of sent commands
 * are read back from the device service here.
 */
public class DevOpBiz<T, D extends IDeviceDao<T>> extends BaseBiz<T, D> implements IDevOpBiz<T> {

    private static Logger logger = Logger.getLogger(DevOpBiz.class);

    /**
     * Longest wait of one question to the device service, in seconds, well below the read timeout
     * of its HTTP calls.
     */
    private static final long MAX_WAIT_PER_REQUEST = 30;

    protected IDevCmdBiz devCmdBiz;

    protected IDeviceOptionBiz<?> deviceOptionBiz;

    /**
     * Asks the device service ("pull/?type=getCmdResult&cmdId=1,2&timeout=s": it answers once all
     * the commands have a result or s seconds passed, with an entry per command that has one) until
     * every command has a result or timeout seconds passed; one question waits at most
     * MAX_WAIT_PER_REQUEST seconds. Stops early, with what it has, when the service cannot be
     * asked.
     */
    @Override
    public JSONObject getCmdRet(String cmdIds, int timeout) {
        JSONObject retJson = new JSONObject();
        List<String> pendingIds = new ArrayList<String>();
        for (String cmdId : StringUtils.split(StringUtils.defaultString(cmdIds), ",")) {
            if (StringUtils.isNotBlank(cmdId) && !pendingIds.contains(cmdId.trim())) {
                pendingIds.add(cmdId.trim());
            }
        }
        long deadline = System.currentTimeMillis() + timeout * 1000L;
        while (!pendingIds.isEmpty()) {
            long waitSeconds = Math.max(0, Math.min(MAX_WAIT_PER_REQUEST, (deadline - System.currentTimeMillis()) / 1000));
            try {
                String reply = PropertiesUtil.sendWebRequest("pull/?type=getCmdResult&cmdId="
                        + URLEncoder.encode(StringUtils.join(pendingIds, ","), "UTF-8") + "&timeout=" + waitSeconds);
                JSONObject replyJson = new JSONObject(StringUtils.isBlank(reply) ? "{}" : reply);
                for (Iterator<String> it = pendingIds.iterator(); it.hasNext();) {
                    String cmdId = it.next();
                    if (replyJson.has(cmdId) && !replyJson.isNull(cmdId)) {
                        retJson.put(cmdId, replyJson.getJSONObject(cmdId));
                        it.remove();
                    }
                }
            } catch (Exception e) {
                logger.error("getCmdRet " + cmdIds, e);
                break;
            }
            if (waitSeconds == 0 || System.currentTimeMillis() >= deadline) {
                break;
            }
        }
        return retJson;
    }
}
