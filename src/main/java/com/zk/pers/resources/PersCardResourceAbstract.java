package com.zk.pers.resources;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

import org.apache.log4j.Logger;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

/**
 * REST endpoints through which the personnel module tells a module about card changes of a
 * person (lost, restored, issued, added, removed). A module extends it under its own path and
 * does the device work; each endpoint takes and returns a JSON object.
 */
public abstract class PersCardResourceAbstract {

    private static final Logger logger = Logger.getLogger(PersCardResourceAbstract.class);

    /** Result code of the current call: "0" done, "-1" failed. */
    protected String retStr = "0";

    /** A card of the person (personId, cardNo) was reported lost. */
    @POST
    @Path("/loseCard")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public abstract JSONObject loseCard(JSONObject jsonObject);

    /** A lost card of the person (personId, cardNo) was restored. */
    @POST
    @Path("/revertCard")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public abstract JSONObject revertCard(JSONObject jsonObject);

    /** Cards were issued to the person (id). */
    @POST
    @Path("/issuedCard")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public abstract JSONObject issuedCard(JSONObject jsonObject);

    /** A card (cardNo) was added to the person (id). */
    @POST
    @Path("/addPersonCardNo")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public abstract JSONObject addPersonCardNo(JSONObject jsonObject);

    /** A card (cardNo) was taken from the person (id). */
    @POST
    @Path("/delPersonCardNo")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public abstract JSONObject delPersonCardNo(JSONObject jsonObject);

    /** The reply of an endpoint: {"ret": retStr}. */
    protected JSONObject retResult(String retStr) {
        JSONObject ret = new JSONObject();
        try {
            ret.put("ret", retStr);
        } catch (JSONException e) {
            logger.error("exception", e);
        }
        return ret;
    }
}
