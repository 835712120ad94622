package com.alneren.app.platform.overlay

/** The look of a call overlay: red for unknown or withheld callers, green for verified ones. */
enum class OverlayTheme {
    WARNING,
    VERIFIED,
}
