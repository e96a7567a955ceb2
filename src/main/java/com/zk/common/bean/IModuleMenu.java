package com.zk.common.bean;

import com.google.common.collect.HashMultimap;

/**
 * Menu entries of a module for the permission management: module name to the actions it
 * offers.
 */
public interface IModuleMenu {

    HashMultimap<String, String> getModuleMenus();
}
