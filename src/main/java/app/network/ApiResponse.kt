package app.network

import retrofit2.Response

/** A Retrofit reply as the screens receive it from the view models; data (or body) is the parsed body. */
typealias ApiResponse<T> = Response<out T>

val <T> Response<out T>.data: T? get() = body()
val <T> Response<out T>.body: T? get() = body()
