/*
 * Skill list response whose entries plug into PopWindowBean through getName and getId, and whose
 * checked entries can be joined into one string.
 */
package com.welvalix.work.model;

import java.util.ArrayList;

/**
 * json返回的技能对象
 *
 */

public class SkillResp {

    /**
     * Maps skill_name and skill_id onto the PopWindowBean accessors; isChecked comes from that
     * parent.
     */
    public class SkillBean extends PopWindowBean{
        public String skill_id;//": "1",
        public String skill_name;//": "手机维修",
        public String cert_flag;//": "0",
        public String cert_name;//": "0",
        public String cert_path;//": null,
        public String url;
        public int loadState;

        @Override
        public String getName() {
            return skill_name;
        }

        @Override
        public String getId() {
            return skill_id;
        }
    }

    public ArrayList<SkillBean> data;


    /**
     * Joins the toString() of each checked skill with ';', e.g. two checked skills give "a;b"; no
     * checked skills give "".
     */
    public String getCheckedData(){
        StringBuilder sb = new StringBuilder();
        // data must be non-null here, otherwise the loop throws NullPointerException.
        for (SkillBean skillBean : data) {
            if (skillBean.isChecked) {
                sb.append(skillBean.toString() + ";");
            }
        }
        // Removes the ';' left after the last appended skill.
        if (sb.length() > 1) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

}
