/*
 * A checked exception that carries an ErrorEntity through exception paths so that a handler can
 * read it back with getErrorEntity.
 */
package com.lanvifen.http.okgoclient.exception;

import com.lanvifen.http.okgoclient.rx.entity.ErrorEntity;

/**
 * @des 自定义请求toast异常
 */
public class ErrorEntityException extends Exception {
    private ErrorEntity errorEntity;

    public ErrorEntityException(ErrorEntity errorEntity) {
        this.errorEntity = errorEntity;
    }

    public ErrorEntity getErrorEntity() {
        return errorEntity;
    }
}
