package com.zalsavo.link.exception;

import com.zalsavo.link.client.ClientException;

/**
 * An exception raised when AP's session has expired, or it is otherwise invalid.
 */
public class SessionExpiredException extends ClientException {
}
