package com.albera.core.network.http.interceptor

/**
 * Thrown once ErrorHandler has consumed a response error; BaseCallback shows no toast for it.
 */
class EmptyException : Exception("")
