/*
 * Checks direct:crearSiniestro in three cases: a good denuncio, one with unbalanced tags, and a
 * URL with nothing listening. The service is a VtimeStandIn endpoint published on a free local
 * port. Each case reads the traza XML from the reply body with RutasPrueba.traza. Where a
 * siniestro is made, the test also compares the XML the endpoint stored.
 */
package cl.routes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cl.cnsv.serviciodenunciosvtime.ws.RespuestaCreaSiniestro;
import cl.objects.pojo.Complaint;
import cl.objects.service.GeneralObject;
import cl.stubs.VtimeStandIn;

import java.util.Map;

import org.apache.camel.CamelContext;
import org.apache.camel.Exchange;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class CrearSiniestroTest {
    /**
     * Shared by every test in the class; its map keeps every siniestro created during the run.
     */
    private static VtimeStandIn vtime;
    private static CamelContext context;

    @BeforeAll
    static void iniciar() throws Exception {
        int puerto = RutasPrueba.puertoLibre();
        vtime = VtimeStandIn.publicar(puerto);
        context = RutasPrueba.iniciar("url.vtime", "http://localhost:" + puerto + "/vtime?wsdl");
    }

    @AfterAll
    static void detener() {
        context.stop();
    }

    private static Exchange crear(CamelContext camel, Complaint complaint, String denuncio) {
        return camel.createProducerTemplate().request("direct:crearSiniestro", e -> {
            e.getIn().setHeader("Complaint", complaint);
            // WEB is the value that later shows up as the sclaimWeb element checked below.
            e.setProperty("S_CLAIM", "WEB");
            e.getIn().setBody(denuncio);
        });
    }

    @Test
    void creaElSiniestroDelDenuncio() throws Exception {
        Complaint complaint = RutasPrueba.complaint("11111111-1");
        Exchange salida = crear(context, complaint, "<denuncio><a>1</a></denuncio>");
        GeneralObject general = salida.getMessage().getHeader("ObjectGeneral", GeneralObject.class);
        assertSame(complaint, general.getComplaint());
        // The route inserts the S_CLAIM value as a sclaimWeb element just before the root's
        // closing tag. So <denuncio><a>1</a></denuncio> with WEB arrives as
        // <denuncio><a>1</a><sclaimWeb>WEB</sclaimWeb></denuncio>.
        assertEquals("<denuncio><a>1</a><sclaimWeb>WEB</sclaimWeb></denuncio>",
                vtime.getSiniestros().get(general.getNumberSiniestro()));
        assertNotNull(salida.getMessage().getHeader("responseVTIME"));
        assertTrue(complaint.getFechaCreacionSiniestro().matches("\\d{2}/\\d{2}/\\d{4}"));
        Map<String, String> traza = RutasPrueba.traza(salida);
        assertEquals("1", traza.get("estado"));
        assertEquals(general.getNumberSiniestro(), traza.get("nSiniestro"));
        assertEquals("CONSULTA SIN ERROR", traza.get("detalleLog"));
        // The traza keeps the body as sent, without sclaimWeb, followed by one space.
        assertEquals("<denuncio><a>1</a></denuncio> ", traza.get("xmlEntrada"));
    }

    @Test
    void denuncioMalFormadoDejaElErrorDelServicio() throws Exception {
        // The missing </denuncio> makes the endpoint's parser fail, so it answers nError 2. The
        // route then records estado 2 and nSiniestro 0 and copies sError into detalleLog.
        Exchange salida = crear(context, RutasPrueba.complaint("11111111-1"), "<denuncio><a>1</a>");
        Map<String, String> traza = RutasPrueba.traza(salida);
        assertEquals("2", traza.get("estado"));
        assertEquals("0", traza.get("nSiniestro"));
        String sError = salida.getMessage().getHeader("responseVTIME", RespuestaCreaSiniestro.class).getSError();
        assertTrue(sError.startsWith("xmldenuncio mal formado"));
        assertEquals(sError, traza.get("detalleLog"));
    }

    @Test
    void sinServicioNoHayRespuesta() throws Exception {
        // The free port is released again and nothing is published on it, so the call cannot
        // connect. The route falls back to its no-response traza and sets no ObjectGeneral header.
        try (CamelContext sinServicio = RutasPrueba.iniciar("url.vtime",
                "http://localhost:" + RutasPrueba.puertoLibre() + "/vtime?wsdl")) {
            Exchange salida = crear(sinServicio, RutasPrueba.complaint("11111111-1"), "<denuncio/>");
            Map<String, String> traza = RutasPrueba.traza(salida);
            assertEquals("2", traza.get("estado"));
            assertEquals("NO HAY RESPUESTA DE SERVICIO", traza.get("detalleLog"));
            assertEquals("SERVICIO NO RESPONSE", traza.get("xmlSalida"));
            assertNull(salida.getMessage().getHeader("ObjectGeneral"));
        }
    }
}
