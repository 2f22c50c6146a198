/*
 * Enumerates the four kinds of cartesian chart available for selection.
 */
package top.role.android.ui.chart

enum class CartesianChartType { Bar, Line, Area, Composed }
