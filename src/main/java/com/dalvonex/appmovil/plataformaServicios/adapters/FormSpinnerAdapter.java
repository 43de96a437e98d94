/*
 * A spinner adapter that shows display values while keeping a parallel list of keys. This lets a
 * chosen value be turned back into its key, and a stored key into a position. The array
 * constructors pair keys[i] with values[i], or use each item as both. The map constructor builds
 * both lists from the same map.
 */
package com.dalvonex.appmovil.plataformaServicios.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;

import com.dalvonex.appmovil.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// Clase que define el adaptador de un selector que asocia claves y valores.
public class FormSpinnerAdapter extends ArrayAdapter {


    /**
     * keys.get(i) belongs to values.get(i), so both lists must have the same length and order.
     */
    private final List<String> keys;
    private final List<String> values;
    private final Map<String, String> itemsMap;

    public FormSpinnerAdapter(@NonNull Context context) {
        this(context, new HashMap<>());
    }

    /**
     * Uses the first matching value. For example, with keys ["A","B"] and values ["Uno","Dos"],
     * getKey("Dos") finds index 1 and returns "B"; an unknown value returns null.
     */
    public String getKey(String value) {
        int position = values.indexOf(value);
        if (position != -1) {
            return keys.get(position);
        } else {
            return null;
        }
    }

    public int getKeyPosition(String key){
        // Returns -1 when the key is absent.
        return keys.indexOf(key);
    }

        public String getdata(){
        // Only the map constructor fills itemsMap; after any array constructor this returns "{}".
        return itemsMap.toString();
        }






    public FormSpinnerAdapter(@NonNull Context context, @NonNull List<String> items) {
        this(context, items.toArray(new String[0]));
    }

    public FormSpinnerAdapter(@NonNull Context context, @NonNull String[] items) {
        this(context, items, items); // Items --> keys, items --> values (concept of a map)
    }

    public FormSpinnerAdapter(@NonNull Context context, @NonNull String[] keys, @NonNull String[] values) {
        super(context, R.layout.form_spinner_item, values);
        itemsMap = new HashMap<>();
        this.keys = Arrays.asList(keys);
        this.values = Arrays.asList(values);
        setDropDownViewResource(R.layout.form_spinner_dropdown_item);
    }

    public FormSpinnerAdapter(@NonNull Context context, @NonNull Map<String, String> itemsMap) {
        super(context, R.layout.form_spinner_item, itemsMap.values().toArray());
        this.itemsMap = itemsMap;
        keys = new ArrayList<>(this.itemsMap.keySet());
        values = new ArrayList<>(this.itemsMap.values());
        setDropDownViewResource(R.layout.form_spinner_dropdown_item);
    }


}
