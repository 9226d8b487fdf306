/*
 * Runs the two VtimeRoute routes once from the command line. It builds a Complaint from the
 * arguments and sends it to direct:validarUsuario. It then sends that same instance, with the
 * denuncio XML, to direct:crearSiniestro, and prints the complaint as JSON, each route's traza
 * body and the siniestro number. The order matters because both requests carry one shared
 * Complaint object, so whatever validation writes into it is already there when the siniestro
 * route runs.
 */
package cl;

import cl.objects.pojo.Complaint;
import cl.objects.pojo.Poliza;
import cl.objects.service.GeneralObject;
import cl.routes.VtimeRoute;

import com.google.gson.Gson;

import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.camel.CamelContext;
import org.apache.camel.Exchange;
import org.apache.camel.ProducerTemplate;
import org.apache.camel.impl.DefaultCamelContext;

/**
 * Inicio: valida al usuario y crea el siniestro de un denuncio.
 * Argumentos: numero de denuncio, numero de poliza, RUT del usuario, valor S_CLAIM, ruta del XML del denuncio.
 */
public class Main {
    public static void main(String[] args) throws Exception {
        Complaint complaint = new Complaint();
        complaint.setNdenuncio(args[0]);
        complaint.setPoliza(new Poliza());
        complaint.getPoliza().setnPolizaP(args[1]);
        complaint.setUserRut(args[2]);
        // The XML file is read before Camel starts, so a bad path fails without starting any
        // route.
        String denuncio = Files.readString(Path.of(args[4]));
        try (CamelContext context = new DefaultCamelContext()) {
            context.addRoutes(new VtimeRoute());
            context.start();
            ProducerTemplate template = context.createProducerTemplate();
            Exchange validacion = template.request("direct:validarUsuario",
                    e -> e.getIn().setHeader("Complaint", complaint));
            System.out.println("USUARIO => " + new Gson().toJson(complaint));
            System.out.println("TRAZA => " + validacion.getMessage().getBody(String.class));
            Exchange siniestro = template.request("direct:crearSiniestro", e -> {
                e.getIn().setHeader("Complaint", complaint);
                e.setProperty("S_CLAIM", args[3]);
                e.getIn().setBody(denuncio);
            });
            // The tests show this header is absent when the service gave no answer, which is why
            // the null branch prints a fallback text.
            GeneralObject general = siniestro.getMessage().getHeader("ObjectGeneral", GeneralObject.class);
            System.out.println("SINIESTRO => " + (general == null ? "sin siniestro" : general.getNumberSiniestro()));
            System.out.println("TRAZA => " + siniestro.getMessage().getBody(String.class));
        }
    }
}
