/*
 * Exposes two HTTP endpoints that send fixed sample messages through MessageUtil's static methods:
 * one sends an SMS code and returns the parsed gateway reply, the other sends an HTML email.
 */
package com.alleria.message.controller;

import com.alleria.message.dto.PhoneCodeReqDTO;
import com.alleria.message.dto.PhoneCodeResDTO;
import com.alleria.message.service.MessageUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class TestController {

    @Autowired
    MessageUtil service;

    @RequestMapping("/sendmsg")
    public PhoneCodeResDTO sendMsg() {

        PhoneCodeReqDTO p = new PhoneCodeReqDTO();
        p.setMsg("789456");
        p.setPhone("13800000000");
        return MessageUtil.sendPhoneCode(p);

    }

    @RequestMapping("/sendEmail")
    public void sendEmail() throws Exception {

        // Any exception from missing mail configuration or a failed send propagates out of this
        // handler.
        MessageUtil.sendHtmlEmail("someone@mail.example", "123", "test主题");
    }
}
