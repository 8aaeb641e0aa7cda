/*
 * Carries an ErrorEntityNew through an error path so RequestObserver can hand it to onEntityError.
 */
package com.lanvifen.bingo.httpPlus.observer;

import com.lanvifen.bingo.entity.ErrorEntityNew;

 public class EntityException extends Exception {
    private ErrorEntityNew entity;

    public EntityException(ErrorEntityNew entity) {
        this.entity = entity;
    }

    public ErrorEntityNew getEntity() {
        return entity;
    }
}
