package adapter

/** The transfer menu's selected item and sub-item, reset to the first ones when the menu closes. */
class TransferNavigation {
    companion object {
        var selectedPosition = 0
        var selectedSubPosition = 0
    }
}
