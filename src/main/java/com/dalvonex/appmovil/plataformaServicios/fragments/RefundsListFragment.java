/*
 * Lists refunds in a RecyclerView, with a placeholder progress bar until data arrives and an
 * empty-state message when the list is null or empty. Tapping a refund opens a FragmentDialog that
 * hosts a QrDetailsFragment for that refund's PAN and operation id. The fragment serves as the
 * listener for both the adapter's item clicks and the dialog's buttons.
 */
package com.dalvonex.appmovil.plataformaServicios.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.activities.TrackableActivity;
import com.dalvonex.appmovil.plataformaServicios.adapters.RefundsAdapter;
import com.dalvonex.appmovil.plataformaServicios.dialogs.FragmentDialog;
import com.dalvonex.appmovil.plataformaServicios.services.serviceModels.Refund;
import com.dalvonex.appmovil.plataformaServicios.utils.SessionData;
import com.dalvonex.appmovil.utils.Common_operations;

import androidx.recyclerview.widget.DividerItemDecoration;

import java.util.List;
import java.util.UUID;

public class RefundsListFragment extends Fragment implements RefundsAdapter.Listener, FragmentDialog.Listener{
    private View view;
    private RecyclerView refundsRecyclerView;
    private RefundsAdapter refundsAdapter;
    private LinearLayoutManager refundsLayoutManager;
    private ViewGroup emptyListLayout;
    private ProgressBar progressBar;
    private SessionData session;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The session is fetched before the cached-view check, so it is refreshed on every call
        // and not just the first.
        session = SessionData.getInstance(getContext());
        // The view and its adapter are built once and reused.
        if(view!=null){
            return view;
        }

        view = inflater.inflate(R.layout.fragment_refunds_list,container,false);

        emptyListLayout = (ViewGroup) view.findViewById(R.id.empty_list_layout);
        TextView tv_info_empty_list = (TextView)emptyListLayout.findViewById(R.id.tv_info_empty_list_1);
        // The empty-state message gets 14 sp text and 20 px of padding on each side.
        tv_info_empty_list.setTextSize(14);
        tv_info_empty_list.setPadding(20, 20, 20, 20);
        tv_info_empty_list.setText(R.string.bip_pay_refunds_empty_list);

        refundsRecyclerView = (RecyclerView)view.findViewById(R.id.recyclerView);

        refundsAdapter = new RefundsAdapter(getContext(),RefundsListFragment.this);
        refundsRecyclerView.setAdapter(refundsAdapter);

        refundsLayoutManager = new LinearLayoutManager(getContext());

        // The divider needs a context; without one the list simply has no divider.
        if(getContext() != null) {
            final DividerItemDecoration divider_products_list = new DividerItemDecoration(getContext(), RecyclerView.VERTICAL);
            refundsRecyclerView.addItemDecoration(divider_products_list);
        }

        refundsRecyclerView.setLayoutManager(refundsLayoutManager);


        // Placeholder progress bar that stays attached to the list until updateContent removes it.
        progressBar = Common_operations.attachPlaceHolderProgressBar(refundsRecyclerView,R.color.white);

        return view;
    }

    @Override
    public void onItemClick(int position, Refund someData) {

        TrackableActivity.tolog(" QR PAN   " + someData.toString());

        // Each tap passes a new random UUID as the token, so the QR differs each time the dialog
        // opens, even for the same refund. This fragment is set as the dialog's listener.
        FragmentDialog dialog = FragmentDialog.newInstance(
                QrDetailsFragment.newInstance(
                        UUID.randomUUID().toString(),
                        someData.getPan(),
                        someData.getOperationId()
                ),
                this
        );

        dialog.setMessages(getString(R.string.refund_dialog_title_text),null,null);
        // Shown through the child fragment manager, so the dialog belongs to this fragment rather
        // than to the activity.
        dialog.show(getChildFragmentManager(),"QrDetailsDialog");
    }

    /**
     * Needs onCreateView to have run first, since it uses the adapter and views created there. The
     * progress bar is removed in every case, and a null or empty list shows the empty-state
     * message instead of the list.
     */
    public void updateContent(List<Refund> listOfRefunds){

        Common_operations.removePlaceHolderProgressBar(progressBar);

        if(listOfRefunds!=null && !listOfRefunds.isEmpty()) {
            refundsAdapter.setContent(listOfRefunds);
            emptyListLayout.setVisibility(View.GONE);
            refundsRecyclerView.setVisibility(View.VISIBLE);
        }else{
            refundsRecyclerView.setVisibility(View.GONE);
            emptyListLayout.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onConfirmClick() {

    }

    @Override
    public void onCancelClick() {

    }
}
