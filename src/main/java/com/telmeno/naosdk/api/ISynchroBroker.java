/*
 * Abstract file-transfer hook that downloads into a named file, optionally only if the file
 * changed since a date. It can also query a remote size and upload a file with parameters.
 */
package com.telmeno.naosdk.api;

import java.util.HashMap;

public abstract class ISynchroBroker {
    public abstract int getFile(String urlFile, String fileName);

    public abstract int getFileIfModified(String urlFile, String fileName, String date);

    public abstract long getFileSize(String uri);

    public abstract boolean sendFile(String filePath, String key, HashMap<String, String> params);
}
