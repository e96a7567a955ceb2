/*
 * Supplies the paged reader list for a reader-picker widget. It narrows the inherited query with
 * exclusion, inclusion and TCP-type filters before running the base listing, then discards the
 * base call's return value and returns null.
 */
package com.zk.acc.web;

import com.zk.acc.biz.IAccReaderBiz;
import com.zk.acc.entity.AccReader;
import com.zk.common.util.Validator;
import com.zk.common.web.CrudAction;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

/**
 * 读头选择组件
 *
 */
@Controller
@Scope("prototype")
public class AccReaderSelectWidgetAction extends CrudAction<AccReader, IAccReaderBiz> {

    private AccReader accReader = new AccReader();

    @SuppressWarnings("unchecked")
    @Override
    public String getAll() {
        String filterPersonIds = request.getParameter("filterIds");
        // 仅接受逗号分隔的数字ID
        if (filterPersonIds != null && filterPersonIds.matches("\\s*[0-9]+\\s*(,\\s*[0-9]+\\s*)*")) {
            pager.putConnectHql(" and e.id not in("
                    + filterPersonIds + ")");
        }
        //TcpId读头类型
        String filterReaderType = request.getParameter("filterReaderType");
        // filterReaderType equal to TcpIDReader keeps only readers with commType 4; any other
        // value adds no filter.
        if (Validator.isNotNull(filterReaderType) && "TcpIDReader".equals(filterReaderType)) {
            pager.putConnectHql(" and e.commType=4");
        }
        String personIds = request.getParameter("findEmpIds");
        if (personIds != null && !"".equals(personIds) && personIds.matches("\\s*[0-9]+\\s*(,\\s*[0-9]+\\s*)*")) {
            pager.putConnectHql(" and e.id in("
                    + personIds + ")");
        }
        entity = accReader;
        super.getAll();
        return null;
    }

    public AccReader getAccReader() {
        return accReader;
    }

    public void setAccReader(AccReader accReader) {
        this.accReader = accReader;
    }
}
