/*
 * Holds the auth agreement version as a compile-time integer constant.
 */
package top.role.android.core.preferences

const val CURRENT_AUTH_AGREEMENT_VERSION = 1
