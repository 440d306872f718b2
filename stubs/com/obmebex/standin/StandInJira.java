/*
 * STAND-IN, not a Jira server: serves StandInJiraService over HTTP on a loopback port with Axis's
 * SimpleAxisServer. Its argument is the port (0: a free one); it prints the Jira URL to use.
 */
package com.obmebex.standin;

import com.obmebex.ws.jira.JiraSoapService;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.axis.configuration.XMLStringProvider;
import org.apache.axis.transport.http.SimpleAxisServer;

public class StandInJira {
    private static final String ENCODED = "http://schemas.xmlsoap.org/soap/encoding/";
    private static final String[] BEANS = {"RemoteIssue", "RemoteComponent", "RemoteCustomFieldValue",
            "RemoteNamedObject", "RemoteFieldValue", "RemoteComment", "RemoteUser"};

    private final SimpleAxisServer server = new SimpleAxisServer();
    private final String url;

    /** Starts serving on the port with no issues stored and no one logged in. */
    public StandInJira(int port) throws Exception {
        StandInJiraService.reset();
        // Binds to the loopback address only, so unlike a Jira server it can't be reached from
        // another host.
        ServerSocket socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        url = String.format("http://%s:%d", socket.getInetAddress().getHostAddress(), socket.getLocalPort());
        server.setMyConfig(new XMLStringProvider(wsdd()));
        server.setServerSocket(socket);
        server.start(true);
    }

    public String url() {
        return url;
    }

    public void stop() {
        server.stop();
    }

    /** The service, answered at any path thanks to its namespace, and the encoded beans and arrays. */
    private static String wsdd() {
        StringBuilder wsdd = new StringBuilder("<deployment xmlns=\"http://xml.apache.org/axis/wsdd/\""
                + " xmlns:java=\"http://xml.apache.org/axis/wsdd/providers/java\""
                + " xmlns:s=\"http://soap.rpc.jira.atlassian.com\" xmlns:b=\"http://beans.soap.rpc.jira.atlassian.com\""
                + " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">"
                + "<service name=\"JirasoapserviceV2\" provider=\"java:RPC\" style=\"rpc\" use=\"encoded\">"
                + "<namespace>http://soap.rpc.jira.atlassian.com</namespace>"
                + "<parameter name=\"className\" value=\"" + StandInJiraService.class.getName() + "\"/>"
                + "<parameter name=\"allowedMethods\" value=\"" + Stream.of(JiraSoapService.class.getMethods())
                        .map(Method::getName).collect(Collectors.joining(" ")) + "\"/>");
        // Operations are described here, as Axis can't read the parameter names of Java 17 classes.
        for (Method method : JiraSoapService.class.getMethods()) {
            wsdd.append(String.format("<operation name=\"%1$s\" qname=\"s:%1$s\" returnQName=\"%1$sReturn\">", method.getName()));
            for (int i = 0; i < method.getParameterCount(); i++) {
                wsdd.append(String.format("<parameter qname=\"in%d\"/>", i));
            }
            wsdd.append("</operation>");
        }
        wsdd.append(String.format("<arrayMapping qname=\"s:ArrayOf_xsd_string\" type=\"java:java.lang.String[]\""
                + " innerType=\"xsd:string\" encodingStyle=\"%s\"/>", ENCODED));
        for (String bean : BEANS) {
            wsdd.append(String.format("<typeMapping qname=\"b:%1$s\" type=\"java:com.obmebex.ws.jira.model.%1$s\""
                    + " serializer=\"org.apache.axis.encoding.ser.BeanSerializerFactory\""
                    + " deserializer=\"org.apache.axis.encoding.ser.BeanDeserializerFactory\" encodingStyle=\"%2$s\"/>"
                    + "<arrayMapping qname=\"s:ArrayOf_tns1_%1$s\" type=\"java:com.obmebex.ws.jira.model.%1$s[]\""
                    + " innerType=\"b:%1$s\" encodingStyle=\"%2$s\"/>", bean, ENCODED));
        }
        return wsdd.append("</service></deployment>").toString();
    }

    public static void main(String[] args) throws Exception {
        StandInJira jira = new StandInJira(Integer.parseInt(args[0]));
        System.out.println("Stand-in Jira at " + jira.url());
        Thread.currentThread().join();
    }
}
