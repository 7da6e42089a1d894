package com.cyrotia.mtg.model.misc;

/** One answer of a user's votes: a rate (q) or a free text (t) for a question. */
public class UserVote {

    private String questionId;
    private VOTE_TYPE type;
    private Integer rate;
    private String text;

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public VOTE_TYPE getType() {
        return type;
    }

    public void setType(VOTE_TYPE type) {
        this.type = type;
    }

    public Integer getRate() {
        return rate;
    }

    public void setRate(Integer rate) {
        this.rate = rate;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public static enum VOTE_TYPE {
        q, t
    }

}
