/*
 * Fills a list with the expense and saving rows of one month. setContent stores every month, and
 * setMont must come after it: it picks one month by index and makes that month's breakdown the row
 * list. A null breakdown becomes an empty list. It then tells the activity whether to show its
 * empty state and refreshes the list, so getView draws each row. In each row, the numeric type
 * sets the icon, the detail line and the amount's sign and colour. The date is formatted with the
 * adapter's language code.
 */
package com.dalvonex.appmovil.plataformaServicios.savings;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.savings.model.MonthExpensesV3;
import com.dalvonex.appmovil.plataformaServicios.uiModels.ServiceExpense;
import com.dalvonex.appmovil.utils.Common_operations;

import app.common.base.strings.DebugLog;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SavingsAdapter extends BaseAdapter {

    public SavingsActivity activity;
    public List<MonthExpensesV3.ExpenseDetail> data;
    public MonthExpensesV3 monthExpenses;
    public List<MonthExpensesV3> expensesList;
    public String language;

    public SavingsAdapter(SavingsActivity activity, String language) {
        this.activity = activity;
        this.language = language;
        data = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        // Recycled rows are reused as they are, so every branch below must set both the text and
        // the visibility; otherwise values from the row's earlier use would stay on screen.
        if (convertView == null) {
            vi = ((LayoutInflater) this.activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.list_view_saving_item, null);
        }
        final MonthExpensesV3.ExpenseDetail expenseDetail = data.get(position);

        ImageView imageView = (ImageView) vi.findViewById(R.id.imageView_saving_item);
        TextView date = (TextView) vi.findViewById(R.id.item_saving_date);
        TextView detail = (TextView) vi.findViewById(R.id.item_saving_description);
        TextView name = (TextView) vi.findViewById(R.id.item_saving_name);
        TextView importe = (TextView) vi.findViewById(R.id.item_saving_amount);


        // getTipo must hold an integer string, because parseInt throws NumberFormatException
        // otherwise; this one value drives the icon, the detail and the amount below.
        int tipo = Integer.parseInt(expenseDetail.getTipo());

        // configurar nombre
        if (expenseDetail.getNombre() != null){
            name.setText(expenseDetail.getNombre());
            name.setVisibility(View.VISIBLE);
        }
        else {
            name.setText("");
            name.setVisibility(View.GONE);
        }

        // configurar imagen
        getPic(imageView, tipo);


        // configurar fecha
        LocalDate fecha= LocalDate.parse(expenseDetail.getFecha());
        // The locale is built from whatever language code was passed in, so month names follow
        // that language despite the variable's name.
        Locale spanishLocale = new Locale(language);
        DateTimeFormatter dtf = DateTimeFormatter.ofPattern("dd 'de' MMMM 'de' yyyy").withLocale(spanishLocale);
            // "ca" and "es" pick the same day-de-month-de-year pattern as the default; "en" gives
            // month name, two spaces, day, comma, year; any other code keeps the default pattern.
            switch (language)
            {
                case "ca": dtf= DateTimeFormatter.ofPattern("dd 'de' MMMM 'de' yyyy").withLocale(spanishLocale); break;
                case "en": dtf= DateTimeFormatter.ofPattern("MMMM  dd',' yyyy").withLocale(spanishLocale); break;
                case "es": dtf= DateTimeFormatter.ofPattern("dd 'de' MMMM 'de' yyyy").withLocale(spanishLocale); break;
            }

        date.setText(""+fecha.format(dtf));

        // configurar conjunto de detalle
        if (tipo == 1 || tipo == 2) {
            // Servicios: la descripción depende del tipo de servicio
            String descripcion = getDescriptionService(expenseDetail.getTipoServicio());
            // Types 1 and 2 both take their detail text from the service type, and an unmatched
            // service type leaves the detail empty but visible.
            tolog("TIPO SERVICION GRUPOS 1 Y 2 " + expenseDetail.getTipoServicio());
            detail.setText(descripcion);
            detail.setVisibility(View.VISIBLE);
        } else if (tipo == 3) {
            // Si es descuento es el importe descuentos
            detail.setText(activity.getResources().getString(R.string.consumos_description_descuentos));

            detail.setVisibility(View.VISIBLE);
        } else if (tipo == 4) {

            //Si es para facturas "facturas"
            detail.setText("");
            detail.setVisibility(View.GONE);

            // This replaces the name set above, so invoice rows show this label even when
            // getNombre returned null and the name view was hidden.
            name.setText(activity.getResources().getString(R.string.consumos_description_facturas));
            name.setVisibility(View.VISIBLE);
        } else {
            detail.setText("");
            detail.setVisibility(View.GONE);
        }

        // configurar texto importe
        if (tipo == 4) {
            // Invoices show the bare formatted amount in red with no sign; every other type is
            // shown as a gain in green.
            importe.setText(Common_operations.formatAmount(expenseDetail.getImporte(), language));
            importe.setTextColor(Color.parseColor("#95181a"));
        } else {
            switch (language)
            {
                case "ca":  importe.setText("+" +  Common_operations.formatAmount(expenseDetail.getImporte(), language)); break;
                // For English the plus is inserted after each euro sign in the formatted text; if
                // the text has no euro sign, no plus appears at all.
                case "en":importe.setText( Common_operations.formatAmount(expenseDetail.getImporte(), language).replace("€","€+")); break;
                case "es":  importe.setText("+" +  Common_operations.formatAmount(expenseDetail.getImporte(), language)); break;
                default:  importe.setText("+" +  Common_operations.formatAmount(expenseDetail.getImporte(), language)); break;
            }


            importe.setTextColor(Color.parseColor("#537b00"));
        }

        return vi;
    }

    /**
     * Maps the upper-cased service type to a menu label. tipoServicio must not be null because
     * toUpperCase is called on it. Both charge-point constants give the same label, and any
     * unmatched value returns an empty string.
     */
    private String getDescriptionService( String tipoServicio){
        String descripcion="";
        switch (tipoServicio.toUpperCase())
        {
            case ServiceExpense.TYPE_CHARGE_POINT:  descripcion = activity.getString(R.string.home_menu_item_recharge_points);break;
            case ServiceExpense.TYPE_GAS:descripcion = activity.getString(R.string.home_menu_item_car_gas_station);break;
            case ServiceExpense.TYPE_ITV: descripcion = activity.getString(R.string.home_menu_item_itv);break;
            case ServiceExpense.TYPE_WASH:descripcion = activity.getString(R.string.home_menu_item_washing);break;
            case ServiceExpense.TYPE_PARKINGMETER: descripcion = activity.getString(R.string.home_menu_item_parkingmeters);break;
            case ServiceExpense.TYPE_PARKING: descripcion = activity.getString(R.string.home_menu_item_parkings);break;
            case ServiceExpense.TYPE_HIGHWAY:descripcion = activity.getString(R.string.home_menu_item_highway); break;
            case ServiceExpense.TYPE_EESS: descripcion = activity.getString(R.string.home_menu_item_fuel_stations); break;
            case ServiceExpense.TYPE_CHARGE_POINT_REEL: descripcion = activity.getString(R.string.home_menu_item_recharge_points); break;
            case ServiceExpense.TYPE_SERVICE_AREAS:
                descripcion = activity.getString(R.string.home_menu_item_service_areas); break;
        }
        return descripcion;
    };


        /**
         * Chooses the row icon from the numeric row type 1 to 4; any other value sets resource 0,
         * which leaves the ImageView without an image.
         */
        private void getPic(ImageView icon, int tipoServicio){

            switch (tipoServicio)
            {
                case 1:icon.setImageResource(R.drawable.ic_icono_ahorro_descuentos);break;
                case 2:icon.setImageResource(R.drawable.ic_icono_ahorro_peajes_y_parkings);break;
                case 3:icon.setImageResource(R.drawable.ic_icono_menu_select_cupon_negro); break;
                case 4:icon.setImageResource(R.drawable.ic_icono_ahorro_factura); break;
                default:icon.setImageResource(0); break;
            }

        }

    // ---------- PUBLIC FUNCTIONS ----------

    public void setContent(List<MonthExpensesV3> expensesList){
        this.expensesList = expensesList;
    }

    /**
     * Requires setContent first and an index within the stored list, otherwise get throws.
     */
    public void setMont(int mounthIdx){
        monthExpenses = expensesList.get(mounthIdx);
        tolog(" MES"+ monthExpenses.getMonth());
        data = monthExpenses.getConsumosDesgloses();

        tolog(" MES data "+ data);

        if (data == null){
            data = new ArrayList<>();
            activity.showEmpty(true);
        }
        else{
            // The empty state is shown exactly when the month's list has no rows.
            activity.showEmpty(data.size() > 0 ? false : true);
        }

        // Without this call the ListView would keep drawing the previous month's rows.
        notifyDataSetChanged();
    }

    /**
     * Prefixes every adapter log line with a fixed tag.
     */
    private void tolog(String s ) {
           DebugLog.log("SAVING ADAPTER " ,s);

        }
}
