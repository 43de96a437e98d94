/*
 * Lists rules, each row summarising its days, time intervals, services and devices as readable
 * text built from string resources. Rules arrive through a constructor or updateRules, which also
 * decides whether rows can be tapped to open the rule. The OBE configurations and service types
 * act as lookup tables that turn device PANs and service ids into display names; their setters do
 * not redraw, so new lookups show only on the next bind. Helpers join list elements with commas
 * and put the R.string.y text before the last one.
 */
package com.dalvonex.appmovil.plataformaServicios.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.model.Intervalo;
import com.dalvonex.appmovil.model.ObeConfiguration;
import com.dalvonex.appmovil.model.Rule;
import com.dalvonex.appmovil.model.TipoGasto;

import java.util.ArrayList;
import java.util.List;

public class RulesAdapter extends RecyclerView.Adapter<RulesAdapter.ViewHolder> {

    private static final int DEFAULT_VIEW = R.layout.rule_recyclerview_item;

    /**
     * Single-letter day codes. getDaysAsString matches them after upper-casing each entry, while
     * the weekend and weekday checks in getFechasAsString compare the entries exactly.
     */
    private static final String FRIDAY_KEY = "V";
    private static final String MONDAY_KEY = "L";
    private static final String SATURDAY_KEY = "S";
    private static final String SUNDAY_KEY = "D";
    private static final String THURSDAY_KEY = "J";
    private static final String TUESDAY_KEY = "M";
    private static final String WEDNESDAY_KEY = "X";

    /**
     * Shown for a device whose matching OBE has a null or empty alias.
     */
    private static final String VIA_T_DEFAULT_ALIAS = "ViaT";

    private final Context context;

    private final Interface mInterface;
    private final int viewId;

    /**
     * Starts true in the main constructor; only updateRules changes it.
     */
    private boolean canEdit;

    /**
     * Read at bind time by findObeName and findServiceName rather than copied into rows.
     */
    private List<ObeConfiguration> obes;
    private List<Rule> rules;
    private List<TipoGasto> servicios;

    public RulesAdapter(Context context, Interface _interface) {
        this(context, _interface, R.layout.rule_recyclerview_item, new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
    }

    @Override
    public int getItemCount() {
        return rules.size();
    }

    public List<ObeConfiguration> getObes() {
        return obes;
    }

    public List<TipoGasto> getServicios() {
        return servicios;
    }

    public void setObes(List<ObeConfiguration> obes) {
        this.obes = obes;
    }

    public void setServicios(List<TipoGasto> servicios) {
        this.servicios = servicios;
    }

    /**
     * Replaces the list reference and the edit flag together, then rebinds every row so the click
     * handling matches the new flag.
     */
    public void updateRules(List<Rule> rules, boolean canEdit) {
        this.rules = rules;
        this.canEdit = canEdit;

        notifyDataSetChanged();
    }

    public RulesAdapter(Context context, Interface _interface, List<ObeConfiguration> obes, List<TipoGasto> servicios) {
        this(context, _interface, R.layout.rule_recyclerview_item, obes, servicios, new ArrayList<>());
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Cargamos la información a cada elemento
        Rule rule = rules.get(position);

        // All four texts are rebuilt on every bind from the rule's raw lists.
        holder.datesTextView.setText(getFechasAsString(rule.getFechas()));
        holder.intervalsTextView.setText(getIntervalosAsString(rule.getIntervalos()));
        holder.servicesTextView.setText(getServiciosAsString(rule.getServicios()));
        holder.devicesTextView.setText(getDispositivosAsString(rule.getDispositivos()));

        // *** Acción del Item: Ver el detalle de la Regla
        if(canEdit) {
            // The lambda keeps the bind-time position and reads the rule only when tapped;
            // updateRules triggers a full rebind, so positions are refreshed whenever the list is
            // swapped.
            holder.itemView.setOnClickListener(view -> mInterface.onItemClick(rules.get(position)));
            holder.arrowImageView.setVisibility(View.VISIBLE);
        } else {
            // Recycled holders keep any listener set earlier, so read-only rows must clear it
            // explicitly.
            holder.itemView.setOnClickListener(null);
            holder.arrowImageView.setVisibility(View.GONE);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the parent's context rather than the stored one; attachToRoot is false
        // because RecyclerView attaches the view.
        View v = LayoutInflater.from(parent.getContext()).inflate(viewId, parent, false);

        ViewHolder viewHolder = new ViewHolder(v);

        return viewHolder;
    }

    public RulesAdapter(Context context, Interface _interface, List<ObeConfiguration> obes, List<TipoGasto> servicios, List<Rule> rules) {
        this(context, _interface, R.layout.rule_recyclerview_item, obes, servicios, rules);
    }

    /**
     * Every public constructor ends here with the same row layout; canEdit defaults to true until
     * updateRules says otherwise.
     */
    private RulesAdapter(Context context, Interface _interface, int viewId, List<ObeConfiguration> obes, List<TipoGasto> servicios, List<Rule> rules) {
        this.context = context;
        this.mInterface = _interface;
        this.viewId = viewId;
        this.obes = obes;
        this.servicios = servicios;
        this.rules = rules;
        this.canEdit = true;
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they identify a slot in the list, not a particular rule.
        return position;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView datesTextView;
        public TextView intervalsTextView;
        public TextView servicesTextView;
        public TextView devicesTextView;
        public ImageView arrowImageView;

        public ViewHolder(View v) {
            super(v);

            datesTextView = v.findViewById(R.id.rule_item_dates_textView);
            intervalsTextView = v.findViewById(R.id.rule_item_intervals_textView);
            servicesTextView = v.findViewById(R.id.rule_item_services_textView);
            devicesTextView = v.findViewById(R.id.rule_item_devices_textView);
            arrowImageView = v.findViewById(R.id.rule_item_arrow_imageview);
        }
    }

    public interface Interface {
        void onItemClick(Rule rule);
    }

    /* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
     *
     * HELPERS
     *
     * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */

    private String findObeName(String pan) {
        // Falls back to the PAN itself when the list is null or empty or nothing matches. The
        // first OBE whose PAN equals the argument wins: its alias if non-empty, otherwise
        // VIA_T_DEFAULT_ALIAS.
        String obeName = pan;

        if(obes != null && !obes.isEmpty()) {
            for (ObeConfiguration oc: obes) {
                if(pan != null && pan.equals(oc.getPan())) {
                    if(oc.getAlias() != null && !oc.getAlias().isEmpty()) {
                        obeName = oc.getAlias();
                    } else {
                        obeName = VIA_T_DEFAULT_ALIAS;
                    }

                    break;
                }
            }
        }

        return obeName;
    }

    private String findServiceName(String idServicio) {
        // Falls back to the id itself when nothing matches; the first TipoGasto whose
        // getIdFacturador equals the id supplies its description, which may be null and is then
        // skipped by the caller.
        String serviceName = idServicio;

        if (servicios != null && !servicios.isEmpty()) {
            for (TipoGasto servicio: servicios) {
                // idServicio must not be null here, since equals is called on it.
                if (idServicio.equals(servicio.getIdFacturador())) {
                    serviceName = servicio.getDescripcion();
                    break;
                }
            }
        }

        return serviceName;
    }

    /**
     * Appends a separator before each name, then the name from string resources: the short
     * resource when _short is true, the full one otherwise. For ["L","M","X"] this gives the
     * Monday text, ", ", the Tuesday text, the R.string.y text with spaces, then the Wednesday
     * text. A key outside the switch adds only its separator.
     */
    private String getDaysAsString(List<String> days, boolean _short) {
        String result = "";
        int nItems = days.size();

        for (int i = 0; i < nItems; i++) {
            String day = days.get(i);
            result += getStringListSeparator(i, nItems);

            // Upper-casing lets lower-case keys such as "l" match too.
            switch (day.toUpperCase()) {
                case MONDAY_KEY:
                    result += context.getString(_short ? R.string.date_monday_short : R.string.date_monday);
                    break;
                case TUESDAY_KEY:
                    result += context.getString(_short ? R.string.date_tuesday_short : R.string.date_tuesday);
                    break;
                case WEDNESDAY_KEY:
                    result += context.getString(_short ? R.string.date_wednesday_short : R.string.date_wednesday);
                    break;
                case THURSDAY_KEY:
                    result += context.getString(_short ? R.string.date_thursday_short : R.string.date_thursday);
                    break;
                case FRIDAY_KEY:
                    result += context.getString(_short ? R.string.date_friday_short : R.string.date_friday);
                    break;
                case SATURDAY_KEY:
                    result += context.getString(_short ? R.string.date_saturday_short : R.string.date_saturday);
                    break;
                case SUNDAY_KEY:
                    result += context.getString(_short ? R.string.date_sunday_short : R.string.date_sunday);
                    break;
            }
        }

        return result;
    }

    /**
     * Each PAN is turned into an alias or kept as is; null or empty names are left out.
     */
    private String getDispositivosAsString(List<String> dispositivos) {
        String result = "";
        int nItems = dispositivos.size();

        for (int i = 0; i < nItems; i++) {
            String dispositivo = findObeName(dispositivos.get(i));

            if (dispositivo != null && !dispositivo.isEmpty()) {
                result += getStringListSeparator(i, nItems) + dispositivo;
            }
        }

        return result;
    }

    /**
     * Picks a summary by day count. The checks run in order and each match overwrites the result:
     * one day gives its full name; seven give R.string.date_completeweek; two that are exactly S
     * and D give R.string.date_weekend; five without S or D give R.string.date_weekday.
     */
    private String getFechasAsString(List<String> fechas) {
        String result = "";
        int nFechas = fechas.size();

        // **** Regla para un día
        if (nFechas == 1) {
            result = getDaysAsString(fechas, false);
        }

        // **** Regla para una semana completa
        if (nFechas == 7) {
            result = context.getString(R.string.date_completeweek);
        }

        // **** Regla para el fin de semana
        if (nFechas == 2 && fechas.contains(SATURDAY_KEY) && fechas.contains(SUNDAY_KEY)){
            result = context.getString(R.string.date_weekend);
        }

        // **** Regla para los días de semana de lunes a viernes
        if (nFechas == 5 && !fechas.contains(SATURDAY_KEY) && !fechas.contains(SUNDAY_KEY)) {
            result = context.getString(R.string.date_weekday);
        }

        // **** Nombres de los días de semana
        if (result == null || result.isEmpty()) {
            result = getDaysAsString(fechas, true);
        }

        return result;
    }

    /**
     * A single interval running from "000000" to "235959" collapses to R.string.all_day. Another
     * single interval has no prefix, while several intervals are preceded by R.string.de. Each
     * interval reads start, R.string.a, end, so a single ["080000","140000"] becomes "08:00", the
     * R.string.a text, then "14:00".
     */
    private String getIntervalosAsString(List<Intervalo> intervalos) {
        String result = "";
        int nIntervalos = intervalos.size();

        if (nIntervalos == 1) {
            Intervalo intervalo = intervalos.get(0);

            // Calling equals on the literal keeps a null start or end from throwing here.
            if ("000000".equals(intervalo.getInicio()) && "235959".equals(intervalo.getFin())) {
                return context.getString(R.string.all_day);
            }
        } else {
            result = context.getString(R.string.de) + " ";
        }

        for (int i = 0; i < nIntervalos; i++) {
            Intervalo intervalo = intervalos.get(i);

            result += getStringListSeparator(i, nIntervalos)
                    + getFechaAsString(intervalo.getInicio())
                    + " " + context.getString(R.string.a) + " "
                    + getFechaAsString(intervalo.getFin());
        }

        return result;
    }

    /**
     * Each service id is replaced by its description when one is found; null or empty names are
     * left out.
     */
    private String getServiciosAsString(List<String> servicios) {
        String result = "";
        int nItems = servicios.size();

        for (int i = 0; i < nItems; i++) {
            String servicio = findServiceName(servicios.get(i));

            if (servicio != null && !servicio.isEmpty()) {
                result += getStringListSeparator(i, nItems) + findServiceName(servicios.get(i));
            }
        }

        return result;
    }

    /**
     * Takes the first four characters of an "HHmmss" value, so "235959" becomes "23:59"; seconds
     * are dropped, and the input needs at least four characters.
     */
    private String getFechaAsString(String strFecha) {
        // Formato a transformar: "XXYY"
        return strFecha.substring(0, 2) + ":" + strFecha.substring(2, 4);
    }

    /**
     * Gives nothing before the first element, the R.string.y text with spaces before the last, and
     * ", " otherwise. With three items: "", ", ", then the R.string.y part; with two, the second
     * is last, so no comma appears.
     */
    private String getStringListSeparator(int i, int nItems) {
        String result = "";

        if (i == 0) {
            return result;
        }

        if (i == nItems - 1) { // Es el último elemento de una lista
            result += " " + context.getString(R.string.y) + " ";
        } else { // No es el último elemento de una lista
            result += ", ";
        }

        return result;
    }
}
