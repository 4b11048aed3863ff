/*
 * Insurance form: people count, remarks and a list of People with name, id card and phone, wrapped
 * through data.
 */
package com.welvalix.work.model;

import java.util.ArrayList;

public class InsuranceBean
{

    public class People
    {
        public String applicantName;
        public String applicantIdcard;
        public String applicantTel;
    }

    public String peopleCount;

    public ArrayList<People> list;

    public String remarks;

    public InsuranceBean data;

}
