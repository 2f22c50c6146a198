package top.role.android.core.network

import kotlinx.serialization.json.Json

/**
 * JSON settings of the app's HTTP APIs; replies may carry keys the DTOs do not declare.
 */
val apiJson: Json = Json {
    ignoreUnknownKeys = true
}
