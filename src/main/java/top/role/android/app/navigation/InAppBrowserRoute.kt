/*
 * Builds the in-app browser route. Title and url are URI-encoded, so any & or ? inside them stays
 * within their own query values.
 */
package top.role.android.app.navigation

import android.net.Uri

object InAppBrowserRoute {
  const val route = "browser?title={title}&url={url}"

  fun create(title: String, url: String): String {
    val encodedTitle = Uri.encode(title)
    val encodedUrl = Uri.encode(url)
    return "browser?title=$encodedTitle&url=$encodedUrl"
  }
}
