/*
 * Shows purchase detail rows and, when manual registration is on, replaces the first row with an
 * editable field for entering a registration. The editable holder strips spaces from the entry and
 * uppercases it. It then writes the result back into the field and hands it to the listener when
 * the keyboard's Done action fires or the field loses focus. Only listeners that implement the
 * nested Listener interface get that callback. The parent adapter supplies the context, layout ID,
 * listener and item binding.
 */
package com.dalvonex.appmovil.plataformaServicios.adapters;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.customViews.EditTextByD;
import com.dalvonex.appmovil.plataformaServicios.customViews.ViewUtils;
import com.dalvonex.appmovil.plataformaServicios.uiModels.LinkableListItem;

import java.util.List;

public class ParkingmeterPurchaseListAdapter extends PurchaseDetailsListAdapter
{
    private boolean manualRegistration;

    private static final int VIEW_TYPE = 0;
    private static final int EDITABLE_VIEW_TYPE = 1;

    public ParkingmeterPurchaseListAdapter(Context context)
    {
        super(context);
        manualRegistration = false;
    }

    public ParkingmeterPurchaseListAdapter(Context context, int viewID)
    {
        super(context, viewID);
        manualRegistration = false;
    }

    public ParkingmeterPurchaseListAdapter(Context context, List<LinkableListItem> items)
    {
        super(context, items);
        manualRegistration = false;
    }

    public ParkingmeterPurchaseListAdapter(Context context, int viewID, List<LinkableListItem> items)
    {
        super(context, viewID, items);
        manualRegistration = false;
    }

    public ParkingmeterPurchaseListAdapter(Context context, Listener listener, int viewID, List<LinkableListItem> items)
    {
        super(context, listener, viewID, items);
        manualRegistration = false;
    }

    @Override
    public int getItemViewType(int position)
    {
        // Only the first row can be editable. For example, position 0 with manual registration on
        // gives EDITABLE_VIEW_TYPE, and position 0 with it off gives VIEW_TYPE. Any other position
        // always gives VIEW_TYPE.
        return position == 0 && manualRegistration ? EDITABLE_VIEW_TYPE : VIEW_TYPE;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        ViewHolder vh;
        View v;

        // Any view type other than VIEW_TYPE gets the fixed editable layout instead of the
        // adapter's configured layout.
        if (viewType == VIEW_TYPE)
        {
            v = LayoutInflater.from(context).inflate(viewId, parent, false);
            vh = new ViewHolder(v);
        }
        else
        {
            v = LayoutInflater.from(context).inflate(R.layout.purchase_details_dotted_list_edittext_item, parent, false);
            vh = new EditableViewHolder(v);
        }

        return vh;
    }

    /**
     * Only the flag changes here and no notify call is made, so rows that are already bound keep
     * their type until the adapter is refreshed.
     */
    public void setManualRegistration(boolean state)
    {
        manualRegistration = state;
    }

    public class EditableViewHolder extends PurchaseDetailsListAdapter.ViewHolder implements TextView.OnEditorActionListener, View.OnFocusChangeListener
    {
        private final TextView titleTextView;
        private final EditTextByD valueEditText;

        public EditableViewHolder(View v)
        {
            super(v);

            titleTextView = v.findViewById(R.id.title_textView);
            valueEditText = v.findViewById(R.id.value_editText);

            valueEditText.setOnEditorActionListener(this);
            valueEditText.setOnFocusChangeListener(this);
        }

        public void notifyEditTextValue()
        {
            // The listener field comes from the parent adapter. A listener that is only the
            // parent's Listener type is skipped, and in that case the field text is left
            // unnormalized.
            if (!(listener instanceof Listener))
                return;

            if (valueEditText != null && valueEditText.getText() != null)
            {
                // For example, "1234 abc" becomes "1234ABC". Only space characters are removed,
                // not other whitespace.
                String value = valueEditText.getText().toString().replace(" ", "").toUpperCase();

                // Writing the normalized text back makes the field show exactly the value the
                // listener receives.
                valueEditText.setText(value);
                ((Listener)listener).onRegistrationEditTextChange(value);
            }
        }

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
        {
            if (actionId == EditorInfo.IME_ACTION_DONE)
                notifyEditTextValue();

            // Returning false leaves the action unconsumed, so the system's default Done handling
            // still runs after the value is reported.
            return false;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus)
        {
            if (!hasFocus)
                notifyEditTextValue();
        }

        @Override
        public void update(LinkableListItem item)
        {
            // The parent binds its own fields first, then the title is set on this layout's title
            // view.
            super.update(item);

            ViewUtils.setTextViewText(titleTextView, item.getTitle());
        }
    }

    public interface Listener extends PurchaseDetailsListAdapter.Listener
    {
        void onRegistrationEditTextChange(String registration);
    }
}
