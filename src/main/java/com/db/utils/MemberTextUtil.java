/*
 * Builds display strings and id collections from lists of selected group-chat members. It produces
 * a group name from up to three nicknames, a JSON array or plain list of user ids for invitations,
 * and the Chinese prompt texts shown after inviting or removing members. Methods that involve the
 * current user read it through AppUtils on every call, so they expect a logged-in user. The only
 * state kept is the lazily created shared instance.
 */
package com.db.utils;

import com.db.bean.DBMember;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class MemberTextUtil {
    private static MemberTextUtil instance ;
    /**
     * Creates the shared instance on the first call and returns the same object on later calls.
     */
    public static MemberTextUtil getInstance(){
        if (instance == null){
            instance = new MemberTextUtil();
        }
        return instance;
    }

    /**
     * 根据已选择的成员生成群聊名称
     * @param selected
     *            已选择的成员
     * @return 群聊名称
     */
    public String getGroupNames(List<DBMember> selected) {
        String result;
        // With a null or empty selection the name falls back to the current user's nickname alone.
        if (selected == null || selected.size() == 0) {
            result = AppUtils.getInstance().getCurrentUser().getUser_nickname();
        }else{
            StringBuffer sb = new StringBuffer();
            int size = selected.size();
            // The current user's nickname leads only when two or more members are picked: [A, B]
            // gives "Me、A、B", while a single [A] gives just "A".
            if (size > 1) {
                sb.append(AppUtils.getInstance().getCurrentUser().getUser_nickname() + "、");
            }
            // Always true here, because the empty case was handled above.
            if (size > 0) {
                switch (size) {
                    case 1:
                        sb.append(selected.get(0).getNickName());
                        break;
                    case 2:
                        sb.append(selected.get(0).getNickName()).append("、")
                                .append(selected.get(1).getNickName());
                        break;
                    case 3:
                        sb.append(selected.get(0).getNickName()).append("、")
                                .append(selected.get(1).getNickName()).append("、")
                                .append(selected.get(2).getNickName());
                        break;
                    // Four or more members show only the first three followed by "....", so [A, B,
                    // C, D] becomes "Me、A、B、C....".
                    default:
                        sb.append(selected.get(0).getNickName()).append("、")
                                .append(selected.get(1).getNickName()).append("、")
                                .append(selected.get(2).getNickName()).append("....");
                        break;
                }
            }
            result = sb.toString();
        }

        return result;
    }

    /**
     * 邀请好友加群
     * @param selected
     *            已选择的成员
     * @param includeSelf 是否包含当前用户
     * @return 返回需要邀请的成员Id
     */
    public  String getUserIdsJson(List<DBMember> selected,boolean includeSelf) {
        String result = "";
        List<String> temp = new ArrayList<>();
        // With includeSelf set, the current user's id comes first, so members ["u1","u2"] and self
        // "me" serialize as ["me","u1","u2"]; selected must be non-null for the loop below.
        if (includeSelf) {
            temp.add(AppUtils.getInstance().getCurrentUser().getUser_userid());
        }
        for (DBMember dbMember : selected) {
            temp.add(dbMember.getUsreId());
        }
        result = new JSONArray(temp).toString();
        return result;
    }

    /**
     * 获取邀请文字
     * @param includeSelf   是否选择自己
     * @param members 被邀请的成员
     * @return 邀请文字
     */
    public  String getInviteText(boolean includeSelf ,List<DBMember> members){
        String result ="";
        // Text is built only when the list holds more members than the self slot needs: at least
        // one without includeSelf, at least two with it; otherwise "" is returned. Every member in
        // the list is named, so [A, B] gives "你邀请A、B加入群聊".
        if (members!=null&&members.size()>(includeSelf?1:0)){
            if (members.size()>(includeSelf?1:0)){
                StringBuffer stringBuffer = new StringBuffer();
                stringBuffer.append("你邀请");
                for (int index = 0;index<members.size();index++){
                    stringBuffer.append(members.get(index).getNickName());
                    // The last nickname is followed by the closing phrase; all the others are
                    // followed by a separator.
                    stringBuffer.append(index==members.size()-1?"加入群聊":"、");
                }
                result= stringBuffer.toString();
            }else{
                result=members.get(0).getNickName();
            }
        }
        return result;
    }

    /**
     * 获取邀请成员的id集合
     * @param members 成员
     * @return 成员id集合
     */
    public  List<String> getUserIds(List<DBMember> members){
        // Ids are collected in list order; members must be non-null.
        List<String> ids = new ArrayList<>();
        for (DBMember dbMember:members){
            ids.add(dbMember.getUsreId());
        }
        return ids;
    }

    /**
     * 移除群聊时提示
     * @param members 被移除的成员
     * @return 提示文字
     */
    public  String getRemoveText(List<DBMember> members){
        StringBuffer result = new StringBuffer();
        result.append("你将");
        // Separators go between names only, so [A, B] yields "你将A、B移除了群聊"; an empty list still
        // yields the fixed prefix and suffix.
        for (int index = 0;index<members.size();index++){
            result.append(members.get(index).getNickName());
            result.append(members.size()-1==index?"":"、");
        }
        result.append("移除了群聊");
        return result.toString();
    }
}
