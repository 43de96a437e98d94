/*
 * Downloads a file with the system DownloadManager into the public apk folder, and when the
 * matching completion broadcast arrives, opens the file with the package installer. Descargar must
 * run first, because it sets downloadManager and downloadId. The receiver must also be registered
 * with intentFilter to hear ACTION_DOWNLOAD_COMPLETE.
 */
package com.dalvonex.appmovil.updateapp;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;

import java.io.File;

public class UpdateReceiver extends BroadcastReceiver {

    public Context contextApk;

    /**
     * Id returned by enqueue; completion broadcasts carrying any other id are ignored.
     */
    public long downloadId;
    public DownloadManager downloadManager;
    public IntentFilter intentFilter;
    public Activity activity;


    public UpdateReceiver(Activity activity) {
        this.activity = activity;
        this.contextApk = activity;
        intentFilter = new IntentFilter();
        intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
    }


    public void Descargar() {
        String DownloadUrl = "";

        downloadManager = (DownloadManager) contextApk.getSystemService(Context.DOWNLOAD_SERVICE);

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(DownloadUrl));
        String nombreApp = URLUtil.guessFileName(DownloadUrl, null, MimeTypeMap.getFileExtensionFromUrl(DownloadUrl));

        // The apk folder under external storage is created if missing before DownloadManager is
        // told to write there.
        File direct = new File(Environment.getExternalStorageDirectory(), "apk");

        if (!direct.exists()) {
            direct.mkdirs();
        }

        request.setDestinationInExternalPublicDir("/apk", nombreApp);

        tolog(request.setDestinationInExternalPublicDir("/apk", nombreApp).toString());

        // enqueue returns at once; the download runs in the system service and its completion
        // arrives through onReceive.
        downloadId = downloadManager.enqueue(request);


    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        tolog(action);
        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
            long ideReferencia = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
            if (ideReferencia != downloadId) {
                return;
            }

            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadId);

            // The row for this id gives the final status; the cursor is closed after the check
            // whatever the status, and the installer starts only for STATUS_SUCCESSFUL.
            Cursor cursor = downloadManager.query(query);

            if (cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                int status = cursor.getInt(columnIndex);

                if (DownloadManager.STATUS_SUCCESSFUL == status) {
                    String uri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));

                    // The local path is only logged; the installer gets the content URI from
                    // getUriForDownloadedFile, readable through the grant flag set below.
                    File file = new File(uri);

                    tolog(file.toString());

                    Intent installIntent = new Intent(Intent.ACTION_VIEW);

                    installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    // The package-archive MIME type makes the system installer handle the file, read through the download's content URI.
                    installIntent.setDataAndType(downloadManager.getUriForDownloadedFile(downloadId), "application/vnd.android.package-archive");

                    activity.startActivity(installIntent);


                    tolog("descarga ok ");


                }
            }
            cursor.close();
        }
    }

    public static void tolog(String s) {
    }
}
