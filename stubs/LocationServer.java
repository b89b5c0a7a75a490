/*
 * Stand-in for the location server that runs on another device, outside this project.
 * Start: java stubs/LocationServer.java <port> <file of lines> [key]
 * It listens on 127.0.0.1 at the port and sends each client the file's lines, one a second: NMEA
 * sentences, or JSON objects of the form that LocationData.toJson writes. With a key, each data
 * line goes out AES/CBC/PKCS5-encrypted with a random IV and Base64-encoded, IV first, the key
 * left-padded with '0' to 16 characters as BackgroundWork pads it. Between data lines it sends its
 * keep-alive in plain text: its port number, or a $GPZDA sentence when the file holds NMEA.
 * What the client sends back is read and dropped.
 */
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.List;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class LocationServer {
    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        List<String> lines = Files.readAllLines(Path.of(args[1])).stream()
                .filter(line -> !line.isBlank()).collect(Collectors.toList());
        String key = args.length > 2 ? args[2] : null;
        if (key != null && key.length() < 16) key = String.format("%16s", key).replace(' ', '0');
        boolean nmea = !lines.isEmpty() && lines.get(0).startsWith("$");
        try (ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress())) {
            System.out.println("Location server stand-in on 127.0.0.1:" + port);
            while (true) {
                Socket client = server.accept();
                String clientKey = key;
                new Thread(() -> serve(client, lines, clientKey, nmea, port)).start();
            }
        }
    }

    static void serve(Socket client, List<String> lines, String key, boolean nmea, int port) {
        try (client) {
            Thread drain = new Thread(() -> {
                try {
                    client.getInputStream().transferTo(OutputStream.nullOutputStream());
                } catch (Exception closed) {
                }
            });
            drain.start();
            PrintWriter out = new PrintWriter(client.getOutputStream(), true, StandardCharsets.UTF_8);
            // The client reads one line at a time: the lines go out half a second apart
            for (int i = 0; !out.checkError(); i++) {
                if (i < lines.size()) out.println(key == null ? lines.get(i) : encrypt(lines.get(i), key));
                Thread.sleep(500);
                out.println(nmea ? zda() : String.valueOf(port));
                Thread.sleep(500);
            }
        } catch (Exception e) {
            System.out.println("Client left: " + e);
        }
    }

    static String encrypt(String line, String key) throws Exception {
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(), "AES"), new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(line.getBytes(StandardCharsets.UTF_8));
        byte[] message = new byte[16 + encrypted.length];
        System.arraycopy(iv, 0, message, 0, 16);
        System.arraycopy(encrypted, 0, message, 16, encrypted.length);
        return Base64.getEncoder().encodeToString(message);
    }

    // $GPZDA with the current UTC time and its checksum
    static String zda() {
        String body = "GPZDA," + DateTimeFormatter.ofPattern("HHmmss.SS,dd,MM,yyyy").format(ZonedDateTime.now(ZoneOffset.UTC)) + ",00,00";
        int checksum = 0;
        for (char c : body.toCharArray()) checksum ^= c;
        return String.format("$%s*%02X", body, checksum);
    }
}
