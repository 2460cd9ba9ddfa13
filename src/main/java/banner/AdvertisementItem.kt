package banner

/** One banner of an image slider: the address of its picture. */
data class AdvertisementItem(val imagePath: String)
