/*
 * Unchecked exception carrying its message in its own field.
 */
package cn.obdevia.signature.exception;

/**
 * 基础异常信息，通过message输出异常信息
 */

public class BaseException extends RuntimeException {
    private String message;

    public BaseException(String msg) {
        this.message = msg;
    }

    /**
     * Needed because the constructor never passes msg to super.
     */
    @Override
    public String getMessage() {
        return this.message;
    }

}
