package bd.com.primebank.pib.altitudemobile.model

/** One organisation of info_pull/get_donation_list; the channel flags are "1" when enabled. */
data class DonationInfo(
    val donationId: String,
    val name: String,
    val glAccNo: String,
    val bankName: String,
    val toAccount: String,
    val interbank: String,
    val beftn: String,
    val rtgs: String,
    val npsb: String,
    val logo: String,
    val category: String,
    val routingNo: String,
    val districtName: String,
    val branchCode: String,
    val npsbBankCode: String,
    val npsbBinNo: String,
    val isActive: String
)
