/*
 * Calls the biometric template resource with JSON bodies and checks the simulated panel's
 * "templatev10" rows for the person's pin. The constructor passes the PIN prefix to
 * AccPersonLevelSupport, which supplies dev, putPerson and simRows. Each test builds a person with
 * fingerprint templates, pushes them with addBiotemplate, and then deletes all of them, deletes
 * one, or asks for deletes that must send nothing. A "ret" of "0" marks an accepted call and "-1"
 * a refused one.
 */
package com.zk.acc.resources;

import static org.junit.Assert.assertEquals;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

/** The biometric template REST API (/api/acc_bioTemplate) adds and deletes a person's templates on the level devices. */
public class AccBioTemplateResourceTest extends AccPersonLevelSupport {

    private static final String PIN = "2202";

    private AccBioTemplateResource resource;

    public AccBioTemplateResourceTest() {
        // Hands the PIN prefix to the support class.
        super(PIN);
    }

    @Before
    public void setUp() throws Exception {
        resource = context.getBean(AccBioTemplateResource.class);
    }

    @Test
    public void templatesAreAddedAndDeletedOnTheLevelDevices() throws Exception {
        // Prefix, a digit per test and RUN give each test and run its own pin.
        String pin = PIN + "1" + RUN;
        // Creates the person on dev with two templates.
        Integer id = putPerson(pin, null, dev, "FPA" + RUN, "FPB" + RUN);
        // the JSON body as Jersey hands it to the resource
        assertEquals("0", resource.addBiotemplate(new JSONObject("{\"id\": \"" + id + "\"}")).getString("ret"));
        // Both templates reach the panel as rows under the pin.
        assertEquals(2, simRows("SIMP7200001", "templatev10", "Pin", pin, 2).length());

        // An empty templateNo with bioType 1 asks for all of the person's templates of that type
        // to be removed.
        JSONObject del = new JSONObject("{\"id\": \"" + id + "\", \"templateNo\": \"\", \"bioType\": 1}");
        assertEquals("0", resource.delBioTemplate(del).getString("ret"));
        assertEquals(0, simRows("SIMP7200001", "templatev10", "Pin", pin, 0).length());
    }

    @Test
    public void deleteOfAnUnknownOrNonNumericPersonSendsNothing() throws Exception {
        String pin = PIN + "2" + RUN;
        Integer id = putPerson(pin, null, dev, "FPC" + RUN);
        resource.addBiotemplate(new JSONObject("{\"id\": \"" + id + "\"}"));
        assertEquals(1, simRows("SIMP7200001", "templatev10", "Pin", pin, 1).length());

        // A non-numeric id is refused with "-1", while an id far beyond the created one is
        // accepted with "0".
        assertEquals("-1", resource.delBioTemplate(new JSONObject("{\"id\": \"x" + id + "\", \"templateNo\": \"\", \"bioType\": 1}")).getString("ret"));
        assertEquals("0", resource.delBioTemplate(new JSONObject("{\"id\": \"" + (id + 1000000) + "\", \"templateNo\": \"\", \"bioType\": 1}")).getString("ret"));
        // Waits so any delete that had been queued would have reached the panel before the row
        // count is checked.
        Thread.sleep(500);
        assertEquals(1, simRows("SIMP7200001", "templatev10", "Pin", pin, 1).length());
    }

    @Test
    public void deletingOneTemplateLeavesTheOthersOfItsTypeOnThePanel() throws Exception {
        String pin = PIN + "3" + RUN;
        Integer id = putPerson(pin, null, dev, "FPD" + RUN, "FPE" + RUN);
        resource.addBiotemplate(new JSONObject("{\"id\": \"" + id + "\"}"));
        assertEquals(2, simRows("SIMP7200001", "templatev10", "Pin", pin, 2).length());

        // template 1 is gone from the database, then the panels are told
        jdbc.update("delete from pers_biotemplate where person_id = ? and template_no = 1", id);
        JSONObject del = new JSONObject("{\"id\": \"" + id + "\", \"templateNo\": \"1\", \"bioType\": 1}");
        assertEquals("0", resource.delBioTemplate(del).getString("ret"));
        Thread.sleep(500);
        JSONArray left = simRows("SIMP7200001", "templatev10", "Pin", pin, 1);
        assertEquals(1, left.length());
        // The surviving row carries FPD, so template number 1 was FPE's.
        assertEquals("FPD" + RUN, left.getJSONObject(0).getString("Template"));
    }
}
