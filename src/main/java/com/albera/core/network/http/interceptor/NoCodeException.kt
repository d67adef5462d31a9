/*
 * Declares an exception that carries only a caller-supplied message.
 */
package com.albera.core.network.http.interceptor

class NoCodeException(message: String) : Exception(message)
