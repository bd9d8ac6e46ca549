/*
 * Binds settings under the xdap.phone prefix into a Lombok-generated bean; MessageUtil reads the
 * key pair, template code, sign name and the request domain, version and action from it.
 */
package com.alleria.message.properties;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

@Component
@ConfigurationProperties("xdap.phone")
@Data
public class PhoneCodeProperties {

    private String url;

    private String account;

    private String password;

    private Boolean report;

    private String accessKeyId;

    private String secret;

    private String msgTemplateCode;

    private String SignName;

    private String SysDomain;

    private String SysVersion;

    private String SysAction;
}
