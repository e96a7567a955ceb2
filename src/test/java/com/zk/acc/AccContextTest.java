package com.zk.acc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.zk.acc.biz.IAccDeviceBiz;
import com.zk.acc.entity.AccDevice;

/** The application's Spring context starts against the test database with every acc bean wired. */
public class AccContextTest extends AccTestSupport {

    @Test
    public void contextStartsAndTablesExist() {
        assertTrue(context.getBeanNamesForType(IAccDeviceBiz.class).length == 1);
        assertEquals(Integer.valueOf(0), jdbc.queryForObject(
                "select count(*) from acc_device where sn = ?", Integer.class, "no-such-sn"));
        assertTrue(sessionFactory.getMetamodel().entity(AccDevice.class) != null);
    }
}
