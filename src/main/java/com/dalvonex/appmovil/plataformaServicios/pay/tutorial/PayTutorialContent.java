/*
 * Holds tutorial text and image URL rows that Gson reads from the JSON keys "texto" and "url".
 * From these rows it derives a slider, which is the whole of row 0, and a banner URL, which is the
 * first element of row 1. The getters refresh these derived values in cached fields, so toString
 * shows whatever was last derived.
 */
package com.dalvonex.appmovil.plataformaServicios.pay.tutorial;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.List;

public class PayTutorialContent {



    @SerializedName("texto")
        private String[] texto;
    @SerializedName("url")
        private List<String[]> url;
     private  String[] urlslider;
     private  String urlbanner;

public PayTutorialContent(String[] texto, List<String[]> url) {
        this.texto = texto;
        this.url = url;
        getUrlbanner();
        getUrlslider();
        }

public String[] getTexto() {
        return texto;
        }

public List<String[]> getUrl() {
        return url;
        }

/**
 * With url [[a, b], [c]] this returns "c". With fewer than two rows it returns the value cached
 * earlier, which may be null.
 */
public String getUrlbanner() {
        if (url!=null)
        { if (url.size()>1){urlbanner=url.get(1)[0];}

        }

        return urlbanner;
        }

public String[] getUrlslider() {
        if (url!=null)
        { if (url.size()>0){urlslider=url.get(0);}

        }

        return urlslider;
        }

public void setTexto(String[] texto) {
        this.texto = texto;
        }

public void setUrl(List<String[]> url) {
        this.url = url;
        }




@Override
public String toString() {
        return "PayTutorialContent{" +
        "texto=" + Arrays.toString(texto) +
        ", urlslider=" + Arrays.toString(urlslider) +
        ", urlbanner=" + urlbanner +
        '}';
        }
}
