/*
 * Resolves the media file chosen on a form, either saving a newly uploaded file or loading a
 * stored one by its id.
 */
package com.zk.base.biz.impl;

import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.zk.base.biz.IBaseMediaFileBiz;
import com.zk.base.dao.IBaseMediaFileDao;
import com.zk.base.entity.BaseMediaFile;
import com.zk.common.biz.generic.BaseBiz;

/**
 * Services of the media files.
 */
@Service
@Transactional
public class BaseMediaFileBiz extends BaseBiz<BaseMediaFile, IBaseMediaFileDao> implements IBaseMediaFileBiz {

    @Override
    public BaseMediaFile getBaseMediaFile(BaseMediaFile mediaFile, String fileOpType, String fileId) {
        if ("upload".equals(fileOpType)) {
            // An upload counts only when the file has a non-blank name. Otherwise the method falls
            // through and returns null.
            if (mediaFile != null && StringUtils.isNotBlank(mediaFile.getName())) {
                dao.save(mediaFile);
                return mediaFile;
            }
        } else if ("select".equals(fileOpType)) {
            if (StringUtils.isNotBlank(fileId)) {
                // The id is trimmed and parsed as an Integer, so text that is not a number throws
                // NumberFormatException. Any other fileOpType, null included, returns null.
                return dao.get(Integer.valueOf(fileId.trim()));
            }
        }
        return null;
    }
}
