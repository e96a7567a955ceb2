package com.zk.base.biz;

import com.zk.base.entity.BaseMediaFile;
import com.zk.common.biz.generic.IBaseBiz;

/**
 * Services of the media files.
 */
public interface IBaseMediaFileBiz extends IBaseBiz<BaseMediaFile> {

    /**
     * The media file chosen on a form: with fileOpType "upload" the uploaded file (mediaFile),
     * stored first; with "select" the stored file with id fileId. null when none was chosen.
     */
    BaseMediaFile getBaseMediaFile(BaseMediaFile mediaFile, String fileOpType, String fileId);
}
