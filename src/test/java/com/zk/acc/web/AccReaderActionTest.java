/*
 * Drives the reader actions against a simulated panel and checks the outcome in three places: the
 * action's answer, the acc_reader rows read back over JDBC, and the panel's simulated state from
 * simState. Each test first puts the device in place with putDevice, so its readers exist under
 * the names SN-door-In and SN-door-Out. The helpers look up a reader id by name, build the edit
 * form of a reader of door 1, and search a table of the panel state for a row with given field
 * values. Edits go through the edit action, and their effect is then read both from the database
 * and from the panel tables.
 */
package com.zk.acc.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;
import org.junit.Test;

import com.zk.acc.AccTestSupport;
import com.zk.acc.entity.AccReader;

/** Readers (list, tree, edit, name and address checks, Wiegand reader filter, ID-card reader start). */
public class AccReaderActionTest extends AccTestSupport {

    /**
     * Serial of the simulated panel used by every test here; its readers are found by names
     * derived from it.
     */
    private static final String SN = "SIMP7200001";

    private int readerId(String name) {
        // Throws if no reader, or more than one, has this name, so the device must be put in place
        // first.
        return jdbc.queryForObject("select id from acc_reader where name = ?", Integer.class, name);
    }

    /** Row of a panel table with these values in the fields given (name, value, ...), or null. */
    private JSONObject row(JSONObject state, String table, String... fields) throws Exception {
        // A table the panel state lacks gives a null array, and the loop guard below then returns
        // null without throwing.
        JSONArray rows = state.getJSONObject("tables").optJSONArray(table);
        for (int i = 0; rows != null && i < rows.length(); i++) {
            boolean all = true;
            // Fields come in name, value pairs; an odd count makes fields[f + 1] run past the
            // array on the last step.
            for (int f = 0; f < fields.length; f += 2) {
                // optString gives "" for a missing field, so a wanted value other than "" fails on
                // rows that lack the field.
                all &= fields[f + 1].equals(rows.getJSONObject(i).optString(fields[f]));
            }
            if (all) {
                return rows.getJSONObject(i);
            }
        }
        return null;
    }

    /** The edit form of a reader of door 1 of the panel. */
    private String[] editForm(int readerNo, String name, String commType, String address, String applyTo) {
        String door = "" + doorId(SN + "-1");
        // The readerState is readerNo - 1, so reader 1 is sent with state 0 and the name suffix
        // -In, and reader 2 with state 1 and -Out.
        return new String[] { "applyTo", applyTo, "accReader.id", "" + readerId(SN + "-1" + (readerNo == 1 ? "-In" : "-Out")),
            "accReader.door.id", door, "accReader.readerNo", "" + readerNo, "accReader.readerState", "" + (readerNo - 1),
            "accReader.name", name, "accReader.commType", commType, "accReader.commAddress", address };
    }

    @Test
    public void editAppliedToTheDevicesReadersReachesThePanel() throws Exception {
        String devId = "" + putDevice(SN).getId();
        String grid = call(AccReaderAction.class, "getAll");
        assertTrue(grid, grid.contains(SN + "-1-In") && grid.contains(SN + "-2-Out"));

        // Address 10 to 89 from the clock's seconds; for example, 1000000 s gives 1000000 % 80 = 0
        // and so address 10, so a rerun is unlikely to see an address left by an earlier run.
        String address = String.valueOf(10 + System.currentTimeMillis() / 1000 % 80);
        // applyTo "1" asks the action to apply the change to the device's other readers too; the
        // other tests pass "".
        JSONObject ret = callJson(AccReaderAction.class, "edit", editForm(1, "jreaderFront", "2", address, "1"));
        assertEquals(ret.toString(), "ok", ret.getString("ret"));
        assertEquals(address, jdbc.queryForObject("select comm_address from acc_reader where name = 'jreaderFront'", String.class));
        // the comm type is applied to the device's other readers, and all of them are sent
        assertEquals(Integer.valueOf(2), jdbc.queryForObject("select comm_type from acc_reader where name = ?", Integer.class, SN + "-2-Out"));
        JSONObject state = simState(SN);
        // Reader 1 of the panel carries both the new comm type 2 and the new address.
        assertTrue(state.toString(), row(state, "ReaderProperty", "DevID", devId, "ID", "1", "Type", "2", "Address", address) != null);
        // Reader ID 4, at door 2, was not edited but also holds type 2, so the panel was sent the
        // other readers as well.
        assertTrue(state.toString(), row(state, "ReaderProperty", "DevID", devId, "ID", "4", "DoorID", "2", "Type", "2") != null);
    }

    @Test
    public void editAndAddPages() throws Exception {
        putDevice(SN);
        // Asking by id opens an existing reader; the action leaves it and the RS485 flag as
        // request attributes.
        call(AccReaderAction.class, "getById", "id", "" + readerId(SN + "-1-In"));
        assertEquals(SN + "-1-In", ((AccReader) request.getAttribute("tempAccReader")).getName());
        assertEquals(Boolean.TRUE, request.getAttribute("noSupportRS485"));
        // a new reader of a door
        String door = "" + doorId(SN + "-2");
        // Asking by doorId instead opens a new reader bound to that door.
        call(AccReaderAction.class, "getById", "doorId", door);
        AccReader reader = (AccReader) request.getAttribute("tempAccReader");
        assertEquals(SN + "-2", reader.getDoor().getName());
        assertEquals(Boolean.TRUE, request.getAttribute("isSupportConfig"));
    }

    @Test
    public void nameAndAddressChecks() throws Exception {
        putDevice(SN);
        // Gives reader 2 of door 1 comm type 2 and address 7, so the address checks below have a
        // used address on this device.
        callJson(AccReaderAction.class, "edit", editForm(2, SN + "-1-Out", "2", "7", ""));
        // readerExist answers "false" for a name already in use and "true" for a free one.
        assertEquals("false", call(AccReaderAction.class, "readerExist", "accReader.name", SN + "-2-In"));
        assertEquals("true", call(AccReaderAction.class, "readerExist", "accReader.name", "jreaderNoSuchReader"));
        String devId = "" + jdbc.queryForObject("select id from acc_device where sn = ?", Integer.class, SN);
        // readerCommAddressExist answers the other way round: "true" for the address 7 set above
        // and "false" for the free address 8.
        assertEquals("true", call(AccReaderAction.class, "readerCommAddressExist", "devId", devId,
                "accReader.commType", "2", "accReader.commAddress", "7"));
        assertEquals("false", call(AccReaderAction.class, "readerCommAddressExist", "devId", devId,
                "accReader.commType", "2", "accReader.commAddress", "8"));
    }

    @Test
    public void treeChecksTheGivenReaders() throws Exception {
        putDevice(SN);
        int reader = readerId(SN + "-2-In");
        // The id -5 belongs to no reader, so exactly one reader of the tree must come back
        // checked.
        JSONObject tree = callJson(AccReaderAction.class, "getTreeLists", "checkedReaderIds", reader + ",-5");
        JSONArray devs = tree.getJSONArray("item");
        int checked = 0;
        // The tree nests devices, their doors and the doors' readers, each level under "item".
        for (int d = 0; d < devs.length(); d++) {
            JSONArray doors = devs.getJSONObject(d).getJSONArray("item");
            for (int i = 0; i < doors.length(); i++) {
                JSONArray readers = doors.getJSONObject(i).getJSONArray("item");
                for (int r = 0; r < readers.length(); r++) {
                    if ("1".equals(readers.getJSONObject(r).optString("checked"))) {
                        checked++;
                        assertEquals("reader_" + reader, readers.getJSONObject(r).getString("id"));
                    }
                }
            }
        }
        assertEquals(tree.toString(), 1, checked);
    }

    @Test
    public void tcpReaderFilterAndIdCardReaderStart() throws Exception {
        putDevice(SN);
        // a TCP ID-card reader (comm type 4), model FR5200 reading in mode 0
        String[] form = editForm(2, SN + "-1-Out", "4", "0", "");
        // The form is widened by four slots to carry readerModel and readMode, which editForm does
        // not set.
        String[] params = new String[form.length + 4];
        System.arraycopy(form, 0, params, 0, form.length);
        System.arraycopy(new String[] { "readerModel", "FR5200", "readMode", "0" }, 0, params, form.length, 4);
        callJson(AccReaderAction.class, "edit", params);
        int reader = readerId(SN + "-1-Out");

        // The reader select widget, filtered to TCP ID-card readers, lists the reader just given
        // comm type 4 and leaves out its sibling at door 1.
        String grid = call(AccReaderSelectWidgetAction.class, "getAll", "filterReaderType", "TcpIDReader");
        assertTrue(grid, grid.contains(SN + "-1-Out") && !grid.contains(SN + "-1-In"));

        JSONObject ret = callJson(AccReaderAction.class, "startReaderIDCard", "readerId", "" + reader);
        // The data of the answer is the id of the command queued for the panel, so it must be
        // positive.
        assertTrue(ret.toString(), ret.getInt("data") > 0);
        // the panel got the command under the id returned: registration mode 1 at door 1
        JSONArray log = simState(SN).getJSONArray("log");
        String cmd = null;
        // The panel log is searched for the entry with that id; the last one found wins.
        for (int i = 0; i < log.length(); i++) {
            if (log.getJSONObject(i).getInt("id") == ret.getInt("data")) {
                cmd = log.getJSONObject(i).getString("cmd");
            }
        }
        assertTrue(cmd, cmd.contains("IdentityCardRegisterMode=1") && cmd.contains("IdentityCardRegisterDoor=1"));

        // Without a readerId the action answers ret "400".
        assertEquals("400", callJson(AccReaderAction.class, "startReaderIDCard").getString("ret"));
    }
}
