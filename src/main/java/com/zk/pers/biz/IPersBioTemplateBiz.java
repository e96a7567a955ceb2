package com.zk.pers.biz;

import com.zk.common.biz.generic.IBaseBiz;
import com.zk.pers.entity.PersBioTemplate;

/**
 * Services of the biometric templates of the personnel module: lookup and storage of the
 * templates that devices upload.
 */
public interface IPersBioTemplateBiz extends IBaseBiz<PersBioTemplate> {

    /** The finger vein template (bioType) of the person with this pin, finger and index; or null. */
    PersBioTemplate checkPersonFvTemplateIsExit(String pin, String fingerId, String fvIdIndex, short bioType);

    /** Stores a finger vein template; false when no person has this pin. */
    boolean addPersonFvTemplate(String pin, String fingerId, String fvIdIndex, String template, String duress);

    /** The face template (bioType) of the person with this pin, face number and index; or null. */
    PersBioTemplate checkPersonFaceTemplateIsExist(String pin, String faceId, String faceIdIndex, short bioType);

    /** Stores a face template; false when no person has this pin. */
    boolean addPersonFaceTemplate(String pin, String faceId, String faceIdIndex, String template);

    /** The template of the given type and version of the person, template number and index; or null. */
    PersBioTemplate checkPersonBiodataTemplateIsExist(String pin, String templateNo, String templateIndex,
            short bioType, String version);

    /**
     * Stores the first (index 0) template of the given type, number and version of the person,
     * replacing the one stored before; false when no person has this pin.
     */
    boolean addPersonBiodataTemplate(String pin, String templateNo, short bioType, String version, String template);
}
