/*
 * Holds one client of the GetClients list as plain strings, filled through its setters and read
 * back through its getters. toString returns the name, so a list adapter or spinner that shows
 * these beans uses the name as the visible text.
 */
package com.CL.bluelight;

/**
 * A client (university) of the GetClients list.
 */
public class ClientBean {
    /**
     * Every field stays null until its setter runs. None is checked or converted, so the port is
     * kept as text.
     */
    private String id, name, contact1, contact2, hostedServer, port;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContact1() {
        return contact1;
    }

    public void setContact1(String contact1) {
        this.contact1 = contact1;
    }

    public String getContact2() {
        return contact2;
    }

    public void setContact2(String contact2) {
        this.contact2 = contact2;
    }

    public String getHostedServer() {
        return hostedServer;
    }

    public void setHostedServer(String hostedServer) {
        this.hostedServer = hostedServer;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    /**
     * The spinner shows this text once a client is picked.
     */
    @Override
    public String toString() {
        return name;
    }
}
