/*
 * Holds one eagerly built instance, with slots for an MBean server and its JMX connector server.
 */
package ru.dz.roomteem.rmi.jmx;

import java.util.logging.Logger;

import javax.management.MBeanServer;
import javax.management.remote.JMXConnectorServer;

public class JMXServer {
    private static final Logger log = Logger.getLogger(JMXServer.class.getName());

    /**
     * Created when the class loads; the private constructor below stops any other instance from
     * being made.
     */
    private static final JMXServer instance = new JMXServer();

    private MBeanServer server = null;
    private JMXConnectorServer connectorServer = null;
    
    private JMXServer() {
    }
}
