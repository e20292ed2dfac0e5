/*
 * Holds an id, a content string and a search date, without the BaseVO sync fields.
 */
package com.nordenia.club.vo;

import com.nordenia.club.base.BaseInfo;

import java.io.Serializable;

public class SearchHis implements Serializable, Cloneable, BaseInfo {

    private static final long serialVersionUID = -185116920450664766L;

    public int id;// _ID
    public String content;
    public String searchDate;


}
