/*
 * Shows reservation details as title-and-value rows in a caller-supplied layout, where one chosen
 * item renders its value as a QR code image. Each bind hides the whole row when the value text is
 * null or empty. Otherwise it shows the title and either the text or, for the item whose own
 * position field is 6, a QR bitmap generated from that text. The QR image starts hidden on every
 * new holder and is hidden again on each other path, so recycled rows do not keep an old code.
 */
package com.dalvonex.appmovil.plataformaServicios.parkimeter.adapters;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.activities.ReservationsActivity;
import com.dalvonex.appmovil.plataformaServicios.parkimeter.model.DataReservationPk;
import com.google.zxing.WriterException;

import androidmads.library.qrgenearator.QRGEncoder;

import java.util.List;

public class PkInfoReservationListAdapter extends RecyclerView.Adapter<PkInfoReservationListAdapter.ViewHolder> {

    public ReservationsActivity activity;
    public List<DataReservationPk> dataReservationList;
    public int viewId;

    //Specify the size of QR-Code image in Pixels
    private final static int QR_CODE_SIZE = 512;

    public PkInfoReservationListAdapter(ReservationsActivity activity, int viewID,
                                        List<DataReservationPk> dataReservationList) {

        this.activity = activity;
        this.dataReservationList = dataReservationList;
        this.viewId = viewID;
    }

    @Override
    public int getItemCount() {
        return this.dataReservationList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView subtitle;
        private ImageView qrCodeImageView;



        public ViewHolder(View view) {
            super(view);

            title = (TextView) view.findViewById(R.id.pkinfopoi_item_title);
            subtitle = (TextView) view.findViewById(R.id.pkinfopoi_item_subtitle);

            qrCodeImageView = (ImageView) view.findViewById(R.id.qr_code_imageView);

            qrCodeImageView.setVisibility(View.GONE);


        }

        public void update(DataReservationPk item, int position) {

            // The subtitle doubles as the QR content, so the code encodes exactly the text that
            // other rows display.
            String qrPayload = item.getSubtitle();

            title.setText(item.getTitle());
            subtitle.setText(item.getSubtitle());

            if (qrPayload != null && !qrPayload.isEmpty()) {

                title.setText(item.getTitle());
                subtitle.setText(item.getSubtitle());

                title.setVisibility(View.VISIBLE);
                subtitle.setVisibility(View.VISIBLE);
                // The item at position 6 shows its subtitle as a QR code instead of text
                if ( item.getPosition() == 6 ) {
                    subtitle.setVisibility(View.GONE);
                    updateQRCodeImageView(qrPayload, qrCodeImageView);
                } else {
                    subtitle.setVisibility(View.VISIBLE);
                    qrCodeImageView.setVisibility(View.GONE);
                }
            }

            else {
                title.setVisibility(View.GONE);
                subtitle.setVisibility(View.GONE);
                qrCodeImageView.setVisibility(View.GONE);
            }
        }

        /**
         * Makes the image visible before encoding and hides it again if encoding throws
         * WriterException, so a failed code leaves neither text nor image for that row. A new
         * bitmap is generated on every bind of that row.
         */
        public void updateQRCodeImageView(String qrPayload, ImageView qrCodeImageView) {

            try {

                qrCodeImageView.setVisibility(View.VISIBLE);

                // No data bundle is passed for the plain text type; QR_CODE_SIZE sets the bitmap's
                // width and height.
                QRGEncoder qrgEncoder = new QRGEncoder(qrPayload, null,
                        "TEXT_TYPE", QR_CODE_SIZE);
                Bitmap qrBitmap = qrgEncoder.encodeAsBitmap();

                qrCodeImageView.setImageBitmap(qrBitmap);
            }

            catch (WriterException e) {

                qrCodeImageView.setVisibility(View.GONE);
                e.getMessage();
            }
        }

    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.update(this.dataReservationList.get(position), position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater layoutInflater = LayoutInflater.from(this.activity);

        View v = layoutInflater.inflate(this.viewId, parent, false);

        return new ViewHolder(v);
    }


}
