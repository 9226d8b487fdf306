package cl.beans.logic;

import java.util.Map;

/**
 * Arma el XML de traza que Vtime deja en el body, un elemento por cada valor en el orden en que Vtime los pone.
 */
public class Traza {
    private static final String[] CAMPOS = {"fInicio", "fFin", "nDenuncio", "estado", "nombreProceso", "nIntentos",
        "nPoliza", "nSiniestro", "detalleLog", "usuario", "xmlEntrada", "xmlSalida"};

    /**
     * Metodo para armar el XML de traza, los valores como texto escapado
     *
     * @param map
     * @return String
     */
    public String getXMLTRAZA(Map<String, String> map) {
        StringBuilder xml = new StringBuilder("<traza>");
        for (String campo : CAMPOS) {
            String valor = map.get(campo) == null ? "" : map.get(campo);
            xml.append("<").append(campo).append(">")
                    .append(valor.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"))
                    .append("</").append(campo).append(">");
        }
        return xml.append("</traza>").toString();
    }
}
