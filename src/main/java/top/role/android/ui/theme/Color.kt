/*
 * Defines the app's green brand palette, with each role in a light variant and a dark variant.
 */
package top.role.android.ui.theme

import androidx.compose.ui.graphics.Color

val TopRolePrimary = Color(0xFF008236)
val TopRolePrimaryDark = Color(0xFF2ECC71)
val TopRolePrimarySoftDark = Color(0xFF143B26)
val TopRoleSecondary = Color(0xFF52645A)
val TopRoleSecondaryDark = Color(0xFFB8CBBE)
val TopRoleTertiary = Color(0xFF65796A)
val TopRoleTertiaryDark = Color(0xFFC3D3C7)

/**
 * The Purple and Pink names are aliases for the green palette: the 80 set uses the dark variants
 * and the 40 set the light ones.
 */
val Purple80 = TopRolePrimaryDark
val PurpleGrey80 = TopRoleSecondaryDark
val Pink80 = TopRoleTertiaryDark

val Purple40 = TopRolePrimary
val PurpleGrey40 = TopRoleSecondary
val Pink40 = TopRoleTertiary
