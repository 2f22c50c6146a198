/*
 * Shows a modal bottom sheet that walks the user down a province, city and district tree and
 * reports the chosen path. MarketRegionPicker keeps the current level and the chosen province and
 * city in remembered state, and derives the visible list from them on each recomposition. A row
 * tap either moves down one level or, when a city with no children or any district is tapped,
 * builds a MarketRegionSelection, passes it to onSelected and then calls onDismiss. The header's
 * back control steps up one level, and at the top level it closes the sheet.
 */
package top.role.android.feature.market.detail.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import top.role.android.core.model.region.ChinaRegionNode
import top.role.android.core.model.region.MarketRegionSelection

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MarketRegionPicker(
    regions: List<ChinaRegionNode>,
    onDismiss: () -> Unit,
    onSelected: (MarketRegionSelection) -> Unit,
) {
    // The level and the two selections move together: City level reads selectedProvince and
    // District level reads selectedCity, so each level change below is paired with setting or
    // clearing the matching selection.
    var level by remember { mutableStateOf(RegionPickerLevel.Province) }
    var selectedProvince by remember { mutableStateOf<ChinaRegionNode?>(null) }
    var selectedCity by remember { mutableStateOf<ChinaRegionNode?>(null) }
    // The list is recomputed from state rather than stored. For example, at City level with a
    // province holding three children, those three are listed, and a null selection yields an
    // empty list instead of failing.
    val currentRegions = when (level) {
        RegionPickerLevel.Province -> regions
        RegionPickerLevel.City -> selectedProvince?.children.orEmpty()
        RegionPickerLevel.District -> selectedCity?.children.orEmpty()
    }

    ModalBottomSheet(onDismissRequest = onDismiss) {
        // Going back clears the selection of the level being left, so the header and list agree
        // with the new level. From District it clears selectedCity and returns to the same
        // province's cities.
        val back = {
            when (level) {
                RegionPickerLevel.Province -> onDismiss()
                RegionPickerLevel.City -> {
                    selectedProvince = null
                    level = RegionPickerLevel.Province
                }

                RegionPickerLevel.District -> {
                    selectedCity = null
                    level = RegionPickerLevel.City
                }
            }
        }

        Column(modifier = Modifier.fillMaxWidth().padding(bottom = 24.dp)) {
            RegionPickerHeader(level, selectedProvince, selectedCity, back)
            HorizontalDivider()
            LazyColumn {
                // region.value is the item key, so values must be unique within one list, because
                // Compose rejects duplicate keys at runtime.
                items(
                    currentRegions,
                    key = { region -> region.value },
                ) { region ->
                    RegionPickerItem(
                        region,
                        onClick = {
                            when (level) {
                                RegionPickerLevel.Province -> {
                                    selectedProvince = region
                                    // The picker only moves down when there is a lower level to
                                    // show.
                                    if (region.children.isNotEmpty()) {
                                        level = RegionPickerLevel.City
                                    }
                                }

                                RegionPickerLevel.City -> {
                                    selectedCity = region
                                    // A city with no districts ends the pick here, with empty
                                    // strings for the district label and value.
                                    if (region.children.isEmpty()) {
                                        // If no province is stored, the tap does nothing, because
                                        // the labelled return leaves only the onClick lambda.
                                        val province = selectedProvince ?: return@RegionPickerItem
                                        onSelected(
                                            MarketRegionSelection(
                                                province.label,
                                                province.value,
                                                region.label,
                                                region.value,
                                                "",
                                                "",
                                            ),
                                        )
                                        // onSelected runs before onDismiss, so the caller has the
                                        // result before it is told to close the sheet.
                                        onDismiss()
                                    } else {
                                        level = RegionPickerLevel.District
                                    }
                                }

                                RegionPickerLevel.District -> {
                                    // Both earlier picks are needed to build the full three-part
                                    // selection, and the tap is ignored if either is missing.
                                    val province = selectedProvince ?: return@RegionPickerItem
                                    val city = selectedCity ?: return@RegionPickerItem
                                    onSelected(
                                        MarketRegionSelection(
                                            province.label,
                                            province.value,
                                            city.label,
                                            city.value,
                                            region.label,
                                            region.value,
                                        ),
                                    )
                                    onDismiss()
                                }
                            }
                        },
                    )
                }
            }
        }
    }
}

@Composable
private fun RegionPickerHeader(
    level: RegionPickerLevel,
    selectedProvince: ChinaRegionNode?,
    selectedCity: ChinaRegionNode?,
    onBack: () -> Unit,
) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top,
        ) {
            // The arrow runs the same back logic passed in from the picker, stepping up one level
            // or closing the sheet.
            Text("‹", modifier = Modifier.clickable(onClick = onBack), style = MaterialTheme.typography.titleLarge)
            Text("选择所在地区", fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
            // This blank text fills the third slot, so SpaceBetween keeps the title between it and
            // the arrow.
            Text("  ")
        }
        Text(
            text = when (level) {
                RegionPickerLevel.Province -> "请选择省份"
                RegionPickerLevel.City -> selectedProvince?.label ?: "请选择城市"
                // listOfNotNull drops a missing label, so province "A" with no city shows just
                // "A", while both picks give "A B".
                RegionPickerLevel.District -> listOfNotNull(selectedProvince?.label, selectedCity?.label).joinToString(" ")
            },
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}

@Composable
private fun RegionPickerItem(region: ChinaRegionNode, onClick: () -> Unit) {
    // The clickable modifier sits before the padding, so the whole padded, full-width row reacts
    // to taps, not just the text.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 20.dp, vertical = 15.dp),
    ) {
        Text(region.label, style = MaterialTheme.typography.bodyLarge)
    }
}
