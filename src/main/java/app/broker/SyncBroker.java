/*
 * Moves files over HTTP through the injected HttpHelper. sendFile flattens its parameters into a
 * key, value, key, value list, then uploads a regular file as is or first zips a directory into a
 * sibling .zip file. uploadToS3 performs the upload and deletes the uploaded local file once the
 * response checks out. The download methods return the HTTP status, or 0 when HttpHelper gives no
 * response, and close the response either way; getFileSize delegates directly.
 */
package app.broker;

import com.telmeno.helpers.HttpHelper;
import com.telmeno.helpers.Log;
import com.telmeno.naosdk.api.ISynchroBroker;

import app.common.util.PermissionUtils;
import app.device.net.ZipUtils;

import okhttp3.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipOutputStream;

public class SyncBroker extends ISynchroBroker {

    public HttpHelper httpHelper = null;
    public final String tag = SyncBroker.class.getSimpleName();

    public SyncBroker(HttpHelper httpHelper) {
        this.httpHelper = httpHelper;
    }


    public final boolean uploadToS3(String filePath, String key, ArrayList<String> params) {

        String reason = null;

        String[] arrParams = params.toArray(new String[params.size()]);
        Response resp = httpHelper.uploadFile(filePath, key, arrParams);

        // Read before the check so the failure log can give the server's reason.
        reason = resp.message();

        if (HttpHelper.checkHttpResponse(resp)) {
            Log.alwaysWarn(tag, "Upload to S3: success " + filePath);

            try {
                File file = new File(filePath);
                // When sendFile zipped a directory, this deletes only the zip; the directory
                // itself stays.
                if (!PermissionUtils.deleteFile(file)) {
                    Log.alwaysWarn(tag, "Cannot delete file: " + filePath);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;

        } else {
            Log.alwaysWarn(tag, "Upload to S3: fails " + filePath + " - " + reason);
            return false;
        }
    }

    @Override
    public int getFile(String urlFile, String fileName) {
        Response resp = this.httpHelper.downloadFile(urlFile, fileName, "");
        // 0 marks a missing response and cannot collide with a real HTTP status.
        int code = (resp != null) ? resp.code() : 0;
        if (resp != null)
            resp.close();
        return code;
    }

    @Override
    public int getFileIfModified(String urlFile, String fileName, String date) {
        Response resp = this.httpHelper.downloadFile(urlFile, fileName, date);
        int code = (resp != null) ? resp.code() : 0;
        if (resp != null)
            resp.close();
        return code;
    }

    @Override
    public long getFileSize(String uri) {
        return this.httpHelper.getFileSize(uri);
    }

    @Override
    public boolean sendFile(String filePath, String key, HashMap<String, String> params) {
        ArrayList<String> par = new ArrayList<String>();
        String paramsToLog = "";
        String toZip = null;

        // Pairs keep key-then-value order, e.g. {mode=fast} becomes [mode, fast]; the order
        // between pairs follows HashMap iteration.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            par.add(entry.getKey());
            par.add(entry.getValue());
            paramsToLog += "Params: " + entry.getKey() + " - " + entry.getValue() + "\n";
        }

        Log.restricted(tag, "Send file >> src: " + filePath + ", dest: " + key + " - \n" + paramsToLog);

        File file = new File(filePath);
        // send file
        if (file.exists() && file.isFile()) {
            return uploadToS3(filePath, key, par);
        }
        // auto-zip
        else if (file.exists() && file.isDirectory()) {
            // The archive sits next to the directory, e.g. /sd/logs becomes /sd/logs.zip, and
            // FileOutputStream overwrites any file already at that path.
            String fileName = filePath + ".zip";
            try (FileOutputStream dest = new FileOutputStream(fileName);
                 ZipOutputStream out = new ZipOutputStream(dest)) {
                ZipUtils.addDirectoryToZip("", filePath, out);
                out.flush();
                out.close();
                toZip = fileName;
            } catch (Exception e) {
                e.printStackTrace();
                // A failed zip is removed and toZip stays null, which leads to the error branch
                // below.
                new File(fileName).delete();
            }

            // upload
            if (toZip != null) {
                return uploadToS3(toZip, key, par);
            } else {
                String msg = "Unable to find file to send";
                Log.alwaysError(tag, msg);
                return false;
            }
        }

		// A path that is neither a file nor a directory, including one that does not exist,
		// returns false without a log line.
		return false;
	}
}
