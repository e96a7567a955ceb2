/*
 * Spring component that supplies the access-control menu entries used for permission management:
 * each getModuleMenus call builds a new multimap mapping the key "acc" to one action name.
 */
package com.zk.acc.bean;

import com.google.common.collect.HashMultimap;
import com.zk.common.bean.IModuleMenu;

import org.springframework.stereotype.Component;

/*******************************************************************************
 * Description:<br>
 * 门禁模块菜单项(供权限管理用)
 ******************************************************************************/
@Component
public class AccModuleMenu implements IModuleMenu {

	@Override
	public HashMultimap<String, String> getModuleMenus() {
		HashMultimap<String, String> moduleMenumap = HashMultimap.create();
		moduleMenumap.put("acc", "acc_listAccOccupancy.action");
		return moduleMenumap;
	}

}
