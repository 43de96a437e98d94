/*
 * Displays a QR code built from a PAN and a token, together with the PAN's last ten characters and
 * an operation id. When any of the three values is missing or empty, it shows an error view
 * instead. The values arrive through the newInstance arguments, which onCreate reads without
 * touching views, or later through the public updateContent called with updateViews set to true.
 * updateViews looks up its views every time it runs and does nothing until onCreateView has
 * inflated and cached the root view.
 */
package com.dalvonex.appmovil.plataformaServicios.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.utils.OperationContentGenerator;
import com.google.zxing.WriterException;

import androidmads.library.qrgenearator.QRGEncoder;

public class QrDetailsFragment extends Fragment {
    private View view;
    private static final String TOKEN_KEY = "tokenKey";
    private static final String PAN_KEY = "panKey";
    private static final String OPERATION_ID_KEY = "operationIdKey";
    /**
     * Size handed to QRGEncoder for the generated bitmap.
     */
    private static final int QR_CODE_SIZE = 512;
    private String token;
    private String pan;
    private String operationId;
    private ImageView qrCodeImageView;
    private TextView panTextView;
    private TextView operationIdTextView;
    private TextView errorTextView;


    /**
     * Builds the text to encode from pan and token with OperationContentGenerator, then encodes it
     * as a QR bitmap of QR_CODE_SIZE. On a WriterException the method returns null, and
     * updateViews then sets a null image.
     */
    private Bitmap generateQrCodeBitmap(){
        Bitmap qrCodeBitmap = null;

        String cadena = OperationContentGenerator.generarCadenaISO(pan,token);
        

        try {
            QRGEncoder qrCodeEncoder = new QRGEncoder(
                    cadena,
                    null,
                    "TEXT_TYPE",
                    QR_CODE_SIZE
            );

            qrCodeBitmap = qrCodeEncoder.encodeAsBitmap();

        } catch (WriterException e) {
            e.getMessage();
        }

        return qrCodeBitmap;

    }

    public static QrDetailsFragment newInstance(final String token, final String pan, final String operationId ){
        final QrDetailsFragment fragment = new QrDetailsFragment();

        final Bundle args = new Bundle();
        args.putString(TOKEN_KEY,token);
        args.putString(PAN_KEY,pan);
        args.putString(OPERATION_ID_KEY,operationId);

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Stores all three values. Views refresh only when asked to, and only after onCreateView has
     * run.
     */
    public void updateContent(String token, String pan, String operationId,boolean updateViews){
        this.token = token;
        this.pan = pan;
        this.operationId = operationId;

        if(updateViews) {
            updateViews();
        }
    }

    /**
     * Used by onCreate, when the views do not exist yet, so it never refreshes them.
     */
    private void updateContent(String token, String pan, String operationId){
        updateContent(token,pan,operationId,false);
    }


    /**
     * If the token, PAN or operation id is null or empty, only the error text is shown. Otherwise
     * the QR, PAN and id are shown, and the QR bitmap is regenerated on every call.
     */
    public void updateViews() {
        if (view != null) {
            qrCodeImageView = (ImageView) view.findViewById(R.id.qr_code_imageView);
            panTextView = (TextView) view.findViewById(R.id.pan_textView);
            operationIdTextView = (TextView) view.findViewById(R.id.operation_id_textView);
            errorTextView = (TextView) view.findViewById(R.id.error_textView);

            if (token == null || token.isEmpty() || pan == null || pan.isEmpty() || operationId == null || operationId.isEmpty()) {
                qrCodeImageView.setVisibility(View.GONE);
                panTextView.setVisibility(View.GONE);
                operationIdTextView.setVisibility(View.GONE);
                errorTextView.setVisibility(View.VISIBLE);
            } else {
                errorTextView.setVisibility(View.GONE);
                qrCodeImageView.setVisibility(View.VISIBLE);
                panTextView.setVisibility(View.VISIBLE);
                operationIdTextView.setVisibility(View.VISIBLE);
                qrCodeImageView.setImageBitmap(generateQrCodeBitmap());

                // Only the last 10 characters are shown, so a 16-character PAN displays its final
                // 10. A PAN of 10 or fewer characters leaves the text view as it is.
                if (pan != null && pan.length() > 10) {
                    panTextView.setText(pan.substring(pan.length() - 10));
                }
                operationIdTextView.setText(getString(R.string.bip_pay_qr_code_dialog_operation_id, operationId));
            }

        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(getArguments()!=null){
            updateContent(
                    getArguments().getString(TOKEN_KEY),
                    getArguments().getString(PAN_KEY),
                    getArguments().getString(OPERATION_ID_KEY));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept and reused, so a recreated view shows the same content without
        // inflating again.
        if(view!=null){
            return view;
        }

        view = inflater.inflate(R.layout.fragment_qr_details,container,false);
        updateViews();
        return view;
    }
}
