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
 * REST endpoints through which the personnel module tells a module about biometric template
 * changes of a person (added, removed). A module extends it under its own path and does the
 * device work; each endpoint takes and returns a JSON object.
 */
public abstract class PersBioTemplateResourceAbstract {

    private static final Logger logger = Logger.getLogger(PersBioTemplateResourceAbstract.class);

    /** Result code of the current call: "0" done, "-1" failed. */
    protected String retStr = "0";

    /** Templates were added to the person (id). */
    @POST
    @Path("/addBiotemplate")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public abstract JSONObject addBiotemplate(JSONObject jsonObject);

    /** Templates (bioType, templateNo; all of the type when templateNo is "") were removed from the person (id). */
    @POST
    @Path("/delBioTemplate")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public abstract JSONObject delBioTemplate(JSONObject jsonObject);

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
