/*
 * Waits for taps within this pointer input scope and clears the focus held by the given focus
 * manager on every tap.
 */
package jp.melmelix.chalknote.ui

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.input.pointer.PointerInputScope

suspend fun PointerInputScope.detectFocusClearTaps(focusManager: FocusManager) =
    detectTapGestures(
        onTap = {
            focusManager.clearFocus()
        },
    )
