/*
 * Lists the note templates a user can start from. There is one: the secret hint, which opens its
 * own form.
 */
package top.role.android.feature.note.templates

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * Builds a stateless screen: it keeps no state and sends everything out through onBack and
 * onOpenSecretHint. Showing it again needs no setup.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun NoteSceneScreen(
    onBack: () -> Unit,
    onOpenSecretHint: () -> Unit,
) {
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("模板") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回")
                    }
                },
            )
        },
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // The whole card is a single click target that calls onOpenSecretHint. The texts
            // inside have no handlers of their own, so tapping anywhere on the card opens the
            // form.
            Surface(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable(onClick = onOpenSecretHint),
                shape = MaterialTheme.shapes.large,
                tonalElevation = 1.dp,
            ) {
                // The inner column holds the template's name and a short description, spaced 4.dp
                // apart inside 16.dp of padding.
                Column(
                    modifier = Modifier.padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(4.dp),
                ) {
                    Text(
                        text = "我的小暗号",
                        style = MaterialTheme.typography.titleMedium,
                        fontWeight = FontWeight.SemiBold,
                    )
                    Text(
                        text = "用提示代替密码，记下只有自己看得懂的暗号",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
        }
    }
}
