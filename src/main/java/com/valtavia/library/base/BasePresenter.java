package com.valtavia.library.base;

/**
 * Base of the presenters.
 */
public abstract class BasePresenter {
}
