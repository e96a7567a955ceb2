package com.zk.cmd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import com.zk.cmd.auxout.CmdAuxoutGenerator;
import com.zk.cmd.card.CmdCardGenerator;
import com.zk.cmd.door.CmdDoorGenerator;
import com.zk.cmd.dstsetting.CmdDstsettingGenerator;
import com.zk.cmd.protocol.CmdCommType;
import com.zk.cmd.protocol.CmdDigest;
import com.zk.cmd.protocol.CmdEgg;
import com.zk.cmd.reader.CmdReaderGenerator;
import com.zk.cmd.user.CmdManageAuthType;
import com.zk.cmd.user.CmdPassageAuthType;
import com.zk.cmd.user.CmdUser;
import com.zk.cmd.user.CmdUserGenerator;
import com.zk.cmd.userauthorize.CmdUserauthorize;
import com.zk.cmd.userauthorize.CmdUserauthorizeGenerator;
import com.zk.cmd.wiegand.CmdReaderWGFormat;
import com.zk.cmd.wiegand.CmdWGFormat;
import com.zk.cmd.wiegand.CmdWiegandGenerator;

/**
 * Checks the exact command texts the com.zk.cmd generators build from given beans, against the
 * texts AccDevCmdBiz writes by hand for the same tables.
 */
public class CmdGeneratorTest {

    /** A digest answering options from a map, for device "CGT0001". */
    private static CmdDigest digest(final String... opts) {
        final Map<String, String> map = new HashMap<String, String>();
        for (int i = 0; i < opts.length; i += 2) {
            map.put(opts[i], opts[i + 1]);
        }
        return new CmdDigest("acc", "CGT0001", false, CmdCommType.HTTP, (short) 101) {
            @Override
            public String getOptVal(String optName) {
                return map.get(optName);
            }
        };
    }

    /** AccSupportFunList value with '1' at the given positions. */
    private static String funList(int... indexes) {
        char[] chars = new char[40];
        Arrays.fill(chars, '0');
        for (int index : indexes) {
            chars[index] = '1';
        }
        return new String(chars);
    }

    private static Date date(int y, int m, int d, int h, int min, int s) {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(y, m - 1, d, h, min, s);
        return cal.getTime();
    }

    private static CmdUser user(String pin, Date start, Date end) {
        return new CmdUser(pin, "Ann#Lee", "Lee", null, "123", "998877", start, end,
                CmdPassageAuthType.ADMINISTRATOR, 2, Boolean.TRUE, false, CmdManageAuthType.SUPER_ADMINISTRATOR);
    }

    @Test
    public void userRowWithDatesOrSecondsByDateFmtFunOn() {
        CmdUserGenerator gen = new CmdUserGenerator();
        Date start = date(2020, 1, 2, 3, 4, 5);
        CmdEgg egg = gen.setUsers(digest(), Collections.singletonList(user("cgt1", start, null)), true);
        assertEquals(Collections.singletonList("DATA UPDATE user CardNo=998877\tPin=cgt1\tPassword=123\tGroup=2"
                + "\tStartTime=20200102\tEndTime=0\tName=Ann#Lee\tPrivilege=14\tDisable=1\tSuperAuthorize=15\r\n"),
                egg.getCmdList());
        assertTrue(egg.isChild());
        assertEquals("CGT0001", egg.getSn());
        // DateFmtFunOn: ((((20*12+0)*31+1)*24+3)*3600 + 4*60 + 5 seconds
        egg = gen.setUsers(digest("DateFmtFunOn", "1"), Collections.singletonList(user("cgt1", start, start)), false);
        assertTrue(egg.getCmdList().get(0).contains("\tStartTime=642913445\tEndTime=642913445\t"));
    }

    @Test
    public void userauthorizeDoorMaskAndDevIdLikeSetLevelToDev() {
        CmdUserauthorizeGenerator gen = new CmdUserauthorizeGenerator();
        List<CmdUserauthorize> auths = Collections.singletonList(
                new CmdUserauthorize("cgt2", 1, 77, new LinkedHashSet<Short>(Arrays.asList((short) 1, (short) 3))));
        String handRow = String.format("Pin=%s\tAuthorizeTimezoneId=%s\tAuthorizeDoorId=%s\r\n", "cgt2", 1, 5);
        assertEquals(Collections.singletonList("DATA UPDATE userauthorize " + handRow),
                gen.setUserauthorizes(digest(), auths).getCmdList());
        assertEquals(Collections.singletonList("DATA UPDATE userauthorize " + handRow.replace("\r\n", "\tDevID=77\r\n")),
                gen.setUserauthorizes(digest(CmdDigest.SUPPORT_FUN_LIST, funList(26)), auths).getCmdList());
    }

    @Test
    public void cardMulCardUserFunOn() {
        CmdCardGenerator gen = new CmdCardGenerator();
        assertEquals(Collections.singletonList("SET OPTIONS MulCardUserFunOn=1\r\n"),
                gen.setUserWithMulCardFunOn(digest(), Boolean.TRUE).getCmdList());
        assertEquals(Collections.singletonList("SET OPTIONS MulCardUserFunOn=0\r\n"),
                gen.setUserWithMulCardFunOn(digest(), null).getCmdList());
    }

    @Test
    public void doorMaskFlagAndReaderOptions() {
        assertEquals(Collections.singletonList("SET OPTIONS Door1MaskFlag=0,Door2MaskFlag=0\r\n"),
                new CmdDoorGenerator().setDoorMaskFlagClose(digest(), Arrays.asList((short) 1, (short) 2)).getCmdList());
        assertEquals(Collections.singletonList("SET OPTIONS Reader1DisableType=2,Reader2DisableType=2,IsSupportReaderEncrypt=1\r\n"),
                new CmdReaderGenerator().setReaderOpt(digest(), Arrays.asList((short) 1, (short) 2), (short) 2, true).getCmdList());
    }

    @Test
    public void wiegandFormatRowAndReaderDeleteByFirmware() {
        CmdWiegandGenerator gen = new CmdWiegandGenerator();
        // same row layout as AccDevCmdBiz.setDefWGFmtTableToDev writes for DefaultWGFormat
        String handRow = String.format("ID=%d\tCardBit=%d\tSiteCode=%s\tFormatName=%s\tCardFormat=%s\r\n",
                9, 26, "N32L17", "cgtWg26", "P1L16E17P17N32E33:pOOOOOOOOOOOOeeeeeeeeeeeeo");
        assertEquals(Collections.singletonList("DATA UPDATE WGFormat " + handRow), gen.setCusWGFmt(digest(),
                new CmdWGFormat(9, 26, "N32L17", "cgtWg26", "P1L16E17P17N32E33:pOOOOOOOOOOOOeeeeeeeeeeeeo")).getCmdList());
        // door 3: by DoorID, or with function 26 by its readers 5 and 6 and DevID
        CmdReaderWGFormat door3 = new CmdReaderWGFormat(77, (short) 3);
        assertEquals(Collections.singletonList("DATA DELETE ReaderWGFormat DoorID=3\r\n"),
                gen.delReaderWGFormat(digest(), door3).getCmdList());
        assertEquals(Collections.singletonList("DATA DELETE ReaderWGFormat ReaderID=5\tDevID=77\r\nReaderID=6\tDevID=77\r\n"),
                gen.delReaderWGFormat(digest(CmdDigest.SUPPORT_FUN_LIST, funList(26)), door3).getCmdList());
        assertEquals(Collections.singletonList("SET OPTIONS WGFmtTestOn=1\r\n"), gen.ctrlWGTest(digest(), true).getCmdList());
    }

    @Test
    public void auxoutControlAndRelaySettings() {
        CmdAuxoutGenerator gen = new CmdAuxoutGenerator();
        assertEquals(Collections.singletonList("CONTROL DEVICE 0102020A\r\n"), gen.open(digest(), 2, 10).getCmdList());
        assertEquals(Collections.singletonList("CONTROL DEVICE 010202FF\r\n"), gen.normalOpen(digest(), 2).getCmdList());
        assertEquals(Collections.singletonList("CONTROL DEVICE 01020200\r\n"), gen.close(digest(), 2).getCmdList());
        assertEquals(Collections.singletonList("DATA DELETE outrelaysetting Num=2\r\n"),
                gen.delSettingsOfAuxoutOpenByTimeseg(digest(), 2).getCmdList());
        // as AccDevCmdBiz.clearDataByTableFromDev writes it
        assertEquals(Collections.singletonList(String.format("%s %s *\r\n", "DATA DELETE", "outrelaysetting")),
                gen.delAllSettingsOfAuxoutOpenByTimeseg(digest()).getCmdList());
    }

    @Test
    public void dstTableAndStandAlone() {
        CmdDstsettingGenerator gen = new CmdDstsettingGenerator();
        assertEquals(Collections.singletonList("DATA UPDATE DSTSetting StartTime=03020200\tEndTime=10050300\r\n"),
                gen.setDST(digest(), "03020200", "10050300").getCmdList());
        assertEquals(Arrays.asList("DATA DELETE DSTSetting *\r\n", "SET OPTIONS DaylightSavingTimeOn=0\r\n"),
                gen.delDST(digest()).getCmdList());
        assertEquals(Collections.singletonList("SET OPTIONS DaylightSavingTime=00000000,StandardTime=00000000\r\n"),
                gen.setStandAloneDST(digest(), "00000000", "00000000").getCmdList());
        assertEquals(Collections.singletonList("SET OPTIONS DaylightSavingTimeOn=1\r\n"),
                gen.enableStandAloneDST(digest()).getCmdList());
    }

    @Test
    public void longTablesSplitAndEmptyInputsMakeNoCommand() {
        CmdUserGenerator gen = new CmdUserGenerator();
        List<String> pins = new ArrayList<String>();
        for (int i = 0; i < 2001; i++) {
            pins.add("cgt" + i);
        }
        List<String> cmds = gen.delExtusers(digest(), pins).getCmdList();
        assertEquals(2, cmds.size());
        assertTrue(cmds.get(0).endsWith("Pin=cgt1999\r\n"));
        assertEquals("DATA DELETE extuser Pin=cgt2000\r\n", cmds.get(1));
        // 40 KB: long names close a command before 2000 rows
        List<CmdUser> users = new ArrayList<CmdUser>();
        char[] longName = new char[1000];
        Arrays.fill(longName, 'n');
        for (int i = 0; i < 50; i++) {
            users.add(new CmdUser("cgtL" + i, new String(longName), null, null, null, null, null, null,
                    null, null, null, false, null));
        }
        assertEquals(2, gen.setUsers(digest(), users, false).getCmdList().size());
        assertTrue(gen.delExtusers(digest(), Collections.<String>emptyList()).getCmdList().isEmpty());
        assertTrue(new CmdDoorGenerator().setDoorMaskFlagClose(digest(), Collections.<Short>emptyList()).getCmdList().isEmpty());
        assertTrue(new CmdReaderGenerator().setReaderOpt(digest(), Arrays.asList((short) 1), null, null).getCmdList().isEmpty());
    }
}
