/*
 * Helpers shared by the route tests: a started Camel context with VtimeRoute and chosen properties
 * overridden, a free port, a minimal Complaint, and a reader that turns the traza body into a map.
 */
package cl.routes;

import cl.objects.pojo.Complaint;
import cl.objects.pojo.Poliza;

import java.io.StringReader;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.camel.CamelContext;
import org.apache.camel.Exchange;
import org.apache.camel.impl.DefaultCamelContext;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Apoyo de las pruebas: las rutas del programa con algunas propiedades cambiadas, un denuncio y la traza leida.
 */
final class RutasPrueba {

    /**
     * Arguments come in key, value pairs; an odd count makes propiedades[i + 1] throw
     * ArrayIndexOutOfBoundsException. The caller owns the returned context and must stop or close
     * it.
     */
    static CamelContext iniciar(String... propiedades) throws Exception {
        Properties cambios = new Properties();
        for (int i = 0; i < propiedades.length; i += 2) {
            cambios.setProperty(propiedades[i], propiedades[i + 1]);
        }
        CamelContext context = new DefaultCamelContext();
        context.getPropertiesComponent().setOverrideProperties(cambios);
        context.addRoutes(new VtimeRoute());
        context.start();
        return context;
    }

    static int puertoLibre() throws Exception {
        // Port 0 lets the system pick a free port, and the socket closes on return so the caller
        // can bind that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    static Complaint complaint(String rut) {
        Complaint complaint = new Complaint();
        complaint.setNdenuncio("1001");
        complaint.setPoliza(new Poliza());
        complaint.getPoliza().setnPolizaP("2001");
        complaint.setUserRut(rut);
        return complaint;
    }

    static Map<String, String> traza(Exchange exchange) throws Exception {
        Map<String, String> traza = new HashMap<>();
        Node campo = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(exchange.getMessage().getBody(String.class))))
                .getDocumentElement().getFirstChild();
        // Each child of the root becomes one entry, name to text. An empty element gives an empty
        // string, and a repeated name keeps its last value.
        for (; campo != null; campo = campo.getNextSibling()) {
            traza.put(campo.getNodeName(), campo.getTextContent());
        }
        return traza;
    }
}
