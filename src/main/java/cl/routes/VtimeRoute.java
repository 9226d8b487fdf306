/*
 * Defines the two direct routes that Main and the tests call. Each copies settings from
 * vtime.properties into headers, then hands the whole exchange, plus a service URL, to one method
 * of a Vtime bean.
 */
package cl.routes;

import cl.beans.logic.Vtime;

import org.apache.camel.builder.RouteBuilder;

/**
 * Rutas que validan al usuario y crean el siniestro en VTIME con un mismo bean Vtime.
 */
public class VtimeRoute extends RouteBuilder {
    /**
     * A single instance serves both routes and every call to them.
     */
    private final Vtime vtime = new Vtime();

    @Override
    public void configure() {
        // Properties set with setOverrideProperties, as RutasPrueba does, take precedence over
        // this file.
        getContext().getPropertiesComponent().setLocation("classpath:vtime.properties");
        from("direct:validarUsuario").routeId("validarUsuario")
                .setHeader("USER_CALL_VUSUARIOS", constant("{{USER_CALL_VUSUARIOS}}"))
                .setHeader("PASSWORD_CALL_VUSUARIOS", constant("{{PASSWORD_CALL_VUSUARIOS}}"))
                .setHeader("USER_VALUE_USERCODE", constant("{{USER_VALUE_USERCODE}}"))
                .setHeader("USER_VALUE_AGENCIA", constant("{{USER_VALUE_AGENCIA}}"))
                .setHeader("USER_VALUE_OFICINA", constant("{{USER_VALUE_OFICINA}}"))
                .setHeader("USER_VALUE_USERDENUNCIO", constant("{{USER_VALUE_USERDENUNCIO}}"))
                .setHeader("USER_VALUE_FULLNAME", constant("{{USER_VALUE_FULLNAME}}"))
                .setHeader("USER_VALUE_SUCURSAL", constant("{{USER_VALUE_SUCURSAL}}"))
                .setHeader("USER_VALUE_USERID", constant("{{USER_VALUE_USERID}}"))
                .setHeader("nProcess_UserValidity", constant("{{nProcess_UserValidity}}"))
                .bean(vtime, "callNewUserData(${exchange}, '{{url.usuarios}}')");
        // Only the process number is added here; the Complaint header, the S_CLAIM property and
        // the XML body must come from the caller.
        from("direct:crearSiniestro").routeId("crearSiniestro")
                .setHeader("nProcess_VTIME", constant("{{nProcess_VTIME}}"))
                .bean(vtime, "callVtime(${exchange}, '{{url.vtime}}')");
    }
}
