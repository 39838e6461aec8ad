package com.db.utils;

public enum DBGenderType {

    /** 性别 未知 */
    DBGenderTypeUnkown,

    /** 性别 female */
    DBGenderTypeFemale,

    /** 性别 male */
    DBGenderTypeMale

}
