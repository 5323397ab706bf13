/*
 * Turns BusinessException and bean validation failures into ApiResult error bodies. The HTTP
 * status is derived from the first three digits of the error code.
 */
package fun.nojava.common.exception;

import fun.nojava.common.model.ApiResult;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.MethodArgumentNotValidException;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RestControllerAdvice;

@RestControllerAdvice
public class GlobalExceptionHandler {

    @ExceptionHandler(BusinessException.class)
    public ResponseEntity<ApiResult<Void>> handleBusiness(BusinessException e) {
        return error(e.getErrorCode(), e.getMessage());
    }

    /**
     * 校验失败，返回 DTO 上的提示
     */
    @ExceptionHandler(MethodArgumentNotValidException.class)
    public ResponseEntity<ApiResult<Void>> handleValid(MethodArgumentNotValidException e) {
        // Only the first field error is reported; when several fields are invalid, this code does
        // not choose which one comes first.
        return error(ErrorCode.PARAM_ERROR, e.getBindingResult().getFieldErrors().get(0).getDefaultMessage());
    }

    private ResponseEntity<ApiResult<Void>> error(ErrorCode code, String message) {
        // Integer division drops the last two digits, so 40102 / 100 = 401, keeping the HTTP
        // status in line with the body code.
        return ResponseEntity.status(code.getCode() / 100).body(ApiResult.error(code.getCode(), message));
    }
}
