/*
 * Stand-in for the app's chat server (MQTT), which can't be had here: the real moquette broker on
 * 127.0.0.1 with a free port, in memory, serving MQTT over TLS alone. Its key pair for 127.0.0.1 is
 * made at start (keytool) in a temp folder, and this JVM trusts the certificate through the
 * javax.net.ssl.trustStore setting, as a device trusts an installed CA. ApiServer hands its address
 * out in chat_server_data and publishes to the room or user topic what a request sends, in the JSON
 * the app's parsers read.
 */
package apiserver;

import io.moquette.broker.Server;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Properties;

public class Broker {
    private final Server server = new Server();
    private int port;

    public Broker start() throws IOException {
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        Path dir = Files.createTempDirectory("broker");
        Path keys = dir.resolve("broker.p12");
        Path trust = dir.resolve("trust.p12");
        for (Path file : new Path[]{dir, keys, trust}) {
            file.toFile().deleteOnExit();
        }
        String password = Long.toHexString(new SecureRandom().nextLong());
        keytool("-genkeypair", "-alias", "broker", "-keyalg", "RSA", "-keysize", "2048", "-validity", "7",
                "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1", "-storetype", "PKCS12",
                "-keystore", keys.toString(), "-storepass", password, "-keypass", password);
        try (InputStream in = Files.newInputStream(keys); OutputStream out = Files.newOutputStream(trust)) {
            KeyStore pair = KeyStore.getInstance("PKCS12");
            pair.load(in, password.toCharArray());
            KeyStore trusted = KeyStore.getInstance("PKCS12");
            trusted.load(null, null);
            trusted.setCertificateEntry("broker", pair.getCertificate("broker"));
            trusted.store(out, password.toCharArray());
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        System.setProperty("javax.net.ssl.trustStore", trust.toString());
        System.setProperty("javax.net.ssl.trustStorePassword", password);
        Properties props = new Properties();
        props.setProperty("host", "127.0.0.1");
        props.setProperty("port", "disabled");
        props.setProperty("ssl_port", String.valueOf(port));
        props.setProperty("jks_path", keys.toString());
        props.setProperty("key_store_type", "pkcs12");
        props.setProperty("key_store_password", password);
        props.setProperty("key_manager_password", password);
        props.setProperty("websocket_port", "disabled");
        props.setProperty("allow_anonymous", "true");
        props.setProperty("persistence_enabled", "false");
        server.startServer(props);
        return this;
    }

    private static void keytool(String... args) throws IOException {
        String[] command = new String[args.length + 1];
        command[0] = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
        System.arraycopy(args, 0, command, 1, args.length);
        Process keytool = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(keytool.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        try {
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool: " + output);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException(e);
        }
    }

    public int port() {
        return port;
    }

    public void publish(String topic, String json) {
        server.internalPublish(MqttMessageBuilders.publish().topicName(topic).retained(false)
                .qos(MqttQoS.AT_MOST_ONCE)
                .payload(Unpooled.copiedBuffer(json.getBytes(StandardCharsets.UTF_8))).build(), "api-server");
    }

    /** Publishes a message that the broker keeps for later subscribers of the topic; an empty one drops it. */
    public void keep(String topic, String json) {
        server.internalPublish(MqttMessageBuilders.publish().topicName(topic).retained(true)
                .qos(MqttQoS.AT_LEAST_ONCE).messageId(1)
                .payload(Unpooled.copiedBuffer(json.getBytes(StandardCharsets.UTF_8))).build(), "api-server");
    }

    public void stop() {
        server.stopServer();
    }
}
