package com.zk.bll.web;

import com.zk.bll.biz.ITransactionBiz;
import com.zk.bll.entity.Transaction;
import com.zk.common.util.PageUtil;
import com.zk.common.web.CrudAction;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;

/**
 * Struts action over the event records a module's devices report.
 */
public class TransactionAction<T, B extends ITransactionBiz<T>> extends CrudAction<T, B> {

    private static final long serialVersionUID = 1L;

    /**
     * Prepares export rows: keeps the event records among the rows and puts the event, verify
     * mode and description texts (message keys such as "${acc_eventNo_0}") in the request's
     * language.
     */
    protected List<Transaction> analiz(List<?> rows, HttpServletRequest request) {
        List<Transaction> transactions = new ArrayList<Transaction>();
        for (Object row : rows) {
            if (!(row instanceof Transaction)) {
                continue;
            }
            Transaction transaction = (Transaction) row;
            transaction.setEventName(translate(transaction.getEventName()));
            transaction.setVerifyModeName(translate(transaction.getVerifyModeName()));
            transaction.setDescription(translate(transaction.getDescription()));
            transactions.add(transaction);
        }
        return transactions;
    }

    private String translate(String text) {
        return StringUtils.contains(text, "${") ? PageUtil.i18n(text) : text;
    }
}
