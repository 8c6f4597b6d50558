package com.zalsavo.link.exception;

/**
 * Only wrapping or empty construction; there is no message-only constructor.
 */
public class WeatherForecastServiceException extends Exception {

    /**
     * Wraps provided exception.
     *
     * @param cause
     *            exception to be wrapped.
     */
    public WeatherForecastServiceException(Exception cause) {
        super(cause);
    }

    /**
     * Default constructor.
     */
    public WeatherForecastServiceException() {
    }

}
