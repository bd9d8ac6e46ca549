package com.alleria.message.controller;

import com.alleria.message.dto.PhoneCodeReqDTO;
import com.alleria.message.dto.PhoneCodeResDTO;
import com.alleria.message.service.MessageUtil;

import java.util.HashMap;
import java.util.Map;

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
        PhoneCodeResDTO phoneCodeResDTO = MessageUtil.sendPhoneCode(p);
        return phoneCodeResDTO;

    }

    @RequestMapping("/sendEmail")
    public void sendEmail() throws Exception {

        PhoneCodeReqDTO p = new PhoneCodeReqDTO();
        p.setMsg("789456");
        p.setPhone("13800000000");

        Map<String, String> params = new HashMap<>();
        params.put("mesContent", "test");

        String msg = "123";

        MessageUtil.sendHtmlEmail("someone@mail.example",msg, "test主题");
        return;
    }
}
