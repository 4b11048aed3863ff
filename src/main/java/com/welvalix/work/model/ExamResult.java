/*
 * Serializable exam outcome: score, explanation and result code with message, wrapped through
 * data.
 */
package com.welvalix.work.model;

import java.io.Serializable;

public class ExamResult  implements Serializable {
    public int score;
    public String explain;
    public int examineResultCode;
    public String examineResultMsg;// 考试结果提示


    public ExamResult data;
}
