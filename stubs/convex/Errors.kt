// Stand-in for the Convex Android library (not served), written from the app's callers.
package dev.convex.android

/** A function failed with data attached (errorData); the message carries that data too. */
class ConvexError(message: String, val data: String) : Exception(message)

/** A function failed without data (errorMessage only), or the reply was not a Convex reply. */
class ServerError(message: String) : Exception(message)

/** The call could not be made or its reply could not be read. */
class InternalError(message: String, cause: Throwable? = null) : Exception(message, cause)
