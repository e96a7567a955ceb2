/*
 * REST resource under /acc_bioTemplate that sends a person's biometric templates to, or deletes
 * them from, the access devices reached through that person's access levels. Both handlers read
 * the person id from the JSON and resolve the device list with getDevByPersonLevel. They then call
 * the person service once per device and report "0" on success, or "-1" after logging any
 * exception, through the inherited retStr and retResult.
 */
package com.zk.acc.resources;

import com.zk.acc.bean.AccPersonInfoBean;
import com.zk.acc.biz.IAccLevelBiz;
import com.zk.acc.biz.IAccPersonBiz;
import com.zk.acc.entity.AccDevice;
import com.zk.acc.util.AccDeviceUtil;
import com.zk.bll.bean.BioTemplateBean;
import com.zk.cmd.biotemplate.CmdBiotemplateType;
import com.zk.pers.biz.IPersPersonBiz;
import com.zk.pers.entity.PersPerson;
import com.zk.pers.resources.PersBioTemplateResourceAbstract;

import java.util.List;

import javax.ws.rs.Path;

import org.apache.log4j.Logger;
import org.codehaus.jettison.json.JSONObject;
import org.springframework.stereotype.Component;

@Component
@Path("/acc_bioTemplate")
public class AccBioTemplateResource extends PersBioTemplateResourceAbstract {
	private static Logger logger = Logger
			.getLogger(AccBioTemplateResource.class);
	
	private IAccLevelBiz accLevelBiz;
	private IPersPersonBiz persPersonBiz;
	private IAccPersonBiz accPersonBiz;
	
	public AccBioTemplateResource(IAccLevelBiz accLevelBiz,
			IPersPersonBiz persPersonBiz, IAccPersonBiz accPersonBiz) {
		super();
		this.accLevelBiz = accLevelBiz;
		this.persPersonBiz = persPersonBiz;
		this.accPersonBiz = accPersonBiz;
	}

	@Override
	public JSONObject addBiotemplate(JSONObject jsonObject) {
		try {
			String personId = ((String) jsonObject.getString("id"));
			if (!"".equals(personId)) {
				// An empty id skips all work yet still reports "0". A null person bean or device
				// list fails inside the try and reports "-1".
				AccPersonInfoBean personInfoBean = accLevelBiz.getPersonByIds(personId);
				List<AccDevice> devList = accLevelBiz.getDevByPersonLevel(personId);
				AccDeviceUtil.moveUpParentDevList(devList);
				
				for (AccDevice dev : devList) {
					// The template list is checked for each device but never changes, so with no
					// templates nothing is sent to any device. The last argument tells
					// setBioTemplateToDev whether the device has a parent device.
					if (personInfoBean.getBioTemplateList().size() > 0) {
						accPersonBiz.setBioTemplateToDev(dev,
								personInfoBean.getBioTemplateList(), "acc",
								dev.getParentDevice() != null);
					}
				}
			}
			retStr = "0";
		} catch (Exception e) {
			retStr = "-1";
			logger.error("exception", e);
		}
		return retResult(retStr);
	}

	@Override
	public JSONObject delBioTemplate(JSONObject jsonObject) {
		try {
			String personId = ((String) jsonObject.getString("id"));
			String templateNo = ((String) jsonObject.getString("templateNo"));
			// The int read from bioType is narrowed to short. A non-numeric id makes
			// Integer.parseInt throw, which ends in "-1".
			Short bioType = (short) jsonObject.getInt("bioType");
			if (!"".equals(personId) && !"".equals(bioType)) {
				PersPerson person = persPersonBiz.get(Integer.parseInt(personId));
				if (person != null) {
					BioTemplateBean bioTemplateBean = new BioTemplateBean();
					bioTemplateBean.setPin(person.getPin());
					bioTemplateBean.setType(CmdBiotemplateType.getFaceTypeByValue(bioType));
					List<AccDevice> devList = accLevelBiz.getDevByPersonLevel(personId);
					for (AccDevice dev : devList) {
						// An empty templateNo selects delBioTemplateFromDev, otherwise
						// delPersonBioTemplateFromDev. In both cases the bean carries only the
						// person's pin and the type from getFaceTypeByValue, and an unknown person
						// id sends nothing but still reports "0".
						if ("".equals(templateNo)) {
							accPersonBiz.delBioTemplateFromDev("acc", dev, bioTemplateBean);
						} else {
							accPersonBiz.delPersonBioTemplateFromDev("acc", dev, bioTemplateBean);
						}
					}
				}
			}
			retStr = "0";
		} catch(Exception e) {
			retStr = "-1";
            logger.error("exception", e);
		}
		return retResult(retStr);
	}

}
