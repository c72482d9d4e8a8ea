/*
 * Stand-in for the order server, which can't be had here: a small working replacement that the
 * app's ServiceRequest posts to. No build: run it with
 *     java stubs/OrderServer.java [port]        (port 8088 by default, as in AppData.serverUrl)
 * It takes form-encoded POSTs (command, requestData, att0, att1, att2; UTF-8), prints a record of
 * each request, and answers from what it got:
 *   CMD0000000038                  a new order: kept, and answered with the order number it was
 *                                  given and the product id, quantity and price received
 *   CMD0000000021, CMD0000000042   a query and a loan check: how many orders it holds for that
 *                                  TO_NUMBER (or PRODUCT_TELL_NO) and their total
 *   anything else                  an error answer, HTTP 400
 * The orders live in memory until it stops.
 */

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderServer {
    private static final List<Map<String, String>> orders = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8088;
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", exchange -> {
            Map<String, String> form = pairs(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), "&", "=");
            form.replaceAll((key, value) -> URLDecoder.decode(value, StandardCharsets.UTF_8));
            String command = form.getOrDefault("command", "");
            Map<String, String> data = pairs(form.getOrDefault("requestData", ""), ",", ":");
            System.out.println(command + " " + form.get("requestData") + " attachments: "
                    + form.getOrDefault("att0", "").length() + ", " + form.getOrDefault("att1", "").length() + ", "
                    + form.getOrDefault("att2", "").length() + " characters");
            int status = 200;
            String answer;
            synchronized (orders) {
                switch (command) {
                    case "CMD0000000038":
                        orders.add(data);
                        answer = "تم استلام الطلب رقم " + orders.size() + ": الصنف " + data.get("PRODUCT_ID")
                                + "، الكمية " + data.get("PRODUCT_QUANTITY") + "، السعر " + data.get("PRODUCT_PRICE");
                        break;
                    case "CMD0000000021":
                    case "CMD0000000042":
                        String number = "---".equals(data.get("TO_NUMBER")) ? data.get("PRODUCT_TELL_NO") : data.get("TO_NUMBER");
                        int count = 0;
                        double total = 0;
                        for (Map<String, String> order : orders) {
                            if (number != null && (number.equals(order.get("TO_NUMBER")) || number.equals(order.get("PRODUCT_TELL_NO")))) {
                                count++;
                                total += Double.parseDouble(order.get("PRODUCT_PRICE")) * Double.parseDouble(order.get("PRODUCT_QUANTITY"))
                                        + Double.parseDouble(order.get("PRODUCT_GIVE_ME_VALUE"));
                            }
                        }
                        answer = "الرقم " + number + ": عدد الطلبات " + count + "، الاجمالي " + Math.round(total * 100) / 100.0;
                        break;
                    default:
                        status = 400;
                        answer = "خطأ: أمر غير معروف " + command;
                }
            }
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        System.out.println("order server stand-in listening on port " + port);
    }

    /** "k1=v1&k2=v2" split at the separators; a value keeps any later key separator. */
    private static Map<String, String> pairs(String text, String separator, String keySeparator) {
        Map<String, String> map = new HashMap<>();
        for (String pair : text.split(separator)) {
            int at = pair.indexOf(keySeparator);
            if (at > 0)
                map.put(pair.substring(0, at), pair.substring(at + 1));
        }
        return map;
    }
}
