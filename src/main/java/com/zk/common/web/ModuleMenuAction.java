package com.zk.common.web;

import java.util.List;

import org.apache.struts2.ServletActionContext;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

import com.google.common.collect.HashMultimap;
import com.opensymphony.xwork2.ActionSupport;
import com.zk.common.bean.IModuleMenu;

/**
 * The start page: the menu entries of every module (the IModuleMenu beans), module name to the
 * actions it offers. The current user is the administrator, who sees every entry.
 */
@Controller
@Scope("prototype")
public class ModuleMenuAction extends ActionSupport {

    private static final long serialVersionUID = 1L;

    @Autowired
    private List<IModuleMenu> moduleMenus;

    /** Puts the entries of all modules in the request as "moduleMenus" (a multimap) and shows the page. */
    @Override
    public String execute() {
        HashMultimap<String, String> menus = HashMultimap.create();
        for (IModuleMenu moduleMenu : moduleMenus) {
            menus.putAll(moduleMenu.getModuleMenus());
        }
        ServletActionContext.getRequest().setAttribute("moduleMenus", menus);
        return SUCCESS;
    }
}
