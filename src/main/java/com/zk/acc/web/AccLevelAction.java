/*
 * Serves web requests for access levels, each of which links a set of doors and a set of persons.
 * It lists levels with optional id filters, creates and updates them, deletes them, adds and
 * removes doors, and builds the editor pages and counts. Most handlers read raw request
 * parameters, delegate to the level biz and write a result to the response, then return null;
 * getById and filterLevelDoor set request attributes and return a view name instead. The
 * request-bound accLevel field is shared by getAll, edit and isExist.
 */
package com.zk.acc.web;

import com.zk.acc.biz.IAccDoorBiz;
import com.zk.acc.biz.IAccLevelBiz;
import com.zk.acc.entity.AccDoor;
import com.zk.acc.entity.AccLevel;
import com.zk.acc.util.AccConstUtil;
import com.zk.base.biz.IBaseAreaBiz;
import com.zk.base.util.BaseStringUtil;
import com.zk.bll.web.LevelAction;
import com.zk.common.aop.annotation.LogDB;
import com.zk.common.aop.annotation.LogDBItem;
import com.zk.common.aop.annotation.LogProp;
import com.zk.common.aop.annotation.LogRequest;
import com.zk.common.aop.annotation.RepeatSubmitLimit;
import com.zk.common.util.ExportUtil;
import com.zk.common.util.SQLUtil;
import com.zk.common.util.Validator;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

/**
 * 门禁权限组web层类
 * <p>权限组信息的增、删、改、查操作</p>
 * @see com.zk.acc.entity.AccLevel
 */
@Controller
@Scope("prototype")
public class AccLevelAction extends LevelAction<AccLevel, IAccLevelBiz> {

    /**
     * Used by addDoor to expand the chosen door ids and by filterLevelDoor to get door ids by
     * area.
     */
    @Autowired
    private IAccDoorBiz accDoorBiz;

    /**
     * Used only in filterLevelDoor to collect the level's child area ids.
     */
    @Autowired
    private IBaseAreaBiz baseAreaBiz;

    /**
     * Bound from accLevel.* request parameters through the getter and setter; it starts as an
     * empty object, so getAll and isExist always receive a non-null entity.
     */
    private AccLevel accLevel = new AccLevel();

    /**
     * 重写crudAction中的getAll方法
     * @return
     */
    @Override
    public String getAll() {
        // ID列表会直接拼接到HQL中，仅接受数字ID列表，防止HQL注入
        String filterPersonIds = request.getParameter("filterIds");
        // The id list is concatenated into HQL only when it consists entirely of digits, commas,
        // whitespace and hyphens. For example, "3,7,12" adds "and e.id not in(3,7,12)", while any
        // other value, including an empty one, is dropped and no exclusion is applied.
        if (filterPersonIds != null && filterPersonIds.matches("[\\d,\\s-]+")) {
            pager.putConnectHql(" and e.id not in(" + filterPersonIds + ")");
        }
        String personIds = request.getParameter("findEmpIds");
        // The include list follows the same rule; a blank or non-matching value leaves the listing
        // unrestricted by id.
        if (personIds != null && !"".equals(personIds) && personIds.matches("[\\d,\\s-]+")) {
            pager.putConnectHql(" and e.id in(" + personIds + ")");
        }
        // The inherited getAll works on the inherited entity, so the bound level is copied there
        // first; the inherited return value is discarded.
        entity = accLevel;
        super.getAll();
        return null;
    }

    /**
     * 编辑权限组，在权限组编辑器已经显示的状态下点击确定调用，
     * 通过参数带过来的权限组来新增或更新权限组信息
     * @see AccLevel
     * @return update 如果参数中包含主键属性，则更新权限组信息，否则增加一个新权限组
     */
    @LogRequest(requestParams = {"accLevel.name", "accLevel.accDoorSet", "accLevel.accPersonSet"})
    public String edit() {
        // A non-blank changeLevel makes the level's time segments sync after the save.
        String changeLevel = request.getParameter("changeLevel");
        // On update, the door and person sets are taken from the stored level, so merge keeps the
        // existing memberships whatever sets were bound from the form; membership changes go
        // through addDoor and delDoor instead.
        if (accLevel.getId() != null) {
            AccLevel oldLevel = biz.get(accLevel.getId());
            accLevel.setAccDoorSet(oldLevel.getAccDoorSet());
            accLevel.setAccPersonSet(oldLevel.getAccPersonSet());
        }
        // The merged instance replaces the field, so a newly created level has its generated id
        // for the sync call and the response.
        accLevel = biz.merge(accLevel);
        if (!StringUtils.isBlank(changeLevel)) {
            biz.syncTimeSegLevelToDev(accLevel.getId().toString());
        }
        // The saved level's id is returned to the client so the page can continue editing it.
        writerRetData(retStr, msgStr, accLevel.getId());
        return null;
    }

    /**
     * 删除权限组，并下发到所有相关控制器，在门禁权限组页面列表的触发的删除操作
     * @see AccLevel
     * @return delete 删除权限组信息
     */
    @LogDB(items = @LogDBItem(idsNameInReq = "leftIds", entityClass = "AccLevel", entityFields = "name"))
    public String del() {
        // The raw leftIds string goes to immeDelLevel unchanged; @LogDB reads the same parameter
        // to log the deleted names.
        String levelIds = request.getParameter("leftIds");
        biz.immeDelLevel(levelIds);
        writerRetResult(retStr, msgStr);
        return null;
    }

    /**
     * 给权限组增加门，在门禁权限组编辑时增加门，并下发到相关控制机
     * @return update 权限组包含的门信息
     */
    @LogDB(items = {
            @LogDBItem(idsNameInReq = "doorIds", entityClass = "AccDoor", entityFields = "name"),
            @LogDBItem(idsNameInReq = "levelId", entityClass = "AccLevel", entityFields = "name")
    })
    @RepeatSubmitLimit
    public String addDoor() {
        String levelId = request.getParameter("levelId");
        String doors = request.getParameter("doorIds");
        // With no door ids nothing is changed, but a result is still written.
        if (Validator.isNotNull(doors)) {

            //通过doorIds获取全部与其接设备相同的门并合并到原doorIds上
            List<Integer> asWGReaderDoorIdList = accDoorBiz.getDoorIdsAsWGReaderByDoorId(BaseStringUtil.stringToList(doors));
            // The ids returned by getDoorIdsAsWGReaderByDoorId are appended, e.g. doors "4,5" with
            // lookup [9] become "4,5,9"; duplicates are not filtered here.
            if (Validator.isNotNull(asWGReaderDoorIdList)) {
                doors += "," + BaseStringUtil.join(asWGReaderDoorIdList, ",");
            }

            String tempChangeLevel = request.getParameter("changeLevel");
            // Any non-null changeLevel value sets the flag, including an empty string.
            boolean changeLevel = Validator.isNotNull(tempChangeLevel);
            // Membership is recorded first, then immeAddLevelDoor receives the same expanded list.
            biz.addLevelByParamIds(doors, levelId, "door");
            biz.immeAddLevelDoor(levelId, doors, changeLevel);
        }
        writerRetResult(retStr, msgStr);
        return null;
    }

    /**
     * 删除权限组下属的门，并下发到相关的控制机，在门禁权限组页面把权限组的门删除时触发
     * @return update 更新门禁权限组，然后下发到相关的控制机
     */
    @LogDB(items = {
            @LogDBItem(idsNameInReq = "doorIds", entityClass = "AccDoor", entityFields = "name"),
            @LogDBItem(idsNameInReq = "objId", entityClass = "AccLevel", entityFields = "name")
    })
    @RepeatSubmitLimit
    public String delDoor() {
        // The level id comes from objId here, not levelId as in addDoor; both ids must be
        // non-blank for any change to happen, and a non-numeric objId throws
        // NumberFormatException.
        String levelId = request.getParameter("objId");
        String doorIds = request.getParameter("doorIds");
        if (StringUtils.isNotBlank(levelId) && StringUtils.isNotBlank(doorIds)) {

            //通过doorIds获取全部与起接设备相同的门并合并到原doorIds上
            List<Integer> asWGReaderDoorIdList = biz.getDoorIdsAsWGReaderByDoorIdAndLevelId(BaseStringUtil.stringToList(doorIds), Integer.parseInt(levelId));
            // The expansion is scoped to this level through the level biz rather than the door
            // biz.
            if(Validator.isNotNull(asWGReaderDoorIdList)){
                doorIds += "," + BaseStringUtil.join(asWGReaderDoorIdList, ",");
            }

            biz.immeDelLevelDoor(levelId, doorIds);
        }
        writerRetResult(retStr, msgStr);
        return null;
    }

    /**
     * 获取门禁权限组的信息，传递门禁权限组的id，在门禁权限组列表中双击编辑时触发
     * @return editPage 返回到门禁权限组编辑页面，并附带门禁权限组的信息
     */
    public String getById() {
        String id = request.getParameter("id");
        // Without an id, the editor page opens with no level attributes, which is the create form.
        if (id != null) {
            int levelId = Integer.parseInt(id);
            AccLevel tempAccLevel = biz.get(levelId);
            request.setAttribute("personCount", biz.getLevelPersonCount(levelId));
            request.setAttribute("doorCount", biz.getLevelDoorCount(levelId));
            request.setAttribute("tempAccLevel", tempAccLevel);
            request.setAttribute("editPage", true);
        }
        return "editPage";
    }

    /**
     * Writes true when the name is free, because the biz result is inverted. If a name parameter
     * is present and equals the bound name ignoring case, the biz is not queried and isExist keeps
     * its current value.
     */
    public String isExist() {
        if (request.getParameter("name") != null) {
            if (!accLevel.getName().toLowerCase().equals(request.getParameter("name").toLowerCase())) {
                isExist = !biz.isExist(accLevel);
            }
        } else {
            isExist = !biz.isExist(accLevel);
        }
        writerRetResult(isExist);
        return null;
    }

    public String personCount() {
        String id = request.getParameter("id");
        // A missing or non-numeric id throws NumberFormatException.
        writerRetData(retStr, msgStr, biz.getLevelPersonCount(Integer.parseInt(id)));
        return null;
    }

    /**
     * Builds the door ids to exclude from the door picker: the doors getFilterIdByArea returns for
     * the level's area and its child areas, plus the doors already in the level.
     */
    public String filterLevelDoor() {
        String id = request.getParameter("id");
        request.setAttribute("levelId", id);
        AccLevel accLevel = biz.get(Integer.parseInt(id));
        Set<AccDoor> listDoor = accLevel.getAccDoorSet();
        // The buffer starts with the level's own area id, and the buffer returned by
        // getAllChildAreaIds is what goes to the door lookup.
        StringBuffer filterAreaId = new StringBuffer(accLevel.getBaseArea().getId().toString());
        filterAreaId = baseAreaBiz.getAllChildAreaIds(filterAreaId, accLevel.getBaseArea());
        String filterDoorIds = accDoorBiz.getFilterIdByArea(filterAreaId.toString());
        if (listDoor.size() > 0) {
            for (AccDoor accDoor : listDoor) {
                filterDoorIds += "," + accDoor.getId();
            }
            // Strips the leading comma that appears when the area lookup returned an empty string,
            // e.g. "" plus ",4,5" gives "4,5".
            filterDoorIds = filterDoorIds.startsWith(",") ? filterDoorIds.substring(1, filterDoorIds.length()) : filterDoorIds;
        }
        // With no ids at all, AccConstUtil.FILTER_PERSON_IDS is used in place of the list.
        request.setAttribute("filterDoorIds", StringUtils.isNotBlank(filterDoorIds) ? filterDoorIds : AccConstUtil.FILTER_PERSON_IDS);
        request.setAttribute("personCount", biz.getLevelPersonCount(Integer.parseInt(id)));
        return "door";
    }

    /**
     * 判断选择的权限组是否为总控权限组
     *
     * @return
     */
    public String isMasterLevel() {
        boolean isMasterLevel = false;
        // idsArr is inherited request state; the result is true when the lookup returns at least
        // one level.
        List<AccLevel> levelList = this.biz.getLevelByLevelTypeAndId(idsArr);
        if (levelList.size() > 0) {
            isMasterLevel = true;
        }
        printWriter(isMasterLevel);
        return null;
    }

    /**
     * 通过权限组ID获取权限组下面的人数
     *
     * @param value
     * @param request
     * @return
     */
    public String convertAccLevelPersonCount(Object value, HttpServletRequest request) {
        String filterDept = request.getParameter("filterDept");
        // The count row is returned as text; filterDept narrows which persons are counted.
        List<?> list = biz.getPersonCount((short) 0, value, (short) 0, filterDept);
        return list.get(0).toString();
    }

    /**
     * 获取门禁权限组下现有的组中门的个数
     *
     * @param value
     * @param request
     * @return
     */
    public String getGroupDoorCount(Object value, HttpServletRequest request) {
        String filterDevice = request.getParameter("filterDevice");
        // filterDevice is passed through to narrow the door count.
        return biz.getGroupDoorCount(value, filterDevice);
    }

    /**
     * 导出门禁权限组树状表格中权限组范围方法
     *
     * @return
     * @throws Exception
     */
    @LogProp
    public String export() throws Exception {
        // 获取前台传过来的限制条件
        String queryConditions = request.getParameter("queryConditions");
        // The id is parsed and turned back into a string, so only an integer is formatted into the
        // HQL; a non-numeric value throws NumberFormatException.
        String levelId = request.getParameter("searchObjectId");
        // 根据hql编号从配置文件中取出对应的hql语句
        String hql = String.format(SQLUtil.getHQL("acc.doorBiz.getDoorByLevelId"), String.valueOf(Integer.parseInt(levelId)));
        //解析限制条件并拼接到相应的hql语句中
        hql = ExportUtil.packageHQL(queryConditions, new ArrayList(), hql);
        //去掉hql语句中order by 后面的排序语句
        hql = StringUtils.substringBefore(hql, "order by");
        // The HQL, stripped of its ordering and carrying the parsed conditions, is run to get the
        // doors to export.
        List<AccDoor> dataSourceList = this.getDataSource(hql);
        return this.exportNew(dataSourceList, null, null, null);
    }

    /**
     * 获取权限组下人数,如果权限组下人数小于5000，那么可以设置权限组时间段
     */
    public void checkLevelPersonCount() {
        String levelId = request.getParameter("levelId");
        if (StringUtils.isNotBlank(levelId)) {
            Long personCount = this.biz.getPersonCountByLevelId(Integer.parseInt(levelId));
            // Writes true only when the count is above 5000; exactly 5000 gives false, as does a
            // blank levelId.
            writerRetResult(personCount > 5000);
        } else {
            writerRetResult(false);
        }
    }

    public AccLevel getAccLevel() {
        return accLevel;
    }

    public void setAccLevel(AccLevel accLevel) {
        this.accLevel = accLevel;
    }
}
