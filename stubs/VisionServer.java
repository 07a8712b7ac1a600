/*
 * Stand-in for Google's Vision service, which can't be had here and whose work (seeing what a
 * photo shows) no package does. It answers POST <root>v1/images:annotate on this machine's
 * loopback with a BatchAnnotateImagesResponse in the service's JSON form, one response for each
 * request, computed from the image alone: the text that the image carries in its own metadata (a
 * PNG text chunk or a JPEG comment) stands for what it shows. LABEL_DETECTION and
 * LANDMARK_DETECTION give one annotation per word (score 1.0), DOCUMENT_TEXT_DETECTION one text
 * annotation with the whole text; an image without text gets none. A body that is not a request
 * answers 400.
 *
 * Run: mvn -q test-compile org.codehaus.mojo:exec-maven-plugin:3.6.4:java
 *      -Dexec.mainClass=stubs.VisionServer -Dexec.classpathScope=test [-Dexec.args=port]
 * (default port 8766, that of the app's vision_root_url setting)
 */
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Iterator;
import java.util.zip.GZIPInputStream;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadataFormatImpl;
import javax.imageio.stream.ImageInputStream;

public final class VisionServer {
    public static final int PORT = 8766;

    private final HttpServer server;
    private volatile int requestCount = 0;

    public VisionServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/v1/images:annotate", this::annotate);
    }

    public VisionServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** How many annotate calls were answered. */
    public int requestCount() {
        return requestCount;
    }

    private void annotate(HttpExchange exchange) throws IOException {
        JsonObject answer;
        try {
            InputStream in = exchange.getRequestBody();
            if ("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
                in = new GZIPInputStream(in);
            }
            JsonObject body = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            JsonArray responses = new JsonArray();
            for (JsonElement request : body.getAsJsonArray("requests")) {
                responses.add(respond(request.getAsJsonObject()));
            }
            answer = new JsonObject();
            answer.add("responses", responses);
        } catch (RuntimeException | IOException notARequest) {
            exchange.sendResponseHeaders(400, -1);
            exchange.close();
            return;
        }
        requestCount++;
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JsonObject respond(JsonObject request) throws IOException {
        // The service's bytes are base64, in either alphabet (the client sends the URL-safe one).
        byte[] image = Base64.getDecoder().decode(request.getAsJsonObject("image").get("content")
                .getAsString().replace('-', '+').replace('_', '/'));
        String text = imageText(image).trim();
        JsonObject response = new JsonObject();
        if (text.isEmpty()) {
            return response;
        }
        for (JsonElement feature : request.getAsJsonArray("features")) {
            String type = feature.getAsJsonObject().get("type").getAsString();
            JsonArray annotations = new JsonArray();
            if (type.equals("DOCUMENT_TEXT_DETECTION")) {
                annotations.add(annotation(text, null));
                response.add("textAnnotations", annotations);
            } else {
                for (String word : text.split("\\s+")) {
                    annotations.add(annotation(word, 1.0f));
                }
                response.add(type.equals("LANDMARK_DETECTION") ? "landmarkAnnotations" : "labelAnnotations", annotations);
            }
        }
        return response;
    }

    private static JsonObject annotation(String description, Float score) {
        JsonObject annotation = new JsonObject();
        annotation.addProperty("description", description);
        if (score != null) {
            annotation.addProperty("score", score);
        }
        return annotation;
    }

    /** The text entries of the image's metadata, one per line; empty when it has none. */
    private static String imageText(byte[] image) throws IOException {
        StringBuilder text = new StringBuilder();
        try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(image))) {
            Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
            if (!readers.hasNext()) {
                throw new IOException("not an image");
            }
            ImageReader reader = readers.next();
            reader.setInput(in);
            Node root = reader.getImageMetadata(0).getAsTree(IIOMetadataFormatImpl.standardMetadataFormatName);
            collectText(root, text);
        }
        return text.toString();
    }

    private static void collectText(Node node, StringBuilder text) {
        if (node.getNodeName().equals("TextEntry")) {
            NamedNodeMap attributes = node.getAttributes();
            text.append(attributes.getNamedItem("value").getNodeValue()).append('\n');
        }
        for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
            collectText(child, text);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
        new VisionServer(port).start();
        System.out.println("Vision stand-in on http://localhost:" + port + "/v1/images:annotate");
    }
}
