/*
 * Lists the load states a Resource can report; every new Resource starts as CREATED.
 */
package com.albera.core.network.http.livedata

enum class DataStatus {
    CREATED, SUCCESS, ERROR, LOADING, COMPLETE
}
