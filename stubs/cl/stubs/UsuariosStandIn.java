/*
 * Serves /usuarios on the given local port. A request without the exact Basic header for the given
 * user and password gets 401 with no body. Any other request gets respuesta 1 plus that RUT's
 * fields from stubs/usuarios.json, or respuesta 0.
 */
package cl.stubs;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;

/**
 * Stand-in del servicio de usuarios (no es el servicio real): recibe por POST con Basic auth
 * {"userRut":"..."} y responde en una linea con los datos del RUT en stubs/usuarios.json.
 * Uso: UsuariosStandIn puerto usuario clave
 */
public class UsuariosStandIn {

    public static void main(String[] args) throws IOException {
        iniciar(Integer.parseInt(args[0]), args[1], args[2]);
        System.out.println("Usuarios stand-in en http://localhost:" + args[0] + "/usuarios");
    }

    public static HttpServer iniciar(int puerto, String usuario, String clave) throws IOException {
        JsonObject usuarios = JsonParser.parseString(Files.readString(Path.of("stubs", "usuarios.json"))).getAsJsonObject();
        String autorizacion = "Basic " + Base64.getEncoder()
                .encodeToString((usuario + ":" + clave).getBytes(StandardCharsets.UTF_8));
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", puerto), 0);
        server.createContext("/usuarios", exchange -> {
            if (!autorizacion.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                responder(exchange, 401, "");
            } else {
                String rut = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8))
                        .getAsJsonObject().get("userRut").getAsString();
                JsonObject respuesta = new JsonObject();
                respuesta.addProperty("respuesta", usuarios.has(rut) ? "1" : "0");
                if (usuarios.has(rut)) {
                    usuarios.getAsJsonObject(rut).entrySet().forEach(campo -> respuesta.add(campo.getKey(), campo.getValue()));
                }
                responder(exchange, 200, respuesta.toString());
            }
        });
        server.start();
        return server;
    }

    public static void responder(HttpExchange exchange, int codigo, String cuerpo) throws IOException {
        byte[] bytes = cuerpo.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(codigo, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream salida = exchange.getResponseBody()) {
            salida.write(bytes);
        }
    }
}
