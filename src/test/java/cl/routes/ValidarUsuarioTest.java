/*
 * Checks direct:validarUsuario against a UsuariosStandIn HTTP server that requires the Basic
 * credentials backend and backend123. A known RUT fills the Complaint and an unknown one is
 * rejected. A wrong password and broken replies fall back to fixed default values. Each case reads
 * estado, detalleLog and the request and reply copies from the traza.
 */
package cl.routes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cl.objects.pojo.Complaint;
import cl.stubs.UsuariosStandIn;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;

import org.apache.camel.CamelContext;
import org.apache.camel.Exchange;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ValidarUsuarioTest {
    private static HttpServer usuarios;
    private static String url;
    private static CamelContext context;

    @BeforeAll
    static void iniciar() throws Exception {
        // The known-RUT test passes only if the credentials resolved from vtime.properties are
        // these same two values.
        usuarios = UsuariosStandIn.iniciar(RutasPrueba.puertoLibre(), "backend", "backend123");
        url = "http://localhost:" + usuarios.getAddress().getPort() + "/usuarios";
        context = RutasPrueba.iniciar("url.usuarios", url);
    }

    @AfterAll
    static void detener() {
        context.stop();
        usuarios.stop(0);
    }

    private static Exchange validar(CamelContext camel, Complaint complaint) {
        return camel.createProducerTemplate().request("direct:validarUsuario",
                e -> e.getIn().setHeader("Complaint", complaint));
    }

    /**
     * Same order as the expected lists below: userCode, agencia, oficina, userDenuncio,
     * userFullName, sucursal, userID.
     */
    private static List<String> campos(Complaint c) {
        return List.of(c.getUserCode(), c.getAgencia(), c.getOficina(), c.getUserDenuncio(),
                c.getUserFullName(), c.getSucursal(), c.getUserID());
    }

    @Test
    void rutConocidoLlenaLosDatosDelUsuario() throws Exception {
        Complaint complaint = RutasPrueba.complaint("11111111-1");
        Map<String, String> traza = RutasPrueba.traza(validar(context, complaint));
        assertEquals(List.of("JPEREZ", "10", "101", "JPEREZ", "JUAN PEREZ SOTO", "SANTIAGO", "4521"), campos(complaint));
        assertEquals("1", traza.get("estado"));
        assertEquals("Validacion CNS Correcta", traza.get("detalleLog"));
        // xmlEntrada holds the request as XML rather than the JSON the server receives, and
        // xmlSalida likewise holds the JSON reply as XML elements.
        assertEquals("<objValidaRut><userRut>11111111-1</userRut></objValidaRut>", traza.get("xmlEntrada"));
        assertTrue(traza.get("xmlSalida").contains("<userCod>JPEREZ</userCod>"));
        assertTrue(traza.get("xmlSalida").contains("<userFullName>JUAN PEREZ SOTO</userFullName>"));
    }

    @Test
    void rutDesconocidoEsValidacionIncorrecta() throws Exception {
        Map<String, String> traza = RutasPrueba.traza(validar(context, RutasPrueba.complaint("99999999-9")));
        assertEquals("Validacion CNS Incorrecta", traza.get("detalleLog"));
    }

    @Test
    void claveErradaUsaLosDatosPorDefecto() throws Exception {
        // Overriding only the password makes the server answer 401. The route then treats it like
        // no answer, sets estado 2 and fills the defaults.
        try (CamelContext claveErrada = RutasPrueba.iniciar("url.usuarios", url, "PASSWORD_CALL_VUSUARIOS", "otra")) {
            Complaint complaint = RutasPrueba.complaint("11111111-1");
            Map<String, String> traza = RutasPrueba.traza(validar(claveErrada, complaint));
            assertEquals(List.of("WEB", "1", "1", "WEB", "USUARIO WEB", "1", "WEB"), campos(complaint));
            assertEquals("2", traza.get("estado"));
            assertEquals("NO HAY RESPUESTA DE SERVICIO", traza.get("detalleLog"));
        }
    }

    @Test
    void respuestaSinCampoOMalFormada() throws Exception {
        // A one-element array lets the handler lambda read a body that the loop below changes
        // between requests.
        String[] cuerpo = {"{\"userCod\":\"JPEREZ\"}"};
        HttpServer servidor = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        servidor.createContext("/", e -> UsuariosStandIn.responder(e, 200, cuerpo[0]));
        servidor.start();
        try (CamelContext camel = RutasPrueba.iniciar("url.usuarios", "http://localhost:" + servidor.getAddress().getPort() + "/")) {
            // A reply without the respuesta field counts as an incorrect validation, not as a
            // missing answer.
            assertEquals("Validacion CNS Incorrecta", RutasPrueba.traza(validar(camel, RutasPrueba.complaint("1-9"))).get("detalleLog"));
            // The empty body is sent with length -1, meaning no body, and the other one is not
            // JSON. Both end as no answer and leave the default full name.
            for (String malo : new String[] {"", "no es json"}) {
                cuerpo[0] = malo;
                Complaint complaint = RutasPrueba.complaint("1-9");
                assertEquals("NO HAY RESPUESTA DE SERVICIO", RutasPrueba.traza(validar(camel, complaint)).get("detalleLog"));
                assertEquals("USUARIO WEB", complaint.getUserFullName());
            }
        } finally {
            // Stopped in finally so a failed assertion does not leave the port bound.
            servidor.stop(0);
        }
    }
}
