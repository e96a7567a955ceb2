package com.zk.common.web;

import java.util.ArrayList;

import com.zk.common.biz.generic.IBaseBiz;
import com.zk.common.util.ExportUtil;

/**
 * CRUD action whose listing can also be exported: {@link #export()} sends the rows matching the
 * query form ("queryConditions") as a file.
 */
public class ExportCrudAction<T, B extends IBaseBiz<T>> extends CrudAction<T, B> {

    private static final long serialVersionUID = 1L;

    /** Exports the rows of the entity that match the request's query conditions. */
    public String export() {
        String hql = ExportUtil.packageHQL(request.getParameter("queryConditions"), new ArrayList<String>(),
                "from " + entityClass.getName() + " e where 1=1");
        try {
            return exportNew(getDataSource(hql), null, null, null);
        } catch (RuntimeException e) {
            exportResult = 2;
            throw e;
        }
    }
}
