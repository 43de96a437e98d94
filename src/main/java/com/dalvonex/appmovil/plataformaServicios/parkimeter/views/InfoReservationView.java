/*
 * Builds a full-screen popup that shows one parking reservation as a vertical list of seven title
 * and subtitle rows: establishment address, start time, end time, PIN, payment method,
 * cancellation deadline and QR text. The constructor sets up the window, inflates the layout,
 * fills the list through loadView and then shows the dialog itself, so callers only need to
 * construct it. Row texts come from the reservation and from the hosting activity's current
 * payment. Date strings are parsed with getDateformat or getDate and reformatted for display. An
 * instructions button opens the reservation's instructions URL in the PDF viewer and is hidden
 * when there is no such URL.
 */
package com.dalvonex.appmovil.plataformaServicios.parkimeter.views;

import android.app.Dialog;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.activities.PdfViewerActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.ReservationsActivity;
import com.dalvonex.appmovil.plataformaServicios.activities.TrackableActivity;
import com.dalvonex.appmovil.plataformaServicios.parkimeter.adapters.PkInfoReservationListAdapter;
import com.dalvonex.appmovil.plataformaServicios.parkimeter.model.DataReservationPk;
import com.dalvonex.appmovil.plataformaServicios.parkimeter.model.ReservationPK;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.PaymentMethod;
import com.dalvonex.appmovil.utils.CardValidator;

import app.common.base.strings.DebugLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class InfoReservationView extends  Dialog {

    /**
     * Hosting screen. It supplies string resources, the payment method read when the payment row
     * is built, and the context passed to the PDF viewer.
     */
    public ReservationsActivity activity;

    private View view;

    /**
     * Layout inflated in the constructor. loadView expects it to contain imgini, bt_instrucciones,
     * tit_infopk and recyclerView.
     */
    private int layoutid = R.layout.reservation_pk_info;

    private RecyclerView recyclerView;

    private LinearLayoutManager layoutManager;

    private  PkInfoReservationListAdapter adapter;

    /**
     * Recreated on each loadView call. Rows are added in position order 0 to 6 and passed to the
     * adapter.
     */
    private List<DataReservationPk> dataReservationList;

    public ReservationPK reservation;

    public InfoReservationView(ReservationsActivity activity, ReservationPK reservation){
        super(activity, R.style.Theme_Popup);
        this.activity = activity;
        this.reservation = reservation;
        // get window backgroud with alpha
        if ( getWindow() != null){
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        // Full-size layout is requested before the content is set and again after show, so the
        // window still fills the screen once it is displayed.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // get layout
        setContentView(layoutid);
        if(getWindow().getDecorView()!=null)
        {
            // Views are looked up from the decor view, which holds the inflated content, so
            // loadView must run after setContentView.
            this.view = getWindow().getDecorView();
        }
        // The list is built before show, so the dialog appears already filled.
        loadView();
        // log
        TrackableActivity.tolog( " INFO RESERVA " + reservation.toString());
        // A dialog cannot attach to an activity that is finishing, so in that case it is built but
        // never displayed.
        if(!this.activity.isFinishing()){
            show();
        }
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    // load info
    private void loadView(){
        // exit button
        ImageView BtCancel = (ImageView) view.findViewById(R.id.imgini);
        BtCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });
        // bt instructions
        Button bt_instrucciones = (Button) view.findViewById(R.id.bt_instrucciones);
        bt_instrucciones.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startPdf();
            }
        });
        // Hides the button when there is no instructions URL; startPdf checks the same condition
        // again at click time.
        String url = reservation.getIntrucciones();
        if(url == null || url.isEmpty()){
            bt_instrucciones.setVisibility(View.GONE);
        }

        // title
        TextView tv_tit_infopk = (TextView) view.findViewById(R.id.tit_infopk);
        String titulo = activity.getResources().getString(R.string.popup_reservation_info_title);
        tv_tit_infopk.setText(titulo);
        // item a
        String itema_tit = activity.getResources().getString(R.string.popup_reservation_info_title_item_a);
        StringBuilder itema_subtitle_builder = new StringBuilder();
        // nombre
        String nombre = reservation.getEstablishmentpk().getNombre();
        if(nombre!=null && !nombre.isEmpty()){
            itema_subtitle_builder.append(nombre + "\n");
        }
        // dirección
        String direccion = reservation.getEstablishmentpk().getDireccion();
        if(direccion!=null && !direccion.isEmpty()){
            itema_subtitle_builder.append(direccion + "\n");
        }
        // código postal
        String cp = reservation.getEstablishmentpk().getCodigoPostal();
        if(cp!=null && !cp.isEmpty()){
            itema_subtitle_builder.append(cp + " ");
        }
        // poblacion
        String poblacion = reservation.getEstablishmentpk().getLocalidad();
        if(poblacion!=null && !poblacion.isEmpty()){
            itema_subtitle_builder.append(poblacion);
        }
        // form list object
        dataReservationList = new ArrayList<>();
        DataReservationPk itema = new DataReservationPk();
        itema.setPosition(0);
        itema.setTitle(itema_tit);
        itema.setSubtitle(itema_subtitle_builder.toString());
        dataReservationList.add(itema);
        // reservation fecha inicio
        // -------------------------------------------
        String itemb_tit = activity.getResources().getString(R.string.popup_reservation_info_title_item_b);
        StringBuilder itemb_subtitle_builder = new StringBuilder();
        String fechainicio = reservation.getFechaIni();
        // date format
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MMMM/yyyy '-'HH:mm 'h.'");
        // Start strings must look like yyyy-MM-ddTHH:mm:ss. A null or unparseable value leaves the
        // subtitle empty instead of failing.
        Date date = fechainicio != null ? this.getDateformat(fechainicio) : null;
        String datestring = date != null ? sdf.format(date) : null;
        if(datestring!=null && !datestring.isEmpty()){
            itemb_subtitle_builder.append(datestring + " ");
        }
        DataReservationPk itemb = new DataReservationPk();
        itemb.setPosition(1);
        itemb.setTitle(itemb_tit);
        itemb.setSubtitle(itemb_subtitle_builder.toString());
        dataReservationList.add(itemb);
        // reservation fecha fin
        // -------------------------------------------
        String itemc_tit = activity.getResources().getString(R.string.popup_reservation_info_title_item_c);
        StringBuilder itemc_subtitle_builder = new StringBuilder();
        String fechafin = reservation.getFechaFin();
        // The end date follows the same parse and format path as the start date, without the
        // trailing space.
        Date date_f = fechafin != null ? this.getDateformat(fechafin) : null;
        String datestring_f = date_f != null ? sdf.format(date_f) : null;
        if(datestring_f!=null && !datestring_f.isEmpty()){
            itemc_subtitle_builder.append(datestring_f);
        }
        DataReservationPk itemc = new DataReservationPk();
        itemc.setPosition(2);
        itemc.setTitle(itemc_tit);
        itemc.setSubtitle(itemc_subtitle_builder.toString());
        dataReservationList.add(itemc);
        // pin reservation
        // -------------------------------------------
        String itemd_tit = activity.getResources().getString(R.string.popup_reservation_info_title_item_d);
        StringBuilder itemd_subtitle_builder = new StringBuilder();
        String pin = reservation.getPin();
        if(pin!=null && !pin.isEmpty()){
            itemd_subtitle_builder.append(pin);
        }
        DataReservationPk itemd = new DataReservationPk();
        itemd.setPosition(3);
        itemd.setTitle(itemd_tit);
        itemd.setSubtitle(itemd_subtitle_builder.toString());
        dataReservationList.add(itemd);
        // Medio de pago
        // -------------------------------------------
        String iteme_tit = activity.getResources().getString(R.string.popup_reservation_info_title_item_e);
        StringBuilder iteme_subtitle_builder = new StringBuilder();
        // The payment comes from the activity, not the reservation. When it is null, the row keeps
        // its title and has an empty subtitle.
        if(this.activity.payment != null)
        {
            TrackableActivity.tolog( "ADAPTER MEDIO PAGO " + this.activity.payment.toString());
            String type = this.activity.payment.getType();
            String type_description = "";
            // The type is lower-cased before the switch. A null type becomes empty, because
            // switching on a null String throws; the empty type falls to default and leaves the
            // subtitle empty.
            if(type!=null){
                type = type.toLowerCase();
            } else {
                type = "";
            }
            switch (type) {
                case PaymentMethod.BANK_ACCOUNT_ID:
                    String account = this.activity.payment.getAccount();
                    // Masks the account to its first and last four characters, so "AB121234567890"
                    // becomes "AB12 **** **** **** 7890". Accounts shorter than four characters
                    // show nothing.
                    if(account!=null && account.length()>=4) {
                        String n1_4 = account.substring(0, 4);
                        String n15_16 = account.substring(account.length() - 4);
                        account = n1_4 + " **** **** **** " + n15_16;
                    } else {
                        account = "";
                    }
                    // The bank name is mapped from the payment's bank number and shown on a second
                    // line.
                    String bank = PaymentMethod.mapBankByBankNumber(this.activity.payment.getBank());
                    type_description = account;
                    iteme_subtitle_builder.append(type_description);
                    iteme_subtitle_builder.append("\n" + bank);

                    break;
                case PaymentMethod.CARD_ID:
                    // Card row: setCreditCardFields appends the brand and last four digits, then
                    // "Cad. " and the formatted expiry follow directly with no separator.
                    String expDate = this.activity.payment.getFormattedExpireDate();
                    String number = this.activity.payment.getCardNumber();
                    // card number
                    setCreditCardFields(number, iteme_subtitle_builder);
                    // card date
                    if(expDate!=null && !expDate.isEmpty()) {
                        iteme_subtitle_builder.append("Cad. " + expDate);
                    }
                    break;
                default:
                    break;
            }
        } else {
            TrackableActivity.tolog("ADAPTER MEDIO PAGO NULL");
        }
        DataReservationPk iteme = new DataReservationPk();
        iteme.setPosition(4);
        iteme.setTitle(iteme_tit);
        iteme.setSubtitle(iteme_subtitle_builder.toString());
        dataReservationList.add(iteme);
        // Cancelar hasta
        // -------------------------------------------
        String itemf_tit = activity.getResources().getString(R.string.popup_reservation_info_title_item_f);
        StringBuilder itemf_subtitle_builder = new StringBuilder();
        SimpleDateFormat sdf_cancel = new SimpleDateFormat("dd/MM/yyyy");
        // The deadline uses a different input format, dd/MM/yyyy HH:mm, read through getDate. Only
        // the day part is printed.
        String fechacancel = reservation.getFechaCancelable();
        if(fechacancel!=null && !fechacancel.isEmpty()) {
            // The intro text is added only when a deadline exists; otherwise the subtitle stays
            // empty.
            String intro = activity.getResources().getString(R.string.popup_reservation_info_subtitle_item_f);
            itemf_subtitle_builder.append(intro + " ");
            itemf_subtitle_builder.append(sdf_cancel.format(this.getDate(fechacancel)));
        }

        DataReservationPk itemf = new DataReservationPk();
        itemf.setPosition(5);
        itemf.setTitle(itemf_tit);
        itemf.setSubtitle(itemf_subtitle_builder.toString());
        dataReservationList.add(itemf);

        // QR
        // -------------------------------------------
        String itemg_tit = activity.getResources().getString(R.string.popup_reservation_info_title_item_g);
        StringBuilder itemg_subtitle_builder = new StringBuilder();
        String qr = reservation.getQr();
        // The QR value is shown as raw text with a trailing newline.
        if(qr!=null && !qr.isEmpty()){
            itemg_subtitle_builder.append(qr + "\n");
        }
        DataReservationPk itemg = new DataReservationPk();
        itemg.setPosition(6);
        itemg.setTitle(itemg_tit);
        itemg.setSubtitle(itemg_subtitle_builder.toString());
        dataReservationList.add(itemg);


        // recycler view config
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        // adapter
        adapter = new PkInfoReservationListAdapter(activity, R.layout.pkinfopoi_list_item ,dataReservationList);
        recyclerView.setAdapter(adapter);
        // layout manager
        layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        // The vertical, non-reversed layout manager draws the rows top to bottom in list order.
        recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * Set the text of fields
     * @param creditCardNumber
     * @param payMethodBuilder
     */
    private void setCreditCardFields(String creditCardNumber, StringBuilder payMethodBuilder) {
        // The card type is decided from the first four digits only; a null or shorter number is
        // validated as an empty string.
        int cardType = new CardValidator().validate(creditCardNumber != null && creditCardNumber.length() >= 4 ?
                                        creditCardNumber.substring(0, 4) : "");
        // The brand text is taken from the full number, while the switch below uses the type from
        // the prefix.
        String cardTypeText =  CardValidator.getCardTypeText( creditCardNumber);
        // Types 0, 1 and 2 show the brand and the last four digits, so a number ending in 4321
        // gives "brand (4321)". Any other type shows the default card text.
        switch (cardType) {
            case 0:
            case 1:
                payMethodBuilder.append(cardTypeText + " (" + creditCardNumber.substring(creditCardNumber.length() - 4) + ")");
                break;
            case 2:
                payMethodBuilder.append(cardTypeText + " (" + creditCardNumber.substring(creditCardNumber.length() - 4) + ")");
                break;
            default:
                payMethodBuilder.append(activity.getResources().getString(R.string.default_card_text));
                break;
        }
    }

    /**
     * Show pdf in pdf intent
     */
    private void startPdf(){
        // The URL is read again when the button is clicked. The viewer title joins the
        // establishment name and reservation id with an underscore, e.g. "Centro_42".
        String url = this.reservation.getIntrucciones();
        DebugLog.log("instruccionees ",url);
        if(url!=null && !url.isEmpty()){
            String pdfTitle =  this.reservation.getEstablishmentpk().getNombre() + "_" + this.reservation.getReservationId();
            PdfViewerActivity.openDocumentUrl(url,activity,pdfTitle);
        }
    }

    // methods
    public Date getDate(String fecha){
        // Parses dd/MM/yyyy HH:mm in the default locale and time zone. On a parse failure it
        // prints the stack trace and returns null.
        SimpleDateFormat simpleformat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        Date date = null;
        try {
            date = simpleformat.parse(fecha);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
        return date;
    }

    public Date getDateformat(String fecha){
        // Parses yyyy-MM-ddTHH:mm:ss with no zone, so the time is read in the device's time zone.
        // DateFormat.parse ignores text after the seconds, such as a zone suffix, and a failure
        // returns null.
        SimpleDateFormat simpleformat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        Date date = null;
        try {
            date = simpleformat.parse(fecha);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
        return date;
    }

    /**
     * Background task that reads the text at a URL line by line and passes the joined result to
     * loadPDFUrl on the main thread.
     */
    public class DownPDFLink extends AsyncTask {

        public URL url;
        public String id;


        /**
         * A malformed URL is logged and leaves url null.
         */
        public DownPDFLink(String _url, String _id){
            this.id = _id;
            try {
                url = new URL(_url);
                TrackableActivity.tolog("  url down " + url);
            } catch (MalformedURLException e) {
                TrackableActivity.tolog("  url down fail" + e.toString());
                e.printStackTrace();
            }
        }

        @Override
        public Object doInBackground(Object[] params) {
            // Lines are appended without separators, so newlines in the response are dropped. On
            // an I/O error, whatever was read so far, possibly nothing, is returned.
            StringBuilder sb = new StringBuilder();
            InputStream inputStream = null;
            HttpURLConnection c = null;

            try{
                //creamos la conexion con la url y recuperamos todo su contenido
                c = (HttpURLConnection) url.openConnection();
                inputStream = c.getInputStream();
                InputStreamReader  isr = new InputStreamReader(c.getInputStream(), "UTF-8");
                BufferedReader reader = new BufferedReader(isr);
                String mLine;
                while ((mLine = reader.readLine()) != null) {
                    sb.append(mLine);
                }
                TrackableActivity.tolog("PDF CONTENIDO " + sb.toString());
            } catch(IOException e){
                TrackableActivity.tolog("conexion pdf " + e.toString());
                e.printStackTrace();
            } finally {
                // The stream and the connection are released whether or not reading succeeded.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (c != null) {
                    c.disconnect();
                }
            }
            return sb.toString();
        }
        @Override
        public void onPostExecute(Object document) {
            super.onPostExecute(document);
            // Runs on the main thread, so the viewer can be opened here. The downloaded text
            // itself is used as the document URL.
            loadPDFUrl((String) document);
        }
    }

    /**
     * Uses the same title scheme as startPdf. A null or empty url opens nothing.
     */
    public void loadPDFUrl(String url){
        if (url != null && !url.isEmpty()){
            String pdfTitle =  this.reservation.getEstablishmentpk().getNombre() + "_" + this.reservation.getReservationId();
            PdfViewerActivity.openDocumentUrl(url,activity, pdfTitle);
        }
    }
}
