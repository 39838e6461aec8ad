/*
 * One car problem type, with an id and a name, that the user can pick.
 */
package com.norlario.bean;

import java.util.List;

/**
 * 车辆问题类型
 */
public class RentCarProblemFeedbackBean {
    private int id ;
    private String name ;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * 是否已选中: ids 中含有本类型的 id
     */
    public boolean isSelected(List<Integer> ids) {
        // A null list counts as nothing selected; contains boxes the int id, so an id of 3 matches
        // the Integer 3 in ids.
        return ids != null && ids.contains(id);
    }
}
