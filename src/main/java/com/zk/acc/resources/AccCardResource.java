/*
 * REST resource under /acc_card that keeps access devices in step when a person's card is lost,
 * restored, issued, added or removed. Each handler resolves the devices through the person's
 * access levels with getDevByPersonLevel and calls the level or person service once per device.
 * Loss and restore send a one-element card-number set, while add and delete resend the person list
 * from getPersonByIds. Every handler reports "0", or "-1" after logging any exception, through the
 * inherited retStr and retResult.
 */
package com.zk.acc.resources;

import com.zk.acc.bean.AccPersonInfoBean;
import com.zk.acc.bean.AccPersonOptBean;
import com.zk.acc.biz.IAccLevelBiz;
import com.zk.acc.biz.IAccPersonBiz;
import com.zk.acc.entity.AccDevice;
import com.zk.acc.util.AccDeviceUtil;
import com.zk.pers.resources.PersCardResourceAbstract;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.ws.rs.Path;

import org.apache.log4j.Logger;
import org.codehaus.jettison.json.JSONObject;
import org.springframework.stereotype.Component;

@Component
@Path("/acc_card")
public class AccCardResource extends PersCardResourceAbstract {
	private static Logger logger = Logger
			.getLogger(AccCardResource.class);

	private IAccLevelBiz accLevelBiz;
	private IAccPersonBiz accPersonBiz;
	
	public AccCardResource(IAccLevelBiz accLevelBiz, IAccPersonBiz accPersonBiz) {
		super();
		this.accLevelBiz = accLevelBiz;
		this.accPersonBiz = accPersonBiz;
	}

	@Override
	public JSONObject loseCard(JSONObject jsonObject) {
		try {
			String personId = jsonObject.getString("personId");
			String cardNo = jsonObject.getString("cardNo");
			List<AccDevice> devList = accLevelBiz.getDevByPersonLevel(personId);
			
			// With no device or an empty card number nothing is sent, but the result is still "0".
			// The same one-card set is passed to each device.
			if (devList.size() > 0 && cardNo != null && !"".equals(cardNo)) {
				Set<String> cardNoSet = new HashSet<String>();
				cardNoSet.add(cardNo);
				for (AccDevice dev : devList) {
					accLevelBiz.setLoseCardToDev(dev, cardNoSet);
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
	public JSONObject revertCard(JSONObject jsonObject) {
		try {
			String personId = jsonObject.getString("personId");
			String cardNo = jsonObject.getString("cardNo");
			List<AccDevice> devList = accLevelBiz.getDevByPersonLevel(personId);
			// Unlike loseCard, the device list goes through moveUpParentDevList here, as it does
			// in opPersonCardNo before person data is sent.
			AccDeviceUtil.moveUpParentDevList(devList);
			
			// Each person bean is copied field by field with cardNo set to the restored card. The
			// beans returned by getPersonByIds are not modified.
			AccPersonInfoBean oldPersonInfoBean = accLevelBiz.getPersonByIds(personId);
			AccPersonInfoBean newPersonInfoBean = new AccPersonInfoBean(); 
			// A null person bean or person list throws here, before the device and card checks.
			// The request then reports "-1" even when nothing would have been sent.
			newPersonInfoBean.setBioTemplateList(oldPersonInfoBean.getBioTemplateList());
			List<AccPersonOptBean> oldPersonInfoList = oldPersonInfoBean.getPersonList();
			List<AccPersonOptBean> newPersonInfoList = new ArrayList<AccPersonOptBean>();
			for (AccPersonOptBean oldPersonOptBean : oldPersonInfoList) {
				AccPersonOptBean personOptBean = new AccPersonOptBean();
				personOptBean.setId(oldPersonOptBean.getId());
				personOptBean.setPin(oldPersonOptBean.getPin());
				personOptBean.setName(oldPersonOptBean.getName());
				personOptBean.setPersonPwd(oldPersonOptBean.getPersonPwd());
				personOptBean.setCardNo(cardNo);
				personOptBean.setStartTime(oldPersonOptBean.getStartTime());
				personOptBean.setEndTime(oldPersonOptBean.getEndTime());
				personOptBean.setSuperAuth(oldPersonOptBean.getSuperAuth());
				personOptBean.setGroupId(oldPersonOptBean.getGroupId());
				personOptBean.setDisabled(oldPersonOptBean.getDisabled());
				personOptBean.setPrivilege(oldPersonOptBean.getPrivilege());
				personOptBean.setDelayPassage(oldPersonOptBean.getDelayPassage());
				personOptBean.setTempUser(oldPersonOptBean.getTempUser());
				personOptBean.setCardState(oldPersonOptBean.getCardState());
				newPersonInfoList.add(personOptBean);
			}
			newPersonInfoBean.setPersonList(newPersonInfoList);
			
			if (devList.size() > 0 && cardNo != null && !"".equals(cardNo)) {
				Set<String> cardNoSet = new HashSet<String>();
				cardNoSet.add(cardNo);
				for (AccDevice dev : devList) {
					// On each device the card is first removed from the lost list, and then the
					// rebuilt person list carrying the restored card number is sent. An empty
					// person list skips only the second step.
					accLevelBiz.delLoseCardFromDev(dev, cardNoSet);
					
					if (newPersonInfoBean.getPersonList().size() > 0) {
						//设置到设备
						accPersonBiz.setPersonToDev(dev, newPersonInfoBean.getPersonList());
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
	public JSONObject issuedCard(JSONObject jsonObject) {
		try {
			// get("id").toString() accepts any JSON value type for id. The issuing itself is left
			// to issuedCard in the person service.
			String personId = jsonObject.get("id").toString();
			accPersonBiz.issuedCard(personId);
			retStr = "0";
		} catch (Exception e) {
			retStr = "-1";
			logger.error("exception", e);
		}
		return retResult(retStr);
	}

	@Override
	public JSONObject addPersonCardNo(JSONObject jsonObject) {
		// The raw request is printed to standard output before delegating.
		System.out.println(	"----addPersonCardNo=" + jsonObject.toString());
		JSONObject retJson = opPersonCardNo(jsonObject, "add");
		return retJson;
	}

	@Override
	public JSONObject delPersonCardNo(JSONObject jsonObject) {
		System.out.println(	"----delPersonCardNo=" + jsonObject.toString());
		JSONObject retJson = opPersonCardNo(jsonObject, "del");
		return retJson;
	}	
	
	/**
	 * Shared body of addPersonCardNo and delPersonCardNo. The card number only decides whether
	 * anything is sent, and each device receives the full person list from getPersonByIds rather
	 * than a single card change.
	 */
	public JSONObject opPersonCardNo(JSONObject jsonObject, String opType) {
		try {
			String personId = jsonObject.get("id").toString();
			String cardNo = jsonObject.get("cardNo").toString();
			if (!"".equals(personId) && !"".equals(cardNo)) {
				AccPersonInfoBean personInfoBean = accLevelBiz.getPersonByIds(personId);
				List<AccDevice> devList = accLevelBiz.getDevByPersonLevel(personId);
				AccDeviceUtil.moveUpParentDevList(devList);
				
				for (AccDevice dev : devList) {
					// An empty person list sends nothing, yet the result is still "0".
					if (personInfoBean.getPersonList().size() > 0) {
						//设置到设备
						accPersonBiz.setPersonToDev(dev, personInfoBean.getPersonList());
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

}
