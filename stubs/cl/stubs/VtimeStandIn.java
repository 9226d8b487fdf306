/*
 * Publishes ServicioDenunciosVtime with JAX-WS on the given local port under /vtime. creasiniestro
 * answers nStatus 0 with nError 1 for a blank numdenuncio, and nError 2 for XML that fails to
 * parse or whose root is not denuncio. Otherwise it numbers claims upward from 100001 and keeps
 * each XML in memory.
 */
package cl.stubs;

import cl.cnsv.serviciodenunciosvtime.ws.RespuestaCreaSiniestro;
import cl.cnsv.serviciodenunciosvtime.ws.ServicioDenunciosVtime;

import java.io.StringReader;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.jws.WebService;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.ws.Endpoint;

import org.xml.sax.InputSource;

/**
 * Stand-in del servicio de siniestros VTIME (no es el servicio real): publica el puerto SOAP
 * ServicioDenunciosVtime en esta maquina, crea un siniestro con numero propio por cada denuncio
 * bien formado y lo guarda en memoria. Uso: VtimeStandIn puerto
 */
@WebService(endpointInterface = "cl.cnsv.serviciodenunciosvtime.ws.ServicioDenunciosVtime",
        targetNamespace = "http://ws.serviciodenunciosvtime.cnsv.cl/",
        serviceName = "ServicioDenunciosVtime", portName = "ServicioDenunciosVtimePort")
public class VtimeStandIn implements ServicioDenunciosVtime {
    private final AtomicLong contador = new AtomicLong(100000);
    private final Map<String, String> siniestros = new ConcurrentHashMap<>();

    public static void main(String[] args) {
        publicar(Integer.parseInt(args[0]));
        System.out.println("VTIME stand-in en http://localhost:" + args[0] + "/vtime?wsdl");
    }

    public static VtimeStandIn publicar(int puerto) {
        VtimeStandIn servicio = new VtimeStandIn();
        Endpoint.publish("http://localhost:" + puerto + "/vtime", servicio);
        return servicio;
    }

    /** Siniestros creados: numero de siniestro al XML del denuncio recibido. */
    public Map<String, String> getSiniestros() {
        return siniestros;
    }

    @Override
    public RespuestaCreaSiniestro creasiniestro(String numdenuncio, String xmldenuncio) {
        RespuestaCreaSiniestro respuesta = new RespuestaCreaSiniestro();
        respuesta.setNDenounced(numdenuncio);
        if (numdenuncio == null || numdenuncio.isBlank()) {
            return error(respuesta, "1", "numdenuncio vacio");
        }
        try {
            String raiz = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(String.valueOf(xmldenuncio))))
                    .getDocumentElement().getTagName();
            if (!"denuncio".equals(raiz)) {
                return error(respuesta, "2", "xmldenuncio no es un denuncio: " + raiz);
            }
        } catch (Exception e) {
            return error(respuesta, "2", "xmldenuncio mal formado: " + e.getMessage());
        }
        String nClaim = String.valueOf(contador.incrementAndGet());
        siniestros.put(nClaim, xmldenuncio);
        respuesta.setNClaim(nClaim);
        respuesta.setNStatus("1");
        respuesta.setNError("0");
        return respuesta;
    }

    private static RespuestaCreaSiniestro error(RespuestaCreaSiniestro respuesta, String nError, String sError) {
        respuesta.setNStatus("0");
        respuesta.setNError(nError);
        respuesta.setSError(sError);
        return respuesta;
    }
}
