/*
 * Shows a numeric keypad as a three-column grid of KeyboardItem buttons and forwards each tap to
 * the host activity through Listener. The button list can be supplied with setKeyboard before or
 * after the view exists, and getDefaultKeyboardButtons builds the usual layout. The enabled flag
 * is kept in a field, so enableKeyboard can be called before onCreateView and still takes effect
 * when the grid is built.
 */
package com.dalvonex.appmovil.plataformaServicios.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.adapters.KeyboardAdapter;
import com.dalvonex.appmovil.plataformaServicios.uiModels.KeyboardItem;

import java.util.ArrayList;
import java.util.List;

public class KeyboardFragment extends Fragment
{
    private static final float ENABLED_KEYBOARD_OPACITY = 1.0f;
    private static final float DISABLED_KEYBOARD_OPACITY = 0.3f;

    /**
     * Three columns turn the twelve default buttons into four rows.
     */
    private static final int NUM_COLUMNS = 3;

    private static final String KEY_0 = "0";
    private static final String KEY_1 = "1";
    private static final String KEY_2 = "2";
    private static final String KEY_3 = "3";
    private static final String KEY_4 = "4";
    private static final String KEY_5 = "5";
    private static final String KEY_6 = "6";
    private static final String KEY_7 = "7";
    private static final String KEY_8 = "8";
    private static final String KEY_9 = "9";
    /**
     * Public key codes reported to Listener for the action keys; EMPTY_BUTTON marks a blank,
     * disabled cell that keeps the grid aligned.
     */
    public static final String KEY_DELETE = "DELETE";
    public static final String KEY_CONFIRM = "CONFIRM";
    public static final String CUSTOM_KEYBOARD = "CUSTOM_KEYBOARD";
    public static final String EMPTY_BUTTON = "EMPTY";

    private boolean enabled = true;
    private GridLayoutManager keyboardLayoutManager;
    private KeyboardAdapter keyboardAdapter;
    private RecyclerView keyboardRecyclerView;
    private List<KeyboardItem> keyboardButtons;

    private Listener listener;

    /**
     * Always returns twelve items in reading order: 1 to 9, then delete or a blank cell, 0, then
     * confirm or a blank cell, so 0 stays in the middle column of the last row. The action labels
     * come from string resources in upper case, which is why a Context is needed.
     */
    public static List<KeyboardItem> getDefaultKeyboardButtons(Context context, boolean includeDelete, boolean includeConfirm)
    {
        List<KeyboardItem> keyboard = new ArrayList<>();
        keyboard.add(new KeyboardItem(KEY_1, "1", true));
        keyboard.add(new KeyboardItem(KEY_2, "2", true));
        keyboard.add(new KeyboardItem(KEY_3, "3", true));
        keyboard.add(new KeyboardItem(KEY_4, "4", true));
        keyboard.add(new KeyboardItem(KEY_5, "5", true));
        keyboard.add(new KeyboardItem(KEY_6, "6", true));
        keyboard.add(new KeyboardItem(KEY_7, "7", true));
        keyboard.add(new KeyboardItem(KEY_8, "8", true));
        keyboard.add(new KeyboardItem(KEY_9, "9", true));
        if(includeDelete)
        {
            keyboard.add(new KeyboardItem(KEY_DELETE, context.getString(R.string.remove).toUpperCase(), true, 13));
        }
        else
        {
            keyboard.add(new KeyboardItem(EMPTY_BUTTON, "", false));
        }
        keyboard.add(new KeyboardItem(KEY_0, "0", true));
        if(includeConfirm)
        {
            keyboard.add(new KeyboardItem(KEY_CONFIRM, context.getString(R.string.confirm).toUpperCase(), true, 13));
        }
        else
        {
            keyboard.add(new KeyboardItem(EMPTY_BUTTON, "", false));
        }

        return keyboard;
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        // The host activity must implement Listener; attaching to any other context throws.
        if(context instanceof Listener)
        {
            listener = (Listener) context;
        }
        else
        {
            throw new RuntimeException("The KeyboardFragment activity must implement the Listener interface");
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();

        // Cleared on detach, so the adapter's click handler then ignores taps instead of calling a
        // detached activity.
        listener = null;
    }

    private View view;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The view is built once per fragment instance and reused when the fragment's view is
        // recreated.
        if(view != null)
        {
            return view;
        }

        // With no list set yet the grid starts empty; a later setKeyboard fills it through the
        // adapter.
        if(keyboardButtons == null)
        {
            keyboardButtons = new ArrayList<>();
        }

        view = inflater.inflate(R.layout.fragment_keyboard, container, false);
        keyboardRecyclerView = view.findViewById(R.id.keyboard_recyclerView);

        keyboardAdapter = new KeyboardAdapter(getContext(), keyboardButtons)
        {
            @Override
            public void onKeyboardItemClick(KeyboardItem item)
            {
                if(listener != null)
                {
                    listener.onKeyClick(item.getKeyCode(), item.getKeyValue());
                }
            }
        };
        keyboardRecyclerView.setAdapter(keyboardAdapter);

        keyboardLayoutManager = new GridLayoutManager(getContext(), NUM_COLUMNS);
        keyboardRecyclerView.setLayoutManager(keyboardLayoutManager);

        // Reapplies the flag stored by any earlier enableKeyboard call now that the RecyclerView
        // exists.
        enableKeyboard(enabled);

        return view;
    }

    /**
     * Before the view exists the list is only stored and becomes the adapter's data in
     * onCreateView; afterwards the adapter is given the new list.
     */
    public void setKeyboard(List<KeyboardItem> items)
    {
        this.keyboardButtons = items;
        if(keyboardAdapter != null)
        {
            keyboardAdapter.updateList(keyboardButtons);
        }
    }

    /**
     * Sets each item's enabled state and dims the whole grid to 30% opacity when disabled; the
     * flag is also stored for onCreateView.
     */
    public void enableKeyboard(boolean enable)
    {
        enabled = enable;

        if(keyboardButtons != null)
        {
            for(KeyboardItem item : keyboardButtons)
            {
                item.setEnabled(enabled);
            }
        }

        if(keyboardRecyclerView != null)
        {
            keyboardRecyclerView.setAlpha(enable ? ENABLED_KEYBOARD_OPACITY : DISABLED_KEYBOARD_OPACITY);
        }
    }

    /**
     * Needs the view to exist and key to name an item in the adapter. Hiding a key also disables
     * it and showing it enables it; the adapter refreshes the item only when visibility actually
     * changes.
     */
    public void setItemVisibility(String key, boolean visibility)
    {
        KeyboardItem item = keyboardAdapter.getItem(key);

        if(item.isVisible() != visibility)
        {
            item.setVisible(visibility);
            item.setEnabled(visibility);
            keyboardAdapter.updateItem(key);
        }
    }

    /**
     * Returns null when the key is unknown or its cell is not currently laid out, since
     * findViewHolderForAdapterPosition only finds bound holders. The position is taken from
     * keyboardButtons.
     */
    public View getItemView(String key)
    {
        KeyboardItem keyItem = keyboardAdapter.getItem(key);
        if(keyItem == null)
        {
            return null;
        }

        int position = keyboardButtons.indexOf(keyItem);
        KeyboardAdapter.ViewHolder keyViewHolder = (KeyboardAdapter.ViewHolder) keyboardRecyclerView.findViewHolderForAdapterPosition(position);
        return keyViewHolder != null ? keyViewHolder.view : null;
    }

    public List<KeyboardItem> getKeyboard()
    {
        return keyboardButtons;
    }


    // region [ Listener ]

    public interface Listener
    {
        /**
         * Receives the tapped item's key code, such as KEY_DELETE, and its displayed value.
         */
        void onKeyClick(String keyCode, String keyValue);
    }

    // endregion [ Listener ]
}
