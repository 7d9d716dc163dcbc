/*
 * data stays null when the reply has no list, so check it before iterating.
 */
package com.fenlanor.openui.beans;

import java.util.List;

/**
 * One page of key applications.
 */
public class RecordInfo {
    public List<RecordItemInfo> data;

    public List<RecordItemInfo> getData() {
        return data;
    }
}
