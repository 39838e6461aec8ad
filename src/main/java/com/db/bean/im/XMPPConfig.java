/*
 * Holds the XMPP server address, port and domain behind plain getters and setters, with no
 * validation.
 */
package com.db.bean.im;

public class XMPPConfig
{
    private String serverip;//xmpp ip地址
    /**
     * Stored as a long, so a caller needing an int port must narrow it; fields left unset read as
     * null and 0.
     */
    private long port;//xmpp port
    private String domain;

    public String getDomain()
    {
        return domain;
    }

    public long getPort()
    {
        return port;
    }

    public String getServerip()
    {
        return serverip;
    }

    public void setDomain(String domain)
    {
        this.domain = domain;
    }

    public void setPort(long port)
    {
        this.port = port;
    }

    public void setServerip(String serverip)
    {
        this.serverip = serverip;
    }
}
