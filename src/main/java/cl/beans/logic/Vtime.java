/*
 * Sends a complaint to the VTIME claim service and validates the reporting user over HTTP, both
 * inside a Camel exchange whose "Complaint" header holds the complaint object. callVtime builds
 * the SOAP request from the message body plus the S_CLAIM property, calls the service, and sets
 * the "ObjectGeneral" and "responseVTIME" headers. callNewUserData posts the user's rut as JSON,
 * copies the returned user data onto the complaint, and falls back to USER_VALUE_* headers when no
 * data comes back. Both calls then overwrite the body with a trace XML from Traza. The body must
 * still hold the complaint XML when callVtime starts. valCallUser, jsonUserRut and xmlTRAZA are
 * instance fields, so they carry over between calls on the same instance.
 */
package cl.beans.logic;

import cl.cnsv.serviciodenunciosvtime.ws.Creasiniestro;
import cl.cnsv.serviciodenunciosvtime.ws.RespuestaCreaSiniestro;
import cl.cnsv.serviciodenunciosvtime.ws.ServicioDenunciosVtime;
import cl.cnsv.serviciodenunciosvtime.ws.ServicioDenunciosVtime_Service;
import cl.objects.pojo.Complaint;
import cl.objects.service.GeneralObject;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import javax.xml.ws.WebServiceException;

import org.apache.camel.Exchange;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sends a complaint to the VTIME claim service and validates the reporting user over HTTP. After
 * each call the message body is replaced with a trace XML built by Traza, and the user-validation
 * result of each call is kept in instance fields until its trace is built.
 */
public class Vtime {
    private static final Logger LOGGER = LoggerFactory.getLogger("WS_VTIME");
    /**
     * Written to the trace "estado" entry when the call produced a result; ESTADO_INCORRECTO is
     * written otherwise.
     */
    private static final String ESTADO_CORRECTO = "1";
    private static final String ESTADO_INCORRECTO = "2";
    /**
     * Header name under which the exchange carries the Complaint that every method here reads or
     * updates.
     */
    private static final String NAME_OBJECT = "Complaint";
    /**
     * Holds the JSON of the most recent user-validation request, as built by createObjectVRut.
     */
    private String jsonUserRut = "";
    /**
     * The "respuesta" value of the last validation response. It is reset to "" at the start of
     * each validation call, so a failed call leaves it empty.
     */
    private String valCallUser = "";
    /**
     * Pattern for the start and end timestamps in both traces, with day before month and a 24-hour
     * clock.
     */
    private static final String FORMATOFECHA = "dd-MM-yyyy HH:mm:ss";
    /**
     * The most recent trace XML, which is also set as the message body.
     */
    private String xmlTRAZA;

    /**
     * Metodo para configurar la llamada al servicio CALL VTIME
     *
     * @param exchange
     * @param baseURL
     */
    @SuppressWarnings("Duplicates")
    public void callVtime(Exchange exchange, String baseURL) {
        RespuestaCreaSiniestro response;
        // One timestamp serves both as the complaint's creation date (MM/dd/yyyy, sent to VTIME
        // inside the request body) and as the trace start time.
        LocalDateTime fechaInicio = LocalDateTime.now();
        ((Complaint) exchange.getIn().getHeader(NAME_OBJECT)).setFechaCreacionSiniestro(DateTimeFormatter.ofPattern("MM/dd/yyyy", Locale.ENGLISH).format(fechaInicio));
        //FIXME INVOCA AL METODO DE LA LLAMADA
        response = callCreateVTIME(exchange, baseURL);
        // Only a null response is rejected here. A response with a null claim number still sets
        // the header, with that null number inside.
        if (evaluaRespuesta(response)) {
            GeneralObject object = new GeneralObject();
            object.setNumberSiniestro(response.getNClaim());
            object.setComplaint((Complaint) exchange.getIn().getHeader(NAME_OBJECT));
            exchange.getIn().setHeader("ObjectGeneral", object);
        }
        //FIXME LLAMADO MAPPING TRAZA VTIME
        setObjectTraza(exchange, fechaInicio, response, exchange.getIn().getBody(String.class) + " ");
        //FIXME AGREGA COMO HEADER RESPONSE VTIME
        exchange.getIn().setHeader("responseVTIME", response);
    }

    /**
     * Metodo para realizar llamda a VTIME
     *
     * @param exchange
     * @param baseURL
     * @return RespuestaCreaSiniestro
     */
    private RespuestaCreaSiniestro callCreateVTIME(Exchange exchange, String baseURL) {
        RespuestaCreaSiniestro response = null;
        try {
            // The URL goes to the generated JAX-WS service constructor, so the service description
            // is read from baseURL before the port is obtained.
            URL urlProperty = new URL(baseURL);
            ServicioDenunciosVtime_Service manager = new ServicioDenunciosVtime_Service(urlProperty);
            ServicioDenunciosVtime port = manager.getServicioDenunciosVtimePort();
            //FIXME LLAMADO AL METODO QUE RECIBE LOS PARAMETROS
            Creasiniestro siniestro = createSiniestro(exchange);
            LOGGER.info("NEW XML TO VTIME => " + siniestro.getXmldenuncio());
            // The body sent is the one built by createSiniestro, with the sclaimWeb element added.
            // The trace later records the unchanged body.
            response = port.creasiniestro(siniestro.getNumdenuncio(), siniestro.getXmldenuncio());
            LOGGER.info("RESPONSE VTIME NDenunced ==> " + response.getNDenounced() + "VTIME CLAIM "
                    + response.getNClaim() + ", VTIME NStatus ==> " + response.getNStatus() + ", VTIME NError ==> "
                    + response.getNError() + ", VTIME SError ==> " + response.getSError());
            GeneralObject object = new GeneralObject();
            object.setNumberSiniestro(response.getNClaim());
            object.setComplaint((Complaint) exchange.getIn().getHeader(NAME_OBJECT));
            exchange.getIn().setHeader("ObjectGeneral", object);
            return response;
        } catch (WebServiceException e) {
            LOGGER.info("--- WebServiceException CREA SINIESTRO VTIME   message ==> " + e);
            return null;
        } catch (MalformedURLException e) {
            LOGGER.info("--- MalformedURLException CREA SINIESTRO VTIME   message ==> " + e);
            return null;
        }
    }

    /**
     * Metodo para evaluar la respuesta es correcta o vacia
     *
     * @param resp
     * @return boolean
     */
    private boolean evaluaRespuesta(RespuestaCreaSiniestro resp) {
        // Returns false only for null. The claim number and error fields are not checked here.
        boolean valid = true;
        if (resp == null) {
            valid = false;
        }
        return valid;
    }

    /**
     * Metodo para configurar traza
     *
     * @param exchange
     * @param fechaInicio
     * @param response
     * @param xml
     */
    private void setObjectTraza(Exchange exchange, LocalDateTime fechaInicio,
                                RespuestaCreaSiniestro response, String xml) {
        // The map keys are the names Traza.getXMLTRAZA reads to fill the trace. Every entry is
        // filled on both success and failure.
        Traza traza = new Traza();
        LocalDateTime fechaFin = LocalDateTime.now();
        Map<String, String> map = new HashMap<>();
        map.put("fInicio", DateTimeFormatter.ofPattern(FORMATOFECHA, Locale.ENGLISH).format(fechaInicio));
        map.put("fFin", DateTimeFormatter.ofPattern(FORMATOFECHA, Locale.ENGLISH).format(fechaFin));
        map.put("nDenuncio", ((Complaint) exchange.getIn().getHeader(NAME_OBJECT)).getNdenuncio());
        // "1" needs both a response and a claim number. A response that carries only an error
        // therefore records "2".
        map.put("estado", (response != null && response.getNClaim() != null) ? ESTADO_CORRECTO : ESTADO_INCORRECTO);
        map.put("nombreProceso", exchange.getIn().getHeader("nProcess_VTIME", String.class));
        // This path makes a single attempt, so the count is fixed.
        map.put("nIntentos", "1");
        map.put("nPoliza", ((Complaint) exchange.getIn().getHeader(NAME_OBJECT)).getPoliza().getnPolizaP());
        // With no claim number the trace records "0" instead of a null value.
        map.put("nSiniestro", (response != null && response.getNClaim() != null) ? response.getNClaim() : "0");
        // Three cases: a response with no error text gives "CONSULTA SIN ERROR", a missing
        // response gives "NO HAY RESPUESTA DE SERVICIO", and otherwise the service's error text is
        // copied.
        map.put("detalleLog", response != null && response.getSError() == null
                ? "CONSULTA SIN ERROR" : (response == null
                ? "NO HAY RESPUESTA DE SERVICIO" : response.getSError()));
        map.put("usuario", ((Complaint) exchange.getIn().getHeader(NAME_OBJECT)).getUserID());
        map.put("xmlEntrada", xml);
        map.put("xmlSalida", getXMLSalidaVTIME(response));
        xmlTRAZA = traza.getXMLTRAZA(map);
        // From here on the body holds the trace, and the original complaint XML is gone from the
        // message.
        exchange.getIn().setBody(xmlTRAZA);
    }

    /**
     * Metodo para configurar los datos entrantes por medio de un objeto
     *
     * @param exchange
     * @return Creasiniestro
     */
    private Creasiniestro createSiniestro(Exchange exchange) {
        Complaint complaint = (Complaint) exchange.getIn().getHeader(NAME_OBJECT);
        Creasiniestro siniestro = new Creasiniestro();
        siniestro.setNumdenuncio(complaint.getNdenuncio());
        // If S_CLAIM is unset, string concatenation writes "null" into the element.
        String sClaimWEB = "<sclaimWeb>" + exchange.getProperty("S_CLAIM") + "</sclaimWeb></denuncio>";
        // Every "</denuncio>" is replaced, and a body without that tag passes unchanged. For
        // example, "<denuncio><a/></denuncio>" with S_CLAIM "X" becomes
        // "<denuncio><a/><sclaimWeb>X</sclaimWeb></denuncio>".
        siniestro.setXmldenuncio(exchange.getIn().getBody(String.class).replace("</denuncio>", sClaimWEB));
        return siniestro;
    }

    /**
     * Validates the user and always builds a trace, with the attempt count fixed at "1".
     * callValidateUser returns the raw response line on success and "" on any caught failure. A
     * successful call has already copied the user fields onto the complaint, so the header
     * fallback below runs only when no usable response came back.
     */
    @SuppressWarnings("Duplicates")
    public void callNewUserData(Exchange exchange, String baseURL) {
        LocalDateTime fechaInicio = LocalDateTime.now();
        Complaint complaint = (Complaint) exchange.getIn().getHeader(NAME_OBJECT);
        String response = callValidateUser(exchange, baseURL);
        // A null check is kept, though callValidateUser as shown returns "" rather than null.
        if (response == null || response.isEmpty()) {
            complaint.setUserCode((String) exchange.getIn().getHeader("USER_VALUE_USERCODE"));
            complaint.setAgencia((String) exchange.getIn().getHeader("USER_VALUE_AGENCIA"));
            complaint.setOficina((String) exchange.getIn().getHeader("USER_VALUE_OFICINA"));
            complaint.setUserDenuncio((String) exchange.getIn().getHeader("USER_VALUE_USERDENUNCIO"));
            complaint.setUserFullName((String) exchange.getIn().getHeader("USER_VALUE_FULLNAME"));
            complaint.setSucursal((String) exchange.getIn().getHeader("USER_VALUE_SUCURSAL"));
            complaint.setUserID((String) exchange.getIn().getHeader("USER_VALUE_USERID"));
        }
        setObjectUserTraza(exchange, fechaInicio, response, "1");
    }

    @SuppressWarnings("Duplicates")
    private String callValidateUser(Exchange exchange, String baseURL) {
        String user = (String) exchange.getIn().getHeader("USER_CALL_VUSUARIOS");
        String pas = (String) exchange.getIn().getHeader("PASSWORD_CALL_VUSUARIOS");
        String contentType = "application/json";
        Complaint complaint = (Complaint) exchange.getIn().getHeader(NAME_OBJECT);
        String json = createObjectVRut(complaint);
        String respuesta = "";
        // Resetting here ensures the trace never reports a respuesta left over from an earlier
        // call on this instance.
        valCallUser = "";
        try {
            URL url = new URL(baseURL);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            String userPassword = user + ":" + pas;
            // Basic auth encodes "user:pas" with the platform default charset. For example, user
            // "a" and password "b" give "Basic YTpi". A missing header becomes the text "null" in
            // the credentials.
            String basicAuth = "Basic " + new String(Base64.getEncoder().encode(userPassword.getBytes()));
            conn.setRequestProperty("Authorization", basicAuth);
            conn.setRequestProperty("Content-Type", contentType);
            conn.setUseCaches(false);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
            // The JSON is written as UTF-8, and closing the stream finishes the request body
            // before the response is read.
            wr.write(json.getBytes("UTF-8"));
            wr.flush();
            wr.close();
            BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            String output;
            // Each line read overwrites the previous one, so only the last line of the response is
            // parsed.
            while ((output = br.readLine()) != null) {
                respuesta = output;
            }
            Gson gson = new Gson();
            // An empty response makes Gson return null, which is handled below. Text that is not
            // JSON throws JsonSyntaxException, caught further down.
            Properties prop = gson.fromJson(respuesta, Properties.class);
            if (prop == null) {
                return "";
            }
            LOGGER.info("VALIDAR USUARIO | RESPUESTA ==> " + prop.getProperty("respuesta") + ", userCod  ==> "
                    + prop.getProperty("userCod") + ", AGENCIA  ==> " + prop.getProperty("agencia") + ", oficina  ==> "
                    + prop.getProperty("oficina") + ", userDenuncio  ==> " + prop.getProperty("userDenuncio")
                    + ", userFullName  ==> " + prop.getProperty("userFullName") + ", sucursal  ==> " + prop.getProperty("sucursal")
                    + ", userId  ==> " + prop.getProperty("userId"));
            // valCallUser is read later by setObjectUserTraza and getJsonSalidaUser. This call
            // must therefore run before the trace is built.
            valCallUser = prop.getProperty("respuesta");
            // The Complaint is the object held in the header, so these setters change it for the
            // rest of the route. Keys absent from the response set the fields to null.
            complaint.setUserCode(prop.getProperty("userCod"));
            complaint.setAgencia(prop.getProperty("agencia"));
            complaint.setOficina(prop.getProperty("oficina"));
            complaint.setUserDenuncio(prop.getProperty("userDenuncio"));
            complaint.setUserFullName(prop.getProperty("userFullName"));
            complaint.setSucursal(prop.getProperty("sucursal"));
            complaint.setUserID(prop.getProperty("userId"));
            return respuesta;
        } catch (WebServiceException e) {
            LOGGER.info("--- WebServiceException VALIDA USER CNS  --- message ==> " + e);
            return "";
        } catch (MalformedURLException e) {
            LOGGER.info("--- MalformedURLException VALIDA USER CNS  --- message ==> " + e);
            return "";
        } catch (IOException e) {
            LOGGER.info("--- Exception IOException VALIDA USER CNS, e: " + e);
            return "";
        } catch (IllegalStateException e) {
            LOGGER.info("--- IllegalStateException GET PORT INCORRECT VALIDA USER CNS, e " + e);
            return "";
        } catch (JsonSyntaxException e) {
            LOGGER.info("--- JsonSyntaxException VALIDA USER CNS, e: " + e);
            return "";
        }
    }

    /**
     * For example, a rut of "1-9" yields {"userRut":"1-9"}. A null rut becomes the string "null"
     * through String.valueOf.
     */
    private String createObjectVRut(Complaint complaint) {
        JsonObject body = new JsonObject();
        body.addProperty("userRut", String.valueOf(complaint.getUserRut()));
        // The request JSON is also stored in the jsonUserRut field.
        jsonUserRut = new Gson().toJson(body);
        return jsonUserRut;
    }

    private void setObjectUserTraza(Exchange exchange, LocalDateTime fechaInicio,
                                    String response, String intentos) {
        Traza traza = new Traza();
        LocalDateTime fechaFin = LocalDateTime.now();
        Map<String, String> map = new HashMap<>();
        map.put("fInicio", DateTimeFormatter.ofPattern(FORMATOFECHA, Locale.ENGLISH).format(fechaInicio));
        map.put("fFin", DateTimeFormatter.ofPattern(FORMATOFECHA, Locale.ENGLISH).format(fechaFin));
        map.put("nDenuncio", ((Complaint) exchange.getIn().getHeader(NAME_OBJECT)).getNdenuncio());
        // estado depends only on whether a response line came back, not on the respuesta value
        // inside it.
        map.put("estado", (response != null && !response.isEmpty()) ? ESTADO_CORRECTO : ESTADO_INCORRECTO);
        map.put("nombreProceso", exchange.getIn().getHeader("nProcess_UserValidity", String.class));
        map.put("nIntentos", intentos);
        map.put("nPoliza", ((Complaint) exchange.getIn().getHeader(NAME_OBJECT)).getPoliza().getnPolizaP());
        // User validation creates no claim, so the claim number is always "0".
        map.put("nSiniestro", "0");
        // The check is "correct" only if the response is non-empty and has a respuesta value
        // that contains no '0' character anywhere. So "10", "0" and no respuesta count as incorrect.
        map.put("detalleLog", (response != null && !response.isEmpty()
                && valCallUser != null && !valCallUser.contains("0")) ? "Validacion CNS Correcta" : (response == null
                || response.isEmpty() ? "NO HAY RESPUESTA DE SERVICIO"
                : "Validacion CNS Incorrecta"));
        map.put("usuario", ((Complaint) exchange.getIn().getHeader(NAME_OBJECT)).getUserID());
        // The trace input is rebuilt as XML from the rut rather than taken from the JSON actually
        // sent. For rut "1-9" it is "<objValidaRut><userRut>1-9</userRut></objValidaRut>".
        map.put("xmlEntrada", getXMLEntradaUser(((Complaint) exchange.getIn().getHeader(NAME_OBJECT)).getUserRut()));
        // Uses the complaint fields as they stand after the fallback. The service's own data shows
        // only when valCallUser is set.
        map.put("xmlSalida", getJsonSalidaUser((Complaint) exchange.getIn().getHeader(NAME_OBJECT)));
        xmlTRAZA = traza.getXMLTRAZA(map);
        exchange.getIn().setBody(xmlTRAZA);
    }

    private String getXMLEntradaUser(String rut) {
        // trim only removes the leading space. The rut is inserted without escaping.
        String entrada = " <objValidaRut><userRut>" + rut + "</userRut>" + "</objValidaRut>";
        return entrada.trim();
    }

    private String getJsonSalidaUser(Complaint comp) {
        String salida = "";
        // Values are concatenated without XML escaping, and null fields appear as "null". userId
        // keeps spaces inside its tags, because trim only affects the outer ends of the string.
        if (valCallUser != null && !valCallUser.isEmpty()) {
            salida = "<return><agencia>" + comp.getAgencia() + "</agencia>"
                    + "<oficina>" + comp.getOficina() + "</oficina>"
                    + "<respuesta>" + valCallUser + "</respuesta>"
                    + "<sucursal>" + comp.getSucursal() + "</sucursal>"
                    + "<userCod>" + comp.getUserCode() + "</userCod>"
                    + "<userDenuncio>" + comp.getUserDenuncio() + "</userDenuncio>"
                    + "<userFullName>" + comp.getUserFullName() + "</userFullName>"
                    + "<userId> " + comp.getUserID() + " </userId>"
                    + "</return>";
        } else {
            // This text is used when this call stored no respuesta value.
            salida = "SERVICIO NO RESPONSE";
        }
        return salida.trim();
    }

    private String getXMLSalidaVTIME(RespuestaCreaSiniestro respuesta) {
        String salida = "";
        if (respuesta == null) {
            salida = "SERVICIO NO RESPONSE";
        } else {
            // Every value is padded with a space on each side, and null fields print as "null".
            // Unlike the user trace, the result is not trimmed.
            salida = "<return><nClaim> " + respuesta.getNClaim() + " </nClaim>" + "<nDenounced> "
                    + respuesta.getNDenounced() + " </nDenounced>" + "<nError> "
                    + respuesta.getNError() + " </nError>" + "<nStatus> "
                    + respuesta.getNStatus() + " </nStatus>" + "<sError> "
                    + respuesta.getSError() + " </sError>" + "</return>";
        }
        return salida;
    }

}
