/*
 * Spring bean whose fields are filled from properties under the xdap.email prefix: mail server
 * host, port, login name, password, default encoding and protocol.
 */
package com.alleria.message.properties;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

@Component
@ConfigurationProperties("xdap.email")
@Data
public class XdapEmailProperties {

    private String host;

    private Integer port;

    private String userName;

    private String password;

    private String defaultEncoding;

    private String protocol;
}
