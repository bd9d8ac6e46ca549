/*
 * Turns exceptions thrown by controllers into ResponseVo bodies with a fixed HTTP status for each
 * exception type. It also wraps the normal return values of methods marked RestWrapper into a
 * response envelope. Spring picks the handler whose exception type is closest to the thrown one,
 * so handleException only catches what no more specific handler matches. Error bodies are not
 * wrapped a second time, because supports only accepts methods that carry RestWrapper, and the
 * handler methods here have none.
 */
package com.alleria.motor.handler;

import com.alleria.motor.annotation.RestWrapper;
import com.alleria.motor.exception.XDapBizException;
import com.alleria.motor.exception.XDapServerException;
import com.alleria.motor.exception.XDapSystemException;
import com.alleria.motor.exception.XDapTenantExpireException;
import com.alleria.motor.exception.XDapUnauthorizediException;
import com.alleria.motor.exception.XdapCusBaseException;
import com.alleria.motor.exception.XdapFOSException;
import com.alleria.motor.exception.XdapFTFException;
import com.alleria.motor.exception.XdapWarningException;
import com.alleria.motor.i18n.I18nService;
import com.alleria.motor.vo.PageRespHelper;
import com.alleria.motor.vo.PageRespVo;
import com.alleria.motor.vo.ResponseVo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.MethodParameter;
import org.springframework.core.annotation.Order;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.converter.json.MappingJacksonValue;
import org.springframework.http.server.ServerHttpRequest;
import org.springframework.http.server.ServerHttpResponse;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestControllerAdvice;
import org.springframework.web.servlet.mvc.method.annotation.AbstractMappingJacksonResponseBodyAdvice;

@RestControllerAdvice
@Order(-1)
public class GlobalExceptionHandler extends AbstractMappingJacksonResponseBodyAdvice {

    private static final Logger logger =
            LoggerFactory.getLogger(GlobalExceptionHandler.class);

    /**
     * Translates the message key of paged responses.
     */
    private final I18nService i18nService;

    @Autowired
    public GlobalExceptionHandler(I18nService i18nService) {
        this.i18nService = i18nService;
    }

    /**
     * 业务异常
     */
    @ExceptionHandler(XDapBizException.class)
    @ResponseStatus(HttpStatus.OK)
    public ResponseVo handleBizException(XDapBizException e) {
        // Business errors answer with HTTP 200, so clients must read the business code in the body
        // rather than the status.
        logger.warn(e.getMessage(), e);
        return ResponseVo.error(e.getMessage(), e.getArgs()).setBizCode(e.getCode());
    }

    @ExceptionHandler(XDapServerException.class)
    @ResponseStatus(HttpStatus.INTERNAL_SERVER_ERROR)
    public ResponseVo handleServerException(XDapServerException e) {
        // Server errors keep the code and args, as business errors do, but return HTTP 500 and log
        // at error level.
        logger.error(e.getMessage(), e);
        return ResponseVo.error(e.getMessage(), e.getArgs()).setBizCode(e.getCode());
    }

    @ExceptionHandler(XDapSystemException.class)
    @ResponseStatus(HttpStatus.INTERNAL_SERVER_ERROR)
    public ResponseVo handleSystemException(XDapSystemException e) {
        logger.error(e.getMessage(), e);
        // Only the message is returned, because this exception type carries no code or args.
        return ResponseVo.error(e.getMessage());
    }

    /**
     * 租期异常时。
     */
    @ExceptionHandler(XDapTenantExpireException.class)
    @ResponseStatus(HttpStatus.PAYMENT_REQUIRED)
    public ResponseVo handleXdapTenantException(XDapTenantExpireException e) {
        // Tenant expiry is logged at error level and answered with HTTP 402.
        logger.error(e.getMessage(), e);
        return ResponseVo.error(e.getMessage());
    }

    /**
     * 未授权异常时。
     */
    @ExceptionHandler(XDapUnauthorizediException.class)
    @ResponseStatus(HttpStatus.UNAUTHORIZED)
    public ResponseVo handleXdapUnauthorizedException(XDapUnauthorizediException e) {
        logger.warn(e.getMessage(), e);
        // The enum message is returned without its code or args, with HTTP 401.
        return ResponseVo.error(e.getMessage());
    }

    @ExceptionHandler(Exception.class)
    @ResponseStatus(HttpStatus.INTERNAL_SERVER_ERROR)
    public ResponseVo handleException(Exception e) {
        // This is the catch-all, used only when no handler above matches a more specific type, and
        // it sends the raw exception message to the client.
        logger.error(e.getMessage(), e);
        return ResponseVo.error(e.getMessage());
    }

    @ExceptionHandler(XdapWarningException.class)
    @ResponseStatus(HttpStatus.OK)
    public ResponseVo handleXdapWarningException(XdapWarningException e) {
        logger.warn(e.getMessage(), e);
        // Warnings use ResponseVo.warning instead of error, but they still answer HTTP 200 with
        // the business code.
        return ResponseVo.warning(e.getMessage(), e.getArgs()).setBizCode(e.getCode());
    }

    @ExceptionHandler(XdapFOSException.class)
    @ResponseStatus(HttpStatus.EXPECTATION_FAILED)
    public ResponseVo handleXdapFOSException(Exception e) {
        // The parameter is typed Exception, so only getMessage is reachable, and the code and args
        // of the FOS error are not sent.
        logger.warn(e.getMessage(), e);
        return ResponseVo.warning(e.getMessage());
    }

    @ExceptionHandler(XdapFTFException.class)
    @ResponseStatus(HttpStatus.FAILED_DEPENDENCY)
    public ResponseVo handleXdapFTFException(Exception e) {
        // As with the FOS handler, only the message goes back, here with HTTP 424.
        logger.warn(e.getMessage(), e);
        return ResponseVo.warning(e.getMessage());
    }

    @ExceptionHandler(XdapCusBaseException.class)
    @ResponseStatus(HttpStatus.OK)
    public ResponseVo handleCusException(XdapCusBaseException e) {
        // Custom errors carry no code, so only the message and args go back, with HTTP 200.
        logger.warn(e.getMessage(), e);
        return ResponseVo.error(e.getMessage(),e.getArgs());
    }

    @Override
    protected void beforeBodyWriteInternal(MappingJacksonValue bodyContainer,
                                           MediaType contentType,
                                           MethodParameter returnType,
                                           ServerHttpRequest request,
                                           ServerHttpResponse response) {
        // Replaces the Jackson body in place, so the serialized output becomes the envelope built
        // by getWrapperResponse instead of the raw return value.
        if (returnType.getMethod().isAnnotationPresent(RestWrapper.class)) {
            bodyContainer.setValue(getWrapperResponse(returnType, request, bodyContainer.getValue()));
        }
    }

    @Override
    public boolean supports(MethodParameter methodParameter, Class clazz) {
        // Ignores the converter class and decides only by the annotation. The base class's
        // beforeBodyWrite then puts the body in a MappingJacksonValue before calling
        // beforeBodyWriteInternal, and it passes a null return value through unchanged, so a null
        // is never wrapped.
        return methodParameter.getMethod().isAnnotationPresent(RestWrapper.class);
    }

    /**
     * 按方法上的 RestWrapper 包装返回数据，分页数据包装为 PageRespVo。
     */
    private Object getWrapperResponse(MethodParameter returnType, ServerHttpRequest req,
                                      Object data) {

        // The annotation is present here, because supports already required it.
        RestWrapper wrapper = returnType.getMethod().getAnnotation(RestWrapper.class);
        // As an example, a PageRespHelper holding 10 rows with a total of 57 becomes code "ok",
        // the translated msg key, a table of those rows and total 57.
        if (data instanceof PageRespHelper) {
            // 展示数据
            return PageRespVo.builder()
                    // 执行成功
                    .code("ok")
                    // 消息
                    .message(i18nService.getMessage(wrapper.msg()))
                    // 数据
                    .table(((PageRespHelper) data).getTable())
                    // 总量
                    .total(((PageRespHelper) data).getTotal())
                    .build();
        } else {
            // Non-paged data goes into ResponseVo.ok with wrapper.msg() set as it is, without the
            // i18n lookup used for paged results.
            return ResponseVo.ok().data(data).setMessage(wrapper.msg());
        }
    }

}
