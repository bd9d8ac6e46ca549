/*
 * Sends HTML email over SMTP and SMS codes through the aliyuncs common-request API, both from
 * static methods that read configuration held in static fields. Spring constructs the component
 * with the two properties beans, and the constructor copies them into those fields. Calling either
 * send method before the bean exists therefore fails with a NullPointerException. Each call builds
 * a new mail sender or SDK client from the current properties.
 */
package com.alleria.message.service;

import com.alibaba.fastjson.JSONObject;
import com.aliyuncs.CommonRequest;
import com.aliyuncs.CommonResponse;
import com.aliyuncs.DefaultAcsClient;
import com.aliyuncs.IAcsClient;
import com.aliyuncs.exceptions.ClientException;
import com.aliyuncs.http.MethodType;
import com.aliyuncs.profile.DefaultProfile;
import com.alleria.message.dto.PhoneCodeReqDTO;
import com.alleria.message.dto.PhoneCodeResDTO;
import com.alleria.message.properties.PhoneCodeProperties;
import com.alleria.message.properties.XdapEmailProperties;

import java.util.Objects;
import java.util.Properties;

import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.mail.javamail.JavaMailSenderImpl;
import org.springframework.mail.javamail.MimeMessageHelper;
import org.springframework.stereotype.Component;

@Component
public class MessageUtil{

    private  static final Logger log =  LoggerFactory.getLogger(MessageUtil.class);

    private  static PhoneCodeProperties phoneCodeProperties;

    private static XdapEmailProperties emailProperties;

    public MessageUtil(PhoneCodeProperties phoneCodeProperties, XdapEmailProperties emailProperties){
        MessageUtil.phoneCodeProperties = phoneCodeProperties;
        MessageUtil.emailProperties = emailProperties;
    }
    /*  send html email
     *  toEmail 收件人地址
     *  htmlContext 邮件html内容
     *  subject 邮件主题
     * */
    public static void sendHtmlEmail(String toEmail,String htmlContext, String subject)
            throws Exception {
        // A missing host stops the send before any sender is built, with a message asking for the
        // mail settings in the configuration file.
        if(emailProperties.getHost()==null){
            throw new MessagingException("请在配置文件中配置第三方邮件的相关属性！");
        }
        JavaMailSenderImpl mailSender = new JavaMailSenderImpl();
        // 设置服务器地址和端口，否则找不到指定的服务器
        mailSender.setHost(emailProperties.getHost());
        mailSender.setPort(emailProperties.getPort());
        mailSender.setUsername(emailProperties.getUserName());
        mailSender.setPassword(emailProperties.getPassword());
        mailSender.setDefaultEncoding(emailProperties.getDefaultEncoding());
        mailSender.setProtocol(emailProperties.getProtocol());

        // These replace the sender's JavaMail settings; the connect, read and write timeouts are
        // each 10000 ms, that is 10 seconds.
        Properties prop = new Properties();
        // 开启SSL安全套接字，登录密码和邮件内容不以明文传输
        prop.put("mail.smtp.ssl.enable", "true");
        // 设置请求连接超时时间
        prop.put("mail.smtp.connectiontimeout", "10000");
        prop.put("mail.smtp.timeout", "10000");
        // 写入超时时间（毫秒）
        prop.put("mail.smtp.writetimeout", "10000");

        mailSender.setJavaMailProperties(prop);

        MimeMessage message = mailSender.createMimeMessage();
        MimeMessageHelper helper = new MimeMessageHelper(message);
        // The login username is reused as the sender address under a fixed display name;
        // requireNonNull throws a NullPointerException when no username is configured.
        helper.setFrom("消息服务" + "<" + Objects.requireNonNull(mailSender.getUsername()) + ">");
        helper.setTo(toEmail);
        // Only the subject gets a default: null becomes an empty subject.
        helper.setSubject(subject != null  ? subject : "");
        // The true flag sends the body as HTML rather than plain text.
        helper.setText(htmlContext, true);
        // 发送邮件
        mailSender.send(message);
        log.debug("打印日志 发送邮件");
    }

    public static PhoneCodeResDTO sendPhoneCode(PhoneCodeReqDTO phoneCodeReqDto) {
        // A new profile and client are created on every call from the configured key pair and a
        // fixed region.
        DefaultProfile profile = DefaultProfile.getProfile("cn-hangzhou", phoneCodeProperties.getAccessKeyId(), phoneCodeProperties.getSecret());
        IAcsClient client = new DefaultAcsClient(profile);

        CommonRequest request = new CommonRequest();
        request.setSysMethod(MethodType.POST);
        request.setSysDomain(phoneCodeProperties.getSysDomain());
        request.setSysVersion(phoneCodeProperties.getSysVersion());
        request.setSysAction(phoneCodeProperties.getSysAction());
        request.putQueryParameter("PhoneNumbers", phoneCodeReqDto.getPhone()); //接收短信的手机号
        request.putQueryParameter("SignName", phoneCodeProperties.getSignName()); //短信签名
        request.putQueryParameter("TemplateCode", phoneCodeProperties.getMsgTemplateCode()); //短信模板ID
        // The message fills the template's single content variable; for example, msg 789456 gives
        // {"content":"789456"}, with the text inserted verbatim.
        request.putQueryParameter("TemplateParam", "{\"content\":\"" + phoneCodeReqDto.getMsg() + "\"}");      //短信模板变量对应的实际值
        try {
            CommonResponse response = client.getCommonResponse(request);
            // fastjson maps the reply's JSON body onto the PhoneCodeResDTO fields with matching
            // names.
            return JSONObject.parseObject(response.getData(), PhoneCodeResDTO.class);
        } catch (ClientException e) {
            log.debug("打印日志" + e.getMessage());
            // SDK failures are logged at debug level and rethrown unchecked with the original as
            // cause, so callers need no throws clause.
            throw new IllegalStateException("短信发送失败：" + e.getMessage(), e);
        }
    }
}
