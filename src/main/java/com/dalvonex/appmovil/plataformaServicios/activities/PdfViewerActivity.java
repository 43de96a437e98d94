/*
 * Shows a PDF on screen and lets the user save or download it, fetching the document either
 * through a prepared Retrofit call or from a plain URL. The static open* methods must run first:
 * they store the call, the save path or the file name in static fields, then start this activity
 * with a bundle of extras. onCreate reads those extras and picks a path. With a "contentpdf" URL,
 * RetrivePDFfromUrl streams the file into the viewer. Otherwise doServiceCallCommunication
 * enqueues the stored call, and buildPdf decodes the Base64 reply. Tapping the download icon then
 * runs downPDF for a URL, or savePdf for decoded content.
 */
package com.dalvonex.appmovil.plataformaServicios.activities;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.FileProvider;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.analitycs.Crashlytics;
import com.dalvonex.appmovil.api.CrmAPIv2;
import com.dalvonex.appmovil.api.FacturadorAPI;
import com.dalvonex.appmovil.api.FacturadorAPIv2;
import com.dalvonex.appmovil.model.ServiceResponse;
import com.dalvonex.appmovil.plataformaServicios.services.RestClient;
import com.dalvonex.appmovil.plataformaServicios.services.calls.BaseCallback;
import com.dalvonex.appmovil.plataformaServicios.utils.NavigationHandler;
import com.dalvonex.appmovil.plataformaServicios.utils.SessionData;
import com.dalvonex.appmovil.utils.Common_operations;
import com.github.barteksc.pdfviewer.PDFView;

import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Response;

public class PdfViewerActivity extends BaseActivity implements OnLoadCompleteListener, OnErrorListener
{
  private static final int MEGABYTE = 1048576;
  private static final String NAVIGABLE_KEY = "navigableKey";
  private static final String PARENT_MENU_OPTION = "parentMenuOptionKey";
  private static final String PDF_FILE_NAME_DEFAULT = "documento";
  private static final String PDF_FILE_NAME_EXTENSION = ".pdf";
  private static final String PDF_FILE_NAME_MULTIPLE_MOVEMENTS = "movimientos";
  private static final String PDF_FILE_PATH_BASE = "/BipAndDrive/";
  private static final String PDF_FILE_PATH_DOCUMENTS = "/BipAndDrive/condiciones/";
  private static final String PDF_FILE_PATH_INVOICES = "/BipAndDrive/facturas/";
  private static final String PDF_FILE_PATH_MOVEMENTS = "/BipAndDrive/movimientos/";
  private static final String PDF_FILE_PATH_PARKINGMETER_PREFIX = "Parkingmeter-";
  private static final String PDF_FILE_PATH_RECARGA_PREFIX = "Electromaps-";
  private static final String PDF_FILE_PATH_RESERVA_PK = "Reservas/";
  /**
   * Static state is written by the static openers before the activity exists and read later by the
   * instance, so it lives across launches until an opener overwrites it.
   */
  private static String downloadingPath;
  private static String namefile;
  private static String pdfContent;
  private static Call<?> serviceCall;
  private ImageView downloadImageView;
  /**
   * Set on a tap before savePdf runs, so a second tap cannot start another save while this flag is
   * still true.
   */
  private boolean downloadingFile = false;
  private ViewGroup noPdfLayout;
  private PDFView pdfView;
  private ProgressBar progressBar;
  /**
   * Non-empty only when the launch bundle carried "contentpdf"; onCreate and the click handler
   * both branch on it.
   */
  private String urlPdf;
  
  /**
   * Decodes the stored Base64 text and hands the bytes to the viewer; empty or null content does
   * nothing, leaving the current views as they are.
   */
  private void buildPdf()
  {
    if ((pdfContent != null) && (!pdfContent.isEmpty()))
    {
      // Text that is not valid Base64 makes decode throw
      // IllegalArgumentException.
      byte[] bytes = Base64.decode(pdfContent, Base64.DEFAULT);
      PDFView.Configurator configurator = this.pdfView.fromBytes(bytes);
      configurator.defaultPage(0);
      // Registering this activity as listener routes the outcome to loadComplete, which hides the
      // spinner, or to onError, which shows the error layout.
      configurator.onLoad(this);
      configurator.onError(this);
      configurator.load();
    }
  }
  
  private void doGetPdfFromService()
  {
    // The spinner is shown before the request starts, so it is visible for the whole round trip.
    setLoadingViewsVisibility(true);
    doServiceCallCommunication();
  }
  
  private void doServiceCallCommunication()
  {
    // A null call means no opener stored one, so the error layout is shown without any request
    // being made.
    if (serviceCall == null)
    {
      Crashlytics.log("PdfViewerActivity", "Error al generar el pdf. La llamada al servicio está vacía");
      Crashlytics.logException(new Throwable("No se ha podido generar el PDF: llamada al servicio vacía."));
      setErrorViewsVisibility(true);
      return;
    }
    // When isExecuted() reports true, the stored call is replaced by its clone() before enqueue() runs.
    // The replacement is kept in the static field for later uses.
    if (serviceCall.isExecuted())
    {
      StringBuilder builder = new StringBuilder();
      builder.append("Llamada al duplicada servicio ");
      builder.append(serviceCall.request().url());
      Crashlytics.log("PdfViewerActivity", builder.toString());
      Crashlytics.logException(new Throwable("Llamada duplicada al servicio. ¿Posible doble apertura de pantalla?"));
      serviceCall = serviceCall.clone();
    }
    ((Call<Object>) serviceCall).enqueue(new BaseCallback<Object>(this, 0, Collections.singletonList(500))
    {
      // Reached on transport failures such as no network, where no HTTP response exists.
      public void fail(Call<Object> call, Throwable error)
      {
        PdfViewerActivity.this.setErrorViewsVisibility(true);
      }
      
      public void informError(int code, String message)
      {
        // The base class handles the error report first, and the error views are shown after it.
        super.informError(code, message);
        PdfViewerActivity.this.setErrorViewsVisibility(true);
      }
      
      public void success(Call<Object> call, Response<Object> response)
      {
        // Only a response with no errorBody() and a true isSuccessful() is accepted. The body may be the Base64 text
        // itself or a ServiceResponse carrying it. Any other shape falls through to the error
        // view.
        if ((response.errorBody() == null) && (response.isSuccessful()))
        {
          Object body = response.body();
          if (body != null)
          {
            if ((body instanceof String))
            {
              pdfContent = ((String)body);
              buildPdf();
              return;
            }
            if ((body instanceof ServiceResponse))
            {
              ServiceResponse serviceResponse = (ServiceResponse)body;
              if ((!serviceResponse.isHayError()) && (serviceResponse.getRespuesta() != null))
              {
                // The answer field is cast straight to String, so a non-text value would throw
                // ClassCastException here.
                pdfContent = ((String)serviceResponse.getRespuesta());
                buildPdf();
                return;
              }
            }
          }
        }
        setErrorViewsVisibility(true);
      }
    });
  }
  
  /**
   * Hands a URL download to the system DownloadManager, which writes to the file built from the
   * static folder and name fields.
   */
  private void downPDF(String url)
  {
    // For example, downloadingPath "<external>/BipAndDrive/Reservas/" and namefile "ticket" give
    // "<external>/BipAndDrive/Reservas/ticket.pdf".
    final File file = new File(downloadingPath + namefile + PDF_FILE_NAME_EXTENSION);
    file.getParentFile().mkdirs();
    try
    {
      // The file and its parent folders are created before enqueueing; a failure here is only
      // printed and the download is still requested.
      file.createNewFile();
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    DownloadManager downloadManager = (DownloadManager)getSystemService(Context.DOWNLOAD_SERVICE);
    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
    request.setDestinationUri(Uri.fromFile(file));
    request.setTitle(namefile);
    registerReceiver(new BroadcastReceiver()
    {
      public void onReceive(Context context, Intent intent)
      {
        // The receiver unregisters itself on the first completion broadcast it gets, so it runs
        // once per downPDF call.
        PdfViewerActivity.this.unregisterReceiver(this);
        if (file.exists()) {
          Objects.requireNonNull(pdfView);
        }
      }
    }, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    // enqueue returns at once; the download proceeds in the system service even if this activity
    // closes.
    downloadManager.enqueue(request);
    Toast.makeText(this, "Download started", Toast.LENGTH_SHORT).show();
  }
  
  /**
   * Builds a path under external storage as root + folder + name, an optional "_yyyyMMdd_HHmmss"
   * stamp, and ".pdf". For example, ("/BipAndDrive/facturas/", "123", false) gives
   * "<external>/BipAndDrive/facturas/123.pdf".
   */
  public static String getCompletePath(String folder, String fileName, boolean addTimestamp)
  {
    StringBuilder builder = new StringBuilder(Environment.getExternalStorageDirectory().toString());
    builder.append(folder);
    builder.append(fileName);
    if (addTimestamp) {
      builder.append(new SimpleDateFormat("_yyyyMMdd_HHmmss").format(new Date()));
    }
    builder.append(PDF_FILE_NAME_EXTENSION);
    return builder.toString();
  }
  
  private static String getDocumentSavingPath(String fileName)
  {
    return getCompletePath(PDF_FILE_PATH_DOCUMENTS, fileName, false);
  }
  
  /**
   * A null intent or null extras are treated as an empty bundle, so every lookup below falls back
   * to its default.
   */
  private void getExtrasInfo(Intent intent)
  {
    Bundle extras;
    if (intent != null) {
      extras = intent.getExtras();
    } else {
      extras = new Bundle();
    }
    if (extras == null) {
      extras = new Bundle();
    }
    // Defaults to true, so the bottom menu is hidden only when an opener passes false, as
    // openDocument and openDocumentFromMenu do.
    changeBottomMenuVisibility(extras.getBoolean(NAVIGABLE_KEY, true));
    if (extras.containsKey("contentpdf")) {
      this.urlPdf = extras.getString("contentpdf");
    }
    if (extras.containsKey(PARENT_MENU_OPTION)) {
      // The parent menu option travels as a Serializable. Without the key, it is reset to null.
      selectedMenuOption = ((BaseActivity.MenuOptions)extras.getSerializable(PARENT_MENU_OPTION));
    } else {
      selectedMenuOption = null;
    }
  }
  
  public static String getInvoiceSavingPath(String fileName)
  {
    return getCompletePath(PDF_FILE_PATH_INVOICES, fileName, false);
  }
  
  /**
   * One id names the file after that id. Two or more ids, or an empty list, use "movimientos" plus
   * a timestamp, so repeated multi-movement saves get distinct names.
   */
  public static String getMovementsSavingPath(List<String> movementIds)
  {
    if (movementIds.size() == 1) {
      return getCompletePath(PDF_FILE_PATH_MOVEMENTS, movementIds.get(0), false);
    }
    return getCompletePath(PDF_FILE_PATH_MOVEMENTS, PDF_FILE_NAME_MULTIPLE_MOVEMENTS, true);
  }
  
  public static String getParkingmeterSavingPath(String fileName)
  {
    // For example, fileName "77" gives "<external>/BipAndDrive/movimientos/Parkingmeter-77.pdf",
    // in the same folder as the movement files.
    return getCompletePath(PDF_FILE_PATH_MOVEMENTS, PDF_FILE_PATH_PARKINGMETER_PREFIX + fileName, false);
  }
  
  public static String getRecargaElectricaSavingPath(String fileName)
  {
    return getCompletePath(PDF_FILE_PATH_MOVEMENTS, PDF_FILE_PATH_RECARGA_PREFIX + fileName, false);
  }
  
  /**
   * Returns the reservations folder path ending in "/"; downPDF appends namefile and ".pdf" to it.
   */
  private static String getReservaPkSavingPath(String fileName)
  {
    StringBuilder builder = new StringBuilder(Environment.getExternalStorageDirectory().toString());
    builder.append(PDF_FILE_PATH_BASE);
    builder.append(PDF_FILE_PATH_RESERVA_PK);
    return builder.toString();
  }
  
  /**
   * Stores a call that the caller has already built, plus the path savePdf will later write to.
   */
  public static void openCall(Activity activity, Call<?> call, String savingPath)
  {
    serviceCall = call;
    downloadingPath = savingPath;
    Bundle bundle = new Bundle();
    if ((activity instanceof BaseActivity)) {
      bundle.putSerializable(PARENT_MENU_OPTION, ((BaseActivity)activity).selectedMenuOption);
    }
    NavigationHandler.startActivityAnimated(activity, PdfViewerActivity.class, bundle);
  }
  
  /**
   * Builds a CRM document request with the session token and language. It opens without the bottom
   * menu and with no parent menu option.
   */
  public static void openDocument(Activity activity, String documentId, String documentName)
  {
    SessionData sessionData = SessionData.getInstance(activity);
    downloadingPath = getDocumentSavingPath(documentName);
    serviceCall = ((CrmAPIv2)RestClient.get(RestClient.RestClientType.CRM_V2)).getDocumentPDF(sessionData.getToken(), sessionData.getLanguage(), documentId, documentName);
    Bundle bundle = new Bundle();
    bundle.putSerializable(PARENT_MENU_OPTION, null);
    bundle.putBoolean(NAVIGABLE_KEY, false);
    NavigationHandler.startActivityAnimated(activity, PdfViewerActivity.class, bundle);
  }
  
  /**
   * Same setup as openDocument, but it starts the activity directly with a scene-transition
   * animation instead of going through NavigationHandler.
   */
  public static void openDocumentFromMenu(Activity activity, String documentId, String documentName)
  {
    SessionData sessionData = SessionData.getInstance(activity);
    downloadingPath = getDocumentSavingPath(documentName);
    serviceCall = ((CrmAPIv2)RestClient.get(RestClient.RestClientType.CRM_V2)).getDocumentPDF(sessionData.getToken(), sessionData.getLanguage(), documentId, documentName);
    Bundle bundle = new Bundle();
    bundle.putSerializable(PARENT_MENU_OPTION, null);
    bundle.putBoolean(NAVIGABLE_KEY, false);
    Intent intent = new Intent(activity, PdfViewerActivity.class);
    intent.putExtras(bundle);
    activity.startActivity(intent, ActivityOptionsCompat.makeSceneTransitionAnimation(activity).toBundle());
  }
  
  /**
   * Sets only namefile and the "contentpdf" extra. No service call is stored, so onCreate takes
   * the URL branch.
   */
  public static void openDocumentUrl(String pdfUrl, ReservationsActivity activity, String fileName)
  {
    namefile = fileName;
    Bundle bundle = new Bundle();
    if ((activity instanceof BaseActivity)) {
      bundle.putSerializable(PARENT_MENU_OPTION, activity.selectedMenuOption);
    }
    bundle.putString("contentpdf", pdfUrl);
    NavigationHandler.startActivityAnimated(activity, PdfViewerActivity.class, bundle);
  }
  
  /**
   * Saved under the invoices folder as "<invoiceId>.pdf", with the invoice fetched from the
   * billing API.
   */
  public static void openInvoice(Activity activity, String invoiceId)
  {
    SessionData sessionData = SessionData.getInstance(activity);
    downloadingPath = getInvoiceSavingPath(invoiceId);
    serviceCall = ((FacturadorAPI)RestClient.get(RestClient.RestClientType.FACTURADOR)).getFacturaPDF(sessionData.getToken(), invoiceId, sessionData.getLanguage());
    Bundle bundle = new Bundle();
    if ((activity instanceof BaseActivity)) {
      bundle.putSerializable(PARENT_MENU_OPTION, ((BaseActivity)activity).selectedMenuOption);
    }
    NavigationHandler.startActivityAnimated(activity, PdfViewerActivity.class, bundle);
  }
  
  public static void openMovements(Activity activity, List<String> movementIds)
  {
    SessionData sessionData = SessionData.getInstance(activity);
    downloadingPath = getMovementsSavingPath(movementIds);
    // All selected ids go into one request, so a single PDF covers every movement.
    serviceCall = ((FacturadorAPIv2)RestClient.get(RestClient.RestClientType.FACTURADOR_V2)).getMovimientosPDF(sessionData.getToken(), sessionData.getLanguage(), movementIds);
    Bundle bundle = new Bundle();
    if ((activity instanceof BaseActivity)) {
      bundle.putSerializable(PARENT_MENU_OPTION, ((BaseActivity)activity).selectedMenuOption);
    }
    NavigationHandler.startActivityAnimated(activity, PdfViewerActivity.class, bundle);
  }
  
  /**
   * Writes the decoded bytes to downloadingPath, then offers the file to an external PDF viewer.
   */
  private void savePdf()
  {
    tolog("PDF CsavePdf()");
    // All four conditions must hold; if the storage permission is still missing,
    // onRequestPermissionsResult calls this method again once it is granted.
    if ((pdfContent != null) && (!pdfContent.isEmpty()) && (downloadingPath != null) && (Common_operations.checkAndRequestStoragePermission(this)))
    {
      tolog("PDF CsavePdf()");
      File file = new File(downloadingPath);
      file.getParentFile().mkdirs();
      try
      {
        // Decoding happens again here instead of keeping the bytes, so the Base64 string is the
        // only copy held in memory between viewing and saving.
        byte[] bytes = Base64.decode(pdfContent, Base64.DEFAULT);
        FileOutputStream stream = new FileOutputStream(file);
        stream.write(bytes);
        stream.flush();
        stream.close();
      }
      catch (IOException e)
      {
        Crashlytics.logException(e);
        e.getMessage();
      }
      // When no app accepts the view intent, a toast shows the saved path instead.
      if (!tryToOpenPdfReader(file)) {
        Toast.makeText(this, getString(R.string.file_saved_in_path, downloadingPath), Toast.LENGTH_LONG).show();
      }
      this.downloadingFile = false;
    }
  }
  
  /**
   * true shows the "no PDF" layout and hides the viewer and download icon; false does the reverse.
   */
  private void setErrorViewsVisibility(boolean visible)
  {
    // The spinner is hidden in both states.
    this.noPdfLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    this.downloadImageView.setVisibility(visible ? View.GONE : View.VISIBLE);
    this.pdfView.setVisibility(visible ? View.GONE : View.VISIBLE);
    this.progressBar.setVisibility(View.GONE);
  }
  
  /**
   * The error layout is not touched here, so it keeps whatever state setErrorViewsVisibility last
   * gave it.
   */
  private void setLoadingViewsVisibility(boolean loading)
  {
    this.progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
    // INVISIBLE keeps the PDF view laid out while the spinner shows.
    this.pdfView.setVisibility(loading ? View.INVISIBLE : View.VISIBLE);
    this.downloadImageView.setVisibility(!loading ? View.VISIBLE : View.GONE);
  }
  
  private void setViews()
  {
    this.progressBar = ((ProgressBar)findViewById(R.id.progressBar));
    this.noPdfLayout = ((ViewGroup)findViewById(R.id.no_pdf_layout));
    this.pdfView = ((PDFView)findViewById(R.id.pdfView));
    // Equal minimum and maximum zoom lock the viewer at 1x.
    this.pdfView.setMinZoom(1.0F);
    this.pdfView.setMaxZoom(1.0F);
    this.downloadImageView = ((ImageView)findViewById(R.id.download_imageView));
    // A URL launch always downloads through DownloadManager, and repeated taps queue repeated
    // downloads. Content from the service is saved only while no save is already marked in
    // progress.
    this.downloadImageView.setOnClickListener(view -> {
      tolog("PDF Clickdown " + this.downloadingFile);
      if ((this.urlPdf != null) && (!this.urlPdf.isEmpty()))
      {
        downPDF(this.urlPdf);
        tolog("PDF Clickdown ok url");
      }
      else if (!this.downloadingFile)
      {
        this.downloadingFile = true;
        savePdf();
        tolog("PDF Clickdown ok");
      }
    });
  }
  
  /**
   * Returns true if some activity accepted the GET_CONTENT intent. Returns false when
   * startActivity throws, for example when no app handles it.
   */
  private boolean tryToOpenFileExplorer(File file)
  {
    Uri uri = Uri.fromFile(file.getAbsoluteFile());
    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
    intent.setDataAndType(uri, "*/*");
    intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
    try
    {
      startActivity(intent);
      return true;
    }
    catch (Exception e)
    {
      e.getMessage();
    }
    return false;
  }
  
  private boolean tryToOpenPdfReader(File file)
  {
    // The authority must match a FileProvider declared in the manifest; getUriForFile throws
    // IllegalArgumentException for files outside its configured paths.
    Uri uri = FileProvider.getUriForFile(this, "com.dalvonex.appmovil.provider", file);
    // The read grant lets the receiving app open the content URI.
    Intent intent = new Intent(Intent.ACTION_VIEW).setType("application/pdf").setData(uri).addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    try
    {
      // Returns true once an app takes the intent; an ActivityNotFoundException falls through to
      // false.
      startActivity(intent);
      return true;
    }
    catch (Exception e)
    {
      e.getMessage();
    }
    return false;
  }
  
  public String getTrackableScreenName()
  {
    return getString(R.string.PdfViewerActivity_trackingName);
  }
  
  /**
   * Runs after the bytes or stream have been parsed; pageCount is not used.
   */
  public void loadComplete(int pageCount)
  {
    setLoadingViewsVisibility(false);
  }
  
  /**
   * The launch extras decide the source. A non-empty "contentpdf" URL is fetched in the
   * background; otherwise the stored service call runs.
   */
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_pdf_viewer);
    // Cleared first so an activity launched without the parent key does not keep a stale value;
    // getExtrasInfo sets it again when the key is present.
    this.selectedMenuOption = null;
    setToolbarTitle(getString(R.string.PdfViewerActivity));
    getExtrasInfo(getIntent());
    setViews();
    if ((this.urlPdf != null) && (!this.urlPdf.isEmpty()))
    {
      this.downloadingFile = false;
      // Only the spinner is shown here; onPostExecute hides it once the stream is handed to the
      // viewer.
      this.progressBar.setVisibility(View.VISIBLE);
      new RetrivePDFfromUrl().execute(this.urlPdf);
      tolog("PDF CREADO FROM WEB");
      return;
    }
    doGetPdfFromService();
  }
  
  /**
   * Viewer load errors, such as bytes that are not a valid PDF, end in the error layout.
   */
  public void onError(Throwable error)
  {
    setErrorViewsVisibility(true);
  }
  
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
  {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // The value 1 must match the request code used when Common_operations asks for the permission.
    if (requestCode == 1) {
      // Only request code 1 with write storage as the first permission
      // retries the save.
      if ((permissions.length > 0) && (permissions[0].equalsIgnoreCase(Manifest.permission.WRITE_EXTERNAL_STORAGE)) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
        savePdf();
      }
    }
  }
  
  /**
   * Opens an HTTP connection off the main thread and passes its open input stream to the viewer on
   * the main thread.
   */
  public class RetrivePDFfromUrl
    extends AsyncTask<String, Void, InputStream>
  {
    private RetrivePDFfromUrl() {}
    
    public InputStream doInBackground(String... urls)
    {
      BufferedInputStream stream = null;
      try
      {
        urls[0] = urls[0].replace("http:", "https:");
        URL url = new URL(urls[0]);
        tolog("DESCARGA PDF " + url.toString());
        HttpURLConnection connection = (HttpURLConnection)url.openConnection();
        // Only HTTP 200 yields a stream; any other status or an IOException returns null, and that
        // null reaches onPostExecute.
        if (connection.getResponseCode() == HttpURLConnection.HTTP_OK)
        {
          tolog("DESCARGA PDF OK");
          // The connection is left open so the viewer can read the body later.
          stream = new BufferedInputStream(connection.getInputStream());
        }
        else
        {
          stream = null;
        }
        tolog("instruccionees buffer " + stream);
        return stream;
      }
      catch (IOException e)
      {
        e.printStackTrace();
        tolog("instruccionees buffer null" + stream);
        return null;
      }
    }
    
    public void onPostExecute(InputStream stream)
    {
      // The save folder for URL documents is set here, after the fetch, for the later downPDF
      // call.
      PdfViewerActivity.downloadingPath = PdfViewerActivity.getReservaPkSavingPath(PdfViewerActivity.namefile);
      tolog("downloadingPath" + PdfViewerActivity.downloadingPath);
      PdfViewerActivity.this.pdfView = ((PDFView)PdfViewerActivity.this.findViewById(R.id.pdfView));
      // recycle clears anything the viewer rendered before, so the new document starts from an
      // empty view.
      PdfViewerActivity.this.pdfView.recycle();
      PdfViewerActivity.this.pdfView.setMinZoom(1.0F);
      PdfViewerActivity.this.pdfView.setMaxZoom(1.0F);
      PdfViewerActivity.pdfContent = String.valueOf(stream);
      PdfViewerActivity.this.pdfView.fromStream(stream).load();
      // The views are switched to the viewer state as soon as loading starts, without waiting for
      // load success.
      PdfViewerActivity.this.setErrorViewsVisibility(false);
      PdfViewerActivity.this.pdfView.setVisibility(View.VISIBLE);
      tolog("pdfView " + PdfViewerActivity.this.pdfView.getPageCount());
      PdfViewerActivity.this.progressBar.setVisibility(View.GONE);
    }
  }
}
