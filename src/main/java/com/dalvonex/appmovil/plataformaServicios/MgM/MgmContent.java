/*
 * Gson model of the discount screen answer: a list of named text groups, a promotion code, an
 * image URL and a share flag. Each TextosPromocion holds a nombreTexto and an ordered list of
 * Textos, each with a text and a tipoTexto. MgmParserData picks the groups by a substring of their
 * name and the texts by their position in the list.
 */
package com.dalvonex.appmovil.plataformaServicios.MgM;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MgmContent {

  /**
   * Each SerializedName value is the JSON key; a key missing from the answer leaves the field at
   * null or false.
   */
  @SerializedName("textosPromocion")
  private List<TextosPromocion> textosPromocion;

  @SerializedName("codigo_promocion")
  private String codigo_promocion;

  @SerializedName("url_imagen")
  private String url_imagen;

  @SerializedName("share")
  private boolean share;

  public MgmContent(List<TextosPromocion> textosPromocion, String codigo_promocion, String url_imagen, boolean share) {
    this.textosPromocion = textosPromocion;
    this.codigo_promocion = codigo_promocion;
    this.url_imagen = url_imagen;
    this.share = share;
  }

  public String getCodigo_promocion() {
    return codigo_promocion;
  }

  public List<TextosPromocion> getTextosPromocion() {
    return textosPromocion;
  }

  public String getUrl_imagen() {
    return url_imagen;
  }

  public boolean isShare() {
    return share;
  }

  public void setCodigo_promocion(String codigo_promocion) {
    this.codigo_promocion = codigo_promocion;
  }

  public void setShare(boolean share) {
    this.share = share;
  }

  public void setTextosPromocion(List<TextosPromocion> textosPromocion) {
    this.textosPromocion = textosPromocion;
  }

  public void setUrl_imagen(String url_imagen) {
    this.url_imagen = url_imagen;
  }

  /**
   * The activity logs the response body by string concatenation, which calls this method.
   */
  @Override
  public String toString() {
    return "MgmContent{" +
            "textosPromocion=" + textosPromocion +
            ", codigo_promocion='" + codigo_promocion + '\'' +
            ", url_imagen='" + url_imagen + '\'' +
            ", share=" + share +
            '}';
  }

  /**
   * One text entry; the parser reads only texto and uses the entry's position in its group as its
   * meaning.
   */
  public class Textos {

    @SerializedName("texto")
    private String texto;

    @SerializedName("tipoTexto")
    private String tipoTexto;

    public Textos(String texto, String tipoTexto) {
        this.texto = texto;
        this.tipoTexto = tipoTexto;
    }

    public String getTexto() {
        return texto;
    }

    public String getTipoTexto() {
        return tipoTexto;
    }

      public void setTexto(String texto) {
          this.texto = texto;
      }

      public void setTipoTexto(String tipoTexto) {
          this.tipoTexto = tipoTexto;
      }

      @Override
      public String toString() {
        return "Textos{" +
                "texto='" + texto + '\'' +
                ", tipoTexto='" + tipoTexto + '\'' +
                '}';
      }


  }

    /**
     * A named group of texts; the name is matched with String.contains, not by equality.
     */
    public class TextosPromocion {

      @SerializedName("textos")
      private List<Textos> textos;

      @SerializedName("nombreTexto")
      private String nombreTexto;

        public TextosPromocion(List<Textos> textos, String nombreTexto) {
            this.textos = textos;
            this.nombreTexto = nombreTexto;
        }

        public String getNombreTexto() {
            return nombreTexto;
        }

        public List<Textos> getTextos() {
            return textos;
        }

          public void setNombreTexto(String nombreTexto) {
              this.nombreTexto = nombreTexto;
          }

          public void setTextos(List<Textos> textos) {
              this.textos = textos;
          }

          @Override
          public String toString() {
            return "TextosPromocion{" +
                    "textos=" + textos +
                    ", nombreTexto='" + nombreTexto + '\'' +
                    '}';
          }




    }

}
