/*
 * Keeps every open monitor connection in the static onlineClients set and broadcasts text to all
 * of them through sendMessage. A connection joins in onOpen and leaves in onClose. When a send
 * fails, sendMessage removes that client, closes its session and broadcasts an error notice to the
 * clients still in the set. The path parameters are accepted but not stored.
 */
package com.zk.acc.web;

import com.zk.acc.biz.impl.AccRTMonitorBiz;
import com.zk.common.util.ApplicationContextUtil;
import com.zk.common.util.GsonUtil;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import javax.servlet.http.HttpServletRequest;
import javax.websocket.OnClose;
import javax.websocket.OnError;
import javax.websocket.OnMessage;
import javax.websocket.OnOpen;
import javax.websocket.Session;
import javax.websocket.server.PathParam;
import javax.websocket.server.ServerEndpoint;

import org.apache.log4j.Logger;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

/**
 * 基于WebSocket，实现门禁实时监控功能与前台实时交互，同时支持多人同时访问
 */
@ServerEndpoint("/accWebSocket/{devClientId}/{eventClientId}")
public class AccRTMonitorWebSocket
{
    private static final Logger logger = Logger.getLogger(AccRTMonitorWebSocket.class);
    
    //用在线客户端的集合，来记录保留所有的客户端(session)
    public static final Set<AccRTMonitorWebSocket> onlineClients = new CopyOnWriteArraySet<AccRTMonitorWebSocket>();
    
    //与某个客户端的连接会话，需要通过它来给客户端发送数据 
    private Session session;
    
    protected HttpServletRequest request;
    
    /**
     * Fetched from the Spring context when each instance is created; javax.websocket creates one
     * endpoint instance per connection by default.
     */
    AccRTMonitorBiz accRTMonitorBiz = (AccRTMonitorBiz)ApplicationContextUtil.getContext().getBean("accRTMonitorBiz");
    
    /**
     * 获取session
     * @return
     */
    public Session getSession() {
        return session;
    }

    /**
     * 设置session
     * @param session
     */
    public void setSession(Session session) {
        this.session = session;
    }

    /**
     * 打开连接
     * @param devClientId
     * @param eventClientId
     * @param session
     * @throws JSONException
     */
    @OnOpen
    public void onOpen(@PathParam("devClientId") String devClientId, @PathParam("eventClientId") String eventClientId, Session session) throws JSONException {
	    // The session is stored before the instance joins the set, so a broadcast never finds a
	    // member without one.
	    this.session = session;
	    onlineClients.add(this);
    }

    /**
     * 当客户端送报文时，接收到客户端请求时
     * @param message
     */
    @OnMessage
    public void receiveMessage(String message) {
        for (AccRTMonitorWebSocket oneWebSocket : onlineClients) {
        }
    }

    /**
     * 发送消息
     * @param message
     */
    public static void sendMessage(String message) {
        // CopyOnWriteArraySet iterates over a snapshot, so removing a client inside the loop is
        // allowed.
        for (AccRTMonitorWebSocket client : onlineClients) {
            try {
                client.session.getBasicRemote().sendText(message);
            }catch (Exception e) {
                // The failed client is removed before the recursive broadcast, so that broadcast
                // skips it, and each further failure shrinks the set again.
                onlineClients.remove(client);//删除出现异常的客户端
                try {
                    client.session.close();
                    JSONObject msgJson = new JSONObject();
                    // The notice names the client by its default toString.
                    String errorMsg = String.format("%s %s", client, " from webSocket close...");
                    msgJson.put("msgType", "error");
                    msgJson.put("msgInfo", errorMsg);
                    sendMessage(GsonUtil.toJson(msgJson));
                } catch (Exception e1) {
                    logger.error("exception: ",e1);
                }
            }
        }
    }

    /**
     * 发生错误时
     * @param throwable
     * @throws Throwable
     */
    @OnError
    public void onError(Throwable throwable) throws Throwable {
        logger.error("error:"+throwable.toString(),throwable);
    }

    /**
     * 关闭连接
     */
    @OnClose
    public void onClose() {
        // Removes this connection so later broadcasts skip it.
        onlineClients.remove(this);
        logger.info("********destory***************");
    }
}
