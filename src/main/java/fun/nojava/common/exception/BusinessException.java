/*
 * Unchecked error that carries an ErrorCode and uses the code's text as its message, for
 * GlobalExceptionHandler to answer.
 */
package fun.nojava.common.exception;

import lombok.Getter;

@Getter
public class BusinessException extends RuntimeException {
    private final ErrorCode errorCode;

    public BusinessException(ErrorCode errorCode) {
        super(errorCode.getMessage());
        this.errorCode = errorCode;
    }
}
