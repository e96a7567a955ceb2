/*
 * Stores and runs the mail and audio actions of a global linkage. Insertion turns a linkage bean
 * into media rows: type 1 per mail address, type 3 for one audio file. Execution walks those rows,
 * sends each mail with the given content and attachments, and hands back the audio path for the
 * caller to play.
 */
package com.zk.acc.biz.impl;

import com.zk.acc.bean.AccGlobalLinkageBean;
import com.zk.acc.biz.IAccGlobalLinkageMediaBiz;
import com.zk.acc.dao.IAccGlobalLinkageMediaDao;
import com.zk.acc.entity.AccGlobalLinkage;
import com.zk.acc.entity.AccGlobalLinkageMedia;
import com.zk.base.biz.IBaseMediaFileBiz;
import com.zk.base.biz.IBaseSendMailBiz;
import com.zk.base.entity.BaseMediaFile;
import com.zk.common.biz.generic.BaseBiz;
import com.zk.common.util.ApplicationContextUtil;
import com.zk.common.util.Validator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AccGlobalLinkageMediaBiz extends BaseBiz<AccGlobalLinkageMedia, IAccGlobalLinkageMediaDao>
		implements IAccGlobalLinkageMediaBiz {
	@Autowired
	private IBaseSendMailBiz baseSendMailBiz;
	@Autowired
	private IBaseMediaFileBiz baseMediaFileBiz;
	
	@Override
	public void insertMedia(AccGlobalLinkageBean accGlobalLinkageBean,AccGlobalLinkage globalLinkage){
		String[] mailAddr = accGlobalLinkageBean.getMailAddr().replaceAll(";",",").split(",");//支持多个邮件地址以逗号分隔
		List<AccGlobalLinkageMedia> accGlobalLinkageMediaList=new ArrayList<>();
		if(Validator.isNotNull(mailAddr)){
			for (String mail : mailAddr) {
				if(StringUtils.isNotBlank(mail)){
					// media type 1: mail
					AccGlobalLinkageMedia tempMail=new AccGlobalLinkageMedia(globalLinkage,mail,Short.valueOf((short)1),null);
					accGlobalLinkageMediaList.add(tempMail);
				}
			}
		}
		// The media file is resolved from the bean's file, operation type and file id; the audio
		// row stores the file's path as its content.
		BaseMediaFile baseMediaFile=baseMediaFileBiz.getBaseMediaFile(accGlobalLinkageBean.getBaseMediaFile(), accGlobalLinkageBean.getFileOpType(), accGlobalLinkageBean.getFileId());
		if(Validator.isNotNull(baseMediaFile)){
			// media type 3: audio
			AccGlobalLinkageMedia tempAudio=new AccGlobalLinkageMedia(globalLinkage,baseMediaFile.getPath(),Short.valueOf((short)3),baseMediaFile);
			accGlobalLinkageMediaList.add(tempAudio);
		}
		// The batch insert runs only when at least one row was built.
		if(accGlobalLinkageMediaList.size() > 0){
			dao.addBatchTransaction(accGlobalLinkageMediaList);
		}
	}
	
	@Override
	public String executeMediaLinkage(List<AccGlobalLinkageMedia> mediaList,String content,String attachments){
		String audioFilePath = "";
		for (AccGlobalLinkageMedia media : mediaList) {
			String receiver = media.getMediaContent();
			int mediaType = media.getMediaType();
			String subject = ApplicationContextUtil.getValue("acc_globalLinkage_trigger");
			if(mediaType == 1){
				File[] fileArray = null;
				if(StringUtils.isNotBlank(attachments)){
					String attachmentArray[] = attachments.split("\\|");			
					fileArray = new File[attachmentArray.length];
					for (int i = 0; i < attachmentArray.length; i++) {
						File file = new File(attachmentArray[i]);
						fileArray[i]=file;
					}
				}
				baseSendMailBiz.sendSampleHtmlMail(receiver, subject, content, fileArray);
			}else if(mediaType == 3){
				audioFilePath = receiver;
			}
		}
		return audioFilePath;
	}
	
}
