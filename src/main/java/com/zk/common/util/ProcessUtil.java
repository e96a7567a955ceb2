package com.zk.common.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;

import com.opensymphony.xwork2.ActionContext;
import org.apache.struts2.ServletActionContext;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

/**
 * Progress of a long operation (device commands, uploads) for the page that started it: the
 * percentage of the current step, the total percentage, the name of the current item and the
 * log of texts written so far. One operation runs per user session; its state is kept under
 * the session id of the request that created it, where {@link #getProcessInfo(String)} reads
 * it.
 */
public class ProcessUtil {

    private static final Map<String, ProcessUtil> PROCESSES = new ConcurrentHashMap<String, ProcessUtil>();

    private final String key;

    private final StringBuffer text = new StringBuffer();

    private volatile int singleProcess;

    private volatile int totalProcess;

    private volatile String singleName = "";

    private volatile boolean finished;

    public ProcessUtil() {
        this.key = currentKey();
    }

    /** One progress step: percentages of the current item and of the whole operation. */
    public class ProcessBean {

        private final int singleProcess;

        private final int totalProcess;

        private final String processText;

        private final String singleName;

        public ProcessBean(int singleProcess, int totalProcess) {
            this(singleProcess, totalProcess, null, null);
        }

        public ProcessBean(int singleProcess, int totalProcess, String processText) {
            this(singleProcess, totalProcess, processText, null);
        }

        public ProcessBean(int singleProcess, int totalProcess, String processText, String singleName) {
            this.singleProcess = singleProcess;
            this.totalProcess = totalProcess;
            this.processText = processText;
            this.singleName = singleName;
        }

        public int getSingleProcess() {
            return singleProcess;
        }

        public int getTotalProcess() {
            return totalProcess;
        }

        public String getProcessText() {
            return processText;
        }

        public String getSingleName() {
            return singleName;
        }
    }

    /** Starts (or goes on with) the operation and writes a text to its log. */
    public void beginProcess(String processText) {
        finished = false;
        PROCESSES.put(key, this);
        append(processText);
    }

    /** Records a step. */
    public void setProcess(ProcessBean bean) {
        PROCESSES.put(key, this);
        singleProcess = clamp(bean.getSingleProcess());
        totalProcess = clamp(bean.getTotalProcess());
        if (bean.getSingleName() != null) {
            singleName = bean.getSingleName();
        }
        append(bean.getProcessText());
    }

    /** Ends the operation (100 %) with a last text. */
    public void finishProcess(String processText) {
        PROCESSES.put(key, this);
        append(processText);
        singleProcess = 100;
        totalProcess = 100;
        finished = true;
    }

    public boolean isFinished() {
        return finished;
    }

    public String getText() {
        return text.toString();
    }

    /**
     * State of the operation of a session: singleProcess, totalProcess, singleName, text,
     * finished; null when that session has none. A finished operation is returned once and
     * then dropped.
     */
    public static JSONObject getProcessInfo(String key) {
        ProcessUtil process = PROCESSES.get(key);
        if (process == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("singleProcess", process.singleProcess);
            json.put("totalProcess", process.totalProcess);
            json.put("singleName", process.singleName);
            json.put("text", process.getText());
            boolean done = process.finished;
            json.put("finished", done);
            if (done) {
                PROCESSES.remove(key, process);
            }
            return json;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Key of the current user: the session id of the current request ("" outside a request). */
    public static String currentKey() {
        HttpServletRequest request = ActionContext.getContext() == null ? null : ServletActionContext.getRequest();
        if (request == null) {
            return "";
        }
        return request.getSession(true).getId();
    }

    private void append(String processText) {
        if (processText != null && !processText.isEmpty()) {
            text.append(PageUtil.i18n(processText));
        }
    }

    private static int clamp(int value) {
        return Math.max(0, Math.min(100, value));
    }
}
