/*
 * Turns a personalization payload, already parsed by Gson into nested LinkedTreeMaps, into color
 * ints, a status-bar flag and image URLs that screens read through getters. The constructor first
 * assigns built-in defaults. It then walks the elementosPersonalizacion list and matches each
 * entry's numeric id against separate branches for ids 1 to 75. Most branches overwrite their
 * value only when the entry's color passes checkColor or its url key is present. Most values sit
 * in static fields, so building a new instance changes what every earlier instance returns, while
 * a few URLs are kept per instance. getStatesList and getStatelist wrap colors into
 * ColorStateLists built on the shared states table.
 */
package com.dalvonex.appmovil.utils;

import android.content.res.ColorStateList;
import android.graphics.Color;

import androidx.annotation.IntRange;
import androidx.core.graphics.ColorUtils;

import com.dalvonex.appmovil.R;
import com.dalvonex.appmovil.plataformaServicios.activities.TrackableActivity;
import com.google.gson.annotations.SerializedName;
import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;

public class PersonalizationApp {
    public static int rojotest = 0xFFFF0000;
    public LinkedTreeMap listaval;
    private ColorStateList statesIconCarBackground;
    private ColorStateList statesIconCarImage;
    /**
     * Kept for the instance's lifetime. The constructor calls getResources() on it before anything
     * else, so it must not be null.
     */
    private final TrackableActivity baseActivity;
    /**
     * Per instance, unlike most colors here. The constructor sets it to true and only an entry
     * with id 3 changes it.
     */
    private boolean isbarlight ;
    /**
     * These and the other static colors are shared by every instance. Each constructor call
     * reassigns the defaults it knows, so the most recently built instance decides what all
     * getters return.
     */
    private static int cabecerafondo,colordesactivado;
    private static int colorimgColetctiveTitle;
    /**
     * Stays null until an id 2 entry arrives. After that it holds the entry's url, or "" when the
     * entry has no url key. Being static, it is not cleared by a later constructor call.
     */
    private static String imgColetctiveTitle;
    /**
     * The constructor gives no default to any of these except iconCarBackground. They start at 0,
     * which is an ARGB int with zero alpha and so draws as fully transparent, or they keep
     * whatever an earlier instance parsed, until their own id (4 to 12) supplies a valid color.
     */
    private static int iconCarBackground, iconCarImageTint, bipyouColor,bipyouTextColor,colorMenu,colorFragmentRevolver,iconRevolverFondo,iconRevolverImage,iconRevolverText;
    private static int colorimgFondo;
    /**
     * Both home image URLs are per instance and set only by an id 13 entry's imagen_dia and
     * imagen_noche keys. They are null otherwise.
     */
    private  String homeurlimagedia;
    private  String homeurlimagenoche;
    /**
     * Static and written only by id 14. A payload without id 14 leaves the URL from a previously
     * built instance in place, or null if none set it.
     */
    private static String urlLogoHome;
    private static int BDPayColorFondo;
    private static int BDPayColortexto;
    private static int BDPayColoriconobolas;
    private static int BDPayColorTextobolas;
    private static int BDPayColorFondobolas;
    private static int Consumo_ColorliteralConfigurar;
    private static int Consumo_ColorliteralTotalconsumo;
    private static int Consumo_Coloriconobolas;
    private static int Consumo_ColorTextobolas;
    private static int Consumo_ColorFondobolas;
    private static int Consumo_Coloriconodescarga;
    private static int Consumo_Colorliteralesmeses;
    private static int Consumo_Colorbandaconsumos;
    private static int Consumo_Colorfondo;

    private static int reservas_ColorFondo;
    private static int reservas_ColorTexto;
    private static int reservas_ColorIconoBolas;
    private static int reservas_ColorTextoBolas;
    private static int reservas_ColorFondoBolas;
    private static int reservas_ColorLiterales;
    private static int reservas_ColorFondoB;
    private static int reservas_ColorIndicaciónFavorable;
    private static int reservas_ColorIndicaciónDesfavorable;
    private static int reservas_ColorIndicaciónCaducada;
    private static int reservas_ColorEnlaceRuta;
    /**
     * Per instance, set from the url key of an id 45 entry, otherwise null.
     */
    private String reservas_imagenvacia;

    private static int perfil_ColorEnlaces;
    private static int perfil_Fondo;
    private static int perfil_ColorTexto;
    private static int perfil_ColorInformaciónNotificaciones;
    private static int perfil_ColorTintImageFondo;
    /**
     * Filled from the imagen_dia and imagen_noche keys of an id 44 entry, not from its url key.
     */
    private String perfilurlimagedia;
    private String perfilurlimagenoche;

    private static int mapas_BordebotonGuardar;
    private static int mapas_RellenobotonGuardar;
    private static int mapas_Colortextoselector;
    private static int mapas_Colorfondoselectorinternomapas;
    private static int mapas_Colortextoselectorinternomapas;
    private static int mapas_Coloriconomicoche;
    private static int mapas_ColoriconoCentrarmapaactivado;
    private static int poi_LavadosColorfondoboton;
    private static int poi_LavadosColorletraboton;
    private static int localizaMiCoche_colorFondoUbicacion;
    private static int localizaMiCoche_colorIconoCentrar;
    private static int localizaMiCoche_bordeBotonGuardar;
    private static int localizaMiCoche_rellenoBotonGuardar;

    private static int popupsInformativos_bordeBotonAceptar;
    private static int popupsInformativos_rellenoBotonAceptar;
    private static int popupsInformativos_textoBotonAcepta;

    private static int error_literalDalvoNex;
    private static int error_colorFondo;
    private static int error_colorTituloError;
    private static int error_colorDescripcionError;
    private static int error_bordeBotonVolver;
    private static int error_rellenoBotonVolver;
    private static int error_literalBotonVolver;
    /**
     * Both are per instance: id 69 sets the generic error image and id 70 sets the
     * empty-consumption image, each from the entry's url key.
     */
    private String error_imagenGenerico;
    private String consumo_imagenVacia;

    private static int mapacomun_estrellanorellena;
    private static int mapacomun_estrellarellena;
    private static int mapacomun_Coloriconoinfo;
    private static int mapacomun_Color_enlaceruta;
    /**
     * No default is assigned in the constructor, so this stays 0 (transparent) unless an id 75
     * entry, in this or an earlier instance, supplied a valid color.
     */
    private static int Home_colorTextosCabecera;

   /**
    * Null when the constructor received no payload. Otherwise it is the list taken straight from
    * the payload through an unchecked cast.
    */
   public ArrayList<ElementoPersonalizacion> elementosPersonalizacion;
    /**
     * ColorStateList returns the color of the first spec that matches a view's state set, so the
     * order here decides the result. An enabled view always matches the first row, and a disabled
     * one the second. The empty last row matches anything not caught earlier. Both state-list
     * methods pass colors in this same five-slot order.
     */
    public int [][] states = new int[][]{
            new int[]{android.R.attr.state_enabled}, // enabled
            new int[]{-android.R.attr.state_enabled}, // disabled
            new int[]{-android.R.attr.state_checked}, // unchecked
            new int[]{android.R.attr.state_pressed}, // pressed
            new int[] {} // default
    };




    /**
     * A null personalizationobject leaves every value at its default. Any non-null value is cast
     * to LinkedTreeMap and must follow the payload shape read below. A different type throws
     * ClassCastException before any entry is applied.
     */
    public PersonalizationApp(TrackableActivity baseActivity, Object personalizationobject) {
        this.baseActivity = baseActivity;
        // Light is the default, so getters report a light bar unless an id 3 entry says otherwise.
        isbarlight=true;
        cabecerafondo = Color.parseColor("#009da8");
        // The literal has no alpha byte, so as an ARGB int it is fully transparent. The icon
        // background stays invisible until id 4 supplies a color.
        iconCarBackground = 0x000000;
        // This is the disabled color that getStatelist places in its second slot. It is read once
        // per construction from the app resources.
        colordesactivado = baseActivity.getResources().getColor(R.color.medium_grey);
        colorimgColetctiveTitle =0x000000;
        BDPayColorFondo= Color.parseColor("#009da8");
        BDPayColortexto= Color.parseColor("#FFFFFF");
        BDPayColoriconobolas=Color.parseColor("#009da8");
        BDPayColorTextobolas=Color.parseColor("#FFFFFF");
        BDPayColorFondobolas=Color.parseColor("#FFFFFF");
        Consumo_ColorliteralConfigurar = Color.parseColor("#009da8");
        Consumo_ColorliteralTotalconsumo= Color.parseColor("#FFFFFF");
        Consumo_Coloriconobolas=Color.parseColor("#FFFFFF");
        Consumo_ColorTextobolas=Color.parseColor("#FFFFFF");
        Consumo_ColorFondobolas=Color.parseColor("#0099a3");
        Consumo_Coloriconodescarga=Color.parseColor("#009da8");
        Consumo_Colorliteralesmeses=Color.parseColor("#FFFFFF");
        // The replace turns the default into the eight-digit "#1A000000", the same low-alpha form
        // the id 27 branch builds from server colors.
        Consumo_Colorbandaconsumos=Color.parseColor("#000000".replace("#","#1A"));

        Consumo_Colorfondo=Color.parseColor("#009da8");
        reservas_ColorFondo = Color.parseColor("#009da8");
        reservas_ColorTexto=Color.parseColor("#FFFFFF");
        reservas_ColorIconoBolas=Color.parseColor("#333333");
        reservas_ColorTextoBolas=Color.parseColor("#333333");
        reservas_ColorFondoBolas=Color.parseColor("#FFFFFF");
        reservas_ColorLiterales=Color.parseColor("#FFFFFF");
        reservas_ColorFondoB=Color.parseColor("#009da8");
        reservas_ColorIndicaciónFavorable=Color.parseColor("#009da8");
        reservas_ColorIndicaciónDesfavorable=Color.parseColor("#007880");
        reservas_ColorIndicaciónCaducada=Color.parseColor("#009da8");
        reservas_ColorEnlaceRuta=Color.parseColor("#009da8");
        perfil_ColorEnlaces=Color.parseColor("#FFFFFF");
        perfil_Fondo=Color.parseColor("#009da8");
        perfil_ColorTexto=Color.parseColor("#FFFFFF");
        perfil_ColorInformaciónNotificaciones=Color.parseColor("#009da8");
        // Copies the profile background default before parsing. A later id 41 entry changes
        // perfil_Fondo but not this tint, which only id 44 can change.
        perfil_ColorTintImageFondo=perfil_Fondo;

        mapas_BordebotonGuardar=Color.parseColor("#009da8");;
        mapas_RellenobotonGuardar=Color.parseColor("#009da8");
        mapas_Colortextoselector=Color.parseColor("#FFFFFF");
        mapas_Colorfondoselectorinternomapas=Color.parseColor("#009da8");
        mapas_Colortextoselectorinternomapas=Color.parseColor("#FFFFFF");
        mapas_Coloriconomicoche=Color.parseColor("#009da8");
        mapas_ColoriconoCentrarmapaactivado=Color.parseColor("#009da8");
        poi_LavadosColorfondoboton=Color.parseColor("#009da8");
        poi_LavadosColorletraboton=Color.parseColor("#FFFFFF");
        localizaMiCoche_colorFondoUbicacion=Color.parseColor("#009da8");
        localizaMiCoche_colorIconoCentrar=Color.parseColor("#009da8");
        localizaMiCoche_bordeBotonGuardar=Color.parseColor("#009da8");
        localizaMiCoche_rellenoBotonGuardar=Color.parseColor("#009da8");

        popupsInformativos_bordeBotonAceptar=Color.parseColor("#009da8");
        popupsInformativos_rellenoBotonAceptar=Color.parseColor("#009da8");
        popupsInformativos_textoBotonAcepta=Color.parseColor("#FFFFFF");

        error_bordeBotonVolver=Color.parseColor("#009da8");
        error_rellenoBotonVolver=Color.parseColor("#FFFFFF");
        error_literalBotonVolver=Color.parseColor("#009da8");
        error_literalDalvoNex=Color.parseColor("#FFFFFF");
        error_colorFondo=Color.parseColor("#009da8");
        error_colorTituloError=Color.parseColor("#FFFFFF");
        error_colorDescripcionError=Color.parseColor("#FFFFFF");

        mapacomun_estrellanorellena=Color.parseColor("#009da8");
        mapacomun_estrellarellena=Color.parseColor("#009da8");
        mapacomun_Coloriconoinfo=Color.parseColor("#009da8");
        mapacomun_Color_enlaceruta=Color.parseColor("#009da8");

        // With no payload, parsing is skipped entirely and elementosPersonalizacion stays null.
        if(personalizationobject!=null){
            tolog("object personalization "+personalizationobject);
            // Gson decodes a JSON object into LinkedTreeMap when the target type is Object, which
            // is why this cast and the ones below are used.
            LinkedTreeMap lista = (LinkedTreeMap) personalizationobject;
            tolog("object personalization lista val size "+lista.size());
            tolog("object personalization lista val 0 "+lista.get("elementosPersonalizacion"));
            // The payload must hold this key with a list. The size() and get(0) calls
            // below run even though tolog discards the text they build.
            elementosPersonalizacion= ((ArrayList) lista.get("elementosPersonalizacion"));
            tolog(" elementosPersonalizacion "+elementosPersonalizacion.size());
            if(!elementosPersonalizacion.isEmpty())
                tolog(" elementosPersonalizacion "+String.valueOf(elementosPersonalizacion.get(0)));
            // the list holds the raw Gson maps, not ElementoPersonalizacion instances
            for(Object el:elementosPersonalizacion){

                tolog("ELEMENTO "+el);
            }
            // Entries apply in list order. If two entries share an id, the last one with a valid
            // value wins, and a later invalid value leaves the earlier one in place.
            for (int i = 0; i< elementosPersonalizacion.size(); i++){
                tolog("ELEMENTO "+i+" "+String.valueOf(elementosPersonalizacion.get(i)));
                // Each element must itself be a map. Any other type throws ClassCastException and
                // stops the constructor partway, with some values already overwritten.
                LinkedTreeMap el = (LinkedTreeMap) (Object) elementosPersonalizacion.get(i);
                // Gson stores JSON numbers in these maps as Double, so the value is unboxed and
                // truncated: 3.0 gives 3, and 3.7 would also give 3. An entry without an id key
                // throws NullPointerException here.
                int id = ((Double) el.get("id")).intValue();
                tolog("el "+i+"id "+id);
                // The toString() call runs even though tolog discards the text, so every entry
                // must carry an elemento key or a NullPointerException ends parsing.
                tolog("ELEMENTO "+i+" "+el.get("elemento").toString());
                // An entry without a color leaves elemento as "", which checkColor rejects. Color
                // branches then keep their current value instead of failing.
                String elemento="";
                if(el.get("color")!=null)
                {elemento=el.get("color").toString();
                tolog("COLOR "+i+" "+elemento);}
                // The url defaults to "" the same way. Only the id 2 branch reads this variable;
                // the other URL branches read the map again.
                String urlependant="";
                if(el.get("url")!=null)
                {urlependant=el.get("url").toString();
                    tolog("URL "+i+" "+urlependant);}

                // The ids are tested with independent ifs, not else-if, so each entry is compared
                // against every branch. An id outside 1 to 75 matches none and is silently
                // ignored.
                if(id==1) {//validamos que sea un color y no una url
                    if (checkColor(elemento))
                    {cabecerafondo = Color.parseColor(elemento);
                    tolog("cabecera fondo id "+id);}

                }
                // The title URL is assigned whether or not a url key exists, so a missing url
                // replaces an earlier title with "". The color half is applied only when valid.
                if(id==2) {
                    imgColetctiveTitle=urlependant;
                    if (checkColor(elemento))
                    {colorimgColetctiveTitle = Color.parseColor(elemento);
                        tolog("COLOR IMAGEN COLECTIVO "+elemento);}
                }
                // Only the exact text "#FFFFFF" gives true. "#ffffff" or a missing color ("")
                // gives false, and nothing is checked with checkColor here.
                if(id==3)
                    isbarlight= elemento.contentEquals("#FFFFFF");;
                if(id==4)
                    if (checkColor(elemento))
                        iconCarBackground = Color.parseColor(elemento);
                if(id==5)
                    if (checkColor(elemento))
                        iconCarImageTint = Color.parseColor(elemento);
                if(id==6)
                    if (checkColor(elemento))
                        bipyouColor = Color.parseColor(elemento);
                if(id==7) {
                    tolog("PARSE Bip&You color textos"+elemento);
                    if (checkColor(elemento))
                        bipyouTextColor = Color.parseColor(elemento);
                }if(id==8)
                    if (checkColor(elemento))
                        colorMenu = Color.parseColor(elemento);
                if(id==9)
                    if (checkColor(elemento))
                        colorFragmentRevolver = Color.parseColor(elemento);
                if(id==10)
                    if (checkColor(elemento))
                        iconRevolverFondo = Color.parseColor(elemento);
                if(id==11)
                    if (checkColor(elemento))
                        iconRevolverImage  = Color.parseColor(elemento);
                if(id==12)
                    if (checkColor(elemento))
                        iconRevolverText = Color.parseColor(elemento);
                // id 13 carries both a color and two image keys. The color may be rejected while
                // the images are still taken.
                if(id==13){
                    if (checkColor(elemento))
                        colorimgFondo  = Color.parseColor(elemento);
                    if(el.get("imagen_dia")!=null)
                    {homeurlimagedia = el.get("imagen_dia").toString();
                        tolog("       imagen_dia "+i+" "+urlependant);}
                    if(el.get("imagen_noche")!=null)
                    {homeurlimagenoche = el.get("imagen_noche").toString();
                        tolog(" imagen_noche "+i+" "+urlependant);}}
                // The logo URL is read from the map, not from urlependant, and is only replaced
                // when the key exists.
                if(id==14){
                    if(el.get("url")!=null)
                    {urlLogoHome = el.get("url").toString();
                        tolog("       logo url "+i+" "+urlependant);}
                }
                if(id==15) {
                    tolog("COLOR Bip&YouPay fondo " + elemento);
                    if (checkColor(elemento))
                        BDPayColorFondo = Color.parseColor(elemento);
                }
                if(id==16)
                    if (checkColor(elemento))
                        BDPayColortexto = Color.parseColor(elemento);
                if(id==17)
                    if (checkColor(elemento))
                        BDPayColoriconobolas = Color.parseColor(elemento);
                if(id==18)
                    if (checkColor(elemento))
                        BDPayColorTextobolas = Color.parseColor(elemento);
                if(id==19)
                    if (checkColor(elemento))
                        BDPayColorFondobolas = Color.parseColor(elemento);

                if(id==20)
                    if (checkColor(elemento))
                        Consumo_ColorliteralConfigurar = Color.parseColor(elemento);
                if(id==21)
                    if (checkColor(elemento))
                        Consumo_ColorliteralTotalconsumo  = Color.parseColor(elemento);
                if(id==22)
                    if (checkColor(elemento))
                        Consumo_Coloriconobolas = Color.parseColor(elemento);
                if(id==23)
                    if (checkColor(elemento))
                        Consumo_ColorTextobolas = Color.parseColor(elemento);
                if(id==24)
                    if (checkColor(elemento))
                        Consumo_ColorFondobolas = Color.parseColor(elemento);
                if(id==25)
                    if (checkColor(elemento))
                        Consumo_Coloriconodescarga = Color.parseColor(elemento);
                if(id==26)
                    if (checkColor(elemento))
                        Consumo_Colorliteralesmeses = Color.parseColor(elemento);
                // The incoming color must be #RRGGBB. The same "#1A" prefix as the default forces
                // about 10% opacity, so "#FF0000" becomes "#1AFF0000". An #AARRGGBB value would
                // yield ten hex digits, which checkColor rejects, leaving the current
                // value.
                if(id==27)
                    if (checkColor(elemento.replace("#","#1A")))
                        Consumo_Colorbandaconsumos = Color.parseColor(elemento.replace("#","#1A"));
                if(id==28)
                    if (checkColor(elemento))
                        Consumo_Colorfondo  = Color.parseColor(elemento);
                if(id==29)
                    if (checkColor(elemento))
                        reservas_ColorFondo = Color.parseColor(elemento) ;
                if(id==30)
                    if (checkColor(elemento))
                        reservas_ColorTexto = Color.parseColor(elemento);
                if(id==31)
                    if (checkColor(elemento))
                        reservas_ColorIconoBolas = Color.parseColor(elemento);
                if(id==32)
                    if (checkColor(elemento))
                        reservas_ColorTextoBolas = Color.parseColor(elemento);
                if(id==33)
                    if (checkColor(elemento))
                        reservas_ColorFondoBolas = Color.parseColor(elemento);
                if(id==34)
                    if (checkColor(elemento))
                        reservas_ColorLiterales = Color.parseColor(elemento);
                if(id==35)
                    if (checkColor(elemento))
                        reservas_ColorFondoB = Color.parseColor(elemento);
                if(id==36)
                    if (checkColor(elemento))
                        reservas_ColorIndicaciónFavorable = Color.parseColor(elemento);
                if(id==37)
                    if (checkColor(elemento))
                        reservas_ColorIndicaciónDesfavorable = Color.parseColor(elemento);
                if(id==38)
                    if (checkColor(elemento))
                        reservas_ColorIndicaciónCaducada = Color.parseColor(elemento);
                if(id==39)
                    if (checkColor(elemento))
                        reservas_ColorEnlaceRuta = Color.parseColor(elemento);
                if(id==40)
                    if (checkColor(elemento))
                        perfil_ColorEnlaces= Color.parseColor(elemento);
                if(id==41)
                    if (checkColor(elemento))
                        perfil_Fondo= Color.parseColor(elemento);
                if(id==42)
                    if (checkColor(elemento))
                        perfil_ColorTexto = Color.parseColor(elemento);
                if(id==43)
                    if (checkColor(elemento))
                        perfil_ColorInformaciónNotificaciones= Color.parseColor(elemento) ;
                // Like id 13, this entry carries both the tint color and the day and night profile
                // image keys.
                if(id==44){
                    if (checkColor(elemento))
                        perfil_ColorTintImageFondo = Color.parseColor(elemento);
                    if(el.get("imagen_dia")!=null)
                    {perfilurlimagedia = el.get("imagen_dia").toString();
                        tolog("       imagen_dia "+i+" "+perfilurlimagedia);}
                    if(el.get("imagen_noche")!=null)
                    {perfilurlimagenoche = el.get("imagen_noche").toString();
                        tolog(" imagen_noche "+i+" "+perfilurlimagenoche);}}
                // A url key holding JSON null is skipped by the null check. Any other value,
                // including a number, is stored through toString().
                if(id==45){
                    if(el.get("url")!=null)
                    {reservas_imagenvacia = el.get("url").toString();
                        tolog(" imagen_Reservas_imagenvacia "+i+" "+reservas_imagenvacia);}}
                if(id==46)
                    if (checkColor(elemento))
                        mapas_BordebotonGuardar = Color.parseColor(elemento);
                if(id==47)
                    if (checkColor(elemento))
                        mapas_RellenobotonGuardar = Color.parseColor(elemento);
                if(id==48)
                    if (checkColor(elemento))
                        mapas_Colortextoselector = Color.parseColor(elemento);
                if(id==49)
                    if (checkColor(elemento))
                        mapas_Colorfondoselectorinternomapas = Color.parseColor(elemento);
                if(id==50)
                    if (checkColor(elemento))
                        mapas_Colortextoselectorinternomapas = Color.parseColor(elemento);
                if(id==51)
                    if (checkColor(elemento))
                        mapas_Coloriconomicoche = Color.parseColor(elemento);
                if(id==52)
                    if (checkColor(elemento))
                        mapas_ColoriconoCentrarmapaactivado = Color.parseColor(elemento);
                if(id==53)
                    if (checkColor(elemento))
                        poi_LavadosColorfondoboton = Color.parseColor(elemento);
                if(id==54)
                    if (checkColor(elemento))
                        poi_LavadosColorletraboton = Color.parseColor(elemento);
                if(id==55)
                    if (checkColor(elemento))
                        localizaMiCoche_colorFondoUbicacion = Color.parseColor(elemento);
                if(id==56)
                    if (checkColor(elemento))
                        localizaMiCoche_colorIconoCentrar = Color.parseColor(elemento);
                if(id==57)
                    if (checkColor(elemento))
                        localizaMiCoche_bordeBotonGuardar = Color.parseColor(elemento);
                if(id==58)
                    if (checkColor(elemento))
                        localizaMiCoche_rellenoBotonGuardar = Color.parseColor(elemento);
                if(id==59)
                    if (checkColor(elemento))
                        popupsInformativos_bordeBotonAceptar = Color.parseColor(elemento);
                if(id==60)
                    if (checkColor(elemento))
                    {    tolog("++++++ id 60color popupsInformativos_rellenoBotonAceptar"+elemento);
                        popupsInformativos_rellenoBotonAceptar = Color.parseColor(elemento);}
                if(id==61)
                    if (checkColor(elemento))
                        popupsInformativos_textoBotonAcepta = Color.parseColor(elemento);
                if(id==62)
                    if (checkColor(elemento))
                        error_literalDalvoNex = Color.parseColor(elemento);
                if(id==63)
                    if (checkColor(elemento))
                        error_colorFondo = Color.parseColor(elemento);
                if(id==64)
                    if (checkColor(elemento))
                        error_colorTituloError = Color.parseColor(elemento);
                if(id==65)
                    if (checkColor(elemento))
                        error_colorDescripcionError = Color.parseColor(elemento);
                if(id==66)
                    if (checkColor(elemento))
                        error_bordeBotonVolver = Color.parseColor(elemento);
                if(id==67)
                    if (checkColor(elemento))
                        error_rellenoBotonVolver = Color.parseColor(elemento);
                if(id==68)
                    if (checkColor(elemento))
                        error_literalBotonVolver = Color.parseColor(elemento);
                // Same pattern as id 45: only a present url key replaces the stored image.
                if(id==69){
                    if(el.get("url")!=null)
                    {error_imagenGenerico = el.get("url").toString();
                        tolog(" imagen_error_imagenGenerico "+i+" "+error_imagenGenerico);}}

                if(id==70){
                    if(el.get("url")!=null)
                    {consumo_imagenVacia = el.get("url").toString();
                        tolog(" imagen_consumo_imagenVacia "+i+" "+consumo_imagenVacia);}}
                if(id==71)
                    if (checkColor(elemento))
                        mapacomun_estrellanorellena = Color.parseColor(elemento);
                if(id==72)
                    if (checkColor(elemento))
                        mapacomun_estrellarellena = Color.parseColor(elemento);
                if(id==73)
                    if (checkColor(elemento))
                        mapacomun_Coloriconoinfo = Color.parseColor(elemento);
                if(id==74)
                    if (checkColor(elemento))
                        mapacomun_Color_enlaceruta = Color.parseColor(elemento);
                if(id==75)
                    if (checkColor(elemento))
                        Home_colorTextosCabecera = Color.parseColor(elemento);
            }
        }
    }

    /**
     * Screens out null, empty, the placeholder texts "url" and "null", and anything without a '#'.
     * It also rejects anything Color.parseColor cannot parse.
     */
    private boolean checkColor(String elemento) {
        // The '#' may be anywhere in the text, but parsing then requires it first. "12#3456"
        // passes contains("#") and is rejected by isParseableColor. Named colors such as "red"
        // never reach the parse because they have no '#'.
        return elemento != null && elemento != ""
                && elemento.length() > 0 && elemento.contains("#")
                && !elemento.contentEquals("url") && !elemento.contentEquals("null")
                && !elemento.isEmpty() && isParseableColor(elemento);

    }

    /**
     * Color.parseColor accepts "#RRGGBB" and "#AARRGGBB". Any other length or a non-hex digit
     * throws IllegalArgumentException, which becomes false here. A string that passes is parsed a
     * second time at the call site.
     */
    private boolean isParseableColor(String elemento) {
        try {
            Color.parseColor(elemento);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    public  int getColorTransparency(int color, @IntRange(from = 0, to = 0xff)  int alpha) {
        return ColorUtils.setAlphaComponent(color,alpha);
    }

    /**
     * Returns the id 3 result, or true when no payload or no id 3 entry was given.
     */
    public  boolean isBarLight() {return isbarlight;}
    /**
     * The body is empty, so every log line in the constructor is dropped, although its argument
     * string is still built before the call.
     */
    public static void tolog(String tolog){
    }



    /**
     * Slots line up with the rows of states. A pressed but disabled view fails the enabled row,
     * matches the disabled row and gets inactivo, while any enabled view gets activo.
     */
    public ColorStateList getStatesList(int activo, int inactivo){
        int[] colors = new int[]{
                activo,
                inactivo,
                activo,
                activo,
                activo
        };
        return new ColorStateList(states,colors);

    }

    /**
     * Same layout as getStatesList, with the shared disabled grey read from resources in the
     * second slot. A new ColorStateList is built on each call.
     */
    public ColorStateList getStatelist(int color){
        final int[] colors = new int[]{
                color,
                colordesactivado,
                color,
                color,
                color
        };
        return new ColorStateList(states,colors);
    }




    public int getColorCabecera() {
        return cabecerafondo;
    }

    public int getColorImagenFondo() {
        return colorimgFondo;
    }

    public String getHomeurlimagedia() {
        return homeurlimagedia;
    }

    public String getHomeurlimagenoche() {
        return homeurlimagenoche;
    }

    public String getUrlLogoHome() {
        return urlLogoHome;
    }


    public int getBDPayColortexto() {
        return BDPayColortexto;
    }

    public int getBDPayColoriconobolas() {
        return BDPayColoriconobolas;
    }

    public int getBDPayColorTextobolas() {
        return BDPayColorTextobolas;
    }

    public int getBDPayColorFondobolas() {
        return BDPayColorFondobolas;
    }

    /**
     * Returns the id 15 background color, or its constructor default.
     */
    public int getBDpayColorStage() {
        return BDPayColorFondo;
    }

    /**
     * Returns 0 unless an id 75 entry has been applied.
     */
    public int getHome_colorTextosCabecera() {   return Home_colorTextosCabecera;}

    /**
     * Wraps the id 5 tint in a state list whose disabled slot is the shared grey. Without id 5 the
     * enabled color is 0, which is transparent.
     */
    public ColorStateList getIconCarTint() {
        return getStatelist(iconCarImageTint);
    }

    public int getIconCarBackground() {
        return iconCarBackground;
    }

    /**
     * Reuses the id 7 text color, so the arrow follows that text color and turns grey when
     * disabled.
     */
    public ColorStateList getHeaderImgArrow() { return getStatelist(bipyouTextColor);}

    /**
     * The grey loaded from R.color.medium_grey by the most recent constructor call.
     */
    public int getColorDeactivate() {
        return colordesactivado;
    }

    public int getColorimgColetctiveTitle() {
        return colorimgColetctiveTitle;
    }

    public int getBipyouColor() {
        return bipyouColor;
    }

    public int getBipyouTextColor() {
        return bipyouTextColor;
    }

    public int getColorMenu() {
        return colorMenu;
    }

    public int getColorFragmentRevolver() {
        return colorFragmentRevolver;
    }

    public int getIconRevolverBacground() {
        return iconRevolverFondo;
    }

    public int getRevolverTextColor() {
        return iconRevolverText;
    }

    public int getReolverColorImage()   { return iconRevolverImage; }


    public int getConsumo_ColorliteralConfigurar() {
        return Consumo_ColorliteralConfigurar;
    }

    public int getConsumo_ColorliteralTotalconsumo() {
        return Consumo_ColorliteralTotalconsumo;
    }

    public int getConsumo_Coloriconobolas() {
        return Consumo_Coloriconobolas;
    }

    public int getConsumo_ColorTextobolas() {
        return Consumo_ColorTextobolas;
    }

    public int getConsumo_ColorFondobolas() {
        return Consumo_ColorFondobolas;
    }

    public int getConsumo_Coloriconodescarga() {
        return Consumo_Coloriconodescarga;
    }

    public int getConsumo_Colorliteralesmeses() {
        return Consumo_Colorliteralesmeses;
    }

    /**
     * Unlike the other colors, this value always carries the low 0x1A alpha, whether it came from
     * the default or from an id 27 entry.
     */
    public int getConsumo_Colorbandaconsumos() {
        return Consumo_Colorbandaconsumos;

    }

    public int getConsumo_Colorfondo() {
        return Consumo_Colorfondo;
    }

    public int getReservas_ColorFondo() {
        return reservas_ColorFondo;
    }

    public int getReservas_ColorTexto() {
        return reservas_ColorTexto;
    }

    public int getReservas_ColorIconoBolas() {
        return reservas_ColorIconoBolas;
    }

    public int getReservas_ColorTextoBolas() {
        return reservas_ColorTextoBolas;
    }

    public int getReservas_ColorFondoBolas() {
        return reservas_ColorFondoBolas;
    }

    public int getReservas_ColorLiterales() {
        return reservas_ColorLiterales;
    }

    public int getReservas_ColorFondoB() {
        return reservas_ColorFondoB;
    }

    public int getReservas_ColorIndicaciónFavorable() {
        return reservas_ColorIndicaciónFavorable;
    }

    public int getReservas_ColorIndicaciónDesfavorable() {
        return reservas_ColorIndicaciónDesfavorable;
    }

    public int getReservas_ColorIndicaciónCaducada() {
        return reservas_ColorIndicaciónCaducada;
    }

    public int getReservas_ColorEnlaceRuta() {
        return reservas_ColorEnlaceRuta;
    }

    public int getPerfil_ColorEnlaces() {
        return perfil_ColorEnlaces;
    }

    public int getPerfil_Fondo() {
        return perfil_Fondo;
    }

    public int getPerfil_ColorTexto() {
        return perfil_ColorTexto;
    }

    public int getPerfil_ColorInformaciónNotificaciones() {
        return perfil_ColorInformaciónNotificaciones;
    }

    /**
     * Returns the id 44 color, or the copy of the profile background default taken before parsing.
     */
    public int getPerfil_ColorTintImgFondo() {  return perfil_ColorTintImageFondo; }

    public int getMapas_BordebotonGuardar() {
        return mapas_BordebotonGuardar;
    }

    public int getMapas_RellenobotonGuardar() {
        return mapas_RellenobotonGuardar;
    }

    public int getMapas_Colortextoselector() {
        return mapas_Colortextoselector;
    }

    public int getMapas_Colorfondoselectorinternomapas() {
        return mapas_Colorfondoselectorinternomapas;
    }

    public int getMapas_Colortextoselectorinternomapas() {
        return mapas_Colortextoselectorinternomapas;
    }

    public int getMapas_Coloriconomicoche() {
        return mapas_Coloriconomicoche;
    }

    public int getMapas_ColoriconoCentrarmapaactivado() {
        return mapas_ColoriconoCentrarmapaactivado;
    }

    public int getPoi_LavadosColorfondoboton() {
        return poi_LavadosColorfondoboton;
    }

    public int getPoi_LavadosColorletraboton() {
        return poi_LavadosColorletraboton;
    }

    public int getLocalizaMiCoche_colorFondoUbicacion() {
        return localizaMiCoche_colorFondoUbicacion;
    }

    public int getLocalizaMiCoche_colorIconoCentrar() {
        return localizaMiCoche_colorIconoCentrar;
    }

    public int getLocalizaMiCoche_bordeBotonGuardar() {
        return localizaMiCoche_bordeBotonGuardar;
    }

    public int getLocalizaMiCoche_rellenoBotonGuardar() {
        return localizaMiCoche_rellenoBotonGuardar;
    }

    public int getPopupsInformativos_bordeBotonAceptar() {
        return popupsInformativos_bordeBotonAceptar;
    }

    public int getPopupsInformativos_rellenoBotonAceptar() {
        return popupsInformativos_rellenoBotonAceptar;
    }

    public int getPopupsInformativos_textoBotonAcepta() {
        return popupsInformativos_textoBotonAcepta;
    }

    public int getError_literalDalvoNex() {
        return error_literalDalvoNex;
    }

    public int getError_colorFondo() {
        return error_colorFondo;
    }

    public int getError_colorTituloError() {
        return error_colorTituloError;
    }

    public int getError_colorDescripcionError() {
        return error_colorDescripcionError;
    }

    public int getError_bordeBotonVolver() {
        return error_bordeBotonVolver;
    }

    public int getError_rellenoBotonVolver() {
        return error_rellenoBotonVolver;
    }

    public int getError_literalBotonVolver() {
        return error_literalBotonVolver;
    }

    public int getMapacomun_estrellanorellena() {
        return mapacomun_estrellanorellena;
    }

    public int getMapacomun_estrellarellena() {
        return mapacomun_estrellarellena;
    }

    public int getMapacomun_Coloriconoinfo() {
        return mapacomun_Coloriconoinfo;
    }

    public int getMapacomun_Color_enlaceruta() {
        return mapacomun_Color_enlaceruta;
    }

    /**
     * Returns null when the payload had no id 45 entry with a url key.
     */
    public String getReservas_imagenvacia() {
        return reservas_imagenvacia;
    }

    public String getError_imagenGenerico() {
        return error_imagenGenerico;
    }

    public String getConsumo_imagenVacia() {
        return consumo_imagenVacia;
    }

    public String getPerfilurlimagedia() {
        return perfilurlimagedia;
    }

    public String getPerfilurlimagenoche() {
        return perfilurlimagenoche;
    }

    /**
     * Returns null, "" or the last id 2 url, as described at the field.
     */
    public String  getimgColetctiveTitle() {
        return imgColetctiveTitle;
    }














    /**
     * A non-static inner class, so every instance is tied to an enclosing PersonalizationApp. The
     * SerializedName keys match the map keys the constructor reads.
     */
    public class ElementoPersonalizacion{
   @SerializedName("elemento")
   public String elemento;
   @SerializedName("color")
   public String color;
   @SerializedName("url")
   public String url;
   @SerializedName("id")
   public int id;

    /**
     * Replaces a null color or url with "", so the getters return empty text for them instead of
     * null. elemento is stored as given.
     */
    public ElementoPersonalizacion(int id, String elemento, String color, String url) {
        this.elemento = elemento;
        if(color==null)color="";
        this.color = color;
        if(url==null)url="";
        this.url = url;
        this.id = id;
    }



        public String getColor() {
            return color;
        }

        public String getElemento() {
            return elemento;
        }

        public int getId() {
            return id;
        }

        public String getUrl() {
            return url;
        }


        public void setColor(String color) {
            this.color = color;
        }

        public void setElemento(String elemento) {
            this.elemento = elemento;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setUrl(String url) {
            this.url = url;
        }


        /**
         * Leaves id at 0 and every string field null, with no empty-string replacement, unlike the
         * other constructor.
         */
        public ElementoPersonalizacion(){

        }
        /**
         * id, elemento and url are wrapped in single quotes while color is not, so an empty color
         * prints as "color=".
         */
        @Override
        public String toString() {
            return "ElementoPersonalizacion{" +
                    "id='" + id + '\'' +
                    ",elemento='" + elemento + '\'' +
                    ", color=" + color +
                    ", url='" + url + '\'' +
                    '}';
        }
    }
}
