package app.net

import status.ResourceStatus

/** What a view-model LiveData emits: loading, then the result of the request or its error message. */
data class Resource<out T>(val status: ResourceStatus, val data: T?, val message: String?) {
    companion object {
        fun <T> success(data: T): Resource<T> = Resource(ResourceStatus.SUCCESS, data, null)
        fun <T> error(data: T?, message: String): Resource<T> = Resource(ResourceStatus.ERROR, data, message)
        fun <T> loading(data: T?): Resource<T> = Resource(ResourceStatus.LOADING, data, null)
    }
}
