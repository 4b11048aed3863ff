/*
 * Exam question with id, title, option type and a list of options; data holds the question list.
 */
package com.welvalix.work.model;

import java.util.ArrayList;

public class Exam {

    public String id;
    public String title;

    public ArrayList<Bean> optionList;

    public String optType;

    public ArrayList<Exam> data;

    public class Bean{
        public String optionType;
        public String stemText;
    }

    /**
     * Prints data recursively; Bean has no toString, so options print as default object text.
     */
    @Override
    public String toString() {
        return "Exam{" +
                "data=" + data +
                ", id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", optionList=" + optionList +
                ", optType='" + optType + '\'' +
                '}';
    }
}
