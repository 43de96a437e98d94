/*
 * Turns an MgmContent into the screen's strings. It finds the text groups whose nombreTexto
 * contains "Pantalla", "Compartir" or "Aniadida", then reads texts by position: up to four from
 * the first, one from each of the others. Any text that is not found stays null, and the activity
 * passes those values straight to Html.fromHtml.
 */
package com.dalvonex.appmovil.plataformaServicios.MgM;

public class MgmParserData {

    private String titlescreen, subtitlescreen, titCodeSaldo,desCodeSaldo,usemycode;

    private String confirmationtit;

    public MgmContent.TextosPromocion textospantalla=null,
            textoscompartir, textosc;

    public MgmContent mgmContent=null;

    /**
     * The body is empty, so the calls below record nothing.
     */
    private void tolog(String mgm_descuentos){
    }
    public String getDesCodeSaldo() {
        return desCodeSaldo;
    }

    public String getStringCompartir() {
        return usemycode;
    }

    public String getSubTitScreen() {
        return subtitlescreen;
    }

    public String getTitCodeSaldo() {
        return titCodeSaldo;
    }

    public String getTitScreen() {
        return titlescreen;
    }

    public MgmParserData(MgmContent mg) {

        mgmContent = mg;

        // When several groups match the same substring, the last one wins; one name containing two
        // of the substrings fills both slots.
        for(MgmContent.TextosPromocion tx:mg.getTextosPromocion()){

            tolog(" tipo "+tx.getNombreTexto());

            if(tx.getNombreTexto().contains("Pantalla")){
                textospantalla = tx;
            }

            if(tx.getNombreTexto().contains("Compartir")){
                textoscompartir = tx;
            }

            if(tx.getNombreTexto().contains("Aniadida")){  // "Añadida"
                textosc = tx;
            }
        }

        // A group with three texts sets titlescreen, subtitlescreen and titCodeSaldo and leaves
        // desCodeSaldo null; texts after the fourth are ignored.
        if(textospantalla!=null){
            int c = 0;
            for(MgmContent.Textos t:textospantalla.getTextos()){

                if(c == 0){
                    titlescreen =  t.getTexto();
                }

                if(c == 1){
                    subtitlescreen =  t.getTexto();
                }

                if(c == 2){
                    titCodeSaldo =  t.getTexto();
                }

                if(c == 3){
                    desCodeSaldo =  t.getTexto();
                }

                c++;
            }
        }

        // Only the first text counts; for example, texts {"Share A", "B"} give usemycode "Share
        // A".
        if(textoscompartir!=null){
            int c = 0;
            for(MgmContent.Textos t:textoscompartir.getTextos()){
                if(c == 0){
                    usemycode =  t.getTexto();
                }
                c++;
            }

        }

        if(textosc!=null){
            int c = 0;
            for(MgmContent.Textos t:textosc.getTextos()){
                if(c == 0){
                    confirmationtit =  t.getTexto();
                }
                c++;
            }

        }
    }
}
