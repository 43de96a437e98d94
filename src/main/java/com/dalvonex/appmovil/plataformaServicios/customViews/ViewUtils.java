package com.dalvonex.appmovil.plataformaServicios.customViews;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class ViewUtils {
    /**
     * Establece el resource con id recibido en el [imageView] y lo muestra si [resId] es distinto de 0
     * o lo oculta((Visibility=GONE) si [resId] es igual a 0.
     */
    public static void setImageView(ImageView imageView, int resId) {
        // A null view makes every setter in this class a no-op.
        if (imageView != null) {
            if (resId != 0) {
                imageView.setImageResource(resId);
                imageView.setVisibility(View.VISIBLE);
            } else {
                imageView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Establece el [imageUrl] en el [imageView] y lo muestra si [imageUrl] es distinto de null
     * o lo oculta si [imageUrl] es igual a null.
     *
     * @param imageView El ImageView que sera usado para cargar la imagen recibida.
     * @param imageUrl  El path de la imagen a descargar.
     * @param padding   El padding que se aplicara al ImageView antes de cargar la imagen.
     */
    public static void setImageViewWithPadding(final ImageView imageView, String imageUrl, int padding) {
        if (imageView != null) {
            // A padding of 0 leaves the existing padding as it is rather than resetting it.
            if (padding != 0) {
                imageView.setPadding(padding, padding, padding, padding);
            }

            if (imageUrl != null) {
                // Visibility changes only in these callbacks, so the view keeps its previous
                // visibility until the load finishes or fails.
                Picasso.get().load(imageUrl).into(imageView, new Callback() {
                    @Override
                    public void onError(Exception ex) {
                        // Hide the image view on error
                        imageView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onSuccess() {
                        imageView.setVisibility(View.VISIBLE);
                    }
                });
            } else {
                // Hide the image view
                imageView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Establece el [textoMensaje] en el [textView] y lo muestra si [textoMensaje] es distinto de null
     * o lo oculta si [textoMensaje] es igual a null.
     */
    public static void setTextViewText(TextView textView, String textoMensaje) {
        // The cast selects the CharSequence overload. Without it this method would call itself.
        setTextViewText(textView, (CharSequence) textoMensaje);
    }

    /**
     * Establece el [imageUrl] en el [imageView] y lo muestra si [imageUrl] es distinto de null
     * o lo oculta si [imageUrl] es igual a null.
     *
     * @param imageView El ImageView que sera usado para cargar la imagen recibida.
     * @param imageUrl El path de la imagen a descargar.
     */
    public static void setImageView(final ImageView imageView, String imageUrl) {
        // A placeholder of 0 means no placeholder is set.
        setImageView(imageView, imageUrl, 0);
    }

    /**
     * Establece el [imageUrl] en el [imageView] y lo muestra si [imageUrl] es distinto de null
     * o lo oculta si [imageUrl] es igual a null.
     *
     * @param imageView El ImageView que sera usado para cargar la imagen recibida.
     * @param imageUrl El path de la imagen a descargar.
     * @param imagePlaceHolder El recurso a usar como lugar de reserva.
     */
    public static void setImageView(final ImageView imageView, String imageUrl, int imagePlaceHolder) {
        if (imageView != null) {
            if (imageUrl != null) {
                RequestCreator request = Picasso.get().load(imageUrl);
                // 0 is the "no placeholder" value, so a resource id of 0 cannot be used here.
                if (imagePlaceHolder != 0) {
                    request.placeholder(imagePlaceHolder);
                }
                request.into(imageView, new Callback() {
                    @Override
                    public void onError(Exception ex) {
                        // Hide the image view on error
                        imageView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onSuccess() {
                        imageView.setVisibility(View.VISIBLE);
                    }
                });
            } else {
                // Hide the image view
                imageView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Establece el [textoMensaje] en el [textView] y lo muestra si [textoMensaje] es distinto de null
     * o lo oculta si [textoMensaje] es igual a null.
     */
    public static void setTextViewText(TextView textView, CharSequence textoMensaje) {
        if (textView != null) {
            // Empty text also hides the view. The old text stays in it, since setText is skipped.
            if (textoMensaje != null && textoMensaje.length() > 0) {
                textView.setText(textoMensaje);
                textView.setVisibility(View.VISIBLE);
            } else {
                textView.setVisibility(View.GONE);
            }
        }
    }
}
