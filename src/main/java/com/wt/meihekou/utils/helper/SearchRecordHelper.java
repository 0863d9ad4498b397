/*
 * Keeps per-key lists of strings in SPUtils as JSON array text, oldest first and newest last, with
 * no duplicates. addSearchRecord reads the list, moves or appends the entry, then rewrites the
 * whole array. getResordList parses the stored text back, and clearSearchRecords deletes the key.
 */
package com.wt.meihekou.utils.helper;

import com.valtavia.library.utils.SPUtils;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;

public class SearchRecordHelper {
    /**
     * Holder is initialised on the first getInstance call, and JVM class initialisation makes that
     * creation happen once.
     */
    private static class Holder {
        private static SearchRecordHelper INSTANCE = new SearchRecordHelper();
    }
    
    public static SearchRecordHelper getInstance() {
        return Holder.INSTANCE;
    }
    
    public void addSearchRecord(String key, String time) {
        LinkedList<String> resordList = getResordList(key);
        int index = -1;
        boolean hasData = false;
        // The loop keeps the last match; since every add removes an earlier copy, lists written
        // here hold at most one.
        for (int i = 0; i < resordList.size(); i++) {
            if (resordList.get(i).equals(time)) {
                hasData = true;
                index = i;
            }
        }
        if (hasData) {
            // For example, adding "a" to ["a","b","c"] stores ["b","c","a"], moving the repeat to
            // the newest end.
            resordList.remove(index);
        }
        resordList.add(time);
        JSONArray jsonArray = new JSONArray();
        for (String string : resordList) {
            jsonArray.put(string);
        }
        // There is no size limit, so the stored array grows with every distinct entry.
        SPUtils.put(key, jsonArray.toString());
    }
    
    public void clearSearchRecords(String key) {
        SPUtils.remove(key);
    }
    
    public LinkedList<String> getResordList(String key) {
        LinkedList<String> strings = new LinkedList<>();
        String records = (String) SPUtils.get(key, "");
        // A missing key falls back to the "" default and yields an empty list.
        if (records.isEmpty()) {
            return strings;
        }
        try {
            JSONArray jsonArray = new JSONArray(records);
            for (int i = 0; i < jsonArray.length(); i++) {
                String string = jsonArray.getString(i);
                strings.add(string);
            }
        } catch (JSONException e) {
            // Unparseable text is logged, and the method returns what was collected before the
            // error, which is empty when the text is not a JSON array.
            e.printStackTrace();
        }
        return strings;
    }
}
