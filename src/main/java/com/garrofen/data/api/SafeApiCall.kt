/*
 * Wraps a suspending Retrofit call in an ApiResult: a successful non-null body becomes Success,
 * HTTP failures become Error with a server or code-based message, and connection failures become
 * NoNetwork or Error. The JvmName makes Java callers see this function in class ApiResultKt.
 */
@file:JvmName("ApiResultKt")

package com.garrofen.data.api

import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlin.coroutines.cancellation.CancellationException

import org.json.JSONObject

import retrofit2.Response

/**
 * Безопасный вызов: ловит exceptions и HTTP ошибки, возвращает ApiResult.
 */
suspend fun <T> safeApiCall(call: suspend () -> Response<T>): ApiResult<T> {
    return try {
        val response = call()
        if (response.isSuccessful) {
            val body = response.body()
            // A 2xx response without a body, such as 204, is reported as Error carrying that code
            // rather than as Success.
            if (body != null) {
                ApiResult.Success(body)
            } else {
                ApiResult.Error("Пустой ответ сервера", response.code())
            }
        } else {
            // Читаем `error` и флаг `userExists` из JSON errorBody(),
            // иначе подставляем общее сообщение по HTTP-коду.
            var serverMessage: String? = null
            var userExists = false
            // Any parsing failure is swallowed, so an error body that is not JSON falls back to
            // the code-based message.
            try {
                val errBody = response.errorBody()?.string()
                if (!errBody.isNullOrBlank()) {
                    val json = JSONObject(errBody)
                    serverMessage = json.optString("error", "").ifBlank { null }
                    userExists = try { json.optBoolean("userExists", false) } catch (_: Exception) { false }
                }
            } catch (_: Exception) {}
            // A 409 whose body is {"error":""} yields "Уже существует", because a blank error is
            // treated as missing.
            val message = serverMessage ?: when (response.code()) {
                400 -> "Неверные данные запроса"
                401 -> "Необходима авторизация"
                403 -> "Нет доступа"
                404 -> "Не найдено"
                409 -> "Уже существует"
                500 -> "Ошибка сервера"
                else -> "Ошибка ${response.code()}"
            }
            ApiResult.Error(message, response.code(), userExists)
        }
    } catch (_: UnknownHostException) {
        ApiResult.NoNetwork
    } catch (_: ConnectException) {
        ApiResult.NoNetwork
    } catch (_: SocketTimeoutException) {
        ApiResult.Error("Превышено время ожидания")
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        ApiResult.Error(e.message ?: "Неизвестная ошибка")
    }
}
