// Working replacement of OkGo's HttpParams, written from the app's callers: the files of a multipart request.
package com.lzy.okgo.model;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;

public class HttpParams {
    public final LinkedHashMap<String, List<File>> fileParamsMap = new LinkedHashMap<>();

    public void putFileParams(String key, List<File> files) {
        // Replaces the key's files; OkGo itself appends to them.
        fileParamsMap.put(key, files);
    }
}
