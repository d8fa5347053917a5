/*
 * Stand-in for the app's chat server (MQTT), which can't be had here: the real moquette broker on
 * 127.0.0.1 with a free port, in memory. ApiServer hands its address out in chat_server_data and
 * publishes to the room or user topic what a request sends, in the JSON the app's parsers read.
 */
package apiserver;

import io.moquette.broker.Server;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class Broker {
    private final Server server = new Server();
    private int port;

    public Broker start() throws IOException {
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        Properties props = new Properties();
        props.setProperty("host", "127.0.0.1");
        props.setProperty("port", String.valueOf(port));
        props.setProperty("websocket_port", "disabled");
        props.setProperty("allow_anonymous", "true");
        props.setProperty("persistence_enabled", "false");
        server.startServer(props);
        return this;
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
