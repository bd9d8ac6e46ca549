/*
 * Looks up a message through the injected Spring MessageSource, using the locale that
 * LocaleContextHolder holds for the current thread. Null arguments mean no placeholders are
 * filled.
 */
package com.alleria.motor.i18n;

import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Service;

/**
 * 国际化消息：按当前语言取 messages.properties 中的消息，找不到时返回 code
 */
@Service
public class I18nService {

    private final MessageSource messageSource;

    public I18nService(MessageSource messageSource) {
        this.messageSource = messageSource;
    }

    public String getMessage(String code) {
        return messageSource.getMessage(code, null, code, LocaleContextHolder.getLocale());
    }
}
